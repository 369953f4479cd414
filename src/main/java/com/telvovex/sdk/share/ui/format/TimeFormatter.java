/*
 * Static helpers for the share screens: they turn times, byte sizes, cent amounts and countdowns
 * into display text, tally and clear unread counts in message lists, and read flags and numbers
 * from values of unknown type. The amount formatters take their pattern from string resources
 * looked up by name, so each needs a Context; toInt and isNotEmpty are reused by the other
 * helpers.
 */
package com.telvovex.sdk.share.ui.format;

import android.content.Context;

import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSAppMsgUcEntity;
import com.nox.client.entity.KSUserEntity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 界面格式化与判断工具：时间、大小、金额、红点、用户状态。
 * Coins and money are kept in cents (100 = 1.00).
 */
public class TimeFormatter {

    /** 游客账号类型 */
    public static final int USER_TYPE_GUEST = 12;

    /**
     * No instances; every member is static.
     */
    private TimeFormatter() {
    }

    /**
     * 时间戳（毫秒）转为 yyyy-MM-dd HH:mm
     */
    public static String format(long time) {
        // A new formatter is made on each call because SimpleDateFormat holds mutable state; the
        // device's default time zone applies, so 0 in UTC+8 gives 1970-01-01 08:00.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    public static String format(Date time) {
        return format(time.getTime());
    }

    /**
     * 下载速率（字节/秒）
     */
    public static String format(float rate, Context context) {
        // The rate is truncated to whole bytes first: 1536.9 gives 1.5KB/s.
        return format((long) rate, context) + "/s";
    }

    /**
     * 字节数转为 B/KB/MB/GB；未知大小（负数）原样返回，由调用方替换。
     */
    public static String format(long bytes, Context context) {
        if (bytes < 0) {
            return String.valueOf(bytes);
        }
        // Example: 1023 gives 1023B, 1536 gives 1.5KB and 5242880 gives 5.0MB.
        DecimalFormat df = new DecimalFormat("0.0");
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024L * 1024) {
            return df.format(bytes / 1024.0) + "KB";
        } else if (bytes < 1024L * 1024 * 1024) {
            return df.format(bytes / (1024.0 * 1024)) + "MB";
        }
        return df.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
    }

    private static String cents(long value) {
        // Example: 1250 gives 12.50 and -1200 gives -12.00.
        return new DecimalFormat("0.00").format(value / 100.0);
    }

    /**
     * 抵扣金额，例如 -12.00元
     */
    public static String formatAmount(Context context, long amount) {
        // The named string resource is used as a format, with the cent text as its only argument.
        return context.getResources().getString(ResourceUtils.getStringId(context, "nox_fmt_amount"), cents(amount));
    }

    /**
     * 余额，例如 余额12.00元
     */
    public static String formatBalance(Context context, long balance) {
        return context.getResources().getString(ResourceUtils.getStringId(context, "nox_fmt_balance"), cents(balance));
    }

    /**
     * 金额，例如 12.00元
     */
    public static String formatCoin(Context context, long coin) {
        return context.getResources().getString(ResourceUtils.getStringId(context, "nox_fmt_coin"), cents(coin));
    }

    public static String formatCoin(Context context, Number coin) {
        // A null coin counts as zero.
        return formatCoin(context, coin == null ? 0L : coin.longValue());
    }

    /**
     * 折扣率（以“折”计，如 8.5 表示八五折），例如 8.5折
     */
    public static String formatCoin(Context context, String discountRate) {
        // The rate text is inserted as given, without parsing.
        return context.getResources().getString(ResourceUtils.getStringId(context, "nox_fmt_discount"), discountRate);
    }

    /**
     * 秒数转为 mm:ss
     */
    public static String formatSeconds(Context context, int seconds) {
        // Negative input shows as 00:00.
        if (seconds < 0) {
            seconds = 0;
        }
        // Example: 125 gives 02:05; minutes are not capped, so 6000 gives 100:00.
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 某类未读消息数（msgCount之和）
     */
    public static int countUnread(List<KSAppMsgUcEntity> list, int type) {
        int count = 0;
        if (list != null) {
            for (KSAppMsgUcEntity entity : list) {
                // An unreadable business type reads as -1 and an unreadable msgCount as 0;
                // negative counts add nothing.
                if (entity != null && toInt(entity.getBusinessType(), -1) == type) {
                    count += Math.max(0, toInt(entity.getMsgCount(), 0));
                }
            }
        }
        return count;
    }

    /**
     * 某类消息总数
     */
    public static int countAll(List<KSAppMsgUcEntity> list, int type) {
        // Returns the same msgCount sum as countUnread.
        return countUnread(list, type);
    }

    /**
     * 某类消息置为已读，返回新列表
     */
    public static List<KSAppMsgUcEntity> clearUnread(List<KSAppMsgUcEntity> list, int type) {
        List<KSAppMsgUcEntity> result = new ArrayList<KSAppMsgUcEntity>();
        if (list != null) {
            for (KSAppMsgUcEntity entity : list) {
                if (entity != null && toInt(entity.getBusinessType(), -1) == type) {
                    // Entities are changed in place, so items of the input list are zeroed too;
                    // only the list is new, and null entries are kept.
                    entity.setMsgCount(0);
                }
                result.add(entity);
            }
        }
        return result;
    }

    public static boolean isPhoneBound(KSUserEntity user) {
        return user != null && isNotEmpty(user.getTelephone());
    }

    public static boolean isGuest(KSUserEntity user) {
        // Only user type 12 counts; a null type is not a guest.
        return user != null && Integer.valueOf(USER_TYPE_GUEST).equals(user.getUserType());
    }

    public static boolean isNotEmpty(String text) {
        return text != null && text.trim().length() > 0;
    }

    public static boolean isTrue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            // Only "true" in any case or exactly "1" count; other objects, including null, are
            // false.
            return "true".equalsIgnoreCase((String) value) || "1".equals(value);
        }
        return false;
    }

    public static boolean isValidUrl(String url) {
        if (!isNotEmpty(url)) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.US);
        return (lower.startsWith("http://") || lower.startsWith("https://")) && lower.indexOf("://") + 3 < lower.length();
    }

    public static int toInt(Object value, int defaultValue) {
        if (value instanceof Number) {
            // Fractional numbers are truncated: 2.9 gives 2.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * 超过maxLength的部分以...代替
     */
    public static String truncate(String text, int maxLength) {
        // Example: ("abcdef", 3) gives "abc..."; a negative maxLength returns the text whole.
        if (text == null || maxLength < 0 || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength) + "...";
    }
}
