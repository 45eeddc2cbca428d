package com.welbefen.client.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;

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
}
