/*
 * Hosts the document scan flow and owns the DocScanViewModel its fragments share. The view model
 * reports through a Listener: a created file name is returned to the caller as a RESULT_OK extra
 * before the activity finishes. A cancel, like the back button, finishes directly when no pages
 * exist and otherwise asks for confirmation. Only the confirm dialog's Leave button finishes from
 * a negative click, matched by the dialog tag.
 */
package com.belrazo.binder.ui.scan;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.common.AlertDialogFragment;

public class DocScanActivity extends BaseActivity {

    /**
     * Result extra key carrying the created file name back to the caller.
     */
    public static final String EXTRA_FILE_NAME = "file_name";

    private static final String TAG = DocScanActivity.class.getSimpleName();

    private DocScanViewModel mViewModel;

    private final DocScanViewModel.Listener mListener = new DocScanViewModel.Listener() {

        @Override
        public void onFileCreated(String fileName) {
            // With an empty name no result is set, so the caller receives the activity's default
            // canceled result.
            if (!TextUtils.isEmpty(fileName)) {
                Intent data = new Intent();
                data.putExtra(EXTRA_FILE_NAME, fileName);
                setResult(RESULT_OK, data);
            }
            finish();
        }

        @Override
        public void onCanceled() {
            if (mViewModel.getPages().isEmpty()) {
                finish();
            } else {
                showCloseDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_scan);

        mViewModel = ViewModelProviders.of(this).get(DocScanViewModel.class);
        // The ViewModel can outlive this activity across configuration changes, so the listener is
        // attached here and cleared in onDestroy to keep it from calling into a destroyed
        // activity.
        mViewModel.setListener(mListener);
    }

    @Override
    public void onBackPressed() {
        if (mViewModel.getPages().isEmpty()) {
            finish();
        } else {
            showCloseDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mViewModel.setListener(null);
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
        super.onClickNegative(dialog);
        // Negative clicks from other dialogs can arrive here too; the tag check limits finishing
        // to the leave-scanning dialog.
        if (TAG.equals(dialog.getTag())) {
            finish();
        }
    }

    /**
     * Stay gets no listener here; Leave reports to this activity's onClickNegative, and the TAG
     * passed to showDialog is what that method matches.
     */
    private void showCloseDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setTitle(R.string.Leave_scanning)
                .setMessage(R.string.This_will_delete_all_scanned_pages)
                .setPositiveText(R.string.Stay)
                .setNegativeButton(R.string.Leave, this);
        super.showDialog(builder.build(), TAG);
    }

}
