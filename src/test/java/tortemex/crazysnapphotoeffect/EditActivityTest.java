/*
 * Robolectric tests of the editor screen's toolbar. They cover the collage strip and which
 * thumbnail is highlighted, the frame overlay strip, flipping and saving the picture, the back
 * button, and recreating the interstitial ad on resume. Most tests start from Editor.open with a
 * red 60x40 photo. tap sends a real down/up pair through the strip's own touch handling instead of
 * calling performItemClick.
 */
package tortemex.crazysnapphotoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import tortemex.crazysnapphotoeffect.Activities.EditActivity;
import tortemex.crazysnapphotoeffect.SplashExitForColor.activity.Splash2Activity;
import tortemex.crazysnapphotoeffect.Views.HorizontalListView;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /**
     * Sends the down and up 50 ms apart at y = 10 so the strip itself resolves which child lies
     * under x.
     */
    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void eachThumbnailOpensItsCollageWithThePhotoInEverySlot() {
        EditActivity edit = Editor.open();
        HorizontalListView strip = (HorizontalListView) edit.findViewById(R.id.hlv_Collage);
        edit.findViewById(R.id.iv_snap).performClick();
        assertEquals(View.VISIBLE, strip.getVisibility());
        Editor.idle();
        // collages maps each strip position to the tag of the fragment it must show, and slots
        // gives that collage's number of image slots. For example, position 5 is Collage_6, with
        // 10 slots.
        String[] collages = {"Collage_1", "Collage_2", "Collage_12", "Collage_13", "Collage_5", "Collage_6", "Collage_7",
                "Collage_8", "Collage_9", "Collage_10", "Collage_3", "Collage_4", "Collage_14"};
        int[] slots = {5, 2, 6, 6, 6, 10, 6, 5, 9, 6, 3, 4, 8};
        assertEquals(13, strip.getChildCount());
        for (int position = 12; position >= 0; position--) {
            View thumbnail = strip.getChildAt(position);
            tap(strip, (thumbnail.getLeft() + thumbnail.getRight()) / 2f);
            Editor.idle();
            for (int i = 0; i < 13; i++) {
                // Only the tapped thumbnail may have a background.
                assertEquals(i == position, strip.getChildAt(i).getBackground() != null);
            }
            View collage = edit.getFragmentManager().findFragmentById(R.id.container).getView();
            assertEquals(collages[position], edit.getFragmentManager().findFragmentById(R.id.container).getTag());
            for (int slot = 1; slot <= slots[position]; slot++) {
                ImageView view = (ImageView) collage.findViewById(edit.getResources()
                        .getIdentifier("iv_Image" + slot, "id", edit.getPackageName()));
                // Every slot must show the red photo, sampled at pixel (2,2).
                assertEquals(Color.RED, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(2, 2));
            }
            // No view may have the id iv_Image(slots+1), so the slot count is exact and not just a
            // minimum.
            assertNull(collage.findViewById(edit.getResources()
                    .getIdentifier("iv_Image" + (slots[position] + 1), "id", edit.getPackageName())));
        }
        // A second click on iv_snap hides the strip again.
        edit.findViewById(R.id.iv_snap).performClick();
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void frameStripListsTheFramesAndPutsTheTappedOneOverThePicture() {
        EditActivity edit = Editor.open();
        HorizontalListView frames = (HorizontalListView) edit.findViewById(R.id.hlv_frames);
        ImageView overlay = (ImageView) edit.findViewById(R.id.llframe);
        edit.findViewById(R.id.iv_frame).performClick();
        assertEquals(View.VISIBLE, frames.getVisibility());
        assertEquals(3, frames.getAdapter().getCount());
        Editor.idle();
        View second = frames.getChildAt(1);
        tap(frames, (second.getLeft() + second.getRight()) / 2f);
        // Keeps the corner colour of the second frame to compare against the first frame.
        int color = ((BitmapDrawable) overlay.getDrawable()).getBitmap().getPixel(0, 0);
        // The centre at (100,100) is fully transparent, so the frame covers only the edges of the
        // picture.
        assertEquals(0, ((BitmapDrawable) overlay.getDrawable()).getBitmap().getPixel(100, 100));
        tap(frames, (frames.getChildAt(0).getLeft() + frames.getChildAt(0).getRight()) / 2f);
        assertTrue(color != ((BitmapDrawable) overlay.getDrawable()).getBitmap().getPixel(0, 0));
        edit.findViewById(R.id.iv_frame).performClick();
        assertEquals(View.GONE, frames.getVisibility());
    }

    @Test
    public void flipMirrorsThePictureAndItsSaveAndASecondFlipUndoesIt() {
        // Granted before setup, so the permission is already held when save is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<EditActivity> controller = Editor.controller();
        // The left 30x40 half of the red 60x40 photo is painted blue before setup. This makes the
        // picture differ from its mirror, which assertMirror requires.
        Canvas photo = new Canvas(Splash2Activity.originBitmap);
        photo.clipRect(0, 0, 30, 40);
        photo.drawColor(Color.BLUE);
        EditActivity edit = controller.setup().get();
        Editor.idle();
        View picture = edit.findViewById(R.id.save_layout);
        edit.findViewById(R.id.save).performClick();
        Bitmap unflipped = EditActivity.finalEditedBitmapImage;
        edit.findViewById(R.id.iv_flip).performClick();
        // Flipping is shown by a 180-degree rotationY on save_layout.
        assertEquals(180f, picture.getRotationY(), 0f);
        edit.findViewById(R.id.save).performClick();
        Bitmap flipped = EditActivity.finalEditedBitmapImage;
        assertMirror(unflipped, flipped);
        edit.findViewById(R.id.iv_flip).performClick();
        // The modulo accepts either 0 or 360 after the second flip.
        assertEquals(0f, picture.getRotationY() % 360f, 0f);
        edit.findViewById(R.id.save).performClick();
        assertMirror(flipped, EditActivity.finalEditedBitmapImage);
    }

    /** Fails unless mirrored is picture mirrored left to right, up to rounding, and picture is not its own mirror. */
    private static void assertMirror(Bitmap picture, Bitmap mirrored) {
        int width = picture.getWidth();
        assertEquals(width, mirrored.getWidth());
        boolean symmetric = true;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < width; x++) {
                // Pixel x of the mirror must match pixel width - 1 - x of the picture. Each
                // channel may differ by up to 2 to allow for rounding.
                int expected = picture.getPixel(width - 1 - x, y), pixel = mirrored.getPixel(x, y);
                assertEquals(Color.red(expected), Color.red(pixel), 2);
                assertEquals(Color.green(expected), Color.green(pixel), 2);
                assertEquals(Color.blue(expected), Color.blue(pixel), 2);
                // symmetric stays true only if every pixel's blue channel is within 2 of its
                // mirrored pixel's; the half-blue photo makes it false.
                symmetric &= Math.abs(Color.blue(picture.getPixel(x, y)) - Color.blue(expected)) <= 2;
            }
        }
        assertFalse(symmetric);
    }

    @Test
    public void backLeavesTheEditor() {
        EditActivity edit = Editor.open();
        edit.findViewById(R.id.Back).performClick();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void everyResumeLoadsAFreshAdThatNeverLoadsWithoutANetwork() throws Exception {
        ActivityController<EditActivity> controller = Editor.controller();
        EditActivity edit = controller.setup().get();
        // The private interstitialAdFB field is read by reflection to compare the ad instances
        // across a resume.
        Field field = EditActivity.class.getDeclaredField("interstitialAdFB");
        field.setAccessible(true);
        com.facebook.ads.InterstitialAd first = (com.facebook.ads.InterstitialAd) field.get(edit);
        assertNotNull(first);
        controller.pause().resume();
        // Pausing and resuming must create a new ad instance.
        assertNotSame(first, field.get(edit));
        // The first ad never loads because this InterstitialAd's isAdLoaded always returns false.
        assertFalse(first.isAdLoaded());
    }
}
