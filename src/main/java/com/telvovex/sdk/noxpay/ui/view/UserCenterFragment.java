/*
 * Shows the signed-in user's account center: name, phone binding, balance, game-exclusive coins,
 * unread dots, an expandable QR-code download panel, ads and an order count. Clicks on each row
 * are logged twice, once to statReporter and once to eventReporter, and then handed to the
 * UserCenterPresenter host or to the UserCenterController. onCreateView runs a fixed sequence: it
 * fills any missing collaborators, binds the views, attaches the listeners, and then calls
 * refreshData. On the first load, refreshData seeds the UserCenterModel from primaryData and
 * secondaryData, overlays the cached values and renders them, then asks the controller to load
 * fresh data. The QR panel shares qrShowing, currentAnimator and the two measured rectangles
 * between its expand and collapse paths.
 */
package com.telvovex.sdk.noxpay.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.analytics.SensorsTracker;
import com.telvovex.sdk.common.cache.ContextCache;
import com.telvovex.sdk.common.ui.format.CoinFormatter;
import com.telvovex.sdk.common.ui.format.KeyboardUtil;
import com.telvovex.sdk.common.ui.format.ViewController;
import com.telvovex.sdk.common.ui.view.CommonFragment;
import com.telvovex.sdk.config.entity.NoxConfigEntity;
import com.telvovex.sdk.logging.LogReporter;
import com.telvovex.sdk.noxpay.ui.model.UserCenterModel;
import com.telvovex.sdk.noxpay.ui.controller.UserCenterController;
import com.telvovex.sdk.noxpay.ui.nav.UserCenterPresenter;
import com.telvovex.sdk.share.ui.format.TimeFormatter;
import com.telvovex.sdk.share.ui.widget.DownloadImageView;
import com.telvovex.sdk.share.ui.widget.ImageDownloader;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSAppMsgUcEntity;
import com.nox.client.entity.KSAppUserExclusiveEntity;
import com.nox.client.entity.KSBalanceEntity;
import com.nox.client.entity.KSUserEntity;

import java.util.List;

/**
 * 个人中心
 */
public class UserCenterFragment extends CommonFragment implements View.OnClickListener {

    /** 控制器 */
    protected UserCenterController controller;
    /** 宿主 */
    protected UserCenterPresenter host;
    /** 数据集 */
    protected UserCenterModel model;
    /** 跟节点 */
    protected View rootView;
    /** 提示工具 */
    protected ViewController toaster;
    /** 是否第一次加载，第一次加载先读取缓存 */
    protected boolean firstLoad = true;
    /** 用户ID */
    protected TextView loginNameText;
    /** 绑定手机 */
    protected RelativeLayout telLayout;
    /**
     * Shows the bound phone number, or a prompt to bind one; updateAccountInfo decides which.
     */
    protected TextView telText;
    /** 修改密码 */
    protected RelativeLayout passLayout;
    /** 充值页面 */
    protected RelativeLayout currencyLayout;
    protected TextView currencyText;
    /** 礼品券 */
    protected RelativeLayout ticketLayout;
    protected TextView ticketText;
    /**
     * Visible only when the model's ticket count is above zero; a click on the ticket row hides
     * it.
     */
    protected ImageView ticketDot;
    /** 游戏专享币 */
    protected RelativeLayout exclusiveLayout;
    protected TextView exclusiveText;
    /**
     * Driven by unread dot-list entries passed as 2 to TimeFormatter, both when counting and when
     * clearing.
     */
    protected ImageView exclusiveDot;
    /** 礼包 */
    protected RelativeLayout giftLayout;
    /** VIP */
    protected RelativeLayout vipLayout;
    /** 支付流水 */
    protected RelativeLayout orderLayout;
    private TextView orderText;
    /** 消息 */
    protected View newsLayout;
    /**
     * Lives inside the news icon that bindViews inflates into the host's root layout, not inside
     * this fragment's own view tree.
     */
    protected ImageView newsDot;
    /** 退出登录 */
    protected Button logoutButton;
    /** 客服电话 */
    protected TextView contactsText;
    /** 激活状态 */
    private TextView activeText;
    /** 缩略图 */
    private ImageView thumbImage;
    /** 二维码 */
    private ImageView qrCodeImage;
    /** 二维码下载 */
    private LinearLayout qrDownloadLayout;
    /**
     * True from expandQrCode until collapseQrCode. While it is set, onClick ignores everything
     * except the back icon, and goBack collapses the panel instead of leaving the page.
     */
    private boolean qrShowing;
    /** 主体 */
    private LinearLayout mainLayout;
    /** 容器 */
    private View container;
    /** 动画类 */
    private Animator currentAnimator;
    /** 动画时间 */
    private int animDuration;
    /** 缩略图区域 */
    private Rect thumbRect;
    /** 容器区域 */
    private Rect containerRect;
    /** 下载图片1 */
    private DownloadImageView downloadGame1Image;
    /** 下载图片2 */
    private DownloadImageView downloadGame2Image;
    /** 下载按钮1 */
    private ImageView downloadButton1;
    /** 下载按钮2 */
    private ImageView downloadButton2;
    /**
     * The second-game views are bound only in landscape, so in portrait the three second-slot
     * fields stay null.
     */
    private RelativeLayout downloadGame1Layout;
    private RelativeLayout downloadGame2Layout;
    /**
     * Shown when the model has ads and hidden otherwise; updateAds also changes gridLineLayout's
     * top margin to match.
     */
    private LinearLayout adLayout;
    private LinearLayout gridLineLayout;
    /** 统计上报 */
    protected LogReporter statReporter = LogReporter.getInstance(ContextRegistry.getContext());
    /** 事件上报 */
    protected SensorsTracker eventReporter;
    /**缓存图片下载工具 */
    private ImageDownloader imageDownloader = new ImageDownloader();
    /** 打开前已有的数据：当前登录用户、应用配置 */
    public KSUserEntity primaryData;
    /**
     * Read only on the first refreshData call, and only to fill the model's user or config when it
     * has none, so these must be set before the view is created.
     */
    public NoxConfigEntity secondaryData;

    /**
     * 展开二维码动画
     */
    private void animateExpand() {

        // Cancelling a running set also delivers its end callback, so a collapse in progress sets
        // qrDownloadLayout to GONE here. That is why the VISIBLE call comes after the cancel.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        // 显示
        qrDownloadLayout.setVisibility(View.VISIBLE);
        // 设置枢纽以便伸缩
        qrDownloadLayout.setPivotX(container.getMeasuredWidth());
        qrDownloadLayout.setPivotY(0f);

        // Grows the panel's height from 0 to the root view's measured height, in step with the
        // move and the scale. The collapse path does not shrink it again; each expand starts over
        // from 0.
        ValueAnimator layoutAnimation = ValueAnimator.ofInt(0, rootView.getMeasuredHeight());
        layoutAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                qrDownloadLayout.getLayoutParams().height = value.intValue();
                qrDownloadLayout.requestLayout();
            }
        });

        // 动画集合
        AnimatorSet set = new AnimatorSet();
        // Moves the panel's left and top from the thumbnail corner to the container corner, both
        // in the container-relative coordinates that measureAreas produced. For example, it
        // travels from (500, 180) to (0, 0) while scaling up.
        set.play(ObjectAnimator.ofFloat(qrDownloadLayout, View.X, thumbRect.left, containerRect.left))
                .with(ObjectAnimator.ofFloat(qrDownloadLayout, View.Y, thumbRect.top, containerRect.top))
                .with(ObjectAnimator.ofFloat(qrDownloadLayout, View.SCALE_X, 0.2f, 1f))
                .with(ObjectAnimator.ofFloat(qrDownloadLayout, View.SCALE_Y, 0.2f, 1f))
                .with(layoutAnimation);
        set.setDuration(animDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                currentAnimator = null;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                currentAnimator = null;
                // mainLayout is hidden only once the panel covers it. A cancelled expansion also
                // reaches this point, which is why animateCollapse makes mainLayout visible only
                // after its own cancel call.
                mainLayout.setVisibility(View.GONE);
            }
        });
        set.start();
        // Kept so that the next expand or collapse can cancel this set before starting its own.
        currentAnimator = set;
    }

    /**
     * 收起二维码动画
     */
    private void animateCollapse() {
        // For the same ordering reason as in animateExpand: a cancelled expansion's end callback
        // hides mainLayout, so the VISIBLE call below must follow the cancel.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        // 设置枢纽以便伸缩
        qrDownloadLayout.setPivotX(container.getMeasuredWidth());
        qrDownloadLayout.setPivotY(0f);
        mainLayout.setVisibility(View.VISIBLE);

        // 动画集合
        AnimatorSet set = new AnimatorSet();
        // Reverses the expand path back to the thumbnail corner, animating only position and
        // scale, not height.
        set.play(ObjectAnimator.ofFloat(qrDownloadLayout, View.X, containerRect.left, thumbRect.left))
                .with(ObjectAnimator.ofFloat(qrDownloadLayout, View.Y, containerRect.top, thumbRect.top))
                .with(ObjectAnimator.ofFloat(qrDownloadLayout, View.SCALE_X, 1f, 0.2f))
                .with(ObjectAnimator.ofFloat(qrDownloadLayout, View.SCALE_Y, 1f, 0.2f));
        set.setDuration(animDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                currentAnimator = null;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                currentAnimator = null;
                // Returns the panel to the GONE state that bindViews set up, but only after it has
                // shrunk onto the thumbnail.
                qrDownloadLayout.setVisibility(View.GONE);
            }
        });
        set.start();
        currentAnimator = set;
    }

    /**
     * Instantiate a new fragment
     *
     * @param host 宿主
     * @return UserCenterFragment
     */
    public static UserCenterFragment newInstance(UserCenterPresenter host) {

        // Builds a fully wired fragment; the controller is constructed with this fragment as its
        // argument.
        UserCenterFragment fragment = new UserCenterFragment();

        fragment.setHost(host);
        UserCenterModel model = new UserCenterModel();
        UserCenterController controller = new UserCenterController(fragment);
        fragment.setModel(model);
        fragment.setController(controller);
        // The toaster and the event reporter both come from the host's activity, so setHost must
        // run before these calls.
        fragment.setToaster(ViewController.create(host.getActivity()));
        fragment.setEventReporter(SensorsTracker.getInstance(host.getActivity()));
        return fragment;
    }

    private void initDependencies() {
        // Fills every collaborator still null, for example when the fragment was created without
        // newInstance. The host goes first because the toaster and event reporter below need
        // host.getActivity().
        if (host == null) {
            setHost(host = UserCenterPresenter.create(userSession));
        }
        if (getModel() == null) {
            setModel(new UserCenterModel());
        }
        if (getController() == null) {
            setController(new UserCenterController(this));
        }
        if (getToaster() == null) {
            setToaster(ViewController.create(host.getActivity()));
        }
        if (eventReporter == null) {
            setEventReporter(SensorsTracker.getInstance(host.getActivity()));
        }
        if (statReporter == null) {
            statReporter = LogReporter.getInstance(ContextRegistry.getContext());
        }
        if (imageDownloader == null) {
            imageDownloader = new ImageDownloader();
        }
    }

    /**
     * 从缓存中加载数据
     */
    private void loadCachedData() {
        // Each read also passes the value already in the model. Because refreshData seeds the user
        // and config before calling this method, primaryData and secondaryData reach these cache
        // calls.
        NoxConfigEntity config = ContextCache.getInstance().getObject("CACHE_KEY_CONFIG", NoxConfigEntity.class, model.getConfig());
        model.setConfig(config);
        KSUserEntity user = ContextCache.getInstance().getObject("CACHE_KEY_CURRENT_USER", KSUserEntity.class, model.getUser());
        model.setUser(user);
        KSBalanceEntity balance = ContextCache.getInstance().getObject("CACHE_KEY_BALANCE", KSBalanceEntity.class, model.getBalance());
        model.setBalance(balance);
        // The list reads follow the same pattern, passing the model's current exclusive list and
        // dot list along with each key.
        List<KSAppUserExclusiveEntity> exclusiveList = ContextCache.getInstance().getList("CACHE_KEY_EXCLUSIVE_LIST", KSAppUserExclusiveEntity.class, model.getExclusiveList());
        model.setExclusiveList(exclusiveList);
        List<KSAppMsgUcEntity> dotList = ContextCache.getInstance().getList("CACHE_KEY_DOT", KSAppMsgUcEntity.class, model.getDotList());
        model.setDotList(dotList);
    }

    private void refreshAll() {
        // A subset of refreshUi covering only what the cache can supply. The QR code, activation
        // text, ads and order count are left for refreshUi.
        updateContacts();// 客服显示
        updateAccountInfo();// 用户基本信息显示
        updateBalance();// 余额显示
        updateExclusive();// 游戏专享币显示
        updateRedDots();// 处理红点显示
    }

    private void updateRedDots() {
        // 有未读消息时显示红点
        if (TimeFormatter.countUnread(model.getDotList(), 4) > 0) {
            newsDot.setVisibility(View.VISIBLE);
        } else {
            newsDot.setVisibility(View.INVISIBLE);
        }
        // The ticket dot follows the model's ticket count, not the dot list, although a ticket
        // click clears the dot-list entries passed as 5.
        if (model.getTicketCount() > 0) {
            ticketDot.setVisibility(View.VISIBLE);
        } else {
            ticketDot.setVisibility(View.INVISIBLE);
        }
        // Uses the same argument, 2, that the exclusive-row click passes to clearUnread, so a
        // click hides what this check shows.
        if (TimeFormatter.countUnread(model.getDotList(), 2) > 0) {
            exclusiveDot.setVisibility(View.VISIBLE);
        } else {
            exclusiveDot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 展开二维码
     */
    private void expandQrCode() {
        // The guard makes repeated taps do nothing while the panel is already open.
        if (!qrShowing) {
            qrShowing = true;
            Resources res = host.getActivity().getResources();
            // Switches the title to the download string; collapseQrCode puts back the account
            // title.
            host.getTitleView().setText(res.getString(ResourceUtils.getStringId(context, "nox_download_game")));
            newsLayout.setVisibility(View.INVISIBLE);
            // Measures again here because the rectangles taken in bindViews were read before
            // layout, and the animation needs real positions.
            measureAreas();
            animateExpand();
        }
    }

    /**
     * Measures the thumbnail and container areas once the views are laid out (in bindViews they
     * are not yet, so both areas are empty there).
     */
    private void measureAreas() {
        // globalOffset receives the container's global origin. Subtracting it from both rectangles
        // makes them relative to the container: with the container at (0, 120) and the thumbnail
        // at (500, 300) to (600, 400), thumbRect becomes (500, 180) to (600, 280) and
        // containerRect starts at (0, 0).
        Point globalOffset = new Point();
        thumbImage.getGlobalVisibleRect(thumbRect);
        container.getGlobalVisibleRect(containerRect, globalOffset);
        thumbRect.offset(-globalOffset.x, -globalOffset.y);
        containerRect.offset(-globalOffset.x, -globalOffset.y);
    }

    /**
     * 收起二维码
     */
    private void collapseQrCode() {
        // Only acts while the panel is open; it restores the account title and the news icon, then
        // animates the panel back onto the thumbnail.
        if (qrShowing) {
            qrShowing = false;
            Resources res = host.getActivity().getResources();
            host.getTitleView().setText(res.getString(ResourceUtils.getStringId(context, "nox_yeshen_account")));
            newsLayout.setVisibility(View.VISIBLE);
            animateCollapse();
        }
    }

    @Override
    public void goBack() {
        // When isBackBlocked reports true, back does nothing at all. Otherwise the first back
        // closes an open QR panel, and the next one leaves the page and finishes the host.
        if (!isBackBlocked()) {
            if (qrShowing) {
                collapseQrCode();
            } else {
                super.goBack();
                host.finish();
            }
        }
    }

    /**
     * 绑定View
     *
     * @param root 根节点
     */
    protected void bindViews(View root) {
        // Sets the account title, because the host's title bar is shared with the pages this one
        // opens and expandQrCode also rewrites it.
        Resources res = host.getActivity().getResources();
        // 导航标题
        host.getTitleView().setText(res.getString(ResourceUtils.getStringId(context, "nox_yeshen_account")));
        // 消息按钮
        View.inflate(getActivity(), ResourceUtils.getLayoutId(context, "nox_view_icon_news"), host.getRootLayout());
        // 新闻按钮
        newsLayout = host.getRootLayout().findViewById(ResourceUtils.getId(context, "rl_news"));
        // 消息红点: looked up in the news button, since the news page being left still holds rows
        // with dots of the same id.
        newsDot = (ImageView) newsLayout.findViewById(ResourceUtils.getId(context, "iv_news_dot"));
        // Starts hidden; updateRedDots shows it once the dot list holds unread entries.
        newsDot.setVisibility(View.INVISIBLE);
        // 用户ID
        loginNameText = (TextView) root.findViewById(ResourceUtils.getId(context, "tv_login_name"));
        // 绑定手机
        telLayout = (RelativeLayout) root.findViewById(ResourceUtils.getId(context, "rl_tel"));
        telText = (TextView) root.findViewById(ResourceUtils.getId(context, "tv_tel"));
        // 修改密码
        passLayout = (RelativeLayout) root.findViewById(ResourceUtils.getId(context, "rl_pass"));
        // 余额
        currencyLayout = (RelativeLayout) root.findViewById(ResourceUtils.getId(context, "rl_yeshen_currency"));
        currencyText = (TextView) root.findViewById(ResourceUtils.getId(context, "tv_yeshen_currency"));
        // 礼券
        ticketLayout = (RelativeLayout) root.findViewById(ResourceUtils.getId(context, "rl_ticket"));
        ticketText = (TextView) root.findViewById(ResourceUtils.getId(context, "tv_ticket"));
        ticketDot = (ImageView) root.findViewById(ResourceUtils.getId(context, "iv_ticket_dot"));
        // 游戏专享币
        exclusiveLayout = (RelativeLayout) root.findViewById(ResourceUtils.getId(context, "rl_exclusive"));
        exclusiveText = (TextView) root.findViewById(ResourceUtils.getId(context, "tv_exclusive"));
        exclusiveDot = (ImageView) root.findViewById(ResourceUtils.getId(context, "iv_exclusive_dot"));
        // 礼包
        giftLayout = (RelativeLayout) root.findViewById(ResourceUtils.getId(context, "rl_gift"));
        // VIP
        vipLayout = (RelativeLayout) root.findViewById(ResourceUtils.getId(context, "rl_vip"));
        // 支付流水
        orderLayout = (RelativeLayout) root.findViewById(ResourceUtils.getId(context, "rl_order"));
        orderText = (TextView) root.findViewById(ResourceUtils.getId(context, "tv_order"));
        // 退出按钮
        logoutButton = (Button) root.findViewById(ResourceUtils.getId(context, "btn_logout"));
        // 客服电话
        contactsText = (TextView) root.findViewById(ResourceUtils.getId(context, "tv_contacts"));
        // 容器
        container = root.findViewById(ResourceUtils.getId(context, "container"));

        // 激活信息
        activeText = (TextView) root.findViewById(ResourceUtils.getId(context, "tv_active"));
        // 缩略图
        thumbImage = (ImageView) root.findViewById(ResourceUtils.getId(context, "iv_thumb"));
        // 二维码下载
        qrDownloadLayout = (LinearLayout) root.findViewById(ResourceUtils.getId(context, "ll_qr_download"));
        // The panel starts gone and is only made visible by animateExpand.
        qrDownloadLayout.setVisibility(View.GONE);
        qrDownloadLayout.setBackgroundColor(host.getActivity().getResources().getColor(ResourceUtils.getColorId(context, "nox_bgColor")));
        // 二维码
        qrCodeImage = (ImageView) root.findViewById(ResourceUtils.getId(context, "iv_qrcode"));
        // 主体
        mainLayout = (LinearLayout) root.findViewById(ResourceUtils.getId(context, "ll_main"));
        // 动画时间
        animDuration = res.getInteger(android.R.integer.config_shortAnimTime);
        // 缩略图区域
        thumbRect = new Rect();
        containerRect = new Rect();
        Point globalOffset = new Point();
        // These readings are replaced by measureAreas before any animation uses them.
        thumbImage.getGlobalVisibleRect(thumbRect);
        container.getGlobalVisibleRect(containerRect, globalOffset);
        // 调整区域坐标
        thumbRect.offset(-globalOffset.x, -globalOffset.y);
        containerRect.offset(-globalOffset.x, -globalOffset.y);
        // 切图适配
        if (res.getBoolean(ResourceUtils.getBoolId(context, "nox_is_land"))) {
            // 横屏
            downloadGame1Image = (DownloadImageView) root.findViewById(ResourceUtils.getId(context, "iv_download_game1"));
            downloadGame2Image = (DownloadImageView) root.findViewById(ResourceUtils.getId(context, "iv_download_game2"));
            downloadButton1 = (ImageView) root.findViewById(ResourceUtils.getId(context, "iv_download_btn1"));
            downloadButton2 = (ImageView) root.findViewById(ResourceUtils.getId(context, "iv_download_btn2"));
            downloadGame1Layout = (RelativeLayout) root.findViewById(ResourceUtils.getId(context, "rl_download_game1"));
            downloadGame2Layout = (RelativeLayout) root.findViewById(ResourceUtils.getId(context, "rl_download_game2"));
        } else {
            // 竖屏
            downloadGame1Image = (DownloadImageView) root.findViewById(ResourceUtils.getId(context, "iv_download_game1"));
            downloadButton1 = (ImageView) root.findViewById(ResourceUtils.getId(context, "iv_download_btn1"));
            downloadGame1Layout = (RelativeLayout) root.findViewById(ResourceUtils.getId(context, "rl_download_game1"));
        }
        // adLayout and gridLineLayout are bound in both orientations, because updateAds changes
        // them on every refresh.
        adLayout = (LinearLayout) root.findViewById(ResourceUtils.getId(context, "ll_ad"));
        gridLineLayout = (LinearLayout) root.findViewById(ResourceUtils.getId(context, "ll_grid_line1"));
    }

    public void setController(UserCenterController controller) {
        this.controller = controller;
    }

    public void setEventReporter(SensorsTracker eventReporter) {
        this.eventReporter = eventReporter;
    }

    public void setModel(UserCenterModel model) {
        this.model = model;
    }

    public void setToaster(ViewController toaster) {
        this.toaster = toaster;
    }

    public void setHost(UserCenterPresenter host) {
        this.host = host;
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        // Every row routes to this fragment's onClick, which tells the rows apart by resource id.
        telLayout.setOnClickListener(this);
        passLayout.setOnClickListener(this);
        currencyLayout.setOnClickListener(this);
        ticketLayout.setOnClickListener(this);
        exclusiveLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        newsLayout.setOnClickListener(this);
        // The back icon belongs to the host's title bar. Its id reaches onClick and leads to
        // goBack, even while the QR panel is open.
        host.getIconBack().setOnClickListener(this);
        thumbImage.setOnClickListener(this);
        downloadGame1Layout.setOnClickListener(this);
        // This view is null in portrait, where only one download slot is bound.
        if (downloadGame2Layout != null) {
            downloadGame2Layout.setOnClickListener(this);
        }
    }

    protected void refreshData() {
        // Only the first call seeds the model and reads the cache; firstLoad is cleared
        // immediately so later calls take the lighter path.
        if (firstLoad) {
            firstLoad = false;
            // Example: if the model has no user yet, primaryData is placed into it, and
            // loadCachedData then reads the cached user with that value passed along.
            if (model.getUser() == null) {
                model.setUser(primaryData);
            }
            if (model.getConfig() == null) {
                model.setConfig(secondaryData);
            }
            // 先读取缓存
            loadCachedData();
            refreshAll();
            // 真正加载数据
            controller.loadData();
        } else {
            // Later calls reload only the dot list from the cache, so unread state changed on
            // other pages shows up here. They then run a full refreshUi and the onRefresh hook.
            List<KSAppMsgUcEntity> dotList = ContextCache.getInstance().getList("CACHE_KEY_DOT", KSAppMsgUcEntity.class, model.getDotList());
            model.setDotList(dotList);
            refreshUi();
            this.onRefresh();
        }
    }

    /**
     * 数据变化后刷新界面
     */
    public void refresh() {
        // The public entry point for redrawing after the data changes; it draws every section, the
        // same as refreshUi.
        refreshUi();
    }

    /**
     * 刷新界面
     */
    protected void refreshUi() {
        // Redraws every section from the model in a fixed order; each update method leaves its
        // views unchanged when its data is missing.
        updateContacts();
        updateAccountInfo();
        updateBalance();
        updateExclusive();
        updateRedDots();
        updateQrCode();
        updateActive();
        updateAds();
        updateOrders();
    }

    /**
     * 更新用户显示
     */
    public void updateAccountInfo() {
        Resources res = host.getActivity().getResources();
        if (model.getUser() != null) {
            // With no login name, the greeting keeps its previous text; the phone line is still
            // updated.
            if (model.getUser().getLoginName() != null) {
                loginNameText.setText(res.getString(ResourceUtils.getStringId(context, "nox_hi_login_name"), model.getUser().getLoginName()));
            }
            // TimeFormatter decides whether a phone is bound. If not, the row shows the bind
            // prompt, which the row's click handler acts on.
            if (TimeFormatter.isPhoneBound(model.getUser())) {
                telText.setText(model.getUser().getTelephone());
            } else {
                telText.setText(res.getString(ResourceUtils.getStringId(context, "nox_immediate_bind")));
            }
        }
    }

    /**
     * 更新客服显示
     */
    public void updateContacts() {
        // Shows the model's contacts text as it is.
        contactsText.setText(model.getContacts());
    }

    /**
     * 更新余额显示
     */
    public void updateBalance() {
        Resources res = host.getActivity().getResources();
        // If the balance or its coin value is null, the previous text stays; otherwise the
        // formatted coin amount is placed into the nox_a_of string.
        if (model.getBalance() != null && model.getBalance().getBalanceCoin() != null) {
            currencyText.setText(res.getString(ResourceUtils.getStringId(context, "nox_a_of"), CoinFormatter.formatCoin(model.getBalance().getBalanceCoin())));
        }
    }

    /**
     * 更新游戏专享币显示
     */
    public void updateExclusive() {
        Resources res = host.getActivity().getResources();
        // A null or empty list leaves the row's text untouched. One entry shows that coin amount
        // together with the app name; more entries show only the count, so three entries put 3
        // into the string.
        if (model.getExclusiveList() != null && model.getExclusiveList().size() > 0) {
            if (model.getExclusiveList().size() == 1) {
                String exCoin = CoinFormatter.formatCoin(model.getExclusiveList().get(0).getExCoin());
                // The app name is read from the registry entry named payment_context.
                String appName = ContextRegistry.get("payment_context").getAppEntity().getAppName();
                exclusiveText.setText(res.getString(ResourceUtils.getStringId(context, "nox_a_of_and_game_exclusive_of"), exCoin, appName));
            } else {
                exclusiveText.setText(res.getString(ResourceUtils.getStringId(context, "nox_number_of_game_exclusive"), model.getExclusiveList().size()));
            }
        }
    }

    /**
     * 更新二维码
     */
    public void updateQrCode() {
        // 生成二维码
        if (model.getQrCode() != null && model.getQrCode().getParams("qrCode") != null) {
            // The code content is the string form of the qrCode parameter. If no bitmap comes
            // back, the previous image stays, and the thumbnail click checks for that bitmap
            // before it expands the panel.
            String strUrl = model.getQrCode().getParams("qrCode").toString();
            Bitmap qrCodeBitmap = KeyboardUtil.createQrCode(strUrl);
            if (qrCodeBitmap != null) {
                qrCodeImage.setImageBitmap(qrCodeBitmap);
            }
        }
    }

    /**
     * 更新激活文本显示
     */
    public void updateActive() {
        Resources res = host.getActivity().getResources();
        // The activation description appears only when the active entity exists and reports itself
        // active; otherwise the scan-to-download text is shown.
        if (model.getActive() != null && model.getActive().getIsActive()) {
            activeText.setText(model.getActive().getActDesc());
        } else {
            activeText.setText(res.getString(ResourceUtils.getStringId(context, "nox_scan_download")));
        }
    }

    /**
     * 更新广告
     */
    public void updateAds() {
        Resources res = host.getActivity().getResources();
        // Any ads show the ad block and remove the grid line's top margin. With no ads, the block
        // is hidden and the margin is set to nox_margin.
        if (model.getAds() != null && model.getAds().size() > 0) {
            adLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridLineLayout.getLayoutParams();
            // The layout params are changed in place; no new params object is set on the view.
            params.topMargin = 0;
            // 识别横竖屏以加载相应图片
            if (res.getBoolean(ResourceUtils.getBoolId(context, "nox_is_land")) && model.getAds().size() > 1) {
                // 横屏，图片下载
                imageDownloader.download(model.getAds().get(0).getHorizontalImageUrl(), downloadGame1Image);
                imageDownloader.download(model.getAds().get(1).getHorizontalImageUrl(), downloadGame2Image);
            } else {
                // 竖屏或只有一个广告
                imageDownloader.download(model.getAds().get(0).getVerticalImageUrl(), downloadGame1Image);
            }
        } else {
            adLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridLineLayout.getLayoutParams();
            // getDimension returns a float in pixels, which is truncated to an int for the margin.
            params.topMargin = (int) res.getDimension(ResourceUtils.getDimenId(context, "nox_margin"));
        }
    }

    /**
     * 更新流水数量
     */
    public void updateOrders() {
        Resources res = host.getActivity().getResources();
        // A null order count clears the text to empty rather than keeping the old value.
        if (model.getOrderCount() != null) {
            orderText.setText(res.getString(ResourceUtils.getStringId(context, "nox_number_finished_order"), model.getOrderCount()));
        } else {
            orderText.setText("");
        }
    }

    @Override
    public void onClick(View v) {

        final int id = v.getId();

        // While the QR panel is open, every click except the back icon is dropped, so rows hidden
        // behind the panel cannot be triggered.
        if (qrShowing && id != ResourceUtils.getId(context, "icon_back")) {
            return;
        }

        if (id == ResourceUtils.getId(context, "icon_back")) {// 返回
            goBack();
        } else if (id == ResourceUtils.getId(context, "rl_tel")) {// 绑定手机
            // Each click handler reports to the two trackers first, then acts.
            statReporter.logUiClick("90", "nox_bind_tel", "UserCenterFragment", "btn_bind");
            eventReporter.trackView("nox_bind_tel", "click", "UserCenterFragment", "btn_bind");
            // With a phone already bound, the click is only reported; the bind flow opens only
            // when TimeFormatter finds no bound phone.
            if (!TimeFormatter.isPhoneBound(model.getUser())) {
                host.bindPhone();
            }
        } else if (id == ResourceUtils.getId(context, "btn_logout")) {// 退出登录
            statReporter.logUiClick("90", "user_center", "UserCenterFragment", "btn_logout");
            eventReporter.trackView("logout", "click", "UserCenterFragment", "btn_logout");
            // Logging out is left to the controller.
            controller.logout();
        } else if (id == ResourceUtils.getId(context, "rl_pass")) { // 修改密码
            statReporter.logUiClick("90", "user_center", "UserCenterFragment", "btn_pass");
            eventReporter.trackView("user_center", "click", "UserCenterFragment", "btn_pass");
            host.openModifyPassword();
        } else if (id == ResourceUtils.getId(context, "rl_yeshen_currency")) { // 充值页面
            statReporter.logUiClick("90", "user_center", "UserCenterFragment", "btn_yeshen_coin");
            eventReporter.trackView("user_center", "click", "UserCenterFragment", "btn_yeshen_coin");
            // Writes the controller's currency flags to the debug log before opening the coin log.
            Logger.debug(TAG, "rl_yeshen_currenct====>currentFlag:" + controller.getCurrencyState().currentFlag + "===>>>successFlag:" + controller.getCurrencyState().successFlag);
            host.openCoinLog();
        } else if (id == ResourceUtils.getId(context, "rl_ticket")) { // 礼券
            statReporter.logUiClick("90", "user_center", "UserCenterFragment", "btn_ticket");
            eventReporter.trackView("user_center", "click", "UserCenterFragment", "btn_ticket");
            // Unread state is cleared only when the dot is showing. Dot-list entries passed as 5
            // are removed and the message count is set to zero before the controller marks the
            // dots read. The vouchers page opens either way.
            if (ticketDot.getVisibility() == View.VISIBLE) {
                ticketDot.setVisibility(View.INVISIBLE);
                // 清除未读
                model.setDotList(TimeFormatter.clearUnread(model.getDotList(), 5));
                // 标记消息已读
                if (model.getMsgEntity() != null) {
                    model.getMsgEntity().setMsgCount(0);
                    controller.markDotsRead();
                }
            }
            host.openVouchers();
        } else if (id == ResourceUtils.getId(context, "rl_exclusive")) {// 游戏专享币
            statReporter.logUiClick("90", "user_center", "UserCenterFragment", "btn_exclusive");
            eventReporter.trackView("user_center", "click", "UserCenterFragment", "btn_exclusive");
            if (exclusiveDot.getVisibility() == View.VISIBLE) {
                // Hides the dot, removes the dot-list entries passed as 2, and, when a message
                // entity exists, resets its count and has the controller mark the dots read.
                exclusiveDot.setVisibility(View.INVISIBLE);
                // 清除未读
                model.setDotList(TimeFormatter.clearUnread(model.getDotList(), 2));

                // 标记消息已读
                if (model.getMsgEntity() != null) {
                    model.getMsgEntity().setMsgCount(0);
                    controller.markDotsRead();
                }
            }
            // With exactly one exclusive entry, its detail opens directly; a null list or any
            // other size opens the list page.
            if (model.getExclusiveList() != null && model.getExclusiveList().size() == 1) {
                // 只有一个游戏专享币时，直接打开该项
                host.showExclusiveEntity(model.getExclusiveList().get(0));
            } else {
                host.openExclusiveList();
            }
        } else if (id == ResourceUtils.getId(context, "rl_news")) {
            // The news icon only navigates; it reports nothing to the trackers.
            host.openNews();
        } else if (id == ResourceUtils.getId(context, "rl_gift")) {
            statReporter.logUiClick("90", "user_center", "UserCenterFragment", "btn_gift");
            eventReporter.trackView("user_center", "click", "UserCenterFragment", "btn_gift");
            host.openGifts();
        } else if (id == ResourceUtils.getId(context, "rl_vip")) {
            statReporter.logUiClick("90", "user_center", "UserCenterFragment", "btn_vip");
            eventReporter.trackView("user_center", "click", "UserCenterFragment", "btn_vip");
        } else if (id == ResourceUtils.getId(context, "iv_thumb")) {// 点击图片展开
            statReporter.logUiClick("90", "user_center", "UserCenterFragment", "iv_thumb");
            eventReporter.trackView("user_center", "click", "UserCenterFragment", "iv_thumb");
            // The panel expands only once updateQrCode has set a bitmap. An ImageView given
            // setImageBitmap holds a BitmapDrawable, which is what the cast relies on.
            if (qrCodeImage.getDrawable() != null && ((BitmapDrawable) qrCodeImage.getDrawable()).getBitmap() != null) {
                expandQrCode();
            }
        } else if (id == ResourceUtils.getId(context, "rl_download_game1")) {// 下载游戏1
            statReporter.logUiClick("90", "user_center", "UserCenterFragment", "btn_ad1");
            eventReporter.trackView("user_center", "click", "UserCenterFragment", "btn_ad1");
            // Slot one passes index 0 to downloadAd, so at least one ad must be present; a toast
            // announces that the download has started.
            if (model.getAds() != null && model.getAds().size() > 0) {
                toaster.show(host.getActivity().getResources().getString(ResourceUtils.getStringId(context, "nox_begin_download")));
                controller.downloadAd(0);
            }
        } else if (id == ResourceUtils.getId(context, "rl_download_game2")) {// 下载游戏2
            statReporter.logUiClick("90", "user_center", "UserCenterFragment", "btn_ad2");
            eventReporter.trackView("user_center", "click", "UserCenterFragment", "btn_ad2");
            // The second slot passes index 1 to downloadAd, so it needs a second ad.
            if (model.getAds() != null && model.getAds().size() > 1) {
                toaster.show(host.getActivity().getResources().getString(ResourceUtils.getStringId(context, "nox_begin_download")));
                controller.downloadAd(1);
            }
        } else if (id == ResourceUtils.getId(context, "rl_order")) {// 订单记录
            statReporter.logUiClick("90", "user_center", "UserCenterFragment", "btn_order");
            eventReporter.trackView("user_center", "click", "UserCenterFragment", "btn_order");
            // The orders page opens only when the model holds an order list; a null list makes the
            // click do nothing beyond reporting.
            if (model.getOrderList() != null) {
                host.openOrders();
            }
        }
    }

    /**
     * 生命周期方法
     *
     * @param inflater           LayoutInflater对象
     * @param container          父容器
     * @param savedInstanceState 保存的状态
     * @return View对象
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment returns the view and the system
        // attaches it.
        rootView = inflater.inflate(ResourceUtils.getLayoutId(context, "nox_fragment_user_center"), container, false);
        // The order matters: bindViews needs the host from initDependencies, initListeners needs
        // the bound views, and refreshData writes into those views.
        initDependencies();
        bindViews(rootView);
        initListeners();
        refreshData();
        return rootView;
    }

    /**
     * Empty hook that refreshData calls after every load except the first.
     */
    public void onRefresh() {
    }

    public UserCenterPresenter getHostPresenter() {
        return host;
    }

    public UserCenterModel getModel() {
        return model;
    }

    public UserCenterController getController() {
        return controller;
    }

    public ViewController getToaster() {
        return toaster;
    }
}
