/*
 * Android screen that manages muting in a group conversation: a switch mutes every member, and
 * while it is off a list shows the individually muted members, with buttons to add or remove them.
 * The conversation is read from ChatDatabase using the id passed to start, and muted ids live both
 * as a comma-joined string on the Conversation and in the prohibitedUserIds list. The add and
 * delete buttons open ConversationAtPersonActivity for a result, and onActivityResult hands the
 * chosen people to updateProhibitedUsers. On success, updateProhibitedUsers rebuilds the string,
 * the list and the database row from the server reply, then redraws through initData.
 * loadConversation must run before initView, because initView reads the conversation's muted
 * state.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.PersonCacheManager;
import unnamed.ProhibitedUserAdapter;

public class ConversationBannedPostActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the add picker; onActivityResult maps it to op true in
     * updateProhibitedUsers.
     */
    private final static int REQUEST_CODE_ADD_USERS = 1000;

    /**
     * Request code for the removal picker; onActivityResult maps it to op false.
     */
    private final static int REQUEST_CODE_DELETE_USERS = 1001;

    private ImageButton backButton;

    private TextView titleView;

    private Switch bannedSwitch;

    private View staffLayout;

    private View deleteButton;

    private Conversation conversation;

    /**
     * Muted member ids as strings, first filled from the conversation's comma list and then
     * replaced after each successful server update; onClick sends them to the add picker.
     */
    private ArrayList<String> prohibitedUserIds = new ArrayList<>();

    private RecyclerView recyclerView;

    private ProhibitedUserAdapter userAdapter;

    /**
     * Leaves conversation null when there is no intent or no signed-in user, and onCreate then
     * closes the screen.
     */
    private void loadConversation() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // A missing extra gives -1, which is still passed to the database lookup.
        int conversationId = intent.getIntExtra("conversation_id", -1);
        MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
        if (currentUser == null) {
            return;
        }
        conversation = ChatDatabase.getInstance(this)
                                   .getConversation(conversationId, currentUser.getId());
        // The emptiness check matters because "".split(",") yields one empty entry; with "12,34"
        // the list becomes ["12", "34"].
        if (conversation != null && !TextUtils.isEmpty(conversation.getProhibitedUserIds())) {
            String[] split = conversation.getProhibitedUserIds()
                                         .split(",");
            for (String prohibitedUserId : split) {
                prohibitedUserIds.add(prohibitedUserId);
            }
        }
    }

    public static void start(Activity activity, int conversationId, int requestCode) {
        Intent intent = new Intent(activity, ConversationBannedPostActivity.class);
        intent.putExtra("conversation_id", conversationId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_banned_post);
        loadConversation();
        // Finishing here comes before initView, which would otherwise dereference the null
        // conversation.
        if (conversation == null) {
            finish();
            return;
        }
        initView();
        initData();
    }

    /**
     * op true adds the people and false removes them, sent as one comma list: persons 12 and 34
     * become "12,34". An empty or null list returns without a request.
     */
    private void updateProhibitedUsers(boolean op, List<ContactPeople> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (ContactPeople contactPeople : list) {
            if (stringBuilder.length()>0){
                stringBuilder.append(",");
            }
            stringBuilder.append(contactPeople.getPerson_id());
        }
        String prohibitedUserIds= stringBuilder.toString() ;
        ConversationService sixkitService =new ConversationService();
            sixkitService.setProhibitedUsers(conversation,op,prohibitedUserIds,
                new ServiceCallback(this) {

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    // The server's prohibited_user_ids array replaces local state rather than
                    // being merged: [12, 34, 56] becomes the string "12,34,56" and the list ["12",
                    // "34", "56"]. If the key is absent, nothing local changes.
                    @Override
                    public void success(Object result) {
                        JSONObject object = (JSONObject) result;
                        if (object.containsKey("prohibited_user_ids")){
                            JSONArray jsonArray = object.getJSONArray("prohibited_user_ids");
                            StringBuilder stringBuilder =new StringBuilder();
                            ConversationBannedPostActivity.this.prohibitedUserIds.clear();
                            for (int i=0;i<jsonArray.size();i++){
                                int memberId = jsonArray.getIntValue(i);
                                if (stringBuilder.length()>0){
                                    stringBuilder.append(",");
                                }
                                stringBuilder.append(memberId);
                                ConversationBannedPostActivity.this.prohibitedUserIds.add(String.valueOf(memberId));
                            }
                            conversation.setProhibitedUserIds(stringBuilder.toString());
                            // Saved before initData because initData rebuilds the visible list
                            // from the conversation's string.
                            ChatDatabase.getInstance(context).updateProhibitedUserIds(conversation);
                            initData();
                            // Only removals show a success toast; additions just redraw.
                            if (!op){
                                KitCommonUtils.showToast(ConversationBannedPostActivity.this,getString(R.string.mx_conversation_prohibited_delete_success),
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    }
                });
         }

    /**
     * Builds the display from the conversation's comma string, not from the prohibitedUserIds
     * field. Ids with no PersonCacheManager entry are skipped, so the list can hold fewer people
     * than the string names. When everyone is muted the list area is hidden and the adapter keeps
     * its previous data.
     */
    private void initData() {
        if (conversation == null) {
            return;
        }
        //全员是否禁言
        if (conversation.isProhibited()) {
            staffLayout.setVisibility(View.GONE);
        } else {
            staffLayout.setVisibility(View.VISIBLE);
            String prohibitedUserIds =conversation.getProhibitedUserIds();
            List<ContactPeople> data=new ArrayList<>();
            if (!TextUtils.isEmpty(prohibitedUserIds)){
                String[] ids = prohibitedUserIds.split(",");
                for (int i=0;i<ids.length;i++){

                    CachePerson cachePerson = PersonCacheManager.getInstance().getCachePerson(this, ids[i]);
                    if (cachePerson != null) {
                        ContactPeople contactPeople =new ContactPeople(IContact.ContactType.PEOPLE);
                        contactPeople.setPerson_id(cachePerson.getPersonID());
                        contactPeople.setPerson_name(cachePerson.getName());
                        contactPeople.setLogin_name(cachePerson.getLogin_name());
                        contactPeople.setAvatar_url(cachePerson.getAvatarUrlForDB());
                        data.add(contactPeople);
                    }
                }
            }
            // The delete button follows the resolved people, so it is hidden when every muted id
            // misses the cache even though the string is not empty.
            deleteButton.setVisibility(data.isEmpty()?View.GONE:View.VISIBLE);
            userAdapter.setNewData(data);
        }
    }

    private void initView() {
        backButton=findViewById(R.id.title_left_button);
        titleView=findViewById(R.id.title_name);
        backButton.setOnClickListener(view -> finish());
        titleView.setText(R.string.mx_conversation_banned_post_title);

        bannedSwitch = findViewById(R.id.allBannedSwitch);
        staffLayout = findViewById(R.id.llStaff);
        deleteButton = findViewById(R.id.tvDelete);
        recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        userAdapter = new ProhibitedUserAdapter(new ArrayList<>());
        recyclerView.setAdapter(userAdapter);


        // The initial state is set before the listener is attached, so opening the screen does not
        // fire a server request.
        bannedSwitch.setChecked(conversation.isProhibited());
        bannedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When offline this returns after the toast and leaves the conversation and
                // database untouched.
                if(!KitCommonUtils.isNetworkAvailable(ConversationBannedPostActivity.this)) {
                    KitCommonUtils.showToastResId(ConversationBannedPostActivity.this, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
                    return;
                }
                // The local flag and database row change before the server call is made, and
                // initData redraws at once without waiting for its reply.
                conversation.setProhibited(isChecked);
                ChatDatabase.getInstance(ConversationBannedPostActivity.this).updateProhibited(conversation);
                AppSessionState.getInstance().enterFullScreen();
                ConversationService service = new ConversationService();
                service.setProhibited(isChecked,conversation.getConversation_id(), new ServiceCallback(ConversationBannedPostActivity.this));
                initData();
            }
        });

        findViewById(R.id.tvAdd).setOnClickListener(this);
        findViewById(R.id.tvDelete).setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result, as from a picker closed without a choice, is ignored.
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_ADD_USERS || requestCode == REQUEST_CODE_DELETE_USERS) {
            // The picker's result is read as a serialized list of ContactPeople and cast without a
            // type check.
            List<ContactPeople> list =
                    (List<ContactPeople>) data.getSerializableExtra("conversation_people_result");
            if (list != null && !list.isEmpty()) {
                // The request code picks the operation: 1000 adds and 1001 removes.
                updateProhibitedUsers(requestCode == REQUEST_CODE_ADD_USERS, list);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tvAdd) {
            // The add picker allows multiple choice and receives the conversation plus one id list
            // built from the muted ids, the admin ids and the creator id.
            Intent intent = new Intent(this, ConversationAtPersonActivity.class);
            intent.putExtra("conversation_at_conversation", conversation);
            intent.putExtra("contact_peoples_title",
                            getString(R.string.mx_conversation_prohibited_choose_users));
            intent.putExtra("choice_mode_multiple", true);
            intent.putExtra("select_conversation_admins", false);
            String admin_user_ids = conversation.getAdmin_user_ids();
            ArrayList<String> admins = new ArrayList<>();
            if (!TextUtils.isEmpty(admin_user_ids)){
                admins.addAll(Arrays.asList(admin_user_ids.split(",")));
            }
            ArrayList<String> ids = new ArrayList<>();
            ids.addAll(prohibitedUserIds);
            // Example: muted "12", admins "5,6" and creator 1 give ["12", "5", "6", "1"];
            // duplicates are not removed.
            ids.addAll(admins);
            ids.add(String.valueOf(conversation.getCreator_id()));
            intent.putStringArrayListExtra("contact_vip_data_id", ids);
            startActivityForResult(intent, REQUEST_CODE_ADD_USERS);
        } else if (id == R.id.tvDelete) {
            // This guard checks the stored string, not the displayed list, so it still lets the
            // picker open when the muted ids could not be resolved to people.
            if (TextUtils.isEmpty(conversation.getProhibitedUserIds())) {
                KitCommonUtils.showToast(this, getString(R.string.mx_conversation_prohibited_people_is_empty),
                                         Toast.LENGTH_SHORT);
                return;
            }
            Intent intent = new Intent(this, ConversationAtPersonActivity.class);
            intent.putExtra("conversation_at_conversation", conversation);
            intent.putExtra("contact_peoples_title",
                            getString(R.string.mx_conversation_prohibited_delete_users));
            intent.putExtra("choice_mode_multiple", true);
            // This flag, with no id list, tells the picker to run in removal mode.
            intent.putExtra("conversation_delete_prohibited_users", true);
            startActivityForResult(intent, REQUEST_CODE_DELETE_USERS);
        }
    }
}
