/*
 * Runs the platform's init against a local SdkServer on which app "A100" is registered with key
 * "KEY100". The init helper calls ConcreteNoxSDKPlatform.init and idles the main looper until
 * OnInitListener.finish answers. The tests then check the returned code, the context stored in
 * ContextRegistry, the calls the server saw, and the names of analytics events sent after a
 * successful init.
 */
package com.telvovex.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.telvovex.sdk.ConcreteNoxSDKPlatform;
import com.telvovex.sdk.analytics.SensorsTracker;
import com.telvovex.sdk.export.entity.KSAppEntity;
import com.telvovex.sdk.export.listener.NoxEvent;
import com.telvovex.sdk.export.listener.OnInitListener;
import com.telvovex.stub.server.CoreEndpoints;
import com.telvovex.stub.server.SdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** init(app, activity, listener) through ConcreteNoxSDKPlatform against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

	private SdkServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = new SdkServer();
		server.start();
		CoreEndpoints.addApp(server, "A100", "KEY100", "剑战");
		// Permissions are granted on the application before init runs.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the player already allowed what init asks for
		shadowOf(activity.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_PHONE_STATE", "android.permission.RECORD_AUDIO");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Each call builds a new platform instance, so tests do not share platform state.
	 */
	private NoxEvent<KSAppEntity> init(String appId, String appKey) throws InterruptedException {
		final NoxEvent<KSAppEntity>[] answer = new NoxEvent[1];
		KSAppEntity app = new KSAppEntity();
		app.setAppId(appId);
		app.setAppKey(appKey);
		new ConcreteNoxSDKPlatform(activity).init(app, activity, new OnInitListener() {
			@Override
			public void finish(NoxEvent<KSAppEntity> event) {
				answer[0] = event;
			}
		});
		// Idles first and then sleeps, up to 400 × 20 ms, about 8 seconds; the final idle after
		// the loop runs any work init posted after it answered.
		for (int i = 0; i < 400 && answer[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull("init answered", answer[0]);
		return answer[0];
	}

	@Test
	public void initKnownAppAnswers1005AndRegistersTheSdkContext() throws Exception {
		NoxEvent<KSAppEntity> event = init("A100", "KEY100");
		// A successful init answers 1005, not 0, and also stores an SDK context that
		// ContextRegistry returns afterwards.
		assertEquals(1005, event.getCode());
		assertNotNull(ContextRegistry.getContext());
		assertEquals("A100", ContextRegistry.getContext().getAppEntity().getAppId());
		assertTrue(server.calls.toString().contains("/ws/app/init"));
	}

	@Test
	public void analyticsEventsAfterInitCarryThePrefixOnce() throws Exception {
		// Init must succeed first, since the assertions rely on events after init carrying the
		// prefix.
		assertEquals(1005, init("A100", "KEY100").getCode());
		SensorsTracker tracker = SensorsTracker.getInstance(activity);
		tracker.trackEvent("logout", "success");
		tracker.trackEventWithSub("register", "nox_fast_play", "success");
		tracker.trackResult("find_pass", "fail", "errNum=1");

		List<String> names = new ArrayList<String>();
		// Rebuilds the list from the full analytics log each round, for up to 200 rounds of 20 ms,
		// because events arrive asynchronously. Events named "sdk_sdk_task" are skipped.
		for (int i = 0; i < 200 && names.size() < 3; i++) {
			Thread.sleep(20);
			names.clear();
			for (JSONObject event : CoreEndpoints.analytics(server)) {
				if (!event.getString("event").equals("sdk_sdk_task")) names.add(event.getString("event"));
			}
		}
		// Each name gains "sdk_" exactly once and in call order; for example "logout" becomes
		// "sdk_logout", not "sdk_sdk_logout". The sub-value and result arguments do not change the
		// event name.
		assertEquals("[sdk_logout, sdk_register, sdk_find_pass]", names.toString());
	}

	@Test
	public void initRefusedByServerAnswers1006() throws Exception {
		// The same app id with a wrong key is refused, and init answers 1006.
		assertEquals(1006, init("A100", "WRONG").getCode());
	}
}
