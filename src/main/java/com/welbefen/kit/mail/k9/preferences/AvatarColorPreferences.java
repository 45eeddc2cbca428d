/*
 * Keeps one colour per sender name in a private SharedPreferences file. getColor returns null for
 * a name not yet stored; the caller then takes pickColor and stores it with saveColor. After that,
 * the same name always reads back the same colour.
 */
package com.welbefen.kit.mail.k9.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * The colour each sender's letter avatar keeps once it got one.
 */
public class AvatarColorPreferences {

    private static final String PREFS_NAME = "mx_mail_avatar_colors";
    private static final String[] PALETTE = {"#4A90E2", "#F5A623", "#7ED321", "#BD10E0", "#50E3C2", "#D0021B", "#9013FE", "#417505"};
    private static final AvatarColorPreferences INSTANCE = new AvatarColorPreferences();

    private final Random random = new Random();

    public static AvatarColorPreferences getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getColor(Context context, String name) {
        return prefs(context).getString(name, null);
    }

    public String pickColor() {
        // A uniform random pick from the eight palette entries, so two names can share a colour.
        return PALETTE[random.nextInt(PALETTE.length)];
    }

    public void saveColor(Context context, String name, String color) {
        prefs(context).edit().putString(name, color).apply();
    }
}
