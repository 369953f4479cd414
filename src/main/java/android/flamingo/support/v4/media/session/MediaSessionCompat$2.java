package android.flamingo.support.v4.media.session;

class MediaSessionCompat$2 extends MediaSessionCompat.Callback {
    final MediaSessionCompat this$0;
    
    MediaSessionCompat$2(MediaSessionCompat session) {
        this.this$0 = session;
    }
}
