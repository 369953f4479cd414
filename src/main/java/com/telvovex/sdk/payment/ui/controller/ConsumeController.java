/*
 * Coordinates the consume fragment with the payment and wealth agents. reload fires five queries
 * at once, and each answer writes into the fragment's ConsumeState and counts toward PARTS. The
 * last answer sets ready and refreshes the buttons and texts. submitPay either settles at once or
 * starts a recharge, whose reply code leads to the QR page, to polling through bindPaymentService,
 * or to fail. Every successful route ends in settle, which submits the consume order and opens the
 * success page.
 */
package com.telvovex.sdk.payment.ui.controller;

import com.telvovex.sdk.common.cache.ContextCache;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.result.PendingCallback;
import com.telvovex.sdk.config.ConfigContext;
import com.telvovex.sdk.config.entity.NoxConfigEntity;
import com.telvovex.sdk.payment.PaymentAgent;
import com.telvovex.sdk.payment.WealthContext;
import com.telvovex.sdk.payment.callback.BalanceCallback;
import com.telvovex.sdk.payment.callback.ConsumeCallback;
import com.telvovex.sdk.payment.callback.ConsumeDetailCallback;
import com.telvovex.sdk.payment.callback.ConsumeFinishCallback;
import com.telvovex.sdk.payment.callback.ExclusiveBalanceCallback;
import com.telvovex.sdk.payment.callback.RebateCallback;
import com.telvovex.sdk.payment.callback.RechargeCallback;
import com.telvovex.sdk.payment.error.PayErrorMessages;
import com.telvovex.sdk.payment.ui.loader.PageSize;
import com.telvovex.sdk.payment.ui.model.ConsumeState;
import com.telvovex.sdk.payment.ui.page.PaySuccessPage;
import com.telvovex.sdk.payment.ui.page.QrPaymentDelegate;
import com.telvovex.sdk.payment.ui.view.ConsumeFragment;
import com.telvovex.sdk.core.ContextRegistry;
import com.nox.client.entity.KSAppActiveConsumeRebateEntity;
import com.nox.client.entity.KSAppActiveDiscountUserEntity;
import com.nox.client.entity.KSAppActiveVoucherUserEntity;
import com.nox.client.entity.KSAppUserExclusiveEntity;
import com.nox.client.entity.KSBalanceEntity;
import com.nox.client.entity.KSConsumeEntity;
import com.nox.client.entity.KSRechargeEntity;

import java.util.ArrayList;

/**
 * Drives the pay screen. reload() fetches what the price depends on (balance, exclusive coins,
 * vouchers, coupons, rebate rule); the screen is ready once all five answered. submitPay() settles
 * the order: with nothing left to pay at once, else after a recharge of the remainder through the
 * chosen channel (or QR page) was confirmed by polling.
 */
public class ConsumeController {
    /**
     * Must equal the number of queries reload starts; otherwise ready is never set, or is set
     * before all answers are in.
     */
    private static final int PARTS = 5;
    private ConsumeFragment fragment;
    private boolean ready;
    /**
     * Counts answers since the last reload, failed ones included.
     */
    private int answered;

    public ConsumeController(ConsumeFragment fragment) {
        this.fragment = fragment;
    }

    public boolean isReady() {
        return ready;
    }

    public void reload() {
        ready = false;
        // Reset before any query starts, so the answers of this round count from zero.
        answered = 0;
        final ConsumeState state = fragment.getConsumeState();
        // The built-in config from the config context is passed as the default for the cached
        // CACHE_KEY_CONFIG entry.
        NoxConfigEntity defaults = ((ConfigContext) ContextRegistry.get("config_context")).getNoxConfig();
        state.setConfig(ContextCache.getInstance().getObject("CACHE_KEY_CONFIG", NoxConfigEntity.class, defaults));
        WealthContext wealth = PageSize.wealth();
        wealth.queryBalance(new BalanceCallback() {
            @Override
            public void finish(ApiResponse<KSBalanceEntity> response) {
                // A failed answer leaves the previous balance in place but still counts, so one
                // failing query cannot keep the screen from becoming ready.
                if (response.getCode() == 0) {
                    state.setBalance(response.getData());
                }
                onPartLoaded();
            }
        });
        wealth.queryExclusiveBalance(new ExclusiveBalanceCallback() {
            @Override
            public void finish(ApiResponse<KSAppUserExclusiveEntity> response) {
                if (response.getCode() == 0) {
                    state.setExclusive(response.getData());
                }
                onPartLoaded();
            }
        });
        wealth.fetchVouchers(1, 0, new ConsumeDetailCallback() {
            @Override
            public void finish(ApiResponse<KSAppActiveVoucherUserEntity> response) {
                // A failure or a null list becomes an empty list, so the state never holds null
                // vouchers; discounts below get the same treatment.
                state.setVouchers(response.getCode() == 0 && response.getList() != null ? response.getList() : new ArrayList<KSAppActiveVoucherUserEntity>());
                onPartLoaded();
            }
        });
        wealth.fetchDiscounts(1, 0, new ConsumeCallback() {
            @Override
            public void finish(ApiResponse<KSAppActiveDiscountUserEntity> response) {
                state.setDiscounts(response.getCode() == 0 && response.getList() != null ? response.getList() : new ArrayList<KSAppActiveDiscountUserEntity>());
                onPartLoaded();
            }
        });
        agent().queryConsumeRebateConfig(new RebateCallback() {
            @Override
            public void finish(ApiResponse<KSAppActiveConsumeRebateEntity> response) {
                if (response.getCode() == 0) {
                    state.setRebate(response.getData());
                }
                onPartLoaded();
            }
        });
    }

    private void onPartLoaded() {
        answered++;
        if (answered == PARTS) {
            ready = true;
            // Answers may arrive after the fragment was detached or its view destroyed; in that
            // case only the flag is set and nothing on screen is touched.
            if (fragment.isAdded() && fragment.getView() != null) {
                fragment.showPayButtons();
                fragment.refreshBalanceText();
                fragment.refreshState();
            }
        }
    }

    /**
     * The order's payedType is the chosen channel, or 99 when balance and exclusive coins cover it.
     */
    public void submitPay() {
        final ConsumeState state = fragment.getConsumeState();
        KSConsumeEntity consume = state.getConsume();
        // Settles directly when nothing remains to pay, no channel was picked, or type 99 was
        // picked. E.g. a remaining pay of 0 with type 21 settles, and a remaining pay of 500 with
        // a null type settles too.
        if (state.getRemainingPay() <= 0 || consume.getPayedType() == null || consume.getPayedType().intValue() == 99) {
            settle();
            return;
        }
        final KSRechargeEntity recharge = new KSRechargeEntity();
        recharge.setPayedType(consume.getPayedType());
        // Only the remainder is recharged, e.g. a remaining pay of 300 makes a recharge of 300 on
        // the chosen channel.
        recharge.setRechargeMoney(state.getRemainingPay());
        agent().recharge(fragment.getActivity(), recharge, 0, new RechargeCallback() {
            @Override
            public void finish(ApiResponse<KSRechargeEntity> response) {
                int code = response.getCode();
                if (code == 6) {
                    // QR channels: the QR page shows the code and polls the order itself.
                    fragment.getViewController().reset();
                    // The agent copied orderId and payedOrder (the code's content) onto the request.
                    QrPaymentDelegate.create(fragment.getPresenter().getActivity()).show(recharge, new RechargeCallback() {
                        @Override
                        public void finish(ApiResponse<KSRechargeEntity> result) {
                            onRecharged(result);
                        }
                    });
                } else if (code == 1613 || code == 1614) {
                    // The channel is done (or waiting); the server's pay result decides.
                    poll(recharge);
                } else {
                    // Every other code, including cancelled and failed results, ends in fail, with
                    // either the server's message or the text stored for that code.
                    fail(code, response.getMessage());
                }
            }
        });
    }

    /**
     * Waits on the server's pay result for the order through a PendingCallback. The service is
     * unbound as soon as the answer arrives, before it is acted on, so a later poll starts from an
     * unbound service.
     */
    private void poll(KSRechargeEntity recharge) {
        agent().bindPaymentService(new PendingCallback<KSRechargeEntity>(recharge, new RechargeCallback() {
            @Override
            public void finish(ApiResponse<KSRechargeEntity> response) {
                agent().unbindPaymentService();
                onRecharged(response);
            }
        }));
    }

    /**
     * Code 0 from the QR page or the poll means paid, and only then is the order settled.
     */
    private void onRecharged(ApiResponse<KSRechargeEntity> response) {
        if (response.getCode() == 0) {
            settle();
        } else {
            fail(response.getCode(), response.getMessage());
        }
    }

    /** Settles the order from balance and exclusive coins, then shows the pay-success page. */
    private void settle() {
        final KSConsumeEntity consume = fragment.getConsumeState().getConsume();
        agent().submitConsume(consume, 0, new ConsumeFinishCallback() {
            @Override
            public void finish(ApiResponse<KSConsumeEntity> response) {
                if (response.getCode() == 0) {
                    fragment.getViewController().reset();
                    fragment.getPresenter().finish(response);
                    KSConsumeEntity paid = response.getData();
                    // A null rebate is shown as 0 coins.
                    long rebate = paid.getRebateExCoin() == null ? 0 : paid.getRebateExCoin();
                    PaySuccessPage.create(fragment.getPresenter().getActivity()).showResult(rebate, paid);
                } else {
                    fail(response.getCode(), response.getMessage());
                }
            }
        });
    }

    private void fail(int code, String message) {
        // A null or empty server message falls back to PayErrorMessages, e.g. code 1612 with no
        // message shows the text stored for 1612.
        fragment.getViewController().showError(message != null && message.length() > 0 ? message : PayErrorMessages.getMessage(code));
    }

    private PaymentAgent agent() {
        // Fetched on each use rather than stored, from the same PageSize holder that reload uses
        // for the wealth context.
        return PageSize.payment().getAgent();
    }
}
