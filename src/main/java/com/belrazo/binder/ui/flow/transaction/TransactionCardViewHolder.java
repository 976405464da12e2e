/*
 * Binds one workflow item into a recycled list card: the creator header, attachment count, expiry
 * date, title and subtitle, then either an adaptive card view or rich-text content, a status
 * badge, a circular progress ring with a count label, one row per step, and up to two action
 * buttons. bind fills the static fields and then calls refreshChecklist and refreshTodo.
 * refreshTodo works out progress from each step's status code when the workflow has card JSON, and
 * otherwise hands off to updateSimpleProgress, which counts steps that have action logs. Both
 * paths find the current pending order and the current user's first assigned step, and show the
 * buttons only when those match. A button tap sets the shared actionInProgress flag, animates the
 * tapped button across the row, shows the processing view and sends a TransactionData either to
 * the holder's listener or to the chat controller's listener.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.model.entity.Workflow;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.bbcode.RichTextElement;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.TransactionButton;
import com.belrazo.binder.ui.flow.TodoItemViewHolder;
import com.belrazo.binder.ui.util.MessageUtil;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.SortUtils;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.binder.ui.widget.ProcessingView;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.binder.ui.widget.TransactionStatusView2;
import com.belrazo.cards.CardsViewFactory;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.MethodWrapper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionCardViewHolder extends TodoItemViewHolder<Workflow> {
    /**
     * Callback used for a button tap when the workflow has a non-empty callback URL; unlike the
     * chat-controller path, it also receives the step the action belongs to.
     */
    public interface OnTransactionActionListener {
        void onAction(View view, Workflow.WorkflowStep step, TransactionData data);
    }

    protected ViewGroup transactionAttachmentLayout;
    protected TextView attachmentCountView;
    protected TextView expiryDateView;
    private final FlexibleRichTextView contentView;
    /**
     * May be null; a tap is then dropped on the callback-URL path.
     */
    private OnTransactionActionListener actionListener;

    private LinearLayout stepContainer;

    protected TextView titleView;
    protected TextView subtitleView;
    protected TransactionStatusView2 statusView;
    protected TextView progressCountView;
    protected TransactionProgressView progressView;
    protected LinearLayout buttonsLayout;
    protected TransactionButton actionButton1, actionButton2;
    private LinearLayout cardLayout;
    protected ProcessingView processingView;
    /**
     * Shared by both buttons so that one tap blocks every later tap. Only the two progress methods
     * clear it, when they show idle buttons for a fresh bind.
     */
    protected boolean actionInProgress = false;
    /**
     * Looked up again on every bind from the shared listener registry using the workflow's object
     * id; it can be null, so every use checks it first.
     */
    protected ChatControllerImpl chatController;

    public TransactionCardViewHolder(Context context, View itemView, TodoItemListener listener,
                                     OnTransactionActionListener actionListener) {
        super(context, itemView, listener);
        this.actionListener = actionListener;
        transactionAttachmentLayout = itemView.findViewById(R.id.layout_transaction_attachment);
        // The holder itself handles this click; onClick sends it to openAttachments.
        transactionAttachmentLayout.setOnClickListener(this);
        attachmentCountView = itemView.findViewById(R.id.tv_transaction_attachment_count);
        expiryDateView = itemView.findViewById(R.id.tv_expiry_date);
        contentView = itemView.findViewById(R.id.tv_transaction_content);
        // The rich-text view takes its own touch events, so long presses must be passed on by hand
        // for the whole card to respond to them.
        contentView.setImgClickable(true);
        contentView.setTextColor(SdkDelegate.getColor(R.color.flow_text_color_1));
        contentView.setLinkTextColor(SdkDelegate.getColor(R.color.mxColorPrimary));
        contentView.setButtonStyle(FlexibleRichTextView.BUTTON_STYLE);
        // Only the long-press callback does anything: it replays the press on the item view so the
        // card's own long-click handling runs. The other callbacks do nothing on purpose.
        contentView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
            }

            @Override
            public void onElementClick(RichTextElement element) {
            }

            @Override
            public void onViewTap(View v) {
            }

            @Override
            public void onImageClick(ImageView imageView) {
            }

            @Override
            public boolean onViewLongClick(View v) {
                if (itemView != null) {
                    itemView.performLongClick();
                }
                // Returning true consumes the event, so the rich-text view does not run its own
                // long-press handling as well.
                return true;
            }
        });
        // This covers long presses on the view itself, outside the rich-text elements handled by
        // the listener above.
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemView != null) {
                    itemView.performLongClick();
                }
                return true;
            }
        });
        stepContainer = itemView.findViewById(R.id.step_container);

        titleView = itemView.findViewById(R.id.tv_title);
        subtitleView = itemView.findViewById(R.id.tv_subtitle);
        statusView = itemView.findViewById(R.id.tran_status);
        progressCountView = itemView.findViewById(R.id.progress_count);
        progressView = itemView.findViewById(R.id.transaction_progress);
        buttonsLayout = itemView.findViewById(R.id.layout_buttons);
        actionButton1 = itemView.findViewById(R.id.btn_action_1);
        actionButton2 = itemView.findViewById(R.id.btn_action_2);
        cardLayout = itemView.findViewById(R.id.layout_card);
        processingView = itemView.findViewById(R.id.processingView);
    }

    @Override
    public void bind(int position) {
        // The base class binds the shared fields, including entity, before anything here reads
        // them.
        super.bind(position);

        // The screen binds its header before the flow's transaction is loaded.
        if (entity != null) {
            // The cast assumes the registry stores a ChatControllerImpl under this key; a missing
            // entry leaves the field null.
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(entity.getObjectId(), "ChatController");
            if (nameAndTime != null) {
                nameAndTime.setNameTextBold(true);
            }
            // The creator's name is made bold before the name-and-time row is filled in.
            bindNameAndTime(entity.getCreator(), entity.getCreatedTime());

            final long expiryDate = entity.getExpirationDate();
            final List<TaskReference> taskReferences = entity.getTransactionReferences();
            // The attachment row shows the reference count and is hidden when there are none; a
            // tap on it opens the attachment list.
            if (taskReferences.size() > 0) {
                transactionAttachmentLayout.setVisibility(View.VISIBLE);
                attachmentCountView.setText(String.valueOf(taskReferences.size()));
            } else {
                transactionAttachmentLayout.setVisibility(View.GONE);
            }
            // These calls rely on entity being set. refreshTodo does not check for null itself, so
            // it is only called from inside this entity check.
            refreshChecklist();
            refreshTodo();

            if (null != expiryDateView) {
                // A zero or negative expiration date means none is set, and the label is then
                // hidden.
                expiryDateView.setVisibility(expiryDate > 0 ? View.VISIBLE : View.GONE);
            }
            if (expiryDate > 0 && null != expiryDateView) {
                final boolean updateHours = false;
                // False is passed so the date is formatted without the hour-updating option.
                String dateText = TimeUtils.formatDate(expiryDate, updateHours);
                // The label is the localized expiry prefix, then " - ", then the formatted date.
                expiryDateView.setText(SdkDelegate.getString(R.string.Expiry_date) + " - " + dateText);
            }

            if (titleView != null) {
                titleView.setText(entity.getTitle());
            }

            // A null or empty subtitle hides the subtitle view instead of leaving an empty line.
            String subTitle = entity.getSubTitle();
            if (!TextUtils.isEmpty(subTitle)) {
                if (subtitleView != null) {
                    subtitleView.setText(entity.getSubTitle());
                    subtitleView.setVisibility(View.VISIBLE);
                }
            } else {
                if (subtitleView != null) {
                    subtitleView.setVisibility(View.GONE);
                }
            }

            String card = entity.getCard();
            // When card JSON is present, a card view built from it replaces the rich-text content.
            // With no card JSON, the plain content is shown and the card container is hidden.
            if (!TextUtils.isEmpty(card)) {
                contentView.setVisibility(View.GONE);
                CardsViewFactory.setLayoutMode(
                        BrandingManager.getInstance().getBrandingColor());
                // Status 10 is the only flow status that renders the card as active, so a canceled
                // or finished flow gets a non-interactive card.
                boolean isActive = (entity.getStatus() == 10);
                View adaptiveCardView = CardsViewFactory.createDetailView(context,
                        card, isActive,
                        null);
                // The holder is recycled, so the card view from the last bind has to be removed
                // first or cards would stack up.
                cardLayout.removeAllViews();
                cardLayout.addView(adaptiveCardView);
                cardLayout.setVisibility(View.VISIBLE);
            } else {
                if (contentView != null) {
                    contentView.setVisibility(View.VISIBLE);
                    contentView.setText(entity.getContent());
                }
                cardLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the attachment row is handled here; every other registered click goes to the base
        // class.
        if (v.getId() == R.id.layout_transaction_attachment) {
            if (listener != null) {
                listener.openAttachments();
            }
        } else {
            super.onClick(v);
        }
    }

    public void refreshChecklist() {
        if (null != entity) {
            // Status 50 always shows the canceled badge, whatever display status the server sent.
            if (entity.getStatus() == 50) {
                statusView.setVisibility(View.VISIBLE);
                statusView.showCanceled();
            } else {
                JSONObject displayStatus = entity.getDisplayStatus();
                if (null != displayStatus) {
                    // optString returns an empty string for a missing key, so a display status
                    // with no text hides the badge.
                    String text = displayStatus.optString("text");
                    if (TextUtils.isEmpty(text)) {
                        statusView.setVisibility(View.GONE);
                    } else {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setStatus(displayStatus);
                    }
                } else {
                    statusView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void refreshTodo() {
        // Workflows without card JSON use action logs to measure progress instead of step status
        // codes.
        if (TextUtils.isEmpty(entity.getCard())) {
            updateSimpleProgress();
            return;
        }
        // Integer.MIN_VALUE means "not found" for each order-number tracker. sequence is the order
        // of the user's first assigned step and stepSequence is the order of the first pending
        // step.
        int sequence = Integer.MIN_VALUE;
        int orderNumber = 0;
        boolean doing = false;
        boolean done = false;
        int loopCount = 0;
        int stepSequence = Integer.MIN_VALUE;
        int currentOrderIndex = 0;
        int lastOrderNumber = Integer.MIN_VALUE;
        int currentOrderNumber = Integer.MIN_VALUE;
        int orderNumberIndex = 0;

        List<Workflow.WorkflowStep> steps = entity.getSteps();
        for (Workflow.WorkflowStep step : steps) {
            loopCount++;
            int status = step.getStatus();
            switch (status) {
                // Statuses 0 and 10 mean the step is still pending. Once stepSequence is set, it
                // is only ever given the same value again, so it stays on the first pending order.
                // For orders 1(30), 2(0), 2(10), 3(0) it ends at 2.
                case 0:
                case 10:
                    if (stepSequence == Integer.MIN_VALUE || stepSequence == step.getOrderNumber()) {
                        stepSequence = step.getOrderNumber();
                    }
                    break;
                case 30:
                    if (!done) {
                        done = true;
                    }
                    break;
            }
            // first step assigned to the current user
            BoardMember assignee = step.getAssignee();
            if (null != assignee) {
                // currentOrderIndex is the 1-based position of the user's first assigned step in
                // the list; the code later subtracts one to index into steps.
                if (assignee.isMyself() && sequence == Integer.MIN_VALUE) {
                    sequence = step.getOrderNumber();
                    currentOrderIndex = loopCount;
                }
            }

            // update step count if this order is New
            if (step.getOrderNumber() != lastOrderNumber) {
                orderNumber++;
                lastOrderNumber = step.getOrderNumber();
            }

            // update order number if the current step sequence is the match.
            if (step.getOrderNumber() == stepSequence) {
                orderNumberIndex = orderNumber;
            }
        }
        int completedCount = 0;
        // Any status other than 0 or 10 counts as completed. doing is set when the user's order is
        // at or before some pending step.
        for (Workflow.WorkflowStep step : steps) {
            if (step.getStatus() == 0
                    || step.getStatus() == 10) {
                // Not complete
                if (sequence != Integer.MIN_VALUE && sequence <= step.getOrderNumber()) {
                    doing = true;
                }
            } else {
                completedCount++;
            }
        }

        int flowStatus = entity.getStatus();
        TransactionProgressView.Status status;
        // Statuses 50 and 40 both show as canceled with the rejected color, 30 shows as done with
        // the approved color, and anything else is in progress.
        if (flowStatus == 50) {
            status = TransactionProgressView.Status.CANCEL;
            progressCountView.setTextColor(context.getResources().getColor(R.color.transaction_rejected_border));
        } else if (flowStatus == 40) {
            status = TransactionProgressView.Status.CANCEL;
            progressCountView.setTextColor(context.getResources().getColor(R.color.transaction_rejected_border));
        } else if (flowStatus == 30) {
            status = TransactionProgressView.Status.DONE;
            progressCountView.setTextColor(context.getResources().getColor(R.color.transaction_approved_border));
        } else {
            status = TransactionProgressView.Status.PROGRESS;
            progressCountView.setTextColor(context.getResources().getColor(R.color.transaction_expired_border));
        }
        // The ring's maximum is the number of steps and its fill is the completed count, drawn
        // from a start angle of -90.
        progressView.setMaxNum(steps.size());
        progressView.setProgressNum(completedCount);
        progressView.setStartAngle(-90);
        progressView.setStatus(status);
        if (status == TransactionProgressView.Status.CANCEL) {
            progressCountView.setText(context.getString(R.string.Canceled));
        } else if (status == TransactionProgressView.Status.DONE) {
            progressCountView.setText(context.getString(R.string.Completed));
        } else {
            // With no pending step left, the label reads total out of total. Otherwise it is
            // completed out of total, so 4 steps with 1 completed gives the out_of string filled
            // with 1 and 4.
            progressCountView.setText(context.getString(R.string.out_of,
                    ((stepSequence == Integer.MIN_VALUE) ? steps.size() : completedCount),
                    steps.size()));
        }

        // The buttons start hidden and are shown only when the user has an assigned step, the flow
        // status is 10, and the first pending order is the user's order.
        buttonsLayout.setVisibility(View.GONE);
        if (sequence != Integer.MIN_VALUE && status == TransactionProgressView.Status.PROGRESS && flowStatus == 10) {
            // The user's step status picks the mode. Status 0 shows the action buttons, and status
            // 10 means an action is already running, so a spinner replaces the buttons and taps
            // stay blocked.
            if ((stepSequence == sequence) && (steps.get(currentOrderIndex - 1).getStatus() == 0)) {
                buttonsLayout.setVisibility(View.VISIBLE);
                processingView.setVisibility(View.GONE);
                actionInProgress = false;
                actionButton1.setVisibility(View.VISIBLE);
                actionButton2.setVisibility(View.VISIBLE);
                // The enabled flag is always true here, because this branch requires flowStatus
                // 10.
                setupActionButtons(entity, steps.get(currentOrderIndex - 1), flowStatus == 10);
            } else if ((stepSequence == sequence) && (steps.get(currentOrderIndex - 1).getStatus() == 10)) {
                buttonsLayout.setVisibility(View.VISIBLE);
                processingView.setVisibility(View.VISIBLE);
                processingView.start();
                actionInProgress = true;
                actionButton1.setVisibility(View.GONE);
                actionButton2.setVisibility(View.GONE);
            } else {
                buttonsLayout.setVisibility(View.GONE);
            }
        } else {
            buttonsLayout.setVisibility(View.GONE);
        }

        // The step rows are rebuilt on every bind, with the same group numbering as the first
        // loop. The final false argument marks this as the status-based path.
        int orderCount = 0;
        if (stepContainer != null) {
            stepContainer.removeAllViews();
            if (steps != null) {
                for (Workflow.WorkflowStep step : steps) {
                    if (step.getOrderNumber() != currentOrderNumber) {
                        orderCount++;
                        currentOrderNumber = step.getOrderNumber();
                    }

                    MessageUtil.addStepView(context, stepContainer, entity, step, stepSequence, orderCount, orderNumberIndex, false);
                }
            }
        }
    }

    private void setupActionButtons(final Workflow workflow, final Workflow.WorkflowStep step, boolean isEnabled) {
        // The first JSON action fills button 1 and the second fills button 2. A button with no
        // action is hidden, and any extra actions are ignored.
        JSONArray actions = step.getActions();

        if (actionButton1 != null) {
            JSONObject action = null;
            try {
                if (actions != null && actions.length() > 0) {
                    action = actions.getJSONObject(0);
                }
            } catch (JSONException e) {
                // A malformed entry is logged and leaves action null, which hides the button.
                e.printStackTrace();
            }
            actionButton1.setVisibility(action != null ? View.VISIBLE : View.GONE);
            if (action != null) {
                actionButton1.setUIStyle(action.optString("style"));
                actionButton1.setText(action.optString("text"));
            }
            // The tag holds the raw action JSON, or null when the button is hidden.
            actionButton1.setTag(action);
            actionButton1.setEnabled(isEnabled);
            // optString gives an empty string for a missing key, so an action with no payload or
            // id sends empty strings, not nulls.
            final String payload = action != null ? action.optString("payload") : null;
            final String action_id = action != null ? action.optString("id") : null;
            actionButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is set before the cancel check, so after the canceled alert,
                    // further taps are still ignored until the next bind resets the flag.
                    if (actionInProgress) {
                        return;
                    } else {
                        actionInProgress = true;
                    }
                    if (workflow.getStatus() == 50) {
                        MessageUtil.showCanceledAlert(context);
                        return;
                    }
                    // The animation starts before the callback is sent, so the tapped button
                    // expands at once whether or not a listener handles the tap.
                    initTodoLayout(actionButton1);
                    // A non-empty callback URL sends the action, with the step, to the holder's
                    // listener. Otherwise it goes to the chat controller's button listener, when
                    // one is registered.
                    if (null != workflow.getCallbackUrl() && !TextUtils.isEmpty(workflow.getCallbackUrl())) {
                        if (actionListener != null) {
                            actionListener.onAction(view, step, MethodWrapper.getTransactionData(workflow, step, action_id, payload));
                        }
                    } else {
                        if (chatController != null && chatController.getOnTransactionButtonClickedListener() != null) {
                            chatController.getOnTransactionButtonClickedListener().onAction(view, MethodWrapper.getTransactionData(workflow, step, action_id, payload));
                        }
                    }
                }
            });
        }
        if (actionButton2 != null) {
            JSONObject action = null;
            try {
                // This mirrors button 1 but reads the action at index 1, so a step needs at least
                // two actions to show both buttons.
                if (actions != null && actions.length() > 1) {
                    action = actions.getJSONObject(1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            actionButton2.setVisibility(action != null ? View.VISIBLE : View.GONE);
            if (action != null) {
                actionButton2.setUIStyle(action.optString("style"));
                actionButton2.setText(action.optString("text"));
            }
            actionButton2.setTag(action);
            actionButton2.setEnabled(isEnabled);
            final String payload = action != null ? action.optString("payload") : null;
            final String action_id = action != null ? action.optString("id") : null;
            actionButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same shared flag as button 1, so a tap on either button blocks the
                    // other.
                    if (actionInProgress) {
                        return;
                    } else {
                        actionInProgress = true;
                    }
                    if (workflow.getStatus() == 50) {
                        MessageUtil.showCanceledAlert(context);
                        return;
                    }
                    // Passing this button makes it the one that expands, while button 1 slides to
                    // the left.
                    initTodoLayout(actionButton2);
                    if (null != workflow.getCallbackUrl() && !TextUtils.isEmpty(workflow.getCallbackUrl())) {
                        if (actionListener != null) {
                            actionListener.onAction(view, step, MethodWrapper.getTransactionData(workflow, step, action_id, payload));
                        }
                    } else {
                        if (chatController != null && chatController.getOnTransactionButtonClickedListener() != null) {
                            chatController.getOnTransactionButtonClickedListener().onAction(view, MethodWrapper.getTransactionData(workflow, step, action_id, payload));
                        }
                    }
                }
            });
        }
    }

    private void updateSimpleProgress() {
        List<Workflow.WorkflowStep> steps = entity.getSteps();
        // The steps are sorted before counting, so the order-group numbering below sees each order
        // together.
        SortUtils.sortSteps(steps);
        int sequence = Integer.MIN_VALUE;
        boolean myturn = false;
        int orderNumber = 0;
        int done = 0;
        int loopCount = 0;
        int stepSequence = Integer.MIN_VALUE;
        int currentOrderIndex = 0;
        int lastOrderNumber = Integer.MIN_VALUE;
        int currentOrderNumber = Integer.MIN_VALUE;
        int orderNumberIndex = 0;
        for (Workflow.WorkflowStep step : steps) {
            loopCount++;
            List<Workflow.ActionLog> actionLogs = step.getActionLogs();
            Workflow.ActionLog log = null;
            // A step counts as done when it has at least one action log. Only whether the last log
            // exists matters, not what it holds.
            if (null != actionLogs && actionLogs.size() > 0) {
                log = actionLogs.get(actionLogs.size() - 1);
            }

            if (log != null) {
                done++;
            } else {
                // stepSequence records the order of the first step without a log. orderNumberIndex
                // is given a position here, but the group-number check below replaces it in the
                // same pass.
                if (stepSequence == Integer.MIN_VALUE) {
                    stepSequence = step.getOrderNumber();
                    orderNumberIndex = loopCount;
                }
            }
            // first step assigned to the current user
            BoardMember assignee = step.getAssignee();
            if (null != assignee) {
                if (assignee.isMyself() && sequence == Integer.MIN_VALUE) {
                    sequence = step.getOrderNumber();
                    currentOrderIndex = loopCount;
                }
            }

            // update step count if this order is New
            if (step.getOrderNumber() != lastOrderNumber) {
                orderNumber++;
                lastOrderNumber = step.getOrderNumber();
            }

            // update order number if the current step sequence is the match.
            if (step.getOrderNumber() == stepSequence) {
                orderNumberIndex = orderNumber;
            }
        }
        progressView.setMaxNum(steps.size());
        progressView.setProgressNum(done);
        progressView.setStartAngle(-90);
        // Only flow status 50 is treated as canceled on this path. Otherwise the ring shows done
        // once every step has a log.
        if (entity.getStatus() == 50) {
            progressView.setStatus(TransactionProgressView.Status.CANCEL);
            progressCountView.setText(context.getString(R.string.Canceled));
            progressCountView.setTextColor(context.getResources().getColor(R.color.transaction_rejected_border));
        } else {
            if (done == steps.size()) {
                progressView.setStatus(TransactionProgressView.Status.DONE);
            } else {
                progressView.setStatus(TransactionProgressView.Status.PROGRESS);
            }
            // The label always shows logged steps out of total here, with no special text for the
            // done state.
            progressCountView.setText(context.getString(R.string.out_of, done, steps.size()));
            progressCountView.setTextColor(context.getResources().getColor(R.color.transaction_expired_border));
        }

        // It is the user's turn when the first step without a log belongs to the same order as the
        // user's first assigned step.
        if ((stepSequence != Integer.MIN_VALUE && stepSequence == sequence)) {
            myturn = true;
        }

        if (myturn && entity.getStatus() == 10) {
            buttonsLayout.setVisibility(View.VISIBLE);
            processingView.setVisibility(View.GONE);
            actionInProgress = false;
            // This is always true inside the status-10 branch, so the buttons are always enabled
            // on this path.
            final boolean canAction = entity.getStatus() == 10;
            // currentOrderIndex is at least 1 here, because myturn requires sequence to be set,
            // and that also sets the index.
            setupActionButtons(entity, steps.get(currentOrderIndex - 1), canAction);
        } else {
            buttonsLayout.setVisibility(View.GONE);
        }

        int orderCount = 0;
        if (stepContainer != null) {
            stepContainer.removeAllViews();
            if (steps != null) {
                for (Workflow.WorkflowStep step : steps) {
                    if (step.getOrderNumber() != currentOrderNumber) {
                        orderCount++;
                        currentOrderNumber = step.getOrderNumber();
                    }

                    // The final true argument marks these rows as built by the log-based path.
                    MessageUtil.addStepView(context, stepContainer, entity, step, stepSequence, orderCount, orderNumberIndex, true);
                }
            }
        }
    }

    private void initTodoLayout(View view) {
        // The 8dp margin on each side is also added to the slide distance below.
        int margin = NavigationUtils.dpToPx(SdkDelegate.getContext(), 8.0f);
        // The shared weighted layout, 40dp tall and weight 1, that both buttons go back to when
        // the animation ends.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                0, NavigationUtils.dpToPx(SdkDelegate.getContext(), 40), 1.0f);
        layoutParams.setMargins(margin, 0, margin, 0);
        // The tapped button is pinned to its current pixel width, because a weighted width would
        // override the animated width.
        final LinearLayout.LayoutParams fixedWidthParams = new LinearLayout.LayoutParams(
                view.getWidth(),
                NavigationUtils.dpToPx(SdkDelegate.getContext(), 40));
        fixedWidthParams.setMargins(margin, 0, margin, 0);

        final View targetView = view;
        final View otherView;
        final int distance;
        // The slide distance is the button width plus 8dp. At width 300px and a density of 3 this
        // is 324px, so the width animates from 300 to 648 and the other button slides 324px.
        distance = (view.getWidth() + NavigationUtils.dpToPx(SdkDelegate.getContext(), 8f));
        // Tapping button 1 pushes button 2 to the right. Tapping button 2 uses a negative
        // distance, so button 1 slides to the left.
        if (view.getId() == R.id.btn_action_1) {
            otherView = actionButton2;
            otherView.setLayoutParams(layoutParams);
            actionButton1.setLayoutParams(fixedWidthParams);
        } else {
            otherView = actionButton1;
            otherView.setLayoutParams(layoutParams);
            actionButton2.setLayoutParams(fixedWidthParams);
        }
        ValueAnimator widthAnim = ValueAnimator.ofInt(view.getWidth(), distance * 2);
        final long duration = 500;
        widthAnim.setDuration(duration);
        widthAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newWidth = (int) animation.getAnimatedValue();
                // Each frame writes the new width into the tapped button's layout params and asks
                // for a new layout.
                ViewGroup.LayoutParams params = targetView.getLayoutParams();
                params.width = newWidth;
                targetView.requestLayout();
            }
        });
        int targetDistance = distance;
        if (view.getId() != R.id.btn_action_1) {
            targetDistance = -distance;
        }
        // The other button moves by translationX, so its layout slot does not change while it
        // slides out.
        ObjectAnimator objAnim = ObjectAnimator.ofFloat(
                otherView, "translationX", 0, targetDistance);
        objAnim.setDuration(duration);
        objAnim.start();

        widthAnim.start();
        final View aniView = otherView;
        final int trans = targetDistance;
        widthAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Subtracting the final translation from getX returns the slid button to its
                // original position before both buttons are hidden.
                aniView.setX(aniView.getX() - trans);
                actionButton2.setVisibility(View.GONE);
                actionButton1.setVisibility(View.GONE);
                // Both buttons get the weighted params back, so a later bind shows them side by
                // side again.
                actionButton1.setLayoutParams(layoutParams);
                actionButton2.setLayoutParams(layoutParams);
                // The processing view takes the place of the hidden buttons until the next bind
                // decides what to show.
                processingView.setVisibility(View.VISIBLE);
                processingView.start();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
}
