/*
 * Wraps one SharedPreferences file behind a lazily created shared instance. getInstance creates
 * and opens it on first use. The typed save methods each write one key and commit at once, and the
 * getters fall back to the caller's default. close clears both the shared instance and the
 * preferences handle, so the next getInstance builds and opens a new one.
 */
package com.telledex.sdk.statistics.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class EasySharePreference {

    public static final String PRE_NAME = "letv_pay";
    /**
     * The shared instance, set by getInstance and cleared by close.
     */
    private static EasySharePreference intance;
    private SharedPreferences preferences = null;
    /**
     * Holds only the editor of the latest save or remove; each write creates a new one.
     */
    private SharedPreferences.Editor editor;
    private Context context;

    public EasySharePreference(Context context) {
        super();
        this.context = context;
    }

    /**
     * The context from the first call is kept, and later calls return that same instance whatever
     * context they pass.
     */
    public static EasySharePreference getInstance(Context context) {
        if (intance == null) {
            intance = new EasySharePreference(context);
            intance.open();
        }
        return intance;
    }

    /**
     * PRE_NAME is a non-null constant, so this binds to the app-private file named by PRE_NAME
     * rather than to the default preferences.
     */
    public void open() {
        if (PRE_NAME == null && PRE_NAME.equals("")) {
            preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        } else {
            preferences = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * After close, save and remove do nothing, and getters return the caller's default until
     * getInstance opens a new instance.
     */
    public void close() {
        intance = null;
        preferences = null;
    }

    /**
     * Each save opens a fresh editor and commits synchronously, so the value is written when the
     * call returns; while preferences is null the call is ignored.
     */
    public void save(String name, String value) {
        if (preferences != null) {
            editor = preferences.edit();
            editor.putString(name, value);
            editor.commit();
        }
    }

    public void save(String name, int value) {
        if (preferences != null) {
            editor = preferences.edit();
            editor.putInt(name, value);
            editor.commit();
        }
    }

    public void save(String name, boolean value) {
        if (preferences != null) {
            editor = preferences.edit();
            editor.putBoolean(name, value);
            editor.commit();
        }
    }

    public void save(String name, Float value) {
        if (preferences != null) {
            editor = preferences.edit();
            editor.putFloat(name, value);
            editor.commit();
        }
    }

    public void save(String name, long value) {
        if (preferences != null) {
            editor = preferences.edit();
            editor.putLong(name, value);
            editor.commit();
        }
    }

    /**
     * 清除相应缓存
     */
    public void remove(String name) {
        if (preferences != null) {
            editor = preferences.edit();
            editor.remove(name);
            editor.commit();
        }
    }

    public String getString(String name, String defaultValue) {
        // When closed, these return the caller's default.
        return preferences != null ? preferences.getString(name, defaultValue) : defaultValue;
    }

    public boolean getBoolean(String name, boolean defaltValue) {
        return preferences != null ? preferences.getBoolean(name, defaltValue) : defaltValue;

    }

    public int getIntiger(String name, int defaltValue) {
        return preferences != null ? preferences.getInt(name, defaltValue) : defaltValue;
    }

    public long getLong(String name, long defaltValue) {
        return preferences != null ? preferences.getLong(name, defaltValue) : defaltValue;
    }

    public boolean contains(String name) {
        return preferences.contains(name);
    }

    @Override
    protected void finalize() throws Throwable {
        // Only the singleton itself closes it; a replaced instance leaves the live one open.
        if (intance == this) {
            intance.close();
        }
        super.finalize();
    }
}
