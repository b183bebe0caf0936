/*
 * Abstract base screen with a title bar. In onCreate it creates the wrapper, turns off the window
 * title, passes the intent extras to handleArguments, then builds the screen in a fixed order:
 * layout, header holder, views, data, click listeners. Lifecycle calls are forwarded to the
 * wrapper. Touches are swallowed while paused. Requests sent through doRequest are tied to this
 * activity and cancelled on destroy.
 */
package com.dortefen.loginsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.fragment.message.view.TitleBarHolder;
import com.dortefen.loginsdk.login.network.Request;
import com.dortefen.loginsdk.login.network.RequestDispatcher;

public abstract class BaseTitleActivity extends Activity implements OnClickListener,
		RequestHost,ActivityWrapperProvider {
	
	public TitleBarHolder headerView;
	private boolean paused;
    private boolean destroyed=false;
	private ActivityWrapper activityWrapper;
	protected TitleBarHolder getHeaderView() {
		return headerView;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activityWrapper = new ActivityWrapper(this);
		activityWrapper.restoreState(savedInstanceState);
		
		// Requesting a window feature has to happen before content is set, so this runs before
		// initAll calls initLayout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = getIntent();
		// If there is no intent, or it has no extras, handleArguments receives null, so subclasses
		// must accept a null Bundle.
		handleArguments(intent==null?null:intent.getExtras());
		
		initAll();
	}
	
	@Override
	public ActivityWrapper getActivityWrapper() {
		return activityWrapper;
	}
	
	/**
	 * 初始化布局、标题栏、控件、数据和点击事件
	 */
	public void initAll() {
		initLayout();

		// The holder is created after initLayout and before bindClickListeners, which reads its
		// leftButton; moving it later would make that binding fail.
		createHeaderView();

		initViews();
		initData();
		bindClickListeners();
	}

	private void createHeaderView() {
		headerView = new TitleBarHolder(this);
	}

	public abstract void initLayout();
	
	public abstract void handleArguments(Bundle arguments);

	public abstract void initData();

	public abstract void initViews();

	public void bindClickListeners() {
		// Subclasses that override this should call super, or the back button in the title bar
		// stops working.
		getHeaderView().leftButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.title_left_btn) {
			// A tap on the title bar's left button closes the screen with the slide animation.
			finishWithSlideOut();
		}
	}
	
	public void finishWithSlideOut() {
		finish();
		// This runs after finish(), replacing the close animation that onFinished just set with
		// the slide pair.
		ActivityNavigator.overrideTransition(this, R.anim.loginsdk_slide_in_left,R.anim.loginsdk_slide_out_left);
	}
	@Override
	protected void onResume() {
		paused = false;
		super.onResume();
		activityWrapper.onResumed();
	}
	
	@Override
	protected void onPause() {
		paused = true;
		super.onPause();
		activityWrapper.onPaused();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		activityWrapper.onStopped();
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		activityWrapper.onStartActivity(intent,requestCode);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While paused, every touch is reported as consumed and never reaches the views.
		if (paused) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		activityWrapper.onFinished();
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
        // The flag is set before requests are cancelled, and isDestroyed reports this flag, not
        // the platform's own state.
        destroyed=true;
        cancelAllRequest();
    }
    public boolean isDestroyed(){
        return destroyed;
    }
}
