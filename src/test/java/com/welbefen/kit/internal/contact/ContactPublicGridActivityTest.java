/*
 * Follows and then unfollows a service account across three screens: the grid of followed
 * accounts, the list of others to follow, and an account's detail page. The grid's ocuOwners list
 * is the state the test reads, under its lock, to learn which accounts are followed. Each step
 * waits for that list or the views to settle before the next tap. From one followed account, the
 * test follows the only other one and sees both. It then unfollows the second by long press and
 * opens a fresh grid to see one again.
 */
package com.welbefen.kit.internal.contact;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.core.service.SeedLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Service accounts: the grid of those I follow; another is found and followed, then unfollowed. */
@RunWith(RobolectricTestRunner.class)
public class ContactPublicGridActivityTest {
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
    public void aServiceAccountIsFollowedAndUnfollowed() {
        ContactPublicGridActivity grid = d.open(ContactPublicGridActivity.class);
        // The seed starts with exactly one followed account.
        d.waitFor(() -> names(grid).equals(List.of("HR News")));
        d.tap(grid, R.id.right_btn_new_public_account);
        ContactQueryByStarActivity find = d.next(ContactQueryByStarActivity.class);
        ListView others = find.findViewById(R.id.contact_list);
        // The list must hold exactly one account in the adapter and as a laid-out child before
        // that row can be clicked.
        d.waitFor(() -> others.getAdapter() != null && others.getAdapter().getCount() == 1 && others.getChildCount() == 1); // IT Desk
        others.performItemClick(others.getChildAt(0), 0, 0);
        ContactDetailPublicActivity detail = d.next(ContactDetailPublicActivity.class);
        d.waitFor(() -> detail.findViewById(R.id.operation_btn) != null && detail.findViewById(R.id.operation_btn).isShown());
        d.tap(detail, R.id.operation_btn); // follow
        // Following leads to a new grid instance, not the one opened first, so the checks read the
        // new one.
        ContactPublicGridActivity followed = d.next(ContactPublicGridActivity.class);
        d.waitFor(() -> names(followed).equals(List.of("HR News", "IT Desk")));

        RecyclerView rows = followed.findViewById(R.id.ocu_recycler_view);
        d.waitFor(() -> rows.getChildCount() == 2);
        // The second row is the newly followed account. Idling the main looper lets the long press
        // raise its confirm dialog before the positive button is tapped.
        rows.getChildAt(1).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        d.tap(((AlertDialog) d.dialog()).getButton(DialogInterface.BUTTON_POSITIVE)); // unfollow
        // A freshly opened grid shows that the unfollow reached the stored list, not just the old
        // screen.
        ContactPublicGridActivity after = d.open(ContactPublicGridActivity.class);
        d.waitFor(() -> names(after).equals(List.of("HR News")));
    }

    /**
     * Copies the person names in grid order while synchronized on ocuOwners, so the list is not
     * walked mid-update by code holding the same lock. The equals checks depend on that order.
     */
    private static List<String> names(ContactPublicGridActivity grid) {
        List<String> names = new ArrayList<>();
        synchronized (grid.ocuOwners) {
            for (ConversationOCUOwner owner : grid.ocuOwners) {
                names.add(owner.getPerson_name());
            }
        }
        return names;
    }
}
