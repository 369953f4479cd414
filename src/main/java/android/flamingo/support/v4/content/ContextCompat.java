package android.flamingo.support.v4.content;

import android.content.Context;
import android.os.Process;

/**
 * {@link Context}的兼容类
 */
public class ContextCompat {

    /**
     * 检查当前进程是否持有某权限
     *
     * @return PackageManager.PERMISSION_GRANTED 或 PERMISSION_DENIED
     */
    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
