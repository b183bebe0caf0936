/*
 * Implements PreferenceStore on a private SharedPreferences file opened once in the constructor.
 * Each write builds a fresh Editor and calls apply() on it. Every save, get and remove method
 * catches exceptions, logs them and returns or falls back to the caller's default, so none of them
 * throws to its caller.
 */
package com.dortefen.loginsdk.utils.datamanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dortefen.loginsdk.log.LogFacade;

/**
 * @see PreferenceStore
 */
public class SharedPrefsDataManager implements PreferenceStore {

    private SharedPreferences prefs;

    public SharedPrefsDataManager(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app's user ID.
        prefs = context.getSharedPreferences("wuba_" + "loginParams", 0);
        LogFacade.logMessage("init SharePreference to read data");

    }

    /**
     * Each call returns a new Editor, so every save or remove commits exactly one change of its
     * own.
     */
    private Editor editor() {
        return prefs.edit();
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void saveString(String key, String value) {
        try {
            // apply() updates the in-memory map at once and writes to disk in the background, so a
            // following get sees the value before the file is written.
            editor().putString(key, value).apply();
        } catch (Exception e) {
            LogFacade.logError2("saveString-err", e);
        }
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void saveInt(String key, int value) {
        try {
            editor().putInt(key, value).apply();
        } catch (Exception e) {
            LogFacade.logError2("saveInt-err", e);
        }
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void saveLong(String key, long value) {
        try {
            editor().putLong(key, value).apply();
        } catch (Exception e) {
            LogFacade.logError2("saveLong-err", e);
        }
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void saveBoolean(String key, boolean value) {
        try {
            editor().putBoolean(key, value).apply();
        } catch (Exception e) {
            LogFacade.logError2("saveBoolean-err", e);
        }
    }

    @Override
    public String getString(String key, String defValue) {
        try {
            return prefs.getString(key, defValue);
        } catch (Exception e) {
            LogFacade.logError2("saveBoolean-err", e);
        }
        return defValue;
    }

    @Override
    public int getInt(String key, int defValue) {
        try {
            // A key saved under another type makes the typed getter throw ClassCastException,
            // which is caught and turned into the default. For example, saveString("n","5")
            // followed by getInt("n",0) returns 0.
            return prefs.getInt(key, defValue);
        } catch (Exception e) {
            LogFacade.logError2("getInt-err", e);
        }
        return defValue;
    }

    @Override
    public long getLong(String key, long defValue) {
        try {
            return prefs.getLong(key, defValue);
        } catch (Exception e) {
            LogFacade.logError2("getLong-err", e);
        }
        return defValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        try {
            return prefs.getBoolean(key, defValue);
        } catch (Exception e) {
            LogFacade.logError2("getBoolean-err", e);
        }
        return defValue;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void remove(String key) {
        try {
            editor().remove(key).apply();
        } catch (Exception e) {
            LogFacade.logError2("remove-err", e);
        }
    }

}
