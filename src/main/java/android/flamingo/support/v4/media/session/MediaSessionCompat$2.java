/*
 * Defines a MediaSessionCompat.Callback subclass that only stores the session passed to its
 * constructor.
 */
package android.flamingo.support.v4.media.session;

class MediaSessionCompat$2 extends MediaSessionCompat.Callback {
    final MediaSessionCompat session;
    
    MediaSessionCompat$2(MediaSessionCompat session) {
        this.session = session;
    }
}
