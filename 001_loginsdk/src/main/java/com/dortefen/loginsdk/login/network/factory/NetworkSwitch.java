/*
 * Reports switching as enabled exactly when the WapProxyManager singleton says it is connected.
 */
package com.dortefen.loginsdk.login.network.factory;

import com.dortefen.loginsdk.login.network.toolbox.WapProxyManager;

/**
 * 网络切换工具类
 *
 */
public class NetworkSwitch {

    public static boolean isEnabled() {
        return WapProxyManager.getInstance().isConnected();
    }
}
