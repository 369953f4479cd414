/*
 * Decides whether the active network is metered from the type of the active NetworkInfo.
 */
package android.flamingo.support.v4.net;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * WIFI、蓝牙、以太网连接视为不计量，其余视为计量；没有连接视为计量
 */
class ConnectivityManagerCompatHoneycombMR2 {
    public static boolean isActiveNetworkMetered(ConnectivityManager cm) {
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return true;
        }
        // The three unmetered types fall through to one return false; any other type, such as
        // mobile or WiMAX, reaches default and counts as metered.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_BLUETOOTH:
            case ConnectivityManager.TYPE_ETHERNET:
                return false;
            default:
                return true;
        }
    }
}
