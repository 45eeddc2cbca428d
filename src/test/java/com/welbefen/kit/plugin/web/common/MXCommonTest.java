package com.welbefen.kit.plugin.web.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.client.ShadowSdkSandboxActivityAuthority;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.UrlDecoder;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerIdentifyDialog;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.contact.ContactDetailActivity;
import com.welbefen.kit.internal.im.ChatPeer;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.pan.activity.PanMainActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.engine.mx.SystemWebViewEngine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import unnamed.PersonCacheManager;

/** JS1/JS2: a web app in the container asks who the user is and calls the server through the app's session. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class MXCommonTest {
    private static final String PAGE = "file:///android_asset/appstore/plugin/apps/demo/www/index.html";
    private ClientDriver d;

    @Before
    public void setUp() throws Exception {
        d = new ClientDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** The page calls a MXCommon action through the container's bridge; the answer, if the action gives one. */
    private String call(MXWebActivity web, String action, String callbackId, String args, boolean answered) throws Exception {
        return call(web, "MXCommon", action, callbackId, args, answered);
    }

    /** The page calls an action of a plugin of the container (MXCommon, Chat, ...). */
    private String call(MXWebActivity web, String plugin, String action, String callbackId, String args, boolean answered) throws Exception {
        CordovaWebView appView = ReflectionHelpers.getField(web, "appView");
        SystemWebViewEngine engine = (SystemWebViewEngine) appView.getEngine();
        WebView page = (WebView) engine.getView();
        ExposedJsApi nativeApi = (ExposedJsApi) shadowOf(page).getJavascriptInterface("_cordovaNative");
        CordovaBridge bridge = ReflectionHelpers.getField(engine, "bridge");
        int secret = Integer.parseInt(bridge.promptOnJsPrompt(PAGE, "", "gap_init:3"));
        String[] answer = {nativeApi.exec(secret, plugin, action, callbackId, args)};
        if (answered) {
            d.waitFor(() -> answers(page, answer, callbackId));
        }
        return answer[0];
    }

    private MXWebActivity page() {
        return d.open(MXWebActivity.class, new Intent(d.app, MXWebActivity.class).putExtra("MXKIT_WEB_LAUNCH_URL", PAGE));
    }

    @Test
    public void aWebAppGetsTheUserAndCallsTheServer() throws Exception {
        d.logIn();
        MXWebActivity web = page();
        String answer = call(web, "getCurrentUser", "MXCommon1", "[]", true);
        assertTrue(answer, answer.contains("Alice Chen"));
        answer = call(web, "api", "MXCommon2", "[{\"url\":\"/api/v1/apps/mine\",\"type\":\"get\"}]", true);
        assertTrue(answer, answer.contains("Notices"));
    }

    /** A web app launches another app of the user's (seen on the app-centre tab) by its id. */
    @Test
    public void aWebAppLaunchesAnotherApp() throws Exception {
        ClientTabActivity main = d.logIn();
        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MXNewAppCenterActivity"));
        d.waitFor(() -> MXUIEngine.getInstance().getAppCenterManager().getAppInfoByAppId(d.app, "expenses") != null);
        call(page(), "launchApp", "MXCommon1", "[\"expenses\",\"\"]", false);
        MXWebActivity expenses = d.next(MXWebActivity.class);
        assertTrue(expenses.getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL").endsWith("/apps/expenses/index.html"));
    }

    /** A web page opened and closed: the web container keeps no page listener of it. */
    @Test
    public void aClosedWebPageLeavesNoPageListener() throws Exception {
        d.logIn();
        MXWebActivity web = page();
        String key = String.valueOf(web.hashCode());
        assertNotNull(MXUIEngine.getInstance().getWebManager().getWebViewPageEventListenerList(key));
        web.finish();
        d.destroyFinished();
        assertNull(MXUIEngine.getInstance().getWebManager().getWebViewPageEventListenerList(key));
    }

    /** A page asks for a camera picture: the camera opens to write it into the app's file, as a phone allows since Android 7. */
    @Test
    public void aWebAppOpensTheCamera() throws Exception {
        d.logIn();
        MXWebActivity web = page();
        shadowOf(d.app).grantPermissions(android.Manifest.permission.CAMERA);
        ReflectionHelpers.callStaticMethod(android.os.StrictMode.class, "enableDeathOnFileUriExposure"); // as a phone does for this target SDK
        try {
            call(web, "chooseImage", "MXCommon1", "[{\"types\":[\"camera\"]}]", false);
        } finally {
            ReflectionHelpers.callStaticMethod(android.os.StrictMode.class, "disableDeathOnFileUriExposure");
        }
        Intent camera = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals("content", ((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getScheme());
    }

    /** A page downloads a file of the server: it lands in the app's download folder (on the shared storage). */
    @Test
    public void aWebAppDownloadsAFile() throws Exception {
        d.logIn();
        String url = d.server.getHttpUrl() + d.server.putFile(101, "minutes.txt", "text/plain", "the minutes".getBytes());
        call(page(), "download", "MXCommon3", "[\"" + url + "\"]", false);
        File saved = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot(), "minutes.txt");
        d.waitFor(() -> saved.length() == "the minutes".length());
        assertEquals("the minutes", new String(Files.readAllBytes(saved.toPath())));
    }

    /** A page opens a chat with bob and carol by their login names, then by their user ids, and the card of a colleague not yet in the app's cache. */
    @Test
    public void aWebAppOpensChatsAndAColleaguesCard() throws Exception {
        d.logIn();
        MXWebActivity web = page();
        for (String people : new String[]{"{\"loginNames\":[\"bob\",\"carol\"]}", "{\"userIds\":[\"102\",\"103\"]}"}) {
            call(web, "Chat", "chat", "Chat1", "[" + people + "]", false);
            ConversationActivity chat = d.next(ConversationActivity.class);
            d.waitFor(() -> ClientDriver.showing(chat.getWindow().getDecorView(), "Alice Chen invited Bob Li, Carol Wang to the group") != null);
            assertNotNull(ClientDriver.showing(chat.findViewById(R.id.mx_chat_count), "(3)"));
            chat.finish();
        }
        assertNull(PersonCacheManager.getInstance().getPersonByLoginName(d.app, "dave"));
        call(web, "viewPersonInfo", "MXCommon4", "[\"dave\"]", false);
        ContactDetailActivity card = d.next(ContactDetailActivity.class);
        d.waitFor(() -> ClientDriver.showing(card.findViewById(R.id.person_name), "Dave Zhao") != null);
    }

    /** A page opens a chat by a plain list of login names: the chat shows, and the page hears that it opened. */
    @Test
    public void aWebAppOpensAChatByAListOfNames() throws Exception {
        d.logIn();
        String answer = call(page(), "Chat", "chat", "Chat2", "[[\"bob\",\"carol\"]]", true);
        assertTrue(answer, answer.contains("S01 Chat2")); // S: a success
        ConversationActivity chat = d.next(ConversationActivity.class);
        d.waitFor(() -> ClientDriver.showing(chat.getWindow().getDecorView(), "Alice Chen invited Bob Li, Carol Wang to the group") != null);
    }

    /** A page picks a file from the cloud disk (the company's cloud-disk app, installed from the app-centre tab): the cloud disk opens. */
    @Test
    public void aWebAppOpensTheCloudDisk() throws Exception {
        ClientTabActivity main = d.logIn();
        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MXNewAppCenterActivity"));
        d.waitFor(() -> KitCommonUtils.hasCloudDrive(d.app));
        call(page(), "chooseFile", "MXCommon5", "[{\"types\":[\"album\",\"file\",\"cloudDrive\"]}]", false);
        ListView sources = (ListView) ((ViewGroup) d.dialog().findViewById(android.R.id.custom)).getChildAt(0);
        d.tapRow(sources, d.app.getString(R.string.mx_dialog_option_from_cloud_drive)); // offered: the company has a cloud disk
        PanMainActivity pan = d.next(PanMainActivity.class);
        d.waitFor(() -> ClientDriver.showing(pan.findViewById(R.id.pan_list), pan.getString(R.string.mx_pan_file_sharing_subarea)) != null);
    }

    /** A page shares a text through a share board of its own nine entries: two pages, and a dot for each. */
    @Test
    public void aWebAppsShareBoardShowsADotForEachPage() throws Exception {
        d.logIn();
        StringBuilder entries = new StringBuilder();
        for (int i = 1; i <= 9; i++) {
            entries.append(i > 1 ? "," : "").append("{\"key\":\"entry").append(i).append("\",\"icon\":\"mx_copy_link\",\"title\":\"Entry ").append(i).append("\"}");
        }
        call(page(), "Share", "share", "Share1", "[{\"type\":1,\"text\":\"the minutes\",\"platform_json\":[" + entries + "]}]", false);
        d.waitFor(() -> shadowOf(d.app).getLatestPopupWindow() != null && shadowOf(d.app).getLatestPopupWindow().isShowing());
        ViewGroup dots = shadowOf(d.app).getLatestPopupWindow().getContentView().findViewById(R.id.share_app_panel_dot);
        int shown = 0;
        for (int i = 0; i < dots.getChildCount(); i++) {
            shown += dots.getChildAt(i).isShown() ? 1 : 0;
        }
        assertEquals(2, shown);
    }

    /**
     * A page uploads a file of the phone's storage by its local id; an id that names a file of the
     * app's own data uploads nothing, sends no image to a chat and deletes nothing.
     */
    @Test
    public void aLocalIdReachesAPhoneFileButNoneOfTheAppsOwnData() throws Exception {
        d.logIn();
        MXWebActivity web = page();
        File own = new File(d.app.getFilesDir(), "own.txt");
        File phone = new File(Environment.getExternalStorageDirectory(), "minutes.txt");
        Files.write(own.toPath(), "the app's own".getBytes());
        Files.write(phone.toPath(), "the minutes".getBytes());
        String ownId = "mxLocalResources://" + UrlDecoder.encode(own.getPath());
        for (File file : new File[]{own, phone}) { // uploads run one after another
            call(web, "MXFile", "upload", "MXFile1", "[{\"url\":\"mxLocalResources://" + UrlDecoder.encode(file.getPath()) + "\"}]", false);
        }
        d.waitFor(() -> myFiles().contains("minutes.txt"));
        assertFalse(myFiles().contains("own.txt"));
        String answer = call(web, "Chat", "chat", "Chat3", "[{\"loginNames\":[\"bob\"],\"message\":{\"message_type\":\"image\",\"body\":{\"localId\":\"" + ownId + "\"}}}]", true);
        assertTrue(answer, answer.contains("image is illegal!"));
        call(web, "deleteLocalRes", "MXCommon6", "[{\"urls\":[\"" + ownId + "\"]}]", true);
        assertTrue(own.exists());
    }

    /** A page turns on the fingerprint login, calling in on the bridge's own thread: the dialog that asks for a finger shows. */
    @Test
    public void aWebAppTurnsOnFingerprintLoginFromTheBridgeThread() throws Exception {
        d.logIn();
        MXWebActivity web = page();
        shadowOf(d.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ((ShadowFingerprintManager) Shadow.extract(d.app.getSystemService(FingerprintManager.class))).setIsHardwareDetected(true);
        Thread bridge = new Thread(() -> {
            try {
                call(web, "MXSetting", "setFingerPrint", "MXSetting1", "[]", false);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        bridge.start();
        bridge.join();
        d.waitFor(() -> d.dialog() instanceof FingerIdentifyDialog && d.dialog().isShowing());
    }

    /** A page plays bob's voice clip that comes with its sound, under a name with no dot: the clip plays. */
    @Test
    public void aWebAppPlaysAVoiceClipNamedWithoutADot() throws Exception {
        d.logIn();
        ChatPeer bob = new ChatPeer(d.server, "bob", "Bob2024x");
        int withAlice = bob.sendTo(101, "listen").getIntValue("conversation_id");
        byte[] amr = "#!AMR\n".getBytes();
        com.alibaba.fastjson.JSONObject clip = bob.sendWith(withAlice, "attached", "voice_file:" + bob.upload("clip", "audio/amr", amr));
        clip.put("voice_base64", java.util.Base64.getEncoder().encodeToString(amr));
        call(page(), "Chat", "handleInteractiveMessage", "Chat4", "[{\"message\":" + clip.toJSONString() + "}]", false);
        d.waitFor(() -> AudioMediaManager.getInstance().getStatus() == AudioMediaManager.STATUS_PLAYING);
    }

    /**
     * A page shows a phone picture and one of the app's camera cache, opened at the second: the
     * viewer shows a plain copy of the camera picture, and back removes that copy.
     */
    @Test
    public void aWebAppsCameraPictureLeavesNoPlainCopyAfterBack() throws Exception {
        d.logIn();
        File phone = new File(Environment.getExternalStorageDirectory(), "view.jpg");
        Files.write(phone.toPath(), "a view".getBytes());
        File plain = new File(d.app.getCacheDir(), "shot.jpg");
        Files.write(plain.toPath(), "a picture".getBytes());
        File shot = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "CameraCache", "shot.jpg");
        shot.getParentFile().mkdirs();
        FileUtil.encryptFile(plain.getPath(), shot.getPath());
        call(page(), "browseImages", "MXCommon7", "[[\"mxLocalResources://" + UrlDecoder.encode(phone.getPath())
                + "\",\"mxLocalResources://" + UrlDecoder.encode(shot.getPath()) + "\"],1]", false);
        ImageDetailsActivity viewer = d.next(ImageDetailsActivity.class);
        File copy = new File(((java.util.List<String>) viewer.getIntent().getSerializableExtra("encrypt_urls_js")).get(0));
        assertEquals("a picture", new String(Files.readAllBytes(copy.toPath())));
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(viewer.isFinishing());
        assertFalse(copy.exists());
    }

    /** The names of the files alice has uploaded, as the server lists them. */
    private String myFiles() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(d.server.getHttpUrl() + "/api/v1/uploaded_files/mine").openConnection();
            c.setRequestProperty("Authorization", "Bearer " + MXPreferenceEngine.getInstance(d.app).getUserToken().getAccess_token());
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The answer to a call, whether exec returned it at once or the bridge later hands it to the page. */
    private static boolean answers(WebView page, String[] answer, String callbackId) {
        if (answer[0] == null || !answer[0].contains(callbackId)) {
            answer[0] = shadowOf(page).getLastEvaluatedJavascript();
        }
        return answer[0] != null && answer[0].contains(callbackId);
    }
}
