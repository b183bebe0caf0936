/*
 * Fades the view with id TransitionDialogBackground in when the dialog is shown and out before it
 * is dismissed; the layout must contain that view, since every lookup is used without a null
 * check. Both animations report to this class, which dismisses when the fade-out ends and tells
 * the DialogCallback when the fade-in ends. Back presses go to the callback first and otherwise
 * start the animated dismiss. setAnimations can swap either animation or pass null, which makes
 * show or dismiss happen without animating.
 */
package com.dortefen.loginsdk.views.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.log.LogFacade;

public class FadeDialog extends Dialog implements
		android.view.animation.Animation.AnimationListener {
	
	public static interface DialogCallback {
		boolean consumeBackPress();

		void onFadeInEnd();
	}

	DialogCallback listener;
	public void setListener(DialogCallback listener) {
		this.listener = listener;
	}

	/**
	 * Field initializers run after super(context, theme) returns, so getContext() is already
	 * usable here; the listener is attached later, in the constructor body.
	 */
	Animation fadeInAnimation = AnimationUtils.loadAnimation(
			getContext(), R.anim.loginsdk_fade_in);
	Animation fadeOutAnimation;

	public FadeDialog(Context context, int theme) {
		super(context, theme);

		fadeInAnimation.setAnimationListener(this);

		fadeOutAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.loginsdk_fade_out);
		fadeOutAnimation.setAnimationListener(this);

		setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes the search key so it never reaches the dialog's default
				// handling.
				if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false; // pass on to be processed as
								// normal
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//点击编辑框，输入法在Dialog底部而不是覆盖在Content上
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	
	public void dismissWithAnimation() {
	    // A request made while the fade-in or fade-out is still running is dropped rather than
	    // queued, so repeated back presses start only one fade-out.
	    if (!isAnimationIdle()){
	        return;
	    }
	    if(fadeOutAnimation == null) {
	    	dismiss();
	    	return;
	    }
		fadeOutAnimation.reset();
			findViewById(R.id.TransitionDialogBackground).startAnimation(fadeOutAnimation);
		
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		// Only the fade-out ends in dismiss(); the fade-in end only notifies the callback.
		if (animation == fadeOutAnimation) {
			LogFacade.logInfo("fade_dialog", "onAnimationEnd.......");
			dismiss();
		} else if (animation == fadeInAnimation) {
			if (listener != null) {
				listener.onFadeInEnd();
			}
		}
	}

	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public void onBackPressed() {
		LogFacade.logInfo("fade_dialog", "dialog onKeyDown");
		// A callback returning true keeps the dialog open and skips the fade-out.
		if (listener != null && listener.consumeBackPress()) {
			return;
		}
		dismissWithAnimation();
	}

	public void setAnimations(Animation enter, Animation out) {

		this.fadeInAnimation = enter;
		if (this.fadeInAnimation != null) {
			this.fadeInAnimation.setAnimationListener(this);
		}
		this.fadeOutAnimation = out;
		if (this.fadeOutAnimation != null) {
			this.fadeOutAnimation.setAnimationListener(this);
		}
	}

	@Override
	public void show() {
		super.show();
		if(fadeInAnimation == null) {
			return;
		}
		fadeInAnimation.reset();
			// When the window is already showing, the animation starts now; otherwise it is only
			// attached to the view.
			if (isShowing()) {
				findViewById(R.id.TransitionDialogBackground).startAnimation(fadeInAnimation);
			} else {
				findViewById(R.id.TransitionDialogBackground).setAnimation(fadeInAnimation);
			}
		
	}
	
	public boolean isAnimationIdle(){
		 // Idle means no animation is attached or the attached one has ended.
		 Animation animation = findViewById(R.id.TransitionDialogBackground).getAnimation();
	        if (animation == null || animation.hasEnded()) {
	            return true;
	        }
	        return false;
	}
}
