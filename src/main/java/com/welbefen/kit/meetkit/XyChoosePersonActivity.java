/*
 * Lets the user pick members of a conversation and start an instant video meeting with them. The
 * member list comes from the chat manager for conversationId, minus the current user; typing posts
 * searchRunnable, whose server results replace the list until the box is emptied. Clicking a row
 * toggles its checkbox and keeps selectedIds, the avatar chips and the done button in step. Done
 * starts a chain through createTempMeeting, TempMeetingCallback, the NemoSDK login,
 * NemoLoginCallback, startCallWithPermission, CallPermissionListener and MakeCallListener, which
 * reads selectedIds, conversationId and currentUser back from this activity and finishes it.
 */
package com.welbefen.kit.meetkit;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.helper.KeyboardAdjuster;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.plugin.web.model.MXPerson;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.widget.MXButton;
import com.welbefen.kit.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;

// 选择人员创建立即视频会议页面
public class XyChoosePersonActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    // 无结果提示图
    private ImageView emptyView;
    // 人员adapter
    private MeetingMemberAdapter personAdapter;

    // 搜索框
    private XYChooseSearchView searchView;
    // 已选择人员滑动面板
    private HorizontalScrollView selectedScrollView;
    // 已选择人员头像容器
    private LinearLayout selectedAvatarLayout;
    // 底部布局
    private LinearLayout bottomLayout;
    // 确定按钮
    private Button doneButton;
    // 用户列表
    private List<MXPerson> persons = new ArrayList<>();
    // 搜索结果列表
    private List<MXPerson> searchResults = new ArrayList<>();
    // 预加载首选列表Ids
    private List<Integer> preselectedIds = new ArrayList<>();
    // 已选择人员id
    List<Integer> selectedIds = new ArrayList<>();
    /**
     * Shown by beforeTextChanged on every edit; hidden again when the box empties or a reply for
     * the current text arrives.
     */
    private ProgressBar loadingBar = null;
    private EditText searchInput = null;
    // 会话id
    String conversationId;
    // 会议名称
    String meetingName;
    // 当前群组
    Conversation conversation;
    //当前用户
    MXCurrentUser currentUser;
    /**
     * Created with the activity, so searchRunnable runs on the thread that built it, the main
     * thread for an Activity.
     */
    private Handler handler = new Handler();
    /**
     * Read from the launch intent, 0 when absent, and passed to startCall as the call type.
     */
    private int pushType;
    // 已选择人员头像集合
    private Map<String, View> selectedViews = new HashMap<>();

    /**
     * Reads the box when it runs, not when posted. Asks /api/v1/autocomplete for users, scoped to
     * the conversation when conversationId is set. A reply for the text still in the box replaces
     * the adapter's list.
     */
    private final Runnable searchRunnable = new Runnable() {
        public void run() {
            String searchkey = searchInput.getText().toString();

            List<BasicNameValuePair> parameters = new ArrayList<>();
            if (!TextUtils.isEmpty(conversationId)) {
                parameters.add(new BasicNameValuePair("c", conversationId));
            }
            parameters.add(new BasicNameValuePair("models", "user:" + String.valueOf(50)));
            // The runnable is only posted for non-empty text, but the box may be cleared before it
            // runs; then no q is sent.
            if (!"".equals(searchkey)) {
                parameters.add(new BasicNameValuePair("q", searchkey));
            }
            MXAPI.getInstance(XyChoosePersonActivity.this).invokeRequest("GET", "/api/v1/autocomplete", parameters, null, null, new MXRequestCallBack(XyChoosePersonActivity.this) {
                public void onSuccess(String response) {
                    // Drops stale replies: if "a" then "ab" are typed and the reply requested with
                    // "a" arrives while the box holds "ab", it is ignored.
                    if (!searchkey.equals(searchInput.getText().toString())) {
                        return;
                    }
                    // Only a reply for the current text hides the loading bar; onFailure leaves
                    // the bar and the list as they were.
                    loadingBar.setVisibility(View.GONE);
                    // Replacing searchResults also changes how onItemClick maps a row position to
                    // a person.
                    searchResults = parsePersonList(XyChoosePersonActivity.this, response);
                    if (searchResults.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    personAdapter.setPersons(searchResults);
                    personAdapter.notifyDataSetChanged();
                }

                public void onFailure(MXError error) {

                }

            });
        }
    };

    private void initSearchWatcher() {
        searchView.setTextWatcher(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    // Each change posts the same Runnable; since it reads the text when it runs,
                    // quick typing can send several requests for the same final text.
                    handler.post(searchRunnable);
                } else {
                    // Emptying searchResults switches onItemClick back to indexing persons.
                    searchResults.clear();
                    showAllPersons();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                loadingBar.setVisibility(View.VISIBLE);
            }

            public void afterTextChanged(Editable s) {
                // With an empty box no search is posted and no reply will hide the bar, so the bar
                // and the empty image are hidden here.
                if (s.length() == 0) {
                    loadingBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The arguments are passed on re-ordered: roomPwd becomes the listener's roomNumber and
     * roomNumber becomes its meetingName. NemoLoginCallback passes the meeting name as roomNumber
     * and the room number as roomPwd, so the listener ends up with the room number in roomNumber.
     * Camera and audio are requested together.
     */
    final void startCallWithPermission(Activity activity, String roomNumber, String roomPwd, String uuid, String name, int type) {
        PermissionRequest permissionRequest = new PermissionRequest(activity);
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        permissionRequest.requestPermissions(permissions, new CallPermissionListener(this, roomPwd, uuid, type, activity, roomNumber, name));
    }

    private void registerHelper() {
        KeyboardAdjuster.getInstance().attach(this);
    }

    /**
     * Expects a JSON array of user objects. Each becomes an MXPerson whose avatar URL is
     * avatar_url prefixed with the client_conf_http_host string resource, and whose id comes from
     * getIntValue, which gives 0 when id is absent.
     */
    public static List<MXPerson> parsePersonList(Context context, String response) {
        List<MXPerson> persons = new ArrayList<>();
        JSONArray personArray = JSON.parseArray(response);

        for (JSONObject jo : personArray.toArray(new JSONObject[]{})) {
            MXPerson newPerson = new MXPerson();
            newPerson.setName(jo.getString("name"));
            newPerson.setLogin_name(jo.getString("login_name"));
            newPerson.setAvatar_url(ResourceUtils.getStringByName(context, "client_conf_http_host") + jo.getString("avatar_url"));
            newPerson.setId(jo.getIntValue("id"));
            persons.add(newPerson);
        }
        return persons;
    }

    /**
     * Case-sensitive substring match on names over persons only, keeping list order; an empty
     * keyword returns every member.
     */
    private List<MXPerson> filterPersons(String nameKeyword) {
        List<MXPerson> searchResults = new ArrayList<>();
        for (int i = 0; i < persons.size(); i++) {
            if (persons.get(i).getName().contains(nameKeyword)) {
                searchResults.add(persons.get(i));
            }
        }
        return searchResults;
    }

    /**
     * 已选择人员头像显示
     *
     * @param checkedFlag 点击图标是否勾选
     * @param personId    当前点击人员id
     * @param ids         已选择人员集合
     */
    private void updateSelectedAvatar(boolean checkedFlag, int personId, List<Integer> ids) {
        if (checkedFlag) {
            LinearLayout layout = (LinearLayout) View.inflate(XyChoosePersonActivity.this, R.layout.activity_video_select_person_list_selected_item, null);
            ImageView avatar = (ImageView) layout.findViewById(R.id.seleced_avatar);
            TextView nameTxt = (TextView) layout.findViewById(R.id.seleced_name);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // count is read after the caller has added personId, so the first selection already
            // gives 1 and margins of 10 on both sides; a left margin of 0 applies only when ids is
            // empty.
            int count = ids.size();
            if (count > 0) {
                layoutParams.setMargins(10, 0, 10, 0);
            } else {
                layoutParams.setMargins(0, 0, 10, 0);
            }
            layout.setLayoutParams(layoutParams);
            String avatarUrl = null;
            String userName = null;
            //查找选中Id对应的角色名称及头像地址
            for (int j = 0; j < persons.size(); j++) {
                if (persons.get(j).getId() == personId) {
                    avatarUrl = persons.get(j).getAvatar_url();
                    userName = persons.get(j).getName();
                    break;
                }
            }
            // Only persons is searched, so a person reached only through search results keeps a
            // null URL and name.
            ImageLoader.getInstance().displayImage(avatarUrl, avatar, PushConfig.USER_AVATAR_OPTIONS);
            nameTxt.setText(userName);
            // Inserts before the layout's last child so that child stays at the end; on an empty
            // layout the index is -1, which ViewGroup treats as append.
            selectedAvatarLayout.addView(layout, selectedAvatarLayout.getChildCount() - 1);
            // Keyed by the id as a String; removal and restoreSelectedAvatars look chips up here.
            selectedViews.put(String.valueOf(personId), layout);
            scrollToEnd();
        } else {
            // The map entry stays after the chip is removed; restoreSelectedAvatars later clears
            // the map and rebuilds it from selectedIds.
            View view = selectedViews.get(String.valueOf(personId));
            if (view != null) {
                selectedAvatarLayout.removeView(view);
            }
        }
        updateDoneButton();
    }

    private void initViews() {
        emptyView = (ImageView) findViewById(R.id.nodata);
        loadingBar = (ProgressBar) findViewById(R.id.firstloading);
        selectedScrollView = (HorizontalScrollView) findViewById(R.id.sv_activity_select_person_selected);
        selectedAvatarLayout = (LinearLayout) findViewById(R.id.ll_activity_select_person_avatar_selectd);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_activity_select_person_bottom);
        doneButton = (Button) findViewById(R.id.btn_activity_select_person_done);
        ListView lv = (ListView) findViewById(R.id.lv_select_person_detail);

        TextView title = (TextView) findViewById(R.id.title_name);
        ImageButton backBtn = (ImageButton) findViewById(R.id.title_left_button);
        MXButton confirmBtn = (MXButton) findViewById(R.id.title_right_button);
        searchView = (XYChooseSearchView) findViewById(R.id.ll_activity_select_person);
        searchInput = searchView.getInputEditText();

        backBtn.setVisibility(View.VISIBLE);
        confirmBtn.setVisibility(View.GONE);

        backBtn.setOnClickListener(v -> XyChoosePersonActivity.this.finish());

        doneButton.setOnClickListener(v -> onDoneClick());

        //群组id
        conversationId = getIntent().getStringExtra("conversationId");
        //会议名称
        meetingName = getIntent().getStringExtra("meetingName");
        //推送类型
        pushType = getIntent().getIntExtra("pushType", 0);


        // 人员列表底部图标提示
        View footer = getLayoutInflater().inflate(R.layout.activity_video_select_person_footer_view, null);
        lv.setOnItemClickListener(this);


        title.setText(R.string.select_person_title);

        // Requires currentUser already set, which onCreate does before calling initViews, and
        // conversationId parsable as an int, else NumberFormatException.
        persons = MXUIEngine.getInstance().getChatManager().getMXConversation(this, currentUser.getId(), Integer.parseInt(conversationId)).getPersons();
        for (int i = 0; i < persons.size(); i++) {
            // Removes the first entry that matches the current user, so users cannot pick
            // themselves; break stops the loop right after the removal shifts the indexes.
            if (currentUser.getId() == persons.get(i).getId()) {
                persons.remove(i);
                break;
            }
        }
        personAdapter = new MeetingMemberAdapter(this, this.persons);

        lv.setAdapter(personAdapter);
        // Passing false makes the footer unselectable, so its clicks are not delivered to
        // onItemClick; it sits after the rows, so positions still index the person lists.
        lv.addFooterView(footer, null, false);

        // Preselected ids are only marked in the adapter, not added to selectedIds, and
        // onItemClick ignores clicks on them.
        if (preselectedIds != null && preselectedIds.size() > 0) {
            personAdapter.setSelectedIds(preselectedIds);
            personAdapter.notifyDataSetChanged();
        }
        initSearchWatcher();
    }

    /**
     * The empty image is shown for an empty member list but not hidden here; afterTextChanged
     * hides it when the box is cleared.
     */
    private void showAllPersons() {
        searchResults.clear();
        if (persons.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        personAdapter.setPersons(persons);
        personAdapter.notifyDataSetChanged();
    }

    private void updateDoneButton() {
        int selectedCount = selectedIds.size();
        // For example, 3 selected ids formats the mx_common_ok_number string with 3; the button is
        // disabled at 0.
        this.doneButton.setText(String.format(getString(R.string.mx_common_ok_number), selectedIds.size()));
        if (selectedCount == 0) {
            this.doneButton.setEnabled(false);
        } else {
            this.doneButton.setEnabled(true);
        }
    }

    private void scrollToEnd() {
        // Measures after a 10 ms delay rather than at once, giving the chip added just before a
        // chance to be laid out.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // offset is content width minus visible width: for 800 and 600 it is 200, plus
                    // 25 gives 225; content narrower than the view scrolls to 0.
                    int offset = selectedAvatarLayout.getMeasuredWidth() - selectedScrollView.getWidth();
                    if (offset < 0) {
                        offset = 0;
                    } else if (offset > 0) {
                        offset += 25;
                    }
                    selectedScrollView.smoothScrollTo(offset, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 10);
    }

    private void startCall(Context context, int pushType) {
        // The first six characters of a UUID string are hex digits, giving 16^6 = 16,777,216
        // possible values.
        String uuid = UUID.randomUUID().toString().substring(0, 6);
        // The reply drives the rest of the call chain through TempMeetingCallback; pushType is
        // given both as the mapped meeting call type and, unmapped, as the callback's callType.
        new CallPushSender().createTempMeeting(this.meetingName, uuid, 2, XYVideoHelper.getInstance().getMeetingCallType(pushType), new TempMeetingCallback(this, context, uuid, pushType));
    }

    /**
     * The extra keys must match those read in initViews, and conversationId must be a numeric
     * string for the member lookup.
     */
    public static void launch(Context context, String conversationId, String meetingName, int mVidepPushType) {
        Intent intent = new Intent(context, XyChoosePersonActivity.class);
        intent.putExtra("conversationId", conversationId);
        intent.putExtra("meetingName", meetingName);
        intent.putExtra("pushType", mVidepPushType);
        context.startActivity(intent);
    }

    private void onDoneClick() {
        if (this.selectedIds == null || this.selectedIds.size() == 0) {
            KitCommonUtils.showToast(this, getResources().getString(R.string.select_person_contact), Toast.LENGTH_LONG);
        } else {
            startCall(this, pushType);
        }
    }

    public void restoreSelectedAvatars() {
        // With no chips recorded nothing is rebuilt, even if selectedIds has entries.
        if (selectedViews.isEmpty()) {
            return;
        }
        // Chips are removed and rebuilt in selectedIds order, dropping map entries left by
        // deselection.
        for (View chip : selectedViews.values()) {
            selectedAvatarLayout.removeView(chip);
        }
        selectedViews.clear();
        for (Integer selectedId : selectedIds) {
            updateSelectedAvatar(true, selectedId, selectedIds);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_video_select_person);
        // Order matters: currentUser must be set before initViews, and updateDoneButton then
        // starts the button disabled with a count of 0.
        currentUser = MXAPI.getInstance(this).currentUser();
        initViews();

        updateDoneButton();
        // Attached here and detached in onDestroy.
        registerHelper();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeyboardAdjuster.getInstance().detach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String userName = this.searchInput.getText().toString();

        // Not used by the lookup below.
        List<MXPerson> personList = filterPersons(userName); // 根据关键字过滤列表
        int target_id = 0;
        // While search results are shown, position indexes searchResults; otherwise it indexes
        // the member list.
        if (!searchResults.isEmpty()) {
            // 搜索结果中选择
            target_id = searchResults.get(position).getId();
        } else {
            // 原列表中选择
            target_id = persons.get(position).getId();
        }
        if (preselectedIds != null && preselectedIds.size() > 0 && preselectedIds.contains(target_id)) {
            return; // 明确指定了预选项,若选择已选项,则不做处理
        }

        // The row's ViewHolder is read from the clicked view's tag; its checkbox is toggled
        // directly, and the new state is stored per person id in the adapter's checked-state map.
        MeetingMemberAdapter.ViewHolder holder = (MeetingMemberAdapter.ViewHolder) view.getTag();

        holder.checkBox.toggle();
        MeetingMemberAdapter.getCheckedStates().put(target_id, holder.checkBox.isChecked());
        if (holder.checkBox.isChecked()) {
            // contains keeps an id from being added twice, so at most one entry matches when
            // unchecking below.
            if (!selectedIds.contains(target_id)) {
                selectedIds.add(target_id);
                updateSelectedAvatar(true, target_id, selectedIds);
            }
        } else {
            for (int i = 0; i < selectedIds.size(); i++) {
                if (selectedIds.get(i).equals(target_id)) {
                    selectedIds.remove(i);
                    updateSelectedAvatar(false, target_id, selectedIds);
                }
            }
        }
        // The bottom bar is shown only while at least one person is selected.
        this.bottomLayout.setVisibility(selectedIds.size() <= 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, when the map is still
        // empty.
        restoreSelectedAvatars();
    }
}
