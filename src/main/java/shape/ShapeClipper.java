/*
 * Keeps a clip path for a view's shape in step with its bounds and ShapeAppearanceModel, and runs
 * a draw callback with that path clipped on the canvas. Each setter stores its value, rebuilds the
 * path where it can and asks the subclass to invalidateClip. create picks the subclass by SDK
 * level, and the subclass's canClipPath decides whether drawClipped clips at all.
 */
package shape;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;

import tempSnapshot.ShapeDrawing;

public abstract class ShapeClipper
{
    boolean clipEnabled;
    boolean forceCompatClip;
    RectF bounds;
    ShapeAppearanceModel shapeAppearanceModel;
    final Path clipPath;

    /**
     * Zero width or height still counts as valid; only inverted bounds are rejected.
     */
    private boolean hasValidBounds() {
        RectF bounds = this.bounds;
        return bounds.left <= bounds.right && bounds.top <= bounds.bottom;
    }

    abstract void invalidateClip(View view);

    abstract boolean canClipPath();

    /**
     * With inverted bounds or no model the path is left as it was, keeping its previous contents.
     */
    private void updateClipPath() {
        if(this.hasValidBounds()) {
            if(this.shapeAppearanceModel != null) {
                ShapePathProvider.getInstance().calculatePath(this.shapeAppearanceModel, 1.0F, this.bounds, this.clipPath);
            }
        }
    }

    public static ShapeClipper create(View view) {
        int sdkInt = Build.VERSION.SDK_INT;
        // SDK 33 and up, 22 to 32, and below 22 each get their own subclass; only the first two
        // receive the view.
        if(sdkInt >= 33) {
            return new ClipperApi33(view);
        } else {
            return sdkInt >= 22?new ClipperApi22(view):new ClipperFallback();
        }
    }

    public void drawClipped(Canvas canvas, ShapeDrawing.DrawCallback callback) {
        // save and restore confine the clip to the callback; an empty path draws without clipping.
        if(this.canClipPath() && !this.clipPath.isEmpty()) {
            canvas.save();
            canvas.clipPath(this.clipPath);
            callback.run(canvas);
            canvas.restore();
        } else {
            callback.run(canvas);
        }
    }

    public void setBounds(View view, RectF bounds) {
        // Stores the caller's RectF object, not a copy, so later edits to it reach the path only
        // at the next setter call.
        this.bounds = bounds;
        this.updateClipPath();
        this.invalidateClip(view);
    }

    public void setShapeAppearanceModel(View view, ShapeAppearanceModel shapeAppearanceModel) {
        this.shapeAppearanceModel = shapeAppearanceModel;
        this.updateClipPath();
        this.invalidateClip(view);
    }

    public void setClipEnabled(View view, boolean clipEnabled) {
        // Invalidates only on an actual change, unlike setForceCompatClip, which always
        // invalidates.
        if(clipEnabled != this.clipEnabled) {
            this.clipEnabled = clipEnabled;
            this.invalidateClip(view);
        }
    }

    public void setForceCompatClip(View view, boolean forceCompatClip) {
        this.forceCompatClip = forceCompatClip;
        this.invalidateClip(view);
    }

    public ShapeClipper() {
        this.clipEnabled = false;
        this.forceCompatClip = false;
        this.bounds = new RectF();
        this.clipPath = new Path();
    }
}
