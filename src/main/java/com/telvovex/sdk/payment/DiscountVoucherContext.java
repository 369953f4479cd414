/*
 * Loads and consumes a user's discounts and vouchers through two repositories bound to the same
 * user session, and computes discounted prices. Each repository call wraps the reply into an
 * ApiResponse and passes it to the caller's callback through deliver. On code 0 that ApiResponse
 * has code 0, type 2 and the item list, with a null list replaced by an empty one. Any other code
 * goes down the failure path, which sends only an error code: 2101 for discount calls and 2301 for
 * voucher calls.
 */
package com.telvovex.sdk.payment;

import android.content.Context;

import com.telvovex.sdk.common.EntityTask;
import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.payment.callback.ConsumeCallback;
import com.telvovex.sdk.payment.callback.ConsumeDetailCallback;
import com.telvovex.sdk.payment.repository.DiscountRepository;
import com.telvovex.sdk.payment.repository.VoucherRepository;
import com.nox.client.entity.KSAppActiveDiscountUserEntity;
import com.nox.client.entity.KSAppActiveVoucherUserEntity;
import com.nox.client.entity.KSAppEntity;
import com.nox.client.entity.KSConsumeEntity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class DiscountVoucherContext extends EntityTask<WealthContext> {

    private List<KSAppActiveDiscountUserEntity> discountUsers;
    private DiscountRepository discountRepository;
    private VoucherRepository voucherRepository;

    public DiscountVoucherContext(WealthContext host, Context context, KSAppEntity entity) {
        super(host, context, entity);
        discountUsers = new ArrayList<>();
        // Both repositories are built from the same userSession, so discount and voucher calls act
        // for the same user.
        discountRepository = new DiscountRepository(userSession);
        voucherRepository = new VoucherRepository(userSession);
    }

    /**
     * The rate is a number of tenths: the result is price × 0.1 × rate rounded up to a whole unit,
     * e.g. price 999 with rate "8.5" gives 99.9 × 8.5 = 849.15, which becomes 850; rate "10"
     * returns the price unchanged. A rate that is not a decimal number makes the BigDecimal
     * constructor throw NumberFormatException.
     */
    public long calcDiscountPrice(long price, String rate) {
        BigDecimal amount = new BigDecimal(price);
        BigDecimal tenth = new BigDecimal("0.1");
        BigDecimal discount = new BigDecimal(rate);
        BigDecimal one = new BigDecimal("1");
        // Dividing by one with scale 0 and CEILING is what rounds the product up to a whole number
        // before longValue.
        return amount.multiply(tenth).multiply(discount).divide(one, 0, RoundingMode.CEILING).longValue();
    }

    /**
     * 获取已获优惠选项
     */
    public void loadDiscountUsers(int pageNum, int pageSize, final ConsumeCallback consumeCallback) {
        // Zero means "use the default": page 1 and page size 10; negative values are passed
        // through unchanged.
        if (pageNum == 0) pageNum = 1;
        if (pageSize == 0) pageSize = 10;
        KSAppActiveDiscountUserEntity entity = new KSAppActiveDiscountUserEntity();
        entity.setPageNum(pageNum);
        entity.setPageSize(pageSize);
        discountRepository.queryDiscounts(entity, new ResponseCallback<KSAppActiveDiscountUserEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSAppActiveDiscountUserEntity> response) {
                if (response.getCode() == 0) {
                    List<KSAppActiveDiscountUserEntity> data = response.getItems();
                    if (data == null) {
                        data = new ArrayList<>();
                    }
                    ApiResponse<KSAppActiveDiscountUserEntity> apiResponse = new ApiResponse<>(0);
                    apiResponse.setType(2);
                    apiResponse.setData(data);
                    deliver(consumeCallback, apiResponse);
                } else {
                    // A non-zero reply code reuses the failure handler, so the caller sees the
                    // same 2101 error as for a failed request.
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(PagedResponse<KSAppActiveDiscountUserEntity> response) {
                // error
                ApiResponse<KSAppActiveDiscountUserEntity> apiResponse = new ApiResponse<>(2101);
                deliver(consumeCallback, apiResponse);
            }
        });
    }

    /**
     * 获取代金券
     */
    public void loadVoucherUsers(int pageNum, int pageSize, final ConsumeDetailCallback consumeDetailCallback) {
        // Same defaults as the discount listing: page 1 and page size 10 when zero is given.
        if (pageNum == 0) pageNum = 1;
        if (pageSize == 0) pageSize = 10;
        KSAppActiveVoucherUserEntity entity = new KSAppActiveVoucherUserEntity();
        entity.setPageNum(pageNum);
        entity.setPageSize(pageSize);
        voucherRepository.queryVouchers(entity, new ResponseCallback<KSAppActiveVoucherUserEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSAppActiveVoucherUserEntity> response) {
                if (response.getCode() == 0) {
                    List<KSAppActiveVoucherUserEntity> data = response.getItems();
                    if (data == null) {
                        data = new ArrayList<>();
                    }
                    ApiResponse<KSAppActiveVoucherUserEntity> apiResponse = new ApiResponse<>(0);
                    apiResponse.setType(2);
                    apiResponse.setData(data);
                    deliver(consumeDetailCallback, apiResponse);
                } else {
                    // A non-zero reply code reuses the failure handler, so the caller sees the
                    // voucher error code 2301.
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(PagedResponse<KSAppActiveVoucherUserEntity> response) {
                //  error
                ApiResponse<KSAppActiveVoucherUserEntity> apiResponse = new ApiResponse<>(2301);
                deliver(consumeDetailCallback, apiResponse);
            }
        });

    }

    /**
     * 消费选项
     */
    public void consumeDiscount(KSConsumeEntity ksConsumeEntity, final ConsumeCallback consumeCallback) {
        KSAppActiveDiscountUserEntity entity = new KSAppActiveDiscountUserEntity();
        // Only the order id is copied from the consume request; no other field of ksConsumeEntity
        // reaches the repository.
        entity.setOrderId(ksConsumeEntity.getOrderId());
        discountRepository.consume(entity, new ResponseCallback<KSAppActiveDiscountUserEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSAppActiveDiscountUserEntity> response) {
                if (response.getCode() == 0) {
                    List<KSAppActiveDiscountUserEntity> data = response.getItems();
                    if (data == null) {
                        data = new ArrayList<>();
                    }
                    ApiResponse<KSAppActiveDiscountUserEntity> apiResponse = new ApiResponse<>(0);
                    apiResponse.setType(2);
                    apiResponse.setData(data);
                    deliver(consumeCallback, apiResponse);
                } else {
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(PagedResponse<KSAppActiveDiscountUserEntity> response) {
                // error
                ApiResponse<KSAppActiveDiscountUserEntity> apiResponse = new ApiResponse<>(2101);
                deliver(consumeCallback, apiResponse);
            }
        });
    }

    /**
     * 消费代金券
     */
    public void consumeVoucher(KSConsumeEntity ksConsumeEntity, final ConsumeDetailCallback consumeDetailCallback) {
        KSAppActiveVoucherUserEntity entity = new KSAppActiveVoucherUserEntity();
        // As with discounts, the voucher consume request carries only the order id.
        entity.setOrderId(ksConsumeEntity.getOrderId());
        voucherRepository.consume(entity, new ResponseCallback<KSAppActiveVoucherUserEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSAppActiveVoucherUserEntity> response) {
                if (response.getCode() == 0) {
                    List<KSAppActiveVoucherUserEntity> data = response.getItems();
                    if (data == null) {
                        data = new ArrayList<>();
                    }
                    ApiResponse<KSAppActiveVoucherUserEntity> apiResponse = new ApiResponse<>(0);
                    apiResponse.setType(2);
                    apiResponse.setData(data);
                    deliver(consumeDetailCallback, apiResponse);
                } else {
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(PagedResponse<KSAppActiveVoucherUserEntity> response) {
                // error
                ApiResponse<KSAppActiveVoucherUserEntity> apiResponse = new ApiResponse<>(2301);
                deliver(consumeDetailCallback, apiResponse);
            }
        });

    }

    /**
     * 获取优化项历史消费
     */
    public void loadDiscountHistory(int pageNum, int pageSize, final ConsumeCallback consumeCallback) {
        if (pageNum == 0) pageNum = 1;
        if (pageSize == 0) pageSize = 10;
        KSAppActiveDiscountUserEntity entity = new KSAppActiveDiscountUserEntity();
        entity.setPageNum(pageNum);
        entity.setPageSize(pageSize);
        // Uses the same request shape, reply handling and 2101 error as loadDiscountUsers, but
        // asks the repository for consumption history instead of available discounts.
        discountRepository.queryHistory(entity, new ResponseCallback<KSAppActiveDiscountUserEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSAppActiveDiscountUserEntity> response) {
                if (response.getCode() == 0) {
                    List<KSAppActiveDiscountUserEntity> data = response.getItems();
                    if (data == null) {
                        data = new ArrayList<>();
                    }
                    ApiResponse<KSAppActiveDiscountUserEntity> apiResponse = new ApiResponse<>(0);
                    apiResponse.setType(2);
                    apiResponse.setData(data);
                    deliver(consumeCallback, apiResponse);
                } else {
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(PagedResponse<KSAppActiveDiscountUserEntity> response) {
                // error
                ApiResponse<KSAppActiveDiscountUserEntity> apiResponse = new ApiResponse<>(2101);
                deliver(consumeCallback, apiResponse);
            }
        });
    }
}
