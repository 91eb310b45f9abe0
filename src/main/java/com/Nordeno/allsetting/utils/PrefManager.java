/*
 * Stores one boolean, whether notifications are on, in a private SharedPreferences file. It is
 * true until the user turns it off.
 */
package com.Nordeno.allsetting.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings, kept in SharedPreferences.
 */
public class PrefManager {

    private static final String PREF_NAME = "app_settings";
    private static final String KEY_NOTIFICATION = "notification_enabled";

    private SharedPreferences preferences;

    public PrefManager(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isNotificationEnabled() {
        return preferences.getBoolean(KEY_NOTIFICATION, true);
    }

    public void setNotificationEnabled(boolean enabled) {
        // apply() updates the in-memory value at once and writes it to disk in the background, so
        // an immediate read sees the new value.
        preferences.edit().putBoolean(KEY_NOTIFICATION, enabled).apply();
    }
}
