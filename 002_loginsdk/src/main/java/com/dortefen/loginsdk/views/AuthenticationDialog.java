/*
 * A modal verification dialog built from an inflated layout with a phone input, an image view, a
 * tip text, an "unable" link and two buttons. Taps on the buttons, the image and the link go to an
 * ActionListener together with the tag object the caller set. Showing the dialog plays an enter
 * animation on dialog_layout and, 500 ms later, focuses the phone field and raises the soft
 * keyboard through a main-looper handler. Dismissing happens in two phases: dismiss only starts
 * the exit animation, and onAnimationEnd closes the window via super.dismiss. Each edit to the
 * phone field is filtered through filterPhoneChars.
 */
package com.dortefen.loginsdk.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.service.BaseHandler;
import com.dortefen.loginsdk.views.base.NativeLoadingLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class AuthenticationDialog extends Dialog implements View.OnClickListener, Animation.AnimationListener {
	
	/**
	 * Both animations report to this dialog, and onAnimationEnd tells them apart by identity to
	 * decide when to really close.
	 */
	Animation enterAnimation;  //Dialog动画
	Animation exitAnimation;
	
	View buttonPanel;
	Button positiveButton;
	Button negativeButton;
	View leftSpacer;
	View rightSpacer;
	View dialogBtnDivider;
	
	TextView messageView;
	View messageLayout;
	NativeLoadingLayout loadingLayout;
	View contentWrap;
	/**
	 * An opaque value handed back unchanged to every ActionListener callback.
	 */
	private Object tag;//记录
	private ActionListener listener;
	View affirmView;
	View refreshAffirmView;
	TextView verifyTipView;
	TextView verifiedImgUnableView;
	/**
	 * When this is set and returns true, the back key is swallowed; null means back behaves
	 * normally.
	 */
	private BackPressInterceptor backPressInterceptor;
	EditText phoneEdit;
	Activity activity;

	public interface ActionListener {
		void onPositive(Object tag);

		void onNegative(Object tag);

		void onAffirm(Object tag);

		void onUnableClick(Object tag);
	}
	public Object getTag(){
		return tag;
	}
	public void setTag(Object tag){
		this.tag = tag;
	}
	public void setListener(ActionListener listener ){
		this.listener = listener;
	}
	public AuthenticationDialog(Activity activity) {
		super(activity, R.style.RequestDialog);
		enterAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.loginsdk_dialog_enter);
		enterAnimation.setInterpolator(new OvershootEaseInterpolator());
		enterAnimation.setAnimationListener(AuthenticationDialog.this);
		
		exitAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.loginsdk_dialog_out);
		exitAnimation.setAnimationListener(AuthenticationDialog.this);
		
		// Touching outside never closes the dialog; it closes only through back (subject to the
		// interceptor) or dismiss.
		setCanceledOnTouchOutside(false);
		
		this.activity = activity;
		initViews(activity);
	}

	/**
	 * 设置标题
	 *
	 * @param titleId
	 */
	public void setDialogTitle(int titleId) {
		// Takes a string resource id and replaces the default title set in initViews.
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(titleId);
	}
	
	/**
	 * A null bitmap leaves the current image unchanged.
	 */
	public void setAffirmImage(Bitmap bitmap){
		if(bitmap != null){
			ImageView imageView = (ImageView)findViewById(R.id.get_affirm_view);
			imageView.setImageBitmap(bitmap);
		}
	}
	
	public String getPhone(){
		return phoneEdit.getText().toString();
	}
	
	public void clearPhone(){
		phoneEdit.setText("");
	}
	
	/**
	 * INVISIBLE keeps the view's space in the layout, so hiding the link does not shift
	 * neighbouring views.
	 */
	public void setUnableVisible(Boolean isVisible){
		int v = View.INVISIBLE;
		if(isVisible){
			v = View.VISIBLE;
		}
		verifiedImgUnableView.setVisibility(v);
	}
	
	/**
	 * Besides showing or hiding the tip, this always clears the phone field, so updating the tip
	 * discards what the user typed.
	 */
	public void setVerifyTip(Boolean isVisible , String tip){
		int v = View.INVISIBLE;
		if(isVisible){
			v = View.VISIBLE;
		}
		verifyTipView.setVisibility(v);
		phoneEdit.setText("");
		verifyTipView.setText(tip);
	}
	
	private void initViews(Context context) {
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.loginsdk_authentication_dialog, null);

		
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		getWindow().setSoftInputMode(
			 WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );
		// The inflated view fills the width and wraps its height; every findViewById below depends
		// on it having been added first.
		addContentView(dialogView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText("提示");

		contentWrap = findViewById(R.id.content_wrap);
		loadingLayout = (NativeLoadingLayout) findViewById(R.id.loading_dialog_content_layout);

		messageLayout = findViewById(R.id.message_layout);
		messageView = (TextView) findViewById(R.id.message);
		verifiedImgUnableView = (TextView) findViewById(R.id.verified_img_unable);
		verifiedImgUnableView.setOnClickListener(this);
		buttonPanel = findViewById(R.id.buttonPanel);
		positiveButton = (Button) findViewById(R.id.positiveButton);
		positiveButton.setOnClickListener(this);
		negativeButton = (Button) findViewById(R.id.negativeButton);
		negativeButton.setOnClickListener(this);
		leftSpacer = findViewById(R.id.leftSpacer);
		rightSpacer = findViewById(R.id.rightSpacer);
		dialogBtnDivider = findViewById(R.id.dialog_btn_divider);
		affirmView = findViewById(R.id.get_affirm_view);
		refreshAffirmView = findViewById(R.id.refresh_affirm_view);
		verifyTipView =  (TextView) findViewById(R.id.verify_tip);
		affirmView.setOnClickListener(this);
		// The cast requires the layout to use LoginAutoClearEditView for this id.
		phoneEdit = (LoginAutoClearEditView) findViewById(R.id.affirm_retrieve_phone);
	    phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
		
			@Override
			public void afterTextChanged(Editable s) {
				// Calling setText fires this watcher again, but the second pass finds the text
				// already filtered and stops, so the equality check prevents endless recursion.
				// The cursor is then moved to the end; typing "138-0013" becomes "1380013".
				String text = phoneEdit.getText().toString();
				String finalStr = filterPhoneChars(text.toString());
				if(!text.equals(finalStr)){
					phoneEdit.setText(finalStr);
					phoneEdit.setSelection(finalStr.length());
				}
			}
	    });
	}
	
	/**
	 * The caller supplies the animation; hiding the view also clears the animation so it stops
	 * running on an invisible view.
	 */
	public void setRefreshAnimation(Animation animation , Boolean isVisible){
		if(isVisible){
			refreshAffirmView.setVisibility(View.VISIBLE);
			refreshAffirmView.startAnimation(animation);
		}else{
			refreshAffirmView.setVisibility(View.INVISIBLE);
			refreshAffirmView.clearAnimation();
		}
	}
	
	/**
	 * Removes every character other than ASCII letters, digits and CJK ideographs in
	 * U+4E00–U+9FA5, then trims. Spaces are removed as well, so "138 0013-8000" becomes
	 * "13800138000". The pattern is compiled again on each call.
	 */
	public static String filterPhoneChars(String str) throws PatternSyntaxException{
		
		String overFilterRegEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";//字母数字中文
		
		Pattern overFilterP = Pattern.compile(overFilterRegEx);
		
		Matcher overFilterM = overFilterP.matcher(str);
		
		return overFilterM.replaceAll("").trim();
	}
	public void setBackPressInterceptor(BackPressInterceptor backPressInterceptor){
		this.backPressInterceptor=backPressInterceptor;
	}
	

	public EditText getPhoneEdit(){
		return phoneEdit;
	}
	public static interface BackPressInterceptor{
		public boolean shouldInterceptBack();
	}
	/**
	 * super.show runs first so the window exists. If it is then showing, the animation starts at
	 * once; otherwise it is attached and starts on the next draw.
	 */
	@Override
	public void show() {
		super.show();
		enterAnimation.reset();
		if (this.isShowing()) {
			findViewById(R.id.dialog_layout).startAnimation(enterAnimation);
		} else {
			findViewById(R.id.dialog_layout).setAnimation(enterAnimation);
		}
	    // The keyboard is raised 500 ms after showing, by showKeyboardRunnable on the main-looper
	    // handler.
	    handler.postTaskDelayed(showKeyboardRunnable, 500l);
	}
	@Override
	public void onBackPressed() {
		// With no interceptor, or one that returns false, the default back handling runs.
		if(backPressInterceptor==null|| !backPressInterceptor.shouldInterceptBack()){
			super.onBackPressed();
		}
	}
	@Override
	public void dismiss() {
		
		LogFacade.logInfo("zzp", "dismiss");
		// While the enter animation is still running, dismissal is retried 100 ms later until it
		// ends. While the exit animation is running, the call is ignored, so repeated dismiss
		// calls do not restart it.
		if (!isAnimationFinished()) {
			if (findViewById(R.id.dialog_layout).getAnimation() == enterAnimation) {
				// 如果enterAnimation没结束，则延时dismiss
				handler.postTaskDelayed(dismissRunnable, 100l);
			}
			return;
		}
		// This does not close the window yet; onAnimationEnd calls super.dismiss when the exit
		// animation completes.
		exitAnimation.reset();
		findViewById(R.id.dialog_layout).startAnimation(exitAnimation);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.positiveButton) {
			if (listener != null) {
				listener.onPositive(tag);
			}
		} else if (v.getId() == R.id.negativeButton) {
			// Without a listener, the negative button falls back to dismissing; the other
			// clickable views then do nothing.
			if (listener != null) {
				listener.onNegative(tag);
			} else {
				dismiss();
			}
		} else if (v.getId() == R.id.get_affirm_view){
			if(listener != null){
				listener.onAffirm(tag);
			}
		} else if (v.getId() == R.id.verified_img_unable){
			if(listener != null){
				listener.onUnableClick(tag);
			}
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the end of the exit animation closes the dialog; the end of the enter animation
		// needs no action.
		if (animation == exitAnimation) {
			LogFacade.logInfo("zzp", "onAnimationEnd.......");
			super.dismiss();
		} else if (animation == enterAnimation) {
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * A view with no animation attached counts as finished, as does one whose animation has ended.
	 */
	private boolean isAnimationFinished () {
		Animation animation = findViewById(R.id.dialog_layout).getAnimation();
		if (animation != null) {
			if (animation.hasEnded()) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * Tasks are posted on the main looper. isFinished reports true once the dialog has no context
	 * or its context is a finishing Activity.
	 */
	private BaseHandler handler = new BaseHandler(Looper.getMainLooper()){
		@Override
		public boolean isFinished() {
            // isFinished returns true when there is no context or the owning activity is
            // finishing.
            if (getContext() == null) {
                return true;
            }
			if (getContext() instanceof Activity) {
				return ((Activity) getContext()).isFinishing();
			}
			return false;
		}
	};
	
	private Runnable dismissRunnable  = new Runnable() {
		@Override
		public void run() {
			LogFacade.logInfo("hh", "runnable");
			AuthenticationDialog.this.dismiss();
		}
	};
	/**
	 * Unlike showKeyboardRunnable, this sets the soft-input mode on the host activity's window
	 * rather than on the dialog's window.
	 */
	public void showKeyboard(){
		InputMethodManager imManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		if (phoneEdit != null) {
			phoneEdit.requestFocus();
			imManager.showSoftInput(phoneEdit, 0);
		}
	}
	private Runnable showKeyboardRunnable  = new Runnable() {
		@Override
		public void run() {
			// The dialog window is set to show the keyboard and resize for it before the phone
			// field takes focus and the input method is asked to show.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);  
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  
			phoneEdit.requestFocus();
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(phoneEdit, 0);
		}
	};
}
