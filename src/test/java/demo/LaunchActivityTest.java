/*
 * Robolectric tests of LaunchActivity's permission gate. With storage permission already granted,
 * it shows the download text, requests nothing, and starts MainActivity one second later.
 * Otherwise it requests four permissions with code 111; a refusal shows a toast and a retry button
 * that requests again. The game starts only once the permissions are actually held. nextGameIntent
 * and assertStartsGame read the started-activity queue, which each read consumes.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xq.MainActivity;
import com.xykj.swordwar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    /**
     * The four permissions expected in the request; the grant-result arrays below follow this
     * order.
     */
    private static final String[] ALL = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next activity started, past the system's permission screens. */
    private Intent nextGameIntent(LaunchActivity activity) {
        // Each call removes the intent it returns from the shadow's queue.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    private void assertStartsGame(LaunchActivity activity) {
        // Nothing may start before the clock moves, which shows the start is delayed.
        assertNull(nextGameIntent(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = nextGameIntent(activity);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The defaults -1 and true differ from the expected values, so a missing extra fails the
        // test.
        assertEquals(0, started.getIntExtra("Examine", -1));
        assertFalse(started.getBooleanExtra("clearCache", true));
    }

    @Test
    public void withStoragePermissionShowsDownloadTextThenStartsGameAfterOneSecond() {
        // Only storage is granted, and that is enough for no permission request to be made
        // (checked below).
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LaunchActivity activity = Robolectric.setupActivity(LaunchActivity.class);
        assertEquals("正在下载配置文件...", ((TextView) activity.findViewById(R.id.txt_msg)).getText().toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertStartsGame(activity);
    }

    @Test
    public void refusalShowsRetryWhichAsksAgainAndGrantStartsGame() {
        shadowOf(app()).denyPermissions(ALL);
        LaunchActivity activity = Robolectric.setupActivity(LaunchActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(111, request.requestCode);
        assertEquals(4, request.requestedPermissions.length);
        Button retry = activity.findViewById(R.id.btn_shouquan);
        // The retry button stays INVISIBLE until a refusal arrives.
        assertEquals(View.INVISIBLE, retry.getVisibility());

        // A first result of PERMISSION_DENIED (storage) is expected to show the toast and reveal
        // retry; the other three results are granted.
        activity.onRequestPermissionsResult(111, ALL, new int[]{PackageManager.PERMISSION_DENIED, 0, 0, 0});
        assertEquals("获取SD卡写权限失败，请授权！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, retry.getVisibility());

        retry.performClick();
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        // Clicking retry must create a new request, not leave the old one as the last request.
        assertTrue(again != request && again.requestCode == 111);

        // The permissions are granted in the shadow before the result is replayed, because the
        // activity checks real permission state (see the next test).
        shadowOf(app()).grantPermissions(ALL);
        activity.onRequestPermissionsResult(111, ALL, new int[]{0, 0, 0, 0});
        assertEquals(View.INVISIBLE, retry.getVisibility());
        assertStartsGame(activity);
    }

    @Test
    public void grantWhileAnotherPermissionIsStillDeniedStartsNothingAndRetryAsksAgain() {
        shadowOf(app()).denyPermissions(ALL);
        LaunchActivity activity = Robolectric.setupActivity(LaunchActivity.class);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The results claim every permission was granted, but only storage really is, so nothing
        // must start.
        activity.onRequestPermissionsResult(111, ALL, new int[]{0, 0, 0, 0});
        // Two seconds is longer than the one-second start delay, so a scheduled start would have
        // happened by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextGameIntent(activity));
        assertTrue(LaunchActivity.lacksPermissions(activity, ALL));

        // Storage is reported as granted and the other three as denied, after which retry must
        // still produce a new request.
        activity.onRequestPermissionsResult(111, ALL, new int[]{0, -1, -1, -1});
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        ((Button) activity.findViewById(R.id.btn_shouquan)).performClick();
        assertTrue(shadowOf(activity).getLastRequestedPermission() != request);
    }
}
