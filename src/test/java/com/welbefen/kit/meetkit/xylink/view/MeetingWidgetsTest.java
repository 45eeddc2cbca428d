/*
 * Checks four of the meeting kit's small parts, each on its own in a fresh Robolectric activity:
 * the subtitle dialog's multi-line radio group, the badge on a view, the click listener that drops
 * a quick second tap, and the store that keeps the asked-for permissions. None of them needs a
 * server, a login or the client driver that the other tests use.
 */
package com.welbefen.kit.meetkit.xylink.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.meetkit.xylink.share.imageselector.BadgeView;
import com.welbefen.kit.meetkit.xylink.utils.ClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.PermissionStore;

/** Rules the meeting's widgets keep. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // needs nothing of the app's start-up
public class MeetingWidgetsTest {

    /**
     * JUnit makes a new instance of the class for every test, so each test gets its own created
     * and resumed activity to inflate views into and to hand to the store.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aMultiLineGroupKnowsItsButtonsByPositionAndKeepsOneChecked() {
        // Attaching the inflated layout to a throwaway frame makes inflate return that frame, so
        // the group is looked up inside it by its id.
        MultiLineRadioGroup group = (MultiLineRadioGroup) LayoutInflater.from(activity)
                .inflate(R.layout.dialog_subtitle_set_layout, new FrameLayout(activity), true)
                .findViewById(R.id.rg_subtitle_language_land);
        List<Integer> told = new ArrayList<>();
        // The listener only records each id it is handed, in order, so the test can check both
        // which changes were reported and how many.
        group.setOnCheckedChangeListener((g, checkedId) -> told.add(checkedId));
        // Ids 2 and 0 are the positions of the buttons in the group, as the test's name has it; a
        // layout with buttons in another order would give other buttons here.
        RadioButton english = group.findViewById(2);
        RadioButton none = group.findViewById(0);
        none.setChecked(true);
        // Checking a second button must uncheck the first and report the change, so the list grows
        // from [0] to [0, 2].
        english.setChecked(true);
        assertFalse(none.isChecked());
        assertEquals(2, group.getCheckedRadioButtonId());
        assertEquals(Arrays.asList(0, 2), told);
        // Clearing the check leaves no button checked, so the id becomes -1, and it reports
        // nothing: the list stays at two entries.
        group.clearCheckState();
        assertEquals(-1, group.getCheckedRadioButtonId());
        assertEquals(2, told.size());
    }

    @Test
    public void aBadgeCountsUpAndDownButNotBelowZero() {
        LinearLayout row = new LinearLayout(activity);
        TextView send = new TextView(activity);
        row.addView(send);
        // The badge takes the place of send in the row: send is wrapped in a new FrameLayout at
        // the same index, as the last check shows.
        BadgeView badge = new BadgeView(activity, send, true);
        badge.hide();
        assertEquals(1, badge.increment(1));
        assertEquals(2, badge.increment(1));
        assertEquals(1, badge.decrement(1));
        // Taking 3 away from a count of 1 would give -2; the badge stops at 0 instead.
        assertEquals(0, badge.decrement(3));
        assertEquals(send, ((FrameLayout) row.getChildAt(0)).getChildAt(0));
    }

    @Test
    public void aQuickSecondTapIsDropped() {
        // A one-element array lets the anonymous listener change the count, which a plain local
        // variable in a lambda or inner class cannot be.
        int[] clicks = {0};
        ClickListener listener = new ClickListener() {
            @Override
            public void onViewClick(android.view.View v) {
                clicks[0]++;
            }
        };
        // Two taps right after each other: the first reaches onViewClick, the second comes within
        // the listener's interval and is dropped, so the count is 1.
        listener.onClick(null);
        listener.onClick(null);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void askedPermissionsAreRemembered() {
        // Nothing is saved yet, so the store gives null and not an empty list.
        PermissionStore store = new PermissionStore(activity);
        assertNull(store.getRequestedPermissions());
        store.saveRequestedPermissions(Arrays.asList("android.permission.CAMERA", "android.permission.RECORD_AUDIO"));
        // A second store on the same context reads the list back, so what was saved outlives the
        // store object that saved it.
        List<String> back = new PermissionStore(activity).getRequestedPermissions();
        assertTrue(back.contains("android.permission.CAMERA"));
        assertEquals(2, back.size());
    }
}
