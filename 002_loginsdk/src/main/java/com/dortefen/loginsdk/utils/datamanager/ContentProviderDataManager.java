/*
 * Implements PreferenceStore by forwarding every read and write to a ContentProvider at
 * LoginParamsProvider.BASE_URI. Each value type gets its own path segment ("string", "int",
 * "long", "boolean") appended to that URI. Writes go through update() with "key" and "value"
 * columns, reads through query() with the key and the default as selection arguments, and removal
 * through delete() on the base URI. The results depend on how the provider handles these
 * arguments, so its contract and these calls have to change together.
 */
package com.dortefen.loginsdk.utils.datamanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dortefen.loginsdk.log.LogFacade;

/**
 * @see PreferenceStore
 */
public class ContentProviderDataManager implements PreferenceStore {

    private Context context;
    private Uri providerUri = LoginParamsProvider.BASE_URI;

    public ContentProviderDataManager(Context context) {
        // Keeping the application context means this long-lived store does not hold on to a
        // caller's Activity.
        this.context = context.getApplicationContext();
        LogFacade.logMessage("init ContentProvider to read data");
    }

    @Override
    public void saveString(String key, String value) {
        // Writes use update() rather than insert(): the provider receives key and value in
        // ContentValues, and the path segment tells it the type. Failures are logged and
        // swallowed, so a caller cannot tell that a write failed.
        Uri uri = Uri.withAppendedPath(providerUri, "string");

        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        try {
            context.getContentResolver().update(uri, values, null, null);
        } catch (Exception e) {
            LogFacade.logError2("saveString-err", e);
        }
    }

    @Override
    public void saveInt(String key, int value) {
        Uri uri = Uri.withAppendedPath(providerUri, "int");

        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        try {
            context.getContentResolver().update(uri, values, null, null);
        } catch (Exception e) {
            LogFacade.logError2("saveInt-err", e);
        }
    }

    @Override
    public void saveLong(String key, long value) {
        Uri uri = Uri.withAppendedPath(providerUri, "long");

        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        try {
            context.getContentResolver().update(uri, values, null, null);
        } catch (Exception e) {
            LogFacade.logError2("saveLong-err", e);
        }
    }

    @Override
    public void saveBoolean(String key, boolean value) {
        Uri uri = Uri.withAppendedPath(providerUri, "boolean");

        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        try {
            context.getContentResolver().update(uri, values, null, null);
        } catch (Exception e) {
            LogFacade.logError2("saveBoolean-err", e);
        }
    }

    @Override
    public String getString(String key, String defValue) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(providerUri, "string");
            // The default is sent as text in the second selection argument; a null defValue
            // becomes the string "null" through String.valueOf.
            String[] selectionArgs = new String[]{key, String.valueOf(defValue)};
            cursor = context.getContentResolver().query(uri, null, null, selectionArgs, null);
            // Only the "value" column of the first row is read, and a null cursor or an empty
            // result falls through to defValue. Unlike the save methods, exceptions from query are
            // not caught here and reach the caller, though finally still closes the cursor.
            if (cursor != null && cursor.moveToFirst()) {
                String value = cursor.getString(cursor.getColumnIndex("value"));
                return value;
            }

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return defValue;
    }

    @Override
    public int getInt(String key, int defValue) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(providerUri, "int");
            String[] selectionArgs = new String[]{key, String.valueOf(defValue)};
            cursor = context.getContentResolver().query(uri, null, null, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int value = cursor.getInt(cursor.getColumnIndex("value"));
                return value;
            }

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return defValue;
    }

    @Override
    public long getLong(String key, long defValue) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(providerUri, "long");
            String[] selectionArgs = new String[]{key, String.valueOf(defValue)};
            cursor = context.getContentResolver().query(uri, null, null, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                long value = cursor.getLong(cursor.getColumnIndex("value"));
                return value;
            }

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return defValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(providerUri, "boolean");
            String[] selectionArgs = new String[]{key, String.valueOf(defValue)};
            cursor = context.getContentResolver().query(uri, null, null, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Booleans are read from an integer column: 0 is false and any other number, such
                // as 1 or -1, is true.
                boolean value = cursor.getInt(cursor.getColumnIndex("value")) == 0 ? false
                        : true;
                return value;
            }

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return defValue;
    }

    @Override
    public void remove(String key) {
        try {
            // Removal targets the base URI with no type segment, so the provider receives only the
            // key and not the type it was saved under.
            context.getContentResolver().delete(providerUri, null, new String[]{key});
        } catch (Exception e) {
            LogFacade.logError2("remove-err", e);
        }
    }

}
