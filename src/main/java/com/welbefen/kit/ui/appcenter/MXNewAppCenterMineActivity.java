/*
 * Adds only a static start method to MXAppCenterActivity, so the inherited screen can be opened
 * from any Context.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.content.Intent;

/**
 * The workbench opened as its own screen from the "Me" tab ("my apps"), with the header the caller
 * has set on the AppCenterManager.
 */
public class MXNewAppCenterMineActivity extends MXAppCenterActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, MXNewAppCenterMineActivity.class));
    }
}
