/*
 * Answers whether the active network is metered by forwarding to the one
 * ConnectivityManagerCompatImpl held in IMPL, which the static initializer picks once from
 * Build.VERSION.SDK_INT. Some implementations hand the question to helper classes named after
 * platform versions, and the base ones decide from the type of the active NetworkInfo. A second
 * chain of implementations adds getRestrictBackgroundStatus, and each subclass overrides it for a
 * higher API level. getNetworkInfoFromBroadcast turns the network info carried by a broadcast
 * Intent into a fresh query on the manager.
 */
package android.flamingo.support.v4.net;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.annotation.RestrictTo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * {@link ConnectivityManager}的兼容类
 */
public class ConnectivityManagerCompat {
    /**
     * SOURCE retention keeps this marker only at compile time, where it tags int values that hold
     * a background-restriction status.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @Retention(RetentionPolicy.SOURCE)
    public @interface RestrictBackgroundStatus {
    }

    /**
     * Assigned in the static block, which runs before any static method of the class. Its final
     * else branch means IMPL is never null afterwards.
     */
    private static ConnectivityManagerCompatImpl IMPL;

    /**
     * 接口类,唯一的方法isActiveNetworkMetered,获取网络是否计量
     */
    interface ConnectivityManagerCompatImpl {
        boolean isActiveNetworkMetered(ConnectivityManager connectivityManager);
    }

    /**
     * 继承自接口类，默认有isActiveNetworkMetered的实现
     */
    static class JellyBeanConnectivityManagerCompatImpl implements ConnectivityManagerCompatImpl {

        public boolean isActiveNetworkMetered(ConnectivityManager cm) {
            return ConnectivityManagerCompatJellyBean.isActiveNetworkMetered(cm);
        }
    }

    static class HoneycombMR2ConnectivityManagerCompatImpl implements ConnectivityManagerCompatImpl {

        public boolean isActiveNetworkMetered(ConnectivityManager cm) {
            return ConnectivityManagerCompatHoneycombMR2.isActiveNetworkMetered(cm);
        }
    }

    static class GingerbreadConnectivityManagerCompatImpl implements ConnectivityManagerCompatImpl {

        public boolean isActiveNetworkMetered(ConnectivityManager cm) {
            return ConnectivityManagerCompatGingerbread.isActiveNetworkMetered(cm);
        }
    }

    static class BaseConnectivityManagerCompatImpl implements ConnectivityManagerCompatImpl {

        /**
         * 获取网络是否计量，只有 1 （TYPE_WIFI）WIFI连接视为不计量
         *
         * @param cm
         * @return
         */
        public boolean isActiveNetworkMetered(ConnectivityManager cm) {
            // Starting at true makes a missing active network, where getActiveNetworkInfo returned
            // null, count as metered.
            boolean rv = true;
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                switch (info.getType()) {
                    // Only Wi-Fi clears the flag here; a mobile connection, for example, falls to
                    // default and stays metered.
                    case ConnectivityManager.TYPE_WIFI:
                        rv = false;
                        break;
                    default:
                        rv = true;
                        break;
                }
            }
            return rv;
        }
    }

    static class ConnectivityManagerCompatBaseImpl implements ConnectivityManagerCompatImpl {
        ConnectivityManagerCompatBaseImpl() {
        }

        /**
         * 获取网络是否计量，
         *             1 （TYPE_WIFI）是WIFI连接
         *             7 （TYPE_BLUETOOTH）是蓝牙数据连接
         *             9 （TYPE_ETHERNET）是以太网数据连接
         * 以上视为不计量，其余视为计量
         */
        public boolean isActiveNetworkMetered(ConnectivityManager cm) {
            // Starts at true for the same reason as the base implementation: with no active
            // network info, the method answers metered.
            boolean rv = true;
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                    // The three cases fall through to one shared branch, so Wi-Fi, Bluetooth and
                    // Ethernet all return false.
                    case ConnectivityManager.TYPE_BLUETOOTH:
                    case ConnectivityManager.TYPE_ETHERNET:
                        rv = false;
                        break;
                    default:
                        rv = true;
                        break;
                }
            }

            return rv;
        }

        /**
         * 返回后台操作限制状态，默认返回 3
         *
         * @param cm
         * @return 3
         */
        @RestrictBackgroundStatus
        public int getRestrictBackgroundStatus(ConnectivityManager cm) {
            // Reports the ENABLED status as a constant and never queries cm.
            return ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    static class ConnectivityManagerCompatApi16Impl extends ConnectivityManagerCompatBaseImpl {
        @Override
        public boolean isActiveNetworkMetered(ConnectivityManager connectivityManager) {
            // Uses the platform's own answer, which @RequiresApi limits to API 16 and up.
            return connectivityManager.isActiveNetworkMetered();
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    static class ConnectivityManagerCompatApi24Impl extends ConnectivityManagerCompatApi16Impl {

        @Override
        public int getRestrictBackgroundStatus(ConnectivityManager connectivityManager) {
            // Asks the platform for the real status, which is only available from API 24.
            return connectivityManager.getRestrictBackgroundStatus();
        }
    }

    /**
     * 从intent中获取网络信息
     *
     * @param connectivityManager connectivityManager
     * @param intent
     * @return networkInfo or null
     */
    public static NetworkInfo getNetworkInfoFromBroadcast(
            ConnectivityManager connectivityManager,
            Intent intent) {
        // getParcelableExtra yields null when the intent lacks EXTRA_NETWORK_INFO, and the method
        // then returns null.
        NetworkInfo networkInfo =
                intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if (networkInfo != null) {
            // Looks the network up again by its type, so the caller gets the manager's current
            // info rather than the broadcast's snapshot.
            return connectivityManager.getNetworkInfo(networkInfo.getType());
        }
        return null;
    }

    /**
     * 返回网络是否计量,先调用api判断,高版本之前在进行手动判断
     *
     * @param cm ConnectivityManager
     * @return boolean
     */
    public static boolean isActiveNetworkMetered(ConnectivityManager cm) {
        return IMPL.isActiveNetworkMetered(cm);
    }

    // 根据系统当前版本选择实现
    static {
        // The checks run from the highest level down, so each device takes the newest branch it
        // meets. For example, SDK_INT 14 fails JELLY_BEAN (16) but passes HONEYCOMB_MR2 (13).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            IMPL = new ConnectivityManagerCompat.JellyBeanConnectivityManagerCompatImpl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            IMPL = new ConnectivityManagerCompat.HoneycombMR2ConnectivityManagerCompatImpl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            IMPL = new ConnectivityManagerCompat.GingerbreadConnectivityManagerCompatImpl();
        } else {
            // Devices below FROYO get the Wi-Fi-only rule of the base implementation.
            IMPL = new ConnectivityManagerCompat.BaseConnectivityManagerCompatImpl();
        }
    }
}
