/*
 * Lets the user pick several images from a grid and return their paths as the activity result.
 * After the storage permission is granted, loader 1 uses ImageCursorLoader to query the images;
 * onLoadFinished keeps the cursor, builds an ImageAdapter and hooks it to the grid as adapter and
 * scroll listener. Item clicks toggle a position in the adapter's selection and refresh the
 * original-size label; OK packs the selected paths and the checkbox state into an ImageResult. The
 * cursor is closed on final destroy through CursorCallbacks.
 */
package com.belrazo.binder.ui.imagepicker;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.ListUtil;
import com.belrazo.binder.ui.util.ViewBinder;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.sdk.R;

public class MultiImagePickerActivity extends BaseActivity {
    private GridView gridView;
    private ImageAdapter adapter;
    private CheckBox originalSizeCheckBox;
    private CursorCallbacks cursorCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photos);
        mRootView = super.findViewById(R.id.MX_RootView);

        gridView = (GridView) findViewById(R.id.gridView);
        final Button button = (Button) findViewById(R.id.buttonOk);
        button.setOnClickListener(new OkClickListener());

        final Button cancelButton = (Button) findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new CancelClickListener());
        cancelButton.setTextColor(BrandingManager.getInstance().getNavFgColor());
        findViewById(R.id.linearlayoutTitle).setBackgroundColor(
                BrandingManager.getInstance().getNavBgColor());
        originalSizeCheckBox = (CheckBox) super.findViewById(R.id.chk_original_size);
        // Nothing is queried until the permission callback runs, so the grid stays empty and OK
        // does nothing until then.
        loadImages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViewBinder.unbind(adapter);
        adapter = null;
        // cursorCallbacks stays null when permission was never granted, so there is no cursor to
        // close. On a configuration change the loader keeps the cursor for the new activity.
        if (cursorCallbacks != null && !isChangingConfigurations()) {
            cursorCallbacks.closeCursor();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private void loadImages() {
        mPermissionHelper.requestPermission(this, 20150,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        cursorCallbacks = new CursorCallbacks();
                        // initLoader reuses an existing loader with id 1 when there is one, so
                        // after a configuration change the kept cursor is delivered again instead
                        // of being queried again.
                        getSupportLoaderManager().initLoader(1, null, cursorCallbacks);
                    }
                });
    }

    private final class OkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Guards both the time before the first load finishes and an empty selection, so no
            // empty result is ever returned.
            if (adapter == null || !adapter.hasSelection()) {
                return;
            }

            ImageResult result = new ImageResult(new Intent());
            result.setPaths(adapter.getSelectedPaths());
            // Only the file paths are set when the checkbox was not found in the layout; the
            // original-size flag is then left as ImageResult sets it by default.
            if (originalSizeCheckBox != null) {
                result.setOriginalSize(originalSizeCheckBox.isChecked());
            }
            setResult(RESULT_OK, result.build());
            finish();
        }
    }

    private final class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    private final class CursorCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        private Cursor cursor;

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The application context lets the loader outlive this activity across configuration
            // changes without holding on to it.
            return new ImageCursorLoader(getApplicationContext());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null cursor means the query gave nothing back; the grid is left without an adapter
            // and clicks return early.
            if (data == null) {
                return;
            }
            // Stored so that closeCursor can close it when the activity is finished.
            cursor = data;
            // Each delivery builds a fresh adapter, so any earlier selection, which lives in the
            // adapter, starts empty again.
            adapter = new ImageAdapter(MultiImagePickerActivity.this, data);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new ItemClickListener());
            // Lets the adapter pause thumbnail loading while the grid scrolls.
            gridView.setOnScrollListener(adapter);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        public void closeCursor() {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private final class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
            // Clicks that arrive before the first cursor has been delivered are ignored.
            if (adapter == null) {
                return;
            }

            // add the index if current list does not contain it or remove it
            // from list
            if (adapter.selectedPaths.containsKey(index)) {
                adapter.selectedPaths.remove(index);
            } else {
                // getPath moves the cursor to this index and reads its DATA column, so the stored
                // path is the one for the clicked cell.
                adapter.selectedPaths.put(index, adapter.getPath(index));
            }

            // With a selection the label shows the text ORIGINAL_SIZE followed by the value
            // ListUtil.sizeInMb gives for the selected paths, for example "Original size [ 3M ]";
            // with none it shows only the text.
            if (adapter.getSelectedPaths().size() > 0) {
                originalSizeCheckBox.setText(SdkDelegate.getString(R.string.ORIGINAL_SIZE) + " [ "
                        + ListUtil.sizeInMb(adapter.getSelectedPaths()) + "M ]");
            } else {
                originalSizeCheckBox.setText(SdkDelegate.getString(R.string.ORIGINAL_SIZE));
            }

            // Rebinds the visible cells so the tick and alpha of the clicked cell match the new
            // selection.
            adapter.notifyDataSetChanged();
        }
    }
}
