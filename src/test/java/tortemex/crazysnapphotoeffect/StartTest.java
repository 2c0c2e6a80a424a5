/*
 * Robolectric tests of the start flow. They launch the activity the manifest marks as the
 * launcher, tap start, and feed back pick results. A PNG result must set
 * Splash2Activity.originBitmap and start EditActivity showing that bitmap in the first collage. A
 * cancelled or undecodable result must start nothing and leave the bitmap null. file writes the
 * bytes to the cache directory and gives a file Uri for the result intent.
 */
package tortemex.crazysnapphotoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import tortemex.crazysnapphotoeffect.Activities.EditActivity;
import tortemex.crazysnapphotoeffect.SplashExitForColor.activity.Splash2Activity;
import tortemex.crazysnapphotoeffect.fragment.Collage_1;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the launcher as the system does, taps start and returns what it asked to pick. */
    private ShadowActivity launch() throws Exception {
        // Looks up the launcher intent through the package manager, so the test starts whatever
        // activity the manifest declares.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity launched = Robolectric.buildActivity(start, launcher).setup().get();
        launched.findViewById(R.id.start).performClick();
        return shadowOf(launched);
    }

    private Uri file(String name, byte[] data) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void pickedPhotoOpensTheEditorInTheFirstCollage() throws Exception {
        ShadowActivity shadow = launch();
        // The recorded start is a chooser, and the real pick intent is inside it under
        // EXTRA_INTENT.
        Intent chooser = shadow.peekNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A 40x30 PNG is used; the width check of 40 below shows it was decoded from the file.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file("photo.png", png.toByteArray())));

        Intent editor = shadow.getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(40, Splash2Activity.originBitmap.getWidth());
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, editor).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Collage_1 collage = (Collage_1) edit.getFragmentManager().findFragmentById(R.id.container);
        ImageView touchView = (ImageView) collage.getView().findViewById(R.id.mainTouchView);
        // The first collage's mainTouchView must show the very bitmap the pick stored.
        assertEquals(Splash2Activity.originBitmap, ((BitmapDrawable) touchView.getDrawable()).getBitmap());
    }

    @Test
    public void cancelledOrUnreadablePickStaysOnTheStartScreen() throws Exception {
        ShadowActivity shadow = launch();
        // Consumes the chooser start so that the later check sees only what the results start.
        Intent chooser = shadow.getNextStartedActivity();
        // Cleared first, so the null check below proves neither result stored a bitmap.
        Splash2Activity.originBitmap = null;
        shadow.receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // The text file cannot be decoded as an image, so this OK result must be ignored as well.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file("note.txt", "no image".getBytes())));
        assertNull(shadow.getNextStartedActivity());
        assertNull(Splash2Activity.originBitmap);
    }
}
