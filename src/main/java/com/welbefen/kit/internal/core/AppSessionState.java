/*
 * Keeps one process-wide set of screen and session values that any caller reaches through
 * getInstance: text values, a request code, an opaque payload, on/off switches, a font style, a
 * tag and a session key. Each value has a setter or a set/clear pair, and nothing here reacts to a
 * change, so a value stays until another call overwrites it. reset puts every field back to a
 * default and also drops the shared instance, so the next getInstance builds a fresh object while
 * any reference already held still points at the reset one.
 */
package com.welbefen.kit.internal.core;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.ui.widget.FontStyle;

import unnamed.CacheManager;

public class AppSessionState {
    private Object payload = null;
    /**
     * -999 marks "no request code". clearRequestCode and reset both restore this same value.
     */
    private int requestCode = -999;
    private String title = null;
    private String subtitle = null;
    private boolean started = false;

    private boolean loading = false;
    private boolean authorized = false;
    /**
     * visible and active start true while the other switches start false, and reset restores these
     * same defaults.
     */
    private boolean visible = true;
    private boolean active = true;
    private boolean fullScreen = false;
    private FontStyle fontStyle = null;
    private static AppSessionState instance;

    private boolean forceRefresh = false;
    /**
     * Starts as an empty string, but reset sets it to null, so getTag can return either value
     * depending on whether reset has run.
     */
    private String tag = "";
    private String sessionKey;

    private AppSessionState() {
    }

    public static AppSessionState getInstance() {
        // Both blocks lock the class object, so the null check and the creation happen while the
        // lock is held. The inner block re-enters a monitor the thread already owns.
        Object sInstanceSync = AppSessionState.class;
        synchronized (sInstanceSync) {
            if (instance == null) {
                synchronized (sInstanceSync) {
                    instance = new AppSessionState();
                }
            }
        }
        return instance;
    }


    public void activate() {
        active = true;
    }

    public void markLoading() {
        loading = true;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public void markStarted() {
        started = true;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void enterFullScreen() {
        fullScreen = true;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setFontStyle(FontStyle fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Calls equals on the argument, so the argument must be non-null. A null stored title only
     * makes the result false, e.g. a stored null and isTitle("Home") gives false.
     */
    public boolean isTitle(String title) {
        return title.equals(this.title);
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Loads the font size once per object from the current user's preferences, keyed by account
     * id, and caches it in fontStyle. With no user, or a null preference, nothing is cached: the
     * call returns FontStyle.Base and the next call tries again.
     */
    public FontStyle getFontStyle(Context context) {
        if (fontStyle == null) {
            UserAccount ua = CacheManager.getInstance().getCurrentUser();
            if (ua != null) {
                this.fontStyle = MXPreferenceEngine.getInstance(context).getFontSize(ua.getAccount_id());
            }
        }
        return fontStyle == null ? FontStyle.Base : fontStyle;
    }

    public Object getPayload() {
        return payload;
    }

    public String getTag() {
        return tag;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void clearLoading() {
        loading = false;
    }

    public void clearStarted() {
        started = false;
    }

    public void hide() {
        visible = false;
    }

    public void exitFullScreen() {
        fullScreen = false;
    }

    public void deactivate() {
        active = false;
    }

    public void show() {
        visible = true;
    }

    public void clearRequestCode() {
        requestCode = -999;
    }

    public void clearTitle() {
        this.title = null;
    }

    public void clearPayload() {
        this.payload = null;
    }

    public void reset() {
        // Clearing the static instance first means getInstance will create a new object. The field
        // resets below still apply to this object for anyone who kept a reference to it.
        instance = null;
        payload = null;
        requestCode = -999;
        title = null;
        subtitle = null;
        started = false;
        loading = false;
        authorized = false;
        visible = true;
        active = true;
        fullScreen = false;
        fontStyle = null;
        sessionKey = null;
        tag = null;
    }
}
