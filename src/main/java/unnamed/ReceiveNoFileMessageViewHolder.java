/*
 * Binds a single text view showing the file name and a fixed not-found notice, while bindRow sets
 * up the shared row parts.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveNoFileViewHolder;

import java.util.List;

/**
 * Row of a received file message whose file no longer exists: its name and a notice.
 */
public final class ReceiveNoFileMessageViewHolder extends ReceiveNoFileViewHolder {

    private TextView textView;

    @Override
    public View createCurrentView(Context context) {
        textView = new TextView(context);
        // The text view alone is the row's content.
        return createRow(context, false, textView);
    }

    @Override
    public void init(Context context, int position, List<ConversationMessage> messages, Boolean showSelect) {
        ConversationMessage message = messages.get(position);
        bindRow(context, position, messages, showSelect);
        String notice = context.getString(R.string.mx_file_not_exist);
        // Name and notice are joined by a newline, e.g. "a.pdf" gives "a.pdf" with the notice on
        // the next line; an empty or null name leaves only the notice.
        textView.setText(TextUtils.isEmpty(message.getName()) ? notice : message.getName() + "\n" + notice);
    }

    @Override
    public void setImgbtnView(Boolean showSelect, Boolean selected) {
        setRowSelected(showSelect, selected);
    }
}
