/*
 * Builds a notice card in code and adds it to the WindowManager as an overlay window at the top of
 * the screen. A single shared instance holds the card on display and the window manager it was
 * added to, so a new notice first removes the old one. All work is posted to the main looper; a
 * timer removes the card after SHOW_MILLIS, and a tap removes it and opens the link through
 * ChatController.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.chat.internal.ChatController;

/**
 * A notice card floating at the top of the screen over other apps: an icon, a title and a line of
 * text. A tap opens its link (an app link or a web page); it goes away by itself after a while.
 */
public class CustomNoticWindow {
    /**
     * Time a card stays up without a tap.
     */
    private static final long SHOW_MILLIS = 5000;
    private static final CustomNoticWindow INSTANCE = new CustomNoticWindow();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The card currently in a window, or null; hideNoticWindow uses it to know what to remove.
     */
    private View shown;
    private WindowManager windowManager;
    /**
     * Posted when a card appears and removed in hideNoticWindow, so an earlier card's timer cannot
     * remove a later card.
     */
    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            hideNoticWindow();
        }
    };

    public static CustomNoticWindow getInstance() {
        return INSTANCE;
    }

    private int dp(Context context, float value) {
        // Converts dp to whole pixels, e.g. 12 dp at density 2 gives 24 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public void showNoticWindow(final Context context, final String avatarUrl, final String title, final String body, final String link) {
        // Posting to the main looper lets callers on any thread show a notice, since views and
        // windows must be handled on the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The application context keeps the overlay from holding on to an activity that
                // may close while the card is shown.
                show(context.getApplicationContext(), avatarUrl, title, body, link);
            }
        });
    }

    private void show(final Context context, String avatarUrl, String title, String body, final String link) {
        // Only one card at a time: the previous one and its timer go first.
        hideNoticWindow();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return;
        }
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.HORIZONTAL);
        card.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(context, 12);
        card.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(context, 8));
        background.setStroke(1, Color.LTGRAY);
        card.setBackground(background);

        ImageView icon = new ImageView(context);
        int size = dp(context, 40);
        card.addView(icon, new LinearLayout.LayoutParams(size, size));
        // With no URL the icon stays empty but keeps its 40 dp space.
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.getInstance().displayImage(avatarUrl, icon);
        }

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setMaxLines(1);
        TextView bodyView = new TextView(context);
        bodyView.setText(body);
        bodyView.setTextColor(Color.DKGRAY);
        bodyView.setMaxLines(2);
        texts.addView(titleView);
        texts.addView(bodyView);
        // Width 0 with weight 1 makes the text column take all width left after the icon.
        card.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card goes away before the link opens, so it does not cover the opened
                // screen.
                hideNoticWindow();
                if (!TextUtils.isEmpty(link)) {
                    ChatController.getInstance().launchPluginByUrl(context, link, 0);
                }
            }
        });

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        params.x = 0;
        // Places the card 24 dp below the top of the screen.
        params.y = dp(context, 24);
        try {
            windowManager.addView(card, params);
            shown = card;
            // Timer starts only after the card was added, so a failed add leaves no pending hide.
            handler.postDelayed(autoHide, SHOW_MILLIS);
        } catch (RuntimeException e) {
            // Without the overlay permission the notice is not shown.
            shown = null;
        }
    }

    public void hideNoticWindow() {
        // Cancels the pending timer first, so it never fires for a card already gone.
        handler.removeCallbacks(autoHide);
        if (shown != null && windowManager != null) {
            try {
                windowManager.removeView(shown);
            } catch (RuntimeException ignored) {
                // Already removed.
            }
        }
        // Cleared in every case, so a later call does nothing.
        shown = null;
    }
}
