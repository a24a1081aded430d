/*
 * Forwards drawing, sizing, state, tint and hotspot calls to an inner Drawable that can be swapped
 * at runtime. The wrapper registers itself as the inner drawable's callback and passes that
 * drawable's invalidate and schedule requests on through its own callback, using invalidateSelf,
 * scheduleSelf and unscheduleSelf. Bounds and level changes made on the wrapper are pushed down to
 * the inner drawable. Nearly every override dereferences the inner drawable directly, so one must
 * be set before the wrapper is drawn or queried.
 */
package drawable.wrapper;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Wrapped {@link Drawable} instance.
 */
public class WrappedDrawable extends Drawable implements Drawable.Callback {

    /**
     * The wrapped {@link Drawable} instance.
     */
    private Drawable wrappedDrawable;

    /**
     * Construct with the {@link Drawable} instance to be wrapped.
     *
     * @param drawable the {@link Drawable} instance to be wrapped.
     */
    public WrappedDrawable(Drawable drawable) {
        setWrappedDrawable(drawable);
    }

    /**
     * Set the {@link Drawable} instance to be wrapped.
     *
     * @param drawable the {@link Drawable} instance to be wrapped.
     */
    public void setWrappedDrawable(@Nullable Drawable drawable) {
        // Detaching the old drawable first stops it from invalidating or scheduling through this
        // wrapper after it has been replaced.
        if (wrappedDrawable != null) {
            wrappedDrawable.setCallback(null);
        }

        wrappedDrawable = drawable;

        if (wrappedDrawable != null) {
            // Registering as the callback is what lets invalidateDrawable and scheduleDrawable
            // below receive the inner drawable's requests.
            wrappedDrawable.setCallback(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void draw(@NonNull Canvas canvas) {
        wrappedDrawable.draw(canvas);
    }

    @Override
    public int getChangingConfigurations() {
        return wrappedDrawable.getChangingConfigurations();
    }

    @Override
    public Drawable getCurrent() {
        // Returns the inner drawable's current drawable, not this wrapper.
        return wrappedDrawable.getCurrent();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrappedDrawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return wrappedDrawable.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return wrappedDrawable.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return wrappedDrawable.getMinimumWidth();
    }

    @Override
    public int getOpacity() {
        return wrappedDrawable.getOpacity();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return wrappedDrawable.getPadding(padding);
    }

    @Override
    public int[] getState() {
        return wrappedDrawable.getState();
    }

    @Override
    public Region getTransparentRegion() {
        return wrappedDrawable.getTransparentRegion();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void invalidateDrawable(Drawable who) {
        // The who argument is ignored, so any invalidation from the inner drawable becomes an
        // invalidation of this wrapper, which Drawable hands to the wrapper's own callback.
        invalidateSelf();
    }

    @Override
    public boolean isAutoMirrored() {
        // DrawableCompat is used here and for the tint and hotspot calls so that these calls also
        // work on platform levels where the plain Drawable methods are missing.
        return DrawableCompat.isAutoMirrored(wrappedDrawable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isStateful() {
        return wrappedDrawable.isStateful();
    }

    @Override
    public void jumpToCurrentState() {
        wrappedDrawable.jumpToCurrentState();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        // Keeps the inner drawable in the same rectangle as the wrapper; without this it would
        // keep drawing at its old bounds.
        wrappedDrawable.setBounds(bounds);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean onLevelChange(int level) {
        // Returning the inner result tells Drawable.setLevel whether the wrapper needs to
        // invalidate.
        return wrappedDrawable.setLevel(level);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAlpha(int alpha) {
        wrappedDrawable.setAlpha(alpha);
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        DrawableCompat.setAutoMirrored(wrappedDrawable, mirrored);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        wrappedDrawable.setChangingConfigurations(configs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        wrappedDrawable.setColorFilter(colorFilter);
    }

    @Override
    public void setDither(boolean dither) {
        wrappedDrawable.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        wrappedDrawable.setFilterBitmap(filter);
    }

    @Override
    public void setHotspot(float x, float y) {
        DrawableCompat.setHotspot(wrappedDrawable, x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(wrappedDrawable, left, top, right, bottom);
    }

    @Override
    public boolean setState(int[] stateSet) {
        return wrappedDrawable.setState(stateSet);
    }

    @Override
    public void setTint(int tintColor) {
        DrawableCompat.setTint(wrappedDrawable, tintColor);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        DrawableCompat.setTintList(wrappedDrawable, tint);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(wrappedDrawable, tintMode);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // The non-short-circuit | makes sure both the wrapper and the inner drawable get the
        // visibility change, and the result is true if either one changed.
        return super.setVisible(visible, restart) | wrappedDrawable.setVisible(visible, restart);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        // Like scheduleDrawable, this ignores who and acts through the wrapper's own callback.
        unscheduleSelf(what);
    }

}
