/*
 * Checks the user centre that noxUserCenter opens after login: the values it shows from server
 * data, which page each row opens, the QR panel and back handling, phone binding and logout.
 * open() launches NoxActivity from the intent the platform started, then waits until the page's
 * model holds both its order count and its dot list. pageAfterClick clicks a row and waits until
 * the fragment in fragment_root is replaced. Server data is seeded through the endpoint helpers
 * before open(), since the page loads it when it opens.
 */
package com.telvovex.sdk.noxpay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvovex.sdk.SdkTestSupport;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.export.entity.KSUserEntity;
import com.telvovex.sdk.export.listener.NoxEvent;
import com.telvovex.sdk.noxpay.ui.view.UserCenterFragment;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.user.UserManager;
import com.telvovex.sdk.utils.ResourceUtils;
import com.telvovex.stub.server.CoreEndpoints;
import com.telvovex.stub.server.PayEndpoints;
import com.telvovex.stub.server.ShareEndpoints;
import com.telvovex.stub.server.UserEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** The user centre (noxUserCenter) after login: what it shows from the server and where its rows lead. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends SdkTestSupport {

	private NoxActivity nox;

	/**
	 * Views are found by resource name through ResourceUtils rather than through R fields.
	 */
	private int id(String name) {
		return ResourceUtils.getId(activity, name);
	}

	private String text(String name) {
		// Reads from the current NoxActivity, so it only works after open() has set nox.
		return ((TextView) nox.findViewById(id(name))).getText().toString();
	}

	/** Opens the user centre the way the game does and waits for its data. */
	private UserCenterFragment open() {
		platform.noxUserCenter();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("SDK activity started", intent);
		nox = Robolectric.buildActivity(NoxActivity.class, intent).setup().get();
		UserCenterFragment page = (UserCenterFragment) nox.getFragmentManager().findFragmentById(id("fragment_root"));
		// Both values arrive from separate server calls; waiting for both avoids reading the page
		// before its data is in.
		await(() -> page.getModel().getOrderCount() != null && page.getModel().getDotList() != null);
		return page;
	}

	/** Clicks the row and returns the page it opened in the SDK activity. */
	private Fragment pageAfterClick(String row) {
		// The fragment reference is taken before the click so the wait can detect the replacement.
		Fragment before = nox.getFragmentManager().findFragmentById(id("fragment_root"));
		nox.findViewById(id(row)).performClick();
		assertTrue(row, await(() -> nox.getFragmentManager().findFragmentById(id("fragment_root")) != before));
		return nox.getFragmentManager().findFragmentById(id("fragment_root"));
	}

	@Test
	public void showsTheUsersDataAndDots() throws Exception {
		KSUserEntity user = login();
		// The balance is given in hundredths and shown with two decimals, so 1234 becomes
		// "12.34个"; the exclusive amount 500 likewise shows as "5.00元".
		PayEndpoints.giveBalance(user.getUid(), 1234);
		PayEndpoints.giveExclusive(user.getUid(), APP_ID, 500);
		// Two dots are set; the ticket and exclusive dots show while the news dot stays invisible.
		PayEndpoints.setDot(user.getUid(), 5, 1);
		PayEndpoints.setDot(user.getUid(), 2, 1);
		ShareEndpoints.activate(user.getUid(), "已激活，礼包已发放");
		View root = open().getView();
		assertTrue(text("tv_login_name"), text("tv_login_name").startsWith("Hi，player"));
		// An unbound phone shows the bind prompt, and no orders show "0笔订单".
		assertEquals("立即绑定", text("tv_tel"));
		assertEquals("12.34个", text("tv_yeshen_currency"));
		assertTrue(text("tv_exclusive").startsWith("5.00元（"));
		assertEquals(View.VISIBLE, nox.findViewById(id("iv_ticket_dot")).getVisibility());
		assertEquals(View.INVISIBLE, nox.findViewById(id("iv_news_dot")).getVisibility());
		assertEquals(View.VISIBLE, nox.findViewById(id("iv_exclusive_dot")).getVisibility());
		assertNotNull("download QR drawn", ((ImageView) nox.findViewById(id("iv_qrcode"))).getDrawable());
		assertEquals("已激活，礼包已发放", text("tv_active"));
		assertEquals("0笔订单", text("tv_order"));

		// one exclusive coin entry opens that entry's log; the row clears only its dot
		assertEquals("ExclusiveLogFragment", pageAfterClick("rl_exclusive").getClass().getSimpleName());
		nox.getFragmentManager().popBackStackImmediate();
		assertEquals(View.INVISIBLE, nox.findViewById(id("iv_exclusive_dot")).getVisibility());
		assertEquals(View.VISIBLE, nox.findViewById(id("iv_ticket_dot")).getVisibility());
		// the ticket row clears its dot, opens the voucher list and saves the read state
		root = nox.findViewById(id("ll_main"));
		pageAfterClick("rl_ticket");
		assertEquals(View.INVISIBLE, root.findViewById(id("iv_ticket_dot")).getVisibility());
		// Clearing the dot also sends a save call to the server; the test waits until the server
		// has recorded that call.
		assertTrue("read state saved", await(() -> server.calls.toString().contains("msg/uc/save")));
	}

	@Test
	public void adRowDownloadsTheGameAndHandsItToTheInstaller() throws Exception {
		login();
		// The ad points at a file served by the same server, so the download in the click handler
		// can finish and reach the installer.
		CoreEndpoints.addFile(server, "other.apk", new byte[] {1, 2, 3});
		PayEndpoints.addAd("新游戏", server.baseUrl() + "/files/other.apk");
		open();
		assertEquals(View.VISIBLE, nox.findViewById(id("ll_ad")).getVisibility());
		nox.findViewById(id("rl_download_game1")).performClick();
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		AtomicReference<Intent> install = new AtomicReference<>();
		// The installer intent comes only after the download completes, so the test polls for the
		// next started activity instead of reading it once.
		assertTrue("installer opened", await(() -> {
			install.set(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			return install.get() != null;
		}));
		assertEquals("application/vnd.android.package-archive", install.get().getType());
		// the installer gets a file:// uri, which Android takes only from an app targeting below 24
		assertEquals("file", install.get().getData().getScheme());
		assertTrue(RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion < 24);
	}

	@Test
	public void thumbOpensTheQrPanelAndBackClosesPanelThenPage() throws Exception {
		login();
		open();
		nox.findViewById(id("iv_thumb")).performClick();
		// Idling for a second lets delayed work on the main looper run before the panel is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("扫码下载游戏", text("title"));
		assertEquals(View.VISIBLE, nox.findViewById(id("ll_qr_download")).getVisibility());
		assertEquals(View.GONE, nox.findViewById(id("ll_main")).getVisibility());
		// The first back press closes the QR panel and restores the main page without finishing
		// the activity; only the second press finishes it.
		nox.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(nox.isFinishing());
		assertEquals("个人中心", text("title"));
		assertEquals(View.GONE, nox.findViewById(id("ll_qr_download")).getVisibility());
		assertEquals(View.VISIBLE, nox.findViewById(id("ll_main")).getVisibility());
		nox.onBackPressed();
		assertTrue(nox.isFinishing());
	}

	@Test
	public void rowsOpenTheirPages() throws Exception {
		login();
		UserCenterFragment page = open();
		StringBuilder pages = new StringBuilder();
		// After each pop, the same UserCenterFragment instance must be back in fragment_root, so
		// later rows are clicked on the original page.
		for (String row : new String[] {"rl_yeshen_currency", "rl_exclusive", "rl_gift", "rl_order", "rl_news"}) {
			pages.append(pageAfterClick(row).getClass().getSimpleName()).append(' ');
			nox.getFragmentManager().popBackStackImmediate();
			assertEquals(page, nox.getFragmentManager().findFragmentById(id("fragment_root")));
		}
		// Each name is followed by a space, so the expected string ends with one.
		assertEquals("NoxCoinLogFragment ExclusiveListFragment GiftWebViewFragment OrderListFragment NewsListFragment ",
				pages.toString());
	}

	@Test
	public void telRowBindsThePhoneAndShowsIt() throws Exception {
		login();
		open();
		nox.findViewById(id("rl_tel")).performClick();
		assertTrue("bind dialog shown", await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog bind = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) bind.findViewById(id("et_tel"))).setText("13800138001");
		TextView codeButton = (TextView) bind.findViewById(id("btn_code"));
		codeButton.performClick();
		assertTrue("code sent", await(() -> UserEndpoints.lastCode("13800138001") != null));
		// The resend countdown starts at 60 with the button disabled; after 3 seconds it reads 57,
		// and after 60 more seconds it turns back into a re-request label and is enabled again.
		assertEquals("60秒后重发", codeButton.getText().toString());
		assertFalse(codeButton.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("57秒后重发", codeButton.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新获取", codeButton.getText().toString());
		assertTrue(codeButton.isEnabled());

		String code = UserEndpoints.lastCode("13800138001");
		((EditText) bind.findViewById(id("et_code"))).setText(code.equals("0000") ? "1111" : "0000");
		bind.findViewById(id("btn_bind")).performClick();
		// The bind button is enabled again once the server has answered, which is the signal that
		// the wrong-code reply arrived.
		await(() -> bind.findViewById(id("btn_bind")).isEnabled());
		assertTrue("a wrong code keeps the dialog", bind.isShowing());
		assertEquals("立即绑定", text("tv_tel"));
		((EditText) bind.findViewById(id("et_code"))).setText(code);
		bind.findViewById(id("btn_bind")).performClick();
		assertTrue(await(() -> !bind.isShowing()));
		// After a correct code the dialog closes and the phone row shows the bound number in place
		// of the prompt.
		assertEquals("13800138001", text("tv_tel"));
		assertTrue(text("tv_login_name").startsWith("Hi，player"));
	}

	@Test
	public void logoutTellsTheGameAndCloses() throws Exception {
		KSUserEntity user = login();
		AtomicReference<NoxEvent<KSUserEntity>> loggedOut = new AtomicReference<>();
		// The listener is registered before logout so it catches the event, which carries code 0
		// and the logged-in user.
		platform.registerLogoutListener(loggedOut::set);
		open();
		nox.findViewById(id("btn_logout")).performClick();
		assertEquals(0, awaitValue(loggedOut).getCode());
		assertEquals(user.getUid(), loggedOut.get().getObject().getUid());
		assertTrue(nox.isFinishing());
		// Logout also drops the access token from the UserManager that ContextRegistry holds under
		// "user_context".
		assertFalse("token dropped", ((UserManager) ContextRegistry.get("user_context")).hasAccessToken());
	}
}
