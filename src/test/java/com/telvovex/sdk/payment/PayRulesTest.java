/*
 * Checks the rules beneath the payment jobs without the pay screen: PaymentContext's agent makes a
 * pending recharge on the stub server and binds PayResultService to poll it, ConsumeState works
 * out how exclusive coins, balance and cash split an order, and WealthContext saves a cleared
 * message dot. payment() and the wealth context are looked up from ContextRegistry after initSdk
 * or login. The real-service binding property is set partway through the poll test and cleared
 * after each test.
 */
package com.telvovex.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telvovex.sdk.SdkTestSupport;
import com.telvovex.sdk.common.cache.ContextCache;
import com.telvovex.sdk.common.callback.HeartBeatListener;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.result.PendingCallback;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.payment.callback.RechargeCallback;
import com.telvovex.sdk.payment.service.PayResultService;
import com.telvovex.sdk.payment.ui.model.ConsumeState;
import com.telvovex.stub.server.PayEndpoints;
import com.telvovex.stub.server.SdkServer;
import com.nox.client.entity.KSAppMsgUcEntity;
import com.nox.client.entity.KSAppUserExclusiveEntity;
import com.nox.client.entity.KSBalanceEntity;
import com.nox.client.entity.KSConsumeEntity;
import com.nox.client.entity.KSRechargeEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The rules the pay jobs rest on: the pay-result poll's answers and the pay screen's deductions. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest extends SdkTestSupport {

	@After
	public void unbindRealServices() {
		// Only cleared here: the poll test sets it itself, after its direct service run.
		System.clearProperty("robolectric.bindRealServices");
	}

	PaymentContext payment() {
		// Looked up from the registry on each call; tests call it only after initSdk or login.
		return (PaymentContext) ContextRegistry.get("payment_context");
	}

	int calls(String path) {
		int n = 0;
		for (SdkServer.Call c : server.calls) if (c.path.endsWith(path)) n++;
		return n;
	}

	/** A recharge of 50 coins through channel 21; its answer is pending (nobody paid). */
	KSRechargeEntity recharge() {
		KSRechargeEntity r = new KSRechargeEntity();
		r.setPayedType(21);
		r.setRechargeMoney(50L);
		AtomicReference<ApiResponse<KSRechargeEntity>> answer = new AtomicReference<>();
		// The stub leaves the recharge unpaid, so the agent answers 1613; the same entity is
		// returned for later steps that read its order id.
		payment().getAgent().recharge(activity, r, 0, answer::set);
		assertEquals(1613, awaitValue(answer).getCode());
		return r;
	}

	/** Polls through the agent (the bound service does the asking); returns the answer. */
	ApiResponse<KSRechargeEntity> poll(KSRechargeEntity r) {
		AtomicReference<ApiResponse<KSRechargeEntity>> answer = new AtomicReference<>();
		// Binding hands the pending recharge and its callback to the bound service, which does the
		// querying; the answer arrives on the callback.
		payment().getAgent().bindPaymentService(new PendingCallback<KSRechargeEntity>(r, (RechargeCallback) answer::set));
		ApiResponse<KSRechargeEntity> result = awaitValue(answer);
		// Unbinding after each answer lets the next poll bind afresh.
		payment().getAgent().unbindPaymentService();
		return result;
	}

	@Test
	public void pollGivesUpWith1615AndAnswersUnpaid1603OrPaid0() throws Exception {
		String uid = login().getUid();
		KSRechargeEntity r = recharge();

		// type 50 polls on its own schedule (extraA, ms): unpaid all along, it gives up with 1615
		KSRechargeEntity special = new KSRechargeEntity();
		// Reuses the pending recharge's id, so the special query asks about an order the stub
		// knows but never sees paid.
		special.setOrderId(r.getOrderId());
		special.setPayedType(50);
		special.setExtraA("100,200");
		Intent intent = new Intent(activity, PayResultService.class).putExtra("rechargeEntity", special);
		// Built directly, not bound: onBind and start are called by hand with a listener that
		// counts pending answers and keeps the failure.
		PayResultService service = Robolectric.buildService(PayResultService.class, intent).create().get();
		service.onBind(intent);
		final AtomicInteger pending = new AtomicInteger();
		final AtomicReference<ApiResponse<KSRechargeEntity>> failed = new AtomicReference<>();
		service.start(payment(), new HeartBeatListener<KSRechargeEntity>() {
			@Override
			public void onPending(ApiResponse<KSRechargeEntity> response) {
				pending.incrementAndGet();
			}

			@Override
			public void onFailure(ApiResponse<KSRechargeEntity> response) {
				failed.set(response);
			}
		});
		assertEquals(1615, awaitValue(failed).getCode());
		// calls matches by suffix, so these special queries don't count toward
		// calls("recharge/query"), which reads 1 after the unknown order.
		assertTrue("asked at 0, 100 and 300 ms", await(() -> calls("recharge/query/special") == 3));
		assertTrue(pending.get() >= 2);

		// through the agent: an order the server doesn't know fails at once (one query), 1603
		System.setProperty("robolectric.bindRealServices", "true");
		KSRechargeEntity unknown = new KSRechargeEntity();
		unknown.setOrderId("R1");
		unknown.setPayedType(22);
		ApiResponse<KSRechargeEntity> refused = poll(unknown);
		assertEquals(1603, refused.getCode());
		assertEquals(1, calls("recharge/query"));

		// marked paid by the test: 0, the order reads paid and the coins reach the balance
		PayEndpoints.markPaid(r.getOrderId());
		ApiResponse<KSRechargeEntity> paid = poll(r);
		assertEquals(0, paid.getCode());
		assertEquals(Integer.valueOf(2), paid.getData().getPayedStatus());
		assertEquals(50, PayEndpoints.balanceOf(uid));
	}

	@Test
	public void exclusiveIsDeductedFirstCappedAtTheOrderThenBalanceAndRebateRoundsDown() throws Exception {
		initSdk();
		ConsumeState state = new ConsumeState();
		KSConsumeEntity consume = new KSConsumeEntity();
		consume.setOrderCoin(300L);
		consume.setPayedMoney(300L);
		state.setConsume(consume);
		KSAppUserExclusiveEntity exclusive = new KSAppUserExclusiveEntity();
		exclusive.setExKey("EX");
		exclusive.setExCoin(500L);
		state.setExclusive(exclusive);
		KSBalanceEntity balance = new KSBalanceEntity();
		balance.setBalanceCoin(50L);
		state.setBalance(balance);

		// Choosing the exclusive coin writes its exKey onto the order; unchoosing clears it.
		state.selectExclusive(true);
		assertEquals("EX", consume.getExKey());
		// 300-coin order, 500 exclusive: the exclusive part is capped at 300, leaving nothing for
		// balance or cash.
		deduct(state);
		assertEquals(300, state.getExclusiveDeduct());
		assertEquals(0, state.getBalanceDeduct());
		assertEquals(0, state.getRemainingPay());

		// Exclusive 100 covers 100, balance 50 covers 50, and 300 - 100 - 50 = 150 stays to pay.
		exclusive.setExCoin(100L);
		deduct(state);
		assertEquals(100, state.getExclusiveDeduct());
		assertEquals(50, state.getBalanceDeduct());
		assertEquals(150, state.getRemainingPay());

		state.selectExclusive(false);
		assertNull(consume.getExKey());
		// Without exclusive only balance applies: 300 - 50 = 250.
		deduct(state);
		assertEquals(0, state.getExclusiveDeduct());
		assertEquals(250, state.getRemainingPay());

		// 259 at 0.1 is 25.9, rounded down to 25; a rate that isn't a number gives 0.
		assertEquals(25, payment().computeExclusive(259, "0.1"));
		assertEquals(0, payment().computeExclusive(259, ""));
		assertEquals(0, payment().computeExclusive(259, "ten"));
		assertFalse(state.hasRebateRule());
	}

	@Test
	public void clearingADotWithNoDotsCachedStillSavesIt() throws Exception {
		login();
		// Starts from an empty dot cache, so clearing business type 1 has no cached count to
		// change.
		ContextCache.getInstance().putString("CACHE_KEY_DOT", "");
		KSAppMsgUcEntity coupons = new KSAppMsgUcEntity();
		coupons.setBusinessType(1);
		((WealthContext) ContextRegistry.get("wealth_context")).clearMsgCount(coupons);
		assertTrue(await(() -> calls("msg/uc/save") == 1));
	}

	/**
	 * Order matters: balance is applied to what exclusive leaves, and the remainder is what both
	 * leave.
	 */
	static void deduct(ConsumeState state) {
		state.computeExclusiveDeduct();
		state.computeBalanceDeduct();
		state.computeRemainingPay();
	}
}
