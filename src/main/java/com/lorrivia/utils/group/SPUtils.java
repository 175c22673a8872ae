/*
 * Reads and writes boolean flags in the private SharedPreferences file "sp", fetched from the app
 * context on every call.
 */
package com.lorrivia.utils.group;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrivia.utils.Utils;

/**
 * App flags kept in one SharedPreferences file.
 */
public class SPUtils {

    private static SPUtils sInstance = new SPUtils();
    public static SPUtils getInstance() { return sInstance; }

    private SharedPreferences getSP() {
        return Utils.CONTEXT().getSharedPreferences("sp", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getSP().getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        // apply() writes to disk in the background, but a getBoolean right after already sees the
        // new value.
        getSP().edit().putBoolean(key, value).apply();
    }

}
