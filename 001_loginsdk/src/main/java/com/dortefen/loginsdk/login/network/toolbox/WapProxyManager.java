/*
 * Process-wide receiver that tracks whether the active network is a mobile WAP APN and whether it
 * is connected. init must run once before getInstance, which otherwise throws. The first
 * addListener reads the current state and registers for connectivity-change broadcasts; each
 * broadcast then re-reads the state and passes the WAP flag to every listener. Removing the last
 * listener unregisters the receiver.
 */
package com.dortefen.loginsdk.login.network.toolbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dortefen.loginsdk.login.network.NetworkLog;
import com.dortefen.loginsdk.login.network.WapProxyListener;

import java.util.ArrayList;
import java.util.Iterator;

public class WapProxyManager extends BroadcastReceiver {
    private ArrayList<WapProxyListener> listeners;
    private boolean receiverRegistered;
    private boolean connected;
    private boolean wapProxy;
    /**
     * This is the Context from the first init call, used to register and unregister the receiver;
     * later init calls are ignored.
     */
    private Context context;
    private static WapProxyManager instance;

    private WapProxyManager(Context context) {
        this.context = context;
        this.listeners = new ArrayList<WapProxyListener>();
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new WapProxyManager(context);
        }
    }

    public static WapProxyManager getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("WapProxyManager should init before use");
        } else {
            return instance;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            try {
                updateNetworkState(context);
            } catch (Exception e) {
                NetworkLog.error("networkapi changeProxyParams", e);
            }
        }
    }

    /**
     * The method is synchronized so that two concurrent first calls register the receiver only
     * once.
     */
    public synchronized void addListener(WapProxyListener listener) {
        listeners.add(listener);
        if (!receiverRegistered) {
            // The new listener is already in the list, so this first read notifies it along with
            // the others, though no call is made if no network is available; listeners added later
            // get only the current flag.
            updateNetworkState(context);
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(this, intentfilter);
            receiverRegistered = true;
        } else {
            listener.onWapProxyChanged(wapProxy);
        }
    }

    public void removeListener(WapProxyListener listener) {
        // The receiver is unregistered once the last listener is removed. Errors from
        // unregisterReceiver are ignored.
        listeners.remove(listener);
        if (receiverRegistered && listeners.isEmpty()) {
            try {
                // The flag is cleared before unregistering, so even if unregistering throws, the
                // next addListener registers the receiver again.
                receiverRegistered = false;
                context.unregisterReceiver(this);
            } catch (Exception e) {
            }
        }
    }

    private void updateNetworkState(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();

            // With no available network only connected changes; wapProxy keeps its last value and
            // no listener is called.
            if (networkInfo == null || !networkInfo.isAvailable()) {
                connected = false;
                return;
            }

            String typeName = networkInfo.getTypeName();
            String type = typeName;
            // On mobile networks the APN name from getExtraInfo decides, so "cmwap" sets wapProxy
            // to true; a null extra becomes typeName plus "#[]", which matches no WAP name.
            if ("MOBILE".equalsIgnoreCase(typeName)) {
                type = networkInfo.getExtraInfo();
                if (type == null) {
                    type = typeName + "#[]";
                }
            }

            if ("cmwap".equals(type) || "uniwap".equals(type) ||
                    "ctwap".equals(type) || "3gwap".equals(type)) {
                wapProxy = true;

            } else {
                wapProxy = false;
            }
            // Listeners get the flag on every update, changed or not, and before connected is
            // refreshed, so isConnected read inside a callback can still show the previous state.
            notifyListeners(wapProxy);
            connected = networkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            NetworkLog.error("networkapi getNetType", e);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    private void notifyListeners(boolean useProxy) {
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WapProxyListener listener = (WapProxyListener) iterator.next();
            listener.onWapProxyChanged(useProxy);
        }

    }
}
