package com.welbefen.kit.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.store.FolderException;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.welbefen.client.ClientDriver;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.ShadowSdkSandboxActivityAuthority;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.service.SeedLogin;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.mail.account.AccountSetupActivity;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.activity.FolderList;
import com.welbefen.kit.mail.k9.activity.MailSearchActivity;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.mail.k9.activity.MessageList;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupBasics;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupCheckSettings;
import com.welbefen.kit.mail.setting.MailSettingActivity;
import com.welbefen.kit.mail.setting.MailSettingInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/**
 * Mail as a user meets it, against a real mail server on 127.0.0.1 (GreenMail: IMAP and SMTP)
 * that the stand-in server names for the address's domain: add the account, read a message and
 * its attachment, write and send one, and search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class MailJobTest {

    private ClientDriver driver;
    private GreenMail mailServer;

    @Before
    public void setUp() throws Exception {
        driver = new ClientDriver();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // attachments are saved there
        mailServer = new GreenMail(new ServerSetup[]{
                new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort(),
                new ServerSetup(3143, "127.0.0.1", ServerSetup.PROTOCOL_IMAP).dynamicPort()});
        mailServer.start();
        GreenMailUser alice = mailServer.setUser("alice@mail.test", "alice@mail.test", "Secret-42");
        mailServer.setUser("bob@mail.test", "bob@mail.test", "Bob-42");
        driver.server.setMailServer("mail.test", 1, "127.0.0.1", mailServer.getImap().getPort(), 0,
                "127.0.0.1", mailServer.getSmtp().getPort(), 0);
        alice.deliver(reportFromBob());
    }

    @After
    public void tearDown() {
        if (mailServer != null) {
            mailServer.stop();
        }
        if (driver != null) {
            driver.stop();
        }
    }

    private static MimeMessage reportFromBob() throws Exception {
        MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
        m.setFrom(new InternetAddress("bob@mail.test", "Bob"));
        m.setRecipient(Message.RecipientType.TO, new InternetAddress("alice@mail.test"));
        m.setSubject("Quarterly report");
        MimeMultipart mixed = new MimeMultipart("mixed");
        MimeBodyPart text = new MimeBodyPart();
        text.setText("Numbers attached.", "UTF-8");
        mixed.addBodyPart(text);
        MimeBodyPart pdf = new MimeBodyPart();
        pdf.setContent("%PDF-1.4 q3".getBytes(StandardCharsets.US_ASCII), "application/pdf");
        pdf.setFileName("q3.pdf");
        pdf.setDisposition(MimeBodyPart.ATTACHMENT);
        mixed.addBodyPart(pdf);
        m.setContent(mixed);
        m.saveChanges();
        return m;
    }

    private static View findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static EditText field(Activity screen, int hint) {
        return findHint(screen.getWindow().getDecorView(), screen.getString(hint));
    }

    private static EditText findHint(View root, String hint) {
        if (root instanceof EditText && hint.contentEquals(((EditText) root).getHint())) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = findHint(((ViewGroup) root).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }

    @Test
    public void addAccountReadSendAndSearch() throws Exception {
        SeedLogin.login(driver, "alice", "Alice2024");
        // add the account: the server lookup finds IMAP + SMTP for mail.test; both are checked
        AccountSetupBasics setup = driver.open(AccountSetupBasics.class);
        driver.type(setup, R.id.account_email, "alice@mail.test");
        driver.type(setup, R.id.account_password, "Secret-42");
        driver.tap(setup, R.id.init_btn);
        driver.waitFor(() -> accountOf("alice@mail.test") != null);
        Account account = accountOf("alice@mail.test");
        assertTrue(account.getStoreUri().startsWith("imap://"));

        // the inbox lists Bob's message; opening it shows the text and the attachment
        driver.next(AppLoadingActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // it opens the inbox a moment later
        MessageList inbox = driver.next(MessageList.class);
        ListView list = (ListView) findListView(inbox.getWindow().getDecorView());
        driver.waitFor(() -> rows(list) == 1);
        assertNotNull(findText(list.getAdapter().getView(0, null, list), "Quarterly report"));
        list.performItemClick(null, 0, 0);
        driver.waitFor(() -> findText(inbox.getWindow().getDecorView(), "q3.pdf") != null);

        // write and send a message to Bob
        MessageCompose compose = driver.open(MessageCompose.class, new android.content.Intent(driver.app, MessageCompose.class)
                .putExtra("account", account.getUuid()));
        field(compose, R.string.mx_mail_compose_to_hint).setText("bob@mail.test");
        field(compose, R.string.mx_mail_compose_subject_hint).setText("Re: Quarterly report");
        field(compose, R.string.mx_mail_compose_body_hint).setText("Thanks, looks good.");
        driver.tap(findText(compose.getWindow().getDecorView(), compose.getString(R.string.mx_mail_send_action)));
        assertTrue(mailServer.waitForIncomingEmail(15000, 2)); // Bob's report, then the reply
        MimeMessage[] received = mailServer.getReceivedMessages();
        MimeMessage sent = received[received.length - 1];
        assertEquals("Re: Quarterly report", sent.getSubject());
        assertEquals("bob@mail.test", ((InternetAddress) sent.getAllRecipients()[0]).getAddress());

        // search by subject
        MailSearchActivity search = driver.open(MailSearchActivity.class, new android.content.Intent(driver.app, MailSearchActivity.class)
                .putExtra(MailSearchActivity.EXTRA_ACCOUNT_UUID, account.getUuid()));
        driver.type(search, R.id.search_input, "Quarterly");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // it searches once typing pauses
        ListView results = search.findViewById(R.id.search_result_list);
        driver.waitFor(() -> rows(results) == 2); // Bob's report and the reply kept in Sent

        // back in the inbox, the report is deleted from its message view
        driver.tap(inbox, R.id.mx_message_list_option_delete);
        driver.tap(((AlertDialog) driver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        GreenMailUser alice = mailServer.getManagers().getUserManager().getUser("alice@mail.test");
        driver.waitFor(() -> {
            try {
                return mailServer.getManagers().getImapHostManager().getInbox(alice).getNonDeletedMessages().isEmpty();
            } catch (FolderException e) {
                throw new AssertionError(e);
            }
        });

        // the account's settings: mute its new-mail notices, then remove it
        MailSettingActivity settings = driver.open(MailSettingActivity.class);
        driver.tap(((ViewGroup) settings.findViewById(R.id.accounts_container)).getChildAt(0));
        MailSettingInfoActivity info = driver.next(MailSettingInfoActivity.class);
        driver.tap(info, R.id.mail_setting_mute);
        assertFalse(accountOf("alice@mail.test").isNotifyEnabled());
        driver.tap(info, R.id.mail_setting_account_remove);
        driver.tap(((AlertDialog) driver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        driver.waitFor(() -> accountOf("alice@mail.test") == null);
    }

    /** The Mail tile of the app-centre tab sets up the account, then shows its inbox with Bob's message. */
    @Test
    public void mailTileOpensAccountSetupThenTheInbox() {
        ClientTabActivity main = driver.logIn();
        driver.openApp(main, "Office", "Mail");
        driver.next(AppLoadingActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // no account yet: the setup opens a moment later
        AccountSetupBasics setup = driver.next(AccountSetupBasics.class);
        MessageList inbox = setUpInbox(setup);
        ListView list = (ListView) findListView(inbox.getWindow().getDecorView());
        driver.waitFor(() -> ClientDriver.showing(list, "Quarterly report") != null);
        assertEquals(1, rows(list));
        assertTrue(list.getHeight() > 0);
        assertNotNull(accountOf("alice@mail.test"));
    }

    /** Alice's mailbox typed into the setup screen and set up; answers the inbox it opens. */
    private MessageList setUpInbox(AccountSetupBasics setup) {
        driver.type(setup, R.id.account_email, "alice@mail.test");
        driver.type(setup, R.id.account_password, "Secret-42");
        driver.tap(setup, R.id.init_btn);
        driver.next(AppLoadingActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return driver.next(MessageList.class);
    }

    /**
     * A message deleted from its view is gone from the inbox list when the view closes; the server
     * keeps it in 已删除, whose list names its sender.
     */
    @Test
    public void deletedMessageLeavesTheInboxForTheTrash() throws Exception {
        MimeMessage lunch = new MimeMessage(Session.getInstance(new Properties()));
        lunch.setFrom(new InternetAddress("bob@mail.test"));
        lunch.setSubject("Lunch on Friday");
        lunch.setText("At noon?");
        GreenMailUser alice = mailServer.getManagers().getUserManager().getUser("alice@mail.test");
        alice.deliver(lunch);
        SeedLogin.login(driver, "alice", "Alice2024");
        AccountSetupBasics setup = driver.open(AccountSetupBasics.class);
        MessageList inbox = setUpInbox(setup);
        ListView list = (ListView) findListView(inbox.getWindow().getDecorView());
        driver.tapRow(list, "Quarterly report");
        driver.waitFor(() -> findText(inbox.getWindow().getDecorView(), "q3.pdf") != null);
        driver.tap(inbox, R.id.mx_message_list_option_delete);
        driver.tap(((AlertDialog) driver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the view closes a moment later
        assertEquals(1, rows(list));
        assertNotNull(ClientDriver.showing(list, "Lunch on Friday"));
        assertNull(ClientDriver.showing(list, "Quarterly report"));
        assertTrue(list.getHeight() > 0);
        ImapHostManager imap = mailServer.getManagers().getImapHostManager();
        driver.waitFor(() -> imap.getFolder(alice, "已删除") != null && imap.getFolder(alice, "已删除").getMessageCount() == 1);
        assertEquals("Quarterly report", imap.getFolder(alice, "已删除").getMessages().get(0).getMimeMessage().getSubject());
        ListView trash = (ListView) findListView(openTrash(inbox).getWindow().getDecorView());
        driver.waitFor(() -> ClientDriver.showing(trash, "Bob") != null); // by its sender, as mail that came in
        assertEquals(1, rows(trash));
    }

    /** The folder list opened from the screen's bar, and 已删除 tapped there; answers its list screen. */
    private MessageList openTrash(MessageList screen) {
        driver.tap(findText(screen.getWindow().getDecorView(), screen.getString(R.string.mx_mail_folders_action)));
        driver.tapRow((ListView) findListView(driver.next(FolderList.class).getWindow().getDecorView()), "已删除");
        return driver.next(MessageList.class);
    }

    /** A message deleted while its server can't be reached shows again in the inbox when a refresh fails too. */
    @Test
    public void messageDeletedWhileTheServerIsDownShowsAgain() {
        SeedLogin.login(driver, "alice", "Alice2024");
        MessageList inbox = setUpInbox(driver.open(AccountSetupBasics.class));
        ListView list = deleteReportWhileTheServerIsDown(inbox);
        driver.waitFor(() -> ClientDriver.showing(list, "Quarterly report") != null);
        assertEquals(1, rows(list));
    }

    /** The same for a message deleted for good from 已删除: it shows again there. */
    @Test
    public void messageDeletedFromTheTrashWhileTheServerIsDownShowsAgain() throws Exception {
        GreenMailUser alice = mailServer.getManagers().getUserManager().getUser("alice@mail.test");
        mailServer.getManagers().getImapHostManager().createMailbox(alice, "已删除").store(reportFromBob());
        SeedLogin.login(driver, "alice", "Alice2024");
        ListView list = deleteReportWhileTheServerIsDown(openTrash(setUpInbox(driver.open(AccountSetupBasics.class))));
        driver.waitFor(() -> ClientDriver.showing(list, "Quarterly report") != null);
        assertEquals(1, rows(list));
    }

    /** Bob's report opened from the screen's list and deleted once its server is gone; then a refresh. Answers the list. */
    private ListView deleteReportWhileTheServerIsDown(MessageList screen) {
        ListView list = (ListView) findListView(screen.getWindow().getDecorView());
        driver.tapRow(list, "Quarterly report");
        driver.waitFor(() -> findText(screen.getWindow().getDecorView(), "q3.pdf") != null);
        mailServer.stop();
        driver.tap(screen, R.id.mx_message_list_option_delete);
        driver.tap(((AlertDialog) driver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the view closes a moment later
        driver.tap(findText(screen.getWindow().getDecorView(), screen.getString(R.string.mx_mail_refresh_action)));
        return list;
    }

    /** A mail link whose subject and body hold an encoded "&", "=" and "%": the composer shows and sends them whole. */
    @Test
    public void mailLinkKeepsEncodedSigns() throws Exception {
        SeedLogin.login(driver, "alice", "Alice2024");
        setUpInbox(driver.open(AccountSetupBasics.class));
        MessageCompose compose = driver.open(MessageCompose.class, new android.content.Intent(android.content.Intent.ACTION_SENDTO,
                android.net.Uri.parse("mailto:bob@mail.test?subject=Tom%20%26%20Jerry&body=1%2B1%3D2%2C%20100%25"), driver.app, MessageCompose.class));
        assertEquals("Tom & Jerry", field(compose, R.string.mx_mail_compose_subject_hint).getText().toString());
        assertEquals("1+1=2, 100%", field(compose, R.string.mx_mail_compose_body_hint).getText().toString());
        driver.tap(findText(compose.getWindow().getDecorView(), compose.getString(R.string.mx_mail_send_action)));
        assertTrue(mailServer.waitForIncomingEmail(15000, 2)); // Bob's report, then this one
        MimeMessage[] received = mailServer.getReceivedMessages();
        assertEquals("Tom & Jerry", received[received.length - 1].getSubject());
    }

    /** A search that finds a message sent to Alice by blind copy: its To tab lists the messages sent to her by name. */
    @Test
    public void searchToTabSkipsAMessageWithoutAToList() throws Exception {
        MailSearchActivity search = searchWithBobsMail("Minutes", "For alice: the minutes.");
        driver.type(search, R.id.search_input, "alice");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView results = search.findViewById(R.id.search_result_list);
        driver.waitFor(() -> rows(results) == 2);
        driver.tap(search, R.id.rl_mx_activity_mail_search_tab_folder_to);
        assertEquals(1, rows(results));
        assertNotNull(ClientDriver.showing(results, "Quarterly report"));
        assertTrue(results.getHeight() > 0);
    }

    /** A search typed with a leading space (" minutes") lists the message whose subject holds it, with its preview. */
    @Test
    public void searchWithALeadingSpaceListsTheMessage() throws Exception {
        MailSearchActivity search = searchWithBobsMail("Team minutes", "Minutes of Monday.");
        driver.type(search, R.id.search_input, " minutes");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView results = search.findViewById(R.id.search_result_list);
        driver.waitFor(() -> rows(results) == 1 && ClientDriver.showing(results, "Minutes of Monday.") != null);
        assertNotNull(ClientDriver.showing(results, "Team minutes"));
    }

    /** A search typed quickly, letter by letter ("Min", "Minu", "Minut"), lists the message once. */
    @Test
    public void searchTypedQuicklyListsTheMessageOnce() throws Exception {
        MailSearchActivity search = searchWithBobsMail("Team minutes", "Minutes of Monday.");
        driver.type(search, R.id.search_input, "Min");
        driver.type(search, R.id.search_input, "Minu");
        driver.type(search, R.id.search_input, "Minut");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView results = search.findViewById(R.id.search_result_list);
        driver.waitFor(() -> ClientDriver.showing(results, "Team minutes") != null);
        for (int i = 0; i < 25; i++) { // the searches that the first two letters started end too
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, rows(results));
    }

    /** Bob's mail (with no To list) reaches alice's inbox beside the seed message; answers her mail search screen. */
    private MailSearchActivity searchWithBobsMail(String subject, String text) throws Exception {
        MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()));
        mail.setFrom(new InternetAddress("bob@mail.test"));
        mail.setSubject(subject);
        mail.setText(text);
        mailServer.getManagers().getUserManager().getUser("alice@mail.test").deliver(mail);
        SeedLogin.login(driver, "alice", "Alice2024");
        MessageList inbox = setUpInbox(driver.open(AccountSetupBasics.class));
        ListView list = (ListView) findListView(inbox.getWindow().getDecorView());
        driver.waitFor(() -> rows(list) == 2);
        return driver.open(MailSearchActivity.class, new android.content.Intent(driver.app, MailSearchActivity.class)
                .putExtra(MailSearchActivity.EXTRA_ACCOUNT_UUID, accountOf("alice@mail.test").getUuid()));
    }

    /** A wrong password on the setup screen the tile opens: its message gives the server's answer. */
    @Test
    public void wrongPasswordOnSetupShowsTheServersAnswer() {
        SeedLogin.login(driver, "alice", "Alice2024");
        AccountSetupBasics setup = driver.open(AccountSetupBasics.class);
        driver.type(setup, R.id.account_email, "alice@mail.test");
        driver.type(setup, R.id.account_password, "Wrong-1");
        driver.tap(setup, R.id.init_btn);
        driver.waitFor(() -> driver.dialog().findViewById(android.R.id.message) instanceof TextView
                && ((TextView) driver.dialog().findViewById(android.R.id.message)).getText().toString().startsWith("用户名"));
        String said = ((TextView) driver.dialog().findViewById(android.R.id.message)).getText().toString();
        assertEquals("用户名或密码错误（LOGIN failed. Invalid login/password for user id alice@mail.test）", said);
    }

    /** An account set up by hand with a wrong password: the check's message gives the server's answer. */
    @Test
    public void wrongPasswordShowsTheServersAnswer() {
        SeedLogin.login(driver, "alice", "Alice2024");
        AccountSetupBasics setup = driver.open(AccountSetupBasics.class);
        driver.type(setup, R.id.account_email, "alice@elsewhere.test"); // no server known for it: set up by hand
        driver.type(setup, R.id.account_password, "Wrong-1");
        driver.tap(setup, R.id.init_btn);
        AccountSetupActivity manual = driver.next(AccountSetupActivity.class);
        List<EditText> in = new ArrayList<>(); // host, port, user name, password
        collect(manual.getWindow().getDecorView(), in);
        in.get(0).setText("127.0.0.1");
        in.get(1).setText(String.valueOf(mailServer.getImap().getPort()));
        in.get(2).setText("alice@mail.test");
        driver.tap(findText(manual.getWindow().getDecorView(), "NONE"));
        driver.tap(findText(manual.getWindow().getDecorView(), manual.getString(R.string.mx_ok)));
        driver.next(AppLoadingActivity.class);
        AccountSetupCheckSettings check = driver.next(AccountSetupCheckSettings.class);
        String checking = check.getString(R.string.mx_warning_dialog_in_progress);
        driver.waitFor(() -> findText(check.getWindow().getDecorView(), checking) == null); // the check is over
        AlertDialog failed = (AlertDialog) driver.dialog();
        assertTrue(failed.isShowing());
        String said = ((TextView) failed.findViewById(android.R.id.message)).getText().toString();
        assertEquals("用户名或密码错误（LOGIN failed. Invalid login/password for user id alice@mail.test）", said);
    }

    private static void collect(View root, List<EditText> fields) {
        if (root instanceof EditText) {
            fields.add((EditText) root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            collect(((ViewGroup) root).getChildAt(i), fields);
        }
    }

    /** The account set up for the address (its id is the address once both checks passed). */
    private Account accountOf(String email) {
        for (Account a : AccountManager.getInstance(driver.app).getAccounts()) {
            if (email.equals(a.getAccountId())) {
                return a;
            }
        }
        return null;
    }

    private static View findListView(View root) {
        if (root instanceof ListView) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findListView(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
