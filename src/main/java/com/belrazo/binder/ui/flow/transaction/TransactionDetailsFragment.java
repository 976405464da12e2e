package com.belrazo.binder.ui.flow.transaction;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Workflow;
import com.belrazo.binder.model.entity.Workflow.WorkflowStep;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.files.FileActionListener;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.FlowFeedPresenter;
import com.belrazo.binder.ui.flow.TodoItemViewHolder;
import com.belrazo.binder.ui.flow.transaction.TransactionFlowContract.TransactionFlowPresenter;
import com.belrazo.binder.ui.flow.transaction.TransactionFlowContract.TransactionFlowView;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.ShareHelper;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.TagItemVo;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

/**
 * Acts both as the presenter's view and as the listener for actions on the transaction card, so
 * the presenter's results and the card's clicks meet here.
 */
public class TransactionDetailsFragment extends AbsFlowDetailsFragment implements TransactionFlowView, TransactionCardViewHolder.OnTransactionActionListener {

    public static final String TAG = "g";

    /**
     * Stays null until createDetailsView runs; every callback that redraws the card reads it from
     * here.
     */
    private TransactionCardViewHolder detailsView;
    /**
     * Set by onAction and cleared by success, message 3, a message-2 timeout or onDestroy, so it
     * is non-null only while a submission is awaiting its outcome.
     */
    private WorkflowStep currentStep = null;
    // Message 1: first step timeout, 2: second step timeout, 3: stop processing
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 and message 2 each wait half the step timeout. With a 10000 ms timeout,
            // message 1 fires 5000 ms after submit starts and message 2 at 10000 ms. Integer
            // division drops odd remainders, so 9999 ms gives 4999 ms per half.
            switch (msg.what) {
                case 1:
                    if (detailsView != null) {
                        // Message 1 only changes the wait text; the action stays in progress until
                        // message 2 or message 3.
                        detailsView.processingView.setText(getString(R.string.Please_wait_we_re_working_on_it));
                    }
                    // Chaining the second half from here means message 2 is pending only once
                    // message 1 has run, so removing both covers either stage.
                    timerHandler.sendEmptyMessageDelayed(2,
                            ((Workflow) entity).getStepTimeout() / 2);
                    Log.i(TAG, "UPDATE_TRANSACTION_STEP_TIMEOUT_1");
                    break;
                case 2:
                    // Acts only if the step from onAction is still recorded and its status is 0.
                    // A success, stop or destroy clears currentStep first, so a late message 2
                    // then does nothing.
                    if (currentStep != null && currentStep.getStatus() == 0) {
                        detailsView.actionInProgress = false;
                        currentStep = null;
                        if (detailsView != null) {
                            onTransactionClosed();
                            detailsView.refreshTodo();
                        }
                    }
                    Log.i(TAG, "UPDATE_TRANSACTION_STEP_TIMEOUT_2");
                    break;
                // Message 3 ends processing whatever the outcome, because success, error and
                // failure all post it.
                case 3:
                    detailsView.actionInProgress = false;
                    currentStep = null;
                    if (detailsView != null) {
                        onTransactionClosed();
                        detailsView.refreshTodo();
                    }
                    // Removing messages 1 and 2 stops a pending timeout from running again after
                    // processing has already ended.
                    if (timerHandler != null) {
                        currentStep = null;
                        timerHandler.removeMessages(1);
                        timerHandler.removeMessages(2);
                    }
                    Log.i(TAG, "STOP_TRANSACTION_PROCESSING");
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected TodoItemViewHolder createViewHolder() {
        return createDetailsView();
    }

    protected TransactionFlowPresenter createPresenter() {
        return new TransactionFlowPresenter();
    }

    protected TransactionCardViewHolder createDetailsView() {
        // Inflated for the flow's list, whose width it takes. The holder is kept in detailsView so
        // the timer and presenter callbacks can refresh it.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_transaction_details_2, recyclerView, false);
        detailsView = new TransactionCardViewHolder(getContext(), view, this, this);
        return detailsView;
    }

    /**
     * The title is set only when the workflow has a non-empty one; otherwise the bar keeps
     * whatever title it already shows.
     */
    @Override
    protected void onActionBarReady() {
        if (entity == null) {
            Log.w(TAG, "updateTitle: base object not initialized!");
            return;
        }
        if (actionBar == null) {
            return;
        }
        if (!TextUtils.isEmpty(((Workflow) entity).getTitle())) {
            actionBar.setTitle(((Workflow) entity).getTitle());
        }
    }

    /**
     * After the base class takes the loaded flow, the presenter first refreshes its loading state
     * and then loads the binder details; both steps are skipped when no presenter exists.
     */
    @Override
    public void onFlowLoaded(BinderFlow pulse) {
        super.onFlowLoaded(pulse);
        if (presenter != null) {
            ((TransactionFlowPresenter) presenter).refreshLoadingState();
            ((TransactionFlowPresenter) presenter).loadBinderDetails();
        }
    }


    /**
     * Left empty so feed items open no context menu on this screen.
     */
    @Override
    protected void onCreateFeedContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // do nothing
    }

    @Override
    public void showPendingSteps(List<WorkflowStep> steps) {
        Log.e(TAG, "notifyStepsCreated");
        if (detailsView != null) {
            detailsView.refreshTodo();
        }
    }

    @Override
    public void showCompletedSteps(List steps) {
        Log.i(TAG, "notifyStepsUpdated");
        if (detailsView != null) {
            detailsView.refreshTodo();
        }
    }

    @Override
    public void showRejectedSteps(List<WorkflowStep> steps) {
        Log.i(TAG, "notifyStepsDeleted");
        if (detailsView != null) {
            detailsView.refreshTodo();
        }
    }

    /**
     * Does nothing once the fragment is detached from its activity, because the timer can still
     * call it after that point.
     */
    @Override
    public void onTransactionClosed() {
        if (getActivity() == null) {
            return;
        }
        Log.i(TAG, "notifyTransactionUpdated");
        if (detailsView != null) {
            detailsView.refreshChecklist();
        }
    }

    /**
     * Files are shared as documents with the flag false and pages with the flag true; any other
     * entity type is ignored. Both paths use the same request code and route the chooser's results
     * back into the presenter.
     */
    @Override
    public void showAttachment(final Entity entity) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (entity instanceof BinderFile) {
            mPermissionHelper.requestPermission(activity, 20160,
                    new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onPermissionGranted(int requestCode) {
                            // Reads the activity again at grant time rather than reusing the one
                            // captured earlier; the presenter is passed on as the file action
                            // listener.
                            ShareHelper.shareDocument(getActivity(), (FileActionListener) presenter, (BinderFile) entity, false,
                                    new ShareHelper.ChooserCallback() {
                                        @Override
                                        public void onAttachmentCreated(String attachmentID, Attachment attachment) {
                                            // The presenter may be released before sharing
                                            // finishes, so each callback checks it before
                                            // forwarding.
                                            if (presenter != null) {
                                                ((TransactionFlowPresenter) presenter).sharePublicView(attachmentID, attachment);
                                            }
                                        }

                                        @Override
                                        public void onViewUrlReady(String url, List<BinderPage> pages, boolean isShare) {
                                            if (presenter != null) {
                                                ((TransactionFlowPresenter) presenter).requestPublicViewUrl(url, pages, isShare);
                                            }
                                        }
                                    });
                        }
                    });
        } else if (entity instanceof BinderPage) {
            mPermissionHelper.requestPermission(activity, 20160,
                    new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onPermissionGranted(int requestCode) {
                            ShareHelper.sharePage(getActivity(), (FileActionListener) presenter, (BinderPage) entity, true,
                                    new ShareHelper.ChooserCallback() {
                                        @Override
                                        public void onAttachmentCreated(String attachmentID, Attachment attachment) {
                                            if (presenter != null) {
                                                ((TransactionFlowPresenter) presenter).sharePublicView(attachmentID, attachment);
                                            }
                                        }

                                        @Override
                                        public void onViewUrlReady(String url, List<BinderPage> pages, boolean isShare) {
                                            if (presenter != null) {
                                                ((TransactionFlowPresenter) presenter).requestPublicViewUrl(url, pages, isShare);
                                            }
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * Share errors are ignored here and produce no alert.
     */
    @Override
    public void onShareError(int errCode, String errMsg) {
    }

    @Override
    public void showShareLink(String shareUrl, String name) {
        // Parses the URL from the presenter and passes it, with the name, to the platform share
        // flow.
        ShareHelper.shareLink(getActivity(), Uri.parse(shareUrl), name);
    }

    @Override
    public void openAttachments() {
        // This fragment is set as the target with request code 256, so the attachments screen can
        // return its results here.
        TransactionAttachmentsFragment fragment = new TransactionAttachmentsFragment();
        fragment.setTargetFragment(this, 256);
        Bundle args = new Bundle();
        TagItemVo transObj = new TagItemVo();
        // Copies the workflow into a parcelable value object, wrapped with Parceler under the key
        // the attachments fragment reads.
        transObj.loadFrom((Workflow) entity);
        args.putParcelable("arg_binder_transaction", Parcels.wrap(transObj));
        NavigationUtils.pushFragment(getActivity(), fragment, args, R.anim.zoom_in_center, R.anim.zoom_out_center, TransactionAttachmentsFragment.TAG);
    }

    /**
     * The step is recorded before the presenter starts, so a later message 2 can check that step's
     * status.
     */
    @Override
    public void onAction(View view, WorkflowStep step, TransactionData transactionData) {
        currentStep = step;
        if (presenter != null) {
            ((TransactionFlowPresenter) presenter).handleTransaction(transactionData);
        }
    }

    @Override
    protected FlowFeedPresenter createFlowPresenter() {
        return createPresenter();
    }

    /**
     * Only schedules message 1; message 2 follows from message 1, giving the full step timeout in
     * total.
     */
    @Override
    public void onSubmitStarted() {
        Log.i(TAG, "startTimer");
        timerHandler.sendEmptyMessageDelayed(1, ((Workflow) entity).getStepTimeout() / 2);
    }

    /**
     * Clears the step and the pending timeouts before posting message 3, so a message 2 queued in
     * between finds no step and does nothing.
     */
    @Override
    public void onSubmitSuccess() {
        Log.i(TAG, "onTransactionCallbackSuccess");
        if (timerHandler != null) {
            currentStep = null;
            timerHandler.removeMessages(1);
            timerHandler.removeMessages(2);
        }
        timerHandler.sendEmptyMessage(3);
    }

    /**
     * Shows the presenter's message, then ends processing through message 3.
     */
    @Override
    public void onSubmitError(String message) {
        showAlert(message);
        timerHandler.sendEmptyMessage(3);
    }

    /**
     * Shows a fixed retry message, then ends processing the same way an error does.
     */
    @Override
    public void onSubmitFailed() {
        showAlert(getString(R.string.We_were_unable_to_process_your_response_Please_try_again));
        timerHandler.sendEmptyMessage(3);
    }

    /**
     * Uses the SDK context rather than the activity; both callbacks are empty, so confirming only
     * closes the dialog.
     */
    private void showAlert(final String message) {
        MXAlertDialog.showMessageDialog(SdkDelegate.getContext(), message, R.string.OK, new MXAlertDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void doPostExecute() {
            }
        });
    }

    /**
     * Drops pending messages 1 and 2 and the recorded step, so no timeout runs against this
     * fragment once it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timerHandler != null) {
            currentStep = null;
            timerHandler.removeMessages(1);
            timerHandler.removeMessages(2);
        }
    }
}
