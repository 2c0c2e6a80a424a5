/*
 * Shows one picture across ten frames and lets the user drag and pinch it from the first frame.
 * onCreateView inflates the layout and binds the frames and a MaskScrollImageViewTouch, applying
 * an effect to the fifth frame. It gives touchView and the first frame the static
 * Splash2Activity.originBitmap, then attaches a touch listener to the first frame alone. Drags
 * there call PostTranslate and pinches call Zoom on touchView. touchView's move listener passes a
 * bitmap to setMirrorImageBitmap, which shows it on all ten frames and holds it for later
 * recycling. Touches and clicks report focus to mFocusListener when it is set.
 */
package tortemex.crazysnapphotoeffect.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import tortemex.crazysnapphotoeffect.Activities.Effects;
import tortemex.crazysnapphotoeffect.R;
import tortemex.crazysnapphotoeffect.SplashExitForColor.activity.Splash2Activity;
import tortemex.crazysnapphotoeffect.mirror.MaskScrollImageViewTouch;

public class Collage_6 extends Fragment {


    /**
     * Degrees of the line from pointer 1 to pointer 0, updated on each event with two pointers.
     */
    float rotationAngle;


    Bitmap originalBitmap;
    View rootView;
    MaskScrollImageViewTouch touchView;
    int touchMode = 0; //  0 None, 1 Drag, 2 Pointer lifted, 3 Zoom
    /**
     * Drag anchor: set on ACTION_DOWN and moved after each drag step, so each PostTranslate gets
     * only the movement since the last event.
     */
    PointF lastTouchPoint = new PointF();
    /**
     * Spacing from the previous two-pointer event. It is always written just before touchMode
     * becomes 3, so this starting 5 is replaced before any zoom divides by it.
     */
    float lastSpacing = 5f;
    PointF pinchCenter = new PointF();
    Bitmap mirrorBitmap;

    /**
     * Set from outside and may be null; each call here passes true.
     */
    public OnfocusChangedListener mFocusListener;

    private ImageView iv_Image1;
    private ImageView iv_Image2;
    private ImageView iv_Image3;
    private ImageView iv_Image4;
    private ImageView iv_Image5;
    private ImageView iv_Image6;
    private ImageView iv_Image7;
    private ImageView iv_Image8;
    private ImageView iv_Image9;
    private ImageView iv_Image10;

    public Collage_6() {

    }

    /**
     * bindView has to run first, because setImages and applyTouch use iv_Image1; until a move
     * callback arrives, only the first frame shows the picture.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.collage_6, container, false);
        bindView();
        originalBitmap = Splash2Activity.originBitmap;
        setImages();
        applyTouch();
        return rootView;
    }


    /**
     * Only the first frame gets a listener; the other nine take no gestures here.
     */
    private void applyTouch() {

        iv_Image1.setOnTouchListener(new ImageViewOnTouchListener());

    }

    private void bindView() {

        iv_Image1 = (ImageView) rootView.findViewById(R.id.iv_Image1);
        iv_Image2 = (ImageView) rootView.findViewById(R.id.iv_Image2);
        iv_Image3 = (ImageView) rootView.findViewById(R.id.iv_Image3);
        iv_Image4 = (ImageView) rootView.findViewById(R.id.iv_Image4);
        iv_Image5 = (ImageView) rootView.findViewById(R.id.iv_Image5);
        iv_Image6 = (ImageView) rootView.findViewById(R.id.iv_Image6);
        iv_Image7 = (ImageView) rootView.findViewById(R.id.iv_Image7);
        iv_Image8 = (ImageView) rootView.findViewById(R.id.iv_Image8);
        iv_Image9 = (ImageView) rootView.findViewById(R.id.iv_Image9);
        iv_Image10 = (ImageView) rootView.findViewById(R.id.iv_Image10);
        // Runs once, on the fifth frame only, after all ten lookups and before touchView is set
        // up.
        Effects.applyEffect12(iv_Image5);
        touchView = (MaskScrollImageViewTouch) rootView.findViewById(R.id.mainTouchView);
        touchView.setImageBitmap(Splash2Activity.originBitmap);
        touchView.mClickListener = new MaskScrollImageViewTouch.OnCustomeClickListener() {
            @Override
            public void CustomeClick(int index) {
                if (mFocusListener != null) {
                    mFocusListener.onFocusChange(true);
                }
            }
        };
        touchView.mMoveListener = new MaskScrollImageViewTouch.OnMoveListener() {
            @Override
            public void onMove(Bitmap bitmap) {
                setMirrorImageBitmap(bitmap);
            }
        };
        touchView.setDoubleTapToZoomEnabled(false);

    }

    private void setImages() {
        iv_Image1.setImageBitmap(originalBitmap);

    }

    private class ImageViewOnTouchListener implements View.OnTouchListener {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (mFocusListener != null) {
                mFocusListener.onFocusChange(true);
            }
            try {
                // ACTION_MASK strips the pointer index bits, so any extra finger going down or up
                // matches POINTER_DOWN or POINTER_UP.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchMode = 1;
                        lastTouchPoint.set(motionEvent.getX(),
                                motionEvent.getY());
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Nothing happens here: with two pointers down, the code after the switch
                        // stores their spacing and enters mode 3, which starts the pinch.
                        break;

                    case MotionEvent.ACTION_MOVE:

                        if (touchMode == 1) {

                            // dragging
                            if (view == iv_Image1) {
                                // A finger going from (100, 200) to (110, 195) gives
                                // PostTranslate(10, -5).
                                touchView.PostTranslate(motionEvent.getX()
                                        - lastTouchPoint.x, motionEvent.getY()
                                        - lastTouchPoint.y);
                            }
                            lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                        }
                        if (touchMode == 2)// back to dragging after a pointer was lifted
                        {
                            touchMode = 1;
                            // The anchor is reset rather than used, so a stale point from before
                            // the pinch cannot make the picture jump.
                            lastTouchPoint.set(motionEvent.getX(),
                                    motionEvent.getY());
                        }
                        if (touchMode == 3) // pinch zooming
                        {

                            float currentSpacing = spacing(motionEvent);
                            // This is the distance ratio. Fingers moving from 50 px to 100 px apart
                            // give a scale of 2.
                            float scale = currentSpacing / lastSpacing;

                            if (motionEvent.getPointerCount() > 1) {
                                // lastSpacing is refreshed after the switch, so each call gets the
                                // change since the last event: 100 then 110 px gives Zoom(1.1),
                                // and 110 becomes the new base.
                                touchView.Zoom(scale);
                            } else {
                                touchMode = 1;
                            }
                        }

                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Returning keeps mode 2: this event still has two pointers.
                        touchMode = 2;
                        return true;
                    // touchMode is not reset on lift; with one pointer the code after the switch
                    // throws, and the next ACTION_DOWN sets 1.
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    default:
                }

                // Runs after every event but ACTION_POINTER_UP. With a single pointer, getX(1)
                // throws and the catch skips the rest, so touchMode keeps what the switch set.
                // Mode 3 is entered only while two or more pointers are down.
                lastSpacing = spacing(motionEvent);
                rotationAngle = rotation(motionEvent);
                touchMode = 3;
                midPoint(pinchCenter, motionEvent);

            } catch (Exception e) {
                System.out.println("error:" + e.getMessage());
            }
            // Returning true consumes every event, ACTION_DOWN included, so this view keeps
            // receiving the rest of the gesture.
            return true;
        }
    }

    /**
     * Distance between pointers 0 and 1, so it needs at least two pointers. A 30 by 40 px offset
     * returns 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Calculate the rotation between two pointers
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        // atan2 gives -180 to 180 degrees; pointer 0 at (100, 100) and pointer 1 at (0, 0) give
        // 45.
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Writes the average of pointers 0 and 1 into the given point rather than returning a new one;
     * (0, 0) and (100, 50) give (50, 25).
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Fed by touchView's move listener; one bitmap object goes on all ten frames, so recycling it
     * later affects every frame at once.
     */
    public void setMirrorImageBitmap(Bitmap bitmap) {

        // The previous bitmap is recycled unless the same object is passed again, because that
        // would recycle the one about to be shown.
        // Null recycles nothing, because the frames go on showing the old bitmap.
        if (bitmap != null && mirrorBitmap != null && mirrorBitmap != bitmap && !mirrorBitmap.isRecycled()) {
            mirrorBitmap.recycle();
        }
        // With a null argument the field stays null, so the next non-null call recycles nothing.
        mirrorBitmap = null;
        if (bitmap != null) {

            mirrorBitmap = bitmap;
            iv_Image1.setImageBitmap(bitmap);
            iv_Image2.setImageBitmap(bitmap);
            iv_Image3.setImageBitmap(bitmap);
            iv_Image4.setImageBitmap(bitmap);
            iv_Image5.setImageBitmap(bitmap);
            iv_Image6.setImageBitmap(bitmap);
            iv_Image7.setImageBitmap(bitmap);
            iv_Image8.setImageBitmap(bitmap);
            iv_Image9.setImageBitmap(bitmap);
            iv_Image10.setImageBitmap(bitmap);

        }
    }


    /**
     * Each collage fragment declares its own copy of this interface, so a listener written for one
     * type does not fit another.
     */
    public interface OnfocusChangedListener {
        void onFocusChange(boolean isFocus);
    }
}
