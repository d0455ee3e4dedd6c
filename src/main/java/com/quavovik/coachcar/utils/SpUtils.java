/*
 * Wraps one shared preferences file, named by CONFIG, for string and boolean reads and writes. The
 * SharedPreferences handle is cached in a static field on first use from whatever Context is
 * passed, and later calls reuse it regardless of their own Context. Writes use commit, which saves
 * synchronously and blocks the caller until the file is written.
 */
package com.quavovik.coachcar.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {

    private static SharedPreferences sp; 
    public static final String CONFIG="QUAVOVIK_AXC";
    
    public static void saveStringData(Context ctx, String key, String value) {
        if (sp == null) {
            sp = ctx.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        sp.edit().putString(key, value).commit();
    }

    public static String getStringData(Context ctx, String key, String defValue) {
        if (sp == null) {
            sp = ctx.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        return sp.getString(key, defValue);
    }
    
    public static void clearStringData(Context ctx, String key) {
        if (sp == null) {
            sp = ctx.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        // Putting a null string into SharedPreferences removes the key, so later getStringData
        // calls return the default they pass.
        sp.edit().putString(key, null).commit();
    }
    
    public static void saveBooleanData(Context ctx, String key, boolean value) {
        if (sp == null) {
            sp = ctx.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        sp.edit().putBoolean(key, value).commit();
    }

    public static boolean getBooleanData(Context ctx, String key, boolean defValue) {
        if (sp == null) {
            sp = ctx.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        return sp.getBoolean(key, defValue);
    }
}
