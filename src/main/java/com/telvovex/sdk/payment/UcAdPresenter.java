/*
 * Fetches the ad entries for its AdDownloadContext host through an AdRepository and forwards the
 * result to an AdCallback through deliver. Code 0 yields a response carrying the server message
 * and items; any other code, or a failed request, yields the server's own code and message.
 */
package com.telvovex.sdk.payment;

import android.content.Context;

import com.telvovex.sdk.common.EntityTask;
import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.payment.callback.AdCallback;
import com.telvovex.sdk.payment.repository.AdRepository;
import com.nox.client.entity.KSAppActiveUcAdEntity;
import com.nox.client.entity.KSAppEntity;

/**
 * UC 广告位
 */
public class UcAdPresenter extends EntityTask<AdDownloadContext> {

    private AdRepository adRepository;

    public UcAdPresenter(AdDownloadContext host, Context context, KSAppEntity entity) {
        super(host, context, entity);
        // The repository is built from the host context rather than from a user session.
        adRepository = new AdRepository(host);
    }

    /**
     * 获取广告
     */
    public void loadAd(final AdCallback adCallback) {
        adRepository.queryAd(new ResponseCallback<KSAppActiveUcAdEntity>() {

            @Override
            public void onSuccess(PagedResponse<KSAppActiveUcAdEntity> response) {
                if (response.getCode() == 0) {
                    ApiResponse<KSAppActiveUcAdEntity> apiResponse = new ApiResponse<>(0, response.getMessage());
                    // Items are passed through as returned, without the empty-list substitution
                    // used by the discount and voucher calls.
                    apiResponse.setData(response.getItems());
                    deliver(adCallback, apiResponse);
                } else {
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(PagedResponse<KSAppActiveUcAdEntity> response) {
                // The failure path forwards the server's own code and message instead of a fixed
                // error code.
                ApiResponse<KSAppActiveUcAdEntity> apiResponse = new ApiResponse<>(response.getCode(),
                        response.getMessage());
                deliver(adCallback, apiResponse);
            }
        });
    }
}
