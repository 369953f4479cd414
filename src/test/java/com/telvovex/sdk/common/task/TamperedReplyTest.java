/*
 * Checks that a logged-in SDK rejects two forged encrypted replies, each with its own failure
 * code. send runs TransportTest's ConsumeTask on the platform's pay context and waits for the
 * callback. One route answers under a different reply token. The other builds its envelope by
 * hand: a correctly encrypted list paired with a sign computed over a different list.
 */
package com.telvovex.sdk.common.task;

import static org.junit.Assert.assertEquals;

import com.nox.client.entity.KSConsumeEntity;
import com.telvovex.sdk.SdkTestSupport;
import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.encrypt.EncryptFactory;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.utils.DigestUtils;
import com.telvovex.sdk.utils.JsonUtils;
import com.telvovex.stub.server.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Encrypted replies the logged-in SDK must refuse (BaseNoxTask on the platform's own pay context):
 * one encrypted under another user's token, and one whose list was swapped under the server's sign.
 */
@RunWith(RobolectricTestRunner.class)
public class TamperedReplyTest extends SdkTestSupport {

	private static KSConsumeEntity order(String id) {
		KSConsumeEntity e = new KSConsumeEntity();
		e.setOrderId(id);
		return e;
	}

	private PagedResponse<KSConsumeEntity> send(String path) {
		// Reuses TransportTest.ConsumeTask, so the request is built from the pay context of the
		// user logged in by login().
		TransportTest.ConsumeTask task = new TransportTest.ConsumeTask(platform.getPayContext(), "POST:https://pay.example" + path);
		AtomicReference<PagedResponse<KSConsumeEntity>> answer = new AtomicReference<>();
		task.registerCallback(new ResponseCallback<KSConsumeEntity>() {
			public void onSuccess(PagedResponse<KSConsumeEntity> r) {
				answer.set(r);
			}

			public void onFailure(PagedResponse<KSConsumeEntity> r) {
				answer.set(r);
			}
		});
		// The request entity is only there to give the task a body; the routes ignore it.
		EntityHolder<KSConsumeEntity> holder = new EntityHolder<KSConsumeEntity>();
		holder.setEntity(order("asked"));
		task.executeOnExecutor(BaseNoxTask.getThreadPool(), holder);
		// Success and failure both store their response, so awaitValue returns whichever came back
		// and the test reads its code.
		return awaitValue(answer);
	}

	@Test
	public void replyUnderAnotherTokenOrWithASwappedListIsRefused() throws Exception {
		final String token = login().getAccessToken();
		// The reply is encrypted under another user's token, so the client cannot decrypt it with
		// its own token; the test expects code 4.
		server.route("/t/other", c -> {
			c.replyToken = "someone-else";
			return order("x");
		});
		server.routeRaw("/t/swapped", (ex, c) -> {
			// This body decrypts correctly with APP_KEY and the logged-in token but holds a
			// "forged" order. The sign is computed over a list with the "real" order, so only the
			// sign check can reject it, with code 5.
			String body = EncryptFactory.create(EncryptFactory.EncryptType.JAVA)
					.encrypt(JsonUtils.toJson(Collections.singletonList(order("forged"))), APP_KEY, token);
			String sign = DigestUtils.sign(Collections.singletonList(order("real")).toString());
			SdkServer.send(ex, 200, "text/plain", ("{\"errNum\":0,\"contentBody\":\"" + body + "\",\"sign\":\"" + sign + "\"}").getBytes("UTF-8"));
		});

		assertEquals("not decryptable", 4, send("/t/other").getCode());
		assertEquals("sign over another list", 5, send("/t/swapped").getCode());
	}
}
