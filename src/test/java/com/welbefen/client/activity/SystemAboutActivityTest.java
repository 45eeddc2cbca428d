package com.welbefen.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.welbefen.client.ClientDriver;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.kit.ui.TransParentDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import server.StandInServer;
import unnamed.AccountStore;

/**
 * "About" asks the server for a newer build of the client and offers it; taking the offer
 * downloads the APK, checks its MD5 against the server's fingerprint and hands it to the
 * installer.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemAboutActivityTest {
    private ClientDriver d;
    private HttpServer downloads;

    @After
    public void tearDown() {
        d.stop();
        if (downloads != null) {
            downloads.stop(0);
        }
    }

    /** About, reached from "Me" and the settings, shows the version of the app. */
    @Test
    public void showsTheVersion() throws Exception {
        d = new ClientDriver();
        ClientTabActivity main = d.logIn();
        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MineActivity"));
        d.tap(main.getLocalActivityManager().getActivity("MineActivity"), R.id.mine_setting);
        d.tap(d.next(SystemSettingActivity.class), R.id.client_setting_about);
        SystemAboutActivity about = d.next(SystemAboutActivity.class);
        assertEquals(about.getString(R.string.current_version) + "1.0", ((TextView) about.findViewById(R.id.version_code)).getText().toString());
    }

    @Test
    public void aNewerBuildIsOfferedDownloadedCheckedAndInstalled() throws Exception {
        byte[] apk = "PK\u0003\u0004 the new build".getBytes(StandardCharsets.ISO_8859_1);
        downloads = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        downloads.createContext("/welbefen.apk", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        downloads.start();
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));

        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(new File(StandInServer.DEFAULT_SEED).toPath()), StandardCharsets.UTF_8));
        seed.put("upgrade", JSON.parseObject("{\"app_id\":\"welbefen-android\",\"app_name\":\"welbefen\",\"version\":\"9.9.9\","
                + "\"version_code\":99999,\"upgrade_url\":\"http://127.0.0.1:" + downloads.getAddress().getPort() + "/welbefen.apk\","
                + "\"fingerprint\":\"" + md5 + "\"}"));
        File seedFile = File.createTempFile("seed", ".json");
        Files.write(seedFile.toPath(), seed.toJSONString().getBytes(StandardCharsets.UTF_8));
        d = new ClientDriver(seedFile.getPath());
        d.logIn();
        assertTrue(AccountStore.hasUpgradeInfo(d.app));

        SystemAboutActivity about = d.open(SystemAboutActivity.class);
        d.waitFor(() -> about.findViewById(R.id.newflag).getVisibility() == View.VISIBLE);
        d.tap(about, R.id.check_new_version);
        TransParentDialogActivity offer = d.next(TransParentDialogActivity.class);
        assertTrue(offer.getIntent().getStringExtra("mx_dialog_title").contains("9.9.9"));

        shadowOf(d.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); // the user allows storage
        d.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent[] install = new Intent[1];
        d.waitFor(() -> {
            Intent started = shadowOf(d.app).getNextStartedActivity();
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
                install[0] = started;
            }
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(install[0].getData().toString().endsWith("welbefen_version_99999.apk"));
    }
}
