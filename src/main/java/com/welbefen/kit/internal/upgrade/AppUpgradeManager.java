/*
 * Gives UpgradeTask's map of in-progress upgrades a second name; both fields hold the one same
 * map.
 */
package com.welbefen.kit.internal.upgrade;

import java.util.Map;

/**
 * The apps whose upgrade is under way, shared with UpgradeTask: the app loading screen takes an
 * app out when the user leaves it, so the launch waiting for the upgrade does not follow.
 */
public class AppUpgradeManager {

    public static final Map<String, Boolean> upgradingApps = UpgradeTask.upgradingApps;
}
