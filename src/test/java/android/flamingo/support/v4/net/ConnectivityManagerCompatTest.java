/*
 * Runs Robolectric tests on ConnectivityManagerCompat against a shadowed ConnectivityManager. They
 * check that the metered answer follows the type of the active network. They also check that a
 * connectivity broadcast is turned into the manager's own NetworkInfo for that type, not the
 * object carried in the intent.
 */
package android.flamingo.support.v4.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityManagerCompatTest {
    private final ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * Builds a connected, available network of the given type with subtype 0.
     */
    private NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void meteredFollowsTheActiveNetwork() {
        // Wi-Fi counts as unmetered and mobile as metered. Switching the active network in one
        // test shows the answer is read again on each call.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        assertFalse(ConnectivityManagerCompat.isActiveNetworkMetered(cm));
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        assertTrue(ConnectivityManagerCompat.isActiveNetworkMetered(cm));
    }

    @Test
    public void broadcastNetworkInfoIsLookedUpByItsType() {
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network(ConnectivityManager.TYPE_WIFI));
        // The intent carries a separate instance from the one registered at 274, so assertSame
        // proves the result was looked up by type.
        assertSame(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI),
                ConnectivityManagerCompat.getNetworkInfoFromBroadcast(cm, intent));
        // With no network-info extra in the intent, the lookup gives null.
        assertNull(ConnectivityManagerCompat.getNetworkInfoFromBroadcast(cm, new Intent()));
    }
}
