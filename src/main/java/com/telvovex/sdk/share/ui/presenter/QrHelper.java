/*
 * Asks the share controller for this game's packet info, turns its qrCode param into a bitmap,
 * stores text and image in the fragment's presenter, then reports a code to the listener.
 */
package com.telvovex.sdk.share.ui.presenter;

import android.graphics.Bitmap;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.ui.format.KeyboardUtil;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.share.ShareController;
import com.telvovex.sdk.share.listener.PacketInfoListener;
import com.telvovex.sdk.share.ui.view.QrDownloadFragment;
import com.nox.client.entity.KSCommonEntity;

/**
 * 下载二维码：向服务器查询本游戏的二维码文本，生成图片放入页面的 QrPresenter。
 */
public class QrHelper {
    private final QrDownloadFragment fragment;

    /**
     * Receives one call for each answer to the packet-info query.
     */
    public interface Listener {
        /** code 0 时二维码已生成 */
        void onLoaded(int code);
    }

    public QrHelper(QrDownloadFragment fragment) {
        this.fragment = fragment;
    }

    public void load(final Listener listener) {
        ShareController share = (ShareController) ContextRegistry.get("share_context");
        share.queryPacketInfo(new PacketInfoListener() {
            @Override
            public void finish(ApiResponse<KSCommonEntity> response) {
                int code = response.getCode();
                if (code == 0) {
                    // The param may be any object; it is used through toString.
                    Object text = response.getData() != null ? response.getData().getParams("qrCode") : null;
                    Bitmap bitmap = text != null ? KeyboardUtil.createQrCode(text.toString()) : null;
                    if (bitmap != null) {
                        fragment.getPresenter().setQrText(text.toString());
                        fragment.getPresenter().setQrCode(bitmap);
                    } else {
                        // A success without usable text, or whose image couldn't be made, is
                        // reported as 1, and the presenter keeps its earlier values.
                        code = 1;
                    }
                }
                // Failure codes from the server pass through unchanged.
                listener.onLoaded(code);
            }
        });
    }
}
