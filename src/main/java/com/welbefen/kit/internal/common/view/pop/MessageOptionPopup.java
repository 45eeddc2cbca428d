/*
 * Builds a full-width bottom sheet of quick-comment buttons for one circle message. The
 * constructor inflates the menu layout and first calls addQuickComments. That reads a string array
 * of option names, resolves each name to an array resource and asks createOptionView for a button.
 * createOptionView uses the current user, the circle manager's flags and the option's id to decide
 * whether the button appears. applyLikeLabel changes the like option's text to unlike when the
 * user has already liked the message. Each button tap dismisses the sheet and forwards to the
 * MessageClickListener passed in.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.MessageClickListener;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import unnamed.CacheManager;

public class MessageOptionPopup extends PopupWindow {


    private View contentView = null;
    private Context context = null;

    private TextView cancelButton = null;
    private MessageOptionListener listener = null;
    private MessagePO message;

    /**
     * Receives every option tap. For an option that has a source name, it is first given the
     * comment id as the target name and then that source name.
     */
    private MessageClickListener commentHandler;

    public MessageOptionPopup(Context context, int layoutID, MessagePO
            message, MessageClickListener comment) {
        super(context);

        this.context = context;

        contentView = LayoutInflater.from(context).inflate(R.layout
                .mx_message_option_menu_layout, null);
        this.commentHandler = comment;
        this.message = message;

        // Must run after contentView and message are set, because it searches the inflated layout
        // and createOptionView reads the message.
        addQuickComments();

        this.cancelButton = (TextView) contentView.findViewById(R.id.cancel_btn);

        setContentView(contentView);


        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setAnimationStyle(R.style.mx_popup_animation);

        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);

        setBackgroundDrawable(new BitmapDrawable());

        // Taps on the sheet background that miss every button dismiss the sheet.
        contentView.setClickable(true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_MENU) && (isShowing())) {
                    MessageOptionPopup.this.dismiss();
                    return true;
                }
                return false;
            }
        });

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }

    /**
     * Returns null, which addQuickComments treats as skip, in these cases: there is no current
     * user or identity; the array has fewer than 2 or more than 3 entries; the topic option is
     * switched off; others may not add topics and the current identity did not send the message;
     * or the report option is switched off. Any other option id is shown.
     */
    private View createOptionView(int id) {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return null;
        }
        TypedArray typedArray = this.context.getResources().obtainTypedArray(id);
        // Each option array holds the comment id, its label and an optional source name
        if (typedArray.length() < 2 || typedArray.length() > 3) {
            return null;
        }
        final String commentId = typedArray.getString(0);
        String commentString = typedArray.getString(1);
        final String sourceName = typedArray.getString(2);
        if (TextUtils.equals(commentId, this.context.getResources().getString(R.string.circle_quick_comment_id_topic))) {
            if (!MXUIEngine.getInstance().getCircleManager().isShowTopicIcon()) {
                return null;
            }
            if (!MXUIEngine.getInstance().getCircleManager().isAllowOthersAddTopicEnabled() && message.getMessageItemPO().getSender_id() != account.getCurrentIdentity().getId()) {
                return null;
            }
        } else if (TextUtils.equals(commentId, this.context.getResources().getString(R.string.circle_quick_comment_id_error))) {
            if (!MXUIEngine.getInstance().getCircleManager().isShowReportIcon()) {
                return null;
            }
        }
        // Each button is as tall as the common button dimension, has a 5dp top margin, and takes
        // its view id from the resource at index 0, or -1 when that entry is not a resource.
        MXVariableTextView textView = new MXVariableTextView(this.context, 1, 18.0F);
        textView.setId(typedArray.getResourceId(0, -1));
        int height = (int) context.getResources().getDimension(R.dimen.mx_common_btn_height);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        linearLayoutParams.setMargins(0, WindowUtils.dip2px(this.context, 5), 0, 0);
        textView.setLayoutParams(linearLayoutParams);
        textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable
                .mx_comm_blue_button));
        textView.setGravity(Gravity.CENTER);
        textView.setText(commentString);
        textView.setTextColor(context.getResources().getColor(R.color.mx_bg_grey_dark));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is dismissed before the handler runs, whatever the handler does.
                dismiss();
                if (sourceName != null) {
                    commentHandler.setTargetName(commentId);
                    commentHandler.setSourceName(sourceName);
                }

                commentHandler.onClick(view);
            }
        });
        applyLikeLabel(message, textView, commentId);
        return textView;
    }

    private void addQuickComments() {
        String[] allCommentViews = this.context.getResources().getStringArray(R
                .array.circle_quick_comment_more);
        LinearLayout optionLayout = (LinearLayout) contentView.findViewById(R.id
                .mx_circle_options_container);
        for (int index = 0; index < allCommentViews.length; index++) {
            // insertPosition is worked out again on each pass as the child count minus one, so
            // each accepted option goes just before the container's current last child. Starting
            // with one trailing child, options A then B end up ordered A, B, trailing child.
            int insertPosition = optionLayout.getChildCount();
            String optionName = allCommentViews[index];
            int resourceId = context.getResources().getIdentifier(optionName, "array",
                    context.getPackageName());
            View commentView = createOptionView(resourceId);
            if (commentView != null) {
                insertPosition = insertPosition - 1;
                optionLayout.addView(commentView, insertPosition);
            }

        }

    }

    /**
     * Acts only on the like option. The label stays unchanged when the message has no liked-by id
     * list, or when there is no current user or identity.
     */
    private void applyLikeLabel(MessagePO messagePO,
                                MXVariableTextView likeButton,
                                String commentId) {
        if (!context.getString(R.string.circle_quick_comment_id_like).equals(commentId)) {
            return;
        }
        boolean isLiked = false;
        if (messagePO.getMessageItemPO().getLiked_by() != null && messagePO.getMessageItemPO().getLiked_by().getIds() != null) {
            UserAccount account = CacheManager.getInstance().getCurrentUser();
            if (account == null) {
                return;
            }
            UserIdentity userIdentity = account.getCurrentIdentity();
            if (userIdentity == null) {
                return;
            }
            // The liked-by ids are strings, so the identity id is converted before the lookup; id
            // 42 matches the entry "42".
            isLiked = messagePO.getMessageItemPO().getLiked_by().getIds().contains(String.valueOf(userIdentity.getId()));
        }
        if (isLiked) {
            likeButton.setText(context.getString(R.string.mx_work_circle_message_item_unlike));
        }
    }


    public interface MessageOptionListener {
        void onPrimaryAction();

        void onSecondaryAction();
    }

}
