/*
 * Robolectric tests of stickers and text on the edited picture. run clicks a toolbar button,
 * builds the activity it started, and lets the test act in it. It then checks the activity is
 * finishing and passes its result code back to the editor. addSticker picks a grid item and
 * returns the last child of save_layout as the new sticker. By the tests' use, a sticker's child 0
 * is the image, child 1 the controls, child 2 delete and child 3 the resize handle.
 */
package tortemex.crazysnapphotoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import tortemex.crazysnapphotoeffect.Activities.EditActivity;
import tortemex.crazysnapphotoeffect.Activities.Stickermain_activity;
import tortemex.crazysnapphotoeffect.Activities.TextActivity;
import tortemex.crazysnapphotoeffect.Demotextsticker.StickerImageView;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {

    /**
     * save_layout is the container that stickers and text are added to.
     */
    private static ViewGroup picture(EditActivity edit) {
        return (ViewGroup) edit.findViewById(R.id.save_layout);
    }

    /** Taps the button, runs the screen it starts through pick, and hands its result back. */
    private static <T extends Activity> T run(EditActivity edit, int button, Class<T> screen, java.util.function.Consumer<T> pick) {
        edit.findViewById(button).performClick();
        ShadowActivity shadow = shadowOf(edit);
        // The shadow records the startActivity call; a different class name fails at once.
        Intent started = shadow.getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        pick.accept(activity);
        assertTrue(activity.isFinishing());
        // Only the result code is handed back, with null data.
        shadow.receiveResult(started, shadowOf(activity).getResultCode(), null);
        Editor.idle();
        return activity;
    }

    /**
     * Takes the last child, which is where a new sticker is expected to be added.
     */
    private static View lastOn(ViewGroup picture) {
        return picture.getChildAt(picture.getChildCount() - 1);
    }

    private static StickerImageView addSticker(EditActivity edit, int position) {
        run(edit, R.id.iv_sticker, Stickermain_activity.class, stickers -> {
            GridView grid = (GridView) stickers.findViewById(R.id.gv_sticker);
            Editor.idle();
            // The idle before the click lets the grid lay out its items, so getChildAt(position)
            // exists.
            grid.performItemClick(grid.getChildAt(position), position, position);
        });
        return (StickerImageView) lastOn(picture(edit));
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static boolean controlsShown(StickerImageView sticker) {
        return sticker.getChildAt(1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aPickedStickerIsAddedToThePictureAndBackAddsNothing() {
        EditActivity edit = Editor.open();
        int before = picture(edit).getChildCount();
        StickerImageView sticker = addSticker(edit, 2);
        assertEquals(before + 1, picture(edit).getChildCount());
        ImageView shown = (ImageView) sticker.getChildAt(0);
        assertEquals(Stickermain_activity.stickerbitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());
        // The picked sticker's bitmap is 96 px wide.
        assertEquals(96, Stickermain_activity.stickerbitmap.getWidth());

        // Going back must still finish the sticker screen but add nothing to the picture.
        run(edit, R.id.iv_sticker, Stickermain_activity.class, Activity::onBackPressed);
        assertEquals(before + 1, picture(edit).getChildCount());
    }

    @Test
    public void typedTextIsRenderedAndAddedAndEmptyTextAddsNothing() {
        EditActivity edit = Editor.open();
        int before = picture(edit).getChildCount();
        run(edit, R.id.iv_text, TextActivity.class, text -> {
            ((EditText) text.findViewById(R.id.et_text)).setText("Hello");
            text.findViewById(R.id.done).performClick();
        });
        Bitmap text = TextActivity.finalBitmapText;
        // The rendered "Hello" must be wider than it is tall.
        assertTrue(text.getWidth() > text.getHeight());
        boolean inked = false;
        // Scans the middle row for any non-transparent pixel, to prove the text was drawn.
        for (int x = 0; x < text.getWidth(); x++) {
            inked |= text.getPixel(x, text.getHeight() / 2) != 0;
        }
        assertTrue(inked);
        View sticker = lastOn(picture(edit));
        assertEquals(text, ((BitmapDrawable) ((ImageView) ((ViewGroup) sticker).getChildAt(0)).getDrawable()).getBitmap());

        // Done with empty text finishes the screen without adding a view or replacing
        // finalBitmapText.
        run(edit, R.id.iv_text, TextActivity.class, empty -> empty.findViewById(R.id.done).performClick());
        assertEquals(before + 1, picture(edit).getChildCount());
        assertEquals(text, TextActivity.finalBitmapText);
    }

    @Test
    public void stickersAreMovedShownDeletedAndResized() {
        EditActivity edit = Editor.open();
        StickerImageView older = addSticker(edit, 0);
        StickerImageView newer = addSticker(edit, 1);

        // A tap hides every sticker's controls, then shows the tapped one's.
        touch(older, MotionEvent.ACTION_DOWN, 50, 50);
        assertFalse(controlsShown(older) || controlsShown(newer));
        touch(older, MotionEvent.ACTION_UP, 50, 50);
        assertTrue(controlsShown(older));
        assertFalse(controlsShown(newer));

        // Dragging from (50,50) to (90,70) must move the sticker 90 - 50 = 40 px in x and hide its
        // controls.
        float x = older.getX();
        touch(older, MotionEvent.ACTION_DOWN, 50, 50);
        touch(older, MotionEvent.ACTION_MOVE, 90, 70);
        touch(older, MotionEvent.ACTION_UP, 90, 70);
        assertEquals(x + 40, older.getX(), 0.01f);
        assertFalse(controlsShown(older));

        View resize = older.getChildAt(3);
        int width = older.getWidth();
        touch(resize, MotionEvent.ACTION_DOWN, 5, 5);
        touch(resize, MotionEvent.ACTION_MOVE, 35, 5);
        Editor.idle();
        // Dragging the resize handle 35 - 5 = 30 px right must widen the sticker by 30. The idle
        // lets the new layout apply before the width is read.
        assertEquals(width + 30, older.getWidth());

        // Delete takes the sticker off the picture, which leaves the newer sticker last.
        older.getChildAt(2).performClick();
        assertNull(older.getParent());
        assertEquals(newer, lastOn(picture(edit)));
    }
}
