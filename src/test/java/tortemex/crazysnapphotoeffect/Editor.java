/*
 * Test helper that puts a 60x40 all-red photo into the static Splash2Activity.originBitmap and
 * builds an EditActivity around it. controller has to run before setup, because the photo is read
 * from that static field. open sets the activity up and idles the main looper. idle runs the
 * queued main-looper tasks so that the posted work is done before the caller asserts.
 */
package tortemex.crazysnapphotoeffect;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import tortemex.crazysnapphotoeffect.Activities.EditActivity;
import tortemex.crazysnapphotoeffect.SplashExitForColor.activity.Splash2Activity;

/** Opens the editor as the start screen leaves it: with a picked photo, all red. */
public class Editor {

    /**
     * Replaces originBitmap each time it is called, so tests do not see each other's photo.
     */
    public static ActivityController<EditActivity> controller() {
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Splash2Activity.originBitmap = photo;
        return Robolectric.buildActivity(EditActivity.class);
    }

    public static EditActivity open() {
        EditActivity edit = controller().setup().get();
        idle();
        return edit;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
