/*
 * Backs a photo grid with a list of GalleryItem objects. Their isSelected flags are the selection
 * state itself, so selecting changes the very items the caller passed in. setItems swaps the list
 * and refreshes, and selectAll, isAllSelected and getSelected scan it. changeSelection flips one
 * flag and updates the tapped view without a refresh. getView loads each thumbnail from a file URI
 * and shows the selection mark only in multiple-pick mode.
 */
package app.alert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtelix.intruderselfiealert.R;

import java.util.ArrayList;

/**
 * Grid adapter over the intruder photos; in multiple-pick mode each item shows whether it is
 * selected.
 */
public class GalleryAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ImageLoader imageLoader;
    /**
     * Starts empty so counts and scans work before setItems runs, and setItems keeps the caller's
     * list itself.
     */
    private ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();
    private boolean multiplePick;

    public GalleryAdapter(Context context, ImageLoader imageLoader) {
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
    }

    public void setItems(ArrayList<GalleryItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public GalleryItem getGalleryItem(int position) {
        return items.get(position);
    }

    /**
     * Does not refresh, so marks already on screen change only when their views are next bound.
     */
    public void setMultiplePick(boolean multiplePick) {
        this.multiplePick = multiplePick;
    }

    public void selectAll(boolean selection) {
        for (GalleryItem item : items) {
            item.isSelected = selection;
        }
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        for (GalleryItem item : items) {
            if (!item.isSelected) {
                return false;
            }
        }
        // An empty list counts as not all selected.
        return !items.isEmpty();
    }

    public ArrayList<GalleryItem> getSelected() {
        ArrayList<GalleryItem> selected = new ArrayList<GalleryItem>();
        for (GalleryItem item : items) {
            if (item.isSelected) {
                selected.add(item);
            }
        }
        return selected;
    }

    public void changeSelection(View v, int position) {
        GalleryItem item = items.get(position);
        item.isSelected = !item.isSelected;
        // Updates the mark at once, even outside multiple-pick mode, where the next getView would
        // hide it again.
        v.findViewById(R.id.selectedMark).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every shown field is reset whether or not the view is recycled, so a reused cell never
        // keeps another photo's mark.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.gallery_item, parent, false);
        GalleryItem item = items.get(position);
        if (imageLoader != null) {
            // With a null loader, a recycled view keeps the image it already held.
            imageLoader.displayImage("file://" + item.path, (ImageView) view.findViewById(R.id.imgQueue));
        }
        view.findViewById(R.id.selectedMark).setVisibility(multiplePick && item.isSelected ? View.VISIBLE : View.GONE);
        return view;
    }
}
