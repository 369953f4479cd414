/*
 * Holds the notice to show and whether the popup sizes itself to its content.
 */
package com.telvovex.sdk.share.ui.model;

import com.nox.client.entity.KSAppActiveLaunchEntity;

/**
 * 公告数据：要显示的活动（actUrl 为公告页面地址），以及公告是否按内容自适应高度（弹窗样式）。
 */
public class NoticePresenter {
    private KSAppActiveLaunchEntity notice;
    /**
     * Defaults to true, so height follows content until set otherwise.
     */
    private boolean autoHeight = true;

    /** 没有设置公告时返回空公告（没有地址，页面直接关闭） */
    public KSAppActiveLaunchEntity getNotice() {
        // Created on first read and kept, so later calls return the same object and changes to it
        // persist.
        if (notice == null) {
            notice = new KSAppActiveLaunchEntity();
        }
        return notice;
    }

    public void setNotice(KSAppActiveLaunchEntity notice) {
        this.notice = notice;
    }

    public boolean isAutoHeight() {
        return autoHeight;
    }

    public void setAutoHeight(boolean autoHeight) {
        this.autoHeight = autoHeight;
    }
}
