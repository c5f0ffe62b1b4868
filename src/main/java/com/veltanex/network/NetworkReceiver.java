/*
 * Reports connectivity changes as a network type, but only when the connected or disconnected
 * state flips. Static helpers read the active network through a utility call that turns any
 * exception into null, so they answer false instead of throwing. onReceive maps the result to
 * NONE, WIFI or MOBILE, or to ERROR if reading fails. The last connected state is kept in the
 * receiver instance.
 */
package com.veltanex.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veltanex.logger.SugarDebugLogger;
import com.glossomadslib.util.VeltaNexUtils;

public class NetworkReceiver extends BroadcastReceiver {


    /**
     * Covers the connectivity-change broadcast to which this receiver should be registered.
     */
    public static final IntentFilter CONNECTIVITY_FILTER = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    
    public enum NetworkType {
        NONE,
        WIFI,
        MOBILE,
        ERROR
    }
    public interface ConnectionListener {
        void onNetworkChanged(NetworkType networkType);
    }

    public ConnectionListener listener;
    /**
     * Starts false, so the first broadcast notifies the listener only if a network is connected.
     */
    private boolean connected;

    public static NetworkInfo getNetworkInfo(Context context) {
        NetworkInfo info;
        // Any exception from the utility is logged and treated as no network.
        try {
            info = VeltaNexUtils.getNetworkInfo(context);
        } catch (Exception e) {
            SugarDebugLogger.d(e.getMessage());
            info = null;
        }
        return info;
    }

    public static boolean isWifiConnected(Context context){
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected(Context context){
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        NetworkType network = NetworkType.NONE;
        boolean isConnected;
        try {
            NetworkInfo networkInfo = getNetworkInfo(context);
            isConnected = (networkInfo != null && networkInfo.isConnected());
            if (isConnected) {
                // Every connected type other than Wi-Fi, for example Ethernet, is reported as
                // MOBILE.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    network = NetworkType.WIFI;
                } else {
                    network = NetworkType.MOBILE;
                }
            }
        } catch (Exception e) {
            isConnected = false;
            network = NetworkType.ERROR;
        }
        checkChangeNetwork(network, isConnected);
    }

    private void checkChangeNetwork(NetworkType network, boolean isConnected){
        // Only a change in the connected flag notifies; a switch from WIFI to MOBILE that arrives
        // as two connected broadcasts in a row produces no call.
        if (connected != isConnected) {
            connected = isConnected;
            if(listener != null){
                listener.onNetworkChanged(network);
            }
        }
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }
}
