/*
 * Callback contract for login outcomes: a raw result code with its data, the final login result,
 * and notice once the hosting Activity is ready.
 */
package com.dortefen.loginsdk.login.client;

import android.app.Activity;

import com.dortefen.loginsdk.model.ThirdLoginBean;

/**
 * 登录回调
 */
public interface LoginCallback2 {


  /**
   * 结果回调接受
   */
  void onResultReceived(int resultCode, ThirdLoginBean resultData);

  /**
   * 登录完成回调
   */
  void onLoginResult(ThirdLoginBean thirdLoginBean);

  void onActivityReady(Activity activity);
}
