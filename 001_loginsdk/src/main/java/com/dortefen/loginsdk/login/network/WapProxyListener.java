package com.dortefen.loginsdk.login.network;

/**
 * Told when the active network starts or stops using a WAP proxy.
 */
public interface WapProxyListener {

    void onWapProxyChanged(boolean wapProxy);
}
