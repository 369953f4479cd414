package com.telvovex.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.noxgroup.app.util.permissions.NoxPermissions;
import com.telvovex.sdk.ConcreteNoxSDKPlatform;
import com.telvovex.sdk.SdkTestSupport;
import com.telvovex.sdk.export.entity.KSAppEntity;
import com.telvovex.sdk.export.listener.NoxEvent;
import com.telvovex.sdk.export.listener.OnInitListener;
import com.telvovex.stub.server.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** init(app, activity, listener) through ConcreteNoxSDKPlatform against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest extends SdkTestSupport {

	private static final String[] PERMS = {"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_PHONE_STATE", "android.permission.RECORD_AUDIO"};

	private List<String> paths() {
		List<String> paths = new ArrayList<String>();
		for (SdkServer.Call c : server.calls) paths.add(c.path);
		return paths;
	}

	/** Index of the first call whose path contains the part; fails when there is none. */
	private int callIndex(String part) {
		List<String> paths = paths();
		for (int i = 0; i < paths.size(); i++) if (paths.get(i).contains(part)) return i;
		throw new AssertionError(part + " not called: " + paths);
	}

	@Test
	public void initAsksPermissionsThenInitsAppChecksLoginInitsMerchantChecksUpgrade() {
		shadowOf(activity.getApplication()).denyPermissions(PERMS);
		platform = new ConcreteNoxSDKPlatform(activity);
		KSAppEntity app = new KSAppEntity();
		app.setAppId(APP_ID);
		app.setAppKey(APP_KEY);
		final AtomicReference<NoxEvent<KSAppEntity>> answer = new AtomicReference<NoxEvent<KSAppEntity>>();
		platform.init(app, activity, new OnInitListener() {
			@Override
			public void finish(NoxEvent<KSAppEntity> event) {
				answer.set(event);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Arrays.asList(PERMS), Arrays.asList(asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
		assertNull("nothing runs before the player answers", answer.get());
		// the player refuses: init goes on all the same
		NoxPermissions.onRequestPermissionsResult(0x70, PERMS, new int[] {PackageManager.PERMISSION_DENIED,
				PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

		assertEquals(1005, awaitValue(answer).getCode());
		assertEquals(1005, platform.getStatus());
		assertEquals(APP_ID, ContextRegistry.getContext().getAppEntity().getAppId());
		assertTrue(callIndex("/ws/app/init") < callIndex("/sso/o2/authorize"));
		assertTrue(callIndex("/sso/o2/authorize") < callIndex("/ws/app/pro/" + APP_ID));
		assertTrue(callIndex("/ws/app/pro/") < callIndex("/ws/app/forceUpgrade"));

		// once inited, a second init answers 1005 at once without asking the server again
		answer.set(null);
		platform.init(app, activity, event -> answer.set(event));
		assertEquals(1005, answer.get().getCode());
		idle(200);
		assertEquals(paths().indexOf("/ws/app/init"), paths().lastIndexOf("/ws/app/init"));
	}

	@Test
	public void serverRefusalAnswers1006AndLeavesThePlatformUninited() {
		assertEquals(1006, init(APP_ID, "WRONG").getCode());
		assertEquals(1003, platform.getStatus());
	}

	@Test(expected = IllegalArgumentException.class)
	public void initNeedsAnActivity() {
		new ConcreteNoxSDKPlatform(activity).init(new KSAppEntity(), activity.getApplication(), null);
	}
}
