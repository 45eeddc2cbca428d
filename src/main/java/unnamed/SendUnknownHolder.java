/*
 * View holder for sent messages of an unsupported type. A plain text view in the base row always
 * shows the same not-supported notice, whatever the message holds.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.send.SendUnknownViewHolder;

import java.util.List;

/**
 * Row of a sent message of a kind this version cannot show: a fixed notice.
 */
public final class SendUnknownHolder extends SendUnknownViewHolder {

    private TextView textView;

    @Override
    public View createCurrentView(Context context) {
        textView = new TextView(context);
        return createRow(context, true, textView);
    }

    @Override
    public void init(Context context, int position, List<ConversationMessage> messages, Boolean showSelect) {
        // The base row is bound as for other kinds; only the content ignores the message.
        bindRow(context, position, messages, showSelect);
        textView.setText(context.getResources().getString(R.string.mx_message_not_support_viewing));
    }

    @Override
    public void setImgbtnView(Boolean showSelect, Boolean selected) {
        // Selection state is handed to the base row.
        setRowSelected(showSelect, selected);
    }
}
