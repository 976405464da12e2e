/*
 * Shows the scanned pages of one document in a ViewPager and lets the user rename, crop, delete,
 * add pages, cancel or send them as a PDF. Page data lives in the activity-scoped
 * DocScanViewModel, which reports changes back through mEventListener. Each add, delete or crop,
 * and each resume, runs onPagesUpdated. That method reloads the adapter, clamps mCurrentPosition,
 * moves the pager and refreshes the "current / count" label. When no pages are left, it navigates
 * to the scan screen instead.
 */
package com.belrazo.binder.ui.scan;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import java.util.List;
import java.util.Objects;

public class ManageDocFragment extends BaseFragment2
        implements AlertDialogFragment.CustomViewProvider {

    private static final String TAG = "ManageDocFragment";

    /**
     * Tag under which the rename dialog is shown; onClickPositive and getView use it to recognise
     * that dialog.
     */
    private static final String DLG_RENAME = "dlg_rename";
    private static final String DLG_CLOSE = "dlg_close";

    /**
     * Starts at -1. onPageSelected tracks swipes, and onPagesUpdated moves it to count - 1 after
     * an add or when it is past the end, and to 0 while it is still -1.
     */
    private int mCurrentPosition = -1;
    private DocScanViewModel mViewModel;
    private DocPagerAdapter mAdapter;

    private ActionBarView mActionBar;
    private TextView mPageInfoTextView;
    private ViewPager mViewPager;
    private ImageButton mScanButton;
    private ImageButton mCropButton;
    private ImageButton mDeleteButton;

    /**
     * One listener serves the whole action bar and dispatches on the id of the clicked child. The
     * left text cancels through the view model, the right text calls showProgress and then asks
     * for the PDF, and the title opens the rename dialog.
     */
    private final View.OnClickListener mActionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_left_text) {
                mViewModel.cancel();
            } else if (id == R.id.btn_right_text) {
                showProgress();
                mViewModel.createPdf();
            } else if (id == R.id.tv_title) {
                showRenameDialog();
            }
        }
    };

    /**
     * Removes the page at mCurrentPosition. The pager is refreshed later, when the view model
     * reports onPageDeleted, which calls onPagesUpdated(false). That call clamps the position:
     * with 3 pages and position 2, deleting leaves count 2, so position becomes 1.
     */
    private final View.OnClickListener mDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mViewModel.removePage(mAdapter.getPage(mCurrentPosition));
        }
    };

    /**
     * Only an add forces the pager to the last page; a delete or a crop keeps the current position
     * where it is still in range.
     */
    private final DocScanViewModel.EventListener mEventListener = new DocScanViewModel.EventListener() {
        @Override
        public void onPageAdded(String fileName) {
            onPagesUpdated(true);
        }

        @Override
        public void onPageDeleted(String fileName) {
            onPagesUpdated(false);
        }

        @Override
        public void onPageCropped(String fileName) {
            onPagesUpdated(false);
        }
    };

    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Swipes are the only way mCurrentPosition changes here besides onPagesUpdated, so
            // delete and crop always act on the visible page.
            mCurrentPosition = position;
            Log.d(TAG, "onPageSelected: " + position);
            updateInfoView();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public ManageDocFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        FragmentActivity activity = getActivity();

        if (activity != null) {
            // The view model is taken from the activity, not from the fragment, so it is shared
            // with ScanDocFragment and the page list survives navigating between the two.
            mViewModel = ViewModelProviders.of(activity).get(DocScanViewModel.class);
            mViewModel.setEventListener(mEventListener);
            mAdapter = new DocPagerAdapter(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View root = inflater.inflate(R.layout.fragment_manage_doc, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        mActionBar = view.findViewById(R.id.manage_doc_title_bar);
        mActionBar.setOnClickListener(mActionBarClickListener);
        // The title shows the document's file name, and tapping it opens the rename dialog.
        mActionBar.setTitle(mViewModel.getFileName());
        mActionBar.showLeftTextButton(R.string.Cancel);
        mActionBar.showRightTextButton(R.string.Send);

        mCropButton = view.findViewById(R.id.manage_doc_crop);
        // The crop screen gets the file name of the page shown at tap time, read through
        // getCropBundle.
        mCropButton.setOnClickListener(v -> Navigation.findNavController(mCropButton)
                .navigate(R.id.action_manageDocFragment_to_cropDocFragment, getCropBundle()));

        mScanButton = view.findViewById(R.id.manage_doc_scan);
        // Goes to the scan screen to add another page; a successful add there returns here and
        // fires onPageAdded.
        mScanButton.setOnClickListener(Navigation.createNavigateOnClickListener(R.id.action_manageDocFragment_to_scanDocFragment));

        mDeleteButton = view.findViewById(R.id.manage_doc_delete);
        mDeleteButton.setOnClickListener(mDeleteClickListener);

        mPageInfoTextView = view.findViewById(R.id.manage_doc_info);
        mViewPager = view.findViewById(R.id.manage_doc_page);
        mViewPager.setAdapter(mAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // The listener is detached while paused and re-attached in onResume, after onPagesUpdated
        // has set the position itself.
        mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Pages may have changed on the scan or crop screen, so the pager is rebuilt on every
        // resume. The page-change listener is added only afterwards, so the setCurrentItem call
        // inside does not report back through it.
        onPagesUpdated(false);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        if (DLG_RENAME.equals(dialog.getTag())) {
            EditText editText = dialog.getCustomView().findViewById(R.id.editText);
            String name = editText.getText().toString();
            // An empty name is ignored, so the old name and title stay. The keyboard is hidden in
            // both cases.
            if (!TextUtils.isEmpty(name)) {
                mViewModel.updateFileName(name);
                mActionBar.setTitle(name);
            }
            NavigationUtils.hideKeyboard((Context) getActivity(), editText);
        }
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        // For the rename dialog, the edit field is pre-filled with the current name and fully
        // selected, so typing replaces it. Any other dialog falls back to the base view.
        if (DLG_RENAME.equals(dialog.getTag())) {
            View view = Objects.requireNonNull(getActivity()).getLayoutInflater()
                    .inflate(R.layout.dialog_with_edit, null);
            EditText editText = view.findViewById(R.id.editText);
            editText.setSingleLine();
            editText.setText(mViewModel.getFileName());
            editText.selectAll();
            return view;
        } else {
            return super.getView(dialog);
        }
    }

    private Bundle getCropBundle() {
        Bundle args = new Bundle();
        args.putString("crop_file_name", mAdapter.getPage(mCurrentPosition));
        return args;
    }

    private void updateInfoView() {
        int count = mAdapter.getCount();
        // With no pages the label reads "0 / 0"; otherwise it shows the one-based position, for
        // example index 2 of 5 gives "3 / 5".
        int current = count == 0 ? 0 : mCurrentPosition + 1;
        mPageInfoTextView.setText(String.valueOf(current) + " / " + count);
    }

    private void onPagesUpdated(boolean last) {

        List<String> pages = mViewModel.getPages();
        int count = pages.size();
        // An empty document cannot be managed, so the user is sent straight to scanning and the
        // adapter is left as it was.
        if (count == 0) {
            Navigation.findNavController(mViewPager).navigate(R.id.action_manageDocFragment_to_scanDocFragment);
            return;
        }

        Log.d(TAG, "onPagesUpdated, pages count = " + count);
        mAdapter.setPages(pages);
        mAdapter.notifyDataSetChanged();
        // Examples with 4 pages: after an add, position becomes 3 and the label reads "4 / 4". A
        // stale position 4 left by a delete also becomes 3. The initial -1 becomes 0.
        if (last || mCurrentPosition >= count) {
            mCurrentPosition = count - 1;
        } else if (mCurrentPosition < 0) {
            mCurrentPosition = 0;
        }
        mViewPager.setCurrentItem(mCurrentPosition, false);
        Log.d(TAG, "onPagesUpdated, scroll to page " + mCurrentPosition);
        updateInfoView();
    }

    private void showRenameDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
        builder.setTitle(R.string.Rename)
                .setCustomViewProvider(this)
                .setPositiveButton(R.string.Rename, this)
                .setNegativeButton(R.string.Cancel);
        // The dialog's custom view comes from getView, and its positive button is handled in
        // onClickPositive, both through this fragment.
        super.showDialog(builder.create(), DLG_RENAME);
    }
}
