/*
 * Builds a bottom menu of actions for one emoji: onCreate adds a send row unless AccountHolder
 * forbids sending it, an add-to-sticker row unless the emoji is absent or its SHA-1 is already
 * among the stickers, and a cancel row in every case. Both action rows report to the optional
 * EmojiClickListener and then dismiss.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.WrappedEmoji;

import unnamed.AccountHolder;

public class EmojiDetailMoreDialog extends ContentVerticalBaseBottomDialog {

    private final WrappedEmoji wrappedEmoji;
    /**
     * Taken from wrappedEmoji at construction, so the constructor needs a non-null wrappedEmoji;
     * the emoji itself may be null.
     */
    private final Emoji mEmoji;
    private EmojiClickListener clickListener;
    public interface EmojiClickListener{
        void addToSticker(View view, String emojiUuid);
        void sendEmoji();
    }

    public EmojiDetailMoreDialog(@NonNull Context context, WrappedEmoji wrappedEmoji) {
        super(context);
        mEmoji = wrappedEmoji.mEmoji;
        this.wrappedEmoji = wrappedEmoji;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rows are added in the order send, sticker, cancel.
        if (!AccountHolder.getInstance().isSendForbidden(getContext(), wrappedEmoji)) {
            addSendEmoji();
        }
        addToSticker();
        addCancelTextView();
    }

    private void addSendEmoji() {
        TextView textView = makeTextView();
        textView.setText(R.string.mx_send_to_friends);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.sendEmoji();
                }
                dismiss();
            }
        });
        addView(textView);
    }

    private void addToSticker() {
        if (mEmoji == null) {
            return;
        }
        // Checked once when the menu is built; an emoji that is already added gets no row at all.
        if (AccountHolder.isStickerAdded(getContext(), mEmoji.getSha1())) {
            return;
        }
        TextView textView = makeTextView();
        textView.setText(R.string.mx_conv_ask_add_sticker);
        textView.setOnClickListener(view -> {
            if (clickListener != null) {
                // Passes the tapped row view together with the emoji's UUID, not its SHA-1.
                clickListener.addToSticker(view, mEmoji.getUuid());
            }
            dismiss();
        });
        addView(textView);
    }

    public void setClickListener(EmojiClickListener clickListener) {
        this.clickListener = clickListener;
    }


}
