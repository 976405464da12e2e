package com.belrazo.binder.ui.imagepicker;

import android.content.Context;
import android.database.Cursor;

/** 
 * 
 * Loads a list of images. use of a Custom AsyncDataLoader.
 */
public class ImageCursorLoader extends AsyncDataLoader<Cursor> {
    /**
     * Runs the MediaStore query and returns its result unchanged, including null.
     */
    @Override
    public Cursor loadInBackground() {
        return loadCursor();
    }

    public ImageCursorLoader(Context context) {
        super(context);
    }

    public Cursor loadCursor() {
        final Context ctx = getContext();
        final Cursor cursor = ImageQuery.queryImages(ctx);
        return cursor;
    }

    /**
     * Passes straight through deliverCursor to the parent's deliverResult, so the parent's caching still
     * applies.
     */
    @Override
    public void deliverResult(Cursor data) {
        deliverCursor(data);
    }

    public void deliverCursor(Cursor cursor) {
        super.deliverResult(cursor);
    }
}
