package com.welbefen.kit.ui.appcenter;

/**
 * The app centre as a tab of the main screen (MXConstants.tabMenuActivity).
 */
public class MXNewAppCenterActivity extends MXAppCenterActivity {
}
