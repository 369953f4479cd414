/*
 * Shows the result of a completed payment: the paid amount and, when the payment result carries a
 * positive rebate, a reward row. newInstance wires a delegate, model and loader. onCreateView
 * fills in whatever is missing, finds the views, attaches the finish listener and binds the
 * model's data. The reward text starts as a placeholder, and 600 ms later the delegate is asked to
 * load the rebate; refreshRebate redraws that text from the model's rebate value. The finish
 * button closes the delegate.
 */
package com.telvovex.sdk.payment.ui.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.format.CoinFormatter;
import com.telvovex.sdk.common.ui.handler.WeakHandler;
import com.telvovex.sdk.common.ui.view.CommonFragment;
import com.telvovex.sdk.payment.ui.loader.PaySuccessLoader;
import com.telvovex.sdk.payment.ui.model.PaySuccessModel;
import com.telvovex.sdk.payment.ui.page.PaySuccessPage;
import com.telvovex.sdk.utils.ResourceUtils;

public class PaySuccessFragment extends CommonFragment implements View.OnClickListener {
	private PaySuccessPage viewDelegate;
	private PaySuccessModel model;
	private PaySuccessLoader loader;

	/**
	 * Posts the delayed rebate request made in bindData.
	 */
	private WeakHandler<PaySuccessFragment> handler = new WeakHandler<>(this);

	private View rootView;
	private View contentView;
	private TextView amountText;
	private TextView rebateText;
	private Button finishButton;
	private LinearLayout rewardLayout;
	private View borderView;

	public static PaySuccessFragment newInstance(PaySuccessPage viewDelegate) {

		PaySuccessFragment fragment = new PaySuccessFragment();

		fragment.setViewDelegate(viewDelegate);

		PaySuccessModel model = new PaySuccessModel();
		PaySuccessLoader loader = new PaySuccessLoader(fragment);

		fragment.setModel(model);
		fragment.setLoader(loader);

		return fragment;
	}

	private void initViews(View rootView) {
		Resources res = this.viewDelegate.getActivity().getResources();

		this.viewDelegate.getTitleView().setText(res.getString(ResourceUtils.getResources(context, "nox_yeshen_pay")));
		
		this.contentView = rootView;
		
		this.amountText = ((TextView) rootView.findViewById(ResourceUtils.getId(context, "tv_online_pay")));

		this.finishButton = ((Button) rootView.findViewById(ResourceUtils.getId(context, "btn_finish")));

		this.rebateText = ((TextView) rootView.findViewById(ResourceUtils.getId(context, "tv_reward")));

		this.rewardLayout = ((LinearLayout) rootView.findViewById(ResourceUtils.getId(context, "ll_reward")));

		this.borderView = rootView.findViewById(ResourceUtils.getId(context, "border"));
	}

	/**
	 * Creates anything newInstance did not set, such as for a fragment built through its no-arg
	 * constructor; this page needs no view controller.
	 */
	private void ensureComponents() {

		if (this.viewDelegate == null) {
			setViewDelegate(this.viewDelegate = PaySuccessPage.create(userSession));
		}

		if (getModel() == null) {
			setModel(new PaySuccessModel());
		}

		if (getLoader() == null) {
			setLoader(new PaySuccessLoader(this));
		}

		if (this.handler == null)
			this.handler = new WeakHandler<>(this);
	}

	private void bindData() {
		Resources res = this.viewDelegate.getActivity().getResources();

		// The model's amount is formatted as coins and substituted into the nox_money_of string.
		this.amountText.setText(res.getString(ResourceUtils.getResources(context, "nox_money_of"), CoinFormatter
				.formatCoin(Long.valueOf(this.model.getAmount()))));

		// The null check runs first, so the comparison never unboxes a null; a rebate of 0 or less
		// hides both the reward row and its border.
		if (this.model.getPayResult().getRebateExCoin() == null || this.model.getPayResult().getRebateExCoin() <= 0) {
			this.rewardLayout.setVisibility(View.GONE);
			this.borderView.setVisibility(View.GONE);
		} else {

			// The reward text shows "--" until refreshRebate replaces it.
			this.rebateText.setText(res.getString(ResourceUtils.getResources(context, "nox_exclusive_of"), "--"));

			// 600 ms after binding, the delegate is asked to load the rebate, given as a long; it
			// was checked above to be non-null and positive.
			this.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					PaySuccessFragment.this.viewDelegate.loadRebate(PaySuccessFragment.this.model.getPayResult()
							.getRebateExCoin().longValue());
				}
			}, 600L);
		}
	}

	public void setModel(PaySuccessModel model) {
		this.model = model;
	}

	public void setLoader(PaySuccessLoader loader) {
		this.loader = loader;
	}

	public void setViewDelegate(PaySuccessPage viewDelegate) {
		this.viewDelegate = viewDelegate;
	}

	@Override
	protected void initListeners() {
		// The base class's listeners are set up before the finish button gets this fragment as its
		// click listener.
		super.initListeners();

		this.finishButton.setOnClickListener(this);
	}

	public void refreshRebate() {
		Resources res = this.viewDelegate.getActivity().getResources();
		// Replaces the placeholder from bindData with the model's current rebate formatted as
		// coins.
		this.rebateText.setText(res.getString(ResourceUtils.getResources(context, "nox_exclusive_of"),
				CoinFormatter.formatCoin(this.model.getPayResult().getRebateExCoin())));
	}

	public PaySuccessModel getModel() {
		return this.model;
	}

	public PaySuccessLoader getLoader() {
		return this.loader;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		// Only the finish button is handled here, and it closes the delegate directly rather than
		// going through goBack.
		if(id == ResourceUtils.getId(context, "btn_finish")){
			this.viewDelegate.close();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		this.rootView = inflater.inflate(ResourceUtils.getLayout(context, "nox_fragment_pay_success"), container, false);
		
		// bindData comes last because it writes into the views that initViews finds.
		ensureComponents();

		initViews(this.rootView);
		initListeners();

		bindData();

		return this.rootView;
	}
}
