/*
 * Drives ConcreteNoxSDKPlatform the way a game does, using SdkTestSupport's local HTTP server,
 * Activity and shared platform field. Each test checks what the platform answers and what reached
 * the server. The helpers read server.calls, the calls in the order they arrived. paths and
 * callIndex check call order, serverGot matches text in a request, and pointLog reads the point
 * logs back. Most tests start with login() or initSdk() from the base class, because later calls
 * need status 1005 and a logged-in user in the pay context.
 */
package com.telvovex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.noxgroup.app.util.permissions.NoxPermissions;
import com.telvovex.sdk.config.ConfigContext;
import com.telvovex.sdk.config.entity.NoxConfigEntity;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.common.ui.dialog.DialogManager;
import com.telvovex.sdk.export.entity.KSAppEntity;
import com.telvovex.sdk.export.entity.KSConsumeEntity;
import com.telvovex.sdk.export.entity.KSPointLogEntity;
import com.telvovex.sdk.export.entity.KSUserEntity;
import com.telvovex.sdk.export.entity.KSUserRoleEntity;
import com.telvovex.sdk.export.listener.NoxEvent;
import com.telvovex.sdk.export.listener.OnInitListener;
import com.telvovex.sdk.plugin.def.DefaultLifePlugin;
import com.telvovex.sdk.utils.ResourceUtils;
import com.telvovex.stub.server.CoreEndpoints;
import com.telvovex.stub.server.SdkServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The game's calls on ConcreteNoxSDKPlatform (init flow, then after login), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest extends SdkTestSupport {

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
		// Takes back the permissions granted in setup, so init has to ask for them and wait.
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
		// Runs the posted work so the permission request activity gets started.
		shadowOf(Looper.getMainLooper()).idle();
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Arrays.asList(PERMS), Arrays.asList(asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
		assertNull("nothing runs before the player answers", answer.get());
		// the player refuses (Android hands the answer to the asking fragment): init goes on all the same
		((NoxPermissions.PermissionFragment) activity.getFragmentManager().findFragmentByTag("nox_permissions" + 0x70))
				.onRequestPermissionsResult(0x70, PERMS, new int[] {PackageManager.PERMISSION_DENIED,
				PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

		// Init still reports 1005 after every permission is refused.
		assertEquals(1005, awaitValue(answer).getCode());
		assertEquals(1005, platform.getStatus());
		assertEquals(APP_ID, ContextRegistry.getContext().getAppEntity().getAppId());
		// callIndex uses the first match. Init must call app init, then authorize, then the
		// merchant config for this app, then the upgrade check.
		assertTrue(callIndex("/ws/app/init") < callIndex("/sso/o2/authorize"));
		assertTrue(callIndex("/sso/o2/authorize") < callIndex("/ws/app/pro/" + APP_ID));
		assertTrue(callIndex("/ws/app/pro/") < callIndex("/ws/app/forceUpgrade"));

		// once inited, a second init answers 1005 at once without asking the server again
		answer.set(null);
		// A lambda is enough here because the answer is checked right away, with no waiting. The
		// second init must reply synchronously.
		platform.init(app, activity, event -> answer.set(event));
		assertEquals(1005, answer.get().getCode());
		// The idle gives any stray request time to arrive. When the first and last index of
		// "/ws/app/init" are equal, the path was sent exactly once.
		idle(200);
		assertEquals(paths().indexOf("/ws/app/init"), paths().lastIndexOf("/ws/app/init"));
	}

	@Test
	public void merchantInitLoadsTheAppsConfig() throws Exception {
		// downloadEnabled 0 must read back as false. params is a JSON string whose "ad" key must
		// come back through getParams("ad").
		CoreEndpoints.setConfig(server, APP_ID, new JSONObject()
				.put("contacts", "QQ 8000").put("downloadEnabled", 0).put("payTypes", "21,22").put("params", "{\"ad\":\"off\"}"));
		initSdk();
		// The config context is looked up in ContextRegistry by the key "config_context"; it is
		// not reached through the platform.
		NoxConfigEntity config = ((ConfigContext) ContextRegistry.get("config_context")).getNoxConfig();
		assertEquals("QQ 8000", config.getContacts());
		assertFalse(config.isDownloadEnabled());
		assertEquals("21,22", config.getPayTypes());
		assertEquals("off", config.getParams("ad"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void initNeedsAnActivity() {
		// Passing the Application instead of an Activity must throw before the null listener is
		// ever used.
		new ConcreteNoxSDKPlatform(activity).init(new KSAppEntity(), activity.getApplication(), null);
	}

	private static KSUserRoleEntity role() {
		KSUserRoleEntity role = new KSUserRoleEntity();
		role.setRoleId("r1");
		role.setRoleName("hero");
		role.setServerId("s1");
		return role;
	}

	/**
	 * Matches on the end of the path and searches the body and the query params joined together. A
	 * string can match wherever it appears in a request.
	 */
	private boolean serverGot(String path, String text) {
		for (SdkServer.Call c : server.calls) {
			if (c.path.endsWith(path) && (c.body + c.params).contains(text)) return true;
		}
		return false;
	}

	private static KSUserRoleEntity exportRole(String grade) {
		KSUserRoleEntity role = role();
		role.setRoleGrade(grade);
		return role;
	}

	@Test
	public void roleEntryAndGameInfoReachTheContextAndTheServer() throws Exception {
		KSUserEntity user = login();
		AtomicReference<NoxEvent<KSUserRoleEntity>> created = new AtomicReference<>(), entered = new AtomicReference<>();
		// Creating the role makes r1 the pay context's role. Entering the game with grade "9" then
		// updates that role's grade.
		platform.noxCreateRole(role(), created::set);
		assertEquals(0, awaitValue(created).getCode());
		assertEquals("r1", platform.getPayContext().getUserRole().getRoleId());
		platform.noxEntryGame(exportRole("9"), entered::set);
		assertEquals(0, awaitValue(entered).getCode());
		assertEquals("9", platform.getPayContext().getUserRole().getRoleGrade());

		// The arguments go in this order: roleId, roleName, grade, serverId, serverName, gender,
		// other. The server must get them as ###-separated key=value pairs with the uid first. The
		// same call must also send a tracking event named sdk_gameinfor to /sa.
		platform.noxSendGameInfo("r1", "hero", "3", "s1", "east", "m", "100");
		String record = "uid=" + user.getUid() + "###roleId=r1###roleName=hero###roleGrade=3###serverId=s1"
				+ "###serverName=east###roleGender=m###otherInfors=100";
		assertTrue("game info logged", await(() -> serverGot("/ws/log/point", record)));
		assertTrue("game info tracked", await(() -> serverGot("/sa", "sdk_gameinfor")));
	}

	/** noxExit and a click on the exit dialog's button. */
	private NoxEvent<KSAppEntity> exit(String button) {
		// The exit dialog is found by the fragment tag "nox_exit". No answer may arrive before a
		// button is clicked. The button's view id is found by name through ResourceUtils.getId.
		AtomicReference<NoxEvent<KSAppEntity>> answer = new AtomicReference<>();
		platform.noxExit(answer::set);
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("nox_exit");
		assertNull(answer.get());
		dialog.getDialog().findViewById(ResourceUtils.getId(activity, button)).performClick();
		return awaitValue(answer);
	}

	@Test
	public void exitCancelledKeepsTheUserConfirmedAnswers0AndClearsTheTokens() throws Exception {
		String token = login().getAccessToken();
		// Cancel answers DialogManager.CODE_EXIT_CANCELLED and keeps the session. Confirm answers
		// 0 and clears both the access token and the request token in the pay context.
		assertEquals(DialogManager.CODE_EXIT_CANCELLED, exit("btn_cancel").getCode());
		assertEquals(token, platform.getPayContext().getUser().getAccessToken());

		assertEquals(0, exit("btn_confirm").getCode());
		assertNull(platform.getPayContext().getUser().getAccessToken());
		assertNull(platform.getPayContext().getUser().getRequestToken());
	}

	@Test
	public void pauseResumeDestroyAndABlockedConsume() throws Exception {
		KSUserEntity user = login();
		// Pause and resume switch DialogManager.foreground, a static flag shared across the SDK.
		platform.noxPause();
		assertFalse(DialogManager.foreground);
		platform.noxResume();
		assertTrue(DialogManager.foreground);

		// Status 1004 makes noxConsume answer 1004 synchronously. It still reports the attempt to
		// the point log. The call count is saved first, so only later calls are checked for an
		// order request.
		platform.setStatus(1004);
		KSConsumeEntity order = new KSConsumeEntity();
		order.setGoodsId("g1");
		order.setGoodsPrice(100L);
		AtomicReference<NoxEvent<KSConsumeEntity>> consumed = new AtomicReference<>();
		int calls = server.calls.size();
		platform.noxConsume(order, consumed::set);
		assertEquals(1004, consumed.get().getCode());
		assertTrue("session reported", await(() -> serverGot("/ws/log/point", "ctx_start_consume,")
				&& serverGot("/ws/log/point", ":exit_not_init")));
		idle(300);
		for (SdkServer.Call c : server.calls.subList(calls, server.calls.size())) {
			assertFalse("no order made", c.path.contains("consume"));
		}

		// Destroy sets the status to 1003 and clears the token held in the pay context. The user
		// object returned by login keeps its own token.
		platform.noxDestroy();
		assertEquals(1003, platform.getStatus());
		assertNull(platform.getPayContext().getUser().getAccessToken());
		assertNotNull(user.getAccessToken());
	}

	private JSONObject pointLog(String action) {
		JSONObject found = null;
		// The loop keeps overwriting found, so the last entry with the action wins; it is null
		// when none matches.
		for (JSONObject j : CoreEndpoints.pointLogs(server)) if (action.equals(j.optString("action"))) found = j;
		return found;
	}

	@Test
	public void afterDestroyTheSamePlatformInitsLogsInAndConsumesAgain() throws Exception {
		login();
		platform.noxDestroy();
		AtomicReference<NoxEvent<KSAppEntity>> answer = new AtomicReference<>();
		KSAppEntity app = new KSAppEntity();
		app.setAppId(APP_ID);
		app.setAppKey(APP_KEY);
		// The same instance inits again after destroy and answers 1005. A new user logs in and
		// becomes the pay context's user.
		platform.init(app, activity, answer::set);
		assertEquals(1005, awaitValue(answer).getCode());
		KSUserEntity user = login(registerUser(), PASSWORD).getObject();
		assertEquals(user.getAccessToken(), platform.getPayContext().getUser().getAccessToken());
		KSConsumeEntity order = new KSConsumeEntity();
		order.setGoodsId("g1");
		order.setOrderCoin(100L);
		int calls = server.calls.size();
		platform.noxConsume(order, e -> { });
		assertTrue("the order is made", await(() -> serverGot("/ws/consume/create", "g1")));
		// Only calls after the saved count are checked. A consume after this login must not start
		// another passport login.
		assertFalse("no second login", paths().subList(calls, paths().size()).toString().contains("/sso/o2/"));
	}

	@Test
	public void logAgentEventsAndGameLogSendPointLogs() throws Exception {
		// Before init there is no log agent. Once one exists, repeated calls return the same
		// instance.
		assertNull("no agent before init", new ConcreteNoxSDKPlatform(activity).getLogAgent());
		login();
		INoxLogAgent agent = platform.getLogAgent();
		assertSame(agent, platform.getLogAgent());
		agent.roleInfoChanged(exportRole("3"));
		agent.levelUp(7);
		String battle = agent.battleStart("pvp", "rival");
		agent.itemGain("weapon", "i9", "sword", 2);
		assertTrue(await(() -> pointLog("level_up") != null && pointLog("battle_start") != null && pointLog("item_gain") != null));
		// The role's grade is 3 and levelUp(7) is called. The log must show actionBefore 3 and
		// actionAfter 7, so "3>7", and the pay context's role grade becomes 7.
		assertEquals("3>7", pointLog("level_up").optString("actionBefore") + ">" + pointLog("level_up").optString("actionAfter"));
		assertEquals("7", pointLog("level_up").optString("roleGrade"));
		// The id returned by battleStart must come back as actionGroup, and the rival name as
		// actionResult. itemGain's item name must come back as actionValue.
		assertEquals(battle, pointLog("battle_start").optString("actionGroup"));
		assertEquals("rival", pointLog("battle_start").optString("actionResult"));
		assertEquals("sword", pointLog("item_gain").optString("actionValue"));
		assertEquals("7", platform.getPayContext().getUserRole().getRoleGrade());

		KSPointLogEntity entity = new KSPointLogEntity();
		entity.setActionMessage("game-own-log");
		AtomicReference<NoxEvent<KSPointLogEntity>> ended = new AtomicReference<>();
		// A game's own log entry of type SDK must answer 0, and its message must appear among the
		// server's point logs.
		platform.gameLog(KSPointLogEntity.NoxLogType.SDK, entity, ended::set);
		assertEquals(0, awaitValue(ended).getCode());
		assertTrue(CoreEndpoints.pointLogs(server).toString().contains("game-own-log"));
	}

	/** A third party's life plugin named in the manifest meta-data (PluginInjector). */
	public static class RecordingLifePlugin extends DefaultLifePlugin {
		/**
		 * The SDK creates the plugin from the class name in the manifest, so the test never holds
		 * that instance. Static fields let the test read what it got.
		 */
		static Intent last;
		static int lastRequest;

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			lastRequest = requestCode;
			last = data;
		}
	}

	@Test
	public void activityResultReachesTheLifePlugin() {
		// The nox_plugin_life meta-data must be in place before initSdk, because the plugin named
		// there is loaded during init.
		Bundle meta = new Bundle();
		meta.putString("nox_plugin_life", RecordingLifePlugin.class.getName());
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData = meta;
		initSdk();
		Intent data = new Intent("pay.done");
		// The request code and the very same Intent object must reach the plugin; -1 is
		// Activity.RESULT_OK.
		platform.noxActivityResult(42, -1, data);
		assertEquals(42, RecordingLifePlugin.lastRequest);
		assertSame(data, RecordingLifePlugin.last);
	}
}
