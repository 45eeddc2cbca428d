/*
 * Shows the current user's subscribed public accounts in a grid whose column count follows the
 * screen width, and lets the user open or unsubscribe them. loadData reads owners from the local
 * store, drops those it sets aside, and either fills ocuList directly or, on refresh, fetches from
 * the server and then calls loadData(false). ocuList is padded with placeholder cells that ignore
 * clicks. A long press toggles delete mode, and deletions arrive through PublicGridHandler, which
 * confirms and unsubscribes. Each enableOcuChangeMonitor call should be balanced by
 * disableOcuChangeMonitor.
 */
package com.welbefen.kit.ui.contacts;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.OcuGridAdapter;

public class ContactOcuView extends LinearLayout {

	private View content = null;
	private GridView gridView = null;
	private ImageView nodata = null;
	private ProgressBar loading = null;
	/**
	 * Backing list handed to the adapter; rows include placeholders, and changes show only after
	 * prepareViewData.
	 */
	List<ConversationOCUOwner> ocuList = new ArrayList<ConversationOCUOwner>();
	private OcuGridAdapter adapter = null;
	ConversationService service = null;
	UserAccount currentUserInfo = null;
	private int categoryId;

	/**
	 * True while the adapter is in delete mode; long presses, startEdit and endEdit change it.
	 */
	private boolean isDeleteStatus = false;
	private BroadcastReceiver refreshBroadcastReceiver = null;

	@SuppressLint("InflateParams")
	private void init() {
		currentUserInfo = CacheManager.getInstance().getCurrentUser();
		content = LayoutInflater.from(mContext).inflate(R.layout.mx_ocu_grid_view, null);
		gridView = (GridView) content.findViewById(R.id.mx_gridview);
		nodata = (ImageView) content.findViewById(R.id.nodata);
		loading = (ProgressBar) content.findViewById(R.id.firstloading);

		service = new ConversationService();
		adapter = new OcuGridAdapter(mContext, ocuList);
		// Delete requests from grid cells reach PublicGridHandler through this handler.
		adapter.setHandler(new PublicGridHandler());
		gridView.setNumColumns(getColumn(mContext));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final ConversationOCUOwner cod = ocuList.get(position);
				// Placeholder cells only pad the last row and have no account behind them.
				if (cod.isPlaceHolder())
					return;
				// Looks for an existing local conversation with the account for the current
				// identity. If there is none, the server is queried under a progress dialog, and
				// nothing opens when that returns null.
				Conversation conversation = ChatDatabase.getInstance(mContext).findConversationByInterlocutor(cod.getPublic_person_id(),
						currentUserInfo.getCurrentIdentity().getId(), null, false);
				final Intent intent = new Intent(mContext, ConversationActivity.class);
				if (conversation != null) {
					intent.putExtra("conversation_object", conversation);
					KitCommonUtils.refreshConversation(mContext, conversation, intent);
					mContext.startActivity(intent);
				} else {
					new ConversationService().queryConversationByOcu(cod.getPublic_person_id(), new ServiceCallback(mContext, true, mContext.getResources().getString(
							R.string.mx_warning_dialog_title), mContext.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
						@Override
						public void failure(MXError error) {
							super.failure(error);
						}

						@Override
						public void success(Object result) {
							Conversation conversation = (Conversation) result;
							if (conversation != null) {
								conversation.setDraft("true");
								intent.putExtra("conversation_object", conversation);
								mContext.startActivity(intent);
							}
						}
					});
				}
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false leaves a long press on a placeholder unconsumed; a long press on
				// any real cell toggles delete mode.
				if (ocuList.get(position).isPlaceHolder())
					return false;
				if (isDeleteStatus) {
					endEdit();
				} else {
					startEdit();
				}
				return true;
			}
		});
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	Context mContext;

	public ContactOcuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Assigned before init(), which inflates the layout and builds the adapter with this
		// context.
		this.mContext = context;
		setOrientation(LinearLayout.VERTICAL);
		setClickable(false);
		setLongClickable(false);
		setFocusable(false);
		setFocusableInTouchMode(false);
		init();
	}

	public ContactOcuView(Context context) {
		super(context);
		this.mContext = context;
		setOrientation(LinearLayout.VERTICAL);
		setClickable(false);
		setLongClickable(false);
		setFocusable(false);
		setFocusableInTouchMode(false);
		init();
	}

	/**
	 * Shows the empty-state image only when ocuList has no entries; placeholders count as entries.
	 */
	private void onLoad() {
		if (ocuList != null && ocuList.size() > 0) {
			nodata.setVisibility(View.GONE);
		} else {
			nodata.setVisibility(View.VISIBLE);
		}
	}

	final void prepareViewData() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * On success the grid is rebuilt through loadData(false), not from the callback result. The
	 * fetch therefore affects the grid only through what getOcuOwnerList returns afterwards.
	 */
	private void requestSubscribedPublicAccount(final List<ConversationOCUOwner> local_cod) {
		// When offline, the grid is filled from local data without a server fetch.
		if (!KitCommonUtils.isNetworkAvailable(mContext)) {
			loadData(false);
			return;
		} else {
			loading.setVisibility(View.VISIBLE);
			service.fetchSubscribedOcus(currentUserInfo.getCurrentIdentity().getId(), -1, categoryId, local_cod, new ServiceCallback(mContext) {
				@Override
				public void failure(MXError error) {
					loading.setVisibility(View.GONE);
					super.failure(error);
				}

				@Override
				public void success(Object result) {
					loading.setVisibility(View.GONE);
					loadData(false);
				}
			});

		}
	}

	/**
	 * Pads the list to a whole number of rows. With 7 accounts and 4 columns, mod is 3 and
	 * supplement is 1, giving 8 cells; with 8 accounts mod is 0 and nothing is added.
	 */
	private void addToOcuList(List<ConversationOCUOwner> r) {
		synchronized (ocuList) {
			int remainder = r != null ? r.size() : 0;
			int mod = remainder % getColumn(mContext);
			int supplement = 0;//如果不够一行，占位
			if (mod > 0) {
				supplement = getColumn(mContext) - mod;
			}
			ocuList.addAll(r);
			for (int i = 0; i < supplement; i++) {
				ConversationOCUOwner placeHolder = new ConversationOCUOwner();
				placeHolder.setPlaceHolder(true);
				ocuList.add(placeHolder);
			}
		}
	}

	private void clearOcuList() {
		synchronized (ocuList) {
			ocuList.clear();
		}
	}

	public void disableOcuChangeMonitor(){
		if(refreshBroadcastReceiver!=null){
			mContext.unregisterReceiver(refreshBroadcastReceiver);
			refreshBroadcastReceiver = null;
		}
	}

	/**
	 * Any earlier receiver is unregistered first, so repeated calls keep a single registration.
	 * The receiver requires the app signature permission from senders and stays registered until
	 * disableOcuChangeMonitor runs.
	 */
	public void enableOcuChangeMonitor(){
		if(refreshBroadcastReceiver!=null){
			mContext.unregisterReceiver(refreshBroadcastReceiver);
			refreshBroadcastReceiver = null;
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.welbefen.refresh.ocuinfos");

		refreshBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.welbefen.refresh.ocuinfos")) {
					// The extra key is read exactly as spelled. True rebuilds the grid from the
					// local store; false only redraws the current list.
					boolean isNeedReload = intent.getBooleanExtra("isNeedReoload", false);
					if (isNeedReload) {
						loadData(false);
					} else {
						refresh();
					}
				}
			}
		};
		mContext.registerReceiver(refreshBroadcastReceiver, intentFilter, MXKit.getInstance().getAppSignaturePermission(), null);
	}

	/**
	 * Collects owners with ocu type "2", plus owners whose id matches a service ocu in the cached
	 * info map, removes them from the local list and shows what remains. For example, owners A
	 * (type "2"), B (matching a service ocu) and C leave only C. With refresh true, the remainder,
	 * or null when empty, goes to requestSubscribedPublicAccount and the method returns early. In
	 * that case onLoad runs in the later loadData(false).
	 */
	public synchronized void loadData(boolean refresh) {
		int mx_uid = currentUserInfo.getCurrentIdentity().getId();
		List<ConversationOCUOwner> cods_db = service.getOcuOwnerList(mContext, mx_uid);
		List<ConversationOCUOwner> currentOcuList = new ArrayList<ConversationOCUOwner>();
		if (cods_db != null && !cods_db.isEmpty()) {
			for (int i = 0; i < cods_db.size(); i++) {
				if (cods_db.get(i).getOcuType().equals("2"))
					currentOcuList.add(cods_db.get(i));
			}
		}
		HashMap<String, ConversationOcuInfo> ocuMap = CacheManager.getInstance().getOcuInfoMap();
		// 添加客服ocu
		if (cods_db != null && !cods_db.isEmpty()) {
			for (ConversationOCUOwner cod : cods_db) {

				Collection<ConversationOcuInfo> coi_collection = ocuMap.values();
				for (ConversationOcuInfo coi : coi_collection) {
					if (!coi.isService_ocu())
						continue;
					if (coi.getOcuUserID() == cod.getPublic_person_id()) {
						currentOcuList.add(cod);
						break;
					}
				}
			}
		}
		// currentOcuList can be non-empty only when cods_db is non-null, so this loop never
		// reaches a null list.
		for (ConversationOCUOwner cod : currentOcuList) {
			if (cods_db.contains(cod))
				cods_db.remove(cod);
		}
		if (cods_db != null && !cods_db.isEmpty()) {
			if (refresh) {
				requestSubscribedPublicAccount(cods_db);
				// 刷新列表
				return;
			} else {
				clearOcuList();
				addToOcuList(cods_db);
				prepareViewData();
			}
			// 离线加载
		} else {
			if (refresh) {
				requestSubscribedPublicAccount(null);
				// 刷新列表
				return;
			} else {
				clearOcuList();
				prepareViewData();
			}
		}
		onLoad();
	}

	/**
	 * Does nothing without a current user and identity, because loadData reads the identity id.
	 */
	public void reLoad() {
		currentUserInfo = CacheManager.getInstance().getCurrentUser();
		if (currentUserInfo != null && currentUserInfo.getCurrentIdentity() != null) {
			nodata.setVisibility(View.GONE);
			loadData(true);
		}
	}

	/**
	 * An empty list is left as it is, so the empty-state image is not updated here.
	 */
	public void refresh() {
		if (ocuList != null && !ocuList.isEmpty()) {
			prepareViewData();
			onLoad();
		}
	}

	/**
	 * The grid is redrawn whenever a user is cached, but the listener hears onEndEdit only when
	 * delete mode was actually left.
	 */
	public void endEdit() {
		boolean changed = false;
		if (isDeleteStatus) {
			adapter.exitDeleteMode();
			isDeleteStatus = false;
			changed = true;
		}
		if (currentUserInfo != null) {
			prepareViewData();
		}
		if (mEditListener != null && changed) {
			mEditListener.onEndEdit();
		}
	}

	/**
	 * Divides the screen width by the item width and clamps the result to the configured minimum
	 * and maximum. With width 1080 and item width 200 the quotient is 5; with a minimum of 3 and
	 * maximum of 4 this gives 4, and a quotient of 2 gives 3. Both bounds are parsed from string
	 * resources, so those resources must hold integers.
	 */
	public int getColumn(Context context) {
		int width = WindowUtils.getScreenWidth(context);
		int default_grid_item_width = (int) context.getResources().getDimension(R.dimen.mx_default_grid_item_width);
		int min_colum = Integer.parseInt(context.getString(R.string.app_center_gridview_minColum));
		int max_colum = Integer.parseInt(context.getString(R.string.app_center_gridview_maxColum));
		int colum = width / default_grid_item_width;//按条目宽度算出的列数
		if (colum > min_colum) {
			colum = colum < max_colum ? colum : max_colum;
		} else {
			colum = min_colum;
		}
		return colum;
	}

	public void setCategoryId(int id) {
		categoryId = id;
	}

	public interface OnEditListener {
		void onStartEdit();

		void onEndEdit();
	}

	private OnEditListener mEditListener = null;

	public void setEditListener(OnEditListener mEditListener) {
		this.mEditListener = mEditListener;
	}

	/**
	 * The flag flips after the redraw, and onStartEdit fires only when delete mode was entered.
	 * The long-press handler calls this only when the view is not already in delete mode.
	 */
	public void startEdit() {
		boolean changed = false;
		if (!isDeleteStatus) {
			adapter.enterDeleteMode();
			changed = true;
		}
		prepareViewData();
		isDeleteStatus = !isDeleteStatus;
		if (mEditListener != null && changed) {
			mEditListener.onStartEdit();
		}
	}

	class PublicGridHandler extends Handler {

		private PublicGridHandler() {

		}

		@Override
		public void handleMessage(Message msg) {
			// Message 0 carries the owner id as a String in obj. It is parsed before the dialog
			// opens, so the callbacks capture a fixed int.
			if (msg.what == 0) {
				final int ownerId = Integer.parseInt((String) msg.obj);
				MXDialog.Builder builder = new MXDialog.Builder(mContext);
				builder.setMessage(R.string.mx_ask_delete_star);
				builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						service.setOcusSubscribed(false, ownerId, new ServiceCallback(mContext, true, mContext.getResources().getString(R.string.mx_warning_dialog_title),
								mContext.getResources().getString(R.string.mx_warning_dialog_in_progress)) {

							@Override
							public void failure(MXError error) {
								super.failure(error);
							}

							@Override
							public void success(Object result) {
								// After the server unsubscribes, the owner is removed from the
								// local store, its first matching cell is removed from ocuList,
								// and the grid is redrawn.
								service.removeLocalOcuOwner(mContext, currentUserInfo.getCurrentIdentity().getId(), ownerId);
								if (ocuList != null && !ocuList.isEmpty()) {
									for (int i = 0; i < ocuList.size(); i++) {
										if (ownerId == ocuList.get(i).getPublic_person_id()) {
											ocuList.remove(i);
											break;
										}
									}
								}
								prepareViewData();
							}
						});
					}
				});
				builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
	}
}
