/*
 * Exposes one private SharedPreferences file to other components through a ContentProvider,
 * choosing the value type from the last URI segment: boolean, int, long or string. A read passes
 * the key and a text default in selectionArgs and gets back a one-row cursor with a single "value"
 * column. A write passes "key" and "value" in ContentValues and is applied asynchronously.
 * ProviderPreferenceStore builds these calls; insert and getType return null.
 */
package com.dortefen.loginsdk.utils.datamanager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class LoginParamsProvider extends ContentProvider {

    /**
     * 登录参数的根Uri，后接 "boolean"/"int"/"long"/"string"
     */
    public static final Uri BASE_URI = Uri.parse("content://com.dortefen.android.provider.loginparams/");

    /**
     * Maps each type segment under the loginparams authority to a MATCH_ code; any other path
     * matches NO_MATCH (-1).
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String LOGIN_PREF_NAME = "wuba_loginParams";

    private static final int MATCH_BOOLEAN = 1;
    private static final int MATCH_INT = 2;
    private static final int MATCH_LONG = 3;
    private static final int MATCH_STRING = 4;

    static {
        uriMatcher.addURI("com.dortefen.android.provider.loginparams", "boolean", MATCH_BOOLEAN);
        uriMatcher.addURI("com.dortefen.android.provider.loginparams", "int", MATCH_INT);
        uriMatcher.addURI("com.dortefen.android.provider.loginparams", "long", MATCH_LONG);
        uriMatcher.addURI("com.dortefen.android.provider.loginparams", "string", MATCH_STRING);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // getContext() is null before the provider is attached; the query then returns null, and
        // ProviderPreferenceStore treats that as "use the default".
        if (getContext() == null) {
            return null;
        }
        final SharedPreferences sp = getContext().getSharedPreferences(LOGIN_PREF_NAME, Context.MODE_PRIVATE);
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
        Object[] valueArray = new Object[1];
        try {
            switch (uriMatcher.match(uri)) {
                case MATCH_BOOLEAN:
                    // selectionArgs is [key, default]. Booleans go into the cursor as 1 or 0, so a
                    // stored true comes back as 1 and the client reads 1 != 0 as true.
                    // parseBoolean yields false for any text except "true" in any case.
                    boolean defaultBool = Boolean.parseBoolean(selectionArgs[1]);
                    valueArray[0] = sp.getBoolean(selectionArgs[0], defaultBool) ? 1 : 0;
                    break;
                case MATCH_INT:
                    // A default that fails to parse, such as "abc", falls back to 0 instead of
                    // ending the query.
                    int defaultInt = 0;
                    try {
                        defaultInt = Integer.parseInt(selectionArgs[1]);
                    } catch (Exception e) {
                    }
                    valueArray[0] = sp.getInt(selectionArgs[0], defaultInt);
                    break;
                case MATCH_LONG:
                    long defaultLong = 0;
                    try {
                        defaultLong = Long.parseLong(selectionArgs[1]);
                    } catch (Exception e) {
                    }
                    valueArray[0] = sp.getLong(selectionArgs[0], defaultLong);
                    break;
                case MATCH_STRING:
                    // When the key is absent, the string default comes back unchanged.
                    valueArray[0] = sp.getString(selectionArgs[0], selectionArgs[1]);
                    break;
                default:
                    // An unknown type segment returns null, not an empty cursor.
                    return null;
            }
            cursor.addRow(valueArray);
            return cursor;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (getContext() == null) {
            return 1;
        }
        final SharedPreferences sp = getContext().getSharedPreferences(LOGIN_PREF_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        // The URI segment decides which getAs* call reads "value", so the caller must supply a
        // value of the matching type.
        String key = values.getAsString("key");

        switch (uriMatcher.match(uri)) {
            case MATCH_BOOLEAN:
                editor.putBoolean(key, values.getAsBoolean("value"));
                break;
            case MATCH_INT:
                editor.putInt(key, values.getAsInteger("value"));
                break;
            case MATCH_LONG:
                editor.putLong(key, values.getAsLong("value"));
                break;
            case MATCH_STRING:
                editor.putString(key, values.getAsString("value"));
                break;
        }

        // apply() writes to disk in the background, while the in-memory value is visible to the
        // next query at once; an unmatched URI reaches here with nothing staged.
        editor.apply();
        // Always reports one row changed, whatever was written.
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (getContext() == null) {
            return 1;
        }
        final SharedPreferences sp = getContext().getSharedPreferences(LOGIN_PREF_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        // The URI is not examined; selectionArgs[0] names the key, and it is removed whatever type
        // it holds.
        editor.remove(selectionArgs[0]);
        editor.apply();
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

}
