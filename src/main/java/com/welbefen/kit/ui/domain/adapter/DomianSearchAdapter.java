/*
 * Shows domain search results with a join or exit button for each row, driven by each domain's
 * can-join flag as the caller supplies it. getView picks the label and binds a listener. On a tap,
 * the listener keeps the tapped Domain object itself. Join calls DomainService directly; exit
 * confirms first through a non-cancelable dialog. A success updates the cached user through
 * addDomain or removeDomain, relabels the row, flips that Domain's flag and rebinds the rows.
 */
package com.welbefen.kit.ui.domain.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.Domain;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.domain.service.DomainService;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.CacheManager;

public class DomianSearchAdapter extends BaseAdapter {
  
  private Context       mContext;
  private List<Domain> mDomainLists;
  
  public DomianSearchAdapter(Context context, List<Domain> domainLists) {
    this.mContext = context;
    this.mDomainLists = domainLists;
  }
  
  @Override
  public int getCount() {
    // A null list counts as empty, so the adapter can exist before any search results arrive.
    return mDomainLists == null ? 0 : mDomainLists.size();
  }
  
  @Override
  public Object getItem(int position) {
    return mDomainLists.get(position);
  }
  
  @Override
  public long getItemId(int position) {
    // Position is the row id.
    return position;
  }
  
  @Override
  public View getView(int position, View convertView, final ViewGroup parent) {
    final ViewHolder holder;
    View view;
    // Rows are inflated once and their children cached in a ViewHolder tag, then reused for
    // recycled views.
    if (convertView == null) {
      holder = new ViewHolder();
      view = View.inflate(mContext, R.layout.item_list_domain, null);
      holder.ivDomainIcon = (ImageView) view.findViewById(R.id.iv_item_list_domain_icon);
      holder.tvDomainName = (TextView) view.findViewById(R.id.tv_item_list_domain_name);
      holder.tvDomainJoinOrQuit = (TextView) view.findViewById(R.id.tv_item_list_domain_join_or_exit);
      view.setTag(holder);
    } else {
      view = convertView;
      holder = (ViewHolder) convertView.getTag();
    }
    holder.tvDomainName.setText(mDomainLists.get(position).getName());
    // The flag is read once, so the label and the listener bound below agree for this binding.
    boolean isDomainCanJoined = mDomainLists.get(position).isDomainCanJoined();
    
    if (mDomainLists.get(position).isCan_exit()) {
      holder.tvDomainJoinOrQuit.setVisibility(View.VISIBLE);
      if (isDomainCanJoined) {
        // 加入
        holder.tvDomainJoinOrQuit.setText(mContext.getResources().getString(R.string.mx_domain_join));
        holder.tvDomainJoinOrQuit.setSelected(true);
      } else {
        // 退出
        holder.tvDomainJoinOrQuit.setText(mContext.getResources().getString(R.string.mx_domain_exit));
        holder.tvDomainJoinOrQuit.setSelected(false);
      }
    } else {
      // The button is hidden when the domain cannot be exited; the listener set below is then
      // unreachable.
      holder.tvDomainJoinOrQuit.setVisibility(View.GONE);
    }
    
    // Position, flag and holder are captured here; onClick turns the position into a Domain object
    // straight away.
    holder.tvDomainJoinOrQuit.setOnClickListener(new OnJoinOrQuitDomainListner(position, isDomainCanJoined, holder));
    String icon_url = MXKit.getInstance().getKitConfiguration().getServerHost() + mDomainLists.get(position).getPhoto_url();
    ImageLoader.getInstance().displayImage(icon_url, holder.ivDomainIcon);
    return view;
  }
  
  class OnJoinOrQuitDomainListner implements View.OnClickListener {
    private int      mPosition;
    private ViewHolder holder;
    private boolean  isDomainCanJoined;
    
    public OnJoinOrQuitDomainListner(int position, boolean canJoined, ViewHolder holder) {
      this.mPosition = position;
      this.isDomainCanJoined = canJoined;
      this.holder = holder;
    }
    
    @Override
    public void onClick(View v) {
      // A new search can replace the list's rows before a reply arrives, so the tapped domain is
      // kept rather than its position.
      final Domain domain = mDomainLists.get(mPosition);
      if (isDomainCanJoined) {
        // 加入
        new DomainService().joineDomain(mContext, Integer.toString(domain.getId()), new ServiceCallback(mContext) {
          
          @Override
          public void failure(MXError kitError) {
            // Failure leaves the cache and the flag untouched; only the base callback reacts.
            super.failure(kitError);
          }
          
          @Override
          public void success(Object obj) {
            super.success(obj);
            // When there is no cached user or identity, addDomain does nothing, yet the button
            // below still switches to exit.
            addDomain(domain);
            holder.tvDomainJoinOrQuit.setText(mContext.getResources().getString(R.string.mx_domain_exit));
            holder.tvDomainJoinOrQuit.setSelected(false);
            KitCommonUtils.showToast(mContext, mContext.getResources().getString(R.string.mx_domain_search_joined), Toast.LENGTH_SHORT);
            // The flag is set on the kept Domain object, so it holds even if the list has been
            // replaced in the meantime.
            domain.setDomainCanJoined(false);
            
            notifyDataSetChanged();
          }
        });
        
      } else {
        // 退出确认框
        MXDialog.Builder builder = new MXDialog.Builder(mContext).setMessage(mContext.getResources().getString(R.string.mx_domain_search_exit_or_not))
            .setNegativeButton(mContext.getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {
              
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            }).setPositiveButton(mContext.getString(R.string.mx_ok), new DialogInterface.OnClickListener() {
              
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                
                new DomainService().exitDomain(mContext, Integer.toString(domain.getId()), new ServiceCallback(mContext) {
                  
                  @Override
                  public void failure(MXError kitError) {
                    super.failure(kitError);
                  }
                  
                  @Override
                  public void success(Object obj) {
                    super.success(obj);
                    // The kept Domain object supplies the id, so the right domain is removed
                    // whatever rows the list holds now.
                    removeDomain(domain);
                    holder.tvDomainJoinOrQuit.setText(mContext.getResources().getString(R.string.mx_domain_join));
                    holder.tvDomainJoinOrQuit.setSelected(true);
                    // Setting the flag back to true makes a later rebinding show join for this
                    // domain.
                    domain.setDomainCanJoined(true);
                    
                    notifyDataSetChanged();
                  }
                });
                
              }
            });
        // Made non-cancelable before showing, so the dialog closes only through its buttons.
        builder.create();
        builder.setCancelable(false);
        builder.show();
      }
      
    }
    
  }
  
  public class ViewHolder {
    public ImageView ivDomainIcon;
    public TextView  tvDomainName;
    public TextView  tvDomainJoinOrQuit;
    
  }
  
  /**
   * Only swaps the reference; callers refresh with notifyDataSetChanged, and replies still pending
   * act on the Domain objects they kept.
   */
  public void setmDomainInfo(List<Domain> domainLists) {
    this.mDomainLists = domainLists;
  }
  
  private void addDomain(Domain domain) {
    UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
    // Skips the whole update when no user or identity is cached, so nothing is saved in that case.
    if (userAccount != null && null != userAccount.getCurrentIdentity()) {
      UserIdentity userIdentity = userAccount.getCurrentIdentity();
      userIdentity.addDomain(domain);
      userAccount.setCurrentIdentity(userIdentity);
      CacheManager.getInstance().saveUser(userAccount);
    }
  }
  
  /**
   * Removes the key for this id from the identity's map and saves the user. It then stores the
   * id of a domain still in the map as current, when any remains.
   */
  private void removeDomain(Domain domain) {
    String domainId = String.valueOf(domain.getId());
    UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
    if (userAccount != null && null != userAccount.getCurrentIdentity()) {
      UserIdentity userIdentity = userAccount.getCurrentIdentity();
      Map<String, Domain> domainMap = userIdentity.getDomainMap();
      Iterator<String> iterator = domainMap.keySet().iterator();
      while (iterator.hasNext()) {
        String key = iterator.next();
        // Keys are compared with the id in text form; a matching key is dropped from the map.
        if (domainId.equals(key)) {
          iterator.remove();
          domainMap.remove(key);
        }
      }
      userIdentity.setDomainMap(domainMap);
      userAccount.setCurrentIdentity(userIdentity);
      CacheManager.getInstance().saveUser(userAccount);
      // The new current domain is the first value the map's iterator gives; when no domain is
      // left, the stored current domain id stays as it was.
      if (!domainMap.isEmpty()) {
        MXKit.getInstance().saveCurrentDomainId(mContext, domainMap.values().iterator().next().getId());
      }
    }
  }
}
