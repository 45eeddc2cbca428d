/*
 * Shows a list of domains, each row with an icon, a name and an exit button that appears only when
 * the domain's can-exit flag is set. Tapping exit opens a confirm dialog that cannot be cancelled.
 * On confirm, DomainService is asked to exit the domain by its id, sent as a string. On success
 * the cached user's domain map and the stored current domain id are updated through removeDomain,
 * then the row is dropped from the list and the view rebuilt. The adapter keeps the caller's list
 * reference, so that removal also shrinks the caller's list.
 */
package com.welbefen.kit.ui.domain.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.Domain;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.domain.service.DomainService;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.CacheManager;

public class DomianAdapter extends BaseAdapter {

    private Context       mContext;
    private List<Domain> mDomainLists;

    public DomianAdapter(Context context, List<Domain> domainLists){
        this.mContext = context;
        this.mDomainLists = domainLists;
    }

    @Override
    public int getCount(){
        // A null list counts as empty, so an adapter built with null shows no rows until
        // setmDomainLists supplies one.
        return mDomainLists == null ? 0 : mDomainLists.size();
    }

    @Override
    public Object getItem(int position){
        // No null or range guard here; the list widget only asks for positions below getCount.
        return mDomainLists.get(position);
    }

    @Override
    public long getItemId(int position){
        // The row id is just the position, so ids shift down by one for every row after a removed
        // one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent){
        final ViewHolder holder;
        View view;
        // The first time, the row is inflated and its three child views are cached in a ViewHolder
        // stored as the view's tag; recycled views reuse that holder and skip the lookups.
        if(convertView == null){
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_list_domain, null);
            holder.ivDomainIcon = (ImageView) view.findViewById(R.id.iv_item_list_domain_icon);
            holder.tvDomainName = (TextView) view.findViewById(R.id.tv_item_list_domain_name);
            holder.tvDomainJoinOrQuit = (TextView) view.findViewById(R.id.tv_item_list_domain_join_or_exit);
            view.setTag(holder);
        }else{
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvDomainName.setText(mDomainLists.get(position).getName());
        // Text, listener and visibility are all reset on every call because a recycled view still
        // carries the previous row's state.
        holder.tvDomainJoinOrQuit.setText(mContext.getResources().getString(R.string.mx_domain_exit));
        // The listener holds this position; after a removal, notifyDataSetChanged reruns getView,
        // so each surviving row gets a listener with its new position.
        holder.tvDomainJoinOrQuit.setOnClickListener(new OnExitDomainListner(position));
        if(mDomainLists.get(position).isCan_exit()){
            holder.tvDomainJoinOrQuit.setVisibility(View.VISIBLE);
        }else{
            holder.tvDomainJoinOrQuit.setVisibility(View.GONE);
        }
        // The host string and the domain's photo path are joined with nothing between them, so the
        // path must supply any separator the host lacks.
        String icon_url = MXKit.getInstance().getKitConfiguration().getServerHost() + mDomainLists.get(position).getPhoto_url();
        ImageLoader.getInstance().displayImage(icon_url, holder.ivDomainIcon);

        return view;
    }

    /**
     * Caches a row's child views so getView need not search the view tree each time it binds a
     * row.
     */
    class ViewHolder{
        ImageView ivDomainIcon;
        TextView  tvDomainName;
        TextView  tvDomainJoinOrQuit;
    }

    class OnExitDomainListner implements View.OnClickListener{
        /**
         * Position captured when the row was bound; it is used only after the user confirms the
         * exit and the service replies.
         */
        private int mPosition;

        public OnExitDomainListner(int position){
            this.mPosition = position;
        }

        @Override
        public void onClick(View v){
            MXDialog.Builder builder = new MXDialog.Builder(mContext).setMessage(
                    mContext.getResources().getString(R.string.mx_domain_search_exit_or_not)).setNegativeButton(mContext.getString(R.string.mx_cancel), new DialogInterface.OnClickListener(){

                public void onClick(DialogInterface dialog, int which){
                    dialog.dismiss();
                }
            }).setPositiveButton(mContext.getString(R.string.mx_ok), new DialogInterface.OnClickListener(){

                public void onClick(DialogInterface dialog, int which){
                    dialog.dismiss();
                    new DomainService().exitDomain(mContext, Integer.toString(mDomainLists.get(mPosition).getId()), new ServiceCallback(mContext){

                        @Override
                        public void failure(MXError kitError){
                            // On failure only the base callback runs; the list, the cache and the
                            // current domain are left as they were.
                            super.failure(kitError);
                        }

                        @Override
                        public void success(Object obj){
                            super.success(obj);
                            // Order matters here. removeDomain reads the entry at mPosition and
                            // the first other entry, so it runs while the list still holds the exited
                            // domain. The list is shrunk afterwards and the view rebuilt.
                            removeDomain(mPosition);
                            mDomainLists.remove(mPosition);
                            notifyDataSetChanged();
                        }
                    });
                }
            });
            // The dialog is built first, then made non-cancelable, then shown, so only the two
            // buttons can close it.
            builder.create();
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Drops the key for this entry's id from the current identity's domain map and writes the user
     * back to the cache. It then stores the id of the first listed domain other than this entry
     * (this entry's own id when it is the only one) as the current domain. Does
     * nothing when there is no current user or identity; needs a non-empty list.
     */
    private void removeDomain(int position){
        // The id is turned into a string because the identity's domain map is keyed by the id as
        // text.
        String domainId = String.valueOf(mDomainLists.get(position).getId());
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if(userAccount != null && null != userAccount.getCurrentIdentity()){
            UserIdentity userIdentity = userAccount.getCurrentIdentity();
            Map<String, Domain> domainMap = userIdentity.getDomainMap();
            Iterator<String> iterator = domainMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Every key is compared, so the loop ends having dropped the entry whose key
                // equals this id, if there is one.
                if (domainId.equals(key)) {
                    iterator.remove();
                    domainMap.remove(key);
                }
            }
            userIdentity.setDomainMap(domainMap);
            userAccount.setCurrentIdentity(userIdentity);
            CacheManager.getInstance().saveUser(userAccount);
            // With list [A, B, C]: exiting A (position 0) gives index 1, so B; exiting B or C
            // gives index 0, so A; with list [A] alone, exiting A gives index 0, A itself.
            int nextIndex = (position == 0 && mDomainLists.size() > 1) ? 1 : 0;
            MXKit.getInstance().saveCurrentDomainId(mContext, mDomainLists.get(nextIndex).getId());
        }
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the rows to change.
     */
    public void setmDomainLists(List<Domain> domainLists){
        this.mDomainLists = domainLists;
    }
}
