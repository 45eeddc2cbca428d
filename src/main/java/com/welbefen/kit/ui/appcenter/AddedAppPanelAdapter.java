/*
 * Puts every app's oid in the added list and turns editing on, so every app that gets a switch
 * starts with it checked.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.appstore.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the panel of apps on the workbench while the all-apps page is edited: every app
 * shows its switch on, and turning it off removes the app (ALLED_APPS_DELETE).
 */
public class AddedAppPanelAdapter extends AllAppAdapter<AppInfo> {

    public AddedAppPanelAdapter(Context context, List<AppInfo> apps) {
        super(context, apps);
        List<String> oids = new ArrayList<String>();
        for (AppInfo app : apps) {
            oids.add(String.valueOf(app.getOid()));
        }
        // The tile binder compares oids as strings, hence String.valueOf.
        setAddedOid(oids);
        setEditing(true);
    }
}
