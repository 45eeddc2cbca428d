/*
 * Builds the whole header in code with no layout file, stacking a framed cover area, the
 * latest-dynamic strip, the publish row and the empty note in a vertical LinearLayout. All sizes
 * are fixed in the constructor. The update and visibility setters afterwards only change content
 * or toggle views between VISIBLE and GONE. Clicks on the avatar, cover, latest strip and publish
 * row go to one optional callback that is looked up at click time.
 */
package com.welbefen.kit.ui.circle;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

/**
 * The head of a circle feed: the cover picture with the person's avatar and name, the strip with
 * the latest dynamic (its picture and unread count), the publish entrance of one's own circle,
 * and the note shown while the feed is empty. The top part of the cover (the retract height) is
 * hidden under the toolbar.
 */
public class CircleHeaderView extends LinearLayout {

    /** What the header reports; each action does nothing unless overridden. */
    public interface OnHeaderActionCallback {
        /**
         * The default bodies let a listener override only the actions it cares about.
         */
        default void onAvatarClick(View view) {
        }

        default void onBackgroundClick(View view) {
        }

        default void onLatestMessageClick(View view) {
        }

        default void onPublishClick(View view) {
        }
    }

    /**
     * The cover's height in pixels (280dp), returned by getImageHeight.
     */
    private final int imageHeight;
    /**
     * 60dp in pixels. It is only stored and exposed through getRetractHeight and is not used in
     * the header's own layout.
     */
    private final int retractHeight;
    private final ImageView coverView;
    private final ImageView avatarView;
    private final TextView nameView;
    private final LinearLayout latestLayout;
    private final ImageView latestAvatarView;
    private final TextView latestCountView;
    private final TextView publishView;
    private final TextView emptyView;
    /**
     * May be null. Every click handler checks it, so clicks before setCallback are ignored.
     */
    private OnHeaderActionCallback callback;

    /**
     * Views are created and added in top-to-bottom order, which is also their on-screen order in
     * this vertical layout.
     */
    public CircleHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        imageHeight = dp(280);
        retractHeight = dp(60);
        // Avatar side. Several margins and the frame height are derived from it, so changing it
        // moves the name and the overhang together.
        int avatarSize = dp(64);

        FrameLayout top = new FrameLayout(context);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverView.setBackgroundColor(Color.DKGRAY);
        top.addView(coverView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageHeight));
        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        FrameLayout.LayoutParams nameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM);
        // The right margin (avatar plus 24dp) keeps the name left of the avatar, and the bottom
        // margin lifts it to about the cover's bottom edge. At density 2 the avatar is 128px,
        // giving margins of 176px right and 42+16 = 58px bottom, using integer division 128/3 =
        // 42.
        nameParams.setMargins(0, 0, avatarSize + dp(24), avatarSize / 3 + dp(8));
        top.addView(nameView, nameParams);
        avatarView = new ImageView(context);
        avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
        FrameLayout.LayoutParams avatarParams = new FrameLayout.LayoutParams(avatarSize, avatarSize, Gravity.END | Gravity.BOTTOM);
        avatarParams.setMargins(0, 0, dp(12), 0);
        top.addView(avatarView, avatarParams);
        // The frame is a third of an avatar taller than the cover. Because the avatar sits at the
        // frame's bottom, its lower third (about 21dp) hangs below the cover.
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, imageHeight + avatarSize / 3));

        latestLayout = new LinearLayout(context);
        latestLayout.setGravity(Gravity.CENTER);
        latestAvatarView = new ImageView(context);
        latestLayout.addView(latestAvatarView, new LayoutParams(dp(32), dp(32)));
        latestCountView = new TextView(context);
        latestCountView.setPadding(dp(8), 0, 0, 0);
        latestLayout.addView(latestCountView);
        // Hidden until updateLatestMessage shows it.
        latestLayout.setVisibility(GONE);
        addView(latestLayout, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        publishView = new TextView(context);
        publishView.setGravity(Gravity.CENTER);
        publishView.setText(R.string.circle_menu_send_text);
        publishView.setVisibility(GONE);
        addView(publishView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText(R.string.mx_no_data);
        emptyView.setVisibility(GONE);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(120)));

        // Each listener reads the field when clicked rather than capturing the callback, so
        // setCallback may be called at any time or with null.
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAvatarClick(v);
                }
            }
        });
        coverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onBackgroundClick(v);
                }
            }
        });
        latestLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onLatestMessageClick(v);
                }
            }
        });
        publishView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onPublishClick(v);
                }
            }
        });
    }

    /**
     * applyDimension returns a float and the cast truncates. For example, 60dp at density 2.625 is
     * 157.5, which becomes 157px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setCallback(OnHeaderActionCallback callback) {
        this.callback = callback;
    }

    /**
     * An empty avatarUrl puts the default avatar back, so an earlier picture does not linger. An
     * empty backgroundUrl leaves the cover as it was: the dark grey fill or the last loaded image.
     */
    public void updateUserInfo(String name, String avatarUrl, String ornamentUrl, String backgroundUrl) {
        nameView.setText(name);
        if (TextUtils.isEmpty(avatarUrl)) {
            avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
        } else {
            KitCommonUtils.displayAvatar(ImageUtil.resolveUrl(avatarUrl), avatarView);
        }
        if (!TextUtils.isEmpty(backgroundUrl)) {
            ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(backgroundUrl), coverView);
        }
    }

    /** Shows the picture of the latest dynamic and how many are unread. */
    public void updateLatestMessage(String pictureUrl, int count) {
        // Each call shows the strip, and the count is written as given, so 0 appears as "0".
        latestLayout.setVisibility(VISIBLE);
        latestCountView.setText(String.valueOf(count));
        if (TextUtils.isEmpty(pictureUrl)) {
            latestAvatarView.setImageResource(R.drawable.mx_default_icon_avatar);
        } else {
            ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(pictureUrl), latestAvatarView);
        }
    }

    /**
     * Only hides the strip. The old picture and count stay and are overwritten by the next
     * updateLatestMessage.
     */
    public void resetLatestMessage() {
        latestLayout.setVisibility(GONE);
    }

    /** One's own circle offers the publish entrance. */
    public void setupEntrance(boolean self) {
        publishView.setVisibility(self ? VISIBLE : GONE);
    }

    public void showEmptyView(boolean show) {
        emptyView.setVisibility(show ? VISIBLE : GONE);
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getRetractHeight() {
        return retractHeight;
    }
}
