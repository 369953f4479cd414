/*
 * Fetches the app's pay init info from the pay server. load builds an unencrypted POST request on
 * the context registered as "nox_pay_context" and sends the app id on the shared task pool. On a
 * non-empty reply it stores the first item's config through PayInitLoader and answers the callback
 * with code 0 and that item; an empty reply or a failure reaches the callback as a nonzero code
 * with the server's message.
 */
package com.telvovex.sdk.noxpay;

import android.content.Context;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.telvovex.sdk.noxpay.callback.PayInitCallback;
import com.telvovex.sdk.noxpay.loader.PayInitLoader;
import com.telvovex.sdk.noxpay.model.PayInitInfo;
import com.telvovex.sdk.core.ContextRegistry;

import java.util.List;

/**
 * Asks the pay server for the app's pay init info when the pay context is made (before login, so
 * unencrypted); the config it carries is kept by PayInitLoader.
 */
public class PayInfoTask {

	private final Context context;

	public PayInfoTask(Context context) {
		this.context = context;
	}

	public void load(final PayInitCallback callback) {
		// The same context also supplies the app id further down, so it must be registered before
		// load runs.
		BaseContext sdkContext = ContextRegistry.get("nox_pay_context");
		PayInitRequest request = new PayInitRequest(sdkContext);
		request.disableEncrypt();
		request.registerCallback(new ResponseCallback<PayInitInfo>() {
			@Override
			public void onSuccess(PagedResponse<PayInitInfo> response) {
				List<PayInitInfo> items = response.getItems();
				// A successful reply without items is routed to onFailure, so the callback still
				// gets exactly one answer.
				if (items == null || items.isEmpty()) {
					onFailure(response);
					return;
				}
				// Only the first item is used; any further items are ignored.
				PayInitInfo info = items.get(0);
				new PayInitLoader(context).save(info);
				ApiResponse<PayInitInfo> res = new ApiResponse<PayInitInfo>(0);
				res.setData(info);
				callback.finish(res);
			}

			@Override
			public void onFailure(PagedResponse<PayInitInfo> response) {
				// A failure that carries code 0, such as an empty reply from a successful call, is
				// reported as 1, so callers can treat 0 as success alone.
				int code = response.getCode() != 0 ? response.getCode() : 1;
				callback.finish(new ApiResponse<PayInitInfo>(code, response.getMessage()));
			}
		});
		// The query entity carries only the app id, and the request starts only after its callback
		// is registered.
		PayInitInfo query = new PayInitInfo();
		query.setAppId(sdkContext.getAppEntity().getAppId());
		EntityHolder holder = new EntityHolder();
		holder.setEntity(query);
		request.executeOnExecutor(BaseNoxTask.getThreadPool(), holder);
	}

	static class PayInitRequest extends BaseNoxTask<PayInitInfo, PayInitInfo> {
		PayInitRequest(BaseContext context) {
			super(context, "POST:https://pay.service.example/ws/pay/init");
		}
	}
}
