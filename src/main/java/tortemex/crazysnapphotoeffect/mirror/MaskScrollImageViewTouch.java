/*
 * Keeps one matrix for the photo. fit sets it so the photo covers the view, centred, and
 * PostTranslate and Zoom add to it. Every change goes through changed, which sets the matrix on
 * the view. When a listener, a photo and a size are all present, changed also draws the photo
 * through the same matrix into a new view-sized bitmap and passes that on. A click reports the
 * view's id to mClickListener.
 */
package tortemex.crazysnapphotoeffect.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Holds the source photo under a matrix that pans and zooms it. Once laid out, and after every
 * pan or zoom, it hands mMoveListener a new bitmap of what it shows, at its own size; the
 * receiver owns that bitmap.
 */
public class MaskScrollImageViewTouch extends ImageView {

    /**
     * Optional; performClick passes it this view's id.
     */
    public OnCustomeClickListener mClickListener;
    public OnMoveListener mMoveListener;
    /**
     * The only record of where the photo sits. fit replaces it, and the other methods post onto
     * it.
     */
    private final Matrix photoMatrix = new Matrix();
    private Bitmap photo;

    public MaskScrollImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        photo = bm;
        super.setImageBitmap(bm);
        // Before the first layout the width is 0, and onSizeChanged fits the photo instead.
        if (getWidth() > 0) {
            fit();
        }
    }

    /**
     * Gestures come from the fragments, which call PostTranslate and Zoom; this view zooms on no
     * double tap of its own, so there is nothing to turn off.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /**
     * Moves the photo by dx, dy pixels.
     */
    public void PostTranslate(float dx, float dy) {
        // Posted after any scale already set, so dx and dy are in view pixels.
        photoMatrix.postTranslate(dx, dy);
        changed();
    }

    /**
     * Scales the photo by factor about the centre of the view.
     */
    public void Zoom(float factor) {
        // With a factor of 1.5, a point 100 px right of centre moves to 150 px right of centre.
        photoMatrix.postScale(factor, factor, getWidth() / 2f, getHeight() / 2f);
        changed();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs during layout, so the first bitmap is handed over just after it.
        post(new Runnable() {
            @Override
            public void run() {
                // fit sets the matrix afresh, so a size change drops any earlier pan or zoom.
                fit();
            }
        });
    }

    @Override
    public boolean performClick() {
        // The listener runs before any OnClickListener that super.performClick calls.
        if (mClickListener != null) {
            mClickListener.CustomeClick(getId());
        }
        return super.performClick();
    }

    /**
     * Scales the photo to fill the view, centred.
     */
    private void fit() {
        if (photo == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The larger ratio covers the view with no gaps. For example, a 400 by 200 view over a
        // 1000 by 1000 photo uses 0.4, giving 400 by 400 and cropping 100 px off the top and the
        // bottom.
        float scale = Math.max(getWidth() / (float) photo.getWidth(), getHeight() / (float) photo.getHeight());
        photoMatrix.setScale(scale, scale);
        photoMatrix.postTranslate((getWidth() - photo.getWidth() * scale) / 2f, (getHeight() - photo.getHeight() * scale) / 2f);
        changed();
    }

    private void changed() {
        setImageMatrix(photoMatrix);
        // Each pan or zoom step allocates a fresh ARGB bitmap at 4 bytes a pixel, which is 1.2 MB
        // for a 600 by 500 view.
        if (mMoveListener != null && photo != null && getWidth() > 0 && getHeight() > 0) {
            Bitmap shown = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            // FILTER_BITMAP_FLAG smooths the photo wherever the matrix scales it.
            new Canvas(shown).drawBitmap(photo, photoMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
            mMoveListener.onMove(shown);
        }
    }

    public interface OnCustomeClickListener {
        void CustomeClick(int position);
    }

    public interface OnMoveListener {
        void onMove(Bitmap bitmap);
    }
}
