package com.belrazo.binder.ui.conversation.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.UriScheme;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.MediaPicker;
import com.belrazo.binder.ui.util.UriUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.widget.ListViewLayout;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

/**
 * Settings of a conversation between two people: who started it, its settings table, and leaving
 * or deleting it. The settings of a group binder (BinderSettingsFragment) build on it.
 */
public class ConversationSettingsFragment extends ConversationArgs implements BinderOptionsView {

    private static final String TAG = "conversation_settings";

    private static final String LEAVE_CONFIRM_TAG = "leave_conversation_confirm";

    /**
     * The picture picked from the gallery for the binder's cover.
     */
    private static final int REQUEST_PICK_COVER = 101;

    protected View headerView;
    protected TextView titleView;
    protected TextView createdInfoView;
    protected MXAvatarImageView avatarView;
    protected TextView ownerActionButton;
    protected TextView deleteOrLeaveButton;
    protected ListViewLayout tableView;
    protected View delegateView;

    protected BoardCategory userCategory;
    protected UserBoard currentBinder;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerView = view.findViewById(R.id.layout_settings_header);
        titleView = (TextView) view.findViewById(R.id.tv_settings_title);
        createdInfoView = (TextView) view.findViewById(R.id.tv_created_info);
        avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_settings_avatar);
        ownerActionButton = (TextView) view.findViewById(R.id.btn_owner_action);
        deleteOrLeaveButton = (TextView) view.findViewById(R.id.btn_delete_or_leave);
        delegateView = view.findViewById(R.id.layout_owner_delegate);
        tableView = listView;

        ownerActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The owner's action on the binder is to copy it.
                if (checkPrivileges(getActivity())) {
                    copyBinder();
                }
            }
        });
        deleteOrLeaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.requestDeleteBinder();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshContent();
    }

    /**
     * Shows again what the screen holds, after returning from one of its sub-screens.
     */
    protected void refreshContent() {
        if (tableView != null && tableView.getAdapter() != null) {
            tableView.reloadData();
        }
    }

    protected void updateViews() {
        if (currentBinder != null) {
            updateBinder(currentBinder);
        }
    }

    /**
     * The kind of settings: 2 for a conversation, 4 for a group binder.
     */
    protected int getSectionType() {
        return 2;
    }

    /**
     * A conversation always shows who it is with; a group binder hides its header when it is a
     * conversation of two.
     */
    protected void updateHeaderVisibility() {
        if (headerView == null) {
            return;
        }
        boolean show = getSectionType() == 2 || currentBinder == null || !currentBinder.isTwoMemberConversation();
        headerView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected ConversationSettingsAdapter createAdapter() {
        return new ConversationSettingsAdapter((SettingsHost) presenter);
    }

    /**
     * Inviting to a conversation makes a new group binder with the people already in it (10);
     * inviting to a group binder adds to it (4).
     */
    @Override
    protected int getInviteType() {
        return currentBinder == null || currentBinder.isConversation() ? 10 : 4;
    }

    // BinderOptionsView

    @Override
    public void updateBinder(UserBoard userBinder) {
        if (userBinder == null) {
            return;
        }
        currentBinder = userBinder;
        userCategory = userBinder.getCategory();
        updateHeader(userBinder);
        updateHeaderVisibility();
        if (deleteOrLeaveButton != null) {
            deleteOrLeaveButton.setVisibility(View.VISIBLE);
            deleteOrLeaveButton.setText(userBinder.isOwner() ? R.string.chat_delete : R.string.chat_leave);
        }
        if (ownerActionButton != null) {
            ownerActionButton.setVisibility(userBinder.isOwner() && userBinder.hasAdminAccess() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateHeader(UserBoard userBinder) {
        if (titleView != null) {
            titleView.setText(BinderUtils.getDisplayName(userBinder));
        }
        String createdInfo = presenter instanceof BinderSettingsPresenter
                ? ((BinderSettingsPresenter) presenter).getCreatedInfo() : null;
        if (TextUtils.isEmpty(createdInfo) && userBinder.getOwner() != null) {
            String ownerName = userBinder.getOwner().getFullName();
            String createdTime = DateUtils.formatDateTime(SdkDelegate.getContext(), userBinder.getCreatedTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            createdInfo = SdkDelegate.getFormattedString(R.string.This_conversation_was_initiated_by,
                    new Object[]{ownerName == null ? "" : ownerName, createdTime});
        }
        if (createdInfoView != null) {
            createdInfoView.setText(createdInfo);
        }
        if (avatarView != null) {
            avatarView.setDefaultImageEnabled(false);
            avatarView.setBinder(userBinder);
        }
    }

    /**
     * Whether the gallery may be read. When not yet, the permission is asked for and the gallery
     * opens once it is granted.
     */
    protected boolean checkGalleryPermission(FragmentActivity activity) {
        if (activity == null) {
            return false;
        }
        if (PermissionHelper.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return true;
        }
        mPermissionHelper.requestPermission(activity, 20150, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                openGallery();
            }
        });
        return false;
    }

    /**
     * Picks a picture for the binder's cover; the result comes back to onActivityResult.
     */
    protected void openGallery() {
        MediaPicker.pickPhoto(this, REQUEST_PICK_COVER);
    }

    /**
     * Leaves the binder once the user confirms; an owner is offered to delete it instead.
     */
    protected void leaveBinder() {
        if (presenter != null) {
            presenter.requestDeleteBinder();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_COVER) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        String path = "content".equals(uri.getScheme()) ? UriUtils.getPath(SdkDelegate.getContext(), uri) : uri.getPath();
        if (!TextUtils.isEmpty(path) && presenter != null) {
            presenter.updateCover(path);
        }
    }

    @Override
    public void showDeleteOrLeaveConfirm(Binder binder) {
        boolean owner = binder.getOwner() != null && binder.getOwner().isMyself();
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(SdkDelegate.getString(owner ? R.string.chat_delete_conversation_confirm
                : R.string.chat_leave_conversation_confirm));
        builder.setPositiveButton(owner ? R.string.chat_delete : R.string.chat_leave, this);
        builder.setNegativeButton(R.string.chat_cancel, this);
        super.showDialog(builder.build(), LEAVE_CONFIRM_TAG);
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        if (LEAVE_CONFIRM_TAG.equals(dialog.getTag()) && presenter != null) {
            presenter.deleteOrLeaveBinder();
        }
    }

    @Override
    public void setTitleText(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    @Override
    public void setImagePath(String path) {
        if (avatarView != null) {
            avatarView.setDefaultImageEnabled(false);
            avatarView.setImageUri(Uri.parse(UriScheme.FILE.wrap(path)));
        }
    }

    @Override
    public void refreshBinderState(Binder binder) {
        if (binder != null && deleteOrLeaveButton != null) {
            boolean owner = binder.getOwner() != null && binder.getOwner().isMyself();
            deleteOrLeaveButton.setText(owner ? R.string.chat_delete : R.string.chat_leave);
        }
        updateHeaderVisibility();
    }

    @Override
    public void onDelegateChanged(Binder binder, boolean show) {
        if (delegateView != null) {
            delegateView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void clearDelegate() {
        if (delegateView != null) {
            delegateView.setVisibility(View.GONE);
        }
    }
}
