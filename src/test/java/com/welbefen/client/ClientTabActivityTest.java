/*
 * Drives the logged-in main screen through ClientDriver and checks the tabs that ClientTabActivity
 * hosts. Each tab view in the bar carries as its tag the simple class name of the screen it runs,
 * and the same string is the id under which the activity's LocalActivityManager holds that screen.
 * The chat tests tap the chat tab's header, walk a contact picker path, and read the Conversation
 * that the next screen received as an extra. setUp builds a new ClientDriver and tearDown stops
 * it, so no login or screen carries over from one test to the next.
 */
package com.welbefen.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbefen.client.mine.MineActivity;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.contact.ContactDetailMeQRActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.ConversationSecretActivity;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.ui.chat.MXChatAtActivity;
import com.welbefen.kit.ui.chat.MXChatDelayActivity;
import com.welbefen.kit.ui.chat.MXChatVIPActivity;
import com.welbefen.kit.ui.chat.MXSecretChatActivity;
import com.welbefen.kit.ui.circle.MXCircleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The main screen: the configured tabs, each running its screen, and the "Me" tab. */
@RunWith(RobolectricTestRunner.class)
public class ClientTabActivityTest {
    private ClientDriver d;

    @Before
    public void setUp() throws Exception {
        d = new ClientDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void theMainScreenRunsEachConfiguredTab() {
        ClientTabActivity main = d.logIn();
        ViewGroup bar = main.findViewById(R.id.client_tab_bar);
        // The first child of the bar is tagged "MXChatActivity", so the chat tab is the leftmost
        // one and is the screen that is current right after login, as the next line checks.
        assertEquals("MXChatActivity", bar.getChildAt(0).getTag());
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MXChatActivity);
        assertTrue(MXKit.getInstance().isClientTabIsExist());
        // Tapping the tab found by its tag must both switch the current embedded activity and mark
        // that tab view as selected.
        d.tap(bar.findViewWithTag("MineActivity"));
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MineActivity);
        assertTrue(bar.findViewWithTag("MineActivity").isSelected());
    }

    /** The chat tab's header starts a chat with one person, a group chat with two, and a secret chat. */
    @Test
    public void theChatTabsHeaderStartsAChatAGroupChatAndASecretChat() {
        ClientTabActivity main = d.logIn();
        // getActivity takes the same id string as the tab's tag, so it returns the chat tab's
        // running activity without a tap on its tab.
        MXChatActivity chats = (MXChatActivity) main.getLocalActivityManager().getActivity("MXChatActivity");
        d.tap(chats, R.id.client_chat_header_new);
        // The picker path goes from company to department to person; picking a single person must
        // give a one-to-one chat with the interlocutor id string "103".
        d.pick(chats, "Northwind Trading", "Sales", "Carol Wang");
        assertEquals("103", chat(d.next(ConversationActivity.class)).getInterlocutor_user_ids());

        d.tap(chats, R.id.client_chat_header_new);
        // ".." steps back up a level before entering another branch, so two people end up picked
        // and the chat must be multi-user.
        d.pick(chats, "Northwind Trading", "Sales", "Carol Wang", "..", "People", "Dave Zhao");
        assertTrue(chat(d.next(ConversationActivity.class)).isMultiUser());

        // A secret chat goes through its own list screen, whose title-bar button opens the same
        // picker; its interlocutor ids are checked with contains rather than equals.
        d.tap(chats, R.id.client_chat_header_secret);
        MXSecretChatActivity secrets = d.next(MXSecretChatActivity.class);
        d.tap(secrets, R.id.title_right_new_function);
        d.pick(secrets, "Northwind Trading", "Sales", "Carol Wang");
        assertTrue(chat(d.next(ConversationSecretActivity.class)).getInterlocutor_user_ids().contains("103"));
    }

    /** The chat tab's bar: each of its three lists opens by its word, which the list then has for its title. */
    @Test
    public void theChatTabsBarOpensEachListByItsWord() {
        ClientTabActivity main = d.logIn();
        MXChatActivity chats = (MXChatActivity) main.getLocalActivityManager().getActivity("MXChatActivity");
        // The three arrays are read together by index: an entry's view id, the string resource of
        // its word, and the list class it opens. They must keep the same length and order.
        int[] entries = {R.id.rv_at, R.id.rv_attention, R.id.rv_delay};
        int[] words = {R.string.mx_chat_at_title, R.string.mx_vip_contact, R.string.mx_chat_deal_later};
        Class<?>[] lists = {MXChatAtActivity.class, MXChatVIPActivity.class, MXChatDelayActivity.class};
        for (int i = 0; i < entries.length; i++) {
            ArrayList<View> word = new ArrayList<>();
            // findViewsWithText collects the views under the entry whose text matches the word.
            // word.get(0) throws when the entry doesn't show the word at all, and the check
            // requires it to be visible and wider than zero, so a collapsed label also fails.
            chats.findViewById(entries[i]).findViewsWithText(word, chats.getString(words[i]), View.FIND_VIEWS_WITH_TEXT);
            assertTrue(word.get(0).isShown() && word.get(0).getWidth() > 0);
            d.tap(chats, entries[i]);
            Activity list = d.next();
            assertEquals(lists[i], list.getClass());
            // The opened list's tv_title must read exactly the same string as the entry that
            // opened it.
            assertEquals(chats.getString(words[i]), ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        }
    }

    /**
     * Returns the Conversation a chat screen got as the serializable extra "conversation_object",
     * or null when that extra is absent.
     */
    private static Conversation chat(Activity screen) {
        return (Conversation) screen.getIntent().getSerializableExtra("conversation_object");
    }

    /** The company has the work circle: its tab shows and runs the circle. */
    @Test
    public void theCircleTabRunsTheWorkCircle() {
        // The tab tagged "MXCircleActivity" exists only if the logged-in company has the work
        // circle; otherwise findViewWithTag returns null and the tap can't proceed.
        ClientTabActivity main = d.logIn();
        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MXCircleActivity"));
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MXCircleActivity);
    }

    @Test
    public void meShowsTheUserAndOpensTheQrCode() {
        ClientTabActivity main = d.logIn();
        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MineActivity"));
        Activity me = main.getLocalActivityManager().getActivity("MineActivity");
        // The user's name is filled in asynchronously, so this waits until person_name has text
        // before looking at the rest of the screen.
        d.waitFor(() -> ((TextView) me.findViewById(R.id.person_name)).length() > 0);
        // For this account the safety deposit box row must be GONE, not merely invisible.
        assertEquals(View.GONE, me.findViewById(R.id.mine_safety_deposit_box_layout).getVisibility());
        d.tap(me, R.id.mine_qr_code);
        assertTrue(d.next() instanceof ContactDetailMeQRActivity);
    }
}
