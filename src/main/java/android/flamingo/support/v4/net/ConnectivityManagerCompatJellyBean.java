/*
 * Passes the metered check straight to ConnectivityManager.isActiveNetworkMetered and maps no
 * types itself.
 */
package android.flamingo.support.v4.net;

import android.net.ConnectivityManager;

class ConnectivityManagerCompatJellyBean {
    public static boolean isActiveNetworkMetered(ConnectivityManager cm) {
        return cm.isActiveNetworkMetered();
    }
}
