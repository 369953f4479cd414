/*
 * Runs two server queries for the share feature and converts each result into an ApiResponse for
 * the caller's listener. queryPacketInfo builds a task with the app's package name as the
 * packetName parameter and runs it on the shared task thread pool, while requestQrCode hands the
 * same kind of callback to the QrRequester created with this controller. On success the response
 * is built with code 0 and the first returned item as data; on failure only the response's code is
 * passed on.
 */
package com.telvovex.sdk.share;

import android.content.Context;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.callback.TaskCallback;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.telvovex.sdk.share.listener.PacketInfoListener;
import com.telvovex.sdk.share.listener.QrCodeListener;
import com.telvovex.sdk.share.request.QrRequester;
import com.telvovex.sdk.share.task.QRCodeQueryTask;
import com.nox.client.entity.KSCommonEntity;
import com.nox.client.entity.KSQrEntity;

public class ShareController extends BaseContext
{
	private QrRequester qrRequester;

	public ShareController(BaseContext context, Context application)
	{
		super(context, application);
		// Created once per controller and shared by every requestQrCode call.
		qrRequester = new QrRequester(this);
	}

	public void queryPacketInfo(final PacketInfoListener callback)
	{
		String packet = context.getPackageName();

		QRCodeQueryTask task = new QRCodeQueryTask(this);
		// The callback is registered before the task is executed, so the result has a handler when
		// it arrives.
		task.registerCallback(new TaskCallback<KSCommonEntity>()
		{
			@Override
			public void onSuccess(PagedResponse<KSCommonEntity> response)
			{
				ApiResponse<KSCommonEntity> apiResponse =
						new ApiResponse<>(0);
				apiResponse.setData(response.getItems().get(0));
				notifyCallback(callback, apiResponse);
			}

			@Override
			public void onFailure(PagedResponse<KSCommonEntity> response)
			{
				ApiResponse<KSCommonEntity> apiResponse =
						new ApiResponse<>(response.getCode());
				notifyCallback(callback, apiResponse);
			}
		});

		KSCommonEntity entity = new KSCommonEntity();
		entity.setParams("packetName", packet);

		EntityHolder holder = new EntityHolder();
		holder.setEntity(entity);

		task.executeOnExecutor(BaseNoxTask.getThreadPool(), holder);
	}

	public void requestQrCode(final QrCodeListener callback)
	{
		TaskCallback<KSQrEntity> qrCallback = new TaskCallback<KSQrEntity>()
		{
			@Override
			public void onSuccess(PagedResponse<KSQrEntity> response)
			{
				ApiResponse<KSQrEntity> apiResponse =
						new ApiResponse<>(0);
				apiResponse.setData(response.getItems().get(0));
				notifyCallback(callback, apiResponse);
			}

			@Override
			public void onFailure(PagedResponse<KSQrEntity> response)
			{
				ApiResponse<KSQrEntity> apiResponse =
						new ApiResponse<>(response.getCode());
				notifyCallback(callback, apiResponse);
			}
		};

		qrRequester.request(qrCallback);
	}
}
