/*
 * Implements PreferenceStore by sending every call through the ContentResolver to
 * LoginParamsProvider instead of opening SharedPreferences directly. The value type selects the
 * URI segment appended to BASE_URI. Writes send "key" and "value" in ContentValues through
 * update(); reads send the key and the default as text through query() and take the "value" column
 * of the first row. Write and remove failures are logged and swallowed, while exceptions thrown
 * during a read reach the caller; a null or empty cursor yields the caller's default.
 */
package com.dortefen.loginsdk.utils.datamanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dortefen.loginsdk.log.LoginLogger;

public class ProviderPreferenceStore implements PreferenceStore {
    private Uri baseUri = LoginParamsProvider.BASE_URI;
    private Context context;

    public ProviderPreferenceStore(Context context) {
        // Keeps the application context, so holding this store does not keep an Activity alive; a
        // null context throws here.
        this.context = context.getApplicationContext();
        LoginLogger.log("init ContentProvider to read data");
    }


    @Override
    public void saveString(String key, String value) {
        // For example, saveString("NICKNAME", "a") becomes update(BASE_URI + "string",
        // {key=NICKNAME, value=a}), which the provider turns into putString.
        Uri uri = Uri.withAppendedPath(baseUri, "string");
        ContentValues contentValues = new ContentValues();
        contentValues.put("key", key);
        contentValues.put("value", value);
        try {
            // The provider applies the write in the background and always returns 1; that count is
            // ignored here.
            context.getContentResolver().update(uri, contentValues, null, null);
        } catch (Exception e) {
            LoginLogger.logError("saveString-err", e);
        }
    }

    @Override
    public void saveInt(String key, int value) {
        Uri uri = Uri.withAppendedPath(baseUri, "int");
        ContentValues contentValues = new ContentValues();
        contentValues.put("key", key);
        contentValues.put("value", value);
        try {
            context.getContentResolver().update(uri, contentValues, null, null);
        } catch (Exception e) {
            LoginLogger.logError("saveInt-err", e);
        }
    }

    @Override
    public void saveLong(String key, long value) {
        Uri uri = Uri.withAppendedPath(baseUri, "long");
        ContentValues contentValues = new ContentValues();
        contentValues.put("key", key);
        contentValues.put("value", value);
        try {
            context.getContentResolver().update(uri, contentValues, null, null);
        } catch (Exception e) {
            LoginLogger.logError("saveLong-err", e);
        }
    }

    @Override
    public void saveBoolean(String key, boolean value) {
        Uri uri = Uri.withAppendedPath(baseUri, "boolean");
        ContentValues contentValues = new ContentValues();
        contentValues.put("key", key);
        contentValues.put("value", value);
        try {
            context.getContentResolver().update(uri, contentValues, null, null);
        } catch (Exception e) {
            LoginLogger.logError("saveBoolean-err", e);
        }
    }

    @Override
    public String getString(String key, String defValue) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(baseUri, "string");
            // The order of selectionArgs matters: the provider reads index 0 as the key and index
            // 1 as the default.
            cursor = context.getContentResolver().query(uri, null, null, new String[]{key, String.valueOf(defValue)}, null);
            // A null cursor, which the provider returns when it has no context, gets an unknown
            // segment or hits an error, falls through to return defValue, as does an empty cursor.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("value"));
            }
        } finally {
            if (cursor != null) {
                // Closed in finally so that the cursor is released on the early return as well.
                cursor.close();
            }
        }
        return defValue;
    }

    @Override
    public int getInt(String key, int defValue) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(baseUri, "int");
            // The default travels as text: 5 becomes "5" and is parsed back with Integer.parseInt
            // in the provider, and text that fails to parse becomes 0 there.
            cursor = context.getContentResolver().query(uri, null, null, new String[]{key, String.valueOf(defValue)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("value"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defValue;
    }

    @Override
    public long getLong(String key, long defValue) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(baseUri, "long");
            cursor = context.getContentResolver().query(uri, null, null, new String[]{key, String.valueOf(defValue)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndex("value"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(baseUri, "boolean");
            cursor = context.getContentResolver().query(uri, null, null, new String[]{key, String.valueOf(defValue)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The provider encodes booleans as 1 or 0, so any non-zero value reads as true.
                return cursor.getInt(cursor.getColumnIndex("value")) != 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defValue;
    }

    @Override
    public void remove(String key) {
        try {
            // delete() goes to the bare BASE_URI; the provider ignores the URI and removes
            // selectionArgs[0], so a single call clears the key whatever its type.
            context.getContentResolver().delete(baseUri, null, new String[]{key});
        } catch (Exception e) {
            LoginLogger.logError("remove-err", e);
        }
    }
}
