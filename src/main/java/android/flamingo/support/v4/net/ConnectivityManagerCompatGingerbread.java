/*
 * Decides whether the active network is metered by reading the active NetworkInfo and checking its
 * type.
 */
package android.flamingo.support.v4.net;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 只有WIFI连接视为不计量；没有连接视为计量
 */
class ConnectivityManagerCompatGingerbread {
    public static boolean isActiveNetworkMetered(ConnectivityManager cm) {
        NetworkInfo info = cm.getActiveNetworkInfo();
        // The null test runs first, so getType is never called with no network; a mobile
        // connection gives true.
        return info == null || info.getType() != ConnectivityManager.TYPE_WIFI;
    }
}
