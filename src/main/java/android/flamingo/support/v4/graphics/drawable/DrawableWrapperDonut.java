/*
 * Wraps one Drawable and forwards drawing, bounds, alpha, color filter, state and size queries to
 * it. It registers itself as the inner drawable's callback, so invalidate and schedule requests
 * from the inner drawable are raised again as the wrapper's own.
 */
package android.flamingo.support.v4.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A {@link Drawable} that passes its calls on to the wrapped {@link #mDrawable}.
 */
class DrawableWrapperDonut extends Drawable implements Drawable.Callback {
    Drawable mDrawable;

    DrawableWrapperDonut(Drawable drawable) {
        mDrawable = drawable;
        if (drawable != null) {
            // A null drawable is stored as it is and gets no callback.
            drawable.setCallback(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        mDrawable.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The base Drawable calls this when setBounds changes the wrapper's bounds, so the inner
        // drawable is given the same rectangle.
        mDrawable.setBounds(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        mDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mDrawable.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return mDrawable.getOpacity();
    }

    @Override
    public boolean isStateful() {
        return mDrawable.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // The base setState calls this when the wrapper's state changes; the inner drawable's
        // result tells the caller whether the look changed and a redraw is needed.
        return mDrawable.setState(state);
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // The who argument is ignored: each request from the inner drawable is raised as the
        // wrapper's own, so the host sees only the wrapper.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
