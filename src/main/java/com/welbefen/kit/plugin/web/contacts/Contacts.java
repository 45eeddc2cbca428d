/*
 * Bridges web-page calls to the native contact and conversation pickers as a Cordova plugin.
 * execute reads an action and its options, which come either as one JSON object or as positional
 * values. It stores a listener bound to that call's callback and starts a picker activity, through
 * ContactIntentAdapter or cordova, with one of five request codes. When the picker returns,
 * onActivityResult chooses a handler by request code, turns the returned persons or departments
 * into JSON and hands it to the stored listener, which resolves the web callback. The listener
 * field is replaced on every execute call, so only the most recent call's callback can receive a
 * picker result.
 */
package com.welbefen.kit.plugin.web.contacts;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.im.ConversationDecorate;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.contact.ContactDetailPublicActivity;
import com.welbefen.kit.internal.im.ConversationMemberSelectActivity;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.web.WebManager;
import com.welbefen.kit.utils.logutils.MXLog;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.engine.mx.MXCordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.schedulers.Schedulers;
import unnamed.CacheManager;
import unnamed.PersonCacheManager;
import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class Contacts extends MXCordovaPlugin {

  /**
   * Set anew at the start of every execute call. Its JSONObject overloads resolve that call's
   * CallbackContext, while its String overloads do nothing, so results have to be sent as
   * JSONObject. It is null only before the first execute call, which is why the result handlers
   * check it.
   */
  private WebManager.OnUserSelectListener onUserSelectListener;

  /**
   * Request codes: 18881 is a single pick of a person or department, 18882 a multi pick, 18885 and
   * 18886 single and multi department-only picks, and 18887 a pick from a conversation's members.
   * onActivityResult switches on these codes to choose how the result is turned into JSON.
   */
  private static final int REQUEST_CODE_CONTACTS = 18881;
  private static final int REQUEST_CODE_SELECT_CONTACTS = 18882;
  private static final int REQUEST_CODE_SELECT_DEPARTMENTS = 18885;
  private static final int REQUEST_CODE_SELECT_CONTACTS_FROM_IM = 18886;
  private static final int REQUEST_CODE_SELECT_CONTACTS_FROM_IM_2 = 18887;

  /**
   * Serializes the departments in a picker result into a JSON array and delivers it under "data"
   * in the success result. A null department list still sends a callback, with an empty array.
   * singleSelect only chooses onSingleSelect or onMutiSelect, and both resolve the same callback.
   * Department objects built here carry no ref_id, unlike those built in onActivityResult.
   */
  private void rebackDepartmentDatas(Intent data, boolean singleSelect) throws JSONException {
    ContactsResult contactsResult = (ContactsResult) data.getSerializableExtra("result_for_choice");
    List<ContactDepartment> departments = contactsResult.getDepartmentResult();
    JSONArray array = new JSONArray();
    if (departments != null) {
      for (ContactDepartment dept : departments) {
        JSONObject object = new JSONObject();
        try {
          object.put("id", dept.getId());
          object.put("full_name", dept.getFull_name());
          object.put("short_name", dept.getShort_name());
          object.put("dept_id", dept.getDept_id());
          object.put("dept_code", dept.getDept_code());
          object.put("parent_dept_code", dept.getParent_dept_code());
          object.put("parent_dept_id", dept.getParentDeptID());
          object.put("users_count", dept.getUsers_count());
          object.put("type", "department");
        } catch (JSONException exp) {
          MXLog.e("mx_app_warning", exp);
        }

        array.put(object);
      }
    }
    JSONObject successResult = generateCallBackResult(true, null);
    try {
      successResult.put("data", array);
    } catch (JSONException exp) {
      MXLog.e("mx_app_warning", exp);
    }
    if (onUserSelectListener != null) {
      if (singleSelect)
        onUserSelectListener.onSingleSelect(successResult);
      else
        onUserSelectListener.onMutiSelect(successResult);
    }
  }

  /**
   * Opens the department-only picker. Multi-select uses mode 101 with
   * REQUEST_CODE_SELECT_CONTACTS_FROM_IM, and single-select uses mode 102 with
   * REQUEST_CODE_SELECT_DEPARTMENTS. onActivityResult routes both codes to rebackDepartmentDatas
   * with the matching singleSelect flag. With null data it opens a multi picker starting at
   * department 0.
   */
  private void selectDeptments(final Activity context, JSONObject data) {

    boolean singleSelect = false;
    boolean disableEnterSelectedDept = false;
    int customDeptId = 0;

    if (data != null) {
      // Each key is read on its own. A missing or mistyped key keeps only its own default:
      // multi-select, false, or start department 0.
      singleSelect = data.optBoolean("singleSelect");
      disableEnterSelectedDept = data.optBoolean("disableEnterSelectedDept");
      customDeptId = data.optInt("customDeptId");
    }
    ContactsParams.Builder builder = new ContactsParams.Builder();
    // Restricts selection to departments; disableEnterSelectedDept is passed through as the
    // builder's contain-child flag.
    builder.setOnlySelectDeptments(true).setDeptSelectAble(true).setSelectDeptContainChild(disableEnterSelectedDept);

    builder.setHeadTitle(context.getString(com.welbefen.kit.R.string.mx_contact_only_department));
    builder.setStartDeptID(customDeptId);
    if (!singleSelect) {
      builder.setMode(101);
      ContactIntentAdapter.getInstance().cordovaStartContactActivityForResult(this, context, this.cordova, builder.build(this.cordova.getActivity()), REQUEST_CODE_SELECT_CONTACTS_FROM_IM);
    } else {
      builder.setMode(102);
      ContactIntentAdapter.getInstance().cordovaStartContactActivityForResult(this, context, this.cordova, builder.build(this.cordova.getActivity()), REQUEST_CODE_SELECT_DEPARTMENTS);
    }
  }

  /**
   * 选择组织架构人员，并设定是否是多选，和是否可以选择部门。<br/>
   *
   * @param context
   * @param multi               是否选择多个人员<br/>
   *                            true：可以多选；<br/>
   *                            false：单选
   * @param canSelectDept       是否可以选择部门<br/>
   *                            false：不可以<br/>
   *                            true：可以
   * @param customDeptIds       是指部门的id集合，选择这些部门的人员，格式：以逗号分隔的id字符串
   * @param withPersonalContact 是否显示【从通讯录中添加】
   * @param canSelectSelf       是否可以选择自己作为选择结果之一<br/>
   *                            true：可以<br/>
   *                            false：不可以
   * @param selectedUsers       选中的用户
   * @param selectedDepts       选中的部门
   */
  private void selectUser(final Activity context, final boolean multi, boolean canSelectDept, final boolean withPersonalContact, String customDeptIds, boolean canSelectSelf, ArrayList<String> selectedUsers, boolean onlyContacts, int atMost, boolean disableEnterSelectedDept, List<String> customUserIDS, String extraParam, List<String> selectedDepts, boolean canRemoveSelectedUsers, int maxUserCount) {

    MXUIEngine.getInstance().getContactManager();

    // The builder is final because the asynchronous branch below sets its mode and builds it later
    // on the main thread. The start point depends on which filter is given. customDeptIds takes
    // precedence over customUserIDS, so when both are set the user IDs are ignored. Start
    // department -2 goes with the department filter, -3 with the user filter and -1 with neither.
    final ContactsParams.Builder builder = new ContactsParams.Builder();
    if (!TextUtils.isEmpty(customDeptIds)) {
      builder.setCustomDept(true);
      builder.setCustomDeptIDs(customDeptIds);
      if (withPersonalContact) {
        builder.setCustomPersonalContactEnable(withPersonalContact);
      }
      builder.setStartDeptID(-2);
      builder.setJudgeImPermission(false);
    } else if (customUserIDS != null && !customUserIDS.isEmpty()) {
      builder.setCustomDept(true);
      builder.setCustomUserIDs(customUserIDS);
      if (withPersonalContact) {
        builder.setCustomPersonalContactEnable(withPersonalContact);
      }
      builder.setStartDeptID(-3);
    } else {
      builder.setJudgeImPermission(true);
      builder.setStartDeptID(-1);
    }
    builder.setAllowSelectSelf(canSelectSelf);
    builder.setDeptSelectAble(canSelectDept);
    builder.setSelectedPersons(selectedUsers);
    // This runs after the branch above, so whichever setJudgeImPermission value the branch chose
    // is replaced by onlyContacts.
    builder.setJudgeImPermission(onlyContacts);
    builder.setAtMostFromOneDept(atMost);
    builder.setSelectDeptContainChild(disableEnterSelectedDept);
    builder.setOutCustomParam(extraParam);
    builder.setSelectedDepts(selectedDepts);
    builder.setCanRemoveSelectedUsers(canRemoveSelectedUsers);
    // Receives -1 when the caller gave no maxUserCount or enabled department selection.
    builder.setSelectMaxNum(maxUserCount);

    // Preselected users missing from PersonCacheManager are requested before the picker opens.
    // Example: selectedUsers ["12","40"] with only 12 cached gives userIds_no_cache ["40"], and
    // only that ID is requested. If every preselected user is cached, or none is preselected, the
    // picker opens at once.
    if (selectedUsers != null && !selectedUsers.isEmpty()) {
      List<String> userIds_no_cache = new ArrayList<String>();
      for (String userId : selectedUsers) {
        if (PersonCacheManager.getInstance().getPerson(context, userId) == null) {
          userIds_no_cache.add(userId);
        }
      }
      if (userIds_no_cache.isEmpty()) {
        if (multi) {
          builder.setMode(101);
          ContactIntentAdapter.getInstance().cordovaStartContactActivityForResult(this, context, this.cordova, builder.build(this.cordova.getActivity()), REQUEST_CODE_SELECT_CONTACTS);
        } else {
          builder.setMode(102);
          ContactIntentAdapter.getInstance().cordovaStartContactActivityForResult(this, context, this.cordova, builder.build(this.cordova.getActivity()), REQUEST_CODE_CONTACTS);
        }
      } else {
        // The request runs inside map on the io scheduler. The subscriber starts the picker on the
        // main thread, so it opens only after the request has returned.
        Observable.just(userIds_no_cache).map(new Function<List<String>, List<String>>() {

          @Override
          public List<String> apply(List<String> userIDs) throws Exception {
            // 预先加载用户信息
            ChatController.getInstance().requestUserInfo(context, ListLogFormatter.joinList(userIDs));
            return userIDs;
          }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<List<String>>() {

                  @Override
                  public void accept(List<String> userIDs) throws Exception {
                    // Uses the same pairing as the synchronous branches: multi uses mode 101 with
                    // REQUEST_CODE_SELECT_CONTACTS, and single uses mode 102 with
                    // REQUEST_CODE_CONTACTS. That request code decides which result handler runs.
                    if (multi) {
                      builder.setMode(101);
                      ContactIntentAdapter.getInstance().cordovaStartContactActivityForResult(Contacts.this, context, cordova, builder.build(cordova.getActivity()), REQUEST_CODE_SELECT_CONTACTS);
                    } else {
                      builder.setMode(102);
                      ContactIntentAdapter.getInstance().cordovaStartContactActivityForResult(Contacts.this, context, cordova, builder.build(cordova.getActivity()), REQUEST_CODE_CONTACTS);
                    }
                  }
                }
        );
      }
    } else {
      if (multi) {
        builder.setMode(101);
        ContactIntentAdapter.getInstance().cordovaStartContactActivityForResult(this, context, this.cordova, builder.build(this.cordova.getActivity()), REQUEST_CODE_SELECT_CONTACTS);
      } else {
        builder.setMode(102);
        ContactIntentAdapter.getInstance().cordovaStartContactActivityForResult(this, context, this.cordova, builder.build(this.cordova.getActivity()), REQUEST_CODE_CONTACTS);
      }
    }
  }


  /**
   * Opens the member picker for one conversation. It needs the cached current user and identity to
   * get the user ID and network ID; without them it returns and the web callback is never
   * answered. prepareConversationAndMember is observed on the main thread. When it yields a
   * conversation the picker starts with REQUEST_CODE_SELECT_CONTACTS_FROM_IM_2; otherwise a
   * non-empty error message is shown as a toast and no callback is sent.
   */
  private void selectUserFromConversation(final Activity context, int conversationID, boolean multiChoose, boolean canRemoveSelectedUsers, boolean allowSelectSelf, ArrayList<String> selectedUsers, int maxUserCount) {
    int currentUserId, networkId;
    UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
    if (userAccount != null && userAccount.getCurrentIdentity() != null) {
      currentUserId = userAccount.getCurrentIdentity().getId();
      networkId = userAccount.getCurrentIdentity().getNetwork_id();
    } else {
      return;
    }
    //初始化controller控制器
    ChatController controller = ChatController.getInstance();

    controller.prepareConversationAndMember(context, conversationID, currentUserId, networkId).observeOn(
        AndroidSchedulers.mainThread()).subscribe(new Consumer<ConversationDecorate>() {

      @Override
      public void accept(ConversationDecorate decorate) throws Exception {
        if (decorate.getConversation() != null) {
          Intent intent = new Intent(context, ConversationMemberSelectActivity.class);
          // These extras carry the call's options. onActivityResult reads the answer from the
          // returned intent's "choose_result" and "multi_choose" extras.
          intent.putExtra("conversation_id", conversationID);
          intent.putExtra("can_remove_selected_users", canRemoveSelectedUsers);
          intent.putExtra("multi_choose", multiChoose);
          intent.putExtra("allow_select_self", allowSelectSelf);
          intent.putExtra("select_person_most_count", maxUserCount);
          intent.putStringArrayListExtra("selected_user_ids", selectedUsers);
          // Started through cordova with this plugin as receiver, so the result arrives in this
          // class's onActivityResult.
          cordova.startActivityForResult(Contacts.this, intent, REQUEST_CODE_SELECT_CONTACTS_FROM_IM_2);
        } else {
          String errorMessage = decorate.getErrorMessage();
          if (!TextUtils.isEmpty(errorMessage)) {
            KitCommonUtils.showToastCharSequence(context, errorMessage);
          }
        }

      }
    });
  }

  /**
   * Picker actions return true at once, and their result reaches the web page later through
   * onActivityResult. The listener is replaced before the action is checked, so even an empty or
   * unknown action rebinds any pending result to this call's callback.
   */
  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

    this.onUserSelectListener = new WebManager.OnUserSelectListener() {

      @Override
      public void onMutiSelect(String result) {

      }

      @Override
      public void onSingleSelect(String result) {

      }

      @Override
      public void onMutiSelect(JSONObject result) {
        callbackContext.success(result);
      }

      @Override
      public void onSingleSelect(JSONObject result) {
        callbackContext.success(result);
      }
    };

    if (TextUtils.isEmpty(action))
      return false;

    // selectUsers always opens a multi-select picker. If args[0] is not a JSON object, the failure
    // is only logged and the options are read by position instead.
    if (action.equals("selectUsers")) {

      JSONObject data = null;
      try {
        data = args.getJSONObject(0);
      } catch (Exception exp) {
        MXLog.e("mx_app_warning", exp);
      }

      // conversaionId -999 means no conversation was given, which routes to the organisation
      // picker. maxUserCount stays -1 when absent or when department selection is on.
      boolean enableSelectDept = false;
      int conversaionId = -999;
      String customDeptIdsString = "";
      boolean personalContactEnable = false;
      boolean canSelectSelf = true;
      ArrayList<String> selectedUser = new ArrayList<String>();
      boolean adminPermission = true;
      int atMost = 0;
      boolean disableEnterSelectedDept = false;
      List<String> customUserIDS = new ArrayList<String>();
      String extraParam = null;
      List<String> selectedDepts = new ArrayList<String>();
      boolean canRemoveSelectedUsers = false;
      int maxUserCount = -1;

      if (data != null) {

        try {
          enableSelectDept = data.optBoolean("enableSelectDept");
        } catch (Exception exp) {
          MXLog.e("mx_app_warning", exp);
        }
        JSONArray customDeptIDS = data.optJSONArray("cutomDeptReferencesIDS");
        if (customDeptIDS != null) {
          // The array is passed through ListLogFormatter.joinJsonArray with a comma separator,
          // matching the comma-separated customDeptIds that selectUser expects.
          customDeptIdsString = ListLogFormatter.joinJsonArray(customDeptIDS, ",");
        }
        try {
          personalContactEnable = data.optBoolean("personalContactEnable");
        } catch (Exception exp) {
          MXLog.e("mx_app_warning", exp);
        }
        try {
          // optBoolean returns false for a missing or non-boolean key. In this object branch the
          // true defaults of canSelectSelf and adminPermission therefore hold only when those keys
          // are sent as true.
          canSelectSelf = data.optBoolean("canSelectSelf");
        } catch (Exception exp) {
          MXLog.e("mx_app_warning", exp);
        }
        JSONArray selectedUsers = data.optJSONArray("selectedUsers");

        // Numeric user IDs are stored as strings, e.g. [5, 9] gives "5" and "9". A non-integer
        // entry makes getInt throw, and with no catch here the JSONException leaves execute.
        if (selectedUsers != null && selectedUsers.length() > 0) {
          for (int i = 0; i < selectedUsers.length(); i++) {
            int id = selectedUsers.getInt(i);
            selectedUser.add(String.valueOf(id));
          }
        }
        try {
          adminPermission = data.optBoolean("adminPermission");
        } catch (Exception exp) {
          MXLog.e("mx_app_warning", exp);
        }
        try {
          atMost = data.optInt("atMost");
        } catch (Exception exp) {
          MXLog.e("mx_app_warning", exp);
        }
        try {
          disableEnterSelectedDept = data.optBoolean("disableEnterSelectedDept");
        } catch (Exception exp) {
          MXLog.e("mx_app_warning", exp);
        }

        try {
          // When the key is absent, optJSONArray returns null and the loop's NullPointerException
          // is caught, so the list stays empty.
          JSONArray customUserIdsArray = data.optJSONArray("customUserIDS");
          for (int i = 0; i < customUserIdsArray.length(); i++) {
            customUserIDS.add(customUserIdsArray.getString(i));
          }
        } catch (Exception exp) {
          MXLog.e("mx_app_warning", exp);
        }

        try {
          // An absent or non-object extraParam leaves the value null, because toString on the null
          // from optJSONObject throws and is caught.
          extraParam = data.optJSONObject("extraParam").toString();
        } catch (Exception exp) {
          MXLog.e("mx_app_warning", exp);
        }

        try {
          // A bad entry ends the loop silently and keeps the IDs read before it.
          JSONArray selectedDeptIds = data.optJSONArray("selectedDepts");
          if (selectedDeptIds != null && selectedDeptIds.length() > 0) {
            for (int i = 0; i < selectedDeptIds.length(); i++) {
              int id = selectedDeptIds.getInt(i);
              selectedDepts.add(String.valueOf(id));
            }
          }
        } catch (Exception exp) {

        }

        try {
          // A present conversationId switches to the conversation member picker. A non-numeric
          // value gives optInt's 0, not -999, so it still takes that route.
          if (data.has("conversationId")) {
            conversaionId = data.optInt("conversationId");
          }
        } catch (Exception exp) {
          MXLog.e("mx_app_warning", exp);
        }

        try {
          canRemoveSelectedUsers = data.optBoolean("canRemoveSelectedUsers");
        } catch (Exception exp) {
          MXLog.e("mx_app_warning", exp);
        }

        try {
          // getInt throws when the key is missing, which keeps the -1 default.
          maxUserCount = data.getInt("maxUserCount");
        } catch (Exception exp) {
          MXLog.e("mx_app_warning", exp);
        }
        // With department selection enabled, any maxUserCount is reset to -1 before it reaches the
        // picker.
        if (enableSelectDept) {
          maxUserCount = -1;
        }
      } else {
        // 参数不是对象时按位置读取
        try {
          // The positional order is enableSelectDept, custom department IDs,
          // personalContactEnable, canSelectSelf, selected users, adminPermission and atMost.
          // Later options such as conversationId, maxUserCount or customUserIDS can't be given
          // this way, so they keep their defaults.
          enableSelectDept = args.optBoolean(0);
        } catch (Exception exp) {
          MXLog.e("mx_app_warning", exp);
        }
        JSONArray customDeptIDS = args.optJSONArray(1);
        if (customDeptIDS != null) {
          customDeptIdsString = ListLogFormatter.joinJsonArray(customDeptIDS, ",");
        }
        try {
          personalContactEnable = args.optBoolean(2);
        } catch (Exception exp) {
          MXLog.e("mx_app_warning", exp);
        }
        try {
          // getBoolean throws on a missing index, so canSelectSelf stays true here; the selectUser
          // action uses optBoolean and gets false instead.
          canSelectSelf = args.getBoolean(3);
        } catch (Exception exp) {
          MXLog.e("mx_app_warning", exp);
        }
        JSONArray selectedUsers = args.optJSONArray(4);
        if (selectedUsers != null && selectedUsers.length() > 0) {
          for (int i = 0; i < selectedUsers.length(); i++) {
            int id = selectedUsers.getInt(i);
            selectedUser.add(String.valueOf(id));
          }
        }
        try {
          adminPermission = args.optBoolean(5);
        } catch (Exception exp) {
          MXLog.e("mx_app_warning", exp);
        }
        try {
          atMost = args.optInt(6);
        } catch (Exception exp) {
          MXLog.e("mx_app_warning", exp);
        }
      }
      // Without a conversationId the organisation picker opens. Otherwise the conversation picker
      // opens, and it receives only canRemoveSelectedUsers, canSelectSelf, the selected users and
      // maxUserCount.
      if (conversaionId == -999) {
        //选多个人
        selectUser(this.cordova.getActivity(), true, enableSelectDept, personalContactEnable, customDeptIdsString, canSelectSelf, selectedUser, adminPermission, atMost, disableEnterSelectedDept, customUserIDS, extraParam, selectedDepts, canRemoveSelectedUsers, maxUserCount);
      } else {
        selectUserFromConversation(this.cordova.getActivity(), conversaionId, true, canRemoveSelectedUsers, canSelectSelf, selectedUser, maxUserCount);
      }

      return true;
    } else if (action.equals("selectUser")) {
      JSONObject data = null;
      try {
        data = args.getJSONObject(0);
      } catch (Exception exp) {
        MXLog.e("mx_app_warning", exp);
      }

      boolean enableSelectDept;
      int conversaionId = -999;
      String customDeptIdsString = "";
      boolean personalContactEnable;
      boolean canSelectSelf = true;
      ArrayList<String> selectedUser = new ArrayList<String>();
      boolean adminPermission;
      int atMost;
      boolean disableEnterSelectedDept;
      List<String> customUserIDS = new ArrayList<String>();
      String extraParam = null;
      List<String> selectedDepts = new ArrayList<String>();
      boolean canRemoveSelectedUsers = false;
      int maxUserCount = -1;
      if (data != null) {

        try {
          enableSelectDept = data.optBoolean("enableSelectDept");
        } catch (Exception exp) {
          enableSelectDept = false;
          MXLog.e("mx_app_warning", exp);
        }
        JSONArray customDeptIDS = data.optJSONArray("cutomDeptReferencesIDS");
        if (customDeptIDS != null) {
          customDeptIdsString = ListLogFormatter.joinJsonArray(customDeptIDS, ",");
        }
        try {
          personalContactEnable = data.optBoolean("personalContactEnable");
        } catch (Exception exp) {
          personalContactEnable = false;
          MXLog.e("mx_app_warning", exp);
        }
        try {
          canSelectSelf = data.optBoolean("canSelectSelf");
        } catch (Exception exp) {
          canSelectSelf = true;
          MXLog.e("mx_app_warning", exp);
        }
        JSONArray selectedUsers = data.optJSONArray("selectedUsers");

        if (selectedUsers != null && selectedUsers.length() > 0) {
          for (int i = 0; i < selectedUsers.length(); i++) {
            int id = selectedUsers.getInt(i);
            selectedUser.add(String.valueOf(id));
          }
        }
        try {
          adminPermission = data.optBoolean("adminPermission");
        } catch (Exception exp) {
          adminPermission = true;
          MXLog.e("mx_app_warning", exp);
        }
        try {
          atMost = data.optInt("atMost");
        } catch (Exception exp) {
          atMost = 0;
          MXLog.e("mx_app_warning", exp);
        }
        try {
          disableEnterSelectedDept = data.optBoolean("disableEnterSelectedDept");
        } catch (Exception exp) {
          disableEnterSelectedDept = false;
          MXLog.e("mx_app_warning", exp);
        }
        try {
          JSONArray customUserIdsArray = data.optJSONArray("customUserIDS");
          for (int i = 0; i < customUserIdsArray.length(); i++) {
            customUserIDS.add(customUserIdsArray.getString(i));
          }
        } catch (Exception exp) {
          MXLog.e("mx_app_warning", exp);
        }
        try {
          extraParam = data.optJSONObject("extraParam").toString();
        } catch (Exception exp) {
          MXLog.e("mx_app_warning", exp);
        }

        try {
          JSONArray selectedDeptIds = data.optJSONArray("selectedDepts");
          if (selectedDeptIds != null && selectedDeptIds.length() > 0) {
            for (int i = 0; i < selectedDeptIds.length(); i++) {
              int id = selectedDeptIds.getInt(i);
              selectedDepts.add(String.valueOf(id));
            }
          }
        } catch (Exception exp) {

        }

        try {
          if (data.has("conversationId")) {
            conversaionId = data.optInt("conversationId");
          }
        } catch (Exception exp) {
          MXLog.e("mx_app_warning", exp);
        }

        try {
          canRemoveSelectedUsers = data.optBoolean("canRemoveSelectedUsers");
        } catch (Exception exp) {
          MXLog.e("mx_app_warning", exp);
        }

        try {
          maxUserCount = data.getInt("maxUserCount");
        } catch (Exception exp) {
          MXLog.e("mx_app_warning", exp);
        }

        if (enableSelectDept) {
          maxUserCount = -1;
        }
      } else {
        // 参数不是对象时按位置读取
        try {
          enableSelectDept = args.optBoolean(0);
        } catch (Exception exp) {
          enableSelectDept = false;
          MXLog.e("mx_app_warning", exp);
        }
        JSONArray customDeptIDS = args.optJSONArray(1);
        if (customDeptIDS != null) {
          customDeptIdsString = ListLogFormatter.joinJsonArray(customDeptIDS, ",");
        }
        try {
          personalContactEnable = args.optBoolean(2);
        } catch (Exception exp) {
          personalContactEnable = false;
          MXLog.e("mx_app_warning", exp);
        }
        try {
          canSelectSelf = args.optBoolean(3);
        } catch (Exception exp) {
          canSelectSelf = true;
          MXLog.e("mx_app_warning", exp);
        }
        JSONArray selectedUsers = args.optJSONArray(4);
        if (selectedUsers != null && selectedUsers.length() > 0) {
          for (int i = 0; i < selectedUsers.length(); i++) {
            int id = selectedUsers.getInt(i);
            selectedUser.add(String.valueOf(id));
          }
        }
        try {
          adminPermission = args.optBoolean(5);
        } catch (Exception exp) {
          adminPermission = true;
          MXLog.e("mx_app_warning", exp);
        }
        try {
          atMost = args.optInt(6);
        } catch (Exception exp) {
          atMost = 0;
          MXLog.e("mx_app_warning", exp);
        }
        // Positional calls cannot set this option, so it is fixed to false.
        disableEnterSelectedDept = false;
      }
      if (conversaionId == -999) {
        //选一个人
        selectUser(this.cordova.getActivity(), false, enableSelectDept, personalContactEnable, customDeptIdsString, canSelectSelf, selectedUser, adminPermission, atMost, disableEnterSelectedDept, customUserIDS, extraParam, selectedDepts, canRemoveSelectedUsers, maxUserCount);
      } else {
        // The conversation picker gets multiChoose false here; onActivityResult then parses its
        // answer as a single object unless the returned intent says otherwise.
        selectUserFromConversation(this.cordova.getActivity(), conversaionId, false, canRemoveSelectedUsers, canSelectSelf, selectedUser, maxUserCount);
      }

      return true;
    } else if (action.equals("showOCU")) {
      // Opens the public account detail page for the ID in args[0]; getString throws if that is
      // missing. execute returns true here only when no current user is cached; otherwise control
      // reaches the final return false.
      String ocuId = args.getString(0);
      Intent intent = new Intent(this.cordova.getActivity().getBaseContext(), ContactDetailPublicActivity.class);
      intent.putExtra("public_ocu_id", ocuId);
      intent.putExtra("conversation_back", true);
      this.cordova.getActivity().startActivity(intent);
      if (CacheManager.getInstance().getCurrentUser() == null) {
        return true;
      }
    } else if (action.equals("completedSelectUsers")) {
      // The listener is looked up by the activity's hashCode as a string, and args is passed
      // unchanged as the result of closing the window.
      MXUIEngine.getInstance().getWebManager()
          .getOnWebViewUIChangeListener(String.valueOf(this.cordova.getActivity().hashCode()))
          .closeWindowForResult(args);
      callbackContext.success();
    } else if (action.equals("getOriginUserNames")) {
      // Answers with the contact manager's original selected users.
      callbackContext.success(MXUIEngine.getInstance().getContactManager().getOriginalSelectedUsers());
    } else if (action.equals("selectDeptments")) {
      // getJSONObject throws if args[0] is not an object, so unlike the user actions this one has
      // no positional form.
      JSONObject data = args.getJSONObject(0);
      selectDeptments(this.cordova.getActivity(), data);

      return true;
    }
    // Reached for unknown actions, and also after showOCU with a cached user, completedSelectUsers
    // and getOriginUserNames, which have already done their work by then.
    return false;
  }

  /**
   * No messages are handled; null is returned for every ID.
   */
  @Override
  public Object onMessage(String id, Object data) {
    return null;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    // A picker closed without a result intent sends nothing to the web callback.
    if (intent == null)
      return;
    switch (requestCode) {
      // For a single pick, a person is reported only when no departments came back, and a
      // department only when no persons did. Example: one person and zero departments sends that
      // person, while non-empty or empty lists on both sides send nothing. Only the first element
      // of the chosen list is used.
      case REQUEST_CODE_CONTACTS:
        try {
          ContactsResult result = (ContactsResult) intent.getSerializableExtra("result_for_choice");
          List<WBPersonPO> personResults = result.getPersonResult();
          List<ContactDepartment> deptResults = result.getDepartmentResult();

          ContactDepartment department = null;
          WBPersonPO personPO = null;
          boolean noPerson = personResults == null || personResults.isEmpty();
          boolean noDept = deptResults == null || deptResults.isEmpty();
          if (noPerson && !noDept) {
            department = deptResults.get(0);
          }
          if (noDept && !noPerson) {
            personPO = personResults.get(0);
          }
          JSONObject object = new JSONObject();
          JSONObject successResult = generateCallBackResult(true, null);
          // The single person object has no "type" or "dept_name" field, unlike the entries built
          // for REQUEST_CODE_SELECT_CONTACTS.
          if (personPO != null) {
            object.put("id", personPO.getId());
            object.put("email", personPO.getEmail());
            object.put("name", personPO.getName());
            object.put("login_name", personPO.getLogin_name());
            object.put("avatar_url", personPO.getAvatar_url());
            object.put("dept_id", personPO.getDept_id());
            object.put("dept_code", personPO.getDept_code());
            object.put("parent_dept_level", personPO.getParentLevel());
            object.put("parent_dept_refid", personPO.getParentRefId());
            successResult.put("data", object);

            if (onUserSelectListener != null)
              onUserSelectListener.onSingleSelect(successResult);
          } else if (department != null) {
            JSONObject dep_object = new JSONObject();
            dep_object.put("id", department.getId());
            dep_object.put("full_name", department.getFull_name());
            dep_object.put("short_name", department.getShort_name());
            dep_object.put("dept_id", department.getDept_id());
            dep_object.put("dept_code", department.getDept_code());
            dep_object.put("parent_dept_code", department.getParent_dept_code());
            dep_object.put("parent_dept_id", department.getParentDeptID());
            dep_object.put("ref_id", department.getRef_id());
            dep_object.put("type", "department");
            dep_object.put("users_count", department.getUsers_count());
            successResult.put("data", dep_object);
            if (onUserSelectListener != null)
              onUserSelectListener.onSingleSelect(successResult);
          }
        } catch (JSONException exp) {
          // On a JSON failure the error is logged and no callback is sent.
          MXLog.e("mx_app_warning", exp);
        }
        break;

      // For a multi pick, persons come first in one array and departments follow, told apart by
      // "type" "user" or "department". Null lists add nothing, so an empty selection sends an
      // empty array.
      case REQUEST_CODE_SELECT_CONTACTS:
        try {

          ContactsResult result = (ContactsResult) intent.getSerializableExtra("result_for_choice");
          List<WBPersonPO> personResults = result.getPersonResult();
          List<ContactDepartment> deptResults = result.getDepartmentResult();
          JSONArray array = new JSONArray();
          if (personResults != null) {
            for (int i = 0; i < personResults.size(); i++) {
              WBPersonPO person = personResults.get(i);
              JSONObject object = new JSONObject();
              object.put("id", person.getId());
              object.put("email", person.getEmail());
              object.put("name", person.getName());
              object.put("login_name", person.getLogin_name());
              object.put("avatar_url", person.getAvatar_url());
              object.put("dept_id", person.getDept_id());
              object.put("dept_code", person.getDept_code());
              object.put("dept_name", person.getDept_name());
              object.put("type", "user");
              object.put("parent_dept_level", person.getParentLevel());
              object.put("parent_dept_refid", person.getParentRefId());
              array.put(object);
            }
          }
          if (deptResults != null) {
            for (ContactDepartment dept : deptResults) {
              JSONObject object = new JSONObject();
              object.put("id", dept.getId());
              object.put("full_name", dept.getFull_name());
              object.put("short_name", dept.getShort_name());
              object.put("dept_id", dept.getDept_id());
              object.put("dept_code", dept.getDept_code());
              object.put("parent_dept_code", dept.getParent_dept_code());
              object.put("parent_dept_id", dept.getParentDeptID());
              object.put("users_count", dept.getUsers_count());
              object.put("ref_id", dept.getRef_id());
              object.put("type", "department");
              array.put(object);
            }
          }

          JSONObject successResult = generateCallBackResult(true, null);
          successResult.put("data", array);
          if (onUserSelectListener != null)
            onUserSelectListener.onMutiSelect(successResult);
        } catch (JSONException exp) {
          MXLog.e("mx_app_warning", exp);
        }
        break;

      // for department

      case REQUEST_CODE_SELECT_DEPARTMENTS: {

        try {
          // Single department pick from selectDeptments; rebackDepartmentDatas reports it through
          // onSingleSelect.
          rebackDepartmentDatas(intent, true);
        } catch (JSONException exp) {
          MXLog.e("mx_app_warning", exp);
        }
        break;
      }

      case REQUEST_CODE_SELECT_CONTACTS_FROM_IM: {
        try {
          // Multi department pick from selectDeptments; rebackDepartmentDatas reports it through
          // onMutiSelect.
          rebackDepartmentDatas(intent, false);
        } catch (JSONException exp) {
          MXLog.e("mx_app_warning", exp);
        }
        break;
      }

      case REQUEST_CODE_SELECT_CONTACTS_FROM_IM_2: {
        // The conversation member pick is handled only on RESULT_OK, so a cancelled picker sends
        // no callback. multi_choose defaults to true when absent, and the string is then parsed as
        // an array. A string that doesn't parse in the expected shape throws JSONException, which
        // is logged and leaves the call unanswered.
        if (resultCode == Activity.RESULT_OK) {
          String jsonString = intent.getStringExtra("choose_result");
          boolean multiChoose = intent.getBooleanExtra("multi_choose", true);
          try {
            JSONObject jsonObject = generateCallBackResult(true, null);
            if (multiChoose) {
              jsonObject.put("data", new JSONArray(jsonString));
            } else {
              jsonObject.put("data", new JSONObject(jsonString));
            }

            // onMutiSelect is used for both shapes; both listener overloads resolve the same
            // callback.
            if (onUserSelectListener != null)
              onUserSelectListener.onMutiSelect(jsonObject);
          } catch (JSONException exp) {
            MXLog.e("mx_app_warning", exp);
          }
        }

        break;
      }

      // Other request codes are ignored.
      default:
        break;
    }
  }

}
