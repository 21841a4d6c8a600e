package com.rz.paas.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class AndroidUniqueIdUtils {
    private static final String PREFS_NAME = "rz_paas_device";
    private static final String KEY_UUID = "uuid";

    /**
     * The device's ANDROID_ID; where that is empty, a random UUID made once and kept in the app's
     * preferences, so the id stays the same.
     */
    public static synchronized String getUniqueId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID may be null or empty; either falls through to the stored UUID.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = preferences.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply writes to disk later, but the preferences object returns the new value at
            // once.
            preferences.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }
}
