package com.telvovex.sdk.user.activity;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.ui.dialog.DialogManager;
import com.telvovex.sdk.share.callback.ShareCallback;
import com.telvovex.sdk.user.UserManager;
import com.nox.client.entity.KSAppActiveLaunchEntity;

/**
 * One launch activity shown after login. Each step shows its activity page and, once that page
 * closes, runs the next step; the last step hands the result to the chain's callback.
 */
public class ActivityChainStep {

	private final UserManager userManager;
	private final KSAppActiveLaunchEntity item;
	private final ShareCallback callback;
	private ActivityChainStep next;

	public ActivityChainStep(UserManager userManager, KSAppActiveLaunchEntity item, ShareCallback callback, ActivityChainStep next) {
		this.userManager = userManager;
		this.item = item;
		this.callback = callback;
		this.next = next;
	}

	public void setNext(ActivityChainStep next) {
		this.next = next;
	}

	public void run() {
		// An item without an activity page has nothing to show.
		if (item == null || item.getActUrl() == null || "".equals(item.getActUrl())) {
			proceed(new ApiResponse<KSAppActiveLaunchEntity>(0));
			return;
		}
		DialogManager.getInstance().showActivityDialog(userManager.getContext(), item, new ShareCallback() {
			@Override
			public void finish(ApiResponse<KSAppActiveLaunchEntity> result) {
				proceed(result);
			}
		});
	}

	private void proceed(ApiResponse<KSAppActiveLaunchEntity> result) {
		if (next != null) {
			next.run();
		} else if (callback != null) {
			callback.finish(result);
		}
	}
}
