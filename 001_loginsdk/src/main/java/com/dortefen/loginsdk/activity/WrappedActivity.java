/*
 * Plain activity base that forwards lifecycle, toast and transition calls to an ActivityWrapper.
 * It swallows touches while paused and sends requests through RequestDispatcher keyed to itself.
 * All of them are cancelled in onDestroy. Unlike the other hosts it keeps no destroyed flag and
 * has no title bar or fragment handling.
 */
package com.dortefen.loginsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.dortefen.loginsdk.login.network.Request;
import com.dortefen.loginsdk.login.network.RequestDispatcher;

public class WrappedActivity extends Activity implements RequestHost,ActivityWrapperProvider{
	private boolean paused;
	private ActivityWrapper activityWrapper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityWrapper = new ActivityWrapper(this);
		activityWrapper.restoreState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		activityWrapper.saveState(outState);
	}
	
	@Override
	protected void onResume() {
		// The flag is cleared before super.onResume, so touches are accepted as soon as the
		// activity resumes.
		paused = false;
		super.onResume();
		activityWrapper.onResumed();
	}
	
	@Override
	protected void onPause() {
		// The flag is set before super.onPause, so touches stop reaching the views right away.
		paused = true;
		super.onPause();
		activityWrapper.onPaused();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		activityWrapper.onStopped();
	}
	
	/**
	 * 显示toast
	 */
	public final void showToast(String text,int duration){
		activityWrapper.showToast(text, duration);
	}
	/**
	 * This overload shows a custom view; reusing an existing toast keeps its earlier duration.
	 */
	public final void showToast(View view,int duration){
		activityWrapper.showToastView(view, duration);
	}
	
	@Override
	public void finish() {
		super.finish();
		activityWrapper.onFinished();
	}
	
	@Override
	public ActivityWrapper getActivityWrapper() {
		return activityWrapper;
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		activityWrapper.onStartActivity(intent,requestCode);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While paused, every touch is consumed and views receive nothing.
		if (paused) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}
	
	@Override
	public void doRequest(Request request) {
		RequestDispatcher.send(request, this);
	}

	@Override
	public void cancelAllRequest() {
		RequestDispatcher.cancelAll(this);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Every request sent for this activity is cancelled once it is destroyed.
        cancelAllRequest();
    }
}
