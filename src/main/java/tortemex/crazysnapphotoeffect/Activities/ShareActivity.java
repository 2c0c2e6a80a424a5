/*
 * Shows the bitmap that EditActivity left in its static finalEditedBitmapImage. A tap on share
 * sends the file at EditActivity._url to a chooser as a content Uri with read permission. Both
 * statics must be set before this screen starts, and nothing here checks them.
 */
package tortemex.crazysnapphotoeffect.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import tortemex.crazysnapphotoeffect.R;

/**
 * Shows the picture just saved by the editor and shares its file with other apps.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ((ImageView) findViewById(R.id.iv_saved)).setImageBitmap(EditActivity.finalEditedBitmapImage);
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A file:// Uri may not leave the app from SDK 24 on, so the file goes out through
                // the manifest's FileProvider.
                Uri uri = FileProvider.getUriForFile(ShareActivity.this,
                        getPackageName() + ".fileprovider", new File(EditActivity._url));
                // The type matches the .jpeg files that the save writes.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // Without this grant the receiving app could not open the content Uri.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser wraps the send intent, so the send intent itself travels as the
                // chooser's EXTRA_INTENT.
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        });
    }
}
