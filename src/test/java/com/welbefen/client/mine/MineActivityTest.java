package com.welbefen.client.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.kit.api.MXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/** The "Me" tab: each of its rows opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {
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
    public void eachRowOpensItsScreen() {
        ClientTabActivity main = d.logIn();
        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MineActivity"));
        Activity me = main.getLocalActivityManager().getActivity("MineActivity");
        Map<Integer, String> rows = new LinkedHashMap<>();
        rows.put(R.id.mine_fav_message, "com.welbefen.kit.internal.common.MXCollectionActivity");
        rows.put(R.id.mine_download_file, "com.welbefen.kit.internal.common.DownloadedFileActivity");
        rows.put(R.id.mine_upload_file, "com.welbefen.kit.internal.contact.WorkCircleMyFileActivity");
        rows.put(R.id.mine_message, "com.welbefen.kit.internal.contact.WorkCircleMyMessageActivity");
        rows.put(R.id.mine_setting, "com.welbefen.client.activity.SystemSettingActivity");
        int opened = 0;
        for (Map.Entry<Integer, String> row : rows.entrySet()) {
            View view = me.findViewById(row.getKey());
            if (view.getVisibility() != View.VISIBLE) {
                continue; // the company's configuration hides it
            }
            d.tap(view);
            Intent started = shadowOf(d.app).getNextStartedActivity();
            assertEquals(row.getValue(), started.getComponent().getClassName());
            opened++;
        }
        assertTrue(opened >= 3);
    }

    /** Alice is in Northwind Labs too: "Me" lists both networks, and a tap on the other (confirmed) switches to it. */
    @Test
    public void aTapOnMyOtherNetworkSwitchesToIt() {
        ClientTabActivity main = d.logIn();
        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MineActivity"));
        Activity me = main.getLocalActivityManager().getActivity("MineActivity");
        RecyclerView networks = me.findViewById(R.id.mine_community_content_layout);
        View[] labs = {null};
        d.waitFor(() -> {
            for (int i = 0; i < networks.getChildCount(); i++) {
                TextView name = networks.getChildAt(i).findViewById(R.id.client_community_name);
                if ("Northwind Labs".contentEquals(name.getText())) {
                    labs[0] = networks.getChildAt(i);
                }
            }
            return networks.getChildCount() == 2 && labs[0] != null;
        });
        assertEquals(1, MXAPI.getInstance(d.app).currentUser().getNetworkID());
        d.tap(labs[0]);
        d.tap(((AlertDialog) d.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(2, MXAPI.getInstance(d.app).currentUser().getNetworkID());
    }
}
