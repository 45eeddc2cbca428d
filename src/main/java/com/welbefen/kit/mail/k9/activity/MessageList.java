/*
 * Shows one folder of one account as a list and opens a chosen message in a view fragment laid
 * over that list in the same container. onCreate takes the account and folder either from a
 * message reference (sent by the mail search) or from plain extras, and finishes at once when the
 * account is unknown. The list is filled from the local store by showMessages and brought up to
 * date by a folder synchronization in MessagingController, whose callbacks are moved onto the UI
 * thread. Closing a message either hands the viewed and deleted uids back to the search caller and
 * ends the screen, or pops the fragment and reloads the list.
 */
package com.welbefen.kit.mail.k9.activity;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupBasics;
import com.welbefen.kit.mail.k9.controller.MailSyncListener;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.crypto.PgpData;
import com.welbefen.kit.mail.k9.fragment.MessageViewFragment;
import com.welbefen.kit.mail.k9.mail.Address;
import com.welbefen.kit.mail.k9.mail.Flag;
import com.welbefen.kit.mail.k9.mail.MailAttachmentInfo;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.search.LocalSearch;
import com.welbefen.kit.mail.k9.search.SearchResult;
import com.welbefen.kit.mail.k9.view.MessageHeader;
import com.welbefen.kit.mail.setting.MailSettingActivity;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.MailSearchAdapter;

/**
 * The messages of one folder of an account, newest first, fetched from the server when the
 * screen opens; a message opens in {@link MessageViewFragment} on the same screen. Opened with a
 * message reference (from the mail search), it shows that message and answers whether it was
 * deleted.
 */
public class MessageList extends K9Activity implements MessageViewFragment.MessageViewFragmentListener {

    /**
     * Intent extra keys read back in onCreate; a message reference from the search takes
     * precedence over both.
     */
    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_FOLDER = "folder";
    /**
     * Serves as both the fragment tag and the back stack name; finding a fragment under it is how
     * onCreate, closeMessage and onBackPressed tell that a message is open.
     */
    private static final String VIEW_TAG = "message_view";

    private Account account;
    private String folderName;
    /**
     * Shared with the adapter and refilled in place by showMessages; the click listener indexes it
     * by list position, so it must hold exactly the rows the adapter shows.
     */
    private final List<SearchResult> results = new ArrayList<>();
    private MailSearchAdapter adapter;
    private ListView list;
    private ProgressBar progress;
    private TextView title;
    private FrameLayout container;
    /**
     * True only when the search flag is set and a reference came with it; then closing the message
     * ends the activity with a result instead of going back to the list.
     */
    private boolean fromSearch;
    /**
     * Stays null unless onMessageRemoved reports a reference; closeMessage passes it back to the
     * search so that screen can drop the row.
     */
    private String deletedUid;
    private String viewedUid;

    /**
     * Only the first account uuid and the first folder name of the search are used, so a search
     * over folders Sent and Archive opens Sent, and one with no folders opens the inbox. When
     * every account is searched, or the search names none, the default account is used; without
     * one the extra is null and onCreate finishes. A non-Activity context has no task to join, so
     * the new-task flag is added then as well as when asked.
     */
    public static void startSearch(Context context, LocalSearch search, boolean noThreading, boolean newTask) {
        Intent intent = new Intent(context, MessageList.class);
        String accountUuid = search.searchAllAccounts() ? null : search.getAccountUuids().get(0);
        if (accountUuid == null && AccountManager.getInstance(context).getDefaultAccount() != null) {
            accountUuid = AccountManager.getInstance(context).getDefaultAccount().getUuid();
        }
        intent.putExtra(EXTRA_ACCOUNT, accountUuid);
        intent.putExtra(EXTRA_FOLDER, search.getFolderNames().isEmpty() ? Account.INBOX : search.getFolderNames().get(0));
        if (newTask || !(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as startSearch; the extra arguments are handed on unchanged.
     */
    public static void displaySearch(Context context, LocalSearch search, boolean noThreading, boolean newTask) {
        startSearch(context, search, noThreading, newTask);
    }

    /**
     * After accounts changed: the default account's inbox, or the account setup when none is
     * left.
     */
    public static void launchAfterAccountChange(Context context) {
        Account account = AccountManager.getInstance(context).getDefaultAccount();
        if (account == null) {
            AccountSetupBasics.start(context);
            return;
        }
        // The inbox name serves as both the search's name and its only folder, so startSearch
        // opens that account's inbox.
        LocalSearch search = new LocalSearch(account.getInboxFolderName());
        search.addFolder(account.getInboxFolderName());
        search.addAccountUuid(account.getUuid());
        startSearch(context, search, false, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageReference reference = getIntent().getParcelableExtra(MailSearchActivity.EXTRA_MESSAGE_REFERENCE);
        // The search flag alone is not enough: without a reference there is no message to report
        // back on.
        fromSearch = getIntent().getBooleanExtra(MailSearchActivity.EXTRA_IS_FROM_SEARCH, false) && reference != null;
        String accountUuid = reference != null ? reference.accountUuid : getIntent().getStringExtra(EXTRA_ACCOUNT);
        folderName = reference != null ? reference.folderName : getIntent().getStringExtra(EXTRA_FOLDER);
        // A missing or unknown account ends the screen before any view is built, so every later
        // method can rely on account being set.
        account = AccountManager.getInstance(this).getAccount(accountUuid);
        if (account == null) {
            finish();
            return;
        }
        // Plain extras may carry no folder; the account's inbox is the fallback, and it is also
        // what the title and adapter get.
        if (folderName == null) {
            folderName = account.getInboxFolderName();
        }
        buildViews();
        // A view fragment found this early was restored by the fragment manager, so only the list
        // is hidden; adding another would stack two views of the message.
        if (reference != null && getFragmentManager().findFragmentByTag(VIEW_TAG) != null) {
            viewedUid = reference.uid;
            list.setVisibility(View.GONE);
        } else if (reference != null) {
            // Opened from the search: the message is shown straight away and the folder list is
            // neither loaded nor synchronized.
            openMessage(reference);
        } else {
            // Stored rows appear at once; refresh then fetches new mail and reloads them when the
            // server answers.
            showMessages();
            refresh();
        }
    }

    /**
     * Needs account and folderName already set. The layout is a button bar, a progress bar hidden
     * until work runs, then a weighted container that holds both the list and any view fragment.
     */
    private void buildViews() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        title = new TextView(this);
        title.setText(folderName);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(button(R.string.mx_mail_compose_action, v -> MessageCompose.actionCompose(this, account)));
        bar.addView(button(R.string.mx_common_search, v -> MailSearchActivity.start(this, account.getUuid(), folderName, false)));
        bar.addView(button(R.string.mx_mail_folders_action, v -> FolderList.start(this, account)));
        bar.addView(button(R.string.mx_mail_refresh_action, v -> refresh()));
        bar.addView(button(R.string.mx_mail_preferences_action, v -> MailSettingActivity.start(this)));
        root.addView(bar);
        progress = new ProgressBar(this);
        progress.setVisibility(View.GONE);
        root.addView(progress);
        container = new FrameLayout(this);
        // Fragment transactions target the container by this resource id, and a restored fragment
        // reattaches to the view with the same id.
        container.setId(R.id.mx_mail_message_container);
        list = new ListView(this);
        // The adapter gets the same results list object, so clearing and refilling it in
        // showMessages is visible to the adapter.
        adapter = new MailSearchAdapter(this, account, results, account.getUuid(), folderName);
        list.setAdapter(adapter);
        // The clicked row becomes a reference in this account and folder, built from the row's uid
        // at that position.
        list.setOnItemClickListener((parent, view, position, id) ->
                openMessage(new MessageReference(account.getUuid(), folderName, results.get(position).getUid())));
        container.addView(list);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private Button button(int text, View.OnClickListener listener) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(listener);
        return b;
    }

    /**
     * Shows the folder's stored messages.
     */
    private void showMessages() {
        // Refills the list on the UI thread from the local store. When loading fails partway, the
        // rows read before the failure stay shown and the error is only logged.
        results.clear();
        try {
            LocalStore.LocalFolder folder = account.getLocalStore().getFolder(folderName);
            for (LocalStore.LocalMessage m : folder.getMessages()) {
                results.add(resultOf(folder, m));
            }
        } catch (MessagingException e) {
            MXLog.log("mxmail", "[MessageList] loading {} failed {} ", folderName, e);
        }
        adapter.setResults(results);
        adapter.notifyDataSetChanged();
    }

    /**
     * Flags become 1 or 0: a message that is seen and flagged but not answered gives read 1,
     * flagged 1, answer 0. Address lists are joined into single strings for the adapter.
     */
    private SearchResult resultOf(LocalStore.LocalFolder folder, LocalStore.LocalMessage m) throws MessagingException {
        SearchResult r = new SearchResult();
        r.setAccount_uuid(account.getUuid());
        r.setUid(m.getUid());
        r.setSubject(m.getSubject());
        r.setSender_list(Address.join(m.getFrom()));
        r.setTo_list(Address.join(m.getRecipients(Message.RecipientType.TO)));
        r.setCc_list(Address.join(m.getRecipients(Message.RecipientType.CC)));
        r.setData(m.getSentDate().getTime());
        r.setPreview(m.getPreview());
        r.setFolder_id(folder.getId());
        r.setAttachment_count(m.getAttachmentCount());
        r.setRead(m.isSet(Flag.SEEN) ? 1 : 0);
        r.setFlagged(m.isSet(Flag.FLAGGED) ? 1 : 0);
        r.setAnswer(m.isSet(Flag.ANSWERED) ? 1 : 0);
        return r;
    }

    /**
     * Fetches the folder's new mail and shows the list again.
     */
    private void refresh() {
        // Both the finished and the failed callback hide the progress bar and reload from the
        // local store, so after a failed fetch the list still shows what is stored. The callbacks
        // run on the controller's worker thread, hence runOnUiThread.
        progress.setVisibility(View.VISIBLE);
        MessagingController.getInstance(this).synchronizeFolder(account, folderName, new MailSyncListener() {
            @Override
            public void synchronizeMailboxFinished(Account a, String folder, int total, int newMessages) {
                runOnUiThread(() -> {
                    progress.setVisibility(View.GONE);
                    showMessages();
                });
            }

            @Override
            public void synchronizeMailboxFailed(Account a, String folder, String message) {
                runOnUiThread(() -> {
                    progress.setVisibility(View.GONE);
                    showMessages();
                });
            }
        }, null);
    }

    /**
     * The list is hidden rather than removed, so closeMessage only has to make it visible again;
     * the back stack entry lets popBackStackImmediate take the fragment away.
     */
    private void openMessage(MessageReference reference) {
        viewedUid = reference.uid;
        list.setVisibility(View.GONE);
        getFragmentManager().beginTransaction()
                .add(container.getId(), MessageViewFragment.newInstance(reference), VIEW_TAG)
                .addToBackStack(VIEW_TAG)
                .commit();
    }

    /**
     * From the search, the viewed uid and any deleted uid go back as the result and the screen
     * ends. Otherwise the fragment is popped if present, the folder name replaces the subject
     * shown in the title, and the list is reloaded so deletions and read marks show.
     */
    private void closeMessage() {
        FragmentManager fm = getFragmentManager();
        if (fromSearch) {
            Intent data = new Intent();
            data.putExtra(MailSearchActivity.EXTRA_MESSAGE_UID, viewedUid);
            data.putExtra(MailSearchActivity.EXTRA_DELETE_MESSAGE_UID, deletedUid);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        if (fm.findFragmentByTag(VIEW_TAG) != null) {
            fm.popBackStackImmediate();
        }
        list.setVisibility(View.VISIBLE);
        title.setText(folderName);
        showMessages();
    }

    @Override
    public void onBackPressed() {
        // Back with a message open closes it, which includes sending a search result; with only
        // the list shown, the activity handles back as usual.
        if (getFragmentManager().findFragmentByTag(VIEW_TAG) != null) {
            closeMessage();
        } else {
            super.onBackPressed();
        }
    }

    // ---- MessageViewFragmentListener

    @Override
    public void onMessageRemoved(MessageReference ref) {
        // A null reference leaves any earlier deleted uid as it was, but the message is still
        // closed.
        if (ref != null) {
            deletedUid = ref.uid;
        }
        // runOnUiThread runs closeMessage at once on the UI thread and posts it from any other
        // thread, so the report may come from either.
        runOnUiThread(this::closeMessage);
    }

    @Override
    public void onForward(Message message, PgpData pgpData, List<MailAttachmentInfo> extraDataToDownloadList) {
        // Only the decrypted content of the PGP data is handed to the composer, and null when
        // there is none.
        MessageCompose.actionForward(this, account, message, pgpData == null ? null : pgpData.getDecryptedData());
    }

    @Override
    public void onReply(Message message, PgpData pgpData) {
        // The last argument is what tells a plain reply (false) from a reply to all (true).
        MessageCompose.actionReply(this, account, message, false);
    }

    @Override
    public void onReplyAll(Message message, PgpData pgpData) {
        MessageCompose.actionReply(this, account, message, true);
    }

    @Override
    public void onMessageChanged(Message message) {
    }

    @Override
    public void onDeleteStarted() {
        // Shown while a deletion runs; setProgress can hide it again.
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void messageHeaderViewAvailable(MessageHeader messageHeader) {
    }

    @Override
    public void displayMessageSubject(String text) {
        // The title shows the open message's subject; closeMessage puts the folder name back.
        title.setText(text);
    }

    @Override
    public void setProgress(boolean visible) {
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
