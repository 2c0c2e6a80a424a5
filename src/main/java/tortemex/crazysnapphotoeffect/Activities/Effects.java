/*
 * Builds one colour matrix and sets it as the ImageView's filter, so only the drawn pixels change
 * and the bitmap itself stays as it was.
 */
package tortemex.crazysnapphotoeffect.Activities;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * Colour effects set on an ImageView itself, so they stay when its bitmap is swapped.
 */
public class Effects {

    /**
     * Sepia: grey first, then a warm brown tint.
     */
    public static void applyEffect12(ImageView imageView) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrix tint = new ColorMatrix();
        tint.setScale(1f, 0.85f, 0.65f, 1f);
        // postConcat applies the tint after the grey step. For example, a pixel greyed to 200 ends
        // as 200, 170, 130.
        matrix.postConcat(tint);
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
