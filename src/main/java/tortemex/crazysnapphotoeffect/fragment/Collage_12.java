package tortemex.crazysnapphotoeffect.fragment;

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

import tortemex.crazysnapphotoeffect.R;
import tortemex.crazysnapphotoeffect.SplashExitForColor.activity.Splash2Activity;
import tortemex.crazysnapphotoeffect.mirror.MaskScrollImageViewTouch;

public class Collage_12 extends Fragment {

	private class ImageViewOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// This is called on every event, not just when the touch begins.
			if (mFocusListener != null) {
				mFocusListener.onFocusChange(true);
			}
			try {
				// ACTION_MASK drops the pointer index, so any finger lifting matches
				// ACTION_POINTER_UP.
				switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						touchMode = 1;
						lastPoint.set(motionEvent.getX(), motionEvent.getY());
						break;
					case MotionEvent.ACTION_MOVE:
						if (touchMode == 1) {
							if (view == iv_Image1) {
								// The pan uses the step since the previous event. From (100,100)
								// to (104,97) it translates by (4,-3), which is why lastPoint is
								// reset next.
								touchView.PostTranslate(motionEvent.getX() - lastPoint.x, motionEvent.getY() - lastPoint.y);
							}
							lastPoint.set(motionEvent.getX(), motionEvent.getY());
						}
						// The first move after a finger lifts only re-anchors lastPoint, so the
						// drag does not leap from an old position.
						if (touchMode == 2) {
							touchMode = 1;
							lastPoint.set(motionEvent.getX(), motionEvent.getY());
						}
						if (touchMode == 3) {
							// The factor is the distance ratio. Widening from 100 to 110 pixels
							// zooms by 110 / 100 = 1.1.
							float scale = spacing(motionEvent) / lastSpacing;
							if (motionEvent.getPointerCount() > 1) {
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
				}
				// Throws for a single pointer, which leaves the mode as set above
				lastSpacing = spacing(motionEvent);
				rotationAngle = rotation(motionEvent);
				// Any other event with two pointers ends here in pinch mode, whatever its action.
				touchMode = 3;
				midPoint(touchMidPoint, motionEvent);
			} catch (Exception e) {
				System.out.println("error:" + e.getMessage());
			}
			// Consuming ACTION_DOWN is needed for the rest of the gesture to reach this listener.
			return true;
		}
	}

	View rootView;

	Bitmap mirrorBitmap;

	int touchMode = 0; //1 drag, 2 pointer lifted, 3 pinch zoom

	PointF lastPoint = new PointF();
	float lastSpacing = 5.0f;
	PointF touchMidPoint = new PointF();
	float rotationAngle;
	private ImageView iv_Image1;

	private ImageView iv_Image2;

	private ImageView iv_Image3;

	private ImageView iv_Image4;

	private ImageView iv_Image5;

	private ImageView iv_Image6;

	Bitmap mainBitmap;
	MaskScrollImageViewTouch touchView;

	public OnfocusChangedListener mFocusListener;

	private void applyTouch() {
		// Only iv_Image1 responds to touch; the remaining frames just mirror the bitmap.
		iv_Image1.setOnTouchListener(new ImageViewOnTouchListener());
	}

	private void bindView() {
		iv_Image1 = (ImageView) rootView.findViewById(R.id.iv_Image1);
		iv_Image2 = (ImageView) rootView.findViewById(R.id.iv_Image2);
		iv_Image3 = (ImageView) rootView.findViewById(R.id.iv_Image3);
		iv_Image4 = (ImageView) rootView.findViewById(R.id.iv_Image4);
		iv_Image5 = (ImageView) rootView.findViewById(R.id.iv_Image5);
		iv_Image6 = (ImageView) rootView.findViewById(R.id.iv_Image6);

		touchView = (MaskScrollImageViewTouch) rootView.findViewById(R.id.mainTouchView);
		touchView.setImageBitmap(Splash2Activity.originBitmap);

		touchView.mClickListener = new MaskScrollImageViewTouch.OnCustomeClickListener() {
			@Override
			public void CustomeClick(int position) {
				if (mFocusListener != null) {
					mFocusListener.onFocusChange(true);
				}
			}
		};
		// Each move of the touch view produces a bitmap that is spread to all six frames.
		touchView.mMoveListener = new MaskScrollImageViewTouch.OnMoveListener() {
			@Override
			public void onMove(Bitmap bm) {
				setMirrorImageBitmap(bm);
			}
		};
		touchView.setDoubleTapToZoomEnabled(false);
	}

	private void midPoint(PointF pointF, MotionEvent motionEvent) {
		// This is the average of the first two pointers: (100,200) and (300,400) give (200,300).
		pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
	}

	private float rotation(MotionEvent motionEvent) {
		// The result is in degrees, from pointer 1 toward pointer 0, in the range -180 to 180.
		return (float) Math.toDegrees(Math.atan2(motionEvent.getY(0) - motionEvent.getY(1), motionEvent.getX(0) - motionEvent.getX(1)));
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.collage_12, container, false);
		// bindView comes first because setImages and applyTouch read the fields it fills.
		bindView();

		mainBitmap = Splash2Activity.originBitmap;

		setImages();
		applyTouch();
		return rootView;
	}

	private void setImages() {
		iv_Image1.setImageBitmap(mainBitmap);
	}

	/**
	 * Distance between the first two pointers
	 */
	private float spacing(MotionEvent motionEvent) {
		float fx = motionEvent.getX(0) - motionEvent.getX(1);
		float fy = motionEvent.getY(0) - motionEvent.getY(1);
		return (float) Math.sqrt((fx * fx) + (fy * fy));
	}

	public void setMirrorImageBitmap(Bitmap bm) {
		// The old bitmap belongs to this fragment and is recycled on replacement. Passing the same
		// bitmap again skips recycling, because it is still on screen.
		// Null recycles nothing, because the frames go on showing the old bitmap.
		if (bm != null && mirrorBitmap != bm && mirrorBitmap != null && !mirrorBitmap.isRecycled()) {
			mirrorBitmap.recycle();
		}
		mirrorBitmap = null;

		// A null argument only clears the field; the frames are left as they are.
		if (bm != null) {
			mirrorBitmap = bm;

			iv_Image1.setImageBitmap(bm);
			iv_Image2.setImageBitmap(bm);
			iv_Image3.setImageBitmap(bm);
			iv_Image4.setImageBitmap(bm);
			iv_Image5.setImageBitmap(bm);
			iv_Image6.setImageBitmap(bm);
		}
	}

	public interface OnfocusChangedListener {
		void onFocusChange(boolean isFocus);
	}
}
