/*
 * Lets the user adjust crop points on an image loaded from a file path passed in the fragment
 * arguments, then hands the bitmap, points and path to the DocScanViewModel shared with the
 * activity. Cancel navigates up at once. Done disables the action bar until the view model's
 * callback reports success, and navigates up only when that report says the page was cropped.
 * Because the view model is activity-scoped, the crop request and its result belong to the scan
 * flow's shared state rather than to this screen.
 */
package com.belrazo.binder.ui.scan;

import android.arch.lifecycle.ViewModelProviders;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.Navigation;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.ActionBarView;

import me.pqpo.smartcropperlib.view.CropImageView;

public class CropDocFragment extends Fragment {

    /**
     * Argument key for the path of the image to crop; package-visible so other classes here can
     * put it in the arguments bundle.
     */
    static final String ARG_CROP_FILE_NAME = "crop_file_name";

    private static final String TAG = "CropDocFragment";

    private ActionBarView mActionBar;
    private CropImageView mCropImageView;
    private String mCropFileName;
    private DocScanViewModel mViewModel;

    /**
     * Re-enables the action bar that the Done click disabled; without a crop the user stays on
     * this screen and can try again.
     */
    private final DocScanViewModel.Callback mCallback = new DocScanViewModel.Callback() {
        @Override
        public void onSuccess(boolean cropped) {
            mActionBar.setEnabled(true);
            if (cropped) {
                returnManageView();
            }
        }
    };

    private final View.OnClickListener mActionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_left_text) {
                Navigation.findNavController(v).navigateUp();
            } else if (id == R.id.btn_right_text) {
                // Disabling the bar blocks repeated Done taps while a crop request is still
                // pending.
                mActionBar.setEnabled(false);
                mViewModel.cropPage(mCropImageView.getBitmap(), mCropImageView.getCropPoints(),
                        mCropFileName, mCallback);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            mCropFileName = args.getString(ARG_CROP_FILE_NAME);
        }

        // Scoped to the activity, not this fragment, so this is the same instance the hosting
        // activity and its other fragments receive.
        mViewModel = ViewModelProviders.of(getActivity()).get(DocScanViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop_doc, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActionBar = view.findViewById(R.id.crop_doc_title_bar);
        mActionBar.showLeftTextButton(R.string.Cancel);
        mActionBar.showRightTextButton(R.string.Done);
        mActionBar.setTitle(R.string.Crop);
        mActionBar.setOnClickListener(mActionBarClickListener);

        mCropImageView = view.findViewById(R.id.crop_doc_body);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Decoding here reloads the image every time the fragment resumes; with no file name the
        // crop view keeps whatever image it already has.
        if (!TextUtils.isEmpty(mCropFileName)) {
            mCropImageView.setImageToCrop(BitmapFactory.decodeFile(mCropFileName));
        }
    }

    private void returnManageView() {
        // Any view in the hierarchy can locate the nav controller; the crop view is used because
        // the callback has no clicked view.
        Navigation.findNavController(mCropImageView).navigateUp();
    }

}
