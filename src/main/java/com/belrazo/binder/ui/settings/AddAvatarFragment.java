/*
 * Lets the user set an avatar by taking a photo or picking one, cropping it, and handing the saved
 * image to an EmailChangePresenterImpl. A click on the take-photo or choose-picture button first
 * asks for a permission and then starts the camera (request 3) or the picker (request 2).
 * onActivityResult sends each result to the crop step, and sends the crop result to
 * handleCroppedBitmap. That method saves the bitmap three times and passes the three returned
 * strings to the presenter, which calls onEmailChanged with the last one to show it and set
 * hasCustomPhoto. The presenter is created in onCreate but gets this view only once onViewCreated
 * has run.
 */
package com.belrazo.binder.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import icepick.Icepick;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.billing.YourPlanActivity;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.util.BitmapUtils;
import com.belrazo.binder.ui.util.MediaCaptureUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.MediaPicker;
import com.belrazo.binder.ui.util.ViewBinder;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.util.Log;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;

/**
 * Acts as its own click listener, action bar provider and presenter view, so the presenter's
 * callback lands back in this fragment.
 */
public class AddAvatarFragment extends PresenterFragment<EmailChangePresenter> implements View.OnClickListener, ActionBarProvider, EmailChangeView {
    private static final String TAG = "a";

    private MXAvatarImageView avatarView;
    /**
     * Becomes true only after a non-empty image reference comes back from the presenter; the
     * action bar reads it when configured to choose Done over Skip.
     */
    private boolean hasCustomPhoto = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what Icepick wrote in onSaveInstanceState.
        Icepick.restoreInstanceState(this, savedInstanceState);

        // attachData(null) fetches the profile interactor singleton, which changeEmail needs;
        // without it changeEmail throws.
        presenter = new EmailChangePresenterImpl();
        presenter.attachData(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_avatar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
        // Placeholder picture shown until a cropped photo is applied.
        avatarView.setAvatarPictureResource(R.drawable.meet_attendees_avatar);
        view.findViewById(R.id.take_photo_btn).setOnClickListener(this);
        view.findViewById(R.id.choose_picture_btn).setOnClickListener(this);

        // attachView throws on a null view, so this fragment is passed; the null check only covers
        // a presenter that was never created.
        if (presenter != null)
            presenter.attachView(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.take_photo_btn) {
            takePhoto();
        } else if (id == R.id.btn_right_text) {
            if (FeatureFlags.getInstance().isEnabled(R.bool.enable_plan_information)) {
                Intent intent = new Intent(getActivity(), YourPlanActivity.class);
                startActivity(intent);
            }
            skipAvatar();
        } else if (id == R.id.choose_picture_btn) {
            pickPhoto();
        }
    }

    public void skipAvatar() {
        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean mF) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView toolbar) {
                toolbar.setTitle(R.string.add_avatar);
                toolbar.hideLeftButton();
                if (hasCustomPhoto)
                    toolbar.showRightTextButton(R.string.Done);
                else
                    toolbar.showRightTextButton(R.string.Skip);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        Log.d(TAG, "onActivityResult(), requestCode={}, resultCode={}", requestCode, resultCode);

        // Cancelled results are ignored for the capture, pick and crop steps alike.
        if (resultCode == Activity.RESULT_OK) {
            // Request 3 is the capture started in takePhoto; the image is read from a fixed file
            // in the SDK data folder, and if that file is absent no crop starts.
            if (requestCode == 3) {
                File imageFile = new File(SdkDelegate.getDataFolder(), "taken_picture.jpg");
                if (imageFile.exists()) {
                    MediaCaptureUtils.startCrop(getActivity(), this, imageFile.getAbsolutePath());
                }
            } else if (requestCode == 2) {
                // Request 2 is the picker from pickPhoto; the chosen image's URI arrives as the
                // result intent's data.
                MediaCaptureUtils.startCrop(getActivity(), this, result.getData());
            } else if (requestCode == Crop.REQUEST_CROP) {
                // The crop output URI is loaded as a bitmap through the content resolver; a read
                // failure is only logged and the avatar stays unchanged.
                Log.d(TAG, "crop completed");
                try {
                    handleCroppedBitmap(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Crop.getOutput(result)));
                } catch (IOException e) {
                    Log.e(TAG, "Error when get bitmap from data.", e);
                }
            }
        }
    }

    private void takePhoto() {
        Log.d(TAG, "clickOnTakePhoto()");

        FragmentActivity activity = getActivity();
        // getActivity is null while the fragment is detached, and then the click does nothing.
        if (activity != null) {
            mPermissionHelper.requestPermission(activity, 20170, new PermissionHelper.PermissionCallback() {
                @Override
                public void onPermissionGranted(int code) {
                    // The capture starts only once permission is granted, and request code 3
                    // routes its result back to onActivityResult.
                    MediaCaptureUtils.startImageCapture(AddAvatarFragment.this, 3);
                }
            });
        }
    }

    private void pickPhoto() {
        Log.d(TAG, "clickOnPickPhoto");

        FragmentActivity activity = getActivity();
        if (activity != null) {
            mPermissionHelper.requestPermission(activity, 20151, new PermissionHelper.PermissionCallback() {
                @Override
                public void onPermissionGranted(int code) {
                    // Request code 2 marks the picker result for onActivityResult.
                    MediaPicker.pickPhoto(AddAvatarFragment.this, 2);
                }
            });
        }
    }

    /**
     * A null bitmap is logged and dropped. Otherwise the same bitmap is saved with the arguments
     * 1, 2 and 4, and the three results go to the presenter in that order, the third being the one
     * shown back. The bitmap is recycled at the end, so it must not be used after this call.
     */
    private void handleCroppedBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            Log.e(TAG, "onSelectPhoto(), REQUEST_CODE_CROP_FROM_CAMERA does not work");
            return;
        }

        String picToken = BitmapUtils.saveAvatar(bitmap, 1);
        String picTokenHigh = BitmapUtils.saveAvatar(bitmap, 2);
        String picTokenXXHigh = BitmapUtils.saveAvatar(bitmap, 4);

        if (presenter != null) {
            presenter.changeEmail(picToken, picTokenHigh, picTokenXXHigh);
        }

        // Destroy bitmap here
        ViewBinder.recycle(bitmap);
    }

    @Override
    public void onEmailChanged(String email) {
        // Skips an empty reference and a view already gone; only a shown image sets
        // hasCustomPhoto, so a failed one keeps the Skip label.
        if (!TextUtils.isEmpty(email) && null != avatarView) {
            avatarView.setAvatar(email, null);

            hasCustomPhoto = true;
        }
    }
}
