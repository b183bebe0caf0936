/*
 * Shows CropImageFragment full screen with no title bar, passing the intent extras to it as
 * arguments. The back key is swallowed, so back cannot close this screen.
 */
package com.dortefen.loginsdk.activity.account;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.FragmentHostActivity;
import com.dortefen.loginsdk.activity.account.cropper.fragment.CropImageFragment;

/**
 *  该页面提供图片裁剪功能
 */
public class CropImageActivity extends FragmentHostActivity {

	private CropImageFragment cropFragment = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // requestFeature must run before setContentView, which is why the content view is set only
        // after it.
        getWindow().requestFeature( Window.FEATURE_NO_TITLE );
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        
        setContentView(R.layout.loginsdk_activity_crop_image);
        
        Bundle arguments = getIntent().getExtras();
        
        FragmentManager fragmentManager = getSupportFragmentManager();
		// A fragment restored on recreation is reused, so the intent extras reach a fragment only
		// the first time it is created.
		cropFragment = (CropImageFragment) fragmentManager.findFragmentById(R.id.container);
		if (cropFragment == null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();  
			cropFragment = new CropImageFragment();
			cropFragment.setArguments(arguments);
			transaction.add(R.id.container, cropFragment);  
			transaction.commit();
		}
	}
	
	@Override
	public void onBackPressed(){
		// 裁剪页面屏蔽返回键
	}
	
}
