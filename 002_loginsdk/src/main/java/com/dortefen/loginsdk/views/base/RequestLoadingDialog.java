/*
 * Shows one dialog that moves between a spinner with text (Loading) and a message with one or two
 * buttons (Result), then back to Normal after reset or back. The views are inflated in the
 * constructor, so the show methods can switch visibility at once. show plays an enter animation on
 * dialog_layout, and dismiss plays an exit animation. The window is removed only when the exit
 * animation ends, through a handler on the main looper. Button clicks hand the current state and
 * the data given to showResult to the DialogActionListener.
 */
package com.dortefen.loginsdk.views.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.service.BaseHandler;
import com.dortefen.loginsdk.views.OvershootEaseInterpolator;

/**
 * 展现request请求loading的Dialog
 */
public class RequestLoadingDialog extends Dialog implements View.OnClickListener, Animation.AnimationListener, LoadingView {

	/**
	 * Kept so onAnimationEnd can skip the final dismiss when it is null.
	 */
	private Context context;

	private Object data;//those data for action listener identify the situation

	public static interface DialogActionListener {
		/**
		 * @param data the data passed to {@link RequestLoadingDialog#showResult(Object, String, String)}
		 */
		void onPositiveClick(State state, Object data);
		void onNegativeClick(State state, Object data);
	}

	/**
	 * 如果不想点击后退键关闭dialog，请设置该监听，并实现interceptBackPress
	 */
	public static interface BackPressListener{
		boolean interceptBackPress();
	}
	
	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public static enum State {
		Normal, Loading, Result
	}

	/**
	 * Starts as Normal; showLoading, showResult and showResultWithCancel move it on, and reset and
	 * a non-intercepted back press return it to Normal.
	 */
	private State state = State.Normal;
	private DialogActionListener listener;
	View contentWrap;
	NativeLoadingLayout loadingLayout;
	View messageLayout;
	TextView messageView;
	View buttonPanel;
	Button positiveButton;
	Button negativeButton;
	View leftSpacer;
	View rightSpacer;
	View dividerView;
	
	private final String loadingInfo;
	
	Animation enterAnimation, exitAnimation;

	public State getState() {
		return state;
	}

	public void setStateListener(DialogActionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Runs the delayed dismiss task and the final dismiss on the main thread.
	 */
	private BaseHandler handler = new BaseHandler(Looper.getMainLooper()) {

		@Override
		public boolean isFinished() {
			if (RequestLoadingDialog.this.getContext() == null) {
				return true;
			}
			// The handler counts as finished when the context is null or is an Activity that is
			// finishing; a non-Activity context never counts as finished.
			return RequestLoadingDialog.this.getContext() instanceof Activity ? ((Activity) RequestLoadingDialog.this.getContext()).isFinishing() : false;
		}
	};

	public RequestLoadingDialog(Context context) {
		// The enter animation's overshoot interpolator and the listener on both animations are set
		// up here once, and each show or dismiss resets and reuses them.
		super(context, R.style.RequestDialog);
		this.context = context;
		enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loginsdk_dialog_enter);
		enterAnimation.setInterpolator(new OvershootEaseInterpolator());
		enterAnimation.setAnimationListener(this);

		exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loginsdk_dialog_out);
		exitAnimation.setAnimationListener(this);
		
		// Taps outside the dialog do not close it; only the buttons, back or the API calls do.
		setCanceledOnTouchOutside(false);
		
		loadingInfo = context.getResources().getString(R.string.request_loading_info);
		// Views are built in the constructor so show methods called before the first show() still
		// find them.
		initViews(context);
	}

	public void setTitleText(int resId) {
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(resId);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		addContentView(inflater.inflate(R.layout.loginsdk_request_dialog, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		((TextView) findViewById(R.id.title)).setText("提示");
		LinearLayout contentPanel = (LinearLayout) findViewById(R.id.contentPanel);
		// The progress layout is added to contentPanel before the lookups below, which find the
		// loading and message views inside it.
		contentPanel.addView(inflater.inflate(R.layout.loginsdk_request_dialog_progress, contentPanel, false));
		contentWrap = findViewById(R.id.content_wrap);
		loadingLayout = (NativeLoadingLayout) findViewById(R.id.loading_dialog_content_layout);
		messageLayout = findViewById(R.id.message_layout);
		messageView = (TextView) findViewById(R.id.message);
		buttonPanel = findViewById(R.id.buttonPanel);
		positiveButton = (Button) findViewById(R.id.positiveButton);
		positiveButton.setOnClickListener(this);
		negativeButton = (Button) findViewById(R.id.negativeButton);
		negativeButton.setOnClickListener(this);
		leftSpacer = findViewById(R.id.leftSpacer);
		rightSpacer = findViewById(R.id.rightSpacer);
		dividerView = findViewById(R.id.dialog_btn_divider);
	}

	private BackPressListener backPressListener;
	public void setBackPressListener(BackPressListener listener){
		this.backPressListener = listener;
	}
	
	@Override
	public void show() {
		super.show();
		
		enterAnimation.reset();
		if (isShowing()) {
			findViewById(R.id.dialog_layout).startAnimation(enterAnimation);
		} else {
			findViewById(R.id.dialog_layout).setAnimation(enterAnimation);
		}
	}
	
	@Override
	public void onBackPressed() {
		if(backPressListener != null && backPressListener.interceptBackPress()){
			return;
		}
		
		// The base back handling runs first; loading is then stopped and the state cleared even
		// though the dialog is closing.
		super.onBackPressed();
		// Back cancels the dialog, so its loading state ends too and the next showLoading shows it.
		loadingLayout.stopLoading();
		state = State.Normal;
	}

	@Override
	public void dismiss() {
		// Example: dismiss called 40 ms into the enter animation posts dismissTask for 100 ms
		// later, and it keeps retrying until the enter animation ends and the exit starts. During
		// the exit animation the call just returns, so repeated dismisses give one exit.
		if (!isAnimationFinished()) {
			LogFacade.logInfo("loading_dialog", "dismiss-->animation not end");
			if (findViewById(R.id.dialog_layout).getAnimation() == enterAnimation) {
				handler.postTaskDelayed(dismissTask, 100);
			}
			return;
		}
		exitAnimation.reset();
		// This starts only the exit animation; onAnimationEnd removes the window.
		findViewById(R.id.dialog_layout).startAnimation(exitAnimation);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.positiveButton) {
			// A positive click with no listener does nothing, while a negative click with no
			// listener falls back to dismiss().
			if (listener != null) {
				listener.onPositiveClick(state, data);
			}
		} else if (v.getId() == R.id.negativeButton) {
			if (listener != null) {
				listener.onNegativeClick(state, data);
			} else {
				dismiss();
			}
		}
	}

	private Runnable dismissTask = new Runnable() {
		@Override
		public void run() {
			LogFacade.logInfo("loading_dialog", "dismiss runnable");
			dismiss();
		}
	};
	
	/**
	 * must called from UI thread
	 */
	@Override
	public void reset() {
		// The dismiss is posted rather than run directly, and any earlier pending one is removed
		// first, so at most one is queued.
		if (isShowing()) {
			handler.removeTask(dismissTask);
			handler.postTask(dismissTask);
			loadingLayout.stopLoading();
		}
		// The state and data are cleared even when the dialog is not showing.
		state = State.Normal;
		data = null;
	}

	public void showDefaultLoading(){
		showLoading(loadingInfo);
	}
	
	/**
	 * must call from UI thread; if info is null, the current loading text is kept
	 */
	@Override
	public void showLoading(String info) {
		// While already loading, a second call returns at once and its text is ignored; for
		// example, showLoading("A") then showLoading("B") still shows "A".
		if (state == State.Loading) {
			return;
		}
		state = State.Loading;
		data = null;
		// Cancels a dismiss queued by reset or by the 100 ms retry, so a dialog reused for a new
		// request stays open.
		handler.removeTask(dismissTask);
		if (!isShowing()) {
			show();
		}
		buttonPanel.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingLayout.startLoading();
		if (info != null) {
			loadingLayout.setText(info);
		}
		messageLayout.setVisibility(View.GONE);
	}

	/**
	 * must called from UI thread; only shows the positive button
	 */
	public void showResult(Object data, String msg, String positive) {
		// The state is set before show() and the view changes, so a click during the transition
		// already reports Result with this data.
		state = State.Result;
		this.data = data;
		handler.removeTask(dismissTask);
		if (!isShowing()) {
			show();
		}
		loadingLayout.setVisibility(View.GONE);
		loadingLayout.stopLoading();
		messageLayout.setVisibility(View.VISIBLE);
		messageView.setText(msg);
		messageView.requestLayout();
		buttonPanel.setVisibility(View.VISIBLE);
		// With the negative button and divider hidden, both spacers are shown so the single
		// positive button sits between them.
		negativeButton.setVisibility(View.GONE);
		dividerView.setVisibility(View.GONE);
		leftSpacer.setVisibility(View.VISIBLE);
		rightSpacer.setVisibility(View.VISIBLE);
		positiveButton.setText(positive);
	}
	
	public void showResultWithCancel(Object data, String msg, String positive, String negative){
		state = State.Result;
		this.data = data;
		handler.removeTask(dismissTask);
		if (!isShowing()) {
			show();
		}
		loadingLayout.setVisibility(View.GONE);
		loadingLayout.stopLoading();
		messageLayout.setVisibility(View.VISIBLE);
		messageView.setText(msg);
		buttonPanel.setVisibility(View.VISIBLE);
		// Unlike showResult, both buttons and the divider are shown and the spacers are removed.
		negativeButton.setVisibility(View.VISIBLE);
		dividerView.setVisibility(View.VISIBLE);
		leftSpacer.setVisibility(View.GONE);
		rightSpacer.setVisibility(View.GONE);
		positiveButton.setText(positive);
		negativeButton.setText(negative);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == exitAnimation) {
			// The real Dialog.dismiss is posted through the handler instead of running inside the
			// animation callback, and only if the window is still showing.
			if (context != null && isShowing()) {
				handler.postTask(new Runnable() {

					@Override
					public void run() {
						RequestLoadingDialog.super.dismiss();
					}
				});
			}
		} else if (animation == enterAnimation) {
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	private boolean isAnimationFinished() {
		// Finished means no animation is attached to dialog_layout or the attached one has ended.
		Animation animation = findViewById(R.id.dialog_layout).getAnimation();
		if (animation == null || animation.hasEnded()) {
			return true;
		}
		return false;
	}

}
