package android.flamingo.support.v4.media.session;

/**
 * 媒体会话的兼容类
 */
public class MediaSessionCompat {

    /**
     * 接收媒体按键与传输控制的回调
     */
    public abstract static class Callback {
    }
}
