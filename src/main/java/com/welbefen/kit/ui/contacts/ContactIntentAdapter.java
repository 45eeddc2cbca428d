package com.welbefen.kit.ui.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.contact.NewCircleActivity;
import com.welbefen.kit.internal.contact.NewCircleChoiceContactsActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.utils.logutils.MXLog;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

/**
 * Intent类中包括了选人界面的跳转逻辑判断
 */

public class ContactIntentAdapter {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static ContactIntentAdapter adapter;

    public static ContactIntentAdapter getInstance() {
        if (adapter == null) {
            adapter = new ContactIntentAdapter();
        }
        return adapter;
    }

    /**
     * Callers reach this only after canLaunch has accepted the launcher, so one of the two
     * branches yields a non-null intent. When both Cordova objects are given, the result returns
     * through the plugin; otherwise it goes to the activity with the same requestCode. The stored
     * launcher is then reset to null, so a launcher preset on the ContactManager serves one launch
     * and the next request asks the adapter listener again.
     */
    private void handleIntentAction(String contactLauncher, Activity activity, CordovaPlugin plugin, CordovaInterface cordovaInterface, ContactManager contactManager, int requestCode, ContactsParams params) {
        Intent intent = null;
        // Web launchers receive the params as an extra; a class launcher gets no extras from this
        // method.
        if (contactLauncher.startsWith("http") || contactLauncher.startsWith("launchApp://")) {
            intent = new Intent(activity, MXWebActivity.class);
            intent.putExtra("MXKIT_WEB_LAUNCH_URL", contactLauncher);
            intent.putExtra("mxkit_contact_params", params);
        } else {
            try {
                Class clzz = null;
                if (contactLauncher != null && !"".equals(contactLauncher)) {
                    clzz = Class.forName(contactLauncher);
                }
                if (clzz != null && Activity.class.isAssignableFrom(clzz)) {
                    intent = new Intent(activity, clzz);
                }
            } catch (Exception warning) {
                MXLog.e("mx_app_warning", warning);
            }
        }
        if (cordovaInterface != null && plugin != null) {
            cordovaInterface.startActivityForResult(plugin, intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
        contactManager.setContactLauncher(null);
    }

    private boolean canLaunch(String contactLauncher) {
        if (TextUtils.isEmpty(contactLauncher)) {
            return false;
        }
        if (contactLauncher.startsWith("http") || contactLauncher.startsWith("launchApp://")) {
            return true;
        }
        try {
            return Activity.class.isAssignableFrom(Class.forName(contactLauncher));
        } catch (Exception warning) {
            MXLog.e("mx_app_warning", warning);
            return false;
        }
    }

    /**
     * Unlike the other start methods, this one always starts through cordovaInterface, so plugin
     * and cordovaInterface must be non-null whenever no configured launcher takes the request.
     */
    public void cordovaStartContactActivityForResult(CordovaPlugin plugin, Activity activity, CordovaInterface cordovaInterface, ContactsParams params, int requestCode) {
        if(handleConfigurationContact(activity, plugin, cordovaInterface, params, requestCode)){
            return;
        }
        Intent intent = new Intent(activity, MXContactsActivity.class);
        intent.putExtra("mxkit_contact_params", params);
        cordovaInterface.startActivityForResult(plugin, intent, requestCode);
    }

    /**
     * Returns true when a configured launcher handled the request. Returns false when the caller
     * must open its own built-in screen, which happens when there is no listener, no adapter, or
     * no usable launcher for the mode.
     */
    public boolean handleConfigurationContact(Activity activity, CordovaPlugin plugin, CordovaInterface cordovaInterface, ContactsParams params, int requestCode) {
        ContactManager contactManager = MXUIEngine.getInstance().getContactManager();
        if (contactManager.getContactAdapterListener() == null) {
            return false;
        }
        ContactManager.ConfigurationContactListener contactAdapterListener = contactManager.getContactAdapterListener().getAdapter();
        String contactLauncher = contactManager.getContactLauncher();
        // With no preset launcher, the mode picks the adapter method: 100 is default, 101 multi
        // and 102 single. Any other mode leaves the launcher null, so the method returns false.
        if (contactAdapterListener != null && contactLauncher == null) {
            switch (params.getMode()) {
                case 100:
                    contactLauncher = contactAdapterListener.getDefaultContactLauncher(params);
                    break;
                case 101:
                    contactLauncher = contactAdapterListener.getMultiContactLauncher(params);
                    break;
                case 102:
                    contactLauncher = contactAdapterListener.getSingleContactLauncher(params);
                    break;
            }
            if(!TextUtils.isEmpty(contactLauncher) && canLaunch(contactLauncher)){
                handleIntentAction(contactLauncher, activity, plugin, cordovaInterface, contactManager, requestCode, params);
                return true;
            }else {
                return false;
            }
        } else if (contactAdapterListener != null && canLaunch(contactLauncher)) {
            handleIntentAction(contactLauncher, activity, plugin, cordovaInterface, contactManager, requestCode, params);
            return true;
        }
        return false;
    }

    /**
     * Fire-and-forget start that skips the configured-launcher check and expects no result.
     */
    public void startContactActivity(Context context, ContactsParams params) {
        Intent intent = new Intent(context, MXContactsActivity.class);
        intent.putExtra("mxkit_contact_params", params);
        context.startActivity(intent);
    }

    public void startContactActivityForResult(Activity activity, ContactsParams params, int requestCode) {
        if(handleConfigurationContact(activity, params, requestCode)){
            return;
        }
        Intent intent = new Intent(activity, MXContactsActivity.class);
        intent.putExtra("mxkit_contact_params", params);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The group name is sent as "group_name" only when the built-in circle screen opens; a
     * configured launcher never receives it.
     */
    public void startContactActivityInCircleForResult(Activity activity, ContactsParams params, String groupName, int requestCode) {
        if(handleConfigurationContact(activity, params, requestCode)){
            return;
        }
        Intent intent = new Intent(activity, NewCircleChoiceContactsActivity.class);
        intent.putExtra("mxkit_contact_params", params);
        intent.putExtra("group_name", groupName);
        activity.startActivityForResult(intent, requestCode);
    }

    public void startNewCircleActivityForResult(Activity activity, ContactsParams params, int requestCode) {
        if(handleConfigurationContact(activity, params, requestCode)){
            return;
        }
        Intent intent = new Intent(activity, NewCircleActivity.class);
        intent.putExtra("mxkit_contact_params", params);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Null plugin and interface make handleIntentAction start the launcher from the activity
     * itself.
     */
    public boolean handleConfigurationContact(Activity activity, ContactsParams params, int requestCode) {
        return this.handleConfigurationContact(activity, null, null, params, requestCode);
    }
}
