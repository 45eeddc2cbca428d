/*
 * Shows one app-store entry and lets the user install it; when the entry has type 0, it also loads
 * that entry's member apps and lists each with its own add or delete button. onCreate reads the
 * entry and an optional parent category from the intent, initView wires the widgets and the
 * install button, and initScreen fills the header and, for type 0, starts the asynchronous load
 * that ends in fillToBeAddApps. The fields list and toBeAddAppIds carry state between these steps:
 * list collects the AppInfo objects the install button saves locally, and toBeAddAppIds collects
 * the ids that button sends to the server. The per-row add and delete callbacks keep toBeAddAppIds
 * and the rows in toBeAddedViewsMap in step with each server result.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.widget.MXButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

public class AppDetailActivity extends BaseActivity {

    /**
     * Intent extra key for the AppInfo shown here. onCreate reads it with getSerializableExtra and
     * calls getType on it at once, so the extra must be present.
     */
    public static final String INTENT_APPSTORE_APP              = "INTENT_APPSTORE_APP";
    /**
     * Intent extra key for the parent category. When present, the category is added to list and
     * supplies bundled_install. Rows in fillToBeAddApps pass this screen's appInfo under this key
     * when they open a member's detail.
     */
    public static final String INTENT_APPSTORE_CATEGORY_APP     = "INTENT_APPSTORE_CATEGORY_APP";
    private ImageButton        titleLeftButton                  = null;
    private TextView           titleName                        = null;
    /**
     * Result handed back by finishWithAnim. It stays RESULT_CANCELED unless sendSuccessIntent
     * switches it to RESULT_OK.
     */
    private int                resultCode                       = RESULT_CANCELED;
    private TextView           app_name, function;
    private ImageView          avatar;
    private RelativeLayout     toBeAdd_parent;
    private TextView           toBeAdd_label;
    private LinearLayout       toBeAdd_layoout;

    private ProgressBar        firstloading;
    private AppCenterService   appCenterService                 = null;
    private UserAccount        currentUserInfo                  = null;
    /**
     * App ids queued for the install button, which joins them into one comma-separated request.
     * initScreen fills it for a single app, and fillToBeAddApps fills it for members missing from
     * the local database. The per-row add callback removes an id from it and the delete callback
     * adds the id back.
     */
    private List<String>       toBeAddAppIds                    = new ArrayList<String>();
    private AppInfo            appInfo;

    /**
     * Copied from appInfo.getType() in onCreate. The value 0 selects the path in initScreen that
     * loads member apps through loadCategoryApps.
     */
    private int                type;

    /**
     * Taken from the parent category passed in the intent; when true, initView hides the install
     * button. It stays false if no category was passed.
     */
    private boolean            bundled_install;
    /**
     * Entries saved by the install button with saveAppInfos when it holds more than one. It can
     * hold the parent category, the loaded members and the shown entry itself.
     */
    private ArrayList<AppInfo> list                             = new ArrayList<AppInfo>();
    /**
     * Row views keyed by app id. Server callbacks hold only an AppInfo, so they use this map to
     * find the matching row and swap its add and delete buttons.
     */
    private HashMap<String, View> toBeAddedViewsMap = new HashMap<String, View>();


    /**
     * Rebuilds the member rows from tempList. Each non-hidden member becomes an inflated row with
     * avatar and name. The row shows the add button when the app is missing from the local
     * database for the current identity, and the delete button otherwise; missing apps are also
     * queued in toBeAddAppIds. At the end, the oids of the shown members are stored on appInfo
     * through setApps, and appInfo is appended to list.
     */
    private void fillToBeAddApps(ArrayList<AppInfo> tempList) {

        // Clears earlier rows so that a repeated call does not stack duplicate rows in the layout.
        toBeAdd_layoout.removeAllViews();

        ArrayList<String> app_ids = new ArrayList<String>();

        // Without a user and identity there is no id for the database lookups, so no rows are
        // built and appInfo is not updated.
        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null)
            return;



        for (int i = 0; i < tempList.size(); i++) {

            AppInfo appInfo = tempList.get(i);



            //如果是hide的应用，则不显示
            if(appInfo.isHidden()){
                continue;
            }



            // Only shown members reach app_ids, so hidden ones are left out of the list passed to
            // setApps at the end.
            app_ids.add(String.valueOf(appInfo.getOid()));

            final View appView = View.inflate(this, R.layout.mx_to_be_add_item, null);
            ImageView avatar = (ImageView) appView.findViewById(R.id.avatar);
            TextView app_name = (TextView) appView.findViewById(R.id.app_name);
            TextView app_size = (TextView) appView.findViewById(R.id.app_size);
            View app_item_divider = appView.findViewById(R.id.mx_to_be_add_app_item_divider);
            ImageLoader.getInstance().displayImage(tempList.get(i).getAvatar_url(), avatar,
                    MXKit.getInstance().getAvatarDisplayImageOptions());
            app_name.setText(tempList.get(i).getName());
            // The tag carries the AppInfo so the row click handler can recover which member was
            // tapped.
            appView.setTag(tempList.get(i));

            final MXButton btnAdd = (MXButton) appView.findViewById(R.id.mx_btn_app_add);
            MXButton btnDelete = (MXButton) appView.findViewById(R.id.mx_btn_app_delete);

            // A stored row for this identity and app id marks the app as already installed, which
            // decides the row's starting button state.
            AppInfo localApp = ChatDatabase.getInstance(this).getAppInfoByAppId(currentUser.getCurrentIdentity().getId(), tempList.get(i).getApp_id());


            if(localApp != null){
                btnDelete.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.GONE);
            }else{
                toBeAddAppIds.add(tempList.get(i).getApp_id());
                btnDelete.setVisibility(View.GONE);
                btnAdd.setVisibility(View.VISIBLE);
            }

            // Opens a nested detail screen for the tapped member and passes this screen's entry as
            // its category, so the nested screen reads bundled_install from this entry. The
            // request code is 1003.
            appView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInfo appInfo = (AppInfo) v.getTag();
                    Intent appDetailIntent = new Intent(AppDetailActivity.this, AppDetailActivity.class);
                    appDetailIntent.putExtra(INTENT_APPSTORE_APP, appInfo);
                    appDetailIntent.putExtra(INTENT_APPSTORE_CATEGORY_APP, AppDetailActivity.this.appInfo);
                    startActivityForResult(appDetailIntent, 1003);
                }
            });

            btnAdd.setTag(tempList.get(i));
            btnDelete.setTag(tempList.get(i));

            // Installs a single member app with its own server request, apart from the bulk
            // install button.
            btnAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                        firstloading.setVisibility(View.VISIBLE);
                        final AppInfo appInfo = (AppInfo) v.getTag();

                        // On success, the callback stores the member and, if it is not yet stored,
                        // this screen's entry too. It then notifies the add listener and every
                        // non-null install listener, and saves official-account data from the
                        // response. Finally it swaps the row to the delete button and takes the id
                        // off the install queue.
                        ServiceCallback callback = new ServiceCallback(AppDetailActivity.this) {

                            @Override
                            public void success(Object obj) {
                                firstloading.setVisibility(View.GONE);

                                final UserAccount account = CacheManager.getInstance().getCurrentUser();
                                if (account == null || account.getCurrentIdentity() == null)
                                    return;
                                int login_user_id = account.getCurrentIdentity().getId();
                                ChatDatabase.getInstance(mContext).insertAppInfo(appInfo);
                                // Looks up this screen's entry, not the member, so that the parent
                                // entry is stored locally after a member install when it was
                                // missing.
                                AppInfo appInfoInCurrentDB = ChatDatabase.getInstance(AppDetailActivity.this).getAppInfoByAppId(account.getCurrentIdentity().getId(), AppDetailActivity.this.appInfo.getApp_id());
                                if (appInfoInCurrentDB == null)
                                    ChatDatabase.getInstance(mContext).insertAppInfo(AppDetailActivity.this.appInfo);

                                AppCenterManager.OnAppAddListener onAppAddListener = MXUIEngine.getInstance().getAppCenterManager().getOnAppAddListener();
                                if(onAppAddListener!=null){
                                    onAppAddListener.onAdd(appInfo);
                                }
                                List<AppCenterController.OnAppInstallListener> installListenerList = AppCenterController.getInstance().getInstallListenerList();
                                for(AppCenterController.OnAppInstallListener listener: installListenerList){
                                    if(listener!=null){
                                        listener.onInstall(appInfo);
                                    }
                                }


                                // The response may be a single JSON object or an array of them.
                                // Each object goes to handleOcuObject, and any other type is
                                // skipped.
                                if (obj instanceof JSONObject) {
                                    JSONObject result = (JSONObject) obj;
                                    handleOcuObject(result, login_user_id, mContext);
                                } else if (obj instanceof JSONArray) {
                                    JSONArray jsonArray = (JSONArray) obj;
                                    for (int index = 0; index < jsonArray.size(); index++) {
                                        JSONObject result = jsonArray.getJSONObject(index);
                                        handleOcuObject(result, login_user_id, mContext);
                                    }
                                }

                                View app = toBeAddedViewsMap.get(appInfo.getApp_id());
                                if(app!=null){
                                    MXButton btnAdd = (MXButton) app.findViewById(R.id.mx_btn_app_add);
                                    MXButton btnDelete = (MXButton) app.findViewById(R.id.mx_btn_app_delete);
                                    btnDelete.setVisibility(View.VISIBLE);
                                    btnAdd.setVisibility(View.GONE);
                                }

                                // Taking the id off the queue keeps the bulk install button from
                                // sending an app that is now installed.
                                toBeAddAppIds.remove(appInfo.getApp_id());

                            }

                            @Override
                            public void failure(MXError error) {
                                firstloading.setVisibility(View.GONE);
                            }

                        };

                        // Re-reads the current user just before the request, because this handler
                        // and the delete handler both use currentUserInfo.
                        currentUserInfo = CacheManager.getInstance().getCurrentUser();
                        appCenterService.AddApp(appInfo.getApp_id(), currentUserInfo.getCurrentIdentity().getId(),
                                callback);
                    }
            });

            // Uninstalls a member app. On success, the callback resets the app's unread count to
            // 0, clears its common-use record, uninstalls it through the app center manager, swaps
            // its row back to the add button and queues its id again for the install button.
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    final AppInfo appInfo = (AppInfo) v.getTag();

                    firstloading.setVisibility(View.VISIBLE);
                    appCenterService.deleteApp(appInfo.getApp_id(), new ServiceCallback(AppDetailActivity.this) {
                        @Override
                        public void success(Object obj) {
                            firstloading.setVisibility(View.GONE);

                            //unread_count清零
                            MXUIEngine.getInstance().getAppCenterManager().setAppUnreadCount(AppDetailActivity.this, appInfo.getApp_id(), 0);

                            // Uses the identity from currentUserInfo, which onCreate sets and the
                            // add handler refreshes.
                            ChatDatabase.getInstance(mContext).clearAppCommonUse(appInfo.getApp_id(), currentUserInfo.getCurrentIdentity().getId());

                            if(appInfo!=null){
                                MXUIEngine.getInstance().getAppCenterManager().unInstallApp(AppDetailActivity.this, appInfo);
                            }



                            View app = toBeAddedViewsMap.get(appInfo.getApp_id());
                            if(app!=null){
                                MXButton btnAdd = (MXButton) app.findViewById(R.id.mx_btn_app_add);
                                MXButton btnDelete = (MXButton) app.findViewById(R.id.mx_btn_app_delete);
                                btnDelete.setVisibility(View.GONE);
                                btnAdd.setVisibility(View.VISIBLE);
                            }

                            toBeAddAppIds.add(appInfo.getApp_id());
                        }
                        @Override
                        public void failure(MXError error) {
                            firstloading.setVisibility(View.GONE);
                            // On failure, the parent handling runs after the spinner is hidden,
                            // unlike the add handler, which only hides the spinner.
                            super.failure(error);
                        }
                    });
                }
            });

            // Hides the divider under the row built for the final element of tempList.
            if (i == tempList.size() - 1)
                app_item_divider.setVisibility(View.GONE);

            toBeAdd_layoout.addView(appView);
            // Keyed by app id, so a later member with the same id replaces the earlier row view in
            // the map.
            toBeAddedViewsMap.put(tempList.get(i).getApp_id(), appView);

        }

        // appInfo here is the field for the shown entry, not the loop variable, so the member oids
        // are attached to the shown entry before it is added to list.
        appInfo.setApps(app_ids);
        list.add(appInfo);

    }

    /**
     * Turns one response object into an official-account owner record. It reads the "ocu" object
     * and fills the owner with role code 3, the ocu id, avatar, name and the current user id. If
     * "ocu_info" is present, it builds the info, links it to the owner in both directions and
     * caches it through saveOcu and saveOcuInfo. The owner is saved to the database whether or not
     * "ocu_info" exists.
     */
    private void handleOcuObject(JSONObject result, int login_user_id, Context mContext) {
        JSONObject ocu = (JSONObject) result.get("ocu");

        // An object without an "ocu" key produces no records at all.
        if (ocu == null)
            return;

        ConversationOCUOwner ocuOwner = new ConversationOCUOwner();
        ocuOwner.setRole_code(3);
        ocuOwner.setPublic_person_id(ocu.getIntValue("id"));
        ocuOwner.setAvatar_url(ocu.getString("avatar_url"));
        ocuOwner.setPerson_name(ocu.getString("name"));
        ocuOwner.setCurrent_user_id(login_user_id);
        JSONObject object = ocu.getJSONObject("ocu_info");

        if (object != null) {
            ConversationOcuInfo ocu_info = new ConversationOcuInfo();
            // construct fills the info from the JSON. Its numeric id and ocu_type are then copied
            // onto the owner as strings; for example, id 42 becomes "42".
            ocu_info.construct(object);
            ocu_info.setOcuUserID(ocuOwner.getPublic_person_id());
            ocuOwner.setOcuID(String.valueOf(ocu_info.getId()));
            ocuOwner.setOcuType(String.valueOf(ocu_info.getOcu_type()));
            CacheManager.getInstance().saveOcu(ocu_info, login_user_id);
            CacheManager.getInstance().saveOcuInfo(ocu_info, login_user_id);
        }

        ChatDatabase.getInstance(mContext).saveOcuOwner(ocuOwner);
    }

    /**
     * Fills the header from appInfo, then branches on type. For type 0 it shows the spinner and
     * asks the service for the member apps. A null result hides the member section; otherwise the
     * apps are appended to list and drawn by fillToBeAddApps. For any other type there are no
     * members: the entry is added to list, its own id is queued for install and the member section
     * is hidden.
     */
    private void initScreen() {
        titleName.setText(appInfo.getName());
        app_name.setText(appInfo.getName());
        ImageLoader.getInstance().displayImage(appInfo.getAvatar_url(), avatar, MXKit.getInstance().getAvatarDisplayImageOptions());

        function.setText(appInfo.getDescription());

        if (type == 0) {
            firstloading.setVisibility(View.VISIBLE);
            ServiceCallback callback = new ServiceCallback(this) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    firstloading.setVisibility(View.GONE);
                }

                @Override
                public void success(Object object) {
                    super.success(object);
                    firstloading.setVisibility(View.GONE);

                    if (object == null) {
                        toBeAdd_parent.setVisibility(View.GONE);
                        return;
                    }
                    toBeAdd_parent.setVisibility(View.VISIBLE);

                    // Unchecked cast: the service's success value for loadCategoryApps is treated
                    // as an ArrayList of AppInfo.
                    ArrayList<AppInfo> tempList = (ArrayList<AppInfo>) object;
                    list.addAll(tempList);
                    fillToBeAddApps(tempList);

                }
            };
            appCenterService.loadCategoryApps(this, CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId(), appInfo.getOid(), callback);
        } else {
            // Adding the entry here means that, when onCreate has already put a parent category in
            // list, the size becomes 2 and the install button saves both with saveAppInfos.
            list.add(appInfo);
            toBeAddAppIds.add(appInfo.getApp_id());
            toBeAdd_parent.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after onCreate has set appInfo and bundled_install, because both decide the install
     * button's label and visibility.
     */
    private void initView() {
        titleName = (TextView) this.findViewById(R.id.title_name);
        app_name = (TextView) this.findViewById(R.id.app_name);
        titleLeftButton = (ImageButton) this.findViewById(R.id.title_left_button);
        avatar = (ImageView) this.findViewById(R.id.avatar);
        function = (TextView) this.findViewById(R.id.function);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });

        toBeAdd_parent = (RelativeLayout) findViewById(R.id.toBeAdd_parent);
        toBeAdd_label = (TextView) findViewById(R.id.toBeAdd_label);
        toBeAdd_layoout = (LinearLayout) findViewById(R.id.toBeAdd_layoout);

        firstloading = (ProgressBar) findViewById(R.id.firstloading);

        Button operation = (Button) findViewById(R.id.operation_btn);

        // Type 0 entries get the install-all label, matching the member list that initScreen loads
        // for them.
        if (appInfo.getType() == 0) {
            operation.setText(R.string.mx_app_store_app_install_all);
        } else {
            operation.setText(R.string.mx_app_store_app_install);
        }

        if (bundled_install)
            operation.setVisibility(View.GONE);
        else
            operation.setVisibility(View.VISIBLE);

        // Bulk install: sends every queued id in one AddApp call, shows the spinner while waiting
        // and handles the response in the callback below.
        operation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    firstloading.setVisibility(View.VISIBLE);

                    ServiceCallback callback = new ServiceCallback(AppDetailActivity.this) {

                        @Override
                        public void failure(MXError error) {
                            super.failure(error);
                            firstloading.setVisibility(View.GONE);
                        }

                        @Override
                        public void success(Object object) {
                            // On success, the callback saves the local entries, switches to the
                            // main screen, fires the listeners with appInfo only and stores
                            // official-account data from the response.
                            final UserAccount account = CacheManager.getInstance().getCurrentUser();
                            if (account == null || account.getCurrentIdentity() == null)
                                return;

                            int login_user_id = account.getCurrentIdentity().getId();


                            firstloading.setVisibility(View.GONE);

                            // Example: opened from a category for a non-zero-type app, list holds
                            // the category and this app (size 2), so both are saved. Opened on its
                            // own, list holds just this app, so only insertAppInfo runs.
                            if (list.size() > 1) {
                                ChatDatabase.getInstance(mContext).saveAppInfos(list);
                            } else {
                                ChatDatabase.getInstance(mContext).insertAppInfo(appInfo);
                            }

                            MXKit.getInstance().switchToMainScreen(AppDetailActivity.this);

                            AppCenterManager.OnAppAddListener onAppAddListener = MXUIEngine.getInstance().getAppCenterManager().getOnAppAddListener();
                            if(onAppAddListener!=null){
                                onAppAddListener.onAdd(appInfo);
                            }
                            List<AppCenterController.OnAppInstallListener> installListenerList = AppCenterController.getInstance().getInstallListenerList();
                            for(AppCenterController.OnAppInstallListener listener: installListenerList){
                                if(listener!=null){
                                    listener.onInstall(appInfo);
                                }
                            }



                            if (object instanceof JSONObject) {
                                JSONObject result = (JSONObject) object;
                                handleOcuObject(result, login_user_id, mContext);
                            } else if (object instanceof JSONArray) {
                                JSONArray jsonArray = (JSONArray) object;
                                for (int index = 0; index < jsonArray.size(); index++) {
                                    JSONObject result = jsonArray.getJSONObject(index);
                                    handleOcuObject(result, login_user_id, mContext);
                                }
                            }

                        }
                    };

                    // Joins the queued ids, each followed by a comma; for example, the ids a and b
                    // give "a,b,".
                    StringBuilder sb = new StringBuilder();
                    for (String app_id : toBeAddAppIds) {
                        sb.append(app_id);
                        sb.append(",");
                    }

                    sb.toString();

                    appCenterService.AddApp(sb.toString(), currentUserInfo.getCurrentIdentity().getId(), callback);
                }

        });

    }

    /**
     * Sets resultCode as the activity result and then finishes. The title back button, the
     * hardware back key and sendSuccessIntent all finish through here.
     */
    public void finishWithAnim() {
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_activity_app_detail);
        appCenterService = new AppCenterService();
        // Both extras are Serializable AppInfo objects. appInfo is required because type is read
        // from it below.
        appInfo = (AppInfo) getIntent().getSerializableExtra(INTENT_APPSTORE_APP);
        currentUserInfo = CacheManager.getInstance().getCurrentUser();
        AppInfo category_app = (AppInfo) getIntent().getSerializableExtra(INTENT_APPSTORE_CATEGORY_APP);
        // The parent category is optional. Without it, bundled_install stays false and list starts
        // empty.
        if (category_app != null) {
            bundled_install = category_app.isBundled_install();
            list.add(category_app);
        }
        // Order matters: type must be set before initScreen branches on it, and initView reads
        // appInfo.
        type = appInfo.getType();
        initView();
        initScreen();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishWithAnim();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Finishes with RESULT_OK in place of the default RESULT_CANCELED.
     */
    public void sendSuccessIntent() {
        resultCode = RESULT_OK;
        finishWithAnim();
    }

}
