/*
 * Supplies an ImageView as the sticker's main view and passes bitmaps to it, fitted inside the
 * sticker's frame.
 */
package tortemex.crazysnapphotoeffect.Demotextsticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * A sticker that shows a bitmap: a picked sticker or rendered text.
 */
public class StickerImageView extends DemoStickerView {

    private ImageView imageView;

    public StickerImageView(Context context, OnTouchSticker onTouchSticker) {
        super(context, onTouchSticker);
    }

    @Override
    protected View getMainView() {
        // Assigned here because the parent constructor calls getMainView. The field has no
        // initializer that could overwrite it afterwards.
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
