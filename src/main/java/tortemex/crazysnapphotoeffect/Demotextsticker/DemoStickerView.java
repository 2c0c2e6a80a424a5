/*
 * Builds a sticker frame 160dp square, centred in its parent, from four children in order: the
 * subclass's main view, then a border inset by half a control, then two round 24dp controls. Body
 * drags in onTouchEvent and the resize control share the raw screen coordinates kept in lastRawX
 * and lastRawY. The delete control removes the sticker from its parent, and the resize control
 * changes its layout size by the finger's travel.
 */
package tortemex.crazysnapphotoeffect.Demotextsticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import tortemex.crazysnapphotoeffect.R;

/**
 * A movable sticker: its main view inside a border, with a delete control at the top left and a
 * resize control at the bottom right. A drag moves it, a tap without a drag clicks it, and every
 * touch first tells OnTouchSticker.
 */
public abstract class DemoStickerView extends FrameLayout {

    /**
     * May be null; onTouchEvent checks it before each down.
     */
    private final OnTouchSticker onTouchSticker;
    private final View border;
    private final TextView delete;
    private final TextView resize;
    /**
     * 24dp in pixels. It sets the size of the controls, the half-control inset of the body, and
     * the smallest size a resize can reach.
     */
    private final int controlSize;
    /**
     * Raw screen coordinates of the last event either touch handler saw. Raw values stay steady
     * while the view itself moves under the finger.
     */
    private float lastRawX, lastRawY;
    /**
     * Cleared on each down and set once a move passes the touch slop; it decides whether the lift
     * counts as a click.
     */
    private boolean dragged;

    @SuppressLint("ClickableViewAccessibility")
    public DemoStickerView(Context context, OnTouchSticker onTouchSticker) {
        super(context);
        this.onTouchSticker = onTouchSticker;
        float density = getResources().getDisplayMetrics().density;
        controlSize = (int) (24 * density);
        int size = (int) (160 * density);
        // Starts centred in a FrameLayout parent; drags then move it from there.
        setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.CENTER));

        LayoutParams inside = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Half a control of margin on each side, 12dp for a 24dp control, lets each control sit
        // over a corner of the body with half of it outside.
        inside.setMargins(controlSize / 2, controlSize / 2, controlSize / 2, controlSize / 2);
        // getMainView runs inside this constructor, before a subclass's own field initializers. A
        // subclass must build its view in getMainView, and any initializer on the field it stores
        // would reset it afterwards.
        addView(getMainView(), inside);

        border = new View(context);
        GradientDrawable outline = new GradientDrawable();
        outline.setStroke((int) (2 * density), getResources().getColor(R.color.sticker_border));
        border.setBackground(outline);
        // Added after the main view so it draws on top; it copies the same margins and gravity.
        addView(border, new LayoutParams(inside));

        // Added last, the controls draw above the body and border and get first chance at touches
        // on their corners.
        delete = control(R.string.sticker_delete, R.color.sticker_delete, Gravity.TOP | Gravity.START);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(DemoStickerView.this);
            }
        });

        resize = control(R.string.sticker_resize, R.color.sticker_resize, Gravity.BOTTOM | Gravity.END);
        resize.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down only records the start point below. Each move adds the raw travel since the
                // last event to the current size.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    // Never below two controls: with 24dp on a 2.0 screen, the sticker keeps at
                    // least 96 px a side. A 20 px drag to the right on a 320 px sticker makes it
                    // 340 px wide.
                    params.width = Math.max(2 * controlSize, getWidth() + (int) (event.getRawX() - lastRawX));
                    params.height = Math.max(2 * controlSize, getHeight() + (int) (event.getRawY() - lastRawY));
                    setLayoutParams(params);
                }
                // Shares these fields with onTouchEvent. A body down always overwrites them before
                // any body move, so a resize never leaks into a drag.
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                // Consuming every event keeps the moves and the lift coming to this control.
                return true;
            }
        });
    }

    /**
     * Makes a round, coloured TextView of controlSize showing the string resource word and adds it
     * at the given corner. The order of these calls sets which control draws on top.
     */
    private TextView control(int word, int color, int gravity) {
        TextView control = new TextView(getContext());
        control.setText(word);
        control.setGravity(Gravity.CENTER);
        control.setTextColor(0xFFFFFFFF);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(getResources().getColor(color));
        control.setBackground(dot);
        addView(control, new LayoutParams(controlSize, controlSize, gravity));
        return control;
    }

    /**
     * The view that the sticker shows; called once, while it is built.
     */
    protected abstract View getMainView();

    public void setControlItemsHidden(boolean isHidden) {
        // INVISIBLE rather than GONE keeps the body's inset unchanged, and invisible controls
        // receive no touches, so a hidden delete cannot fire.
        int visibility = isHidden ? View.INVISIBLE : View.VISIBLE;
        border.setVisibility(visibility);
        delete.setVisibility(visibility);
        resize.setVisibility(visibility);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The listener hears every down, including one that later turns out to be a tap.
                if (onTouchSticker != null) {
                    onTouchSticker.onTouchedSticker();
                }
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - lastRawX;
                float dy = event.getRawY() - lastRawY;
                // Until the slop is passed, the early return leaves lastRaw at the down point, so
                // dx and dy add up from there. With a slop of 16 px, a finger that moves 10 px and
                // then 20 px jumps the sticker 20 px at once, and later moves follow step by step.
                if (dragged || Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragged = true;
                    // setX and setY change the translation, so the layout params, and with them
                    // the resize base, stay as they were.
                    setX(getX() + dx);
                    setY(getY() + dy);
                } else {
                    // Below the slop the finger has not left its first point yet.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    // A lift with no drag past the slop is a click and reaches any OnClickListener
                    // set on the sticker.
                    performClick();
                }
                break;
        }
        // Updated after each handled event so the next move is measured from here.
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        // Returning true for the down is what keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Told on each down on the body, before any drag or click.
     */
    public interface OnTouchSticker {
        void onTouchedSticker();
    }
}
