/*
 * Reads the server host, push host, client id and VPN host from string resources when constructed.
 * initAPPDataDir then fixes the data folders and creates the subfolders that the path getters
 * build on. The switch methods change the live value and persist it, so later readers of this
 * instance see the new host at once. The remaining getters are fixed answers that the kit's
 * screens and transfers read.
 */
package com.welbefen.kit;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.utils.ResourceUtils;

import java.io.File;

/**
 * What the kit is configured with: the server (string resource client_conf_http_host, replaced at
 * run time by the stored sdp_http_host_config), the push broker, the client id, the VPN, the
 * folders it keeps files in and the switches of its screens.
 */
public class MXKitConfiguration {

    /**
     * Not final because switchHttpServerConfig replaces it; appClientId and vpnServerHost never
     * change after construction.
     */
    private String serverHost;
    private String pushHost;
    private final String appClientId;
    private final String vpnServerHost;
    /**
     * Stays 0 until switchVpnAlgorithm sets it.
     */
    private int vpnAlgorithm;

    /**
     * These three stay null until initAPPDataDir runs; path getters called earlier build strings
     * that start with "null".
     */
    private String appRomCache;
    private String sdCardFolder;
    private String appStoreHome;

    public MXKitConfiguration(Context context) {
        serverHost = trimHost(ResourceUtils.getStringByName(context, "client_conf_http_host"));
        pushHost = ResourceUtils.getStringByName(context, "client_conf_push_host");
        appClientId = ResourceUtils.getStringByName(context, "client_app_client_id");
        vpnServerHost = ResourceUtils.getStringByName(context, "client_vpn_server_host");
    }

    /**
     * A host is given with scheme and no trailing slash, since every path starts with "/". A list
     * of hosts (comma, semicolon or blank separated) uses its first entry.
     */
    private static String trimHost(String hosts) {
        if (hosts == null) {
            return null;
        }
        // Trimming and splitting keep only the first entry: "hostA/ ;hostB" gives "hostA/", and
        // the loop then drops the slash. A list that begins with a separator, such as ",hostA",
        // yields an empty first entry.
        String host = hosts.trim().split("[,;\\s]+")[0];
        // Removes every trailing slash, so "hostA//" also becomes "hostA".
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }

    /**
     * Creates the folders the kit keeps its files in: the app's private data folder for databases
     * and cached objects, its external files folder (or the private one when there is none) for
     * downloads, caches, skins and pictures.
     */
    public void initAPPDataDir(Context context) {
        appRomCache = context.getApplicationInfo().dataDir;
        // Ends with a separator, unlike the data folder and sdCardFolder.
        appStoreHome = context.getFilesDir().getAbsolutePath() + File.separator;
        File external = context.getExternalFilesDir(null);
        // Falls back to the private files folder when there is no external one, so sdCardFolder is
        // never null after this call.
        sdCardFolder = (external != null ? external : context.getFilesDir()).getAbsolutePath();
        // mkdirs also creates missing parents, so the mail/out entry creates mail too; folders
        // that already exist are left as they are.
        for (String dir : new String[]{getCacheRoot(), getDownloadFileRoot(), getDownloadApkRoot(), getSkinFolder(),
                getCameraroot(), getImageEnginePath(), getMailDownloadRootOut(), getAnimationSrc()}) {
            new File(dir).mkdirs();
        }
    }

    public void switchHttpServerConfig(Context context, String hosts) {
        String host = trimHost(hosts);
        // An empty first entry changes nothing and stores nothing.
        if (!TextUtils.isEmpty(host)) {
            serverHost = host;
            // The full original list is saved, not the trimmed host.
            MXPreferenceEngine.getInstance(context).saveHttpServerConfig(hosts);
        }
    }

    public void switchPushServerConfig(Context context, String pushHost) {
        // The push host is taken as given, without trimming; an empty one leaves it unchanged.
        if (!TextUtils.isEmpty(pushHost)) {
            this.pushHost = pushHost;
            MXPreferenceEngine.getInstance(context).savePushServerConfig(pushHost);
        }
    }

    public void switchVpnAlgorithm(Context context, int algorithm) {
        // Unlike the hosts, any value is accepted and saved, including 0.
        vpnAlgorithm = algorithm;
        MXPreferenceEngine.getInstance(context).saveVpnAlgorithm(algorithm);
    }

    public String getServerHost() {
        return serverHost;
    }

    /**
     * Ignores the context and answers the same host as getServerHost.
     */
    public String getServerUrl(Context context) {
        return serverHost;
    }

    public String getPushHost() {
        return pushHost;
    }

    public String getAppClientId() {
        return appClientId;
    }

    /**
     * The VPN tunnel is an optional module that this build does not ship, so it stays off.
     */
    public boolean isVpnEnable(Context context) {
        return false;
    }

    public String getVpnServerHost(Context context) {
        return vpnServerHost;
    }

    public int getVpnAlgorithm() {
        return vpnAlgorithm;
    }

    public String getAppRomCache() {
        return appRomCache;
    }

    public String getSdCardFolder() {
        return sdCardFolder;
    }

    public String getAppStoreHome() {
        return appStoreHome;
    }

    public String getCacheRoot() {
        return sdCardFolder + File.separator + "cache";
    }

    public String getDownloadFileRoot() {
        return sdCardFolder + File.separator + "download" + File.separator;
    }

    /**
     * Same folder as getDownloadFileRoot, with its trailing separator.
     */
    public String getDownloadFilePath() {
        return getDownloadFileRoot();
    }

    public String getDownloadApkRoot() {
        return sdCardFolder + File.separator + "apk" + File.separator;
    }

    public String getSkinFolder() {
        return sdCardFolder + File.separator + "skin" + File.separator;
    }

    public String getAnimationSrc() {
        return sdCardFolder + File.separator + "animation" + File.separator;
    }

    public String getCameraroot() {
        return sdCardFolder + File.separator + "camera";
    }

    public String getImageEnginePath() {
        return sdCardFolder + File.separator + "image";
    }

    public String getMailDownloadRoot() {
        return sdCardFolder + File.separator + "mail";
    }

    public String getMailDownloadRootOut() {
        // For a folder "/x" this gives "/x/mail/out/".
        return getMailDownloadRoot() + File.separator + "out" + File.separator;
    }

    public int getConntimeout() {
        return 30000;
    }

    public int getSotimeout() {
        return 30000;
    }

    public int getBuffsize() {
        return 8192;
    }

    public boolean isSupportredirect() {
        return true;
    }

    /**
     * 0 sends files in one piece rather than in chunks.
     */
    public long getUploadChunkSize(Context context) {
        return 0;
    }

    /**
     * "start,end" of the phone digits to hide; empty shows phone numbers whole.
     */
    public String getEncryptCellphone() {
        return "";
    }

    /**
     * 0 lets the image loader scale gallery thumbnails.
     */
    public float getGalleryImageCompress() {
        return 0f;
    }

    /**
     * Apps up to this size in bytes download on their own (installed and upgraded in the
     * background); larger ones wait for a tap.
     */
    public long getAppCenterAutoDownMaxSize() {
        // 5000000 bytes is about 4.8 MiB.
        return 5000000;
    }

    public boolean isAppCenterAddButton() {
        return true;
    }

    public boolean isAppForceRefresh() {
        return false;
    }

    public boolean isBannerShow() {
        return true;
    }

    public boolean isChatSettingsShowContactVip() {
        return true;
    }

    public boolean isCircleShowAllLikePerson() {
        return false;
    }

    public boolean isCircleShowAllDisLikePerson() {
        return false;
    }

    public boolean isContactCompany() {
        return true;
    }

    public boolean isContactMultiChat() {
        return true;
    }

    public boolean isContactOcu() {
        return true;
    }

    public boolean isContactVip() {
        return true;
    }

    public boolean isHiddenPhoneState() {
        return false;
    }

    public boolean isSaveCameraPictureEnable() {
        return true;
    }

    public boolean isShowAllSyncPersonalContact() {
        return false;
    }

    public boolean isWaterMarkEnable() {
        return false;
    }
}
