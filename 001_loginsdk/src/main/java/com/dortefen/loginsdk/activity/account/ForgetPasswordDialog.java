/*
 * Wraps a FadeDialog that slides up from the bottom and offers password recovery by phone or by
 * email. The dialog is built on the first show and reused after that. Choices go to
 * ItemSelectListener. A background tap, the cancel button or the back key dismisses the dialog
 * with the slide-out animation.
 */
package com.dortefen.loginsdk.activity.account;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.views.base.FadeDialog;

public class ForgetPasswordDialog implements View.OnClickListener, FadeDialog.DialogCallback {

	public static enum ItemType {
		Email,
		Phone
	}
	
	public interface ItemSelectListener {
		void onItemSelected(ItemType item);
	}
	
	private Context context;
	private FadeDialog dialog;
	private ItemSelectListener listener;
	
	public ForgetPasswordDialog(final Context ctx, ItemSelectListener listener) {
		this.context = ctx;
		this.listener = listener;
	}
	
	public boolean isShowing() { 
		// Returns false until show has been called for the first time.
		return dialog != null && dialog.isShowing();
	}
	
	public void show() {
		// The dialog, animations and click listeners are set up only once; later calls just show
		// it again.
		if (dialog == null) {
			dialog = new FadeDialog(context, R.style.Theme_Dialog_Generic);
			Animation slideInAni = AnimationUtils.loadAnimation(context, R.anim.loginsdk_slide_in_bottom);
			Animation slideOutAni = AnimationUtils.loadAnimation(context, R.anim.loginsdk_slide_out_bottom);
			dialog.setAnimations(slideInAni, slideOutAni);
			dialog.setListener(this);
			
			dialog.setContentView(R.layout.loginsdk_forget_password_view);
			
			dialog.findViewById(R.id.TransitionDialogBackground).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismissWithAnimation();
						}
					});
			
			dialog.findViewById(R.id.retrieve_by_phone).setOnClickListener(this);
			dialog.findViewById(R.id.retrieve_by_email).setOnClickListener(this);
			dialog.findViewById(R.id.retrieve_cancel).setOnClickListener(this);
			// This empty listener makes taps inside the content consume the click, so they never
			// reach the background listener that dismisses the dialog.
			dialog.findViewById(R.id.content_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		
		dialog.show();
	}
	
	/**
	 * Call this only after show, because the dialog is created there.
	 */
	public void dismiss(){
		dialog.dismiss();
	}
	
	@Override
	public boolean consumeBackPress() {
		// Always returns true, so the back key only hides the dialog and goes no further.
		return hideDialog();
	}

	private boolean hideDialog() {
		dialog.dismissWithAnimation();
		return true;
	}

	@Override
	public void onFadeInEnd() { 
	}
	
	@Override
	public void onClick(View v) { 
		if (v.getId() == R.id.retrieve_by_phone) {
			// Choosing phone leaves the dialog open, while choosing email also dismisses it.
			listener.onItemSelected(ItemType.Phone);
		} else if (v.getId() == R.id.retrieve_by_email) {
			listener.onItemSelected(ItemType.Email);
			dialog.dismissWithAnimation();
		} else if (v.getId() == R.id.retrieve_cancel) {
			dialog.dismissWithAnimation();
		}
	}

}
