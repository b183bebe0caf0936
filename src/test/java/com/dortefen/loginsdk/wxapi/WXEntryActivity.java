package com.dortefen.loginsdk.wxapi;

/**
 * The host app's WeChat entry activity, as an app declares it: under Robolectric the app package is
 * com.dortefen.loginsdk, so WXCallbackEntryActivity.launch and the WX SDK stand-in start this class.
 */
public class WXEntryActivity extends WXCallbackEntryActivity {
}
