package com.telvovex.sdk.share.listener;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSCommonEntity;

/**
 * 游戏包信息（下载二维码内容）查询结果：0 时 data 的 params["qrCode"] 为二维码文本。
 */
public interface PacketInfoListener extends ApiCallback<KSCommonEntity> {
}
