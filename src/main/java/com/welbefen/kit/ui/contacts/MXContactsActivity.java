/*
 * Shows a contact browser and picker whose behaviour comes from a ContactsParams read from the
 * launching intent, with a BaseContactView from ContactViewFactory doing the listing and
 * navigation. onCreate runs a fixed order: register with the ContactManager, read params, bind
 * views, set up the header, build and load the contact view, then attach listeners, because each
 * step reads what the one before it set. The contact view's department stack drives back handling,
 * header switching between a custom header supplied by the ContactManager and a system header, and
 * the scope handed to ContactSearchActivity. A chosen ContactsResult is passed to a registered
 * interceptor or returned to the caller through setResult. The shared ContactRepository contacts
 * map is merged into or cleared as selections come back or the screen closes.
 */
package com.welbefen.kit.ui.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.search.CommonSearchActivity;
import com.welbefen.kit.internal.contact.ContactSearchActivity;
import com.welbefen.kit.internal.contact.ContactViewFactory;
import com.welbefen.kit.internal.contact.view.BaseContactView;
import com.welbefen.kit.internal.contact.view.MultiChoiceContactView;
import com.welbefen.kit.internal.contact.view.NormalContactView;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.widget.MXSearchView;
import com.welbefen.kit.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

import unnamed.CacheManager;
import unnamed.ContactRepository;

/**
 * The ContactManager holds a reference to this activity from onCreate or onResume until onPause
 * clears it, so manager callbacks reach it only while it is registered.
 */
public class MXContactsActivity extends BaseActivity {

    /**
     * Set once by handleIntentData before any view setup; the header, listener, search and result
     * logic all branch on its mode and start department.
     */
    protected ContactsParams params;

    /**
     * Built by fillContent; the top of its contact stack is the department being shown, and the
     * stack size decides whether back leaves the screen or moves up one level.
     */
    protected BaseContactView contactView;
    /**
     * The custom and system headers are toggled as a pair in the shown code, so one is VISIBLE
     * whenever the other is GONE.
     */
    private RelativeLayout customHeader;
    private RelativeLayout systemHeader;
    private ImageButton headerBack;
    private ImageButton backRoot;
    private ImageButton allSelectedBtn;
    public LinearLayout searchBtn;
    public MXSearchView searchLayout;
    public TextView title;
    private ImageButton mxSearchBtn;
    private LinearLayout contactContent;

    /**
     * Request code for the chat-history selection screen; its result updates the history button
     * count in onActivityResult.
     */
    public static final int SELECT_HISTORY_REQUEST_CODE = 1002;
    /**
     * Used as the request code when launching ContactSearchActivity, so the search result comes
     * back to onActivityResult under this value.
     */
    public static final int SEARCH_RESULT = 100;
    public static final int CUSTOM_DEPT_ACTIVITY_REQUEST_CODE = 100100;
    /**
     * Extra key for the ContactsResult, both in results received from child screens and in the
     * result this activity returns.
     */
    public static final String RESULT_FOR_CHOICE = "result_for_choice";
    public static final String HANDLE_SELECT_RESULT_CUSTOM_DATA = "handle_select_result_custom_data";
    /**
     * Comma-separated message IDs from history selection or search; forwarded to the search screen
     * and put in the returned intent when not empty.
     */
    private String selectHistoryMessageIds;
    /**
     * Network ID of the current identity at creation; onResume compares it with the live value to
     * detect a network switch made while paused.
     */
    private int netWorkId;
    private PermissionRequest permissionRequest;
    private ContactManager contactManager;
    /**
     * Time in milliseconds of the last configuration change that was acted on, used for a
     * one-second debounce.
     */
    private long lastTimeClick = 0;

    /**
     * Request code whose result is turned straight into this activity's own result, carrying the
     * conversation name and scene template ID.
     */
    public static final int HANDLE_SELECT_RESULT_REQUEST_CODE = 1222;

    /**
     * Needs contactView and every header view to exist, so it runs after findViewById and
     * fillContent in onCreate.
     */
    private void addListener() {
        contactView.setOnContactViewStateChangeListener(new BaseContactView.ContactViewStateListener() {
            @Override
            public void goChildDept(ContactsPO currentPO) {
                // The drawer lock value is passed through unchanged; entering a child department
                // sends 1, and returning to the home root sends 3.
                ContactManager.MXDrawerLockModeListener drawerLockModeListener = contactManager.getDrawerLockModeListener();
                if (drawerLockModeListener != null) {
                    drawerLockModeListener.setDrawerLockMode(1);
                }
                // In mode 100 the custom header gives way to the system header once the user
                // leaves the root. In mode 101 the select-all button appears only when
                // atMostFromOneDept is 0.
                if (MXContactsActivity.this.params.getMode() == 100) {
                    customHeader.setVisibility(View.GONE);
                    systemHeader.setVisibility(View.VISIBLE);
                } else if (MXContactsActivity.this.params.getMode() == 101 && MXContactsActivity.this.params.getAtMostFromOneDept() == 0) {
                    allSelectedBtn.setVisibility(View.VISIBLE);
                }
                // The select-all icon always mirrors the all-selected flag of the department just
                // entered.
                if (currentPO.isAllSelected()) {
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_cancel_select_all);
                } else {
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_select_all);
                }
                // The jump-to-root button appears only when at least two departments are stacked,
                // for example the root plus one child.
                if (contactView.getContactStack().size() > 1) {
                    backRoot.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void backToRoot(ContactsPO rootPO) {
                // Restores the custom header and drawer lock only in home mode (mode 100, start
                // department -1); any other start keeps the system header.
                backRoot.setVisibility(View.GONE);
                if (MXContactsActivity.this.params.getMode() == 100 && MXContactsActivity.this.params.getStartDeptID() == -1) {
                    ContactManager.MXDrawerLockModeListener drawerLockModeListener = contactManager.getDrawerLockModeListener();
                    if (drawerLockModeListener != null) {
                        drawerLockModeListener.setDrawerLockMode(3);
                    }
                    customHeader.setVisibility(View.VISIBLE);
                    systemHeader.setVisibility(View.GONE);
                }
                if (rootPO.isAllSelected()) {
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_cancel_select_all);
                } else {
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_select_all);
                }
            }

            @Override
            public void backToParent(ContactsPO parentPO) {
                // The root button is hidden only when the parent is the start department. With
                // start 5 and a path 5, 7, 9, going back to 7 keeps the button and going back to 5
                // hides it.
                int parentDeptID = parentPO.getDepartID();
                if (parentDeptID == MXContactsActivity.this.params.getStartDeptID()) {
                    backRoot.setVisibility(View.GONE);
                    if (MXContactsActivity.this.params.getMode() == 100 && parentDeptID == -1) {
                        ContactManager.MXDrawerLockModeListener drawerLockModeListener = contactManager.getDrawerLockModeListener();
                        if (drawerLockModeListener != null) {
                            drawerLockModeListener.setDrawerLockMode(3);
                        }
                        customHeader.setVisibility(View.VISIBLE);
                        systemHeader.setVisibility(View.GONE);
                    }
                }
                if (parentPO.isAllSelected()) {
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_cancel_select_all);
                } else {
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_select_all);
                }
            }

            @Override
            public void refreshAllSelectedIcon(boolean isAllSelected) {
                if (isAllSelected) {
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_cancel_select_all);
                } else {
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_select_all);
                }
            }

            @Override
            public void selectConfirm(ContactsResult result) {
                finishForResult(result);
            }

            @Override
            public void searchCancel() {
            }
        });

        headerBack.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View arg0) {
                // handleBack returns false only at the root in home mode with no back listener
                // registered; then the activity simply finishes.
                if (!handleBack()) {
                    finish();
                }

            }
        });

        backRoot.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The contact view fires backToRoot, which updates the header and select-all icon.
                contactView.backToRootLevel();
            }
        });

        searchLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Copies the selection settings so the search screen applies the same limits:
                // mode, max count, already selected people and departments, self-selection and
                // custom IDs. It forces needSearch to true and personInfo to 201.
                ContactsParams contactsParams = new ContactsParams.Builder()
                        .setNeedSearch(true)
                        .setMode(params.getMode())
                        .setPersonInfo(201)
                        .setDeptSelectAble(params.isDeptSelectAble())
                        .setStartDeptID(params.getStartDeptID())
                        .setCustomPersonalContactEnable(params.isCustomPersonalContactEnable())
                        .setAllDept(params.isAllDept())
                        .setCallbackIndex(params.getCallbackIndex())
                        .setCustomDept(params.isCustomDept())
                        .setCustomDeptIDs(params.getCustomDeptIDs())
                        .setJudgeImPermission(params.isJudgeImPermission())
                        .setJudgeMailPermission(params.isJudgeMailPermission())
                        .setSelectedPersons(params.getSelectedPersons())
                        .setAllowSelectSelf(params.isAllowSelectSelf())
                        .setAtMostFromOneDept(params.getAtMostFromOneDept())
                        .setSelectMaxNum(params.getSelectMaxNum()).setSelectDeptContainChild(params.isSelectDeptContainChild())
                        .setCustomUserIDs(params.getCustomUserIDs())
                        .setOnlySelectDeptments(params.isOnlySelectDeptments())
                        .setSelectedDepts(params.getSelectedDeptIds())
                        .setInviteToConversationParam(params.getInviteToConversationParam())
                        .setCanRemoveSelectedUsers(params.isCanRemoveSelectedUsers())
                        .build(MXContactsActivity.this);

                // Defaults of 0 and null are used if reading the stack fails; peek on an empty
                // java.util.Stack throws EmptyStackException, which the catch absorbs.
                int deptId = 0;
                String customDeptIds = null;
                try {
                    deptId = contactView.getContactStack().peek().getDepartID();
                    customDeptIds = contactView.getCustomTypeDept();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The search screen runs in the current department and custom department scope;
                // its result arrives in onActivityResult as SEARCH_RESULT.
                ContactSearchActivity.start(MXContactsActivity.this, contactsParams, deptId, customDeptIds, selectHistoryMessageIds, SEARCH_RESULT);
            }
        });

        // Same action as the inline search layout; onCreate decides from resource flags which of
        // the two is visible.
        mxSearchBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Built the same way as the inline search layout's parameters, so the two entry
                // points send identical settings.
                ContactsParams contactsParams = new ContactsParams.Builder()
                        .setNeedSearch(true)
                        .setMode(params.getMode())
                        .setPersonInfo(201)
                        .setDeptSelectAble(params.isDeptSelectAble())
                        .setStartDeptID(params.getStartDeptID())
                        .setCustomPersonalContactEnable(params.isCustomPersonalContactEnable())
                        .setAllDept(params.isAllDept())
                        .setCallbackIndex(params.getCallbackIndex())
                        .setCustomDept(params.isCustomDept())
                        .setCustomDeptIDs(params.getCustomDeptIDs())
                        .setJudgeImPermission(params.isJudgeImPermission())
                        .setJudgeMailPermission(params.isJudgeMailPermission())
                        .setSelectedPersons(params.getSelectedPersons())
                        .setAllowSelectSelf(params.isAllowSelectSelf())
                        .setAtMostFromOneDept(params.getAtMostFromOneDept())
                        .setSelectMaxNum(params.getSelectMaxNum()).setSelectDeptContainChild(params.isSelectDeptContainChild())
                        .setCustomUserIDs(params.getCustomUserIDs())
                        .setOnlySelectDeptments(params.isOnlySelectDeptments())
                        .setSelectedDepts(params.getSelectedDeptIds())
                        .setInviteToConversationParam(params.getInviteToConversationParam())
                        .setCanRemoveSelectedUsers(params.isCanRemoveSelectedUsers())
                        .build(MXContactsActivity.this);

                int deptId = 0;
                String customDeptIds = null;
                try {
                    deptId = contactView.getContactStack().peek().getDepartID();
                    customDeptIds = contactView.getCustomTypeDept();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ContactSearchActivity.start(MXContactsActivity.this, contactsParams, deptId, customDeptIds, selectHistoryMessageIds, SEARCH_RESULT);
            }
        });

        // The top of the stack, the department on screen despite the local name, decides whether
        // this click selects all or deselects all.
        allSelectedBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The cast needs contactView to be a MultiChoiceContactView; in the shown code
                // this button is made visible only in mode 101.
                ContactsPO rootPO = contactView.getContactStack().peek();
                if (!rootPO.isAllSelected()) {
                    ((MultiChoiceContactView) contactView)
                            .navigateBackSelect();
                    allSelectedBtn
                            .setImageResource(R.drawable.mx_contact_cancel_select_all);

                } else {

                    ((MultiChoiceContactView) contactView)
                            .navigateBackDeselect();
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_select_all);

                }
            }
        });
    }

    /**
     * The result goes to ownerPlugin through Cordova instead of to the calling activity. The
     * params travel under the same extra key that handleIntentData reads.
     */
    public static void cordovaStartContactActivityForResult(CordovaPlugin ownerPlugin, Activity activity, CordovaInterface cordova, ContactsParams params, int requestCode) {
        Intent intent = new Intent(activity, MXContactsActivity.class);
        intent.putExtra("mxkit_contact_params", params);
        cordova.startActivityForResult(ownerPlugin, intent, requestCode);
    }

    /**
     * setParams and initView run before loadDept so the view is configured before it loads the
     * start department.
     */
    private void fillContent() {
        contactView = ContactViewFactory.getInstance()
                .createContactView(this, params);
        contactView.setParams(params);
        contactView.initView();
        contactView.loadDept(params.getStartDeptID());
        // Clearing first leaves only the new contact view in the container.
        contactContent.removeAllViews();
        contactContent
                .addView(contactView, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        // Paired with unregisterRefreshReceiver in onDestroy.
        contactView.registerRefreshReceiver();
    }

    private void findViewById() {
        customHeader = (RelativeLayout) this.findViewById(R.id.custom_header);
        systemHeader = (RelativeLayout) this.findViewById(R.id.default_header);
        headerBack = (ImageButton) this.findViewById(R.id.title_left_button);
        backRoot = (ImageButton) this.findViewById(R.id.title_to_root);
        allSelectedBtn = (ImageButton) this.findViewById(R.id.select_all_btn);
        searchBtn = (LinearLayout) this.findViewById(R.id.search_btn);
        searchLayout = (MXSearchView) this.findViewById(R.id.mx_search_layout);
        title = (TextView) this.findViewById(R.id.title);
        mxSearchBtn = (ImageButton) this.findViewById(R.id.mx_search_btn);
        contactContent = (LinearLayout) this.findViewById(R.id.mx_contact_content);
    }

    /**
     * Returns true when the back press was handled. At the root (stack size 0 or 1), home mode
     * hands off to the manager's back listener and any other mode finishes. Deeper, one level is
     * popped; a stack [root, A, B] goes back to A.
     */
    private boolean handleBack() {
        Stack<ContactsPO> contactStack = contactView.getContactStack();
        if (contactStack.size() == 1 || contactStack.size() == 0) {
            if (params.getMode() == 100 && params.getStartDeptID() == -1) {
                ContactManager.HomeScreenBackListener backListener = contactManager.getBackListener();
                if (backListener == null) {
                    return false;
                } else {
                    backListener.onBack(this);
                }
            } else {
                finish();
            }
            // Reached after the root was left by the back listener or finish, so the shared
            // selection map does not carry over to the next picker.
            ContactRepository.getInstance().getContacts().clear();
        } else {
            contactView.backOneLevel();
        }

        return true;
    }

    /**
     * Without the extra, the screen falls back to mode 100 at start department -1, which is the
     * home configuration.
     */
    private void handleIntentData() {
        Intent intent = getIntent();
        params = (ContactsParams) intent.getSerializableExtra("mxkit_contact_params");
        if (params == null) {
            params = new ContactsParams.Builder().setMode(100).setStartDeptID(-1).setPersonInfo(200).build(this);
        }
    }

    /**
     * Needs contactManager and params, so onCreate calls it after both are set and before
     * fillContent.
     */
    private void initHeaderView() {
        boolean isHomeMode = (params.getMode() == 100 && params.getStartDeptID() == -1);
        if (isHomeMode) {
            customHeader.setVisibility(View.VISIBLE);
            systemHeader.setVisibility(View.GONE);
            View headerView = contactManager.getHeaderView();
            ContactManager.MXDrawerLockModeListener drawerLockModeListener = contactManager.getDrawerLockModeListener();
            if (drawerLockModeListener != null) {
                drawerLockModeListener.setDrawerLockMode(3);
            }
            // The manager's header view is inserted only when one exists and the custom header is
            // still empty. Otherwise the system header is shown instead.
            if (headerView != null && customHeader.getChildCount() < 1) {
                customHeader.removeAllViews();
                View headerView2 = contactManager.getHeaderView();
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // A View can have only one parent and addView throws IllegalStateException
                // otherwise, so the header is detached from any previous container first.
                if (headerView2.getParent() != null) {
                    ((ViewGroup) (headerView2.getParent())).removeView(headerView2);
                }
                customHeader.addView(headerView2, layoutParams);
            } else {
                customHeader.setVisibility(View.GONE);
                systemHeader.setVisibility(View.VISIBLE);
            }
            // The select-all button is never shown in home mode.
            allSelectedBtn.setVisibility(View.GONE);
        } else {
            customHeader.setVisibility(View.GONE);
            systemHeader.setVisibility(View.VISIBLE);
            title.setText(params.getHeadTitle());
            backRoot.setVisibility(View.GONE);
            // Outside home mode, select-all is offered only in mode 101 with atMostFromOneDept
            // equal to 0, the same rule used in goChildDept.
            if (params.getMode() == 101 && params.getAtMostFromOneDept() == 0) {
                allSelectedBtn.setVisibility(View.VISIBLE);
            } else {
                allSelectedBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike initHeaderView, this always replaces the custom header's contents with the manager's
     * current header view. It is called after a network switch.
     */
    private void resetCustomHeader() {
        boolean isHomeMode = (params.getMode() == 100 && params.getStartDeptID() == -1);
        if (isHomeMode) {
            customHeader.setVisibility(View.VISIBLE);
            systemHeader.setVisibility(View.GONE);
            View headerView = contactManager.getHeaderView();
            if (headerView != null) {
                customHeader.removeAllViews();
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                if (headerView.getParent() != null) {
                    ((ViewGroup) (headerView.getParent())).removeView(headerView);
                }
                customHeader.addView(headerView, layoutParams);
            }
        }
    }

    /**
     * Plain launch with no result; finishForResult still calls setResult, but no caller receives
     * it.
     */
    public static void startContactActivity(Context context, ContactsParams params) {
        Intent intent = new Intent(context, MXContactsActivity.class);
        intent.putExtra("mxkit_contact_params", params);
        context.startActivity(intent);
    }

    /**
     * Same extra key as the other launchers, so handleIntentData reads the params the same way
     * whichever starter was used.
     */
    public static void startContactActivityForResult(Activity context, ContactsParams params, int requestCode) {
        Intent intent = new Intent(context, MXContactsActivity.class);
        intent.putExtra("mxkit_contact_params", params);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * If params names a select-result handler and that handler returns true, the handler owns the
     * outcome: the shared map is cleared and this activity is not finished here. Otherwise the
     * manager is told through the callback index, and the result is returned with RESULT_OK.
     */
    protected void finishForResult(ContactsResult result) {
        String handleSelectResultString = params.getHandleSelectResultKey();
        if (!TextUtils.isEmpty(handleSelectResultString)) {
            ContactManager contactManager = MXUIEngine.getInstance().getContactManager();
            ContactManager.MXShouldInterceptSelectResult handleSelectResult = contactManager.getHandleSelectResultListener(handleSelectResultString);
            if (handleSelectResult != null) {
                if (handleSelectResult.handleSelectResult(this, result, params)) {
                    ContactRepository.getInstance().getContacts().clear();
                    return;
                }
            }
        }
        String callbackIndex = params.getCallbackIndex();
        // The manager is notified before setResult, with a callbackIndex that may be null or
        // empty.
        MXUIEngine.getInstance().getContactManager().onContactUserSelectResult(callbackIndex, result);
        Intent intent = new Intent();
        intent.putExtra(RESULT_FOR_CHOICE, result);
        if (!TextUtils.isEmpty(params.getCallbackIndex())) {
            intent.putExtra("callbackIndex", callbackIndex);
        }
        if (!TextUtils.isEmpty(selectHistoryMessageIds)) {
            intent.putExtra("select_history_message", selectHistoryMessageIds);
        }
        setResult(RESULT_OK, intent);
        this.finish();
        // finish only schedules the close, so this clear still runs after it.
        ContactRepository.getInstance().getContacts().clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SEARCH_RESULT) {
                ContactsResult result = (ContactsResult) data.getSerializableExtra(RESULT_FOR_CHOICE);
                selectHistoryMessageIds = data.getStringExtra("select_history_message");
                finishForResult(result);
            } else if (requestCode == CUSTOM_DEPT_ACTIVITY_REQUEST_CODE) {
                ContactsResult result = (ContactsResult) data.getSerializableExtra(RESULT_FOR_CHOICE);
                finishForResult(result);
            } else if (requestCode == SELECT_HISTORY_REQUEST_CODE) {
                // The button count is the number of comma-separated IDs, so "a,b,c" gives 3, and a
                // null or empty string gives 0.
                selectHistoryMessageIds = data.getStringExtra("select_history_message");
                contactView.setSelectHistoryMessageIds(selectHistoryMessageIds);
                if (TextUtils.isEmpty(selectHistoryMessageIds)) {
                    contactView.updateChatHistoryButton(0);
                } else {
                    String[] id = selectHistoryMessageIds.split(",");
                    contactView.updateChatHistoryButton(id.length);
                }
            } else if (requestCode == HANDLE_SELECT_RESULT_REQUEST_CODE) {
                ContactsResult result = (ContactsResult) data.getSerializableExtra(RESULT_FOR_CHOICE);
                String conversationName = data.getStringExtra("conversation_name");
                String sceneTemplateId = data.getStringExtra("conv_scene_template_id");
                Intent intent = new Intent();
                intent.putExtra(RESULT_FOR_CHOICE, result);
                String callbackIndex = params.getCallbackIndex();
                if (!TextUtils.isEmpty(params.getCallbackIndex())) {
                    intent.putExtra("callbackIndex", callbackIndex);
                }
                intent.putExtra("conversation_name", conversationName);
                intent.putExtra("conv_scene_template_id", sceneTemplateId);
                setResult(RESULT_OK, intent);
                this.finish();
                ContactRepository.getInstance().getContacts().clear();
            }
        } else if (resultCode == 4) {
            ContactsResult result = (ContactsResult) data.getSerializableExtra(RESULT_FOR_CHOICE);
            List<IContact> contacts = WBPersonPO.parse(result.getPersonResult());
            for (IContact contact : contacts) {
                Map<String, IContact> contactsMap = ContactRepository.getInstance().getContacts();
                ContactPeople oContact = (ContactPeople) contact;
                // With atMostFromOneDept at 0 the key is "user"+personId, so a person counts once;
                // otherwise it is "user"+personId+"-"+deptId. Person 42 in department 7 gives
                // "user42" or "user42-7".
                if (params.getAtMostFromOneDept() == 0) {
                    if (!contactsMap.containsKey("user" + String.valueOf(oContact.getPerson_id()))) {
                        contactsMap.put("user" + String.valueOf(oContact.getPerson_id()), contact);
                    }
                } else {
                    if (!contactsMap.containsKey("user" + String.valueOf(oContact.getPerson_id()) + "-" + String.valueOf(oContact.getDept_id()))) {
                        contactsMap.put("user" + String.valueOf(oContact.getPerson_id()) + "-" + String.valueOf(oContact.getDept_id()), contact);
                    }
                }
            }
        } else if (resultCode == 5) {
            // Discard the current selection and close
            if (requestCode == HANDLE_SELECT_RESULT_REQUEST_CODE) {
                ContactRepository.getInstance().getContacts().clear();
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Ignore configuration changes arriving within a second of the last handled one
        long timer = System.currentTimeMillis();
        // A change 400 ms after the last handled one is ignored; one 1200 ms later is handled and
        // resets the timer.
        if (timer - lastTimeClick < 1000) {
            return;
        }
        lastTimeClick = timer;
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!(contactView instanceof NormalContactView)) {
                    return;
                }
                // This local shadows the field, but it is the same object cast to
                // NormalContactView.
                NormalContactView contactView = (NormalContactView) MXContactsActivity.this.contactView;
                contactView.refreshIndexBar();
            }
        }, 250);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        View tempView = new View(this);
        tempView.invalidate();
        setContentView(R.layout.mx_tab_contacts);
        contactManager = MXUIEngine.getInstance().getContactManager();
        contactManager.setContactActivity(this);
        netWorkId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getNetwork_id();
        permissionRequest = new PermissionRequest(this);
        handleIntentData();
        findViewById();
        initHeaderView();
        fillContent();
        addListener();
        // Search is on unless mx_contact_search_enable is false. mx_tab_search_show_header,
        // default false, chooses the header icon instead of the inline search layout.
        if (ResourceUtils.getBooleanByNameOrDefault(this, "mx_contact_search_enable", true)) {
            if (!ResourceUtils.getBooleanByNameOrDefault(this, "mx_tab_search_show_header", false)) {
                searchLayout.setVisibility(View.VISIBLE);
                mxSearchBtn.setVisibility(View.GONE);
            } else {
                searchLayout.setVisibility(View.GONE);
                mxSearchBtn.setVisibility(View.VISIBLE);
            }
        } else {
            searchLayout.setVisibility(View.GONE);
            mxSearchBtn.setVisibility(View.GONE);
        }

        // A static field, so setting it here affects every ContactsParams in the process, not only
        // this screen's.
        ContactsParams.selectDeptContainChildTip = true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        contactView.unregisterRefreshReceiver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!handleBack()) {
                    return super.onKeyDown(keyCode, event);

                } else {
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (contactManager != null) {
            contactManager.clearContactActivity();
            contactManager.setSearchClickListener(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.getParent() != null) {
            MXStatusBarUtils.setStatusBarMode(this.getParent(), true);
        }

        MXStatusBarUtils.setStatusBarMode(this, true);

        if (contactManager != null) {
            contactManager.setContactActivity(this);
            // A network switch while resumed reloads the contacts and re-attaches the custom
            // header, the same work done below for a switch while paused.
            contactManager.setNetworkSwitchListener(new MXUIEngine.NetworkSwitchListener() {
                @Override
                public void switchNetwork(int networkId) {
                    netWorkId = CacheManager.getInstance()
                            .getCurrentUser()
                            .getCurrentIdentity()
                            .getNetwork_id();
                    contactView.reloadContacts();
                    resetCustomHeader();
                }
            });
        }
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        // With no current user or identity, the method returns here, skipping the refresh,
        // selection restore and search listener registration below.
        if (userAccount == null || userAccount.getCurrentIdentity() == null)
            return;
        // A network switch while paused reloads the contacts and, in home mode, shows the custom
        // header again.
        if (netWorkId != userAccount.getCurrentIdentity().getNetwork_id()) {
            netWorkId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getNetwork_id();
            contactView.reloadContacts();
            resetCustomHeader();
        }
        // In mode 100 at the root department -1, a refresh mark stored for this identity triggers
        // goBack once, and then the mark is cleared so the next resume does not repeat it.
        if (contactView != null && contactView.getContactStack().size() != 0 && params.getMode() == 100) {
            if (contactView.getContactStack().peek().getDepartID() == -1 &&
                    MXPreferenceEngine.getInstance(this)
                            .checkContactRefreshMark(userAccount.getCurrentIdentity().getId())) {
                contactView.goBack();
                MXPreferenceEngine.getInstance(this)
                        .clearContactRefreshMark(userAccount.getCurrentIdentity().getId());
            }
        }

        // In mode 101 the checked contacts are restored into the view each time it resumes.
        // Department-only selection returns early and skips everything after it.
        if (params.getMode() == 101) {
            if (params.isOnlySelectDeptments()) {
                return;
            }
            ((MultiChoiceContactView) contactView).restoreSelectedContacts();
            contactView.goBack();
        }

        // The index bar refresh runs only at the root department and outside search mode, with the
        // same 250 ms delay as onConfigurationChanged.
        if (contactView != null && contactView.getContactStack().size() != 0 && params.getMode() == 100) {
            if (contactView.getContactStack().peek().getDepartID() == -1 && !params.isNeedSearch()) {
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!(contactView instanceof NormalContactView)) {
                            return;
                        }
                        NormalContactView contactView = (NormalContactView) MXContactsActivity.this.contactView;
                        contactView.refreshIndexBar();
                    }
                }, 250);
            }
        }

        // The global search button opens CommonSearchActivity over six result types and shows a
        // tip text.
        ContactManager.OnSearchClickListener onSearchClickListener = new ContactManager.OnSearchClickListener() {
            @Override
            public void onSearchClick() {
                Intent intent = new Intent(MXContactsActivity.this, CommonSearchActivity.class);
                ArrayList<String> types = new ArrayList<String>();
                types.add("contacts");
                types.add("historyMsg");
                types.add("group");
                types.add("app");
                types.add("subOcu");
                types.add("unsubOcu");
                intent.putStringArrayListExtra("search_types", types);
                intent.putExtra("tip_content", getResources().getString(R.string.mx_common_search_tip_content_text));
                startActivity(intent);
            }
        };
        contactManager.setSearchClickListener(onSearchClickListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && this.getParent() != null) {
            this.getParent().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2001);
        }
    }
}
