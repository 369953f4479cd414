/*
 * Shows a payment QR code with a guide text and a close countdown while the loader polls in the
 * background. onCreateView fills in missing parts, finds the views, sets the back listener and
 * binds data. Binding starts a one-second countdown from the nox_pay_close_time resource and
 * starts polling. onStop stops polling and the countdown, and an onStart after such a stop resumes
 * both; the started flag keeps the first onStart from repeating what bindData just did. At zero a
 * dialog offers to go back, and goBack cancels the countdown and polling before closing the
 * delegate.
 */
package com.telvovex.sdk.payment.ui.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.format.ViewController;
import com.telvovex.sdk.common.ui.handler.WeakHandler;
import com.telvovex.sdk.common.ui.listener.DialogListener;
import com.telvovex.sdk.common.ui.view.CommonFragment;
import com.telvovex.sdk.payment.ui.loader.QrPaymentLoader;
import com.telvovex.sdk.payment.ui.model.QrPaymentModel;
import com.telvovex.sdk.payment.ui.page.QrPaymentDelegate;
import com.telvovex.sdk.share.ui.format.TimeFormatter;
import com.telvovex.sdk.utils.ResourceUtils;

public class QrPaymentFragment extends CommonFragment implements View.OnClickListener {

	private QrPaymentDelegate viewDelegate;
	private QrPaymentModel model;
	private QrPaymentLoader loader;
	private ViewController viewController;
	/**
	 * Posts each countdown tick one second after the last.
	 */
	private WeakHandler<QrPaymentFragment> handler = new WeakHandler<>(this);

	private View rootView;
	private View contentView;
	private ImageView qrImage;
	private TextView guideText;
	private TextView timeText;
	/**
	 * A single Runnable built lazily by getCountdownTask, so the instance that is posted is the
	 * same one removeCallbacks later removes.
	 */
	private Runnable countdownTask;
	/**
	 * False from each view creation until the onStart after it. bindData has already scheduled the
	 * countdown and polling by then, so that start must not do it again.
	 */
	private boolean started;

	public static QrPaymentFragment newInstance(QrPaymentDelegate viewDelegate) {
		QrPaymentFragment fragment = new QrPaymentFragment();

		fragment.setViewDelegate(viewDelegate);

		QrPaymentModel model = new QrPaymentModel();
		QrPaymentLoader loader = new QrPaymentLoader(fragment);

		fragment.setModel(model);
		fragment.setLoader(loader);
		fragment.setViewController(ViewController.create(viewDelegate.getContext()));

		return fragment;
	}

	private void initViews(View rootView) {
		this.contentView = rootView;
		
		this.qrImage = ((ImageView) rootView.findViewById(ResourceUtils.getId(context, "iv_qrcode")));

		this.guideText = ((TextView) rootView.findViewById(ResourceUtils.getId(context, "tv_guide")));

		this.timeText = ((TextView) rootView.findViewById(ResourceUtils.getId(context, "tv_time")));
	}

	private void ensureComponents() {

		if (this.viewDelegate == null) {
			setViewDelegate(this.viewDelegate = QrPaymentDelegate.create(userSession));
		}

		if (getModel() == null) {
			setModel(new QrPaymentModel());
		}

		if (getLoader() == null) {
			setLoader(new QrPaymentLoader(this));
		}

		if (getViewController() == null) {
			setViewController(ViewController.create(this.viewDelegate.getContext()));
		}

		if (this.handler == null)
			this.handler = new WeakHandler<>(this);
	}

	private void bindData() {
		Resources res = this.viewDelegate.getContext().getResources();

		this.viewDelegate.getTitleView().setText(this.model.getTitle(this.context));
		
		this.qrImage.setImageBitmap(this.model.getQrBitmap());

		this.guideText.setText(this.model.getGuide(this.context));

		// Each view binding resets the countdown to the nox_pay_close_time integer resource, and
		// that value is shown at once before the first tick.
		this.model.setRemainingSeconds(res.getInteger(ResourceUtils.getInteger(context ,"nox_pay_close_time")));

		this.timeText.setText(res.getString(ResourceUtils.getResources(this.context ,"nox_pay_close_after_time_of"),
				TimeFormatter.formatSeconds(context, this.model.getRemainingSeconds())));

		// The first tick runs one second after binding; each tick posts the next one itself.
		this.handler.postDelayed(getCountdownTask(), 1000L);

		this.loader.startPolling();
		this.started = false;
	}

	@Override
	public void goBack() {
		if (!isBackBlocked()) {
			super.goBack();
			
			// The countdown and polling stop before the delegate closes, so no tick or poll runs
			// after it.
			cancelCountdown();
			this.loader.stopPolling();
			this.viewDelegate.close();
		}
	}

	public void setViewController(ViewController viewController) {
		this.viewController = viewController;
	}

	public void setModel(QrPaymentModel model) {
		this.model = model;
	}

	public void setLoader(QrPaymentLoader loader) {
		this.loader = loader;
	}

	public void setViewDelegate(QrPaymentDelegate viewDelegate) {
		this.viewDelegate = viewDelegate;
	}

	@Override
	protected void initListeners() {
		super.initListeners();

		this.viewDelegate.getBackView().setOnClickListener(this);
	}

	public Runnable getCountdownTask() {
		// Created only once and then reused, so posting and removing always refer to the same
		// Runnable.
		if (this.countdownTask == null) {
			this.countdownTask = new Runnable() {
				@Override
				public void run() {
					Resources res = QrPaymentFragment.this.viewDelegate.getContext().getResources();

					// Each tick takes one second off and reposts itself. With 2 seconds left, the
					// next tick shows 1, the one after shows 0, and the tick after that finds 0
					// and shows the dialog instead of reposting.
					if (QrPaymentFragment.this.model.getRemainingSeconds() > 0) {
						QrPaymentFragment.this.model.setRemainingSeconds(QrPaymentFragment.this.model.getRemainingSeconds() - 1);
						QrPaymentFragment.this.timeText.setText(res.getString(
								ResourceUtils.getResources(context, "nox_pay_close_after_time_of"),
								TimeFormatter.formatSeconds(context, QrPaymentFragment.this.model.getRemainingSeconds())));

						QrPaymentFragment.this.handler.postDelayed(this, 1000L);
					} else {

						final String message = res.getString(ResourceUtils.getResources(context, "nox_msg_autoBacking"));
						// The dialog's cancel does nothing, so the countdown stays at 0, the page
						// stays open and no further tick is posted.
						QrPaymentFragment.this.viewController.setMessage(message);
						QrPaymentFragment.this.viewController.show(new DialogListener() {
							@Override
							public void onCancel() {
							}

							@Override
							public void onConfirm() {
								// Confirming goes through goBack, which also cancels the countdown
								// and stops polling.
								QrPaymentFragment.this.goBack();
							}
						});
					}
				}
			};
		}

		return this.countdownTask;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		this.rootView = inflater.inflate(ResourceUtils.getLayout(context, "nox_fragment_qr_payment"), container, false);
		
		ensureComponents();

		initViews(this.rootView);
		initListeners();
		
		bindData();

		return this.rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// After a stop, run() is called directly, so one tick happens at once and ticks then
		// repeat each second; time spent stopped is not subtracted. Polling is restarted too.
		if (this.started) {
			getCountdownTask().run();
			this.loader.startPolling();
		}
		
		this.started = true;

	}

	@Override
	public void onStop() {
		// Polling and any pending tick are stopped while the fragment is not visible; onStart
		// resumes them.
		this.loader.stopPolling();
		this.handler.removeCallbacks(this.countdownTask);
		super.onStop();
	}

	public void cancelCountdown() {
		// The null check covers a goBack that happens before any countdown task was created.
		if (this.countdownTask != null) {
			this.handler.removeCallbacks(this.countdownTask);
		}
	}
	
	public QrPaymentDelegate getViewDelegate() {
		return viewDelegate;
	}

	public QrPaymentModel getModel() {
		return model;
	}

	public QrPaymentLoader getLoader() {
		return loader;
	}

	public ViewController getViewController() {
		return viewController;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == ResourceUtils.getId(context, "icon_back")) {
			goBack();
		}
	}
}
