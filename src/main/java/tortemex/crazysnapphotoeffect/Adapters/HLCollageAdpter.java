/*
 * Turns a list of drawable resource ids into padded ImageViews and paints R.color.chosen behind
 * the one at the chosen position. The chosen index starts at 0 and changes only through
 * background. background does not redraw on its own.
 */
package tortemex.crazysnapphotoeffect.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import tortemex.crazysnapphotoeffect.R;

/**
 * The collage thumbnails; the chosen one is shown on a highlight.
 */
public class HLCollageAdpter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Integer> thumbnails;
    /**
     * Not checked against the list size; a position past the end highlights nothing.
     */
    private int chosen = 0;

    public HLCollageAdpter(Context context, ArrayList<Integer> thumbnails) {
        this.context = context;
        this.thumbnails = thumbnails;
    }

    /**
     * Marks the thumbnail at position as the chosen one; notifyDataSetChanged shows it.
     */
    public void background(int position) {
        chosen = position;
    }

    @Override
    public int getCount() {
        return thumbnails.size();
    }

    @Override
    public Object getItem(int position) {
        return thumbnails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // 6dp of padding on every side, for example 18 px on a 3.0 screen, so the highlight shows
        // as a frame around the thumbnail.
        int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
        imageView.setPadding(padding, padding, padding, padding);
        // Lets the view follow the thumbnail's aspect ratio instead of filling the space it is
        // given.
        imageView.setAdjustViewBounds(true);
        imageView.setImageResource(thumbnails.get(position));
        if (position == chosen) {
            imageView.setBackgroundResource(R.color.chosen);
        } else {
            // A recycled view may have been the chosen one, so its highlight must be cleared or
            // two items would look chosen.
            imageView.setBackground(null);
        }
        return imageView;
    }
}
