/*
 * Stand-in for the client-log (usage event) writer of the outside "lego" library, which this
 * repository does not hold. Each event goes to logcat, tagged with what Lego.init was given.
 */
package com.dortefen.lego.clientlog;

import android.content.Context;
import android.util.Log;

public class LegoClientLog {

    public static void writeClientLog(Context context, String pageType, String actionType, String param) {
        Log.i("LegoClientLog", pageType + "|" + actionType + "|" + param + "|" + Lego.appId + "|"
                + Lego.productId + "|" + Lego.channel + "|" + Lego.netType + "|" + Lego.version);
    }
}
