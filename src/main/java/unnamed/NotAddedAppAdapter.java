/*
 * Lists quick apps not yet on the bar, sharing row binding with AddedAppAdapter and differing only
 * in the action label and the message code.
 */
package unnamed;

import android.os.Handler;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;

import java.util.List;

/**
 * Quick apps not on the quick bar while it is edited. "Add" posts what == 2 with the app to the
 * edit handler.
 */
public class NotAddedAppAdapter extends BaseQuickAdapter<MXChatQuickApp, BaseViewHolder> {

    private Handler editHandler;

    public NotAddedAppAdapter(List<MXChatQuickApp> data) {
        super(R.layout.mx_chat_app_row, data);
    }

    /**
     * Read when each row binds, so it should be set before rows are bound for the button to reach
     * the handler.
     */
    public void setEditHandler(Handler editHandler) {
        this.editHandler = editHandler;
    }

    @Override
    protected void convert(BaseViewHolder holder, MXChatQuickApp app) {
        // The add label and code 2 are the only things separating this row from an added-app row.
        AddedAppAdapter.bind(holder, app, R.string.mx_app_search_item_handle_app_add, editHandler, 2);
    }
}
