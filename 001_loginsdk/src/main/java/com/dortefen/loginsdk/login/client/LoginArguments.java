/*
 * Builds and reads the argument Bundle for a login screen. The two create methods write a go-back
 * callback and a type under fixed keys, plus either a default value or an auto-back flag, and the
 * getters read those keys back. Every getter accepts a null Bundle.
 */
package com.dortefen.loginsdk.login.client;

import android.os.Bundle;

/**
 * 登录相关参数
 *
 */
public class LoginArguments {
  static final String KEY_GO_BACK_CB = "login_goBackCb";
  static final String KEY_DEF_VAL = "login_defVal";
  static final String KEY_TYPE = "login_type";
  /**
   * 登录成功是否自动返回
   */
  static final String KEY_AUTO_BACK = "login_auto_back";


  /**
   * No auto-back flag is written here, so isAutoBack on this Bundle returns false.
   */
  public static Bundle createArgs(String goBackCb, String defVal, String type) {
    Bundle bundle = new Bundle();
    bundle.putString(KEY_GO_BACK_CB, goBackCb);
    bundle.putString(KEY_DEF_VAL, defVal);
    bundle.putString(KEY_TYPE, type);
    return bundle;
  }

  public static Bundle createArgsWithAutoBack(String goBackCb, boolean autoBack, String type) {
    Bundle bundle = new Bundle();
    bundle.putString(KEY_GO_BACK_CB, goBackCb);
    bundle.putBoolean(KEY_AUTO_BACK, autoBack);
    bundle.putString(KEY_TYPE, type);
    return bundle;
  }

  public static String getGoBackCb(Bundle bundle) {
    // A null Bundle yields "", but a Bundle that lacks the key yields null from getString, so
    // callers can get either value.
    return bundle != null ? bundle.getString(KEY_GO_BACK_CB) : "";
  }

  public static String getDefVal(Bundle bundle) {
    return bundle != null ? bundle.getString(KEY_DEF_VAL) : "";
  }

  public static String getType(Bundle bundle) {
    return bundle != null ? bundle.getString(KEY_TYPE) : "";
  }

  public static boolean isAutoBack(Bundle bundle) {
    return bundle != null && bundle.getBoolean(KEY_AUTO_BACK, false);
  }
}
