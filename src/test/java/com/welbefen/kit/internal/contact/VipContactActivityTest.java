/*
 * Robolectric tests of the VIP contact screen, each run with a new ClientDriver logged in as alice
 * in start and stopped in stop. The title bar's add button first raises a confirm dialog; after
 * its positive button the screen starts the contacts picker. The tests read that intent from the
 * shadow activity and answer it with receiveResult and a ContactsResult under "result_for_choice".
 * pick builds that result from alternating ids and names, and touch sends one synthetic touch at a
 * given height of a view, then runs the main looper's pending work so the screen reacts before the
 * next check.
 */
package com.welbefen.kit.internal.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.core.service.SeedLogin;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** VIP contacts: people picked in the directory become my VIPs on the server and show in the list. */
@RunWith(RobolectricTestRunner.class)
public class VipContactActivityTest {
    /**
     * Assigned anew in start before each test and stopped in stop after it.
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

    @Test
    public void aPickedPersonBecomesAVip() {
        VipContactActivity screen = d.open(VipContactActivity.class);
        d.tap(screen, R.id.right_btn_new_public_account);
        // the first time, a hint is confirmed before the picker opens
        d.tap(((AlertDialog) d.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Robolectric records started activities instead of launching them, so the picker's intent
        // is taken here and answered by hand below.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(MXContactsActivity.class.getName(), pick.getComponent().getClassName());

        WBPersonPO bob = new WBPersonPO();
        bob.setId(102);
        bob.setName("Bob Li");
        List<WBPersonPO> people = new ArrayList<>();
        people.add(bob);
        ContactsResult result = new ContactsResult();
        result.setPersonResult(people);
        // The extra key must match the one pick uses, "result_for_choice"; bob, id 102, is then
        // expected as the first row of the list.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result_for_choice", result));

        ListView list = (ListView) screen.findViewById(R.id.contact_list);
        // The wait checks both the count and the first item's type, so the cast on the next line
        // cannot fail once it passes.
        d.waitFor(() -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof ContactPeople);
        assertEquals(102, ((ContactPeople) list.getAdapter().getItem(0)).getPerson_id());
    }

    /** With no VIPs the letter bar waits for some: once the screen is closed, nothing is left running. */
    @Test
    public void aClosedEmptyListLeavesNothingRunning() {
        VipContactActivity screen = d.open(VipContactActivity.class);
        d.waitFor(() -> screen.findViewById(R.id.vip_contact_no_data_layout).isShown());
        // Three seconds of main-looper time let delayed work posted by the empty screen run before
        // it is closed. The second idle, after destroyFinished, lets anything still posted come
        // due, so a task that keeps reposting itself would still show as scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        d.tap(screen, R.id.title_left_button);
        d.destroyFinished();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** After a VIP is added, a letter of the bar still takes the list to the first person of that letter. */
    @Test
    public void theLetterBarFindsItsPeopleAfterTheListChanged() {
        VipContactActivity screen = d.open(VipContactActivity.class);
        d.tap(screen, R.id.right_btn_new_public_account);
        d.tap(((AlertDialog) d.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Carol and Dave first; the second pick repeats them with Bob, and the wait below expects
        // three rows, not five, and three letters in the bar.
        pick(screen, 103, "Carol Wang", 104, "Dave Zhao");
        ListView list = (ListView) screen.findViewById(R.id.contact_list);
        d.waitFor(() -> list.getAdapter().getCount() == 2);
        d.tap(screen, R.id.right_btn_new_public_account);
        pick(screen, 102, "Bob Li", 103, "Carol Wang", 104, "Dave Zhao");
        View bar = screen.findViewById(R.id.index_bar);
        d.waitFor(() -> list.getAdapter().getCount() == 3 && ((ViewGroup) bar).getChildCount() == 3);
        touch(bar, MotionEvent.ACTION_DOWN, 75); // the second letter, C
        touch(bar, MotionEvent.ACTION_UP, 75);
        assertEquals("Carol Wang", ((ContactPeople) list.getSelectedItem()).getPerson_name());
    }

    private void pick(Activity screen, Object... people) {
        Intent pick = shadowOf(screen).getNextStartedActivity();
        List<WBPersonPO> picked = new ArrayList<>();
        // Arguments come in id, name pairs: (103, "Carol Wang", 104, "Dave Zhao") runs the loop at
        // i = 0 and i = 2 and yields two people; an odd count or a non-Integer id throws instead.
        for (int i = 0; i < people.length; i += 2) {
            WBPersonPO person = new WBPersonPO();
            person.setId((Integer) people[i]);
            person.setName((String) people[i + 1]);
            picked.add(person);
        }
        ContactsResult result = new ContactsResult();
        result.setPersonResult(picked);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result_for_choice", result));
    }

    private void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x is the middle of the view's width, so only y decides which entry of the bar is hit.
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Idling the main looper runs whatever the touch posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
