/*
 * Shows image files from a cursor as grid thumbnails and tracks which cursor positions the user
 * has selected. newView builds each cell once and stores a ViewHolder in its tag; bindView then
 * fills the cell for the cursor's current row, loading the thumbnail and showing the tick and half
 * alpha for selected rows. The adapter also acts as the grid's scroll listener, so thumbnail paths
 * are passed to the loader only while the grid is idle. selectedPaths maps cursor position to file
 * path; the activity edits it directly and reads it back through getSelectedPaths.
 */
package com.belrazo.binder.ui.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.image.ImageUriScheme;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.ViewBinder;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageAdapter extends CursorAdapter implements AbsListView.OnScrollListener {
    public static class ViewHolder {
        public ImageView thumbView;
        public ImageView tickView;
    }

    /**
     * Each adapter holds its own inflater, taken from the activity passed to its constructor.
     */
    private final LayoutInflater inflater;
    /**
     * Keyed by cursor position, not by image id, so a selection stays tied to whatever row sits at
     * that position in the cursor; a position is either absent or mapped to its DATA path.
     */
    public HashMap<Integer, String> selectedPaths;

    /**
     * Cleared while the grid scrolls and set again when it stops, see onScrollStateChanged.
     */
    private boolean thumbnailsEnabled = true;

    private final int dataColumnIndex;

    private final DisplayMetrics displayMetrics;
    private final int thumbnailSize;

    @Override
    public Object getItem(int id) {
        return getPath(id);
    }

    public ImageAdapter(final Activity activity, final Cursor cursor) {
        super(activity, cursor);

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Column index of the file path, looked up once from the first cursor; getPath and
        // bindView assume later cursors keep the same column layout.
        dataColumnIndex = cursor.getColumnIndex(Images.Media.DATA);
        selectedPaths = new HashMap<>();

        displayMetrics = activity.getResources().getDisplayMetrics();
        // 110 dp converted to pixels for the current screen density; for example, a density of 2.0
        // gives 220 px, used as both width and height of the requested thumbnail.
        thumbnailSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110,
                activity.getResources().getDisplayMetrics());
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        // While thumbnails are disabled the path stays empty, so the loader receives a file URI
        // with an empty path instead of the real file; the real path arrives when the grid goes
        // idle and rebinds.
        String path = "";
        if (thumbnailsEnabled) {
            path = cursor.getString(dataColumnIndex);
        }

        // The thumb tag holds the bound path and the tick tag holds the row position, so a
        // recycled cell always carries the values of its latest row.
        holder.thumbView.setTag(path);
        holder.tickView.setTag(cursor.getPosition());

        ImageLoader.loadImageWithOptions(ImageUriScheme.FILE.wrap(path), 0, R.drawable.placeholder,
                thumbnailSize, thumbnailSize, holder.thumbView);

        // Both branches set alpha and visibility, because a recycled cell may still show the state
        // of the row it held before.
        boolean selected = selectedPaths.containsKey(cursor.getPosition());
        if (selected) {
            holder.thumbView.setAlpha(0.5f);
            holder.tickView.setVisibility(View.VISIBLE);
        } else {
            holder.thumbView.setAlpha(1f);
            holder.tickView.setVisibility(View.GONE);
        }
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        // Inflated with no parent; the grid supplies the layout params when it adds the cell.
        View v = inflater.inflate(R.layout.adapter_select_photos, null);
        final ViewHolder holder = new ViewHolder();

        holder.thumbView = (ImageView) v.findViewById(R.id.imageViewThumb);
        holder.tickView = (ImageView) v.findViewById(R.id.imageViewTick);
        holder.tickView.setImageDrawable(BrandingManager.getInstance().getBrandingIcon());

        v.setTag(holder);
        ViewBinder.bind(this, v);
        return v;
    }

    public String getPath(int index) {
        Cursor cursor = getCursor();
        // Moves the adapter's own cursor, so calling this leaves the shared cursor on the given
        // row rather than where binding left it.
        cursor.moveToPosition(index);
        return cursor.getString(dataColumnIndex);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // Turning thumbnails back on is not enough by itself; notifyDataSetChanged makes
                // the grid rebind the visible cells, this time with real paths.
                thumbnailsEnabled = true;
                notifyDataSetChanged();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
            case SCROLL_STATE_FLING:
                thumbnailsEnabled = false;
                break;
        }
    }

    public ArrayList<String> getSelectedPaths() {
        final ArrayList<String> paths = new ArrayList<>();
        // The copy follows HashMap iteration order, so the result is not in selection order or
        // position order.
        for (String path : selectedPaths.values()) {
            paths.add(path);
        }
        return paths;
    }

    public boolean hasSelection() {
        return selectedPaths.size() > 0;
    }
}
