package com.telvovex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.telvovex.sdk.export.entity.KSAppEntity;
import com.telvovex.sdk.export.entity.KSUserEntity;
import com.telvovex.sdk.export.listener.NoxEvent;
import com.telvovex.sdk.export.listener.OnInitListener;
import com.telvovex.sdk.export.listener.OnLoginListener;
import com.telvovex.stub.server.CoreEndpoints;
import com.telvovex.stub.server.SdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Shared base of the SDK tests (extend it in a @RunWith(RobolectricTestRunner.class) class):
 * before each test the server stand-in runs on loopback with app {@link #APP_ID}/{@link #APP_KEY}
 * and a real Activity has the permissions init asks for; after each test the server stops.
 * {@link #initSdk()} creates the platform and inits it (1005), {@link #login()} registers a user
 * on the stand-in and logs it in through the SDK's own login.
 */
public abstract class SdkTestSupport {
	public static final String APP_ID = "A100";
	public static final String APP_KEY = "KEY100";
	public static final String PASSWORD = "secret123";

	protected SdkServer server;
	protected Activity activity;
	protected ConcreteNoxSDKPlatform platform;
	private static int users;

	@Before
	public void startServer() throws Exception {
		server = new SdkServer();
		server.start();
		CoreEndpoints.addApp(server, APP_ID, APP_KEY, "剑战");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_PHONE_STATE", "android.permission.RECORD_AUDIO");
	}

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	/** Idles the main looper until the condition holds (at most ~10 s); false if it never did. */
	public static boolean await(Callable<Boolean> condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (Boolean.TRUE.equals(condition.call())) return true;
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return false;
	}

	/** Idles the main looper for about the given time (lets HTTP threads and posted work finish). */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the holder gets a value (failing the test if none comes) and returns it. */
	public static <T> T awaitValue(final AtomicReference<T> holder) {
		assertTrue("no answer came", await(new Callable<Boolean>() {
			public Boolean call() {
				return holder.get() != null;
			}
		}));
		shadowOf(Looper.getMainLooper()).idle();
		return holder.get();
	}

	/** A new platform in {@link #activity} inited with the given app; returns the init answer. */
	protected NoxEvent<KSAppEntity> init(String appId, String appKey) {
		platform = new ConcreteNoxSDKPlatform(activity);
		KSAppEntity app = new KSAppEntity();
		app.setAppId(appId);
		app.setAppKey(appKey);
		final AtomicReference<NoxEvent<KSAppEntity>> answer = new AtomicReference<NoxEvent<KSAppEntity>>();
		platform.init(app, activity, new OnInitListener() {
			@Override
			public void finish(NoxEvent<KSAppEntity> event) {
				answer.set(event);
			}
		});
		return awaitValue(answer);
	}

	/** Creates {@link #platform} and inits it with the registered app; asserts 1005. */
	protected ConcreteNoxSDKPlatform initSdk() {
		assertEquals(1005, init(APP_ID, APP_KEY).getCode());
		return platform;
	}

	/** Registers a user name + {@link #PASSWORD} on the stand-in through its passport routes. */
	protected String registerUser() throws Exception {
		String name = "player" + (++users);
		JSONObject auth = new JSONObject(get("/sso/o2/authorize?client_id=" + APP_ID));
		get("/sso/o2/register?method=register_username&request_token=" + auth.getString("request_token")
				+ "&username=" + name + "&password=" + URLEncoder.encode(PASSWORD, "UTF-8"));
		return name;
	}

	/** Logs the user in through platform.noxLogin(KSUserEntity{userName,password}); returns the answer. */
	protected NoxEvent<KSUserEntity> login(String userName, String password) {
		KSUserEntity user = new KSUserEntity();
		user.setUserName(userName);
		user.setPassword(password);
		final AtomicReference<NoxEvent<KSUserEntity>> answer = new AtomicReference<NoxEvent<KSUserEntity>>();
		platform.noxLogin(user, new OnLoginListener() {
			@Override
			public void finish(NoxEvent<KSUserEntity> event) {
				answer.set(event);
			}
		});
		return awaitValue(answer);
	}

	/** initSdk (if not done), registers a user and logs it in; returns the logged-in user (uid, accessToken). */
	protected KSUserEntity login() throws Exception {
		if (platform == null) initSdk();
		NoxEvent<KSUserEntity> event = login(registerUser(), PASSWORD);
		assertEquals(event.getMessage(), 0, event.getCode());
		assertNotNull(event.getObject().getUid());
		assertNotNull(event.getObject().getAccessToken());
		return event.getObject();
	}

	/** A plain GET to the stand-in (test set-up only); returns the body. */
	protected String get(String pathAndQuery) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(server.baseUrl() + pathAndQuery).openConnection();
		InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		in.close();
		return out.toString("UTF-8");
	}
}
