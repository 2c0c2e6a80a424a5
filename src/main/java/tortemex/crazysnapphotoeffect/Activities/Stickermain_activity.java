/*
 * Lists the files under assets/stickers as asset paths and shows them through FrameAdapter. A tap
 * decodes the chosen file into the static stickerbitmap, which the caller reads once this screen
 * has finished.
 */
package tortemex.crazysnapphotoeffect.Activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import tortemex.crazysnapphotoeffect.Adapters.FrameAdapter;
import tortemex.crazysnapphotoeffect.R;

/**
 * A grid of the stickers in assets/stickers. A tap keeps that sticker in stickerbitmap and
 * finishes with RESULT_OK; back finishes with the default RESULT_CANCELED.
 */
public class Stickermain_activity extends AppCompatActivity {

    /**
     * Outlives this screen and is replaced on each successful pick. A failed pick leaves the
     * previous sticker in it, so read it only after RESULT_OK.
     */
    public static Bitmap stickerbitmap;
    private final ArrayList<String> stickerList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickermain);
        try {
            // The paths keep the folder prefix, such as stickers/a.png, because both the adapter
            // and the tap open them by full asset path.
            for (String name : getAssets().list("stickers")) {
                stickerList.add("stickers/" + name);
            }
        } catch (IOException e) {
            // If the listing fails, the grid shows only what was added before the failure,
            // possibly nothing.
            e.printStackTrace();
        }
        GridView grid = (GridView) findViewById(R.id.gv_sticker);
        grid.setAdapter(new FrameAdapter(stickerList, this));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the same list the adapter shows, so the tapped thumbnail and
                // the decoded file always match.
                try (InputStream in = getAssets().open(stickerList.get(position))) {
                    stickerbitmap = BitmapFactory.decodeStream(in);
                    setResult(RESULT_OK);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // finish also runs after a failure, which leaves the default RESULT_CANCELED.
                finish();
            }
        });
    }
}
