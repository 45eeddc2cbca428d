/*
 * Shows the text body of a circle message and, when it runs past three lines, collapses it with an
 * expand/collapse button. The collapse state is kept on the message in textState, so it survives
 * rebinding a reused view. bindMessage sets the text and defers the line-count check to a pre-draw
 * listener, which then calls updateExpandState to apply the state and wire the button.
 */
package com.welbefen.kit.internal.circle.plugin;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.helper.HttpLogHelper;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBTextBodyPO;
import com.welbefen.kit.internal.common.view.SpannableTextView;

import unnamed.MessageActionListener;

public class TextPlugin extends MessagePlugin {

    /**
     * Values for MessagePO.textState: NONE means the text fits and no button is shown; COLLAPSED
     * and EXPANDED both show the button.
     */
    private static final int TEXT_STATE_NONE = 0;

    private static final int TEXT_STATE_COLLAPSED = 1;

    private static final int TEXT_STATE_EXPANDED = 2;

    private static final int MAX_COLLAPSED_LINES = 3;

    public Context context;
    public MessageActionListener listener;
    public View rootView;
    private TextView expandButton;
    private SpannableTextView shortContentView;

    public TextPlugin(Context context, MessageActionListener listener, boolean selectable) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Applies the stored state to the line limit and the button label; any other value is reset to
     * NONE and the button is hidden.
     */
    private void updateExpandState(final MessagePO message) {
        if (message.textState == TEXT_STATE_EXPANDED) {
            shortContentView.setMaxLines(Integer.MAX_VALUE);
            expandButton.setText(R.string.mx_text_content_collapsing);
        } else if (message.textState == TEXT_STATE_COLLAPSED) {
            shortContentView.setMaxLines(MAX_COLLAPSED_LINES);
            expandButton.setText(R.string.mx_text_content_expanding);
        } else {
            message.textState = TEXT_STATE_NONE;
            expandButton.setVisibility(View.GONE);
        }
        expandButton.setVisibility(message.textState != TEXT_STATE_NONE ? View.VISIBLE
                : View.GONE);

        // Switches between collapsed and expanded and stores the new state on the message;
        // collapsing also asks the listener to scroll to the message.
        expandButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (message.textState == TEXT_STATE_EXPANDED) {
                    message.textState = TEXT_STATE_COLLAPSED;
                    shortContentView.setMaxLines(MAX_COLLAPSED_LINES);
                    expandButton.setText(R.string.mx_text_content_expanding);
                    listener.onScrollTo(message);
                } else if (message.textState == TEXT_STATE_COLLAPSED) {
                    message.textState = TEXT_STATE_EXPANDED;
                    shortContentView.setMaxLines(Integer.MAX_VALUE);
                    expandButton.setText(R.string.mx_text_content_collapsing);
                } else {
                    message.textState = TEXT_STATE_NONE;
                    expandButton.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void bindMessage(final MessagePO message,boolean rebinded) {
        WBTextBodyPO body = message.getMessageItemPO().getBody();
        // A body that is null, or whose plain text is empty or only whitespace, hides the whole
        // plugin view and skips the rest of binding.
        if (body != null && body.getPlain() != null
                && body.getPlain().trim().length() != 0) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
            return;
        }
        long currentTime = System.currentTimeMillis();

        shortContentView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(
                    ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
                // Offer the copy option only when the security configuration allows it
                if (com.welbefen.kit.SafeConfig.SafeConfigManager.getInstance().isCopyEnabled()){
                    menu.add(0, 0, 0,context.getResources().getString(R.string.mx_menu_copy));
                }
            }
        });

        // The line count is only known after layout, so it is read just before the next draw, and
        // the listener removes itself so it runs once per bind. More than three lines marks the
        // text collapsed unless it is already expanded, so an expanded message stays expanded
        // after rebinding.
        expandButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                expandButton.getViewTreeObserver().removeOnPreDrawListener(this);

                final int cachedLineCount = shortContentView.getLineCount();
                if (cachedLineCount > MAX_COLLAPSED_LINES
                        && message.textState != TEXT_STATE_EXPANDED) {
                    message.textState = TEXT_STATE_COLLAPSED;
                }

                updateExpandState(message);
                return true;
            }
        });

        // Displays the rich body, although visibility above was decided from the plain body.
        shortContentView.setText(message.getMessageItemPO().getBody()
                .getRich());

        String msg = "circle -> " + (System.currentTimeMillis() - currentTime) + "ms";
        HttpLogHelper.logDebug("initTextPlugin", msg);

    }

    @Override
    public void createView(View parentView,RelativeLayout container) {
        rootView = LayoutInflater.from(context).inflate(
                R.layout.mx_message_type_text_item, null);
        shortContentView = (SpannableTextView) rootView
                .findViewById(R.id.short_content);
        expandButton = (TextView) rootView.findViewById(R.id.fulltext_reply);
        // The minimum width is given in pixels.
        shortContentView.setMinWidth(90);
        container.addView(rootView);
    }
}
