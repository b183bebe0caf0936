/*
 * Storage contract that LoginPrivatePreferencesUtils delegates to: typed key-value writes, getters
 * that return the given default when a key is absent, and removal of a single key.
 */
package com.dortefen.loginsdk.utils.datamanager;

public interface PreferenceStore {

    void saveString(String key, String value);

    void saveInt(String key, int value);

    void saveLong(String key, long value);

    void saveBoolean(String key, boolean value);

    String getString(String key, String defValue);

    int getInt(String key, int defValue);

    long getLong(String key, long defValue);

    boolean getBoolean(String key, boolean defValue);

    void remove(String key);


}
