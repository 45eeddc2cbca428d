/*
 * Shows recommended domains with a button that toggles between join and exit, driven by each
 * domain's can-join flag. The constructor sets that flag on every domain, so all rows start with
 * the join button. Join calls DomainService right away; exit first asks through a confirm dialog.
 * On success the cached user is updated through addDomain or removeDomain, the row's button is
 * relabelled at once, the flag is flipped and notifyDataSetChanged rebinds the row. The next tap
 * then takes the other branch.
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

public class DomianRecommendAdapter extends BaseAdapter {
  
  private Context mContext;
  private List<Domain> mDomainLists;
  
  public DomianRecommendAdapter(Context context, List<Domain> domainLists) {
    this.mContext = context;
    this.mDomainLists = domainLists;
    // Sets the flag on the shared Domain objects themselves; unlike getCount, this calls size()
    // directly, so the constructor needs a non-null list.
    for (int i = 0; i < mDomainLists.size(); i++) {
      mDomainLists.get(i).setDomainCanJoined(true);
    }
  }
  
  @Override
  public int getCount() {
    // Null counts as empty, covering a later setmDomainLists(null).
    return mDomainLists == null ? 0 : mDomainLists.size();
  }
  
  @Override
  public Object getItem(int position) {
    return mDomainLists.get(position);
  }
  
  @Override
  public long getItemId(int position) {
    // Position doubles as the row id.
    return position;
  }
  
  @Override
  public View getView(int position, View convertView, final ViewGroup parent) {
    final ViewHolder holder;
    View view;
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
    // The flag is read once, and both the label below and the listener built after it use this
    // same value.
    boolean isDomainCanJoined = mDomainLists.get(position).isDomainCanJoined();
    
    if (mDomainLists.get(position).isCan_exit()) {
      holder.tvDomainJoinOrQuit.setVisibility(View.VISIBLE);
      if (isDomainCanJoined) {
        // 加入
        holder.tvDomainJoinOrQuit.setText(mContext.getResources().getString(R.string.mx_domain_join));
        // The selected state is set for join and cleared for exit, so each label keeps a matching
        // view state.
        holder.tvDomainJoinOrQuit.setSelected(true);
      } else {
        // 退出
        holder.tvDomainJoinOrQuit.setText(mContext.getResources().getString(R.string.mx_domain_exit));
        holder.tvDomainJoinOrQuit.setSelected(false);
      }
    } else {
      // A listener is still attached below, but a GONE view cannot be tapped.
      holder.tvDomainJoinOrQuit.setVisibility(View.GONE);
    }
    
    // The listener keeps the position, the flag as read above, and this row's holder so a success
    // reply can relabel the button at once.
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
      // The branch follows the flag captured at bind time; after a success, notifyDataSetChanged
      // rebinds with the new flag before the next tap.
      if (isDomainCanJoined) {
        // 加入
        new DomainService().joineDomain(mContext, Integer.toString(mDomainLists.get(mPosition).getId()), new ServiceCallback(mContext) {
          
          @Override
          public void failure(MXError kitError) {
            super.failure(kitError);
          }
          
          @Override
          public void success(Object obj) {
            super.success(obj);
            // The cache is updated first, so the user's identity holds the domain before the row
            // shows it as joined.
            addDomain(mPosition);
            holder.tvDomainJoinOrQuit.setText(mContext.getResources().getString(R.string.mx_domain_exit));
            holder.tvDomainJoinOrQuit.setSelected(false);
            KitCommonUtils.showToast(mContext, mContext.getResources().getString(R.string.mx_domain_search_joined), Toast.LENGTH_SHORT);
            // Flipping the flag makes the next getView label this row exit and bind an exit
            // listener.
            mDomainLists.get(mPosition).setDomainCanJoined(false);
            
            // Rebinding replaces this listener, whose captured flag is now stale.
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
                
                // Exit is sent with the decimal string form of the domain id, the same form join
                // uses.
                new DomainService().exitDomain(mContext, Integer.toString(mDomainLists.get(mPosition).getId()), new ServiceCallback(mContext) {
                  
                  @Override
                  public void failure(MXError kitError) {
                    super.failure(kitError);
                  }
                  
                  @Override
                  public void success(Object obj) {
                    super.success(obj);
                    // The row stays in this list; only the user's cached domain map and the
                    // current domain change, and the row returns to its join state.
                    removeDomain(mPosition);
                    holder.tvDomainJoinOrQuit.setText(mContext.getResources().getString(R.string.mx_domain_join));
                    holder.tvDomainJoinOrQuit.setSelected(true);
                    // The flag goes back to true, so the rebuilt row offers join again.
                    mDomainLists.get(mPosition).setDomainCanJoined(true);
                    
                    notifyDataSetChanged();
                  }
                });
                
              }
            });
        // Built, made non-cancelable, then shown, so only the cancel or ok button closes it.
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
   * Swaps the list without resetting the can-join flags or calling notifyDataSetChanged.
   */
  public void setmDomainLists(List<Domain> domainLists) {
    this.mDomainLists = domainLists;
  }
  
  /**
   * Needs a cached current user and current identity: both are used without a null check.
   */
  private void addDomain(int position) {
    UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
    UserIdentity userIdentity = userAccount.getCurrentIdentity();
    // The domain at this position is handed to the identity, which keeps its own entry for it.
    userIdentity.addDomain(mDomainLists.get(position));
    userAccount.setCurrentIdentity(userIdentity);
    CacheManager.getInstance().saveUser(userAccount);
  }
  
  /**
   * Removes the key for this id from the identity's map, saves the user and stores a remaining
   * joined domain's id as current, if any is left. Runs only when a user and identity exist.
   */
  private void removeDomain(int position) {
    // Map keys are the id as text, so the int id is turned into a string before comparing.
    String domainId = String.valueOf(mDomainLists.get(position).getId());
    UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
    if (userAccount != null && null != userAccount.getCurrentIdentity()) {
      UserIdentity userIdentity = userAccount.getCurrentIdentity();
      Map<String, Domain> domainMap = userIdentity.getDomainMap();
      Iterator<String> iterator = domainMap.keySet().iterator();
      while (iterator.hasNext()) {
        String key = iterator.next();
        if (domainId.equals(key)) {
          iterator.remove();
          domainMap.remove(key);
        }
      }
      userIdentity.setDomainMap(domainMap);
      userAccount.setCurrentIdentity(userIdentity);
      CacheManager.getInstance().saveUser(userAccount);
      // The new current domain is whichever value the map's iterator gives first, so the choice
      // follows the map's own order; an empty map leaves the stored current domain id unchanged.
      if (!domainMap.isEmpty()) {
        MXKit.getInstance().saveCurrentDomainId(mContext, domainMap.values().iterator().next().getId());
      }
    }
  }
  
}
