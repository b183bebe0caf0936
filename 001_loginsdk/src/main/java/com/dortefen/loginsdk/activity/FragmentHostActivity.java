/*
 * Base fragment-hosting activity that forwards lifecycle, toast and transition calls to an
 * ActivityWrapper. It blocks touches while paused and cancels its requests on destroy. Fragments
 * registered by tag through addFragmentTag can veto the back press by implementing
 * BackInterceptor. On back, each tag is looked up in order in the support fragment manager.
 */
package com.dortefen.loginsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.dortefen.loginsdk.login.network.Request;
import com.dortefen.loginsdk.login.network.RequestDispatcher;

import java.util.ArrayList;

public class FragmentHostActivity extends FragmentActivity implements RequestHost,ActivityWrapperProvider{
	private boolean paused;
    private boolean destroyed=false;
	private ActivityWrapper activityWrapper;
	/**
	 * Return true to let the back press continue; a visible fragment returning false stops it.
	 */
	public interface BackInterceptor {
		boolean interceptBack();
	}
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
		super.onResume();
		paused = false;
		activityWrapper.onResumed();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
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
	public final void showToastView(View view,int duration){
		activityWrapper.showToastView(view, duration);
	}
	
	@Override
	public void finish() {
		super.finish();
		activityWrapper.onFinished();
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		activityWrapper.onStartActivity(intent,requestCode);
	}
	
	@Override
	public ActivityWrapper getActivityWrapper() {
		return activityWrapper;
	}
	
	/**
	 * Tags are checked in the order they were added; duplicates are kept and simply looked up
	 * again.
	 */
	private ArrayList<String> fragmentTags = new ArrayList<String>();

	
	public void addFragmentTag(String tag){
		this.fragmentTags.add(tag);
	}
	@Override
	public void onBackPressed() {
		// Back proceeds unless a visible interceptor vetoes it. Example: with tags "a" and "b", if
		// "a" returns true and "b" returns false, back becomes false and the loop stops at "b".
		boolean back = true;
		for(String tag:this.fragmentTags) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
			// Tags with no attached fragment, hidden fragments and fragments that don't implement
			// the interface are skipped.
			if(fragment!=null && fragment.isVisible() && fragment instanceof BackInterceptor) {
				if((!((BackInterceptor) fragment).interceptBack())) { //可见的fragment返回false时 back事件不往外传递
					back = false;
					break;
				}
			}
		}
		if(back) {
			super.onBackPressed(); 
		}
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
	
	/**
     * 执行请求
     * 
     * @param request 请求对象
     */
    public void doRequest(Request request) {
    	RequestDispatcher.send(request, this);
    }
    
    /**
     * 取消当前界面所有请求
     */
    public void cancelAllRequest(){
    	RequestDispatcher.cancelAll(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isDestroyed reports this flag, which is set only in onDestroy, not the platform's own
        // state.
        destroyed=true;
        cancelAllRequest();
    }
    public boolean isDestroyed(){
        return destroyed;
    }
}
