package com.syritor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Type of the active network connection, as a number and as one of the Constants labels.
 */
public final class NetworkUtil {

    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    private NetworkUtil() {
    }

    /**
     * TYPE_WIFI for a connected Wi-Fi or Ethernet network, TYPE_MOBILE for any other connected
     * network, TYPE_NOT_CONNECTED when there is none.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return TYPE_NOT_CONNECTED;
        }
        int type = activeNetwork.getType();
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return TYPE_WIFI;
        }
        return TYPE_MOBILE;
    }

    /**
     * Constants.CONNECT_TO_WIFI, Constants.CONNECT_TO_MOBILE or Constants.NOT_CONNECT.
     */
    public static String getConnectivityStatusString(Context context) {
        switch (getConnectivityStatus(context)) {
            case TYPE_WIFI:
                return Constants.CONNECT_TO_WIFI;
            case TYPE_MOBILE:
                return Constants.CONNECT_TO_MOBILE;
            default:
                return Constants.NOT_CONNECT;
        }
    }
}
