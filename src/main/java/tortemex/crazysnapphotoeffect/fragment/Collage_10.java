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

public class Collage_10 extends Fragment {

	private class ImageViewOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// This fires on every touch event, moves included.
			if (mFocusListener != null) {
				mFocusListener.onFocusChange(true);
			}
			try {
				// ACTION_MASK removes the pointer index bits, so ACTION_POINTER_UP matches
				// any lifted finger.
				switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						touchMode = 1;
						lastPoint.set(motionEvent.getX(), motionEvent.getY());
						break;
					case MotionEvent.ACTION_MOVE:
						if (touchMode == 1) {
							if (view == iv_Image1) {
								// The pan is the change since the last event. Moving from
								// (100,100) to (104,97) translates by (4,-3), so lastPoint is
								// updated right after.
								touchView.PostTranslate(motionEvent.getX() - lastPoint.x, motionEvent.getY() - lastPoint.y);
							}
							lastPoint.set(motionEvent.getX(), motionEvent.getY());
						}
						// After a finger lifts, the first move only re-anchors lastPoint, so the
						// drag does not jump to a stale point.
						if (touchMode == 2) {
							touchMode = 1;
							lastPoint.set(motionEvent.getX(), motionEvent.getY());
						}
						if (touchMode == 3) {
							// The zoom step is the distance ratio. Going from 100 to 110 pixels
							// apart gives 110 / 100 = 1.1.
							float scale = spacing(motionEvent) / lastSpacing;
							if (motionEvent.getPointerCount() > 1) {
								touchView.Zoom(scale);
							} else {
								touchMode = 1;
								break;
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
				// Every other event that still has two pointers leaves the listener in pinch
				// mode, regardless of its action.
				touchMode = 3;
				midPoint(touchMidPoint, motionEvent);
			} catch (Exception e) {
				System.out.println("error:" + e.getMessage());
			}
			// Returning true for ACTION_DOWN is what keeps the later moves of the gesture arriving
			// here.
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
		// Gestures are handled only on iv_Image1; the other five frames only mirror.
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
		// Every move of the touch view delivers a fresh bitmap, which is copied into all six
		// frames.
		touchView.mMoveListener = new MaskScrollImageViewTouch.OnMoveListener() {
			@Override
			public void onMove(Bitmap bm) {
				setMirrorImageBitmap(bm);
			}
		};
		touchView.setDoubleTapToZoomEnabled(false);
	}

	private void midPoint(PointF pointF, MotionEvent motionEvent) {
		// This is the midpoint of the first two pointers: (100,200) and (300,400) give (200,300).
		pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
	}

	private float rotation(MotionEvent motionEvent) {
		// The result is in degrees, from pointer 1 toward pointer 0, within -180 to 180.
		return (float) Math.toDegrees(Math.atan2(motionEvent.getY(0) - motionEvent.getY(1), motionEvent.getX(0) - motionEvent.getX(1)));
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.collage_10, container, false);
		// The views must be bound before setImages and applyTouch use them.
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
		// A replaced bitmap is recycled here, so callers hand over ownership. The identity check
		// stops a repeated bitmap from being recycled while it is still displayed.
		// Null recycles nothing, because the frames go on showing the old bitmap.
		if (bm != null && mirrorBitmap != bm && mirrorBitmap != null && !mirrorBitmap.isRecycled()) {
			mirrorBitmap.recycle();
		}
		mirrorBitmap = null;

		// On null, only the reference is cleared; the frames keep their current images.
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
