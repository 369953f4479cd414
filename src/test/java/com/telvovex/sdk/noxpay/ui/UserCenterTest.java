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
import com.telvovex.sdk.export.entity.KSUserEntity;
import com.telvovex.sdk.export.listener.NoxEvent;
import com.telvovex.sdk.noxpay.ui.view.UserCenterFragment;
import com.telvovex.sdk.share.ui.view.ModifyPassDialog;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtils;
import com.telvovex.stub.server.PayEndpoints;
import com.telvovex.stub.server.ShareEndpoints;
import com.telvovex.stub.server.UserEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** The user centre (noxUserCenter) after login: what it shows from the server and where its rows lead. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends SdkTestSupport {

	private NoxActivity nox;

	private int id(String name) {
		return ResourceUtils.getId(activity, name);
	}

	private String text(String name) {
		return ((TextView) nox.findViewById(id(name))).getText().toString();
	}

	/** Opens the user centre the way the game does and waits for its data. */
	private UserCenterFragment open() {
		platform.noxUserCenter();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("SDK activity started", intent);
		nox = Robolectric.buildActivity(NoxActivity.class, intent).setup().get();
		Fragment page = nox.getFragmentManager().findFragmentById(id("fragment_root"));
		assertTrue(page instanceof UserCenterFragment);
		await(() -> ((UserCenterFragment) page).getModel().getOrderCount() != null
				&& ((UserCenterFragment) page).getModel().getDotList() != null);
		return (UserCenterFragment) page;
	}

	/** Clicks the row and returns the page it opened in the SDK activity. */
	private Fragment pageAfterClick(String row) {
		Fragment before = nox.getFragmentManager().findFragmentById(id("fragment_root"));
		nox.findViewById(id(row)).performClick();
		assertTrue(row + " opened a page", await(() -> nox.getFragmentManager().findFragmentById(id("fragment_root")) != before));
		return nox.getFragmentManager().findFragmentById(id("fragment_root"));
	}

	@Test
	public void showsTheUsersDataAndDots() throws Exception {
		KSUserEntity user = login();
		PayEndpoints.giveBalance(user.getUid(), 1234);
		PayEndpoints.giveExclusive(user.getUid(), APP_ID, 500);
		PayEndpoints.addMessage(user.getUid(), "券", 5);
		PayEndpoints.addMessage(user.getUid(), "专享", 2);
		ShareEndpoints.activate(user.getUid(), "已激活，礼包已发放");
		View root = open().getView();
		assertTrue(text("tv_login_name"), text("tv_login_name").startsWith("Hi，player"));
		assertEquals("立即绑定", text("tv_tel"));
		assertEquals("12.34个", text("tv_yeshen_currency"));
		assertTrue(text("tv_exclusive").startsWith("5.00元（"));
		assertEquals(View.VISIBLE, nox.findViewById(id("iv_ticket_dot")).getVisibility());
		assertEquals(View.INVISIBLE, nox.findViewById(id("iv_news_dot")).getVisibility());
		assertEquals(View.VISIBLE, nox.findViewById(id("iv_exclusive_dot")).getVisibility());
		assertNotNull("download QR drawn", ((ImageView) nox.findViewById(id("iv_qrcode"))).getDrawable());
		assertEquals("已激活，礼包已发放", text("tv_active"));
		assertEquals("0笔订单", text("tv_order"));

		// the ticket row clears only its dot and opens the voucher list, saving the read state
		pageAfterClick("rl_ticket");
		assertEquals(View.INVISIBLE, root.findViewById(id("iv_ticket_dot")).getVisibility());
		assertTrue("read state saved", await(() -> server.calls.toString().contains("msg/uc/save")));
		nox.getFragmentManager().popBackStackImmediate();
		assertEquals(View.INVISIBLE, nox.findViewById(id("iv_ticket_dot")).getVisibility());
		assertEquals(View.VISIBLE, nox.findViewById(id("iv_exclusive_dot")).getVisibility());
		// one exclusive coin entry opens that entry's log instead of the list
		assertEquals("ExclusiveLogFragment", pageAfterClick("rl_exclusive").getClass().getSimpleName());
		nox.getFragmentManager().popBackStackImmediate();
		assertEquals(View.INVISIBLE, nox.findViewById(id("iv_exclusive_dot")).getVisibility());
	}

	@Test
	public void thumbOpensTheQrPanelAndBackClosesPanelThenPage() throws Exception {
		login();
		open();
		nox.findViewById(id("iv_thumb")).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("扫码下载游戏", ((TextView) nox.findViewById(id("title"))).getText().toString());
		assertEquals(View.VISIBLE, nox.findViewById(id("ll_qr_download")).getVisibility());
		assertEquals(View.GONE, nox.findViewById(id("ll_main")).getVisibility());
		nox.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(nox.isFinishing());
		assertEquals("个人中心", ((TextView) nox.findViewById(id("title"))).getText().toString());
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
		for (String row : new String[] {"rl_yeshen_currency", "rl_exclusive", "rl_gift", "rl_order", "rl_news"}) {
			pages.append(pageAfterClick(row).getClass().getSimpleName()).append(' ');
			nox.getFragmentManager().popBackStackImmediate();
			assertEquals(page, nox.getFragmentManager().findFragmentById(id("fragment_root")));
		}
		assertEquals("NoxCoinLogFragment ExclusiveListFragment GiftWebViewFragment OrderListFragment NewsListFragment ",
				pages.toString());
		nox.findViewById(id("rl_pass")).performClick();
		assertTrue(await(() -> nox.getFragmentManager().findFragmentByTag(ModifyPassDialog.class.getName()) instanceof ModifyPassDialog));
	}

	@Test
	public void telRowBindsThePhoneAndShowsIt() throws Exception {
		login();
		open();
		nox.findViewById(id("rl_tel")).performClick();
		assertTrue("bind dialog shown", await(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()));
		AlertDialog bind = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) bind.findViewById(id("et_tel"))).setText("13800138001");
		bind.findViewById(id("btn_code")).performClick();
		assertTrue("code sent", await(() -> UserEndpoints.lastCode("13800138001") != null));
		((EditText) bind.findViewById(id("et_code"))).setText(UserEndpoints.lastCode("13800138001"));
		bind.findViewById(id("btn_bind")).performClick();
		assertTrue(await(() -> !bind.isShowing()));
		assertEquals("13800138001", text("tv_tel"));
		assertTrue(text("tv_login_name").startsWith("Hi，player"));
	}

	@Test
	public void logoutTellsTheGameAndCloses() throws Exception {
		login();
		AtomicReference<NoxEvent<KSUserEntity>> loggedOut = new AtomicReference<>();
		platform.registerLogoutListener(loggedOut::set);
		open();
		nox.findViewById(id("btn_logout")).performClick();
		assertEquals(0, awaitValue(loggedOut).getCode());
		assertTrue(nox.isFinishing());
	}
}
