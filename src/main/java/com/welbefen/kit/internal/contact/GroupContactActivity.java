/*
 * Lists the current user's group conversations and either opens the one tapped or, when started
 * with the share extra, sends a pending text or image payload into it. loadConversations syncs
 * conversations from ConversationService. refreshList then turns them into CorporateChat rows
 * through buildCorporateChats, and onLoad redraws the list, footer and search controls. The
 * needsReload flag decides whether refreshList syncs first: it starts true, the sync result clears
 * it, and onStop sets it again. While sharing, a MessageSender listener counts the successful
 * sends against totalShareCount, and the sharing flag blocks leaving the screen until the sends
 * end.
 */
package com.welbefen.kit.internal.contact;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.CorporateChat;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXSearchView;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.AttachmentItem;
import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ConversationListAdapter;
import unnamed.MessageSender;
import unnamed.MessageSender.MessageSendListener;
import unnamed.PersonCacheManager;

public class GroupContactActivity extends BaseActivity {
    private ListView listView = null;
    protected TextView noDataView = null;
    private TextView titleView = null;
    private ImageButton leftButton = null;
    protected List<CorporateChat> corporateChats = new ArrayList<CorporateChat>();
    /**
     * -999 marks an id that is not known yet; buildCorporateChats tries again to read
     * currentUserId when it still holds this value.
     */
    protected int currentUserId = -999;
    protected int userId = -999;
    private int networkId = -999;

    /**
     * Boolean intent extra that turns taps into share targets instead of opening the conversation.
     */
    public static final String SELECT_FOR_SHARE_EXTRA = "isSelectForShare";
    private boolean selectForShare = false;
    /**
     * Read from the "app2app_data_type" extra: 0 shares text, 1 shares one image, 2 shares several
     * images.
     */
    private int dataType = 0;
    /**
     * True from startShare until a send ends, fails or is rejected; while true, back and the title
     * button do not finish the screen.
     */
    private boolean sharing = false;
    protected ProgressBar progressBar = null;
    private MessageSendListener shareListener = null;
    /**
     * totalShareCount is set before sending and sentCount is counted up by the share listener; the
     * success dialog appears when they match.
     */
    private int totalShareCount = 0;
    private int sentCount = 0;
    private ConversationListAdapter adapter;
    private View footerView = null;
    protected TextView footerCountView = null;
    protected LinearLayout searchLayout = null;
    private View searchButton;
    private View titleDivider;
    /**
     * Passes the whole current row list to the search screen, so the search runs over what is
     * already loaded; the Serializable cast holds because corporateChats is an ArrayList.
     */
    private final View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), GroupContactSearchActivity.class);
            intent.putExtra("group_contact_list", (Serializable) corporateChats);
            intent.putExtra("is_corporate_chat", corporateChatMode);
            intent.putExtra("user_id", userId);
            startActivity(intent);
        }
    };

    protected TextView noCorporateChatView;
    protected boolean corporateChatMode = false;
    protected int titleResId = R.string.mx_multi_chat;

    /**
     * True means the next refreshList syncs from the server before drawing.
     */
    private boolean needsReload = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_group_contact);
        // Both the user id and the network id come from the current identity; if there is none,
        // they stay at -999.
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (null != userAccount && null != userAccount.getCurrentIdentity()) {
            currentUserId = userAccount.getCurrentIdentity().getId();
            networkId = userAccount.getCurrentIdentity().getNetwork_id();
        }
        Intent intent = getIntent();
        selectForShare = intent.getBooleanExtra(SELECT_FOR_SHARE_EXTRA, false);
        // Runs before any view is set up, because the code below reads corporateChatMode and
        // titleResId, which handleIntent can set.
        handleIntent();
        titleDivider = findViewById(R.id.mx_system_title_divide_view);
        noDataView = (TextView) findViewById(R.id.nodata);
        noCorporateChatView = (TextView) findViewById(R.id.tvNoCorporateChat);

        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(titleResId);

        searchLayout = (LinearLayout) findViewById(R.id.search_btn);
        searchButton = findViewById(R.id.mx_search_btn);
        // Corporate mode uses the search button in the title bar, while the other mode shows the
        // full search bar above the list.
        if (corporateChatMode) {
            searchLayout.setVisibility(View.GONE);

            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(searchClickListener);
            titleDivider.setVisibility(View.VISIBLE);
        } else {
            searchLayout.setVisibility(View.VISIBLE);

            searchLayout.setOnClickListener(searchClickListener);
            titleDivider.setVisibility(View.GONE);
        }
        MXSearchView searchView = (MXSearchView) findViewById(R.id.searchView);
        progressBar = (ProgressBar) findViewById(R.id.firstloading);
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                handleBackPressed();
            }
        });

        listView = (ListView) findViewById(R.id.list);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated with no parent, so the layout params are set by hand; the height is 55dp
        // converted to pixels for this screen.
        footerView = layoutInflater.inflate(R.layout.mx_group_contact_footer, null);
        footerCountView = (TextView) footerView.findViewById(R.id.contact_count);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                WindowUtils.dip2px(this, 55));
        footerView.setLayoutParams(params);
        adapter = new ConversationListAdapter(this, corporateChats);
        adapter.setCorporateChatMode(corporateChatMode);
        // The footer is added before setAdapter and passed as not selectable; its row index equals
        // corporateChats.size(), which the click handlers check for.
        listView.addFooterView(footerView, null, false);
        listView.setAdapter(adapter);
        if (selectForShare) {
            dataType = getIntent().getIntExtra("app2app_data_type", 0);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // With 3 chats, rows 0 to 2 are conversations and row 3 is the footer, so a
                    // tap at position 3 is ignored.
                    if (position == corporateChats.size()) {
                        return;
                    }
                    // A row with no conversation attached gives startShare a null, which it
                    // ignores.
                    startShare(corporateChats.get(position).mConversation);
                }
            });
        } else {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == corporateChats.size()) {
                        return;
                    }
                    final CorporateChat corporateChat = corporateChats.get(position);
                    Conversation conversation = corporateChat.mConversation;
                    corporateChat.currentUserId = currentUserId;
                    // A row without a conversation is first looked up in the local database by cid
                    // and user id. In corporate mode a miss is fetched from the server instead. In
                    // the other mode a miss does nothing. A found conversation is stored on the
                    // row, so the next tap opens it directly.
                    if (null == conversation) {
                        Conversation conversationInfo = ChatDatabase.getInstance(getApplication()).getConversation(corporateChat.getCid(), currentUserId);

                        if (corporateChatMode && null == conversationInfo) {
                            MXLog.log("mxdebug", "---> [GroupContactActivity][setOnItemClickListener](getConversationInfo) userIdsOnly false");
                            new ConversationService().fetchOcuList(corporateChat.getCid(), networkId, new ServiceCallback(view.getContext()) {

                                @Override
                                public void success(Object event) {
                                    if (null != event) {
                                        Conversation conversation = (Conversation) event;
                                        corporateChat.mConversation = conversation;
                                        openConversation(conversation);
                                    }
                                }
                            });
                        } else if (null != conversationInfo) {
                            corporateChat.mConversation = conversationInfo;
                            openConversation(conversationInfo);
                        }

                    } else {
                        openConversation(conversation);
                    }
                }
            });

            // Long press to delete is offered only when not sharing.
            listView.setOnItemLongClickListener(new ItemLongClickListener(this));
        }
        // Corporate mode loads once here. The other mode loads in onResume instead and, when it
        // shares, registers the share listener.
        if (corporateChatMode) {
            // Corporate mode fills the list once at creation. Because onResume skips it, returning
            // to the screen does not sync again.
            refreshList();
        } else if (selectForShare) {
            shareListener = new MessageSendListener() {

                @Override
                public void onFileProgressUpdate(final ConversationMessage msg, final AttachmentItem att) {

                }

                @Override
                public void onMessageReplySuccess(Conversation conversation, ConversationMessage message) {
                    AppSessionState.getInstance().enterFullScreen();
                    KitCommonUtils.showToast(GroupContactActivity.this, getString(R.string.mx_toast_share_share_success), Toast.LENGTH_SHORT);
                    // Each successful reply counts once; with 3 images, the toasts show three
                    // times and the dialog opens after the third.
                    sentCount++;
                    if (sentCount == totalShareCount) {
                        sharing = false;
                        progressBar.setVisibility(View.GONE);
                        showShareSuccessDialog();
                    }
                }

                @Override
                public void onNewConversationSuccess(Conversation conversation) {
                }

                @Override
                public void onMessageSendFail(MXError error) {
                    // An error message is shown only if it is non-blank; in every case the
                    // counters are reset and the screen closes.
                    if (null != error && null != error.getMessage() && error.getMessage().trim().length() > 0) {
                        KitCommonUtils.showToast(GroupContactActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT);
                    }
                    sharing = false;
                    progressBar.setVisibility(View.GONE);
                    sentCount = 0;
                    totalShareCount = 0;
                    finish();
                }
            };
            MessageSender.getInstance().addMessageSendListener(shareListener);

        }
    }

    /**
     * Asks where to go after a finished share. The first button just closes this screen, and the
     * second switches to the main screen first. The dialog cannot be cancelled, so one of the
     * buttons must be chosen.
     */
    private void showShareSuccessDialog() {
        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setMessage(getString(R.string.mx_share_message_success));
        builder.setPositiveButton(R.string.mx_share_message_success_return, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                sharing = false;
                GroupContactActivity.this.finish();
                dialog.dismiss();
            }
        });
        // The stay button's label is formatted with the app name.
        builder.setNegativeButton(getString(R.string.mx_share_message_success_stay, getString(R.string.mx_app_name)),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppSessionState.getInstance().enterFullScreen();
                        sharing = false;
                        MXKit.getInstance().switchToMainScreen(GroupContactActivity.this);
                        GroupContactActivity.this.finish();
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Splits the comma-separated interlocutor ids and builds one contact per id from the person
     * cache. For example, "12,34" gives two ContactPeople in that order. It returns null, not an
     * empty list, when the id string is null or empty.
     */
    private List<ContactPeople> buildContactPeople(Conversation conversation) {

        List<ContactPeople> contactPeopleList = null;
        String member_ids = conversation.getInterlocutor_user_ids();
        if (null != member_ids && !"".equals(member_ids)) {
            contactPeopleList = new ArrayList<ContactPeople>();
            String[] userIds = member_ids.split(",");
            for (int i = 0; i < userIds.length; i++) {
                ContactPeople contactPeople = new ContactPeople(IContact.ContactType.PEOPLE);
                CachePerson person = PersonCacheManager.getInstance().getCachePerson(this, userIds[i]);
                contactPeople.setAvatar_url(person.getAvatarUrlForDB());
                contactPeople.setPerson_id(person.getPersonID());
                contactPeople.setPerson_name(person.getName());
                contactPeople.setPinyin(person.getPinyin());
                contactPeople.setShort_pinyin(person.getShort_pinyin());
                contactPeople.setLogin_name(person.getLogin_name());
                contactPeopleList.add(contactPeople);
            }
        }
        return contactPeopleList;
    }

    protected void handleIntent() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key super.onKeyDown is skipped, so the screen only closes through
        // handleBackPressed and stays open while sharing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return handleBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean handleBackPressed() {
        if (sharing) {
            return false;
        }
        finish();
        return true;
    }

    private void startShare(Conversation conversation) {
        // The flag is set before sending so back is blocked until a listener callback or an
        // oversize or unresolved image path clears it.
        if (null != conversation) {
            sharing = true;
            progressBar.setVisibility(View.VISIBLE);
            sendPendingContent(conversation);
        }
    }

    /**
     * Redraws from corporateChats. With rows present, the footer is shown and search is enabled
     * according to the mode. With no rows, the empty view shows, the search bar is hidden, the
     * divider is shown and the search button is disabled, whatever the mode.
     */
    protected void onLoad() {
        if (corporateChats != null && corporateChats.size() > 0) {
            noDataView.setVisibility(View.GONE);

            adapter.notifyDataSetChanged();

            footerView.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(corporateChatMode ? View.GONE : View.VISIBLE);
            titleDivider.setVisibility(corporateChatMode ? View.VISIBLE : View.GONE);
            searchButton.setEnabled(true);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);

            searchLayout.setVisibility(View.GONE);
            titleDivider.setVisibility(View.VISIBLE);
            searchButton.setEnabled(false);
        }
    }

    /**
     * refreshConversation fills the intent before the conversation itself is added. In corporate
     * mode, CLEAR_TOP brings an open ConversationActivity forward instead of stacking a new one.
     */
    private void openConversation(Conversation conversation) {
        Intent intent = new Intent(this, ConversationActivity.class);
        KitCommonUtils.refreshConversation(this, conversation, intent);
        intent.putExtra("conversation_object", conversation);
        if (corporateChatMode) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
    }

    /**
     * Returns null when nothing has been synced yet. Otherwise it builds one row per synced
     * conversation, in sync order, and prefers the local database copy over the server copy when
     * one exists for that id.
     */
    private List<CorporateChat> buildCorporateChats() {
        if (null == conversations || conversations.isEmpty()) {
            return null;
        }
        // The user id may have been missing at creation, so it is read again here before the rows
        // are built.
        if (currentUserId == -999) {
            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
            if (null != userAccount && null != userAccount.getCurrentIdentity()) {
                currentUserId = userAccount.getCurrentIdentity().getId();
            }

        }
        List<CorporateChat> sectionList = new ArrayList<CorporateChat>();
        for (Conversation conversation : conversations) {
            Conversation conversationInfo = ChatDatabase.getInstance(this).getConversationById(conversation.getConversation_id());
            if (null != conversationInfo) {
                sectionList.add(CorporateChat.mergeConversation(this, conversationInfo));
            } else {
                sectionList.add(CorporateChat.mergeConversation(this, conversation));
            }
        }

        return sectionList;
    }

    /**
     * Empty until the first sync succeeds, then replaced by the sync result.
     */
    private List<Conversation> conversations = new ArrayList<Conversation>();

    private void loadConversations() {
        progressBar.setVisibility(View.VISIBLE);
        ConversationService conversationService = new ConversationService();
        // needsReload is cleared before refreshList runs. Without that, refreshList would call
        // loadConversations again and the sync would repeat without end.
        conversationService.syncConversations(new ServiceCallback(this) {

            @Override
            public void success(Object event) {
                conversations = (List) event;
                needsReload = false;
                AppSessionState.getInstance().deactivate();
                progressBar.setVisibility(View.GONE);
                refreshList();
            }

            @Override
            public void failure(MXError error) {
                // needsReload stays true on failure, so the next refreshList, for example on
                // resume, tries the sync again; meanwhile the existing rows are redrawn.
                super.failure(error);
                progressBar.setVisibility(View.GONE);
                onLoad();
            }
        });
    }

    /**
     * 发送需要转发的功能
     */
    private void sendPendingContent(Conversation c) {
        String content = null;
        ConversationMessage message = null;
        // The payload comes from AppSessionState, and its type must match dataType: a Uri, a List
        // of Uri, or a String.
        switch (dataType) {
            // single image
            case 1:
                Uri uri = (Uri) AppSessionState.getInstance().getPayload();
                // The counters are reset for each share, so a second share does not add to an
                // earlier total.
                totalShareCount = 1;
                sentCount = 0;
                sendUriContent(uri, c);
                break;
            // multiple images
            case 2:
                List<Uri> imageUris = (List<Uri>) AppSessionState.getInstance().getPayload();
                // Each image is sent as its own file message, and the expected count equals the
                // number of URIs.
                totalShareCount = imageUris.size();
                sentCount = 0;
                for (int i = 0; i < imageUris.size(); i++) {
                    Uri u = imageUris.get(i);
                    if (i == imageUris.size() - 1) {
                        sendUriContent(u, c);
                    } else {
                        sendUriContent(u, c);
                    }
                }
                break;
            // text
            case 0:
                // Text goes out as one message, with shareListener passed directly to
                // sendTextMessage.
                content = (String) AppSessionState.getInstance().getPayload();
                message = new ConversationMessage();
                message.setConversation_id(c.getConversation_id());
                message.setBody_text(content);
                totalShareCount = 1;
                sentCount = 0;
                MessageSender.getInstance().sendTextMessage(this, c, message, shareListener);
                break;
        }
    }

    /**
     * Turns an image URI into a compressed local file and sends it as a file message. Other
     * schemes, or a content URI with no data path, leave filepath null and end the share without
     * sending.
     */
    private void sendUriContent(Uri uri_target, Conversation c) {
        String filepath = null;
        if (uri_target.toString().startsWith("file://")) {
            String uri_str = uri_target.toString();
            filepath = KitCommonUtils.compressImageDefault(uri_str.replaceAll("file://", ""));
        } else if (uri_target.toString().startsWith("content://")) {
            // Looks up the file path in the MediaStore data column; a missing cursor, an empty
            // result or a missing column leaves filepath null.
            Cursor cursor = this.managedQuery(Uri.parse(uri_target.toString()), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (null != cursor && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (dataIndex >= 0) {
                    filepath = cursor.getString(dataIndex);
                }
            }

            if (null != filepath && !"".equals(filepath)) {
                filepath = KitCommonUtils.compressImageDefault(filepath);
            }
        }

        if (null != filepath) {
            // A non-zero result from checkAttachmentSize means the file is too large; the dialog
            // shows the upload limit in MB, and sharing ends here.
            if (KitCommonUtils.checkAttachmentSize(GroupContactActivity.this, filepath) != 0) {
                int maxSizeMb = KitCommonUtils.getUploadMaxSizeMb();
                KitCommonUtils.showMessageDialog(GroupContactActivity.this, null, String.format(getResources().getString(
                        R.string.mx_attachement_oversize), maxSizeMb));
                sharing = false;
                progressBar.setVisibility(View.GONE);
                return;
            }

            ConversationMessage message = new ConversationMessage();
            if (c != null)
                message.setConversation_id(c.getConversation_id());
            // The thumbnail points at the compressed local file, so the message can show it before
            // upload.
            message.setThumbnail_url("file://" + filepath);
            List<UploadFile> files = new ArrayList<UploadFile>();
            UploadFile file = new UploadFile(new File(filepath));
            // The upload name is the current time in milliseconds plus ".jpg", whatever the source
            // file was called.
            file.setFileName(System.currentTimeMillis() + ".jpg");
            files.add(file);
            message.setUploadFiles(files);
            if (c != null)
                MessageSender.getInstance().sendFileMessage(this, c, message);
        } else {
            sharing = false;
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the rows from the last synced conversations. It then syncs when needsReload is set,
     * and otherwise just redraws. The footer count changes here only when rows exist; when there
     * are none, onLoad hides the footer.
     */
    protected void refreshList() {
        corporateChats.clear();
        List<CorporateChat> corporateChatsList = this.buildCorporateChats();
        if (null != corporateChatsList && !corporateChatsList.isEmpty()) {
            corporateChats.addAll(corporateChatsList);
            footerCountView.setText(getString(R.string.mx_group_contact_count, corporateChats.size()));
        }
        if (needsReload) {
            loadConversations();
        } else {
            onLoad();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Non-corporate mode refreshes on every resume, which syncs again after the screen has
        // been stopped.
        if (!corporateChatMode) {
            refreshList();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop marks the data stale, so the next resume syncs again.
        needsReload = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sender is global: the share listener added in onCreate leaves it with the screen.
        MessageSender.getInstance().removeMessageSendListener(shareListener);
    }
}
