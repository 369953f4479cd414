/*
 * Exercises the request path that server calls take through BaseNoxTask and HttpClient, using
 * ConsumeTask against a local SdkServer. setUp gives the shared BaseContext app "A1" with key
 * "KEY1" and user "u1" with token "TOKEN1". The run helper starts a task on BaseNoxTask's thread
 * pool and polls the main looper until a callback answers. The tests cover a verified round trip,
 * the status code of each error path, a request sent with no user in the context, the library's
 * ApiTask path and the host rewrite in HttpClient.toServer.
 */
package com.telvovex.sdk.common.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.nox.client.entity.KSAppEntity;
import com.nox.client.entity.KSBaseEntity;
import com.nox.client.entity.KSCommonEntity;
import com.nox.client.entity.KSConsumeEntity;
import com.nox.client.entity.KSUserEntity;
import com.telvovex.lib.common.ApiResult;
import com.telvovex.lib.common.config.ClientConfig;
import com.telvovex.lib.common.listener.ResponseListener;
import com.telvovex.lib.common.task.ApiTask;
import com.telvovex.lib.common.task.model.TaskRequest;
import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.http.HttpClient;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.utils.DigestUtils;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.stub.server.SdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The transport every server call goes through (BaseNoxTask -> HttpTask -> HttpClient): request
 * envelope, encryption under (appKey, accessToken), the response's decrypt + sign check, and the
 * statuses of its error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

	/**
	 * A concrete task typed on KSConsumeEntity for both request and reply; it is public and static
	 * so TamperedReplyTest can reuse it.
	 */
	public static class ConsumeTask extends BaseNoxTask<KSConsumeEntity, KSConsumeEntity> {
		public ConsumeTask(BaseContext context, String url) {
			super(context, url);
		}
	}

	private SdkServer server;
	private Activity activity;
	private BaseContext context;

	@Before
	public void setUp() throws Exception {
		server = new SdkServer();
		server.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		KSAppEntity app = new KSAppEntity();
		app.setAppId("A1");
		app.setAppKey("KEY1");
		// Each test gets a fresh context, so a test that clears the user or token does not affect
		// the others.
		context = new BaseContext(null, activity, app) {
		};
		context.getUser().setUid("u1");
		context.getUser().setAccessToken("TOKEN1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Takes a KSBaseEntity rather than a KSConsumeEntity, so a test can send another entity type,
	 * such as a KSUserEntity, through the raw EntityHolder.
	 */
	private PagedResponse<KSConsumeEntity> run(ConsumeTask task, KSBaseEntity entity) throws Exception {
		final PagedResponse<KSConsumeEntity>[] answer = new PagedResponse[1];
		task.registerCallback(new ResponseCallback<KSConsumeEntity>() {
			@Override
			public void onSuccess(PagedResponse<KSConsumeEntity> r) {
				answer[0] = r;
			}

			@Override
			public void onFailure(PagedResponse<KSConsumeEntity> r) {
				// Guards the callback contract: a code of 0 must never reach onFailure.
				assertEquals("onFailure only for non-zero codes", true, r.getCode() != 0);
				answer[0] = r;
			}
		});
		EntityHolder holder = new EntityHolder();
		holder.setEntity(entity);
		task.executeOnExecutor(BaseNoxTask.getThreadPool(), holder);
		// Waits at most 300 × 20 ms, about 6 seconds, idling the main looper so the task's posted
		// callback runs on this thread.
		for (int i = 0; i < 300 && answer[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("task answered", answer[0]);
		return answer[0];
	}

	/**
	 * Builds an encrypted ConsumeTask on the shared context; tests that need encryption off
	 * construct the task themselves instead.
	 */
	private PagedResponse<KSConsumeEntity> run(String path, KSConsumeEntity entity) throws Exception {
		return run(new ConsumeTask(context, "POST:https://pay.example" + path), entity);
	}

	private static KSConsumeEntity goods(String id, long price) {
		KSConsumeEntity e = new KSConsumeEntity();
		e.setGoodsId(id);
		e.setGoodsPrice(price);
		return e;
	}

	@Test
	public void encryptedSignedRoundTripReachesTheServerAndComesBackVerified() throws Exception {
		final JSONObject[] seen = new JSONObject[1];
		// The handler gets the request params after decryption, records them and echoes goodsId
		// and goodsPrice back in an order, so both directions can be checked.
		server.route("/t/order", new SdkServer.Handler() {
			@Override
			public Object handle(SdkServer.Call c) {
				seen[0] = c.params;
				KSConsumeEntity order = new KSConsumeEntity();
				order.setOrderId("o-" + c.params.optString("goodsId"));
				order.setGoodsPrice(c.params.optLong("goodsPrice"));
				return order;
			}
		});
		KSConsumeEntity request = goods("g7", 600L);
		// The sign the server should find in the params is characters 8 to 23 of the entity's
		// digest, 16 characters in all. It is built from a separate entity with the same values so
		// that running the request cannot change it.
		String expectedSign = DigestUtils.digest(goods("g7", 600L).toString()).substring(8, 24);
		// Logging must be enabled before the request runs; otherwise the token scan at the end
		// would check nothing.
		activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE; // a debug build logs all levels
		Logger.init(activity);

		PagedResponse<KSConsumeEntity> r = run("/t/order", request);

		assertEquals(0, r.getCode());
		assertEquals("o-g7", r.getItems().get(0).getOrderId());
		assertEquals(Long.valueOf(600L), r.getItems().get(0).getGoodsPrice());
		// the server decrypted the contentBody with (appKey, accessToken) and got the signed entity
		assertEquals(expectedSign, seen[0].getString("sign"));
		// The envelope carries the access token in its "user" object even though the token must
		// never appear in the logs.
		assertEquals("TOKEN1", server.calls.get(0).envelope.getJSONObject("user").getString("accessToken"));
		// the fixed host was replaced by the stand-in's address
		assertEquals("/t/order", server.calls.get(0).path);
		// Scans every captured log line so that a token written at any level fails the test.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse("access token logged: " + item.msg, item.msg.contains("TOKEN1"));
		}
	}

	@Test
	public void errorPathsGiveTheirStatus() throws Exception {
		// These raw handlers write the reply body themselves, bypassing the server's own
		// encryption and signing, so each failure case can be built exactly.
		server.routeRaw("/t/badsign", new SdkServer.RawHandler() {
			@Override
			public void handle(com.sun.net.httpserver.HttpExchange ex, SdkServer.Call c) throws Exception {
				SdkServer.send(ex, 200, "text/plain",
						"{\"errNum\":0,\"contentBody\":\"[{\\\"orderId\\\":\\\"x\\\"}]\",\"sign\":\"forged\"}".getBytes("UTF-8"));
			}
		});
		server.routeRaw("/t/http500", new SdkServer.RawHandler() {
			@Override
			public void handle(com.sun.net.httpserver.HttpExchange ex, SdkServer.Call c) throws Exception {
				SdkServer.send(ex, 500, "text/plain", "error".getBytes("UTF-8"));
			}
		});
		server.routeRaw("/t/html", new SdkServer.RawHandler() {
			@Override
			public void handle(com.sun.net.httpserver.HttpExchange ex, SdkServer.Call c) throws Exception {
				SdkServer.send(ex, 200, "text/html", "<html>busy</html>".getBytes("UTF-8"));
			}
		});
		// Throwing SdkServer.Fail gives the client its errNum and message, which the client must
		// pass on unchanged.
		server.route("/t/refuse", new SdkServer.Handler() {
			@Override
			public Object handle(SdkServer.Call c) throws Exception {
				throw new SdkServer.Fail(2201, "refused");
			}
		});
		server.route("/t/mine", new SdkServer.Handler() {
			@Override
			public Object handle(SdkServer.Call c) {
				// The reply is encrypted under TOKEN1, which the client no longer holds when this
				// route runs.
				c.replyToken = "TOKEN1";
				return goods("g1", 1L);
			}
		});
		server.routeRaw("/t/baditems", new SdkServer.RawHandler() {
			@Override
			public void handle(com.sun.net.httpserver.HttpExchange ex, SdkServer.Call c) throws Exception {
				// errNum is 0 but the content cannot be read as a list of items.
				SdkServer.send(ex, 200, "text/plain", "{\"errNum\":0,\"contentBody\":\"{broken\"}".getBytes("UTF-8"));
			}
		});

		ConsumeTask plain = new ConsumeTask(context, "POST:https://pay.example/t/badsign");
		// The badsign and baditems bodies are plain JSON, so the client must not try to decrypt
		// them.
		plain.disableEncrypt();
		PagedResponse<KSConsumeEntity> badSign = run(plain, goods("g1", 1L));
		// Status codes asserted: forged sign gives 5, unreadable items 1, HTTP 500 gives 1001, an
		// HTML body 4, and a server errNum is passed through as is.
		assertEquals("sign mismatch", 5, badSign.getCode());
		ConsumeTask badItems = new ConsumeTask(context, "POST:https://pay.example/t/baditems");
		badItems.disableEncrypt();
		assertEquals("content not items", 1, run(badItems, goods("g1", 1L)).getCode());

		assertEquals("non-200", 1001, run("/t/http500", goods("g1", 1L)).getCode());
		assertEquals("body not JSON", 4, run("/t/html", goods("g1", 1L)).getCode());
		PagedResponse<KSConsumeEntity> refused = run("/t/refuse", goods("g1", 1L));
		assertEquals("server errNum", 2201, refused.getCode());
		assertEquals("refused", refused.getMessage());

		// Runs last because it clears the token; the null entity shows a request body is not
		// needed to reach the reply check.
		context.getUser().setAccessToken(null);
		// The reply is encrypted but the client has no token to decrypt it with, so the test
		// expects code 1009.
		assertEquals("encrypted reply, no token held", 1009, run("/t/mine", null).getCode());
	}

	@Test
	public void userRequestWithNoUserInTheContextIsSent() throws Exception {
		server.route("/t/user", new SdkServer.Handler() {
			@Override
			public Object handle(SdkServer.Call c) {
				// Echoes the sent userName as the goodsId, proving the KSUserEntity reached the
				// server as the request body.
				return goods(c.params.optString("userName"), 1L);
			}
		});
		// With no user in the context, the request is built without user data, and encryption is
		// turned off below.
		context.setUser(null);
		KSUserEntity user = new KSUserEntity();
		user.setUserName("p1");
		ConsumeTask task = new ConsumeTask(context, "POST:https://pay.example/t/user");
		task.disableEncrypt();

		PagedResponse<KSConsumeEntity> r = run(task, user);

		assertEquals(0, r.getCode());
		assertEquals("p1", r.getItems().get(0).getGoodsId());
	}

	@Test
	public void libApiTaskSendsItsOneRequestAndReportsUnreadableContent() throws Exception {
		server.routeRaw("/t/lib", new SdkServer.RawHandler() {
			@Override
			public void handle(com.sun.net.httpserver.HttpExchange ex, SdkServer.Call c) throws Exception {
				SdkServer.send(ex, 200, "text/plain", "{\"errNum\":0,\"contentBody\":\"{broken\"}".getBytes("UTF-8"));
			}
		});
		KSCommonEntity entity = new KSCommonEntity();
		entity.setParams("name", "p1");
		// Runs the library's own ApiTask with a ClientConfig made from the same app and user, to
		// show it reads content the same way as BaseNoxTask.
		ApiTask<KSCommonEntity, KSCommonEntity> task = new ApiTask<KSCommonEntity, KSCommonEntity>(
				new ClientConfig(activity, context.getAppEntity(), context.getUser()), "POST:https://pay.example/t/lib") {
		};
		final AtomicReference<ApiResult<KSCommonEntity>> answer = new AtomicReference<ApiResult<KSCommonEntity>>();
		task.setListener(new ResponseListener<KSCommonEntity>() {
			@Override
			public void onSuccess(ApiResult<KSCommonEntity> result) {
				answer.set(result);
			}

			@Override
			public void onFailure(ApiResult<KSCommonEntity> result) {
				answer.set(result);
			}
		});

		// The listener stores both outcomes, and the loop waits about 6 seconds for one of them.
		task.executeOnExecutor(ApiTask.getExecutor(), new TaskRequest(entity));
		for (int i = 0; i < 300 && answer.get() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertNotNull("task answered", answer.get());
		// Unreadable content gives code 1 here, the same code the SDK task path gives for the
		// baditems route.
		assertEquals("content not items", 1, answer.get().getCode());
	}

	@Test
	public void serverSettingRewritesOnlyWhenSet() {
		String url = "https://pay.example/ws/a?x=1";
		// While the server runs, toServer swaps the scheme and host for the server's base url and
		// keeps the path and query.
		assertEquals(server.baseUrl() + "/ws/a?x=1", HttpClient.toServer(url));
		server.stop();
		// Stopping the server leaves SERVER_PROPERTY unset, and with it unset toServer returns the
		// url unchanged.
		assertNull(System.getProperty(HttpClient.SERVER_PROPERTY));
		assertEquals(url, HttpClient.toServer(url));
	}
}
