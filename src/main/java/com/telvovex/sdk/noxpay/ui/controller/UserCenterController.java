/*
 * Drives the user center screen. loadData starts nine loads: the config is read at once, and the
 * other eight go through callbacks on contexts looked up by name in ContextRegistry. Each reply
 * that passes its checks is written into the fragment's UserCenterModel, and some replies also go
 * into ContextCache; then the screen is refreshed if the fragment's view still exists. Each
 * callback writes only its own model fields, so the order of the replies does not matter. The
 * controller also logs out, marks cleared dots as read on the server and starts an ad download by
 * list index.
 */
package com.telvovex.sdk.noxpay.ui.controller;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.cache.ContextCache;
import com.telvovex.sdk.config.ConfigContext;
import com.telvovex.sdk.config.entity.NoxConfigEntity;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.noxpay.ui.model.UserCenterModel;
import com.telvovex.sdk.noxpay.ui.view.UserCenterFragment;
import com.telvovex.sdk.payment.AdDownloadContext;
import com.telvovex.sdk.payment.PaymentContext;
import com.telvovex.sdk.payment.WealthContext;
import com.telvovex.sdk.payment.callback.AdCallback;
import com.telvovex.sdk.payment.callback.AppMsgUcCallback;
import com.telvovex.sdk.payment.callback.BalanceCallback;
import com.telvovex.sdk.payment.callback.ExclusiveBalanceCallback;
import com.telvovex.sdk.payment.callback.PaymentApi;
import com.telvovex.sdk.share.ShareController;
import com.telvovex.sdk.share.listener.PacketInfoListener;
import com.telvovex.sdk.share.listener.QrCodeListener;
import com.telvovex.sdk.share.ui.format.TimeFormatter;
import com.telvovex.sdk.user.UserManager;
import com.telvovex.sdk.user.callback.ActionReporter;
import com.telvovex.sdk.user.callback.ProfileCallback;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSAppActiveUcAdEntity;
import com.nox.client.entity.KSAppMsgUcEntity;
import com.nox.client.entity.KSAppUserExclusiveEntity;
import com.nox.client.entity.KSBalanceEntity;
import com.nox.client.entity.KSCommonEntity;
import com.nox.client.entity.KSMyOrderEntity;
import com.nox.client.entity.KSQrEntity;
import com.nox.client.entity.KSUserEntity;

import java.util.List;

/**
 * 个人中心控制器：加载用户、余额、专享币、红点、二维码、激活、广告和订单，每项返回后写入模型
 * （并缓存，供下次先显示）再刷新界面；退出登录、标记已读、下载广告。
 */
public class UserCenterController {
    private static final String TAG = UserCenterController.class.getName();

    /** 余额加载状态 */
    public static class CurrencyState {
        /** 正在加载 */
        public boolean currentFlag;
        /** 已加载成功 */
        public boolean successFlag;
    }

    private final UserCenterFragment fragment;
    /**
     * The balance loading state, shared with the view through getCurrencyState; only loadBalance
     * changes it.
     */
    private final CurrencyState currencyState = new CurrencyState();

    public UserCenterController(UserCenterFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The model belongs to the fragment and is read again on every call, so a late callback writes
     * into whatever model the fragment holds when it fires.
     */
    private UserCenterModel model() {
        return fragment.getModel();
    }

    /** 界面还在时刷新 */
    private void refresh() {
        // A callback can fire after the view is gone or the fragment is detached; the model is
        // still updated but nothing is redrawn.
        if (fragment.getView() != null && !fragment.isDetached()) {
            fragment.refresh();
        }
    }

    /**
     * 加载全部数据。
     */
    public void loadData() {
        // The config is loaded first and synchronously, so it is in the model before any of the
        // other loads start.
        loadConfig();
        loadUser();
        loadBalance();
        loadExclusive();
        loadDots();
        loadPacketInfo();
        loadActive();
        loadAds();
        loadOrders();
    }

    private void loadConfig() {
        ConfigContext configContext = (ConfigContext) ContextRegistry.get("config_context");
        // When no config context is registered, the model's current config is kept as the
        // fallback.
        NoxConfigEntity loaded = configContext != null ? configContext.getNoxConfig() : model().getConfig();
        // The model's config is whatever the CACHE_KEY_CONFIG lookup returns, with the value
        // chosen above passed as its default argument.
        model().setConfig(ContextCache.getInstance().getObject("CACHE_KEY_CONFIG", NoxConfigEntity.class, loaded));
    }

    private void loadUser() {
        UserManager userManager = (UserManager) ContextRegistry.get("user_context");
        userManager.fetchProfile(new ProfileCallback() {
            @Override
            public void finish(ApiResponse<KSUserEntity> response) {
                // A reply counts only with code 0 and an entity; otherwise the model keeps its
                // previous user and a debug line is logged.
                if (response.getCode() == 0 && response.getEntity() != null) {
                    model().setUser(response.getEntity());
                    ContextCache.getInstance().putObject("CACHE_KEY_CURRENT_USER", response.getEntity());
                    refresh();
                } else {
                    Logger.debug(TAG, "profile fail " + response.getCode());
                }
            }
        });
    }

    private void loadBalance() {
        WealthContext wealth = (WealthContext) ContextRegistry.get("wealth_context");
        // currentFlag stays true until the callback runs, and the view reads it through
        // getCurrencyState.
        currencyState.currentFlag = true;
        wealth.queryBalance(new BalanceCallback() {
            @Override
            public void finish(ApiResponse<KSBalanceEntity> response) {
                currencyState.currentFlag = false;
                // successFlag is recomputed on every reply, so a failed reload clears an earlier
                // success while the model keeps the last good balance.
                currencyState.successFlag = response.getCode() == 0 && response.getData() != null;
                if (currencyState.successFlag) {
                    model().setBalance(response.getData());
                    ContextCache.getInstance().putObject("CACHE_KEY_BALANCE", response.getData());
                    refresh();
                }
            }
        });
    }

    private void loadExclusive() {
        WealthContext wealth = (WealthContext) ContextRegistry.get("wealth_context");
        wealth.queryExclusiveBalanceList(new ExclusiveBalanceCallback() {
            @Override
            public void finish(ApiResponse<KSAppUserExclusiveEntity> response) {
                // A null list counts as failure, but an empty list with code 0 still replaces both
                // the model's list and the cached one.
                if (response.getCode() == 0 && response.getList() != null) {
                    model().setExclusiveList(response.getList());
                    ContextCache.getInstance().putList("CACHE_KEY_EXCLUSIVE_LIST", response.getList(), KSAppUserExclusiveEntity.class);
                    refresh();
                }
            }
        });
    }

    private void loadDots() {
        WealthContext wealth = (WealthContext) ContextRegistry.get("wealth_context");
        wealth.syncMsgList(new AppMsgUcCallback() {
            @Override
            public void finish(ApiResponse<KSAppMsgUcEntity> response) {
                // syncMsgList has cached a non-empty list under CACHE_KEY_DOT.
                List<KSAppMsgUcEntity> dots = ContextCache.getInstance().getList("CACHE_KEY_DOT", KSAppMsgUcEntity.class, response.getList());
                // Unlike the other loads, no code is checked here: the cache lookup's result is
                // stored even when it is null, and the screen is refreshed on every reply.
                model().setDotList(dots);
                // A blank message entity is created the first time any dots exist; an existing one
                // is kept.
                if (dots != null && !dots.isEmpty() && model().getMsgEntity() == null) {
                    model().setMsgEntity(new KSAppMsgUcEntity());
                }
                refresh();
            }
        });
    }

    private void loadPacketInfo() {
        ShareController share = (ShareController) ContextRegistry.get("share_context");
        share.queryPacketInfo(new PacketInfoListener() {
            @Override
            public void finish(ApiResponse<KSCommonEntity> response) {
                // Packet info is not cached, and a failure leaves the previous value in the model.
                if (response.getCode() == 0 && response.getData() != null) {
                    model().setPacketInfo(response.getData());
                    refresh();
                }
            }
        });
    }

    private void loadActive() {
        ShareController share = (ShareController) ContextRegistry.get("share_context");
        share.requestQrCode(new QrCodeListener() {
            @Override
            public void finish(ApiResponse<KSQrEntity> response) {
                // Activation info is not cached either, and a failure keeps the previous value.
                if (response.getCode() == 0 && response.getData() != null) {
                    model().setActive(response.getData());
                    refresh();
                }
            }
        });
    }

    private void loadAds() {
        AdDownloadContext ads = (AdDownloadContext) ContextRegistry.get("advertisement_context");
        ads.requestAd(new AdCallback() {
            @Override
            public void finish(ApiResponse<KSAppActiveUcAdEntity> response) {
                // Only the code is checked, so a successful reply with a null list clears the
                // model's ads; ads are not cached.
                if (response.getCode() == 0) {
                    model().setAds(response.getList());
                    refresh();
                }
            }
        });
    }

    private void loadOrders() {
        PaymentContext payment = (PaymentContext) ContextRegistry.get("payment_context");
        // The page size comes from the host activity's integer resource named nox_page_size, so
        // the fragment must have a presenter with an activity when loadData runs.
        NoxActivity activity = fragment.getHostPresenter().getActivity();
        int pageSize = activity.getResources().getInteger(ResourceUtils.getIntegerId(activity, "nox_page_size"));
        // Only the first page is requested here.
        payment.getAgent().queryMyOrders(1, pageSize, new PaymentApi() {
            @Override
            public void finish(ApiResponse<List<KSMyOrderEntity>> response) {
                if (response.getCode() == 0 && response.getData() != null) {
                    model().setOrderList(response.getData());
                    // The count prefers the server's total and falls back to the size of this
                    // page; for example, a null total with 20 orders gives 20.
                    model().setOrderCount(response.getTotal() != null ? response.getTotal() : response.getData().size());
                    refresh();
                }
            }
        });
    }

    /**
     * 退出登录：通知游戏的退出监听并关闭个人中心。
     */
    public void logout() {
        final UserManager userManager = (UserManager) ContextRegistry.get("user_context");
        userManager.logout(new ActionReporter() {
            @Override
            public void finish(ApiResponse<KSUserEntity> response) {
                // The exit listener is notified and the center is closed whatever code the logout
                // reply carries.
                userManager.notifyExit(response);
                fragment.getHostPresenter().finish();
            }
        });
    }

    /**
     * 把界面上清掉的礼券/专享币红点的已读状态保存到服务器。
     */
    public void markDotsRead() {
        WealthContext wealth = (WealthContext) ContextRegistry.get("wealth_context");
        List<KSAppMsgUcEntity> dots = model().getDotList();
        // Nothing is sent while the dots have not loaded.
        if (dots == null) {
            return;
        }
        for (KSAppMsgUcEntity dot : dots) {
            int type = TimeFormatter.toInt(dot.getBusinessType(), -1);
            // Only dots of type DOT_TICKET (5) or type 2 whose count now reads as 0 are cleared on
            // the server; dots with a count left keep their unread state.
            if ((type == UserCenterModel.DOT_TICKET || type == 2) && TimeFormatter.toInt(dot.getMsgCount(), 0) == 0) {
                wealth.clearMsgCount(dot);
            }
        }
    }

    /**
     * 下载第index个广告的游戏并安装。
     */
    public void downloadAd(int index) {
        List<KSAppActiveUcAdEntity> ads = model().getAds();
        // An index out of range, or ads not loaded yet, is ignored without a message.
        if (ads != null && index >= 0 && index < ads.size()) {
            AdDownloadContext adContext = (AdDownloadContext) ContextRegistry.get("advertisement_context");
            adContext.downloadAd(ads.get(index));
        }
    }

    /**
     * The live state object is returned, so the view sees later changes made by loadBalance.
     */
    public CurrencyState getCurrencyState() {
        return currencyState;
    }

    public NoxConfigEntity getConfig() {
        return model().getConfig();
    }
}
