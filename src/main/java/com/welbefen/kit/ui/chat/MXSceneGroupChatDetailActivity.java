/*
 * Configures a group chat built from one ChatTemplate passed in the "chat_template" extra, showing
 * its name, description and a banner of detail pages. memberList mixes WBPersonPO and
 * ContactDepartment entries behind a six-column grid, with an add-button placeholder at index 0
 * that opens the contact picker with current members preselected. Picker results are appended, and
 * refreshCreateBtn recomputes the create button after every change. Creating asks for
 * confirmation, then packs members, id strings, the optional name and the template id into a
 * result Intent that MXCreateChatActivity forwards to its caller.
 */
package com.welbefen.kit.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.roundedimageview.RoundedImageView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.bean.ChatTemplate;
import com.welbefen.kit.internal.im.bean.ChatTemplateDesDetail;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.zhouwei.mzbanner.MZBannerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.BannerHolder;
import unnamed.BannerHolderCreator;
import unnamed.CacheManager;
import unnamed.ChatMemberAdapter;
import unnamed.ItemClickListener;

public class MXSceneGroupChatDetailActivity extends BaseActivity {

    private ImageButton leftBtn;
    private TextView titleView;

    private TextView createChatBtn;

    private MZBannerView sceneChatInfoView;
    private TextView sceneTitleView;
    private TextView sceneDesView;
    private EditText chatNameInputView;
    private RecyclerView chatMemberGridView;
    private ChatTemplate chatTemplate;
    private ChatMemberAdapter adapter;

    /**
     * Adapter positions map directly to indexes here; index 0 is the add-button placeholder, and
     * every other entry is a chosen person or department.
     */
    private List<Serializable> memberList = new ArrayList<>();


    /**
     * A null Intent, such as from a cancelled picker, is ignored, and only request code 1001 from
     * the picker is handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (requestCode == 1001) {
            ContactsResult result = (ContactsResult) data.getSerializableExtra("result_for_choice");
            // Both values are only stored here and are forwarded in the final result when
            // non-empty.
            selectHistoryMessageIds = data.getStringExtra("select_history_message");
            callbackIndex = data.getStringExtra("callbackIndex");
            List<WBPersonPO> personResult = result.getPersonResult();
            List<ContactDepartment> departmentResult = result.getDepartmentResult();
            // New persons then departments are appended after the existing entries, so the
            // placeholder stays at index 0.
            memberList.addAll(personResult);
            memberList.addAll(departmentResult);
            adapter.notifyDataSetChanged();
            refreshCreateBtn();
        }

    }

    /**
     * Placeholder WBPersonPO flagged with setAddBtn(true); every member loop skips it.
     */
    private WBPersonPO addPerson;
    /**
     * MXCreateChatActivity compares incoming results against this code to recognise a finished
     * scene chat.
     */
    public static final int SCENE_GROUP_CHAT_REQUEST_CODE = 10001;

    public static void startForResult(Activity activity, ChatTemplate template) {
        Intent intent = new Intent(activity, MXSceneGroupChatDetailActivity.class);
        intent.putExtra("chat_template", template);
        // Always uses SCENE_GROUP_CHAT_REQUEST_CODE so the launching screen can match the result.
        activity.startActivityForResult(intent, SCENE_GROUP_CHAT_REQUEST_CODE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_scene_group_chat_detail_layout);
        leftBtn = (ImageButton) findViewById(R.id.title_left_button);
        titleView = (TextView) findViewById(R.id.title_name);
        leftBtn.setOnClickListener(v -> finish());

        createChatBtn = (TextView) findViewById(R.id.mx_scene_group_chat_btn);
        createChatBtn.setText(R.string.mx_scene_group_chat_create_btn);
        sceneChatInfoView = (MZBannerView) findViewById(R.id.mx_scene_chat_info_view);
        sceneTitleView = (TextView) findViewById(R.id.mx_scene_group_chat_title);
        sceneDesView = (TextView) findViewById(R.id.mx_scene_group_chat_des);

        chatNameInputView = (EditText) findViewById(R.id.mx_chat_name_input);
        chatMemberGridView = (RecyclerView) findViewById(R.id.mx_chat_member_grid_view);
        chatMemberGridView.setLayoutManager(new GridLayoutManager(this, 6));

        chatTemplate = (ChatTemplate) getIntent().getSerializableExtra("chat_template");
        // Without a template, onCreate stops here, before the placeholder, adapter and click
        // listeners are set.
        if (chatTemplate == null) {
            return;
        }
        titleView.setText(chatTemplate.getName());
        sceneTitleView.setText(chatTemplate.getName());
        sceneDesView.setText(chatTemplate.getDescribe());
        List<ChatTemplateDesDetail> detailList = chatTemplate.getDetail_page_explains();
        // The banner is shown only when the template has at least one detail page.
        if (detailList != null && !detailList.isEmpty()) {
            sceneChatInfoView.setPages(detailList, new BannerHolderCreator() {
                @Override
                public BannerHolder createViewHolder() {
                    return new BannerViewHolder();
                }

            });
            sceneChatInfoView.setVisibility(View.VISIBLE);
        } else {
            sceneChatInfoView.setVisibility(View.GONE);
        }

        // The first entry of the grid is the "add member" button
        addPerson = new WBPersonPO();
        addPerson.setAddBtn(true);
        memberList.add(addPerson);

        adapter = new ChatMemberAdapter(memberList);
        chatMemberGridView.setAdapter(adapter);
        // With only the placeholder in the list, this leaves the button grey and disabled.
        refreshCreateBtn();
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Serializable data = memberList.get(position);
                if (data instanceof WBPersonPO) {
                    WBPersonPO personPO = (WBPersonPO) data;
                    if (personPO.isAddBtn()) {
                        // Open the contact picker with the current members preselected
                        ArrayList<String> deptList = new ArrayList<>();
                        List<String> personList = new ArrayList<>();
                        // Builds the preselection from current entries as string ids, persons and
                        // departments separately, skipping the placeholder.
                        for (int i = 0; i < memberList.size(); i++) {
                            Serializable s = memberList.get(i);
                            if (s instanceof WBPersonPO) {
                                WBPersonPO p = (WBPersonPO) s;
                                if (!p.isAddBtn()) {
                                    personList.add(String.valueOf(p.getId()));
                                }
                            } else if (s instanceof ContactDepartment) {
                                ContactDepartment d = (ContactDepartment) s;
                                deptList.add(String.valueOf(d.getDept_id()));
                            }
                        }
                        ContactsParams params = new ContactsParams.Builder()
                                .setMode(101)
                                .setDeptSelectAble(true)
                                .setJudgeImPermission(true)
                                .setSelectDeptContainChild(true)
                                .setSelectedDepts(deptList)
                                .setSelectedPersons(personList)
                                .setAllowSelectSelf(false)
                                .build(MXSceneGroupChatDetailActivity.this);
                        ContactIntentAdapter.getInstance().startContactActivityForResult(MXSceneGroupChatDetailActivity.this, params, 1001);
                    } else {
                        // Tapping any real member removes it; List.remove(Object) drops the first
                        // entry equal to it, then the grid and button are refreshed.
                        memberList.remove(data);
                        adapter.notifyDataSetChanged();
                        refreshCreateBtn();
                    }
                } else {
                    memberList.remove(data);
                    adapter.notifyDataSetChanged();
                    refreshCreateBtn();
                }
            }
        });

        createChatBtn.setOnClickListener(v -> {
            // With no cached user or identity the click does nothing.
            UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
            if (currentUser != null && currentUser.getCurrentIdentity() != null) {
                int currentId = currentUser.getCurrentIdentity().getId();
                boolean existDept = false;
                int existNum = 0;
                // Counts persons other than the placeholder and the current user, stopping at the
                // first department; with current id 7 and members [add, 7, 12], existNum is 1, so
                // the toast appears, while [add, 12, 15] gives 2 and opens the dialog.
                for (int i = 0; i < memberList.size(); i++) {
                    Serializable s = memberList.get(i);
                    if (s instanceof ContactDepartment) {
                        existDept = true;
                        break;
                    } else if (s instanceof WBPersonPO) {
                        WBPersonPO p = (WBPersonPO) s;
                        if (!p.isAddBtn() && p.getId() != currentId) {
                            existNum++;
                        }
                    }
                }
                // A single other person without departments is not enough for a group chat
                if (existNum == 1 && !existDept) {
                    KitCommonUtils.showToastResIdShort(MXSceneGroupChatDetailActivity.this, R.string.mx_creat_scene_chat_num_error_tip);
                } else {
                    showEscalateDialog();
                }
            }

        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The banner is paused while the screen is in the background and started again in
        // onResume.
        if (sceneChatInfoView != null) {
            sceneChatInfoView.pause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sceneChatInfoView != null) {
            sceneChatInfoView.start();
        }
    }

    /**
     * Null until the picker returns; set from its result in onActivityResult.
     */
    private String callbackIndex;
    private String selectHistoryMessageIds;

    /**
     * Enables the create button when the list holds a real person or a department: [add] gives
     * false, so it is grey and disabled, and [add, person] gives true, so it uses the theme color
     * and is enabled.
     */
    private void refreshCreateBtn() {
        boolean hasMember = false;
        for (int i = 0; i < memberList.size(); i++) {
            Serializable s = memberList.get(i);
            if (s instanceof WBPersonPO) {
                WBPersonPO personPO = (WBPersonPO) s;
                if (personPO.isAddBtn()) {
                    continue;
                }
            } else if (!(s instanceof ContactDepartment)) {
                hasMember = false;
                continue;
            }
            hasMember = true;
        }
        if (hasMember) {
            // mutate() gives this drawable its own state, so the color filter does not change
            // other places that load the same resource.
            Drawable selectedBg = getResources().getDrawable(R.drawable.mx_create_scene_group_chat_btn_bg).mutate();
            selectedBg.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(this),
                    PorterDuff.Mode.SRC_IN);
            createChatBtn.setBackground(selectedBg);
            createChatBtn.setEnabled(true);
        } else {
            Drawable selectedBg = getResources().getDrawable(R.drawable.mx_create_scene_group_chat_btn_bg).mutate();
            selectedBg.setColorFilter(getResources().getColor(R.color.gray_100),
                    PorterDuff.Mode.SRC_IN);
            createChatBtn.setBackground(selectedBg);
            createChatBtn.setEnabled(false);
        }

    }

    /**
     * Confirmation before creating; the listener passed here builds the result and closes the
     * screen, and nothing is returned if no current user or identity is cached.
     */
    private void showEscalateDialog() {
        KitCommonUtils.showTextButtonsDialog(this, null, getString(R.string.mx_conversation_create_warn_dialog_message),
                getString(R.string.mx_conversation_create_warn_dialog_ok_message), getString(R.string.mx_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
                        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
                            int currentId = currentUser.getCurrentIdentity().getId();
                            String convName = chatNameInputView.getText().toString();
                            List<WBPersonPO> personList = new ArrayList<>();
                            List<ContactDepartment> departmentList = new ArrayList<>();
                            // The person id string starts with the current user and prefixes each
                            // member with a comma, while department ids each end with one: current
                            // id 7, persons 12 and 15 and department 3 give "7,12,15" and "3,".
                            StringBuffer sbPersonIds = new StringBuffer(String.valueOf(currentId));
                            StringBuffer sbDeptIds = new StringBuffer();
                            for (int i = 0; i < memberList.size(); i++) {
                                Serializable s = memberList.get(i);
                                if (s instanceof WBPersonPO) {
                                    WBPersonPO p = (WBPersonPO) s;
                                    if (p.isAddBtn()) continue;
                                    personList.add(p);
                                    sbPersonIds.append(",").append(p.getId());
                                } else if (s instanceof ContactDepartment) {
                                    ContactDepartment d = (ContactDepartment) s;
                                    departmentList.add(d);
                                    sbDeptIds.append(d.getDept_id()).append(",");
                                }
                            }
                            ContactsResult contactsResult = new ContactsResult();
                            contactsResult.setDepartmentResult(departmentList);
                            contactsResult.setPersonResult(personList);
                            contactsResult.setDeptidSB(sbDeptIds);
                            contactsResult.setUseridSB(sbPersonIds);
                            Intent intent = new Intent();
                            intent.putExtra("result_for_choice", contactsResult);
                            // The picker extras and the typed name are added only when non-empty,
                            // so absent keys mean no value.
                            if (!TextUtils.isEmpty(callbackIndex)) {
                                intent.putExtra("callbackIndex", callbackIndex);
                            }
                            if (!TextUtils.isEmpty(selectHistoryMessageIds)) {
                                intent.putExtra("select_history_message", selectHistoryMessageIds);
                            }
                            if (!TextUtils.isEmpty(convName)) {
                                intent.putExtra("conversation_name", convName);
                            }
                            // The template id is sent as a string; MXCreateChatActivity receives
                            // this Intent under code 10001 and returns it unchanged to its caller.
                            intent.putExtra("conv_scene_template_id", String.valueOf(chatTemplate.getId()));
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                }, null, true);
    }


    /**
     * Builds one banner page per ChatTemplateDesDetail, caching the three views in createView for
     * onBind to fill.
     */
    static class BannerViewHolder implements BannerHolder<ChatTemplateDesDetail> {
        private RoundedImageView mImageView;
        private TextView titleView;
        private TextView desView;

        @Override
        public View createView(Context context) {
            // Inflated without a parent view; the banner attaches the returned view itself.
            View view = LayoutInflater.from(context).inflate(R.layout.mx_scene_group_chat_info_item_layout, null);
            mImageView = (RoundedImageView) view.findViewById(R.id.mx_scene_chat_info_icon_view);
            titleView = (TextView) view.findViewById(R.id.mx_scene_chat_info_title_view);
            desView = (TextView) view.findViewById(R.id.mx_scene_chat_info_des_view);
            return view;
        }

        @Override
        public void onBind(Context context, int position, ChatTemplateDesDetail data) {
            // Null data leaves the page's views as they are.
            if (data != null) {
                String url = data.getDetail_photo_urls();
                // The image is loaded only for a non-empty URL, which is first passed through
                // ImageUtil.resolveUrl.
                if (!TextUtils.isEmpty(url)) {
                    ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(url), mImageView);
                }
                String title = data.getDetail_title();
                titleView.setText(title);
                String des = data.getDetail_info();
                desView.setText(des);
            }
        }
    }

}
