/*
 * Checks, under Robolectric, the save path of an EditActivity opened through Editor.open. One save
 * writes a single JPEG into the Glob.app_name folder of external storage, announces it to the
 * media scanner and opens ShareActivity, whose share button sends a content Uri. Other cases cover
 * what happens when the folder cannot be written and when the storage permission is missing. The
 * last case traces how CropBitmapTransparency trims a bitmap.
 */
package tortemex.crazysnapphotoeffect.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import tortemex.crazysnapphotoeffect.Editor;
import tortemex.crazysnapphotoeffect.Glob;
import tortemex.crazysnapphotoeffect.R;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    /**
     * The folder the save writes to. The tests assume it is absent or empty when each test starts.
     */
    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), Glob.app_name);
    }

    @Test
    public void saveWritesTheCroppedPictureAndSharesIt() {
        // The permission must be granted before the click, or the save only asks for it, as the
        // third test checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditActivity edit = Editor.open();
        // The view whose size the saved JPEG must match.
        View picture = edit.findViewById(R.id.save_layout);
        edit.findViewById(R.id.save).performClick();

        File[] saved = folder().listFiles();
        assertEquals(1, saved.length);
        // The name is eight digits, an underscore, six digits and .jpeg, such as
        // 12345678_123456.jpeg.
        assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}\\.jpeg"));
        // _url must name the saved file, because ShareActivity shares that path.
        assertEquals(saved[0].getPath(), EditActivity._url);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(picture.getWidth(), jpeg.getWidth());
        assertEquals(picture.getHeight(), jpeg.getHeight());
        int pixel = jpeg.getPixel(jpeg.getWidth() / 4, jpeg.getHeight() / 4);
        // A point a quarter in from the top left must read strongly red. The loose bounds leave
        // room for JPEG loss.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
        // The first broadcast must be the scanner request for exactly that file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());

        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        // The share screen is built from the very intent the editor started.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        ImageView shown = (ImageView) share.findViewById(R.id.iv_saved);
        assertEquals(EditActivity.finalEditedBitmapImage, ((BitmapDrawable) shown.getDrawable()).getBitmap());
        share.findViewById(R.id.share).performClick();
        // The started activity is the chooser, and the send intent sits inside it as EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a content Uri whose path ends in the saved file's name, not a file
        // Uri.
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith(saved[0].getName()));
    }

    @Test
    public void aSaveThatCannotBeWrittenSaysSoAndOpensNoShareScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditActivity edit = Editor.open();
        // A plain file in place of the folder makes the write fail.
        assertTrue(folder().createNewFile());
        edit.findViewById(R.id.save).performClick();
        assertEquals(edit.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        // A failed save shows the toast and must start no share screen.
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void withoutStoragePermissionSaveOnlyAsksForIt() {
        EditActivity edit = Editor.open();
        edit.findViewById(R.id.save).performClick();
        // Nothing is written until permission is given.
        assertFalse(folder().exists());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(edit).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(edit).getNextStartedActivity().getAction());
        // The permission request is the only activity started; a second poll finds none.
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void croppingTrimsTransparentEdgesAndGivesNothingForAnEmptyPicture() {
        EditActivity edit = Editor.open();
        // A new ARGB bitmap is fully transparent, so cropping it gives null.
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        assertNull(edit.CropBitmapTransparency(bitmap));
        bitmap.setPixel(3, 2, Color.BLUE);
        bitmap.setPixel(15, 7, Color.BLUE);
        // The pixels at (3,2) and (15,7) bound the crop: width 15 - 3 + 1 = 13, height 7 - 2 + 1 =
        // 6. The result's top left pixel is the one that was at (3,2).
        Bitmap cropped = edit.CropBitmapTransparency(bitmap);
        assertEquals(13, cropped.getWidth());
        assertEquals(6, cropped.getHeight());
        assertEquals(Color.BLUE, cropped.getPixel(0, 0));
    }
}
