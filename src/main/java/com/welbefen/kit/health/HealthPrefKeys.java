/*
 * Key names the health module uses with its preference store for step records and an install flag.
 */
package com.welbefen.kit.health;

public class HealthPrefKeys {
    public static final String spName = "health_sp_name";
    public static final String spInitStep = "health_sp_init_step";
    public static final String spTodayStep = "health_sp_today_step";
    public static final String installFlag = "health_install";
}
