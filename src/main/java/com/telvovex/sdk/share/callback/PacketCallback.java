package com.telvovex.sdk.share.callback;

import com.telvovex.sdk.common.api.ApiCallback;

/**
 * 页面返回后通知结果的回调，结果可为null。
 */
public interface PacketCallback extends ApiCallback<Object> {
}
