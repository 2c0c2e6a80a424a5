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

public class Collage_1 extends Fragment {

	private class ImageViewOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// This runs on every event of a gesture, not just the first touch.
			if (mFocusListener != null) {
				mFocusListener.onFocusChange(true);
			}
			try {
				// ACTION_MASK strips the pointer index bits, so ACTION_POINTER_UP matches
				// whichever finger lifts.
				switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						touchMode = 1;
						lastPoint.set(motionEvent.getX(), motionEvent.getY());
						break;
					case MotionEvent.ACTION_MOVE:
						if (touchMode == 1) {
							if (view == iv_Image1) {
								// Deltas are taken per event, so lastPoint must be refreshed after
								// each move. Going from (100,100) to (104,97) pans the touch view
								// by (4,-3).
								mainTouchView.PostTranslate(motionEvent.getX() - lastPoint.x, motionEvent.getY() - lastPoint.y);
							}
							lastPoint.set(motionEvent.getX(), motionEvent.getY());
						}
						// Re-anchoring after a finger lifts keeps the next drag step from jumping
						// by the distance to a stale point.
						if (touchMode == 2) {
							touchMode = 1;
							lastPoint.set(motionEvent.getX(), motionEvent.getY());
						}
						if (touchMode == 3) {
							float spacing = spacing(motionEvent);
							// The factor is the distance ratio. Fingers moving from 100 to 110
							// pixels apart give 110 / 100 = 1.1.
							float scale = spacing / lastSpacing;
							if (motionEvent.getPointerCount() > 1) {
								mainTouchView.Zoom(scale);
							} else {
								touchMode = 1;
							}
							lastSpacing = spacing;
							break;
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
				// Any other event that still carries two pointers ends in pinch mode, whatever
				// its action was.
				touchMode = 3;
				midPoint(touchMidPoint, motionEvent);
			} catch (Exception e) {
				System.out.println("error:" + e.getMessage());
			}
			// Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
			// this listener.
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

	private ImageView[] slots;

	private final int layoutId;

	private final int[] slotIds;

	Bitmap mainBitmap;
	MaskScrollImageViewTouch mainTouchView;

	public OnfocusChangedListener mFocusListener;

	public Collage_1() {
		this(R.layout.collage_1, R.id.iv_Image1, R.id.iv_Image2, R.id.iv_Image3, R.id.iv_Image4, R.id.iv_Image5);
	}

	/**
	 * Collage_2, 3, 4, 9 and 14 are this fragment on their own layout; slotIds[0] is the slot that
	 * takes gestures.
	 */
	Collage_1(int layoutId, int... slotIds) {
		this.layoutId = layoutId;
		this.slotIds = slotIds;
	}

	private void applyTouch() {
		// Only iv_Image1 takes gestures; the other frames just show the mirrored bitmap.
		iv_Image1.setOnTouchListener(new ImageViewOnTouchListener());
	}

	private void bindView() {
		slots = new ImageView[slotIds.length];
		for (int i = 0; i < slotIds.length; i++) {
			slots[i] = (ImageView) rootView.findViewById(slotIds[i]);
		}
		iv_Image1 = slots[0];
		mainTouchView = (MaskScrollImageViewTouch) rootView.findViewById(R.id.mainTouchView);
		mainTouchView.setImageBitmap(Splash2Activity.originBitmap);

		mainTouchView.mClickListener = new MaskScrollImageViewTouch.OnCustomeClickListener() {
			@Override
			public void CustomeClick(int position) {
				if (mFocusListener != null) {
					mFocusListener.onFocusChange(true);
				}
			}
		};
		// Each move of the touch view hands over a new bitmap, which is pushed into every frame.
		mainTouchView.mMoveListener = new MaskScrollImageViewTouch.OnMoveListener() {
			@Override
			public void onMove(Bitmap bm) {
				setMirrorImageBitmap(bm);
			}
		};
		mainTouchView.setDoubleTapToZoomEnabled(false);
	}

	private void midPoint(PointF pointF, MotionEvent motionEvent) {
		// This is the mean of the first two pointers: (100,200) and (300,400) give (200,300).
		pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
	}

	private float rotation(MotionEvent motionEvent) {
		// The angle is in degrees, from pointer 1 toward pointer 0, in the range -180 to 180.
		return (float) Math.toDegrees(Math.atan2(motionEvent.getY(0) - motionEvent.getY(1), motionEvent.getX(0) - motionEvent.getX(1)));
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(layoutId, container, false);
		// bindView must run before setImages and applyTouch, since both use the views it looks up.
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
		// The fragment owns the previous bitmap and recycles it when it is replaced. The identity
		// check keeps a repeated bitmap from being recycled while it is shown.
		// Null recycles nothing, because the frames go on showing the old bitmap.
		if (bm != null && mirrorBitmap != bm && mirrorBitmap != null && !mirrorBitmap.isRecycled()) {
			mirrorBitmap.recycle();
		}
		mirrorBitmap = null;

		// A null bitmap only drops the reference; the frames keep whatever they already show.
		if (bm != null) {
			mirrorBitmap = bm;

			for (ImageView slot : slots) {
				slot.setImageBitmap(bm);
			}
		}
	}

	public interface OnfocusChangedListener {
		void onFocusChange(boolean isFocus);
	}
}
