package com.telvovex.sdk.noxpay.ui.nav;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.ui.navigation.FragmentNavigator;
import com.telvovex.sdk.common.ui.helper.UserCenterDataProvider;
import com.telvovex.sdk.common.ui.callback.BindCallback;
import com.telvovex.sdk.noxpay.ui.view.UserCenterFragment;
import com.telvovex.sdk.payment.ui.page.CoinLogDelegate;
import com.telvovex.sdk.payment.ui.page.ExclusiveEntityLauncher;
import com.telvovex.sdk.payment.ui.page.ExclusiveListTitleBar;
import com.telvovex.sdk.payment.ui.page.GiftPage;
import com.telvovex.sdk.payment.ui.page.NewsTitleBar;
import com.telvovex.sdk.payment.ui.page.OrderListDelegate;
import com.telvovex.sdk.payment.ui.page.VoucherListPage;
import com.telvovex.sdk.share.ui.session.BindTelHelper;
import com.telvovex.sdk.share.ui.session.ShareLauncher;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSAppUserExclusiveEntity;
import com.nox.client.entity.KSUserEntity;

/**
 * 个人中心数据
 */
public class UserCenterPresenter {

    private static final String TAG = UserCenterPresenter.class.getName();

    /**
     * Opens the user centre: starts the SDK activity, which shows it through create + attachFragment.
     */
    public static void start(Context context) {
        NoxActivity.start(context, new NoxActivity.Page() {
            @Override
            public void show(NoxActivity a) {
                UserCenterPresenter.create(a).attachFragment();
            }
        });
    }

    /**
     * Order matters: initViews reads the activity, and the fragment is built with a presenter
     * whose views are already looked up.
     */
    public static UserCenterPresenter create(NoxActivity activity) {
        UserCenterPresenter presenter = new UserCenterPresenter();
        presenter.setActivity(activity);
        presenter.initViews();
        presenter.setFragment(UserCenterFragment.newInstance(presenter));
        return presenter;
    }

    /**
     * Needs the activity set first. A view whose id is missing from the root layout is left null.
     */
    private void initViews() {
        this.rootLayout = activity.getRootLayout();
        this.iconBack = (ImageView) rootLayout.findViewById(ResourceUtils.getId(activity, "icon_back"));
        this.progressBar = (ProgressBar) rootLayout.findViewById(ResourceUtils.getId(activity, "progress_bar"));
        this.titleView = (TextView) rootLayout.findViewById(ResourceUtils.getId(activity, "title"));
    }

    private UserCenterFragment fragment;

    /**
     * Needs setFragment to have run. The data is copied in before the fragment is shown, so its
     * first display already has it.
     */
    public void attachFragment() {
        fragment.primaryData = UserCenterDataProvider.getInstance(activity).getPrimaryData();
        fragment.secondaryData = UserCenterDataProvider.getInstance(activity).getSecondaryData();

        FragmentNavigator.show(activity, ResourceUtils.getId(activity, "fragment_root"), fragment);
    }

    public void setFragment(UserCenterFragment fragment) {
        this.fragment = fragment;
    }

    private NoxActivity activity;
    private RelativeLayout rootLayout;
    private ImageView iconBack;
    private TextView titleView;
    private ProgressBar progressBar;

    /**
     * Every page opener first removes the rl_news view if it is present. Calling one again when it
     * is gone does nothing.
     */
    public void showExclusiveEntity(KSAppUserExclusiveEntity exclusiveEntity) {
        View rlNews = rootLayout.findViewById(ResourceUtils.getId(activity, "rl_news"));
        if(rlNews != null) {
            rootLayout.removeView(rlNews);
        }
        ExclusiveEntityLauncher.create(activity).show(exclusiveEntity);
    }

    public void setActivity(NoxActivity activity) {
        this.activity = activity;
    }

    public void openPayment() {
        View rlNews = rootLayout.findViewById(ResourceUtils.getId(activity, "rl_news"));
        if(rlNews != null) {
            rootLayout.removeView(rlNews);
        }

        NewsTitleBar.create(activity).show(fragment.getModel().getUser());
    }

    public void openPaymentWithProgress() {
        View rlNews = rootLayout.findViewById(ResourceUtils.getId(activity, "rl_news"));
        if(rlNews != null) {
            rootLayout.removeView(rlNews);
        }
        // Hides the progress bar before the gift page opens, so it is not left showing on top.
        getProgressBar().setVisibility(View.GONE);
        GiftPage.create(activity).bindData(fragment.getModel().getUser(), fragment.getModel().getGiftData());
    }

    /**
     * Only success changes anything: the user in the model is replaced and the fragment redrawn.
     * On failure the previous user stays shown.
     */
    public void loadUser() {
        BindTelHelper.getInstance(activity).request(new BindCallback<KSUserEntity>() {
            @Override
            public void onSuccess(ApiResponse<KSUserEntity> response) {
                // Whatever the response carries is stored as is, including null.
                fragment.getModel().setUser(response.getData());
                fragment.refresh();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Ends the whole activity, not just this fragment.
     */
    public void finish() {
        activity.finish();
    }

    public NoxActivity getActivity() {
        return activity;
    }

    public ImageView getIconBack() {
        return iconBack;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }


    public void openRecharge() {
        View rlNews = rootLayout.findViewById(ResourceUtils.getId(activity, "rl_news"));
        if(rlNews != null) {
            rootLayout.removeView(rlNews);
        }
        // 充币
        CoinLogDelegate.create(activity).show();
    }

    /**
     * Unlike the other openers, this leaves the rl_news view in place.
     */
    public void share() {
        // 分享
        ShareLauncher.getInstance(activity).share(fragment.getModel().getUser());
    }

    public void openWithdraw() {
        View rlNews = rootLayout.findViewById(ResourceUtils.getId(activity, "rl_news"));
        if(rlNews != null) {
            rootLayout.removeView(rlNews);
        }
        VoucherListPage.create(activity).showFragment();
    }

    public void openOrderRecord() {
        View rlNews = rootLayout.findViewById(ResourceUtils.getId(activity, "rl_news"));
        if(rlNews != null) {
            rootLayout.removeView(rlNews);
        }
        ExclusiveListTitleBar.create(activity).show(fragment.getModel().getExclusiveData());
    }

    public void openPaymentDetail() {
        View rlNews = rootLayout.findViewById(ResourceUtils.getId(activity, "rl_news"));
        if(rlNews != null) {
            rootLayout.removeView(rlNews);
        }
        OrderListDelegate.create(activity).show(fragment.getModel().getOrderData(), fragment.getModel().getOrderExtra());
    }
}
