package android.flamingo.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

/**
 * Extension to {@link DrawableWrapperDonut} that adds support for the following
 * {@link Drawable} APIs that were added in {@link android.os.Build.VERSION_CODES#HONEYCOMB}.
 *
 * <ul>
 * <li>{@link Drawable#jumpToCurrentState()}</li>
 * </ul>
 */
class DrawableWrapperHoneycomb extends DrawableWrapperDonut {
    DrawableWrapperHoneycomb(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void jumpToCurrentState() {
        mDrawable.jumpToCurrentState();
    }
}
