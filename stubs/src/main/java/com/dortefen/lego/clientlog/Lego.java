/*
 * Stand-in for the init entry of the outside client-log library ("lego"), which this repository
 * does not hold. It keeps what the SDK hands it so LegoClientLog can tag each event.
 */
package com.dortefen.lego.clientlog;

import android.content.Context;

public class Lego {

    static String appId;
    static String productId;
    static String channel;
    static String netType;
    static String version;

    public static void init(Context context, String appId, String productId, String channel,
                            String netType, String version) {
        Lego.appId = appId;
        Lego.productId = productId;
        Lego.channel = channel;
        Lego.netType = netType;
        Lego.version = version;
    }
}
