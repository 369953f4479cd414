/*
 * Shows the payment result inside the host activity. create binds the toolbar, hides its back icon
 * and builds the fragment with a reference back to this page. showResult writes the rebate value
 * and order into the fragment's model and then shows it, while loadRebate starts a result query on
 * a new PayResultPage and refreshes the fragment's rebate on confirm. close finishes the whole
 * activity instead of popping back one fragment.
 */
package com.telvovex.sdk.payment.ui.page;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.listener.DialogListener;
import com.telvovex.sdk.common.ui.navigation.FragmentNavigator;
import com.telvovex.sdk.payment.ui.view.PaySuccessFragment;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSConsumeEntity;

public class PaySuccessPage {
    private NoxActivity activity;
    private TextView titleView;
    private ImageView backIcon;
    private PaySuccessFragment fragment;

    /**
     * 创建PaySuccessPage
     *
     * @param activity 宿主Activity
     * @return PaySuccessPage
     */
    public static PaySuccessPage create(NoxActivity activity) {
        PaySuccessPage page = new PaySuccessPage();
        page.setActivity(activity);
        page.bindViews();
        page.setFragment(PaySuccessFragment.newInstance(page));
        return page;
    }

    private void bindViews() {
        RelativeLayout toolbar = activity.getToolbar();
        backIcon = (ImageView) toolbar.findViewById(ResourceUtils.getId(activity, "icon_back"));
        // The back icon is hidden for as long as this page is shown; only close leaves the page,
        // by finishing the activity.
        backIcon.setVisibility(View.GONE);
        titleView = (TextView) toolbar.findViewById(ResourceUtils.getId(activity, "title"));
    }

    /**
     * 关闭PaySuccessPage
     */
    public void close() {
        activity.finish();
    }

    /**
     * 查询充值结果
     *
     * @param rebateValue 充值所获得的奖励（礼券）的币值
     */
    public void loadRebate(long rebateValue) {
        // A new PayResultPage is created for each query; cancel is ignored, so the fragment
        // refreshes only on confirm.
        PayResultPage.create(activity).queryResult(rebateValue, new DialogListener() {
            @Override
            public void onConfirm() {
                fragment.refreshRebate();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 显示充值结果详情
     *
     * @param rebateValue 充值所获得的奖励（礼券）的币值
     * @param consume     充值传入的订单信息
     */
    public void showResult(long rebateValue, KSConsumeEntity consume) {
        // The model is filled before the fragment is shown, so the fragment sees the values when
        // it appears.
        fragment.getModel().setRebateValue(rebateValue);
        fragment.getModel().setConsume(consume);
        FragmentNavigator.show(activity, ResourceUtils.getId(activity, "fragment_root"), fragment);
    }

    public void setFragment(PaySuccessFragment fragment) {
        this.fragment = fragment;
    }

    public NoxActivity getActivity() {
        return activity;
    }

    public void setActivity(NoxActivity activity) {
        this.activity = activity;
    }

    public TextView getTitleView() {
        return titleView;
    }
}
