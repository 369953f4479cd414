/*
 * Holds the state of one order on the payment screen: the order entity, the user's balance, the
 * rebate and exclusive credit, the voucher and discount lists, and which of them the user picked.
 * The select methods either reset the order to its full coin price or hand it to the registered
 * payment view, which returns the entity that replaces it. A positive pick also clears the keys of
 * the other two offer kinds, so only one of voucher, discount or exclusive key is left set. The
 * three compute methods must run in order: exclusive deduct, then balance deduct, then remaining
 * pay, since each reads the results of the ones before it.
 */
package com.telvovex.sdk.payment.ui.model;

import com.telvovex.sdk.common.cache.ContextCache;
import com.telvovex.sdk.config.entity.NoxConfigEntity;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.payment.PaymentView;
import com.nox.client.entity.KSAppActiveConsumeRebateEntity;
import com.nox.client.entity.KSAppActiveDiscountUserEntity;
import com.nox.client.entity.KSAppActiveVoucherUserEntity;
import com.nox.client.entity.KSAppUserExclusiveEntity;
import com.nox.client.entity.KSBalanceEntity;
import com.nox.client.entity.KSConsumeEntity;

import java.io.Serializable;
import java.util.List;

public class ConsumeState implements Serializable {
    private static final String TAG = ConsumeState.class.getName();
    private NoxConfigEntity config;
    private KSBalanceEntity balance;
    private KSAppActiveConsumeRebateEntity rebate;
    private KSConsumeEntity consume;
    private List<KSAppActiveVoucherUserEntity> vouchers;
    private List<KSAppActiveDiscountUserEntity> discounts;
    private KSAppUserExclusiveEntity exclusive;
    private long exclusiveDeduct;
    private long balanceDeduct;
    private long remainingPay;
    /**
     * Raw indexes of the last pick, kept even when negative, since a negative index is how "no
     * discount" or "no voucher" is chosen.
     */
    private int discountIndex, voucherIndex;
    /**
     * Starts as INITIAL, which isSelectionMade counts as a choice already made.
     */
    private SelectionType selectionType = SelectionType.INITIAL;

    public NoxConfigEntity getConfig() {
        return config;
    }

    public KSBalanceEntity getBalance() {
        return balance;
    }

    public void selectDiscount(int index) {
        // A negative index or an empty list means no discount: the index is still stored, and the
        // payable amount goes back to the full order coin.
        if (index < 0 || discounts.size() <= 0) {
            discountIndex = index;
            consume.setDisKey(null);
            consume.setPayedMoney(consume.getOrderCoin());
        } else {
            discountIndex = index;
            // The payment view is looked up by key each time; the entity it returns replaces the
            // current order, so the keys below are cleared on the new entity.
            PaymentView paymentView = (PaymentView) ContextRegistry.get("wealth_context");
            setConsume(paymentView.applyDiscount(consume, discounts.get(index)));
            consume.setVoucherKey(null);
            consume.setExKey(null);
        }
    }

    public void setConfig(NoxConfigEntity config) {
        this.config = config;
    }

    public void setSelectionType(SelectionType selectionType) {
        this.selectionType = selectionType;
    }

    public void setRebate(KSAppActiveConsumeRebateEntity rebate) {
        this.rebate = rebate;
    }

    public void setExclusive(KSAppUserExclusiveEntity exclusive) {
        this.exclusive = exclusive;
    }

    public void setBalance(KSBalanceEntity balance) {
        this.balance = balance;
        // A null balance only clears the field; the cache keeps whatever balance was put there
        // before.
        if (balance != null) {
            ContextCache.getInstance().putObject("CACHE_KEY_BALANCE", balance);
        }
    }

    public void setConsume(KSConsumeEntity consume) {
        this.consume = consume;
    }

    public void setVouchers(List<KSAppActiveVoucherUserEntity> vouchers) {
        this.vouchers = vouchers;
    }

    public void selectExclusive(boolean selected) {
        // Picking the exclusive credit resets the payable amount to the full order coin and drops
        // any voucher or discount key, undoing an earlier discount or voucher price.
        if (exclusive != null && selected) {
            consume.setExKey(exclusive.getExKey());
            consume.setPayedMoney(consume.getOrderCoin());
            consume.setVoucherKey(null);
            consume.setDisKey(null);
        } else {
            // 不使用独代
            consume.setExKey(null);
            // Turning the exclusive credit off leaves voucher and discount keys as they are and
            // only resets the payable amount.
            consume.setPayedMoney(consume.getOrderCoin());
        }
    }

    public KSConsumeEntity getConsume() {
        return consume;
    }

    public void selectVoucher(int index) {
        // Same rule as selectDiscount: a negative index or an empty list clears only the voucher
        // key and restores the full price.
        if (index < 0 || vouchers.size() <= 0) {
            voucherIndex = index;
            consume.setVoucherKey(null);
            consume.setPayedMoney(consume.getOrderCoin());
        } else {
            voucherIndex = index;
            PaymentView paymentView = (PaymentView) ContextRegistry.get("wealth_context");
            setConsume(paymentView.applyVoucher(consume, vouchers.get(index)));
            consume.setDisKey(null);
            consume.setExKey(null);
        }
    }

    public void setDiscounts(List<KSAppActiveDiscountUserEntity> discounts) {
        this.discounts = discounts;
    }

    public boolean isAvailable(SelectionType selectionType) {
        // INITIAL, NONE and NOT_USED fall through to false.
        switch (selectionType) {
            case VOUCHER:
                return vouchers != null && vouchers.size() > 0;
            case DISCOUNT:
                return discounts != null && discounts.size() > 0;
            case EXCLUSIVE:
                // An exclusive entry with zero or negative coin does not count as available.
                return exclusive != null && exclusive.getExCoin() > 0;
            default:
                break;
        }
        return false;
    }

    /**
     * 返回上次选项菜单使用的选项
     *
     * @return SelectionType 初始状态，独代，代金券，礼券
     */
    public SelectionType getSelectionType() {
        return selectionType;
    }

    /**
     * 判断用户是否完成了必须选择
     *
     * @return true用户完成了必须选择，false用户未作必选择
     */
    public boolean isSelectionMade() {
        // Only NONE and NOT_USED count as no choice; INITIAL, VOUCHER, DISCOUNT and EXCLUSIVE all
        // count as made.
        return selectionType != SelectionType.NOT_USED && selectionType != SelectionType.NONE;
    }

    public List<KSAppActiveVoucherUserEntity> getVouchers() {
        return vouchers;
    }

    public List<KSAppActiveDiscountUserEntity> getDiscounts() {
        return discounts;
    }

    public KSAppUserExclusiveEntity getExclusive() {
        return exclusive;
    }

    public KSAppActiveConsumeRebateEntity getRebate() {
        return rebate;
    }

    public int getDiscountIndex() {
        return discountIndex;
    }

    public int getVoucherIndex() {
        return voucherIndex;
    }

    /**
     * 计算独代抵扣额（独代余额大于订单金额则按订单金额抵扣，不进行分摊）
     */
    public void computeExclusiveDeduct() {
        // The deduct is non-zero only when an exclusive key is set on the order, as
        // selectExclusive(true) does.
        if (consume != null &&
                exclusive != null &&
                consume.getExKey() != null) {
            if (exclusive.getExCoin() > 0) {
                // The deduct is capped at the order coin: credit 300 on an order of 200 gives 200,
                // credit 100 gives 100.
                exclusiveDeduct = exclusive.getExCoin() >= consume.getOrderCoin() ? consume.getOrderCoin() : exclusive.getExCoin();
            } else { // 独代余额为0
                exclusiveDeduct = 0;
            }
        } else {
            exclusiveDeduct = 0;
        }
    }

    /**
     * 计算余额抵扣额（余额大于订单金额则按订单金额抵扣，不进行分摊）
     */
    public void computeBalanceDeduct() {
        if (balance == null || consume == null) {
            balanceDeduct = 0;
            return;
        }
        // The balance covers only what the exclusive credit left: payed money 500 with exclusive
        // deduct 200 leaves 300; a balance of 120 then gives 120, a balance of 400 gives 300.
        long realPayedCoin = consume.getPayedMoney() - exclusiveDeduct;
        balanceDeduct = balance.getBalanceCoin() < realPayedCoin ? balance.getBalanceCoin() : realPayedCoin;
    }

    /**
     * 计算订单使用独代和余额抵扣后的剩余待付款项
     */
    public void computeRemainingPay() {
        // With the numbers above, 500 - 200 - 120 leaves 180 to pay; a result below zero is
        // clamped to zero.
        remainingPay = consume.getPayedMoney() - exclusiveDeduct - balanceDeduct;
        remainingPay = remainingPay > 0 ? remainingPay : 0;
    }

    public long getExclusiveDeduct() {
        return exclusiveDeduct;
    }

    public long getBalanceDeduct() {
        return balanceDeduct;
    }

    public long getRemainingPay() {
        return remainingPay;
    }

    /**
     * 判断充值订单
     *
     * @return true是充值页订单，false是购物页订单
     */
    public boolean isRechargePayment() {
        // Payed type 25 or 26 marks a recharge order; any other type is a shopping order.
        return (consume.getPayedType().intValue() == 25 || consume.getPayedType().intValue() == 26);
    }

    /**
     * 判断固定币值订单
     *
     * @return true是固定币值订单，false是浮动币值订单
     */
    public boolean isFixedPayment() {
        return consume.getPayedType().intValue() == 27;
    }

    /**
     * 判断订单是否含有返利规则
     *
     * @return true含有返利规则，false没有返利规则
     */
    public boolean hasRebateRule() {
        // A rule counts only when it is non-null and non-empty.
        return rebate != null &&
                rebate.getRule() != null &&
                rebate.getRule().length() > 0;
    }

    public enum SelectionType {
        INITIAL, VOUCHER, DISCOUNT, EXCLUSIVE, NONE, NOT_USED
    }
}
