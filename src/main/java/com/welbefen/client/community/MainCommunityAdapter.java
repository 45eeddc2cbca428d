/*
 * Binds one MXNetwork to each row of a BaseQuickAdapter list; currentNetworkId decides which row
 * shows the check.
 */
package com.welbefen.client.community;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.client.R;
import com.welbefen.kit.api.bean.MXNetwork;

import java.util.List;

/**
 * The user's networks on the "Me" tab: name, unread chat count, circle mark, and a check on the
 * current one.
 */
public class MainCommunityAdapter extends BaseQuickAdapter<MXNetwork, BaseViewHolder> {

    /**
     * Zero until set. Setting it does not redraw the rows, so the caller must refresh the list
     * afterwards.
     */
    private int currentNetworkId;

    public MainCommunityAdapter(List<MXNetwork> networks) {
        super(R.layout.client_community_item, networks);
    }

    public void setCurrentNetworkId(int currentNetworkId) {
        this.currentNetworkId = currentNetworkId;
    }

    @Override
    protected void convert(BaseViewHolder holder, MXNetwork network) {
        holder.setText(R.id.client_community_name, network.getName());
        // The count is shown only when it is above zero; otherwise the badge text is cleared and
        // the badge hidden. Example: 3 unread shows "3".
        holder.setText(R.id.client_community_unread, network.getChatUnread() > 0 ? String.valueOf(network.getChatUnread()) : "");
        holder.getView(R.id.client_community_unread).setVisibility(network.getChatUnread() > 0 ? View.VISIBLE : View.GONE);
        holder.getView(R.id.client_community_circle_mark).setVisibility(network.isCircleMark() ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE, so every row keeps the check's space and the names stay
        // aligned.
        holder.getView(R.id.client_community_current).setVisibility(network.getId() == currentNetworkId ? View.VISIBLE : View.INVISIBLE);
    }
}
