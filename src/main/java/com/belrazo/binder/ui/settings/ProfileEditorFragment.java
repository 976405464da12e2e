/*
 * Lets the user edit their own profile and avatar, with the fragment as the view and
 * ProfileEditorPresenterImpl behind it. The presenter is created in onCreate, given the fragment
 * in onViewCreated once every field is bound, and detached in onDestroy. It reports back through
 * showUserInfo, showProfile and onProfileUpdated. Saving collects the text fields into an ItemInfo
 * and hands it to updateProfile. Avatar changes go through a popup menu, a runtime permission
 * request, the camera or gallery, a crop step in onActivityResult, and finally three scaled files
 * passed to the presenter.
 */
package com.belrazo.binder.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BitmapUtils;
import com.belrazo.binder.ui.util.MediaPicker;
import com.belrazo.binder.ui.util.MediaCaptureUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.ViewBinder;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ItemInfo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.util.Log;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;

public class ProfileEditorFragment extends BaseFragment2 implements View.OnClickListener,
        TextView.OnEditorActionListener,
        ActionBarProvider,
        ProfileEditorView {
    private static final String TAG = ProfileEditorFragment.class.getSimpleName();

    /**
     * Set only when the host calls the ActionBarConfig from getActionBarConfig, and null until
     * then, which is why the first-name watcher checks it before use.
     */
    private ActionBarView actionBar;
    private MXAvatarImageView avatarView;
    private View avatarLayout;
    private EditText etFirstName;
    private EditText etLastName;
    private EditText etEmail;
    private EditText etPhone;
    private EditText etWorkPhone;
    private EditText etExtPhone;
    private EditText etPositionName;
    private EditText etOrgName;
    /**
     * Rows that wrap the work and extension phone fields; showUserInfo hides each row whose number
     * is empty.
     */
    private View rowWorkPhone;
    private View rowExtPhone;

    /**
     * Created in onCreate and kept for the fragment's lifetime; calls that touch the view rely on
     * attachView having run in onViewCreated.
     */
    private ProfileEditorPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built before any view exists and gets null because it takes no extra
        // data; the view is attached later in onViewCreated.
        presenter = new ProfileEditorPresenterImpl();
        presenter.attachData(null);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_profile_editor, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
        avatarLayout = view.findViewById(R.id.avatar_layout);
        avatarLayout.setOnClickListener(this);
        etFirstName = (EditText) view.findViewById(R.id.edt_first_name);
        // Keeps the right action bar button enabled only while the first name is non-empty, e.g.
        // deleting the last character of "Ann" leaves "" and disables it, while typing "A" again
        // enables it.
        etFirstName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Before getActionBarConfig has run there is no action bar to update, so typing at
                // that point changes nothing.
                if (actionBar != null) {
                    if (TextUtils.isEmpty(s.toString())) {
                        actionBar.setRightButtonEnabled(false);
                    } else {
                        actionBar.setRightButtonEnabled(true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etLastName = (EditText) view.findViewById(R.id.edt_last_name);
        etEmail = (EditText) view.findViewById(R.id.edit_profile_email);
        etPhone = (EditText) view.findViewById(R.id.edit_profile_phone);
        // Only the phone field has an editor-action listener, so the keyboard's Done key saves the
        // profile only from this field.
        etPhone.setOnEditorActionListener(this);
        rowWorkPhone = view.findViewById(R.id.row_work_phone);
        etWorkPhone = (EditText) view.findViewById(R.id.edit_profile_work_phone);
        rowExtPhone = view.findViewById(R.id.row_ext_phone);
        etExtPhone = (EditText) view.findViewById(R.id.edit_profile_ext_phone);
        etPositionName = (EditText) view.findViewById(R.id.edt_position_name);
        etOrgName = (EditText) view.findViewById(R.id.edt_org_name);

        // Attached last so that any presenter call made from attachView into showUserInfo or
        // showProfile finds every field already bound.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume, so the email field's enabled state follows
        // presenter.canEditProfile each time the screen returns to the foreground.
        if (presenter != null) {
            if (etEmail != null) {
                if (presenter.canEditProfile()) {
                    etEmail.setEnabled(false);
                } else {
                    etEmail.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Detaching before super.onDestroy stops the presenter from calling back into a fragment
        // that is being torn down.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isTopLevel) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                // Stores the action bar for the first-name watcher, which toggles the right (Done)
                // button.
                ProfileEditorFragment.this.actionBar = actionBar;
                actionBar.setTitle(R.string.Edit_Profile);
                actionBar.showLeftTextButton(R.string.Close);
                actionBar.showRightTextButton(R.string.Done);
            }
        };
    }

    @Override
    public boolean onEditorAction(TextView view, int id, KeyEvent event) {
        // Only IME_ACTION_DONE saves; returning false for any other action leaves it to the
        // default editor handling.
        switch (id) {
            case EditorInfo.IME_ACTION_DONE:
                saveProfile();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void showUserInfo(Member me) {
        // The names are read once and captured by the callback below, so the initials stay those
        // of this call even if the member's names change later.
        String firstName = me.getFirstName();
        String lastName = me.getLastName();

        if (avatarView != null) {
            // Avatar updates arrive through the member's property callbacks. An int property
            // change shows initials only, and a string property change uses its value as the image
            // source with the same initials.
            me.addPropertyCallback(new Entity.PropertyCallback() {
                @Override
                public void onIntPropertyChanged(String key, int value, String data) {
                    avatarView.setAvatar(null, NameUtils.getInitials(firstName, lastName));
                }

                @Override
                public void onStringPropertyChanged(String key, String value) {
                    avatarView.setAvatar(value, NameUtils.getInitials(firstName, lastName));
                }

                @Override
                public void onLongPropertyChanged(String key, long value, long context) {
                }
            });
        }
        // The text fields are used without null checks, so this must only be called after
        // onViewCreated has bound them.
        etEmail.setText(me.getEmail());
        String phoneNumber = me.getPhoneNumber();
        // An empty phone number leaves whatever the field already holds instead of clearing it.
        if (!TextUtils.isEmpty(phoneNumber)) {
            etPhone.setText(phoneNumber);
        }
        etFirstName.setText(me.getFirstName());
        etLastName.setText(me.getLastName());
        // set work number
        if (!TextUtils.isEmpty(me.getWorkPhoneNumber())) {
            rowWorkPhone.setVisibility(View.VISIBLE);
            etWorkPhone.setEnabled(false);
            etWorkPhone.setText(me.getWorkPhoneNumber());
        } else {
            rowWorkPhone.setVisibility(View.GONE);
        }
        //set extension phone
        if (!TextUtils.isEmpty(me.getExtensionPhoneNumber())) {
            rowExtPhone.setVisibility(View.VISIBLE);
            etExtPhone.setEnabled(false);
            etExtPhone.setText(me.getExtensionPhoneNumber());
        } else {
            rowExtPhone.setVisibility(View.GONE);
        }

        String orgTitle = me.getTitle();
        if (!TextUtils.isEmpty(orgTitle)) {
            etPositionName.setText(orgTitle);
        }

        // The organization field is filled from the interactor's getOwnerId rather than from the
        // member, is left unchanged when that value is empty, and is not read back by saveProfile.
        String orgName = MyProfileInteractorImpl.getInstance().getOwnerId();
        if (!TextUtils.isEmpty(orgName)) {
            etOrgName.setText(orgName);
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // The btn_left_text path goes straight to onProfileUpdated, which finishes the activity
        // without saving anything.
        if (id == R.id.btn_left_text) {
            onProfileUpdated();
        } else if (id == R.id.btn_right_text) {
            saveProfile();
        } else if (id == R.id.avatar_layout) {
            showAvatarMenu(avatarView);
        }
    }

    @Override
    public void showProfile(Member me) {
        // A null member is ignored; otherwise the 4x picture URL is shown, with initials from the
        // member's names as the fallback.
        if (me != null) {
            String photoUrl = me.getPicture4x();
            if (avatarView != null) {
                avatarView.setAvatar(photoUrl, NameUtils.getInitials(me.getFirstName(),
                        me.getLastName()));
            }

        }
    }

    private void showAvatarMenu(View view) {
        // The menu is anchored to the given view and inflated from R.menu.change_avatar; each of
        // the three handled item ids routes to one action, and any other id does nothing.
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.take_photo) {
                    takePhoto();
                } else if (id == R.id.choose_picture) {
                    pickPhotoFromGallery();
                } else if (id == R.id.delete_photo) {
                    deletePhoto();
                }

                return false;
            }
        });
        popupMenu.inflate(R.menu.change_avatar);
        popupMenu.show();
    }

    private void pickPhotoFromGallery() {
        Log.d(TAG, "clickOnPickPhoto");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The picker starts only once the permission is granted, and its request code 2 is the
            // one onActivityResult matches for gallery results.
            mPermissionHelper.requestPermission(activity, 20151,
                    new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onPermissionGranted(int requestCode) {
                            MediaPicker.pickPhoto(ProfileEditorFragment.this, 2);
                        }
                    });
        }
    }

    private void takePhoto() {
        Log.d(TAG, "clickOnTakePhoto()");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // This follows the same pattern as the gallery path, with request code 3 tying the
            // capture to the camera branch of onActivityResult.
            mPermissionHelper.requestPermission(activity, 20170,
                    new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onPermissionGranted(int requestCode) {
                            MediaCaptureUtils.startImageCapture(ProfileEditorFragment.this, 3);
                        }
                    });
        }
    }

    private void deletePhoto() {
        Log.d(TAG, "clickOnDeletePhoto()");
        // Removal is left entirely to the presenter; no local view change happens here.
        presenter.removeAvatar();
    }

    private void onPhotoSelected(Bitmap bitmap) {
        // A null bitmap means the crop output gave no image, so nothing is saved or sent.
        if (bitmap == null) {
            Log.e(TAG, "onSelectPhoto(), REQUEST_CODE_CROP_FROM_CAMERA does not work");
            return;
        }
        // Writes the same bitmap three times with scale arguments 1, 2 and 4 and passes the
        // resulting paths to updateName in that order.
        String avatar1x = BitmapUtils.saveAvatar(bitmap, 1);
        String avatar2x = BitmapUtils.saveAvatar(bitmap, 2);
        String avatar4x = BitmapUtils.saveAvatar(bitmap, 4);
        if (presenter != null) {
            presenter.updateName(avatar1x, avatar2x, avatar4x);
        }
        // The bitmap is recycled only after it has been handed to the presenter.
        ViewBinder.recycle(bitmap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        Log.d(TAG, "onActivityResult(), requestCode={}, resultCode={}", requestCode, resultCode);
        // Any non-OK result, such as a cancelled picker, camera or crop, ends here with no change.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Camera result: the capture is looked for as taken_picture.jpg in the SDK data folder,
        // and cropping starts only if that file exists.
        if (requestCode == 3) {
            File pictureFile = new File(SdkDelegate.getDataFolder(), "taken_picture.jpg");
            if (pictureFile.exists()) {
                MediaCaptureUtils.startCrop(getActivity(), this, pictureFile.getAbsolutePath());
            }
        } else if (requestCode == 2) {
            // Gallery result: the chosen content URI from the result intent goes to the crop step.
            MediaCaptureUtils.startCrop(getActivity(), this, result.getData());
        } else if (requestCode == 6709) {
            Log.d(TAG, "crop completed");
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),
                        Crop.getOutput(result));
                onPhotoSelected(bitmap);
            } catch (IOException e) {
                Log.e(TAG, "Error when get bitmap from data.", e);
            }
        }
    }

    @Override
    public void onProfileUpdated() {
        // Finishes the host activity; reached both as a presenter view callback and directly from
        // the btn_left_text path in onClick.
        NavigationUtils.finishActivity(getActivity());
    }

    /**
     * Hides the keyboard first, then reads the fields; it runs from both the right action bar
     * button and the phone field's IME Done action.
     */
    private void saveProfile() {
        AppUtils.hideKeyboard(getActivity(), getView());
        // The profile is packed into generic ItemInfo slots: name holds the first name, subtitle
        // the last name, description the trimmed phone, url the email and thumbnailUrl the
        // position. Only the phone is trimmed, so a first name typed as " Ann " is sent with its
        // spaces.
        ItemInfo user = new ItemInfo();

        String firstName = etFirstName.getText().toString();
        String lastName = etLastName.getText().toString();
        user.setName(firstName);
        user.setSubtitle(lastName);

        user.setDescription(etPhone.getText().toString().trim());
        user.setUrl(etEmail.getText().toString());
        user.setThumbnailUrl(etPositionName.getText().toString());
        if (presenter != null) {
            presenter.updateProfile(user);
        }
    }
}
