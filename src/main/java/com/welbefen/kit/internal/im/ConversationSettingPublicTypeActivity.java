/*
 * Lets the user pick the members of a new group chat and an optional chat template, then returns
 * the choice to the caller as a ContactsResult. onCreate fills selectedItems with an add-button
 * placeholder, the current user, an optional extra person from the cache and any preselected
 * contacts, and the member grid draws that list. Tapping the placeholder opens the contact picker,
 * whose results come back through onActivityResult and are appended. Tapping any other entry
 * removes it unless its id is in existingIds. Each member change calls refreshCreateBtn, and the
 * create button leads to finishWithResult, either directly or after a confirm dialog when a
 * template is chosen.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.bean.ChatTemplate;
import com.welbefen.kit.ui.chat.MXSelectChatTemplateActivity;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

import unnamed.ChatMemberAdapter;
import unnamed.CacheManager;
import unnamed.PersonCacheManager;
import unnamed.ItemClickListener;

public class ConversationSettingPublicTypeActivity
  extends BaseActivity
{
    /**
     * Column count of the member grid, matching the literal 5 given to GridLayoutManager in
     * onCreate.
     */
    private static final int GRID_SPAN_COUNT = 5;
    /**
     * Intent extra keys read in onCreate and written by startWithResult and startFromCordova;
     * EXTRA_PARAM carries either a ContactsParams or a plain String person id.
     */
    public static final String SELECT_RESULT_KEY = "select_result_intent_key";
    public static final String EXTRA_PARAM = "extra_param";
    /**
     * Request code for the template picker, handled in onActivityResult alongside the contact
     * picker's code 1001.
     */
    public static final int REQUEST_SELECT_TEMPLATE = 1321;
    private ImageButton backButton;
    private TextView titleView;
    private EditText nameEdit;
    private RecyclerView memberGrid;
    private TextView createButton;
    /**
     * Backing list for the member grid, holding both WBPersonPO and ContactDepartment entries in
     * this order: the add-button placeholder at index 0, the current user, the optional extra
     * person, then picked persons and departments.
     */
    private List<Serializable> selectedItems = new ArrayList();
    // ids of members that are always part of the chat and cannot be removed
    private List<String> existingIds = new ArrayList();
    private ChatMemberAdapter memberAdapter;
    /**
     * Placeholder entry flagged with setAddBtn(true); a tap on it opens the picker instead of
     * removing it, and it is skipped when counting or returning members.
     */
    private WBPersonPO addButtonItem;
    /**
     * Set only when EXTRA_PARAM holds a ContactsParams; onCreate reads the extra person id from it
     * through getOutCustomParam.
     */
    private ContactsParams contactsParams;
    private RelativeLayout templateLayout;
    private ImageView templateIcon;
    private TextView templateName;
    /**
     * Template chosen in the picker, or null for a normal chat; while it is null the create button
     * goes straight to finishWithResult.
     */
    private ChatTemplate selectedTemplate;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning without data skips both cases, so a pick that comes back with no Intent
        // changes nothing.
        if (data == null) {
            return;
        }
        switch (requestCode)
        {
            // Contact picker result, handled whatever the resultCode as long as data is present;
            // picked persons are appended before departments, after the entries already listed.
            case 1001:
                ContactsResult result = (ContactsResult)data.getSerializableExtra("result_for_choice");
                List<WBPersonPO> persons = result.getPersonResult();
                List<ContactDepartment> depts = result.getDepartmentResult();
                this.selectedItems.addAll(persons);
                this.selectedItems.addAll(depts);
                this.memberAdapter.notifyDataSetChanged();
                refreshCreateBtn();

                break;
            case REQUEST_SELECT_TEMPLATE:
                // Only RESULT_OK changes the template; the normal-chat flag restores the icon and
                // text set in onCreate and clears selectedTemplate.
                if (RESULT_OK == resultCode) {
                    boolean isNormalChatTemplate = data.getBooleanExtra("is_normal_chat", false);
                    if (isNormalChatTemplate)
                    {
                        this.templateIcon.setImageResource(R.drawable.icon_create_group);
                        this.templateName.setText(R.string.mx_create_chat_normal_tip);
                        this.selectedTemplate = null;
                    }
                    else
                    {
                        this.selectedTemplate = ((ChatTemplate)data.getSerializableExtra("chat_template"));
                        String url = this.selectedTemplate.getIcon_url();
                        // With an empty icon URL the previous icon stays in place while the name
                        // still changes.
                        if (!TextUtils.isEmpty(url)) {
                            ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(url), this.templateIcon);
                        }
                        this.templateName.setText(this.selectedTemplate.getName());
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mx_conversation_public_type_layout);
        this.titleView = ((TextView)findViewById(R.id.title_name));
        this.backButton = ((ImageButton)findViewById(R.id.title_left_button));
        // Finishes with result code 5, the same code the back key uses in onKeyDown.
        this.backButton.setOnClickListener(v -> {
            ConversationSettingPublicTypeActivity.this.setResult(5);
            ConversationSettingPublicTypeActivity.this.finish();
        });
        this.titleView.setText(R.string.mx_conversation_setting_invite_person_title);

        this.nameEdit = ((EditText)findViewById(R.id.mx_chat_name_view));

        this.createButton = ((TextView)findViewById(R.id.mx_group_chat_create_btn));

        this.memberGrid = ((RecyclerView)findViewById(R.id.mx_chat_member_grid_view));

        this.templateLayout = ((RelativeLayout)findViewById(R.id.mx_chat_template_view));
        this.templateIcon = ((ImageView)findViewById(R.id.mx_chat_template_icon));
        this.templateName = ((TextView)findViewById(R.id.mx_chat_template_name));

        this.memberGrid.setLayoutManager(new GridLayoutManager(this, 5));
        this.memberGrid.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);

                // Gives each grid cell 14dp of space below it, converted to pixels for this
                // screen.
                outRect.bottom = (WindowUtils.dip2px(ConversationSettingPublicTypeActivity.this, 14.0F) - 0);
            }
        });
        // Starts in normal-chat mode; onActivityResult swaps these when a template is picked.
        this.templateIcon.setImageResource(R.drawable.icon_create_group);
        this.templateName.setText(R.string.mx_create_chat_normal_tip);

        ContactsResult contactsResult = (ContactsResult)getIntent().getSerializableExtra("select_result_intent_key");

        // EXTRA_PARAM is a ContactsParams when the screen is started by startWithResult, and a
        // String person id when it is started by startFromCordova.
        Serializable extraParam = getIntent().getSerializableExtra("extra_param");
        if (extraParam instanceof ContactsParams) {
            this.contactsParams = (ContactsParams)extraParam;
        }

        // The placeholder is added first and nothing inserts ahead of it, so it stays at position
        // 0 of the grid.
        this.addButtonItem = new WBPersonPO();
        this.addButtonItem.setAddBtn(true);
        this.selectedItems.add(this.addButtonItem);

        UserAccount account = CacheManager.getInstance().getCurrentUser();
        // The adapter, the template row listener and the create button listener are set up only
        // for a logged-in identity; without one the grid has no adapter and those controls do
        // nothing.
        if ((account != null) && (account.getCurrentIdentity() != null))
        {
            int currentUserId = account.getCurrentIdentity().getId();

            WBPersonPO currentPerson = new WBPersonPO();
            currentPerson.setAddBtn(false);
            currentPerson.setId(currentUserId);
            currentPerson.setAvatar_url(account.getCurrentIdentity().getAvatar_url());
            currentPerson.setName(account.getCurrentIdentity().getName());
            this.selectedItems.add(currentPerson);

            // Putting the id in existingIds makes the current user unremovable and keeps it out of
            // refreshCreateBtn's check and out of finishWithResult's person list.
            this.existingIds.add(String.valueOf(currentUserId));

            // The extra person id comes from the String extra when there is one, otherwise from
            // the ContactsParams' out custom parameter.
            String strUserID = (extraParam instanceof String) ? (String)extraParam : this.contactsParams.getOutCustomParam();
            if (!TextUtils.isEmpty(strUserID))
            {
                CachePerson cachePerson = PersonCacheManager.getInstance().getCachePerson(this, strUserID);
                // If the id is not in the person cache, no extra member is shown and the id is not
                // locked.
                if (cachePerson != null)
                {
                    WBPersonPO outPerson = new WBPersonPO();
                    outPerson.setName(cachePerson.getName());
                    outPerson.setId(cachePerson.getPersonID());
                    outPerson.setAvatar_url(cachePerson.getAvatar_url());
                    outPerson.setAddBtn(false);
                    this.selectedItems.add(outPerson);

                    // Locks the extra person by the string that was looked up, which
                    // refreshCreateBtn and finishWithResult compare against
                    // String.valueOf(getId()).
                    this.existingIds.add(strUserID);
                }
            }
            this.memberAdapter = new ChatMemberAdapter(this.selectedItems);
            this.memberGrid.setAdapter(this.memberAdapter);

            // Preselected contacts from the intent are appended after the fixed members;
            // startFromCordova passes empty lists here.
            List<WBPersonPO> persons = contactsResult.getPersonResult();
            List<ContactDepartment> depts = contactsResult.getDepartmentResult();
            this.selectedItems.addAll(persons);
            this.selectedItems.addAll(depts);
            this.memberAdapter.notifyDataSetChanged();
            refreshCreateBtn();

            // Opens the template picker; its choice returns through onActivityResult with
            // REQUEST_SELECT_TEMPLATE.
            this.templateLayout.setOnClickListener(v -> MXSelectChatTemplateActivity.startForResult(ConversationSettingPublicTypeActivity.this, REQUEST_SELECT_TEMPLATE));
            this.memberAdapter.setOnItemClickListener(new ItemClickListener()
            {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position)
                {
                    // position is used directly as an index into selectedItems, so the grid order
                    // and the list order must match.
                    final Serializable item = ConversationSettingPublicTypeActivity.this.selectedItems.get(position);
                    if ((item instanceof WBPersonPO))
                    {
                        WBPersonPO person = (WBPersonPO)item;
                        if (person.isAddBtn())
                        {
                            // The add button collects every listed person id, locked members
                            // included, and every department id, and passes them to the picker as
                            // already selected; results return with request code 1001.
                            ArrayList<String> selectedDepts = new ArrayList();
                            List<String> selectedPersons = new ArrayList();
                            for (int i = 0; i < ConversationSettingPublicTypeActivity.this.selectedItems.size(); i++)
                            {
                                Object selectedItem = ConversationSettingPublicTypeActivity.this.selectedItems.get(i);
                                if ((selectedItem instanceof WBPersonPO))
                                {
                                    WBPersonPO selectedPerson = (WBPersonPO)selectedItem;
                                    if (!selectedPerson.isAddBtn()) {
                                        selectedPersons.add(String.valueOf(selectedPerson.getId()));
                                    }
                                }
                                else if ((selectedItem instanceof ContactDepartment))
                                {
                                    selectedDepts.add(String.valueOf(((ContactDepartment)selectedItem).getDept_id()));
                                }
                            }
                            // Mode 101 with department selection that includes child departments,
                            // IM permission checks, and selecting oneself disallowed.
                            ContactsParams params = new ContactsParams.Builder().setMode(101).setDeptSelectAble(true).setJudgeImPermission(true).setSelectDeptContainChild(true).setSelectedDepts(selectedDepts).setSelectedPersons(selectedPersons).setAllowSelectSelf(false).build(ConversationSettingPublicTypeActivity.this);
                            ContactIntentAdapter.getInstance().startContactActivityForResult(ConversationSettingPublicTypeActivity.this, params, 1001);
                        }
                        else
                        {
                            // Locked members ignore the tap; any other person is removed and the
                            // create button is re-evaluated.
                            int id = person.getId();
                            if (ConversationSettingPublicTypeActivity.this.existingIds.contains(String.valueOf(id))) {
                                return;
                            }
                            // remove(Object) drops the first element equal to item, not
                            // necessarily the one at position.
                            ConversationSettingPublicTypeActivity.this.selectedItems.remove(item);
                            adapter.notifyDataSetChanged();
                            ConversationSettingPublicTypeActivity.this.refreshCreateBtn();
                        }
                    }
                    else
                    {
                        // Departments have no lock and are always removed on tap.
                        ConversationSettingPublicTypeActivity.this.selectedItems.remove(item);
                        adapter.notifyDataSetChanged();
                        ConversationSettingPublicTypeActivity.this.refreshCreateBtn();
                    }
                }
            });
            // A chosen template first asks for confirmation through showEscalateDialog; a normal
            // chat returns at once.
            this.createButton.setOnClickListener(v -> {
                if (ConversationSettingPublicTypeActivity.this.selectedTemplate == null) {
                    ConversationSettingPublicTypeActivity.this.finishWithResult();
                } else {
                    ConversationSettingPublicTypeActivity.this.showEscalateDialog();
                }
            });
        }
    }

    /**
     * Builds the ContactsResult sent back to the caller and does nothing when no identity is
     * logged in. Members in existingIds are left out of personResult, but the current user's id
     * always leads useridSB. Persons are joined with a leading comma and departments with a
     * trailing one. Example: current user 7, picked persons 12 and 15 and departments 3 and 4 give
     * useridSB "7,12,15" and deptidSB "3,4," with a trailing comma.
     */
    private void finishWithResult()
    {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if ((account != null) && (account.getCurrentIdentity() != null))
        {
            int currentUserId = account.getCurrentIdentity().getId();
            String name = this.nameEdit.getText().toString();

            List<WBPersonPO> personResult = new ArrayList<>();
            List<ContactDepartment> deptResult = new ArrayList<>();
            StringBuffer useridSB = new StringBuffer(String.valueOf(currentUserId));
            StringBuffer deptidSB = new StringBuffer();
            for (int i = 0; i < this.selectedItems.size(); i++)
            {
                Object item = this.selectedItems.get(i);
                if ((item instanceof WBPersonPO))
                {
                    WBPersonPO person = (WBPersonPO)item;
                    if (!person.isAddBtn())
                    {
                        int id = person.getId();
                        if (!this.existingIds.contains(String.valueOf(id)))
                        {
                            personResult.add(person);

                            useridSB.append(",");
                            useridSB.append(id);
                        }
                    }
                }
                else if ((item instanceof ContactDepartment))
                {
                    ContactDepartment dept = (ContactDepartment)item;
                    deptResult.add(dept);

                    deptidSB.append(dept.getDept_id());
                    deptidSB.append(",");
                }
            }
            ContactsResult result = new ContactsResult();
            result.setDepartmentResult(deptResult);
            result.setPersonResult(personResult);
            result.setDeptidSB(deptidSB);
            result.setUseridSB(useridSB);
            Intent intent = new Intent();
            intent.putExtra("result_for_choice", result);
            // The name extra is left out when the field is empty.
            if (!TextUtils.isEmpty(name)) {
                intent.putExtra("conversation_name", name);
            }
            if (this.selectedTemplate != null) {
                // The template id is sent as a String, and only when a template is chosen.
                intent.putExtra("conv_scene_template_id", String.valueOf(this.selectedTemplate.getId()));
            }
            // -1 is Activity.RESULT_OK.
            setResult(-1, intent);
            finish();
        }
    }

    private void showEscalateDialog()
    {
        // The listener passed here calls finishWithResult; the other listener is null, so that
        // button only dismisses the dialog and the screen stays open.
        KitCommonUtils.showTextButtonsDialog(this, null, getString(R.string.mx_conversation_create_warn_dialog_message), getString(R.string.mx_conversation_create_warn_dialog_ok_message), getString(R.string.mx_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ConversationSettingPublicTypeActivity.this.finishWithResult();
            }
        }, null, true);
    }

    /**
     * Scans selectedItems and recolours the create button, using the theme colour when it is
     * enabled and gray_100 when it is disabled.
     */
    private void refreshCreateBtn()
    {
        // the button is enabled only when a removable member or a department is selected
        boolean enable = false;
        for (int i = 0; i < this.selectedItems.size(); i++)
        {
            Object item = this.selectedItems.get(i);
            if ((item instanceof WBPersonPO))
            {
                WBPersonPO person = (WBPersonPO)item;
                int id = person.getId();
                // The placeholder and locked members are skipped without changing enable.
                if ((person.isAddBtn()) || (this.existingIds.contains(String.valueOf(id)))) {
                    continue;
                }
            }
            else
            {
                if (!(item instanceof ContactDepartment)) {
                    enable = false;
                    continue;
                }
            }
            enable = true;
        }
        if (enable)
        {
            // mutate() gives this button its own drawable state, so the colour filter does not
            // reach other users of the same resource.
            Drawable background = getResources().getDrawable(R.drawable.mx_create_scene_group_chat_btn_bg).mutate();
            background.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(this), PorterDuff.Mode.SRC_IN);
            this.createButton.setBackground(background);
            this.createButton.setEnabled(true);
        }
        else
        {
            Drawable background = getResources().getDrawable(R.drawable.mx_create_scene_group_chat_btn_bg).mutate();
            background.setColorFilter(getResources().getColor(R.color.gray_100), PorterDuff.Mode.SRC_IN);
            this.createButton.setBackground(background);
            this.createButton.setEnabled(false);
        }
    }

    /**
     * Entry point from native screens, with preselected contacts and ContactsParams whose out
     * custom parameter can name an extra locked member.
     */
    public static void startWithResult(Activity activity, int requestCode, ContactsResult contactsResult, ContactsParams params)
    {
        Intent intent = new Intent(activity, ConversationSettingPublicTypeActivity.class);
        intent.putExtra("select_result_intent_key", contactsResult);
        intent.putExtra("extra_param", params);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Entry point from a Cordova plugin: outCustomParam becomes the String EXTRA_PARAM, and an
     * empty ContactsResult gives onCreate lists to append. The result goes back to the plugin
     * through the Cordova interface.
     */
    public static void startFromCordova(CordovaPlugin handler, Activity fromActivity, CordovaInterface callerCordovaInterface, int requestCode, String outCustomParam)
    {
        Intent intent = new Intent(fromActivity, ConversationSettingPublicTypeActivity.class);
        intent.putExtra("extra_param", outCustomParam);
        ContactsResult emptyResult = new ContactsResult();
        emptyResult.setPersonResult(new ArrayList<>());
        emptyResult.setDepartmentResult(new ArrayList<>());
        intent.putExtra("select_result_intent_key", emptyResult);
        callerCordovaInterface.startActivityForResult(handler, intent, requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // It behaves like the title back button and returns result
            // code 5.
            case KeyEvent.KEYCODE_BACK:
                setResult(5);
                finish();
                return true;
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
