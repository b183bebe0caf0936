package com.dortefen.example.wxapi;

import com.dortefen.loginsdk.wxapi.WXCallbackEntryActivity;

/**
 * The host app's part of the WeChat sign-in: WeChat answers to &lt;app package&gt;.wxapi.WXEntryActivity,
 * and the SDK's WXCallbackEntryActivity does the work.
 */
public class WXEntryActivity extends WXCallbackEntryActivity {
}
