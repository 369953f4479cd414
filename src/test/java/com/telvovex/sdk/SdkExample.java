package com.telvovex.sdk;

import static org.robolectric.Shadows.shadowOf;

import com.telvovex.sdk.export.entity.KSAppEntity;
import com.telvovex.sdk.export.entity.KSConsumeEntity;
import com.telvovex.sdk.export.entity.KSUserEntity;
import com.telvovex.sdk.export.listener.NoxEvent;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.stub.server.PayEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK as a game uses it: init, login, consume, each result printed. Run it with
 * mvn -B test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 * SdkTestSupport starts the server stand-in (app A100/KEY100) and a Robolectric Activity.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample extends SdkTestSupport {

	@Test
	public void gameUsesTheSdk() throws Exception {
		String userName = registerUser(); // a player who signed up before (password PASSWORD)

		// 1. init in the game's Activity: 1005 = ready, 1006 = refused
		ConcreteNoxSDKPlatform sdk = new ConcreteNoxSDKPlatform(activity);
		KSAppEntity app = new KSAppEntity();
		app.setAppId(APP_ID);
		app.setAppKey(APP_KEY);
		AtomicReference<NoxEvent<KSAppEntity>> inited = new AtomicReference<>();
		sdk.init(app, activity, inited::set);
		print("init", awaitValue(inited));

		// 2. login with the player's name and password: 0 = logged in, the user has uid + accessToken
		KSUserEntity player = new KSUserEntity();
		player.setUserName(userName);
		player.setPassword(PASSWORD);
		AtomicReference<NoxEvent<KSUserEntity>> loggedIn = new AtomicReference<>();
		sdk.noxLogin(player, loggedIn::set);
		KSUserEntity user = awaitValue(loggedIn).getObject();
		print("login", loggedIn.get());
		System.out.println("  uid=" + user.getUid() + " accessToken=" + user.getAccessToken());

		// 3. consume: 6.00 yuan (600 coins); the SDK opens its pay screen, the player taps "pay"
		PayEndpoints.giveBalance(user.getUid(), 1000); // the stand-in's test hook: coins to pay with
		KSConsumeEntity order = new KSConsumeEntity();
		order.setGoodsId("gold60");
		order.setGoodsTitle("60元宝");
		order.setOrderCoin(600L);
		order.setGoodsPrice(600L);
		AtomicReference<NoxEvent<KSConsumeEntity>> paid = new AtomicReference<>();
		sdk.noxConsume(order, paid::set);
		if (await(() -> paid.get() != null || shadowOf(activity).peekNextStartedActivity() != null)
				&& paid.get() == null) {
			NoxActivity payScreen = Robolectric.buildActivity(NoxActivity.class,
					shadowOf(activity).getNextStartedActivity()).setup().get();
			int pay = payScreen.getResources().getIdentifier("btn_pay", "id", payScreen.getPackageName());
			await(() -> payScreen.findViewById(pay) != null && payScreen.findViewById(pay).isShown());
			payScreen.findViewById(pay).performClick();
		}
		print("consume", awaitValue(paid));
		if (paid.get().getObject() != null) {
			System.out.println("  order=" + paid.get().getObject().getOrderId() + " coins left="
					+ PayEndpoints.balanceOf(user.getUid()));
		}
		sdk.noxDestroy();
	}

	private static void print(String call, NoxEvent<?> event) {
		System.out.println(call + " -> " + event.getCode() + " " + event.getMessage());
	}
}
