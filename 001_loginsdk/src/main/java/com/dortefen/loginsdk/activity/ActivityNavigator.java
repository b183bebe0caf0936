/*
 * Helpers that set activity transition animations and start the home screen by an implicit intent
 * action, once plainly and once with an extra that selects a tab.
 */
package com.dortefen.loginsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dortefen.loginsdk.R;

public class ActivityNavigator {
    public static final void applyDialogCloseAnimation(Activity activity) {
        // An enter resource of 0 means no enter animation; only the dialog close exit animation
        // plays.
        overrideTransition(activity, 0, 	R.anim.loginsdk_dialog_activity_close_exit);
    }

    public static void overrideTransition(Activity activity, int enter, int exit) {
        // A null activity is skipped silently, so callers may pass an activity that may be absent.
        if (activity != null) {
            activity.overridePendingTransition(enter, exit);
        }
    }

    /**
     * 跳转首页
     */
    public static void goHome(Context context){
        // Resolved by action string, so this starts only if some installed component handles
        // "com.dortefen.home.ACTION_HOME".
        Intent intent = new Intent("com.dortefen.home.ACTION_HOME");
        // With CLEAR_TOP and SINGLE_TOP together, an instance already in the task is brought
        // forward and the activities above it are removed, rather than a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
    /**
     * 跳转首页指定标签页
     */
    public static void goHomeWithTab(Context context){
        Intent intent = new Intent("com.dortefen.home.ACTION_HOME");
        // The tab index is put as the String "3", not an int, so the receiver must read it as a
        // string extra.
        intent.putExtra("tab_index", "3");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
