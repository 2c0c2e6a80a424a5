/*
 * Asks any app offering image content for one picture and decodes the returned Uri at full size.
 * The result is kept in the static originBitmap, and then EditActivity starts. A cancelled pick, a
 * result for another request, or a Uri that fails to decode leaves originBitmap unchanged and
 * stays on this screen.
 */
package tortemex.crazysnapphotoeffect.SplashExitForColor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import tortemex.crazysnapphotoeffect.Activities.EditActivity;
import tortemex.crazysnapphotoeffect.R;

/**
 * The start screen: its button asks the system picker for a photo, which the editor then opens
 * with.
 */
public class Splash2Activity extends AppCompatActivity {

    /**
     * The picked photo; every collage fragment shows it.
     */
    public static Bitmap originBitmap;
    /**
     * Pairs the pick request with its result in onActivityResult.
     */
    private static final int REQ_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash2);
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(Intent.createChooser(pick, getString(R.string.start)), REQ_PICK);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Uri is checked as well, since a RESULT_OK may come back without one.
        if (requestCode != REQ_PICK || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap picked = null;
        // try-with-resources closes the stream even if decoding throws. decodeStream reads the
        // whole picture with no downsampling.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            picked = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A failure to open or read leaves picked null, so the check below starts nothing.
            e.printStackTrace();
        }
        // A file that is no image decodes to null and opens nothing.
        if (picked != null) {
            originBitmap = picked;
            // The photo reaches the editor only through the static field; the intent carries no
            // extras.
            startActivity(new Intent(this, EditActivity.class));
        }
    }
}
