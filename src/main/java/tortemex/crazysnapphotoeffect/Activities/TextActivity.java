/*
 * On done, reads the trimmed text and draws it once, white with a black shadow at 48dp. The bitmap
 * is sized from the paint's measured width and font metrics. The result is left in the static
 * finalBitmapText.
 */
package tortemex.crazysnapphotoeffect.Activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import tortemex.crazysnapphotoeffect.R;

/**
 * Renders the typed text onto a transparent bitmap just big enough for it, kept in
 * finalBitmapText, and finishes with RESULT_OK; with no text it finishes with nothing.
 */
public class TextActivity extends AppCompatActivity {

    public static Bitmap finalBitmapText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        final EditText et_text = (EditText) findViewById(R.id.et_text);
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input of only spaces counts as empty. No bitmap is made in that
                // case, and the result stays RESULT_CANCELED.
                String text = et_text.getText().toString().trim();
                if (!text.isEmpty()) {
                    finalBitmapText = textBitmap(text);
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }

    private Bitmap textBitmap(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(4, 2, 2, Color.BLACK);
        // The size is scaled by density, so on a 2.0 screen the text is 96 px.
        paint.setTextSize(48 * getResources().getDisplayMetrics().density);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int pad = 6;
        // Width is the measured text plus 6 px each side. For example, a word 100.3 px wide rounds
        // up to 101 and gives 113.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)) + 2 * pad,
                (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * pad, Bitmap.Config.ARGB_8888);
        // The baseline sits at pad minus ascent, and ascent is negative. With an ascent of -40 the
        // baseline is at 46, which puts the top of the tallest glyphs 6 px below the edge.
        new Canvas(bitmap).drawText(text, pad, pad - metrics.ascent, paint);
        return bitmap;
    }
}
