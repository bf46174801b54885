/*
 * Reads and writes app settings in the private "config" SharedPreferences file. The baby setting
 * is stored as one JSON string through JsonUtil, and privacy consent as a boolean flag. Each write
 * uses apply.
 */
package com.melnodex.picturebooks.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnodex.picturebooks.App;
import com.melnodex.picturebooks.model.BabySetting;

public class PrefUtil {

    public static SharedPreferences getPrefs() {
        // Looked up through the application context on each call.
        return App.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    public static BabySetting getBabySetting() {
        // Returns null when nothing has been saved, so callers must handle a missing setting.
        String settingsJson = getPrefs().getString("baby_setting", null);
        return settingsJson == null ? null : JsonUtil.parseBabySetting(settingsJson);
    }

    public static void saveBabySetting(BabySetting babySetting) {
        // apply writes to disk in the background; the in-memory value is updated at once, so a
        // later getBabySetting sees it.
        getEditor().putString("baby_setting", JsonUtil.toBabySettingJson(babySetting)).apply();
    }

    public static boolean isPrivacyAdmitted() {
        // False until setPrivacyAdmitted runs; this class offers no way to clear the flag.
        return getPrefs().getBoolean("is_admit_privacy_policy", false);
    }

    public static void setPrivacyAdmitted() {
        getEditor().putBoolean("is_admit_privacy_policy", true).apply();
    }
}
