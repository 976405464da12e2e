package com.belrazo.binder.ui.flow.signature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.files.signature.DeclineReasonFragment;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.FlowFeedPresenter;
import com.belrazo.binder.ui.flow.TodoItemViewHolder;
import com.belrazo.binder.ui.pageview.sign.MXSignActivity;
import com.belrazo.binder.ui.pageview.sign.SignatureInitialsFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.LabelItemVo;
import com.belrazo.binder.ui.vo.SignatureVo;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * Details screen for a signature file. It hosts sign and decline, offers a delete menu item to the
 * creator, and hides the action bar when not editable.
 */
public class SignatureDetailsFragment extends AbsFlowDetailsFragment<FlowFeedPresenter, SignatureFile, TodoItemViewHolder> implements SignatureDetailsView, SignatureFileViewHolder.SignActionListener {
    public static final String LOG_TAG = "a";

    /**
     * Set only in onDecline and read by showFileDeletedError, which is reached from the decline
     * error path.
     */
    private String fileName;

    @Override
    protected FlowFeedPresenter createPresenter() {
        return createSignaturePresenter();
    }

    @Override
    protected TodoItemViewHolder createViewHolder() {
        return createSignatureViewHolder();
    }

    protected SignaturePresenter createSignaturePresenter() {
        return new SignaturePresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Refreshes once the view exists so the holder shows the current sign state.
        refreshDetails();
    }

    @Override
    public void onSign(View v) {
        // Signing stops here when checkNetworkAndOnline reports the device offline.
        if (!AppUtils.checkNetworkAndOnline(getContext())) {
            return;
        }

        LabelItemVo binder = new LabelItemVo();
        binder.loadFrom(this.binder);

        SignatureVo file = new SignatureVo();
        // Only the object id and id of the file are passed on to the sign screen.
        file.setObjectId(entity.getObjectId());
        file.setId(entity.getId());

        Bundle args = new Bundle();
        args.putParcelable("BinderObjectVO", Parcels.wrap(binder));
        args.putParcelable("BinderFileVO", Parcels.wrap(file));

        // Started with the SdkDelegate context, not this fragment's activity.
        NavigationUtils.startStackActivity(SdkDelegate.getContext(), MXSignActivity.class,
                SignatureInitialsFragment.class.getName(), args);

    }

    @Override
    public void onDecline(View v) {
        if (!AppUtils.checkNetworkAndOnline(getContext())) {
            return;
        }

        fileName = NameUtils.getDisplayName(entity.getCreatorActor());

        // Starts from this fragment's own arguments. The reason comes back in onActivityResult
        // under request code 125.
        Bundle args = new Bundle(getArguments());
        args.putParcelable("KEY_SIGN_FILE", (Parcelable) entity);
        LabelItemVo binder = new LabelItemVo();
        binder.loadFrom(this.binder);
        args.putParcelable("BinderObjectVO", Parcels.wrap(binder));
        NavigationUtils.startFragmentForResult(getActivity(), this, 125,
                FragmentTypes.getActivityClass(8), DeclineReasonFragment.class.getName(), args);
    }

    @Override
    protected void onCreateFeedContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Delete is offered only when the binder is editable, the status is not 30, the current
        // user created the file, and the presenter reports a board owner delegate and an editable
        // flow. Group 20 is what onContextItemSelected checks.
        if (canEdit() && entity.getStatus() != 30 &&
                entity.getCreatorActor().isMyself() && presenter != null &&
                ((SignaturePresenter) presenter).hasBoardOwnerDelegate() && presenter != null
                && ((SignaturePresenter) presenter).isFlowEditable()) {
            // Add new entry for deleting sign document
            menu.add(20, 1002, 0, getString(R.string.Delete));
        }
    }

    @Override
    public void showFileDeletedError() {
        Log.i(LOG_TAG, "showFileWasDeletedError");
        MXAlertDialog.showMessageDialog(getContext(), getString(R.string.file_has_deleted, fileName), R.string.OK, new MXAlertDialog.DialogCallback() {
            @Override
            public void doPostExecute() {
            }
        });
    }

    @Override
    public void showGenericError() {
        Log.i(LOG_TAG, "showGenericError");
        Toast.makeText(getContext(), R.string.Something_went_wrong_Please_try_again, Toast.LENGTH_LONG).show();
    }

    protected SignatureFileViewHolder createSignatureViewHolder() {
        // Inflated against recyclerView without attaching, so its layout params apply.
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_signature_details, recyclerView, false);
        SignatureFileViewHolder holder = new SignatureFileViewHolder(getContext(), itemView, this, this);
        // Sign info visibility is set once, at creation, from the editable state.
        holder.setSignInfoVisible(isBaseInfoShown());
        holder.setWaitingListMode(false);
        return holder;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 125 is the request code from onDecline; any other code goes to the base class.
        if (requestCode == 125) {
            if (resultCode == Activity.RESULT_OK) {
                String reason = data.getStringExtra("KEY_DECLINE_REASON");
                if (presenter != null) {
                    ((SignaturePresenter) presenter).declineSign(reason);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void refreshDetails() {
      if (inputPresenter != null) {
          ((SignatureFileViewHolder) inputPresenter).refreshChecklist();
      }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only group 20 items are handled here, but the base is still called for every item.
        if (item.getGroupId() == 20) {
            handleContextMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    private void handleContextMenuItem(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 1002:
                showDeleteConfirm();
                break;
        }
    }

    @Override
    protected void onActionBarReady() {
        // When not editable, the base ready handling is skipped and the action bar is hidden.
        if (isBaseInfoShown()) {
            super.onActionBarReady();
        } else {
            actionBar.hide();
        }
    }

    private void showDeleteConfirm() {
        // This tag must match the check in onClickPositive.
        String TAG = "delete_file_dlg";
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Dlg_title_delete_file);
        builder.setMessage(R.string.Msg_delete_sign_file);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeText(R.string.Cancel);
        super.showDialog(builder.build(), TAG);
    }

    @Override
    public void onClickPositive(AlertDialogFragment fragment) {
        // Dialogs with other tags fall through to the base class.
        if ("delete_file_dlg".equals(fragment.getTag())) {
            if (presenter != null) {
                ((SignaturePresenter) presenter).deleteSignatureFile(entity);
            }
        } else {
            super.onClickPositive(fragment);
        }
    }

    @Override
    protected void updateBackButton() {
        super.updateBackButton();
        // After the base runs, the action bar is hidden again for non-editable screens, here and
        // on every resume.
        if (actionBar != null && !isBaseInfoShown()) {
            actionBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (actionBar != null && !isBaseInfoShown()) {
            actionBar.setVisibility(View.GONE);
        }
    }
}
