// Stand-in for Tencent's MMKV key-value store (not served here): the default instance keeps its
// string sets in the application's SharedPreferences file "mmkv.default".
package com.tencent.mmkv;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class MMKV {
    private static MMKV defaultInstance;

    private final SharedPreferences preferences;

    private MMKV(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** The default store of the running application. */
    public static synchronized MMKV defaultMMKV() {
        if (defaultInstance == null) {
            // No MMKV.initialize call is needed here, since the stub finds the running application
            // by reflection. The real MMKV throws if defaultMMKV is called before initialize.
            defaultInstance = new MMKV(currentApplication().getSharedPreferences("mmkv.default", Context.MODE_PRIVATE));
        }
        return defaultInstance;
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        Set<String> value = preferences.getStringSet(key, null);
        return value == null ? defaultValue : new HashSet<>(value);
    }

    public boolean putStringSet(String key, Set<String> value) {
        preferences.edit().putStringSet(key, value == null ? null : new HashSet<>(value)).apply();
        return true;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("MMKV needs a running application", e);
        }
    }
}
