/*
 * Holds at most one share-link listener and one scan listener in a process-wide instance. The kit
 * uses its own handling when a getter answers null or the listener returns false.
 */
package com.welbefen.kit;

import android.content.Context;

import com.welbefen.kit.api.bean.ShareLink;

/**
 * Hooks through which the host app can take over a tapped share link or a scanned code before the
 * kit's own handling runs. Both are optional: with none set, the kit handles everything itself.
 */
public class MXDataPlugin {

    /**
     * Created with the class, so getInstance never returns null.
     */
    private static final MXDataPlugin instance = new MXDataPlugin();

    private MXShareLinkListener shareLinkListener;
    private MXScanListener scanListener;

    public static MXDataPlugin getInstance() {
        return instance;
    }

    public MXShareLinkListener getMXShareLinkListener() {
        return shareLinkListener;
    }

    /**
     * Setting replaces any earlier listener, and null removes it.
     */
    public void setMXShareLinkListener(MXShareLinkListener listener) {
        this.shareLinkListener = listener;
    }

    public MXScanListener getMXScanListener() {
        return scanListener;
    }

    public void setMXScanListener(MXScanListener listener) {
        this.scanListener = listener;
    }

    public interface MXShareLinkListener {
        /**
         * @return true when the link was handled and the kit must not open it.
         */
        boolean onLinkClicked(Context context, ShareLink shareLink);
    }

    public interface MXScanListener {
        /**
         * @return true when the scanned text was handled and the kit must not show it.
         */
        boolean onScanSuccessed(Context context, String result);
    }
}
