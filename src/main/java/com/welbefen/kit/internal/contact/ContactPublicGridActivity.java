/*
 * Lists the service-account owners subscribed by the current identity in a RecyclerView, and lets
 * the user open a conversation with one or unsubscribe from it. onCreate builds the views,
 * registers a refresh broadcast receiver, loads the current user and service, and then calls
 * loadOcuOwners(true). loadOcuOwners filters the locally stored owner list and either copies it
 * into ocuOwners or hands it to fetchOcuOwners. A successful server fetch calls
 * loadOcuOwners(false) again. ocuOwners is the adapter's own backing list and is also trimmed by
 * DeleteOcuCallback, so every change must be followed by prepareViewData.
 */
package com.welbefen.kit.internal.contact;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.search.CommonSearchActivity;
import com.welbefen.kit.internal.common.search.core.CommonSearchEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.contacts.ContactOcuView;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXSearchView;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.OcuOwnerAdapter;

/**
 * 服务号分组界面
 * This is a ui class for displaying the ocu account grids.<br>
 * 服务号分组主页面
 *
 */
@SuppressLint("UseSparseArrays")
public class ContactPublicGridActivity extends BaseActivity implements OcuOwnerAdapter.OnItemClickListener, OcuOwnerAdapter.OnItemLongClickListener {

    /**
     * Intent key for the category id. initView reads it with a default of -1, and the value is
     * then passed to addOcu and fetchSubscribedOcus.
     */
    public static String OCU_CATEGORY_ID_EXTRA = "ocu_category_id";

    private ContactOcuView ocuView = null;

    private ImageButton backButton = null;

    private ImageButton addButton = null;

    private ImageButton searchButton = null;
    private Button finishEditButton = null;

    private TextView titleView = null;

    /**
     * Built directly over ocuOwners, so changing that list and calling notifyDataSetChanged is how
     * the view is updated.
     */
    private OcuOwnerAdapter adapter;

    /**
     * 数据内容
     */
    List<ConversationOCUOwner> ocuOwners = new ArrayList<>();

    /**
     * 显示列表
     */
    private RecyclerView recyclerView;

    /**
     * 显示刷新状态
     */
    private boolean refreshing = false;

    private ProgressBar progressBar;

    LinearLayout noDataLayout;

    /**
     * current user.
     */
    UserAccount currentUser;

    private MXSearchView searchView;

    /**
     * Package-visible so DeleteOcuListener and DeleteOcuCallback can unsubscribe and delete
     * conversations through it.
     */
    ConversationService conversationService;
    private BroadcastReceiver ocuReceiver;

    /**
     * Set in initView, which runs before the first loadOcuOwners call needs it.
     */
    private int ocuCategoryId;

    /**
     * Adds and clears lock on the list object itself.
     */
    private void addOwners(List<ConversationOCUOwner> owners) {
        synchronized (ocuOwners) {
            ocuOwners.addAll(owners);
        }
    }

    private void clearOwners() {
        synchronized (ocuOwners) {
            ocuOwners.clear();
        }
    }

    /**
     * Reads the identity's owners from local storage and drops three kinds of entry: ocuType "2",
     * the one named as the file helper, and any owner whose public person id matches a cached ocu
     * info marked as a service ocu. For example, with owners A (type "2"), B and C (service-ocu
     * match), only B remains.
     */
    private void loadOcuOwners(boolean fetchFromServer) {
        int identityId = currentUser.getCurrentIdentity().getId();
        List<ConversationOCUOwner> ownerList = conversationService.getOcuOwnerList(this, identityId);

        List<ConversationOCUOwner> serviceList = new ArrayList<>();
        if (ownerList != null && !ownerList.isEmpty()) {
            // Collect the service accounts and the file helper, which are left out of the list
            for (int i = 0; i < ownerList.size(); i++) {
                // getOcuType is compared with equals, so each owner here is expected to have a
                // non-null type.
                if (ownerList.get(i).getOcuType().equals("2")) {
                    serviceList.add(ownerList.get(i));
                }

                if (getString(R.string.mx_ocu_file_helper).equals(ownerList.get(i).getPerson_name())) {
                    serviceList.add(ownerList.get(i));
                }
            }
        }

        HashMap<String, ConversationOcuInfo> ocuinfoList = CacheManager.getInstance().getOcuInfoMap();
        if (ownerList != null && !ownerList.isEmpty()) {
            for (ConversationOCUOwner cocuo : ownerList) {
                // break stops after the first matching info, so one ocu info match adds the owner
                // once per pass.
                for (ConversationOcuInfo info : ocuinfoList.values()) {
                    if (info.isService_ocu()) {
                        if (info.getOcuUserID() == cocuo.getPublic_person_id()) {
                            serviceList.add(cocuo);
                            break;
                        }
                    }
                }
            }

        }
        // When ownerList is null nothing was collected, so this loop never touches it.
        for (ConversationOCUOwner owner : serviceList) {
            if (ownerList.contains(owner))
                ownerList.remove(owner);
        }
        // Four cases apply. With data and a local load, the list is replaced and redrawn. With
        // data and a fetch, the filtered list goes to the server call. With no data and a fetch,
        // the fetch gets null. With no data and a local load, the list is cleared.
        if (ownerList != null && !ownerList.isEmpty()) {
            if (!fetchFromServer) {
                clearOwners();
                addOwners(ownerList);
                prepareViewData();
            }else{
                fetchOcuOwners(ownerList);
                // onLoad is skipped because the fetch callback reloads with false, and that pass
                // reaches onLoad.
                return ;
            }
        } else {
            if (fetchFromServer) {
                fetchOcuOwners(null);
                return ;
            }
            clearOwners();
            prepareViewData();
        }
        onLoad();
    }

    /**
     * Obtaining service account list via network
     */
    private void fetchOcuOwners(List<ConversationOCUOwner> ownerList) {
        // When offline, only the empty view is updated, so the list keeps whatever it held before.
        if (!KitCommonUtils.isNetworkAvailable(this)) {
            onLoad();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        // On success the list is reloaded locally with false, which cannot trigger another fetch.
        conversationService.fetchSubscribedOcus(this.currentUser.getCurrentIdentity().getId(), -1, this.ocuCategoryId, ownerList, new ServiceCallback(this) {

            @Override
            public void failure(MXError error) {
                progressBar.setVisibility(View.GONE);
                // Hides the bar and leaves error handling to ServiceCallback. The list and the
                // empty view stay as they were.
                super.failure(error);
            }

            @Override
            public void success(Object result) {
                progressBar.setVisibility(View.GONE);
                loadOcuOwners(false);
            }
        });
    }

    /**
     * Entry point that puts the category id extra onCreate later reads.
     */
    public static void start(Context activity, int ocuCategoryId) {
        Intent intent = new Intent(activity, ContactPublicGridActivity.class);
        intent.putExtra(OCU_CATEGORY_ID_EXTRA, ocuCategoryId);
        activity.startActivity(intent);
    }

    private void initView() {
        setContentView(R.layout.mx_public_grid);
        searchView = findViewById(R.id.searchView);
        View bottomDivideView = findViewById(R.id.mx_system_title_divide_view);
        bottomDivideView.setVisibility(View.GONE);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ContactPublicGridActivity.this.finish();
            }
        });

        addButton = (ImageButton) findViewById(R.id.right_btn_new_public_account);
        finishEditButton = findViewById(R.id.finish_edit_btn);
        finishEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        addButton.setVisibility(View.VISIBLE);
        // Read before the add listeners are attached. They read the field when clicked.
        ocuCategoryId = getIntent().getIntExtra(OCU_CATEGORY_ID_EXTRA, -1);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MXUIEngine.getInstance().getContactManager().addOcu(ContactPublicGridActivity.this, ocuCategoryId);
            }
        });

        searchButton = (ImageButton) findViewById(R.id.mx_search_btn);
        searchButton.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.firstloading);

        // Gets the title control of the page
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(R.string.mx_service_contact);

        noDataLayout = (LinearLayout) findViewById(R.id.contact_no_data_layout);

        MXVariableTextView addOcuTextView = (MXVariableTextView) findViewById(R.id.contact_add_ocu_tv);
        addOcuTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MXUIEngine.getInstance().getContactManager().addOcu(ContactPublicGridActivity.this, ocuCategoryId);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.ocu_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this instance, so ocuOwners must never be reassigned.
        adapter = new OcuOwnerAdapter(this, ocuOwners);
        adapter.setOwnerListener(this);
        recyclerView.setAdapter(adapter);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactPublicGridActivity.this, CommonSearchActivity.class);
                ArrayList<String> searchTypes = new ArrayList<String>();
                searchTypes.add("subOcu");
                intent.putStringArrayListExtra("search_types", searchTypes);
                // Sets the result count on the shared search engine before launching, and limits
                // the search to the "subOcu" type.
                CommonSearchEngine.getInstance().setShowResultNum(5);
                intent.putExtra("tip_content", getResources().getString(R.string.mx_common_search_ocu_tip_content_text));
                intent.putExtra("tip_title", getResources().getString(R.string.mx_common_search_ocu_tip_title_text));
                startActivity(intent);
            }
        });

    }

    /**
     * Shows the no-data layout exactly when ocuOwners is empty.
     */
    private void onLoad() {

        if (ocuOwners != null && ocuOwners.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the list from the current data
     */
    final void prepareViewData() {
        // Only redraws. It neither reloads nor toggles the empty view.
        adapter.notifyDataSetChanged();

    }

    public void unregisterOcuReceiver() {
        if (ocuReceiver != null) {
            unregisterReceiver(ocuReceiver);
            ocuReceiver = null;
        }
    }

    /**
     * Unregisters any earlier receiver first, so repeated calls never leave two registered. The
     * receiver only accepts broadcasts from senders holding the app signature permission.
     */
    public void registerOcuReceiver() {
        if (ocuReceiver != null) {
            unregisterReceiver(ocuReceiver);
            ocuReceiver = null;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welbefen.refresh.ocuinfos");
        ocuReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // When "isNeedReoload" is true, owners are reread from local storage. Otherwise
                // the current list is only redrawn.
                if (intent.getAction().equals("com.welbefen.refresh.ocuinfos")) {
                    if (intent.getBooleanExtra("isNeedReoload", false)) {
                        loadOcuOwners(false);
                    } else {
                        refreshOcuList();
                    }
                }
            }
        };
        registerReceiver(ocuReceiver, intentFilter, MXKit.getInstance()
                .getAppSignaturePermission(), null);
    }

    /**
     * Clears the flag if it is set, and redraws only once currentUser has been loaded.
     */
    public void resetRefreshing() {
        if (refreshing) {
            refreshing = !refreshing;
        }
        if (currentUser != null) {
            prepareViewData();
        }
    }

    public void refreshOcuList() {
        // Does nothing when there are no owners, so the empty view is left as is.
        if (this.ocuOwners == null || this.ocuOwners.isEmpty()) {
            return;
        }
        prepareViewData();
        onLoad();
    }

    public void toggleRefreshing() {
        prepareViewData();
        refreshing = !refreshing;
    }

    /**
     * Open the conversation details
     *
     * @param view clicked view
     * @param position position
     */
    @Override
    public void openConversation(View view, int position) {
        // position indexes ocuOwners directly, and placeholder entries do nothing when clicked.
        ConversationOCUOwner owner = ocuOwners.get(position);
        if (owner.isPlaceHolder()) {
            return;
        }
        // Looks for a local conversation with this account for the current identity. If there is
        // one it opens at once; otherwise the server is queried behind a progress dialog.
        Conversation conversation = ChatDatabase.getInstance(this).findConversationByInterlocutor(owner.getPublic_person_id(),
                currentUser.getCurrentIdentity().getId(),
                null, false);
        Intent intent = new Intent(this,
                ConversationActivity.class);
        if (conversation != null) {
            intent.putExtra("conversation_object", conversation);
            KitCommonUtils.refreshConversation(this, conversation, intent);
            startActivity(intent);
        } else {
            new ConversationService().queryConversationByOcu(owner.getPublic_person_id(), new ServiceCallback(this, true, this.getResources()
                    .getString(R.string.mx_warning_dialog_title), this.getResources()
                    .getString(R.string.mx_warning_dialog_in_progress)) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }

                @Override
                public void success(Object result) {
                    Conversation con = (Conversation) result;
                    if (con != null) {
                        // A conversation fetched from the server is marked with draft "true"
                        // before the same intent is launched through the callback's mContext.
                        con.setDraft("true");
                        intent.putExtra("conversation_object", con);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Sets up the views and loads the service accounts
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.initView();
        // The receiver is registered before the first load, so refresh broadcasts that arrive
        // during the fetch are handled.
        this.registerOcuReceiver();

        // Load the current user
        currentUser = CacheManager.getInstance().getCurrentUser();
        // Both currentUser and conversationService must be set before loadOcuOwners, which
        // dereferences each of them.
        conversationService = new ConversationService();
        // Load the subscribed service accounts
        this.loadOcuOwners(true);
    }

    /**
     * Before completion of object demolition
     */
    @Override
    protected void onDestroy() {

        // Pairs with the registration in onCreate.
        this.unregisterOcuReceiver();
        super.onDestroy();
    }

    /**
     * Key event process
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键操作
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Return to the previous page
        this.finish();
        // Finishes the activity and consumes the back key.
        return true;
    }

    /**
     * 按照新的Intent在本Activity处理
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads from the server but keeps the category id read in onCreate. The new intent's
        // extra is not reread.
        this.loadOcuOwners(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * remove a conversation and ocu subscription.
     *
     * @param v    View
     * @param position position
     */
    @Override
    public void showDeleteDialog(View v, int position) {

        // Only the id goes to the dialog. The row is removed from ocuOwners after the server
        // confirms, in DeleteOcuCallback.
        int person_id = ocuOwners.get(position).getPublic_person_id();

        final MXDialog.Builder CustomBuilder = new MXDialog.Builder(this);
        CustomBuilder.setMessage(R.string.mx_ask_delete_star);
        // Confirming unsubscribes through DeleteOcuListener. Cancelling only dismisses the dialog.
        CustomBuilder.setPositiveButton(R.string.mx_ok, new DeleteOcuListener(this, person_id));
        CustomBuilder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        CustomBuilder.create().show();
    }
}
