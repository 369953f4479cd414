/*
 * Checks logout, account switching and the online heartbeat report against the test server. Logout
 * and switch results are caught in AtomicReference holders, into adapts a holder to an
 * OnLogoutListener, and awaitValue waits for each one. Robolectric does not connect bound
 * services, so connectOnlineReport builds UserOnlineReportService and hands its binder to the
 * SDK's connections, after which reported scans the server's call log for the heartbeat paths
 * carrying the user's uid.
 */
package com.telvovex.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telvovex.sdk.export.entity.KSUserEntity;
import com.telvovex.sdk.export.listener.NoxEvent;
import com.telvovex.sdk.export.listener.OnLoginListener;
import com.telvovex.sdk.export.listener.OnLogoutListener;
import com.telvovex.sdk.user.services.UserOnlineReportService;
import com.telvovex.stub.server.SdkServer;
import com.telvovex.stub.server.UserEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs "SDK sign-in" 5-6: logout, switch account and their listeners, login check, online report. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends UserTestSupport {

	/**
	 * Wraps a holder so the same pattern serves the direct logout, the plain logout and the
	 * registered logout listener.
	 */
	private static OnLogoutListener into(final AtomicReference<NoxEvent<KSUserEntity>> holder) {
		return new OnLogoutListener() {
			@Override
			public void finish(NoxEvent<KSUserEntity> event) {
				holder.set(event);
			}
		};
	}

	@Test
	public void logoutTellsBothListenersAndSwitchLogsInAnotherUser() throws Exception {
		initSdk();
		// Even before any login, noxCheckLogin is true once initSdk has run.
		assertTrue("init holds the anonymous session", platform.noxCheckLogin());
		KSUserEntity first = login();
		AtomicReference<NoxEvent<KSUserEntity>> registered = new AtomicReference<NoxEvent<KSUserEntity>>();
		platform.registerLogoutListener(into(registered));

		AtomicReference<NoxEvent<KSUserEntity>> direct = new AtomicReference<NoxEvent<KSUserEntity>>();
		// noxDirectLogout answers both its own listener and the one registered above with the user
		// that was logged in, and leaves no access token.
		platform.noxDirectLogout(into(direct));
		assertEquals(0, awaitValue(direct).getCode());
		assertEquals(first.getUid(), direct.get().getObject().getUid());
		assertEquals(first.getUid(), awaitValue(registered).getObject().getUid());
		assertFalse(userManager().hasAccessToken());

		login();
		// The registered listener's holder is reset so the next awaitValue waits for this second
		// logout's event, not the first one still stored.
		registered.set(null);
		AtomicReference<NoxEvent<KSUserEntity>> logout = new AtomicReference<NoxEvent<KSUserEntity>>();
		platform.noxLogout(into(logout));
		assertEquals(0, awaitValue(logout).getCode());
		assertEquals(0, awaitValue(registered).getCode());
		assertFalse(userManager().hasAccessToken());

		// switch: the current user is logged out, the login dialog logs in the other one
		String other = registerUser();
		login();
		final AtomicReference<NoxEvent<KSUserEntity>> switched = new AtomicReference<NoxEvent<KSUserEntity>>();
		final AtomicReference<NoxEvent<KSUserEntity>> heard = new AtomicReference<NoxEvent<KSUserEntity>>();
		platform.registerSwitchAccountListener(new OnLoginListener() {
			@Override
			public void finish(NoxEvent<KSUserEntity> event) {
				heard.set(event);
			}
		});
		platform.noxSwitchAccount(null, new OnLoginListener() {
			@Override
			public void finish(NoxEvent<KSUserEntity> event) {
				switched.set(event);
			}
		});
		openScreen();
		type("edit_user_name", other);
		type("edit_password", PASSWORD);
		click("btn_login");
		assertEquals(0, awaitValue(switched).getCode());
		// The call's listener and the registered switch listener get the same uid, and the server
		// confirms the token belongs to the other user name.
		assertEquals(switched.get().getObject().getUid(), awaitValue(heard).getObject().getUid());
		assertEquals(other, server.userByToken(switched.get().getObject().getAccessToken()).getString("userName"));
	}

	@Test
	public void onlineReportRunsAfterLoginAndStopsOnRefusal() throws Exception {
		initSdk();
		String name = registerUser();
		AtomicReference<NoxEvent<KSUserEntity>> answer = noxLogin();
		openScreen();
		type("edit_user_name", name);
		type("edit_password", PASSWORD);
		click("btn_login");
		final String uid = awaitValue(answer).getObject().getUid();

		// the login bound the online report; Robolectric hands the SDK's connection no binder
		// by itself, so the bound service is created here and connected as Android would
		connectOnlineReport();
		// Both heartbeat routes must have been called with this uid; either one alone is not
		// enough.
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() {
				return reported("/ws/heartbeat/loginRecord", uid) && reported("/ws/heartbeat/loginTime", uid);
			}
		}));
		// No dialog is shown while reports are accepted.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// the server refuses the next report: reporting stops and its message is shown
		userManager().clearUserSession();
		UserEndpoints.limitOnline(uid, "今日在线时长已用完");
		com.nox.client.entity.KSUserHeartBeatEntity entity = new com.nox.client.entity.KSUserHeartBeatEntity();
		entity.setUid(uid);
		entity.setAccessToken(userManager().getUser().getAccessToken());
		entity.setAppId(APP_ID);
		userManager().sendHeartBeat(false, entity, null);
		connectOnlineReport();
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		}));
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("今日在线时长已用完", shadowOf(shown).getMessage().toString());
		// heartBeatStopped is a static flag on the service class, read here after the refusal.
		assertTrue(UserOnlineReportService.heartBeatStopped);
	}

	@Test
	public void credentialLoginAndSwitchGoThroughTheLoginSteps() throws Exception {
		// login() signs in with credentials rather than through the dialog, and its online report
		// must still start.
		final KSUserEntity first = login();
		connectOnlineReport();
		assertTrue("online report of the credential login", await(new Callable<Boolean>() {
			public Boolean call() {
				return reported("/ws/heartbeat/loginRecord", first.getUid()) && reported("/ws/heartbeat/loginTime", first.getUid());
			}
		}));

		final AtomicReference<NoxEvent<KSUserEntity>> heard = new AtomicReference<NoxEvent<KSUserEntity>>();
		platform.registerSwitchAccountListener(new OnLoginListener() {
			@Override
			public void finish(NoxEvent<KSUserEntity> event) {
				heard.set(event);
			}
		});
		// Credentials passed to noxSwitchAccount let the switch finish with no dialog, so
		// openScreen is not used here.
		KSUserEntity other = new KSUserEntity();
		other.setUserName(registerUser());
		other.setPassword(PASSWORD);
		final AtomicReference<NoxEvent<KSUserEntity>> switched = new AtomicReference<NoxEvent<KSUserEntity>>();
		platform.noxSwitchAccount(other, new OnLoginListener() {
			@Override
			public void finish(NoxEvent<KSUserEntity> event) {
				switched.set(event);
			}
		});
		assertEquals(0, awaitValue(switched).getCode());
		final String second = switched.get().getObject().getUid();
		assertEquals(second, awaitValue(heard).getObject().getUid());
		// The switched-to user's report needs its own connectOnlineReport, which takes the next
		// started-service intent.
		connectOnlineReport();
		assertTrue("online report of the switched-to user", await(new Callable<Boolean>() {
			public Boolean call() {
				return reported("/ws/heartbeat/loginRecord", second) && reported("/ws/heartbeat/loginTime", second);
			}
		}));
	}

	/**
	 * Matches a call by the end of its path together with the uid parameter of that call.
	 */
	private boolean reported(String path, String uid) {
		for (SdkServer.Call c : server.calls) {
			if (c.path.endsWith(path) && uid.equals(c.params.optString("uid"))) return true;
		}
		return false;
	}

	private void connectOnlineReport() {
		// Gives the SDK time to bind, then takes the next started-service intent from the
		// application's queue; each call consumes one, so every login whose report is checked
		// needs its own call.
		idle(100);
		Intent bound = shadowOf(activity.getApplication()).getNextStartedService();
		assertNotNull("the online report was bound", bound);
		// Builds and creates the service as the system would, then passes its binder to every
		// connection bound so far, which is how the SDK's connection receives it.
		UserOnlineReportService service = Robolectric.buildService(UserOnlineReportService.class, bound).create().get();
		IBinder binder = service.onBind(bound);
		ComponentName name = new ComponentName(activity, UserOnlineReportService.class);
		for (ServiceConnection connection : shadowOf(activity.getApplication()).getBoundServiceConnections()) {
			connection.onServiceConnected(name, binder);
		}
	}
}
