/*
 * Robolectric tests that open the editor on an all-red photo, switch to a collage from the strip,
 * and send synthetic touches to the first slot. They check two things: panning and pinching change
 * the image matrix of mainTouchView, and the other slots' bitmaps get replaced. event builds
 * events with one or more pointers, matrix reads the matrix and shown reads a slot's bitmap.
 * collage clicks iv_snap and idles the looper before it clicks a strip item, because the strip has
 * no laid-out children until then.
 */
package tortemex.crazysnapphotoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tortemex.crazysnapphotoeffect.Activities.EditActivity;
import tortemex.crazysnapphotoeffect.Views.HorizontalListView;

@RunWith(RobolectricTestRunner.class)
public class CollageTouchTest {

    /**
     * Takes x,y pairs, so the pointer count is xy.length / 2 and pointers get ids 0..count-1. For
     * example, event(ACTION_MOVE, 100, 100, 210, 100) builds one event with two pointers, at
     * (100,100) and (210,100).
     */
    private static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Returns the nine matrix values in row-major order, so callers index them with the
     * Matrix.MTRANS_X, MTRANS_Y and MSCALE_X constants.
     */
    private static float[] matrix(View collage) {
        float[] values = new float[9];
        ((ImageView) collage.findViewById(R.id.mainTouchView)).getImageMatrix().getValues(values);
        return values;
    }

    private static Bitmap shown(View collage, int slotId) {
        return ((BitmapDrawable) ((ImageView) collage.findViewById(slotId)).getDrawable()).getBitmap();
    }

    /**
     * The idle after the iv_snap click lets the strip lay out its thumbnails; without it
     * getChildAt(position) could return null. The second idle lets the fragment swap complete
     * before the container is read.
     */
    private static View collage(EditActivity edit, int position) {
        HorizontalListView strip = (HorizontalListView) edit.findViewById(R.id.hlv_Collage);
        edit.findViewById(R.id.iv_snap).performClick();
        Editor.idle();
        strip.performItemClick(strip.getChildAt(position), position, position);
        Editor.idle();
        return edit.getFragmentManager().findFragmentById(R.id.container).getView();
    }

    /** Drags the first slot from (100,100) to (104,97) and checks the photo moved by (4,-3). */
    private static void drag(View collage) {
        View slot = collage.findViewById(R.id.iv_Image1);
        // Holds the second slot's bitmap so the test can show that a pan replaces it and recycles
        // the old one.
        Bitmap before = shown(collage, R.id.iv_Image2);
        float[] start = matrix(collage);
        slot.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        slot.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 104, 97));
        float[] moved = matrix(collage);
        // The expected offsets follow from the pointer moving from (100,100) to (104,97): 104 -
        // 100 = 4 in x and 97 - 100 = -3 in y.
        assertEquals(start[Matrix.MTRANS_X] + 4, moved[Matrix.MTRANS_X], 0.01f);
        assertEquals(start[Matrix.MTRANS_Y] - 3, moved[Matrix.MTRANS_Y], 0.01f);
        assertNotSame(before, shown(collage, R.id.iv_Image2));
        assertTrue(before.isRecycled());
    }

    @Test
    public void dragPansAndPinchZoomsThePhotoInEverySlot() {
        EditActivity edit = Editor.open();
        View collage = edit.getFragmentManager().findFragmentById(R.id.container).getView();
        drag(collage);
        View slot = collage.findViewById(R.id.iv_Image1);
        float scale = matrix(collage)[Matrix.MSCALE_X];
        // The pointer index 1 is shifted into the action bits, so the event marks the second
        // finger, at (200,100), going down 100 px from the first.
        slot.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        // The fingers spread from 100 px to 110 px apart, a ratio of 110 / 100 = 1.1, which is why
        // the scale must grow by a factor of 1.1.
        slot.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 100, 210, 100));
        assertEquals(scale * 1.1f, matrix(collage)[Matrix.MSCALE_X], 0.001f);
        // Checks that after the zoom the fifth slot shows the same bitmap as the first.
        assertEquals(shown(collage, R.id.iv_Image1), shown(collage, R.id.iv_Image5));
    }

    @Test
    public void theSeventhCollagePansOnADragOfItsFirstSlot() {
        // Position 6 in the strip is the seventh collage.
        drag(collage(Editor.open(), 6));
    }

    @Test
    public void theSixthCollagesFifthSlotKeepsItsFilterWhenThePhotoMoves() {
        View collage = collage(Editor.open(), 5);
        drag(collage);
        assertNotNull(((ImageView) collage.findViewById(R.id.iv_Image5)).getColorFilter());
    }

    @Test
    public void everyCollagePansAgainOnceOneFingerOfAPinchLifts() {
        // The strip holds 13 collages, at positions 0 to 12.
        for (int position = 0; position < 13; position++) {
            View collage = collage(Editor.open(), position);
            View slot = collage.findViewById(R.id.iv_Image1);
            // Down, second finger down, second finger up, then a one-finger move: this sequence
            // must return the gesture to panning.
            slot.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
            slot.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
            slot.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
            slot.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 100));
            // The start matrix is read after the settling move, so the check measures only the
            // move to (104,97).
            float[] start = matrix(collage);
            slot.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 104, 97));
            assertEquals("collage " + position, start[Matrix.MTRANS_X] + 4, matrix(collage)[Matrix.MTRANS_X], 0.01f);
            assertEquals("collage " + position, start[Matrix.MTRANS_Y] - 3, matrix(collage)[Matrix.MTRANS_Y], 0.01f);
        }
    }

    @Test
    public void everyCollageKeepsShowingItsPictureWhenHandedNoMirror() throws Exception {
        for (int position = 0; position < 13; position++) {
            EditActivity edit = Editor.open();
            View collage = collage(edit, position);
            Fragment fragment = edit.getFragmentManager().findFragmentById(R.id.container);
            // Reflection is used because the fragment's class differs per position. The (Object)
            // cast passes a single null argument rather than a null varargs array.
            fragment.getClass().getMethod("setMirrorImageBitmap", Bitmap.class).invoke(fragment, (Object) null);
            // A null mirror must leave the second slot's current bitmap unrecycled.
            assertFalse("collage " + position, shown(collage, R.id.iv_Image2).isRecycled());
        }
    }
}
