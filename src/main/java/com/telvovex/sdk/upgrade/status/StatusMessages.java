/*
 * Maps the upgrade and SDK status codes to the texts shown to the player. The table is filled once
 * when the class loads and is only read afterwards.
 */
package com.telvovex.sdk.upgrade.status;

import android.util.SparseArray;

/**
 * Messages of the upgrade status codes.
 */
public class StatusMessages {
    private static final SparseArray<String> MESSAGES = new SparseArray<String>();

    static {
        MESSAGES.put(1003, "SDK未初始化");
        MESSAGES.put(1903, "开始下载升级包");
        MESSAGES.put(1904, "升级包下载已结束");
        MESSAGES.put(1907, "暂无下载");
        MESSAGES.put(1908, "下载已暂停");
        MESSAGES.put(1909, "升级包已下载，正在安装");
        MESSAGES.put(1911, "升级包下载失败");
        MESSAGES.put(1912, "升级包文件不存在");
        MESSAGES.put(1914, "已取消强制升级");
        MESSAGES.put(1916, "升级包校验失败");
        MESSAGES.put(1917, "升级包下载出错");
        MESSAGES.put(1919, "存储空间不足，无法下载");
        MESSAGES.put(2001, "当前已是最新版本");
        MESSAGES.put(2003, "检查更新失败");
    }

    /**
     * A code missing from the table yields an empty message rather than null, so callers can set
     * the result directly.
     */
    public static String getMessage(int code) {
        return MESSAGES.get(code, "");
    }
}
