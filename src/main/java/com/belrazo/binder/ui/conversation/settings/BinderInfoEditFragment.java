/*
 * Edits a binder's cover, name and description through a BinderInfoEditPresenterImpl. onCreate
 * unwraps the "vo" argument into a UserBoard and hands it to the presenter. onViewCreated binds
 * the rows and attaches this fragment as the view, which starts the presenter's load and later
 * brings showBinder calls. Each row pushes a child editor with this fragment as its target, and
 * the description editor calls back into updateDescription. Cover picks come back through
 * onActivityResult with request code 101, 102 or 103. handleCoverResult previews the picked image
 * and passes it on to updateCover.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.common.UriScheme;
import com.belrazo.binder.ui.timeline.cover.CoverPickerFragment;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.UriUtils;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class BinderInfoEditFragment extends PresenterFragment<BinderInfoEditPresenter>
        implements View.OnClickListener, BinderInfoEditView, ActionBarProvider {

    /**
     * Besides showBinder, handleCoverResult also sets this directly, so the picked image shows
     * before the upload finishes.
     */
    protected BinderCoverContainer coverContainer;
    private RelativeLayout coverLayout;
    private TextView nameText;
    private TextView descriptionText;

    /**
     * Stays null when "vo" is missing or is not a BinderItemVo. The presenter then skips setup in
     * attachData, and attachView throws IllegalStateException.
     */
    private UserBoard binder;

    @Override
    public ActionBarConfig getActionBarConfig(final boolean isRoot) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.showLeftBackButton(R.string.Back);
                actionBar.setTitle(getString(R.string.Edit));
                actionBar.hideRightButton();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            Parcelable vo = this.getArguments().getParcelable("vo");
            Object data = Parcels.unwrap(vo);
            if (data instanceof BinderItemVo) {
                BinderItemVo item = (BinderItemVo) data;
                binder = item.toEntity();
            }
        }

        // The presenter is created and given its data before any view exists; attachView follows
        // later in onViewCreated.
        presenter = new BinderInfoEditPresenterImpl();
        presenter.attachData(binder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_binder_info_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        coverLayout = (RelativeLayout) view.findViewById(R.id.layout_binder_cover);
        coverLayout.setOnClickListener(this);

        coverContainer = (BinderCoverContainer) view.findViewById(R.id.binder_cover);

        nameText = (TextView) view.findViewById(R.id.tv_binder_name);
        View nameLayout = view.findViewById(R.id.layout_binder_name);
        nameLayout.setOnClickListener(this);

        descriptionText = (TextView) view.findViewById(R.id.tv_description);
        View descLayout = view.findViewById(R.id.layout_description);
        descLayout.setOnClickListener(this);

        // Attaching the view makes the presenter call switchBinder, so it comes only after every
        // view field is bound.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs when the interactor reports loading finished or up to date. The description comes from
     * the presenter's interactor, not from the passed binder, and an empty one shows the
     * Description placeholder.
     */
    @Override
    public void showBinder(UserBoard binder) {
        if (coverContainer != null) {
            coverContainer.setShowBackground(false);
            coverContainer.setBoardCover(binder);
        }
        if (nameText != null) {
            nameText.setText(BinderUtils.getDisplayName(binder));
        }
        String description = presenter.getDescription();
        if (descriptionText != null) {
            if (!TextUtils.isEmpty(description)) {
                descriptionText.setText(description);
            } else {
                descriptionText.setText(getString(R.string.Description));
            }
        }
    }

    @Override
    public void showUpdateError(int errCode, String errMsg) {
        // 2050: the chosen file type is not supported
        if (errCode == 2050) {
            MXAlertDialog.showSimpleMessageDialog(getContext(), getString(R.string.file_not_support), null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_binder_cover) {
            chooseCover();
        } else if (id == R.id.layout_binder_name) {
            editName();
        } else if (id == R.id.layout_description) {
            editDescription();
        } else if (R.id.btn_left_text == id) {
            closeEditor();
        }
    }

    /**
     * Request code 103 is one of the three codes handleCoverResult accepts, so the picker's result
     * is routed back here.
     */
    private void chooseCover() {
        Fragment fragment = Fragment.instantiate(getActivity(), CoverPickerFragment.class.getName(), null);
        fragment.setTargetFragment(this, 103);
        NavigationUtils.pushFragment(getActivity(), fragment, null,
                false, CoverPickerFragment.class.getName());
    }

    /**
     * Null is turned into "" for the "description" argument. The target fragment link is what lets
     * the editor call updateDescription on this instance.
     */
    private void editDescription() {
        String description = presenter.getDescription();
        if (TextUtils.isEmpty(description)) {
            description = "";
        }

        BinderDescriptionEditFragment fragment = new BinderDescriptionEditFragment();
        Bundle bundle = new Bundle();
        bundle.putString("description", description);
        fragment.setTargetFragment(this, 0);
        NavigationUtils.pushFragment(getActivity(), fragment, bundle, true, "BinderDescriptionEditorFragment");
    }

    /**
     * Passes the current display name under "binder_name". This reads binder directly, so it needs
     * the binder unwrapped in onCreate.
     */
    private void editName() {
        BinderNameEditFragment fragment = new BinderNameEditFragment();
        Bundle bundle = new Bundle();
        bundle.putString("binder_name", binder.getDisplayName());
        fragment.setTargetFragment(this, 0);
        NavigationUtils.pushFragment(getActivity(), fragment, bundle, true, "BinderNameEditorFragment");
    }

    private void closeEditor() {
        NavigationUtils.popFragment(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results stop here before any cover handling.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        handleCoverResult(requestCode, resultCode, data);
    }

    private void handleCoverResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            Log.e("binder_info_edit_fragment", "onChooseBinderCoverResult(), requestCode={}, resultCode={}, data={}",
                    requestCode, resultCode, data);
            return;
        }
        // For these codes the picker fragment is popped first, whatever happens next.
        if (requestCode == 101
                || requestCode == 102
                || requestCode == 103) {
            NavigationUtils.popFragment(getActivity());
            Uri uri = data.getData();
            // A result without a data URI is reported as error 2050, which opens the
            // unsupported-file dialog.
            if (uri == null) {
                showUpdateError(2050, "");
                return;
            }

            String path = null;
            String scheme = uri.getScheme();
            Log.i("binder_info_edit_fragment", "onActivityResult(), scheme = " + scheme);
            if (scheme != null) {
                if (scheme.equals("content")) {
                    path = UriUtils.getPath(SdkDelegate.getContext(), uri);
                } else {
                    path = uri.getPath();
                }
            } else {
                path = uri.getPath();
            }

            Log.i("binder_info_edit_fragment", "onActivityResult(), path = " + path);

            // The path is wrapped back into a file URI for the instant preview. The raw path, plus
            // the "binder_cover_image" extra (null when absent), goes to the presenter for upload.
            if (!TextUtils.isEmpty(path)) {
                coverContainer.setCoverUri(Uri.parse(UriScheme.FILE.wrap(path)));
                updateCover(path, data.getStringExtra("binder_cover_image"));
            } else {
                Log.w("binder_info_edit_fragment", "onActivityResult(), path is empty");
            }

            return;
        }
    }

    /**
     * Called by BinderDescriptionEditFragment. The presenter sends the update with a null
     * callback, so no success or error comes back to this fragment from this call.
     */
    public void updateDescription(String desc) {
        if (presenter != null) {
            presenter.updateDescription(desc);
        }
    }

    /**
     * The label is updated at once, before the rename request completes; a failed rename shows up
     * only through showUpdateError.
     */
    public void updateName(String name) {
        if (presenter != null) {
            presenter.updateName(name);
        }
        if (nameText != null) {
            nameText.setText(name);
        }
    }

    /**
     * Forwards to the presenter, which ignores an empty path.
     */
    public void updateCover(String path, String url) {
        if (presenter != null) {
            presenter.updateCover(path, url);
        }
    }
}
