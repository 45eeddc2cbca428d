/*
 * View holder for sent card rows. createCurrentView builds the card view once and wraps it with
 * createRow. init fills the base row, loads the card body through CardMessageHelper and binds the
 * long press again.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.send.SendCardViewHolder;
import com.welbefen.kit.ui.widget.MXOcuCardView;

import java.util.List;

/**
 * Row of an interactive card the user sent.
 */
public final class SendCardHolder extends SendCardViewHolder {

    private MXOcuCardView cardView;

    @Override
    public View createCurrentView(Context context) {
        cardView = new MXOcuCardView(context);
        return createRow(context, true, cardView);
    }

    @Override
    public void init(final Context context, final int position, List<ConversationMessage> messages, Boolean showSelect) {
        final ConversationMessage message = messages.get(position);
        bindRow(context, position, messages, showSelect);
        CardMessageBody body = new CardMessageHelper().loadCardBody(context, message);
        // When no body can be loaded, the card view is left unchanged.
        if (body != null) {
            displayCardBody(cardView, message.getMessage_id(), body, position, message);
        }
        // Set again on each init because the listener captures the position and message of the
        // current bind.
        cardView.setOnLongClickEvent(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return handleLongClickEvent(v.getContext(), position, message);
            }
        });
    }

    @Override
    public void setImgbtnView(Boolean showSelect, Boolean selected) {
        // Selection display is handed to the base row.
        setRowSelected(showSelect, selected);
    }
}
