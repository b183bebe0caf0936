/*
 * Holds per-activity helper behaviour that the host activities delegate to from their lifecycle
 * callbacks. It checks cookie expiry on each resume, keeps a single Toast reused across calls, and
 * drops it on pause. It also applies the open and close transition animations after a host starts
 * or finishes an activity. The state and restore hooks are empty.
 */
package com.dortefen.loginsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.utils.CookieUtils;

public class ActivityWrapper {
	private Activity activity;
	private Toast toast;
	/**
	 * Set on pause and cleared on the next resume; nothing else in this class reads it.
	 */
	private boolean paused;
	public ActivityWrapper(Activity activity) {
		this.activity = activity;
	}
	
	public void restoreState(Bundle state) {
	}
	
	private void sendDirectCommand() {
		Intent intent = new Intent();
		intent.setAction("com.dortefen.loginsdk.service.DIRECT_COMMOND");
		try{
			activity.startService(intent);
		}catch (Exception e) {
		}
	}

	public void saveState(Bundle state) {
	}
	
	public void onResumed() {
		// This runs on every resume, including the first, so expiry is checked each time the
		// screen comes to the front.
		CookieUtils.checkCookieExpire(activity);
        if (paused) {
            paused = false;
        }
	}

	public void onPaused() {
		paused = true;
		// The toast is cancelled and nulled, so the next show after resuming builds a new one.
		cancelToast();
	}

	public void onStopped() {
	}
	
	/**
	 * 显示toast
	 */
	public final void showToast(String text,int duration){
		if(TextUtils.isEmpty(text)){
			return;
		}
		// One Toast is reused, so quick successive messages replace the shown text instead of
		// queueing separate toasts.
		if(toast == null){
			toast = Toast.makeText(activity, text, duration);
		}else{
			try{
				toast.setText(text);
			}catch (RuntimeException e) {
				// The held toast uses a custom view without a text layout; replace it.
				toast.cancel();
				toast = Toast.makeText(activity, text, duration);
			}
		}
		toast.show();
	}
	public final void showToastView(View view,int duration){
		// Duration and centre gravity are set only when the toast is first created; on reuse just
		// the view is swapped.
		if(toast == null){
			toast = new Toast(activity);
			toast.setView(view);
			toast.setDuration(duration);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}else{
			toast.setView(view);
		}
		toast.show();
	}
	private void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
	
	/**
	 * Called by hosts right after finish(), so the close animations apply to that exit.
	 */
	public void onFinished() {
		activity.overridePendingTransition(R.anim.loginsdk_activity_close_enter,
                R.anim.loginsdk_activity_close_exit);
	}

	/**
	 * Called by hosts right after starting an activity for a result, so the open animations apply
	 * to that transition.
	 */
	public void onStartActivity(Intent intent, int requestCode) {
		activity.overridePendingTransition(R.anim.loginsdk_activity_open_enter,
                R.anim.loginsdk_activity_open_exit);
	}
}
