/*
 * Wraps the private SharedPreferences file "CyvizoHos" with typed setters. Each write opens its
 * own editor and commits with apply, which writes to disk asynchronously.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsEditor {
    public final SharedPreferences prefs;

    public PrefsEditor(Context context) {
        prefs = context.getSharedPreferences("CyvizoHos", Context.MODE_PRIVATE);
    }

    public final void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public final void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public final void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * Stored as a long under the fixed key "AccessTokenExpirationTime", so readers must use
     * getLong with that key.
     */
    public final void saveTimestamp(long timestamp) {
        prefs.edit().putLong("AccessTokenExpirationTime", timestamp).apply();
    }
}
