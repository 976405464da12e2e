/*
 * Shows a binder's settings screen. It has a header with title, avatar and creation info, an owner
 * button and a delete-or-leave button, and a table of setting cells driven by
 * SettingsTableAdapter. The presenter is cast to BinderSettingsPresenter throughout. It pushes
 * state in through updateBinder, refreshBinderState and onDelegateChanged, which update the
 * header, buttons and adapter and then reload tableView. Cell taps come back through onCellClick,
 * which maps the adapter's item type to an action. createAdapter must run before those updates,
 * since most of them bail out or skip work while tableAdapter is null.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.core.MeetFeatures;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.category.CategoryPickerFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.UriScheme;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.conversation.settings.notifications.NotificationFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.CategoryItemVo;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import icepick.Icepick;

/**
 * Binder settings ui component
 */
public class BinderSettingsFragment extends ConversationSettingsFragment implements OnCellClickListener {

    /**
     * The same object createAdapter returns, kept with its concrete type so the
     * SettingsTableAdapter methods below can be called on it.
     */
    protected SettingsTableAdapter tableAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores Icepick-annotated fields after the base onCreate. onSaveInstanceState writes
        // them, so the two calls must stay paired.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hook for subclasses, called after the base class has done its own view setup.
        setupItems();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected ConversationSettingsAdapter createAdapter() {
        // The presenter must already be a BinderSettingsPresenter at this point, or this cast
        // throws.
        tableAdapter = new SettingsTableAdapter((BinderSettingsPresenter) presenter);
        return tableAdapter;
    }

    @Override
    public void onCellClick(View cell, IndexPath indexPath) {
        // The keyboard is dismissed on every cell tap, before any action for the cell runs.
        AppUtils.hideKeyboard(SdkDelegate.getInstance().getApplication(), cell);

        // Dispatches on the adapter's item type. Type 12 opens notification details and 2 opens
        // the category picker. Type 7 opens the gallery only once permission is granted. Types 3
        // and 4 turn the switch on or off. Type 11 asks to delete and 8 asks to leave, and any
        // other type does nothing.
        int itemType = tableAdapter.getItemType(indexPath);
        switch (itemType) {
            case 12: {
                openBinderDetails();
                break;
            }
            case 2: {
                openCategoryPicker();
                break;
            }
            case 7: {
                if (checkGalleryPermission(getActivity())) {
                    openGallery();
                }
                break;
            }
            case 3: {
                setCheckedState(true);
                break;
            }
            case 4: {
                setCheckedState(false);
                break;
            }
            case 11: {
                deleteBinder();
                break;
            }
            case 8: {
                leaveBinder();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the board in currentBinder and userCategory, then refreshes the header, buttons and
     * table. If either the board or the adapter is missing, it returns early and keeps the old
     * state.
     */
    @Override
    public void updateBinder(UserBoard userBinder) {
        if (userBinder == null || tableAdapter == null) {
            Log.e("binder_settings", "updateChildItems(), userBinder or mAdapter is null");
            return;
        }
        currentBinder = userBinder;
        userCategory = userBinder.getCategory();

        // One-to-one chats hide the header entirely instead of filling it.
        if (userBinder.isTwoMemberConversation()) {
            if (headerView != null) {
                headerView.setVisibility(View.GONE);
            }
        } else {
            updateHeader(userBinder);
        }

        // The buttons are set up only when the edit flag is on or the chat has two members.
        // Otherwise both are hidden.
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_edit_binder) || userBinder.isTwoMemberConversation()) {
            updateButtons(userBinder);
        } else {
            if (ownerActionButton != null) {
                ownerActionButton.setVisibility(View.GONE);
            }
            if (deleteOrLeaveButton != null) {
                deleteOrLeaveButton.setVisibility(View.GONE);
            }
        }

        // In this class canEditItems returns true, so the category row gets the category name and
        // branding color, and the table reloads here and again at the end. An override returning
        // false clears the row with null and color 0.
        if (canEditItems()) {
            tableAdapter.updateCategory(BinderUtils.getCategoryName(userBinder.getCategory()), BrandingManager.getInstance().getBrandingColor());
            if (tableView != null) {
                tableView.reloadData();
            }
        } else {
            tableAdapter.updateCategory(null, 0);
        }

        // The switch shows on unless push notifications are turned off, and setting rows are
        // editable only for admins.
        tableAdapter.onSwitchToggled(!userBinder.isPushNotificationOff());
        tableAdapter.setEditable(userBinder.hasAdminAccess());

        if (tableView != null) {
            tableView.reloadData();
        }
    }

    @Override
    public void updateHeader(UserBoard userBinder) {
        if (titleView != null) {
            titleView.setText(BinderUtils.getDisplayName(userBinder));
        }

        // Prefers the presenter's created-info text. When that is empty, it builds one from the
        // owner's full name (empty if null) and the creation time formatted with date and year.
        String createdInfo = ((BinderSettingsPresenter) presenter).getCreatedInfo();
        if (TextUtils.isEmpty(createdInfo)) {
            String ownerName = userBinder.getOwner().getFullName();
            String createdTime = DateUtils.formatDateTime(SdkDelegate.getInstance().getApplication(), userBinder.getCreatedTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_YEAR);
            createdInfo = SdkDelegate.getFormattedString(R.string.This_conversation_was_initiated_by, new Object[]{ownerName == null ? "" : ownerName, createdTime});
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
     * Both buttons must be bound, or nothing changes. The delete-or-leave button starts visible
     * and is hidden only in the group case below.
     */
    private void updateButtons(UserBoard userBinder) {
        if (ownerActionButton == null || deleteOrLeaveButton == null) {
            return;
        }

        deleteOrLeaveButton.setVisibility(View.VISIBLE);

        // In a group chat, the owner action shows only when meet IDs are hidden and the user is
        // both admin and owner. The other button reads Delete for the owner and Leave if the
        // presenter allows leaving, and is hidden otherwise. In two-member chats it always shows:
        // Delete for the owner, Leave for everyone else.
        if (!userBinder.isTwoMemberConversation()) {
            if (MeetFeatures.isMeetIdHidden() && userBinder.hasAdminAccess() && userBinder.isOwner()) {
                ownerActionButton.setVisibility(View.VISIBLE);
            } else {
                ownerActionButton.setVisibility(View.GONE);
            }

            if (userBinder.isOwner()) {
                deleteOrLeaveButton.setText(R.string.Delete);
            } else if (((BinderSettingsPresenter) presenter).canLeave()) {
                deleteOrLeaveButton.setText(R.string.Leave);
            } else {
                deleteOrLeaveButton.setVisibility(View.GONE);
            }
        } else {
            if (userBinder.isOwner()) {
                deleteOrLeaveButton.setText(R.string.Delete);
            } else {
                deleteOrLeaveButton.setText(R.string.Leave);
            }
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        // Only the confirmation from showDeleteOrLeaveConfirm carries this tag, so other dialogs
        // passing through here don't trigger the delete or leave.
        if ("delete_binder_confirm".equals(dialog.getTag())) {
            if (presenter != null) {
                presenter.deleteOrLeaveBinder();
            }
        }
    }

    @Override
    public void showDeleteOrLeaveConfirm(Binder internalBinder) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());

        String text;
        int actionText;
        // The delete wording needs the user to own the binder. Every other case, including a
        // binder with no owner, gets the leave wording. Both variants use the same dialog tag.
        if (internalBinder.getOwner() != null && internalBinder.getOwner().isMyself()) {
            text = SdkDelegate.getString(R.string.This_chat_will_be_ended_and_the_history_will_be_permanently_deleted_for_all_members_Do_you_want_to_continue);
            actionText = R.string.Delete;
        } else {
            text = SdkDelegate.getString(R.string.Do_you_want_to_leave_chat);
            actionText = R.string.Leave;
        }
        builder.setMessage(text);
        builder.setPositiveButton(actionText, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.show(getFragmentManager(), "delete_binder_confirm");
    }

    private void openCategoryPicker() {
        CategoryPickerFragment fragment = new CategoryPickerFragment();
        Bundle args = new Bundle();

        // Without a current category, the picker gets no "UserCategoryVO" argument at all.
        if (userCategory != null) {
            CategoryItemVo categoryVO = new CategoryItemVo();
            categoryVO.loadFrom(userCategory);
            args.putParcelable("UserCategoryVO", Parcels.wrap(categoryVO));
        }
        NavigationUtils.pushFragment(getActivity(), fragment, args, true, "select_category_fragment");
    }

    private void deleteBinder() {
        if (presenter != null) {
            presenter.requestDeleteBinder();
        }
    }

    /**
     * Passes the state to the adapter and redraws. It does nothing while the adapter is not yet
     * created.
     */
    private void setCheckedState(boolean value) {
        if (tableAdapter == null) {
            return;
        }

        tableAdapter.onSwitchToggled(value);
        tableView.reloadData();
    }

    @Override
    protected void refreshContent() {
        super.refreshContent();
        updateViews();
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
            // The local path is wrapped as a file-scheme URI before being handed to the avatar
            // view.
            avatarView.setImageUri(Uri.parse(UriScheme.FILE.wrap(path)));
        }
    }

    @Override
    protected int getSectionType() {
        return 4;
    }

    private void openBinderDetails() {
        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();

        // Copies currentBinder, the board last stored by updateBinder, into a BinderItemVo and
        // passes it wrapped by Parceler under "binder".
        BinderItemVo binder = new BinderItemVo();
        binder.loadFrom(currentBinder);

        args.putParcelable("binder", Parcels.wrap(binder));
        NavigationUtils.pushFragment(getActivity(), fragment, args, true, NotificationFragment.TAG);
    }

    @Override
    public void refreshBinderState(Binder binder) {
        // enable_edit_binder
        if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_edit_binder) && !binder.isConversationWithOne()) {
            if (ownerActionButton != null) {
                ownerActionButton.setVisibility(View.GONE);
            }

            if (deleteOrLeaveButton != null) {
                deleteOrLeaveButton.setVisibility(View.GONE);
            }
        } else {
            // Returning here also skips the header visibility update and the table refresh further
            // down.
            if (ownerActionButton == null || deleteOrLeaveButton == null) {
                return;
            }

            deleteOrLeaveButton.setVisibility(View.VISIBLE);

            if (!binder.isConversationWithOne()) {
                if (MeetFeatures.isMeetIdHidden() && binder.isLocked() && binder.getOwner().isMyself()) {
                    ownerActionButton.setVisibility(View.VISIBLE);
                } else {
                    ownerActionButton.setVisibility(View.GONE);
                }

                if (binder.getOwner() != null && binder.getOwner().isMyself()) {
                    deleteOrLeaveButton.setText(R.string.Delete);
                } else if (((BinderSettingsPresenter) presenter).canLeave()) {
                    deleteOrLeaveButton.setText(R.string.Leave);
                } else {
                    deleteOrLeaveButton.setVisibility(View.GONE);
                }
            } else {
                if (binder.getOwner() != null && binder.getOwner().isMyself()) {
                    deleteOrLeaveButton.setText(R.string.Delete);
                } else {
                    deleteOrLeaveButton.setText(R.string.Leave);
                }
            }
        }

        super.updateHeaderVisibility();

        // The delegate content and reload run only once both the table and the adapter exist.
        if (this.tableView != null && tableAdapter != null) {
            updateDelegateContent(binder);
            this.tableView.reloadData();
        }
    }

    @Override
    public void onDelegateChanged(final Binder chat, boolean show) {
        // Without the table and adapter nothing changes, including delegateView's visibility. The
        // delegate content is refreshed only when the approve row is being shown.
        if (this.tableView != null && tableAdapter != null) {
            tableAdapter.setApproveVisible(show);
            if (show) {
                updateDelegateContent(chat);
            }

            this.tableView.reloadData();

            if (delegateView != null) {
                delegateView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void updateDelegateContent(Binder chat) {
        if (chat == null) {
            Log.w("binder_settings", "updateDelegateContent: no binder object!");
            return;
        }

        // Passes whether the user owns the chat (false when there is no owner) along with the
        // presenter's current approval state.
        tableAdapter.updateApproveSwitch(chat.getOwner() != null && chat.getOwner().isMyself(), ((BinderSettingsPresenter) presenter).getApproveState());
    }

    @Override
    public void clearDelegate() {
        // Hides the email row and redraws the table.
        if (tableAdapter != null) {
            tableAdapter.setEmailVisible(false);
            this.tableView.reloadData();
        }
    }

    /**
     * Empty in this class; called once from onViewCreated.
     */
    protected void setupItems() {

    }

    /**
     * Returns true in this class. updateBinder clears the category row and its color whenever an
     * override returns false.
     */
    protected boolean canEditItems() {
        return true;
    }
}
