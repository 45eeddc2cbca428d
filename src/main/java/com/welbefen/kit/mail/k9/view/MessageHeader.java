/*
 * A message header view that builds its own children in code: a row with the sender text and a 48
 * by 48 flag image, then a date line, then a details line that starts hidden. populate fills these
 * from a Message, and reset clears the texts and collapses the details. Tapping the sender opens
 * or closes the details. Opening them notifies the scroll listener, and the host supplies the
 * click listener for the flag.
 */
package com.welbefen.kit.mail.k9.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.mail.Address;
import com.welbefen.kit.mail.k9.mail.Flag;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;

/**
 * The head of a shown message: sender, date and flag star; its details (recipients) open on
 * demand.
 */
public class MessageHeader extends LinearLayout {

    /**
     * Told when the opened details want the message scrolled to show them.
     */
    public interface ScrollToBottomListener {
        void onScrollToBottom();
    }

    private final TextView from;
    private final TextView date;
    private final TextView details;
    private final ImageView flag;
    /**
     * Optional; toggleDetails checks it for null before calling it.
     */
    private ScrollToBottomListener scrollListener;

    public MessageHeader(Context context) {
        this(context, null);
    }

    public MessageHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout line = new LinearLayout(context);
        from = new TextView(context);
        // The weight of 1 with zero width gives the sender all the width left over, so the flag
        // keeps its fixed size at the end of the row.
        line.addView(from, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        flag = new ImageView(context);
        // LayoutParams sizes are raw pixels, so the flag is 48 by 48 pixels whatever the screen
        // density.
        line.addView(flag, new LayoutParams(48, 48));
        addView(line);
        date = new TextView(context);
        addView(date);
        details = new TextView(context);
        // The details' visibility is the only record of whether they are open; isDetailsShown
        // reads it back.
        details.setVisibility(GONE);
        addView(details);
        from.setOnClickListener(v -> toggleDetails());
    }

    public void setOnScrollToBottomListenerListener(ScrollToBottomListener listener) {
        this.scrollListener = listener;
    }

    public void setOnFlagListener(OnClickListener listener) {
        flag.setOnClickListener(listener);
    }

    public void reset() {
        from.setText(null);
        date.setText(null);
        details.setText(null);
        // Collapsing here means the next message starts with its details closed; the flag image is
        // left as it was.
        details.setVisibility(GONE);
    }

    /**
     * Shows the message's sender, date, recipients and flag.
     */
    public void populate(Message message, Account account) {
        from.setText(names(message.getFrom()));
        // With no sent date the date view keeps whatever text it already had; only reset clears
        // it.
        if (message.getSentDate() != null) {
            date.setText(DateFormat.getMediumDateFormat(getContext()).format(message.getSentDate()) + " "
                    + DateFormat.getTimeFormat(getContext()).format(message.getSentDate()));
        }
        StringBuilder sb = new StringBuilder();
        // A MessagingException from either lookup ends the block, but lines already appended stay,
        // so a failing Cc lookup still leaves the To line in place.
        try {
            append(sb, "To", message.getRecipients(Message.RecipientType.TO));
            append(sb, "Cc", message.getRecipients(Message.RecipientType.CC));
        } catch (MessagingException ignored) {
        }
        details.setText(sb.toString());
        boolean flagged = message.isSet(Flag.FLAGGED);
        // A flagged message gets an orange star and an unflagged one a gray star, and PathIcon
        // also receives the inverse of flagged as its second argument.
        flag.setImageDrawable(new PathIcon(flagged ? Color.rgb(0xF5, 0xA6, 0x23) : Color.GRAY, !flagged, PathIcon.starPath).getDrawable());
        // The selected state follows the flag, so selector-based styling on the image matches it.
        flag.setSelected(flagged);
    }

    /**
     * Skips null or empty lists and puts a newline only between entries: To alone gives "To: a",
     * and To plus Cc gives "To: a\nCc: b".
     */
    private static void append(StringBuilder sb, String label, Address[] addresses) {
        if (addresses != null && addresses.length > 0) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(label).append(": ").append(Address.join(addresses));
        }
    }

    /**
     * Only the first sender is shown. With a personal name the result is "Ann <ann@host>",
     * otherwise the bare address; with no senders it is the empty string.
     */
    private static String names(Address[] addresses) {
        if (addresses == null || addresses.length == 0) {
            return "";
        }
        Address a = addresses[0];
        return TextUtils.isEmpty(a.getPersonal()) ? a.getAddress() : a.getPersonal() + " <" + a.getAddress() + ">";
    }

    public boolean isDetailsShown() {
        return details.getVisibility() == VISIBLE;
    }

    public void toggleDetails() {
        boolean show = !isDetailsShown();
        details.setVisibility(show ? VISIBLE : GONE);
        // The listener is told only when the details open, not when they close.
        if (show && scrollListener != null) {
            scrollListener.onScrollToBottom();
        }
    }
}
