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
import android.os.Bundle;

import com.telvovex.sdk.common.ui.dialog.DialogManager;
import com.telvovex.sdk.export.entity.KSAppEntity;
import com.telvovex.sdk.export.entity.KSConsumeEntity;
import com.telvovex.sdk.export.entity.KSPointLogEntity;
import com.telvovex.sdk.export.entity.KSUserEntity;
import com.telvovex.sdk.export.entity.KSUserRoleEntity;
import com.telvovex.sdk.export.listener.NoxEvent;
import com.telvovex.sdk.plugin.def.DefaultLifePlugin;
import com.telvovex.sdk.utils.ResourceUtils;
import com.telvovex.stub.server.CoreEndpoints;
import com.telvovex.stub.server.SdkServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** The game's calls on ConcreteNoxSDKPlatform after init and login, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest extends SdkTestSupport {

	private static KSUserRoleEntity role() {
		KSUserRoleEntity role = new KSUserRoleEntity();
		role.setRoleId("r1");
		role.setRoleName("hero");
		role.setServerId("s1");
		return role;
	}

	private boolean serverGot(String path, String text) {
		for (SdkServer.Call c : server.calls) {
			if (c.path.endsWith(path) && c.body != null && c.body.contains(text)) return true;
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
		platform.noxCreateRole(role(), created::set);
		assertEquals(0, awaitValue(created).getCode());
		assertEquals("r1", platform.getPayContext().getRole().getRoleId());
		platform.noxEntryGame(exportRole("9"), entered::set);
		assertEquals(0, awaitValue(entered).getCode());
		assertEquals("9", platform.getPayContext().getRole().getRoleGrade());

		platform.noxSendGameInfo("r1", "hero", "3", "s1", "east", "m", "100");
		String record = "uid=" + user.getUid() + "###roleId=r1###roleName=hero###roleGrade=3###serverId=s1"
				+ "###serverName=east###roleGender=m###otherInfors=100";
		assertTrue("game info logged", await(() -> serverGot("/ws/log/point", record)));
		assertTrue("game info tracked", await(() -> serverGot("/sa", "sdk_gameinfor")));
	}

	@Test
	public void exitConfirmedAnswers0AndClearsTheTokens() throws Exception {
		login();
		AtomicReference<NoxEvent<KSAppEntity>> answer = new AtomicReference<>();
		platform.noxExit(answer::set);
		idle(300);
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("nox_exit");
		assertNotNull("exit dialog shown", dialog);
		assertNull(answer.get());
		dialog.getDialog().findViewById(ResourceUtils.getId(activity, "btn_confirm")).performClick();

		assertEquals(0, awaitValue(answer).getCode());
		assertNull(platform.getPayContext().getUser().getAccessToken());
		assertNull(platform.getPayContext().getUser().getRequestToken());
	}

	@Test
	public void pauseResumeDestroyAndABlockedConsume() throws Exception {
		KSUserEntity user = login();
		platform.noxPause();
		assertFalse(DialogManager.foreground);
		platform.noxResume();
		assertTrue(DialogManager.foreground);

		platform.setStatus(1004);
		KSConsumeEntity order = new KSConsumeEntity();
		order.setGoodsId("g1");
		order.setGoodsPrice(100L);
		AtomicReference<NoxEvent<KSConsumeEntity>> consumed = new AtomicReference<>();
		int calls = server.calls.size();
		platform.noxConsume(order, consumed::set);
		assertEquals(1004, consumed.get().getCode());
		idle(300);
		for (SdkServer.Call c : server.calls.subList(calls, server.calls.size())) {
			assertFalse("no order made", c.path.contains("consume"));
		}

		platform.noxDestroy();
		assertEquals(1003, platform.getStatus());
		assertNull(platform.getPayContext().getUser().getAccessToken());
		assertNotNull(user.getAccessToken());
	}

	@Test
	public void logAgentEventsAndGameLogSendPointLogs() throws Exception {
		assertNull("no agent before init", new ConcreteNoxSDKPlatform(activity).getLogAgent());
		login();
		INoxLogAgent agent = platform.getLogAgent();
		assertSame(agent, platform.getLogAgent());
		int before = CoreEndpoints.pointLogs(server).size();
		agent.levelUp(7); // no role yet: nothing to raise
		agent.roleInfoChanged(exportRole("3"));
		agent.levelUp(7);
		String battle = agent.battleStart("pvp", "rival");
		agent.itemGain("weapon", "i9", "sword", 2);
		assertTrue(await(() -> CoreEndpoints.pointLogs(server).size() >= before + 4));
		idle(200);
		for (JSONObject j : CoreEndpoints.pointLogs(server)) System.out.println("PL " + j);
		String logs = CoreEndpoints.pointLogs(server).toString();
		assertTrue(logs, logs.contains(battle) && logs.contains("rival") && logs.contains("sword"));
		assertEquals("7", platform.getPayContext().getRole().getRoleGrade());

		KSPointLogEntity entity = new KSPointLogEntity();
		entity.setActionMessage("game-own-log");
		AtomicReference<NoxEvent<KSPointLogEntity>> ended = new AtomicReference<>();
		platform.gameLog(KSPointLogEntity.NoxLogType.SDK, entity, ended::set);
		assertEquals(0, awaitValue(ended).getCode());
		assertTrue(CoreEndpoints.pointLogs(server).toString().contains("game-own-log"));
	}

	/** A third party's life plugin named in the manifest meta-data (PluginInjector). */
	public static class RecordingLifePlugin extends DefaultLifePlugin {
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
		Bundle meta = new Bundle();
		meta.putString("nox_plugin_life", RecordingLifePlugin.class.getName());
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData = meta;
		initSdk();
		Intent data = new Intent("pay.done");
		platform.noxActivityResult(42, -1, data);
		assertEquals(42, RecordingLifePlugin.lastRequest);
		assertSame(data, RecordingLifePlugin.last);
	}
}
