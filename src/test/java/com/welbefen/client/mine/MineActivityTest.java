/*
 * Exercises the "Me" tab inside the main tab screen. Each test reaches it the same way, by tapping
 * the tab found by tag and taking the embedded activity from the local activity manager. The tests
 * check which screen each row starts, switching to a second network through a confirm dialog,
 * opening two kept messages from favourites, and the uploaded-files screen when the server is
 * down.
 */
package com.welbefen.client.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.ClientDriver;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.MXCollectionActivity;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.contact.WorkCircleMyFileActivity;
import com.welbefen.kit.internal.core.service.CollectionService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ChatPeer;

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
        // An insertion-ordered map pairs each row id with the full class name its tap must start,
        // so rows are tried in a fixed order.
        Map<Integer, String> rows = new LinkedHashMap<>();
        rows.put(R.id.mine_fav_message, "com.welbefen.kit.internal.common.MXCollectionActivity");
        rows.put(R.id.mine_download_file, "com.welbefen.kit.internal.common.DownloadedFileActivity");
        rows.put(R.id.mine_upload_file, "com.welbefen.kit.internal.contact.WorkCircleMyFileActivity");
        rows.put(R.id.mine_message, "com.welbefen.kit.internal.contact.WorkCircleMyMessageActivity");
        rows.put(R.id.mine_setting, "com.welbefen.client.activity.SystemSettingActivity");
        int opened = 0;
        for (Map.Entry<Integer, String> row : rows.entrySet()) {
            View view = me.findViewById(row.getKey());
            // Hidden rows are skipped rather than failed. The count below still demands that at
            // least three rows were shown and opened.
            if (view.getVisibility() != View.VISIBLE) {
                continue; // the company's configuration hides it
            }
            d.tap(view);
            // The started intent is taken from the application shadow, so the target is checked by
            // component name without running that screen.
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
        // A one-element holder lets the polling lambda record the matched row view.
        View[] labs = {null};
        d.waitFor(() -> {
            for (int i = 0; i < networks.getChildCount(); i++) {
                TextView name = networks.getChildAt(i).findViewById(R.id.client_community_name);
                if ("Northwind Labs".contentEquals(name.getText())) {
                    labs[0] = networks.getChildAt(i);
                }
            }
            // The poll is ready only when exactly two network rows are laid out and the second
            // network's name is among them. If several rows match, the last one is kept.
            return networks.getChildCount() == 2 && labs[0] != null;
        });
        // The user starts in network 1. After tapping the row and confirming the dialog, the
        // current user must be in network 2.
        assertEquals(1, MXAPI.getInstance(d.app).currentUser().getNetworkID());
        d.tap(labs[0]);
        d.tap(((AlertDialog) d.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(2, MXAPI.getInstance(d.app).currentUser().getNetworkID());
    }

    /** Two messages alice kept (a link and a shared document) show in Me → 我的收藏, and a tap opens each. */
    @Test
    public void opensTwoFavouritesFromMe() throws Exception {
        ClientTabActivity main = d.logIn();
        ChatPeer bob = new ChatPeer(d.server, "bob", "Bob2024x");
        // The first kept message is a plain text link. Its conversation_id is reused to send the
        // second message to the same conversation.
        JSONObject link = bob.sendTo(101, "https://example.com/minutes");
        // The document share is a plugin message whose body holds a key and the share data as a
        // JSON string, so the data is serialised twice.
        JSONObject share = new JSONObject().fluentPut("creator_id", "102").fluentPut("doc_URL", "https://example.com/doc?id=7")
                .fluentPut("message_string", "Bob shares \"Plan\" open");
        JSONObject doc = bob.sendWith(link.getIntValue("conversation_id"), "message_type", "plugin_message", "body",
                new JSONObject().fluentPut("key", "mx_doc_view").fluentPut("data", share.toJSONString()).toJSONString());
        for (JSONObject kept : new JSONObject[]{link, doc}) {
            // Each message is added to favourites by its id through the collection service
            // directly, not through the chat screens.
            new CollectionService().addMessageToCollection(kept.getIntValue("id"), new ServiceCallback(d.app));
        }
        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MineActivity"));
        d.tap(main.getLocalActivityManager().getActivity("MineActivity").findViewById(R.id.mine_fav_message));
        MXCollectionActivity favourites = d.next(MXCollectionActivity.class);
        ListView rows = favourites.findViewById(com.welbefen.kit.R.id.list);
        // Waits for both rows and for a non-zero height on the second one, so the views inside it
        // can be tapped.
        d.waitFor(() -> rows.getChildCount() == 2 && rows.getChildAt(1).getHeight() > 0);
        // The order of the two favourites is not fixed. The link row is found by its text_message
        // type, and the document row is the other one, at 1 - linkRow.
        int linkRow = "text_message".equals(((CollectionObject) rows.getItemAtPosition(0)).getMessage_type()) ? 0 : 1;
        d.tapItem(rows, linkRow);
        // Tapping the link starts the web screen with the link URL as its launch extra.
        assertEquals("https://example.com/minutes", shadowOf(d.app).getNextStartedActivity().getStringExtra("MXKIT_WEB_LAUNCH_URL"));
        d.tap(rows.getChildAt(1 - linkRow).findViewById(com.welbefen.kit.R.id.message_map_layout));
        // The document's own URL must arrive with type=audience appended after its existing id
        // parameter.
        assertEquals("https://example.com/doc?id=7&type=audience",
                shadowOf(d.app).getNextStartedActivity().getStringExtra("MXKIT_WEB_LAUNCH_URL"));
    }

    /** With the network down, Me → my uploaded files stops its spinner and shows that there are no files. */
    @Test
    public void myFilesOfflineStopTheSpinner() {
        ClientTabActivity main = d.logIn();
        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MineActivity"));
        // The server is stopped after the tab opens but before the files screen is opened, so that
        // screen's first load fails.
        d.server.stop(); // the network goes down
        d.tap(main.getLocalActivityManager().getActivity("MineActivity").findViewById(R.id.mine_upload_file));
        WorkCircleMyFileActivity files = d.next(WorkCircleMyFileActivity.class);
        View spinner = files.findViewById(com.welbefen.kit.R.id.firstloading);
        // Polls until the loading spinner is hidden. The empty-state view must then be shown in
        // its place.
        d.waitFor(() -> !spinner.isShown());
        assertTrue(files.findViewById(com.welbefen.kit.R.id.nodata).isShown());
    }
}
