package com.welbefen.kit.ui.appcenter;

/**
 * The work bench as a tab of the main screen (MXConstants.tabMenuActivity): the company's apps
 * with the to-do calendar where the build shows it.
 */
public class MXWorkBenchActivity extends MXAppCenterActivity {
}
