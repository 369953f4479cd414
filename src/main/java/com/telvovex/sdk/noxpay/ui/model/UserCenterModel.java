/*
 * Holds the user center's data as plain fields that UserCenterController fills from server replies
 * and the cache, and that the screens read back. No setter checks its argument, and lists are kept
 * as passed. Several getters are second names for the same field: getQrCode and getGiftData both
 * return the packet info, getOrderData and getOrderExtra return the order page and its count, and
 * getExclusiveData returns the exclusive list.
 */
package com.telvovex.sdk.noxpay.ui.model;

import com.telvovex.sdk.config.entity.NoxConfigEntity;
import com.telvovex.sdk.share.ui.format.TimeFormatter;
import com.nox.client.entity.KSAppActiveUcAdEntity;
import com.nox.client.entity.KSAppMsgUcEntity;
import com.nox.client.entity.KSAppUserExclusiveEntity;
import com.nox.client.entity.KSBalanceEntity;
import com.nox.client.entity.KSCommonEntity;
import com.nox.client.entity.KSMyOrderEntity;
import com.nox.client.entity.KSQrEntity;
import com.nox.client.entity.KSUserEntity;

import java.util.List;

/**
 * 个人中心数据：缓存或网络加载的结果，界面从这里读取。
 */
public class UserCenterModel {
    /** 礼券红点的消息类型 */
    public static final int DOT_TICKET = 5;

    /**
     * Set from the cache lookup or the config context, and the source of getContacts.
     */
    private NoxConfigEntity config;
    private KSUserEntity user;
    private KSBalanceEntity balance;
    private List<KSAppUserExclusiveEntity> exclusiveList;
    /**
     * Dots of all business types; markDotsRead walks this list, and getTicketCount counts only the
     * ticket ones.
     */
    private List<KSAppMsgUcEntity> dotList;
    /** 游戏包信息，params["qrCode"] 为下载二维码文本 */
    private KSCommonEntity packetInfo;
    /** 激活信息 */
    private KSQrEntity active;
    /**
     * Can be null after a successful load whose reply had no list.
     */
    private List<KSAppActiveUcAdEntity> ads;
    private List<KSMyOrderEntity> orderList;
    /**
     * Boxed so that null means not loaded; the controller sets it to the server's total or to the
     * size of the first page.
     */
    private Integer orderCount;
    /** 已读状态要保存到服务器时的消息实体 */
    private KSAppMsgUcEntity msgEntity;

    public NoxConfigEntity getConfig() {
        return config;
    }

    public void setConfig(NoxConfigEntity config) {
        this.config = config;
    }

    public KSUserEntity getUser() {
        return user;
    }

    public void setUser(KSUserEntity user) {
        this.user = user;
    }

    public KSBalanceEntity getBalance() {
        return balance;
    }

    public void setBalance(KSBalanceEntity balance) {
        this.balance = balance;
    }

    public List<KSAppUserExclusiveEntity> getExclusiveList() {
        return exclusiveList;
    }

    public void setExclusiveList(List<KSAppUserExclusiveEntity> exclusiveList) {
        this.exclusiveList = exclusiveList;
    }

    public List<KSAppMsgUcEntity> getDotList() {
        return dotList;
    }

    public void setDotList(List<KSAppMsgUcEntity> dotList) {
        this.dotList = dotList;
    }

    /** 未读礼券数 */
    public int getTicketCount() {
        // Hands dotList to TimeFormatter.countUnread with DOT_TICKET as the type, even while the
        // list is still null.
        return TimeFormatter.countUnread(dotList, DOT_TICKET);
    }

    /**
     * Returns the packet info, not a QR entity; the activation QR entity is kept in active.
     */
    public KSCommonEntity getQrCode() {
        return packetInfo;
    }

    public void setPacketInfo(KSCommonEntity packetInfo) {
        this.packetInfo = packetInfo;
    }

    /** 礼包页面使用的游戏包信息 */
    public KSCommonEntity getGiftData() {
        return packetInfo;
    }

    public KSQrEntity getActive() {
        return active;
    }

    public void setActive(KSQrEntity active) {
        this.active = active;
    }

    public List<KSAppActiveUcAdEntity> getAds() {
        return ads;
    }

    public void setAds(List<KSAppActiveUcAdEntity> ads) {
        this.ads = ads;
    }

    public List<KSMyOrderEntity> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<KSMyOrderEntity> orderList) {
        this.orderList = orderList;
    }

    public Integer getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(Integer orderCount) {
        this.orderCount = orderCount;
    }

    /** 订单页面的首页订单 */
    public List<KSMyOrderEntity> getOrderData() {
        return orderList;
    }

    /** 订单总数 */
    public Integer getOrderExtra() {
        return orderCount;
    }

    /** 专享币列表页面的数据 */
    public List<KSAppUserExclusiveEntity> getExclusiveData() {
        return exclusiveList;
    }

    public KSAppMsgUcEntity getMsgEntity() {
        return msgEntity;
    }

    public void setMsgEntity(KSAppMsgUcEntity msgEntity) {
        this.msgEntity = msgEntity;
    }

    /** 客服联系方式，来自应用配置 */
    public String getContacts() {
        // Null until a config is set, or when the config holds no contacts.
        return config != null ? config.getContacts() : null;
    }
}
