package com.telvovex.sdk.share.listener;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSQrEntity;

/**
 * 活动二维码查询结果。
 */
public interface QrCodeListener extends ApiCallback<KSQrEntity> {
}
