package com.welbefen.client.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.ClientDriver;
import com.welbefen.client.R;
import com.welbefen.kit.ui.TransParentDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.StandInServer;
import unnamed.AccountStore;

/** "About" asks the server for a newer build of the client and offers it. */
@RunWith(RobolectricTestRunner.class)
public class SystemAboutActivityTest {
    private ClientDriver d;

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void aNewerBuildIsMarkedAndOffered() throws Exception {
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(new File(StandInServer.DEFAULT_SEED).toPath()), StandardCharsets.UTF_8));
        seed.put("upgrade", JSON.parseObject("{\"app_id\":\"welbefen-android\",\"app_name\":\"welbefen\",\"version\":\"9.9.9\","
                + "\"version_code\":99999,\"upgrade_url\":\"http://downloads.invalid/welbefen.apk\"}"));
        File seedFile = File.createTempFile("seed", ".json");
        Files.write(seedFile.toPath(), seed.toJSONString().getBytes(StandardCharsets.UTF_8));
        d = new ClientDriver(seedFile.getPath());
        d.logIn();
        SystemAboutActivity about = d.open(SystemAboutActivity.class);
        d.waitFor(() -> about.findViewById(R.id.newflag).getVisibility() == View.VISIBLE);
        d.tap(about, R.id.check_new_version);
        TransParentDialogActivity offer = d.next(TransParentDialogActivity.class);
        assertTrue(offer.getIntent().getStringExtra("mx_dialog_title").contains("9.9.9"));
        assertTrue(AccountStore.hasUpgradeInfo(d.app));
    }
}
