package com.telvovex.sdk.share.callback;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSAppActiveLaunchEntity;

/**
 * 活动/公告展示结束的回调：finish(ApiResponse&lt;KSAppActiveLaunchEntity&gt;)。
 */
public interface ShareCallback extends ApiCallback<KSAppActiveLaunchEntity> {
}
