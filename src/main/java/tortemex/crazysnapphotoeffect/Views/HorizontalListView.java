/*
 * Places one child per adapter item, left to right, each at the strip's full height, and shifts
 * them all by scrollOffset. Drags change scrollOffset, and onLayout clamps it. Views come from the
 * adapter only after the observer marks the data changed; a scroll only moves the existing
 * children. A GestureDetector turns touches into scroll steps and item taps, and there is no
 * selection.
 */
package tortemex.crazysnapphotoeffect.Views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A strip of an adapter's views side by side, each as tall as the strip, scrolled sideways by a
 * drag. A tap on an item reaches the OnItemClickListener with that item's position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Set by the observer and cleared at the end of the rebuild in onLayout.
     */
    private boolean dataChanged;
    /**
     * Pixels scrolled past the first item's left edge. After each layout it lies between 0 and the
     * content width beyond the strip, or at 0 if the content is narrower.
     */
    private int scrollOffset;
    /**
     * Registered only on the current adapter. Each change asks for a rebuild and a new layout.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }
    };
    private final GestureDetector gestures;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down is what lets the detector see the later moves and the lift.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the new x, so a drag to the left gives a
                // positive step and reveals items further right. Each step drops its fraction.
                scrollOffset += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Child bounds already include the scroll and children are kept in adapter order,
                // so the first child whose span holds the tap's x gives the position.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        return performItemClick(child, i, adapter.getItemId(i));
                    }
                }
                // A tap in the empty space past the last item clicks nothing.
                return false;
            }
        });
        // Taps in quick succession are taps on items, not double taps.
        gestures.setOnDoubleTapListener(null);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // The old adapter stops notifying this view before the new one starts.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        scrollOffset = 0;
        // Starts again at the first item and calls the observer directly to force a full rebuild.
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        // No selection: this returns null and setSelection does nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        int height = bottom - top;
        if (dataChanged) {
            // Views are made again only when the data changes; a scroll just moves them.
            for (int i = 0; i < adapter.getCount(); i++) {
                // The child at the same index is offered for reuse, and the adapter may return it
                // or a new view.
                View old = i < getChildCount() ? getChildAt(i) : null;
                View child = adapter.getView(i, old, this);
                if (child != old) {
                    if (old != null) {
                        removeViewInLayout(old);
                    }
                    // The new view goes in at the same index, so child order stays equal to
                    // adapter order.
                    addViewInLayout(child, i, generateDefaultLayoutParams(), true);
                }
            }
            // When the data has shrunk, the extra children are removed from the right.
            while (getChildCount() > adapter.getCount()) {
                removeViewInLayout(getChildAt(getChildCount() - 1));
            }
            dataChanged = false;
        }
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child may be at most as wide as the strip is tall, and must be exactly as tall.
            child.measure(MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            total += child.getMeasuredWidth();
        }
        // With 5 children of 100 px in a 320 px strip, the offset stays within 0 to 180. Content
        // narrower than the strip always gives 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, total - (right - left)));
        // Scrolling lays children out at negative x rather than using scrollTo.
        int x = -scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector, and its result decides whether this view keeps the
        // gesture.
        return gestures.onTouchEvent(event);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Applied to new children: as wide as they ask and as tall as the strip.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }
}
