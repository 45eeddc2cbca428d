/*
 * Robolectric tests of the contacts screen, each starting logged in as the seeded user through
 * SeedLogin. The screen's contactView keeps a stack of levels, with the root as level one, and the
 * helpers read the top level and wait for the stack to reach an expected depth after each tap.
 * Some tests open the screen directly and tap rows through the list's adapter. Others reach it
 * through the driver's logged-in tab host, as a picker started by the public API or by the chat
 * manager, and forward the picker's result by hand.
 */
package com.welbefen.kit.ui.contacts;

import static org.junit.Assert.assertTrue;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactOption;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.ShadowSdkSandboxActivityAuthority;
import com.welbefen.kit.internal.contact.ContactDetailActivity;
import com.welbefen.kit.internal.contact.ContactPublicGridActivity;
import com.welbefen.kit.internal.contact.GroupContactActivity;
import com.welbefen.kit.internal.contact.VipContactActivity;
import com.welbefen.kit.internal.core.service.SeedLogin;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.chat.MXChatActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.view.KeyEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXUser;
import com.welbefen.kit.api.callback.UserCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The contacts tab: the whole organisation, opened level by level from its root entry. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class MXContactsActivityTest {
    /**
     * A fresh driver for every test; stop in the After method releases it even when a test fails.
     */
    private ClientDriver d;

    @Before
    public void start() throws Exception {
        d = new ClientDriver();
        SeedLogin.login(d, "alice", "Alice2024");
    }

    @After
    public void stop() {
        d.stop();
    }

    /**
     * peek returns the level being shown, so its list is what the user sees at that moment.
     */
    private List<IContact> top(MXContactsActivity screen) {
        return screen.contactView.getContactStack().peek().getList();
    }

    /**
     * Finds the entry's index with indexOf and clicks that row. levels is the stack depth to wait
     * for: one deeper when a level opens, and unchanged when the tap ticks a person or starts
     * another activity.
     */
    private void tap(MXContactsActivity screen, int levels, IContact entry) {
        ListView list = (ListView) screen.findViewById(R.id.mx_contact_list);
        // performItemClick counts header rows and the wrapped adapter does not. With one header,
        // an entry at index 2 is clicked at position 3 with id 2.
        int position = top(screen).indexOf(entry);
        // the row's own view (a picker ticks the box in it), at the position a tap gives
        list.performItemClick(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list),
                position + list.getHeaderViewsCount(), position);
        d.waitFor(() -> screen.contactView.getContactStack().size() == levels);
    }

    /**
     * Joins the entries' names, each followed by a comma. Two departments give "A,B,", and any
     * entry that is neither a person nor a department adds only ",", so a name check never matches
     * it.
     */
    private String names(List<IContact> entries) {
        StringBuilder sb = new StringBuilder();
        for (IContact c : entries) {
            sb.append(c instanceof ContactPeople ? ((ContactPeople) c).getPerson_name()
                    : c instanceof ContactDepartment ? ((ContactDepartment) c).getShort_name() : "").append(',');
        }
        return sb.toString();
    }

    @Test
    public void browsesTheOrganisationDownToAPerson() {
        MXContactsActivity screen = d.open(MXContactsActivity.class);
        IContact company = null;
        for (IContact c : top(screen)) {
            // The loop keeps the last entry of the option type if more than one matches.
            if (c.getContactType() == IContact.ContactType.OPTION_COMPANY) {
                company = c;
            }
        }
        // instanceof is also false on null, so this fails as well when the root has no company
        // option.
        assertTrue(company instanceof ContactOption);
        tap(screen, 2, company);
        assertTrue(names(top(screen)), names(top(screen)).contains("Northwind Trading,"));
        // The first entry of the second level is taken to be the company itself, which opens its
        // departments.
        tap(screen, 3, top(screen).get(0));
        assertTrue(names(top(screen)), names(top(screen)).contains("Engineering,"));
        IContact engineering = null;
        for (IContact c : top(screen)) {
            if (c instanceof ContactDepartment && "Engineering".equals(((ContactDepartment) c).getShort_name())) {
                engineering = c;
            }
        }
        tap(screen, 4, engineering);
        String shown = names(top(screen));
        assertTrue(shown, shown.contains("Mobile,") && shown.contains("Alice Chen,"));
    }

    private IContact named(MXContactsActivity screen, String name) {
        for (IContact c : top(screen)) {
            // Reuses names on a one-entry list, so the match is on the whole name plus its comma
            // and never on a prefix.
            if (names(List.of(c)).equals(name + ",")) {
                return c;
            }
        }
        throw new AssertionError(name + " not in " + names(top(screen)));
    }

    @Test
    public void anotherAppPicksPeopleThroughTheKit() {
        List<MXUser> picked = new ArrayList<>();
        // Stands in as the host app's screen that calls the kit.
        Activity host = d.open(Activity.class); // the calling app's screen
        MXAPI.getInstance(host).selectUser(host, "Invite", false, false, new UserCallback() {
            public void onLoading() {
            }

            public void onSuccess() {
            }

            public void onFail(MXError error) {
                throw new AssertionError(error.getMessage());
            }

            public void onResult(MXUser user) {
                picked.add(user);
            }

            public void onResult(List<MXUser> users) {
                picked.addAll(users);
            }
        });
        // selectUser starts an activity of its own first, which then starts the picker. That first
        // activity is the one that receives the picker's result.
        Activity caller = d.next();
        MXContactsActivity picker = d.next(MXContactsActivity.class);
        d.waitFor(() -> !picker.contactView.getContactStack().isEmpty());
        tap(picker, 2, named(picker, "Northwind Trading"));
        tap(picker, 3, named(picker, "Sales"));
        // Tapping a person in the picker ticks them and leaves the depth at 3.
        tap(picker, 3, named(picker, "Carol Wang"));
        d.tap(picker, R.id.select_finish_btn);
        assertTrue(picker.isFinishing());
        // Robolectric does not pass results between activities by itself. Forwarding the picker's
        // result code and data to the caller is what makes the kit call onResult.
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(1, picked.size());
        assertEquals("Carol Wang", picked.get(0).getName());
    }

    /** The company has chats: the root offers my VIPs and my group chats, each opening its list. */
    @Test
    public void theRootOffersMyVipsAndMyGroupChats() {
        MXContactsActivity screen = d.open(MXContactsActivity.class);
        d.waitFor(() -> !screen.contactView.getContactStack().isEmpty());
        // Pairs of option type and expected activity class, so one loop checks both root options.
        for (Object[] entry : new Object[][]{{IContact.ContactType.OPTION_VIP, VipContactActivity.class},
                {IContact.ContactType.OPTION_MULTICHAT, GroupContactActivity.class}}) {
            IContact option = null;
            for (IContact c : top(screen)) {
                if (c.getContactType() == entry[0]) {
                    option = c;
                }
            }
            // Depth stays 1 because these options start a new activity instead of opening a level.
            tap(screen, 1, option);
            // getNextStartedActivity removes the intent it returns, so each pass checks only the
            // launch its own tap caused.
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(d.app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** A new chat with two colleagues picked from two departments is a group chat of the three. */
    @Test
    public void aGroupChatStartsWithColleaguesPickedInThePicker() {
        MXChatActivity chats = d.open(MXChatActivity.class);
        // Started from the chat screen, so the picker's result is forwarded to chats below.
        MXUIEngine.getInstance().getChatManager().startNewChat(chats); // the chat tab's "new chat"
        MXContactsActivity picker = d.next(MXContactsActivity.class);
        d.waitFor(() -> !picker.contactView.getContactStack().isEmpty());
        tap(picker, 2, named(picker, "Northwind Trading"));
        tap(picker, 3, named(picker, "Sales"));
        tap(picker, 3, named(picker, "Carol Wang"));
        // Back pops one level, from 3 to 2. The person ticked in the first department stays
        // picked, as the final count shows.
        picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.waitFor(() -> picker.contactView.getContactStack().size() == 2);
        tap(picker, 3, named(picker, "People"));
        tap(picker, 3, named(picker, "Dave Zhao"));
        d.tap(picker, R.id.select_finish_btn);
        shadowOf(chats).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Conversation chat = (Conversation) d.next(ConversationActivity.class).getIntent().getSerializableExtra("conversation_object");
        assertTrue(chat.isMultiUser());
        // The ids are comma-separated: the current user plus the two picked people gives 3.
        assertEquals(3, chat.getInterlocutor_user_ids().split(",").length); // me, Carol and Dave
    }

    /** Taps the row of the shown level that holds the name, as a user does, and waits for the next level. */
    private void tapRow(MXContactsActivity screen, String name, int levels) {
        // Unlike tap, this finds the row by its shown text through the driver, as a user would.
        d.tapRow((ListView) screen.findViewById(R.id.mx_contact_list), name);
        d.waitFor(() -> screen.contactView.getContactStack().size() == levels);
    }

    /** From the contacts tab down to Bob, whose profile calls him; then two levels back up through the level bar. */
    @Test
    public void callsBobFromHisProfileAndGoesBackTwoLevelsFromTheLevelBar() {
        // The contacts screen runs inside the tab host, so it is fetched from the
        // LocalActivityManager by the same tag the tab button carries.
        ClientTabActivity main = d.logIn();
        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MXContactsActivity"));
        MXContactsActivity screen = (MXContactsActivity) main.getLocalActivityManager().getActivity("MXContactsActivity");
        d.waitFor(() -> !screen.contactView.getContactStack().isEmpty());
        tapRow(screen, screen.getString(R.string.mx_all_person_contact), 2);
        tapRow(screen, "Northwind Trading", 3);
        tapRow(screen, "Engineering", 4);
        tapRow(screen, "Mobile", 5);
        // A person row starts the detail activity, so the stack stays at 5.
        tapRow(screen, "Bob Li", 5);
        ContactDetailActivity bob = d.next(ContactDetailActivity.class);
        d.waitFor(() -> bob.findViewById(R.id.call_phone).isShown());
        d.tap(bob, R.id.call_phone);
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        Intent dial = shadowOf(d.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:13800000002"), dial.getData());

        // Tapping the company's entry in the level bar drops the two levels above it, leaving
        // depth 3.
        d.tap(ClientDriver.showing(screen.contactView.deptTitleLayout, "Northwind Trading"));
        assertEquals(3, screen.contactView.getContactStack().size());
        // The exact string also pins the order of that level's entries.
        assertEquals("Engineering,Sales,People,", names(top(screen)));
        assertTrue(ClientDriver.showing(screen.findViewById(R.id.mx_contact_list), "Sales") != null);
    }

    /** The service accounts I follow: HR News's message comes with the login's sync, and its chat opens on it the first time. */
    @Test
    public void opensHrNewsAndReadsItsMessage() {
        ClientTabActivity main = d.logIn();
        // Waiting for the message in the chat tab confirms the login's sync delivered it before
        // the service accounts are opened.
        View chats = main.getLocalActivityManager().getActivity("MXChatActivity").findViewById(R.id.lv_mx_tab_chat);
        d.waitFor(() -> ClientDriver.showing(chats, "The spring outing is on Saturday: buses leave at 8:30.") != null);
        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MXContactsActivity"));
        MXContactsActivity screen = (MXContactsActivity) main.getLocalActivityManager().getActivity("MXContactsActivity");
        // Depth stays 1 because this row starts the service account grid activity.
        tapRow(screen, screen.getString(R.string.mx_service_contact), 1);
        ContactPublicGridActivity grid = d.next(ContactPublicGridActivity.class);
        RecyclerView rows = grid.findViewById(R.id.ocu_recycler_view);
        // Exactly one row, the single followed account.
        d.waitFor(() -> rows.getChildCount() == 1);
        d.tap(rows.getChildAt(0));
        ConversationActivity chat = d.next(ConversationActivity.class);
        View content = chat.findViewById(android.R.id.content);
        d.waitFor(() -> ClientDriver.showing(content, "The spring outing is on Saturday: buses leave at 8:30.") != null);
        assertEquals("HR News", ((TextView) chat.findViewById(R.id.mx_chat_title)).getText().toString());
    }

    /** The root holds no people (alice has no frequent contacts): its letter bar waits for them only while it shows. */
    @Test
    public void aClosedRootLeavesNothingRunning() {
        MXContactsActivity screen = d.open(MXContactsActivity.class);
        d.waitFor(() -> !screen.contactView.getContactStack().isEmpty());
        // idleFor runs every delayed task that falls due within the three seconds, so the root's
        // pending work has its chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        d.tap(screen, R.id.title_left_button);
        // Destroys the finished screen, so anything it scheduled should now be removed from the
        // main looper.
        d.destroyFinished();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A zero next task time means nothing is left queued on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
