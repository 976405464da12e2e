package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Workflow;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.SortUtils;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.binder.ui.vcard.VCardParseTask;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.cards.CardsViewFactory;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import ezvcard.VCard;
import ezvcard.property.FormattedName;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import java.util.HashMap;
import java.util.List;

public class FeedAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = FeedAdapter.class.getSimpleName();
    private Bitmap placeholderBitmap;

    enum ContentType {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    }

    public interface OnItemActionListener {
        void onItemAction(FeedAction action, DecoratedFeed item, View anchor, Object tag);
    }

    /**
     * Binds a workflow feed. Every optional view is reset to GONE first because a recycled holder
     * can still show state from the item it was last bound to.
     */
    private void bindDetails2(final ViewHolder holder, DecoratedFeed v, final Context context) {
        Workflow workflow = v.getFeed().getWorkflow();
        if (holder.confirmButton != null)
            holder.confirmButton.setVisibility(View.GONE);

        if (holder.transactionStatusView != null) {
            holder.transactionStatusView.setVisibility(View.GONE);
        }

        if (holder.transactionAmount != null) {
            holder.transactionAmount.setVisibility(View.GONE);
        }
        if (workflow != null) {
            if (holder.dateHeader != null)
                holder.dateHeader.setText(workflow.getTitle());

            int status = workflow.getStatus();

            String cardContent = workflow.getCardContent();
            // Feeds without card content are tracked through step action logs; feeds with card
            // content are tracked through step status codes.
            if (TextUtils.isEmpty(cardContent)) {
                bindAnswerProgress(holder, v);
            } else {
                bindTransactionProgress(holder, v);
            }

            String subTitle = workflow.getSubTitle();
            if (TextUtils.isEmpty(subTitle)) {
                if (holder.accentView != null)
                    holder.accentView.setVisibility(View.GONE);
            } else {
                if (holder.accentView != null) {
                    holder.accentView.setVisibility(View.VISIBLE);
                    holder.accentView.setText(subTitle);
                }
            }

            long expirationDate = workflow.getExpirationDate();
            // The expiry label is shown only while the workflow status is below 30, the same bound
            // under which the progress binders draw the live progress ring.
            if(holder.transactionAmount!=null){
                holder.transactionAmount.setVisibility((expirationDate > 0&&status<30) ? View.VISIBLE : View.GONE);
            }
           // Styling and text are set whenever an expiration date exists, even if the label stays
           // hidden because the status is 30 or more.
           if ( expirationDate > 0&&holder.transactionAmount!=null) {
               holder.transactionAmount.setBackgroundDrawable(context2.getResources().getDrawable(R.drawable.bg_expiring_text));
               holder.transactionAmount.setTextColor(context2.getResources().getColor(R.color.mxGrey60));

                holder.transactionAmount.setText(SdkDelegate.getString(R.string.Expiry_date)+" "+TimeUtils.formatDate(expirationDate, false));
            }

            // transaction message
            if (!TextUtils.isEmpty(cardContent)) {
                holder.messageText.setVisibility(View.GONE);
                // The branding color is set before createView so the new card view picks it up.
                CardsViewFactory.setBrandingColor(BrandingManager.getInstance().getBrandingColor2());
                View cardView = CardsViewFactory.createView(context, cardContent, true, null);
                // Old children are removed before the new card is added; otherwise a recycled
                // layout would stack cards from earlier binds.
                holder.transactionLayout.removeAllViews();
                holder.transactionLayout.addView(cardView);
                holder.transactionLayout.setVisibility(View.VISIBLE);
            } else {
                if (holder.messageText != null) {
                    holder.messageText.setVisibility(View.VISIBLE);
                    String content = workflow.getDescription();
                    holder.messageText.setText(content);
                }
                holder.transactionLayout.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Builds the progress title, subtitle and ring from step status codes. A status of 30 or more
     * shows only the final icon and label; anything lower shows the ring.
     */
    private void bindTransactionProgress(ViewHolder holder, DecoratedFeed v) {
        Workflow workflow = v.getFeed().getWorkflow();
        int status = workflow.getStatus();
        String title = "";
        String subTitle = "";

        if (status >= 30) {
            if (workflow.getStatusLabel().length() > 0) {
                holder.transactionStatusView.setVisibility(View.VISIBLE);
                holder.transactionStatusView.setStatus(workflow.getStatusLabel());
            }
            holder.transactionBar.setVisibility(View.GONE);
            holder.meetIconView.setVisibility(View.VISIBLE);
            if (holder.transactionTitle != null) {
                holder.transactionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context2.getResources().getDimension(R.dimen.chat_feed_text_size_medium));
                holder.transactionTitle.setTextColor(context2.getResources().getColor(R.color.mxGrey60));
            }

            // Statuses of 30 or more other than 30, 40 and 50 keep the canceled icon and leave the
            // title and subtitle empty, so the text views keep their previous values.
            int pic = R.drawable.ic_trans_canceled;
            if (status == 30) {
                title = SdkDelegate.getString(R.string.Process_completed);
                subTitle = SdkDelegate.getString(R.string.No_action_required);
                pic = R.drawable.ic_trans_completed;
            } else if (status == 40) {
                title = SdkDelegate.getString(R.string.Process_canceled);
                subTitle = SdkDelegate.getString(R.string.No_action_allowed);
                holder.transactionStatusView.showCanceled();
            } else if (status == 50) {
                title = SdkDelegate.getString(R.string.Process_canceled);
                subTitle = SdkDelegate.getString(R.string.No_action_allowed);
                holder.transactionStatusView.showTerminated();
            }
            holder.meetIconView.setImageResource(pic);
        } else {
            holder.transactionStatusView.setVisibility(View.GONE);
            holder.transactionBar.setVisibility(View.VISIBLE);
            holder.meetIconView.setVisibility(View.GONE);
            if (holder.transactionTitle != null) {
                holder.transactionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context2.getResources().getDimension(R.dimen.chat_feed_text_size_large));
                holder.transactionTitle.setTextColor(context2.getResources().getColor(R.color.mxGrey90));
            }

            List<Workflow.WorkflowStep> stepList = workflow.getSteps();
            // sort the list
            SortUtils.sortSteps(stepList);

            // Integer.MIN_VALUE marks "not found". myOrder is the order of the first step with
            // status 0 or 10, and currentOrder is the order of a step assigned to the current
            // user.
            int myOrder = Integer.MIN_VALUE;
            int currentOrder = Integer.MIN_VALUE;
            int index = 0;
            int currentIndex = 0;
            boolean skipingStep = false;
            for (Workflow.WorkflowStep step : stepList) {
                index++;
                int stepstatus = step.getStatus();
                // Later pending steps that share myOrder leave it unchanged. A pending step with a
                // higher order never replaces it.
                if (stepstatus == 0 ||
                        stepstatus == 10) {
                    if (myOrder == Integer.MIN_VALUE || myOrder == step.getOrder()) {
                        myOrder = step.getOrder();
                    }
                } else if (stepstatus == 30) {
                    if (!skipingStep) {
                        skipingStep = true;
                    }
                }

                BoardMember assignee = step.getAssignee();
                if (assignee != null && assignee.isMyself()) {
                    if (currentOrder == Integer.MIN_VALUE) {
                        currentOrder = step.getOrder();
                        // currentIndex is 1-based, so stepList.get(currentIndex - 1) reads the
                        // step chosen here.
                        currentIndex = index;
                    } else {
                        // A later step of mine replaces the chosen one only when the chosen step's
                        // status is above 10. This moves currentOrder forward past my steps that
                        // are already handled.
                        Workflow.WorkflowStep up = stepList.get(currentIndex - 1);
                        if (up.getStatus() > 10) {
                            currentOrder = step.getOrder();
                            currentIndex = index;
                        }
                    }
                }
            }

            // DONE when nothing is pending, DISABLE when something is pending but none of it is
            // mine, PROGRESS otherwise.
            TransactionProgressView.Status status2 = TransactionProgressView.Status.PROGRESS;
            if (myOrder == Integer.MIN_VALUE) {
                status2 = TransactionProgressView.Status.DONE;
            } else if (currentOrder == Integer.MIN_VALUE) {
                status2 = TransactionProgressView.Status.DISABLE;
            }

            int finished = 0;
            int skiped = 0;
            // finished counts every step whose status is not 0 or 10. skiped counts pending steps
            // ordered before my step, which are the steps still ahead of me.
            for (Workflow.WorkflowStep step : stepList) {
                int stepstatus = step.getStatus();
                if (stepstatus == 0 ||
                        stepstatus == 10) {
                    if (currentOrder == Integer.MIN_VALUE) {

                    } else {
                        if (currentOrder > step.getOrder()) {
                            skiped++;
                        } else {
                            step.getOrder();
                        }
                    }
                } else {
                    finished++;
                }
            }

            // Worked example: orders 1, 2, 3 with statuses 20, 10, 0, and my step is order 3. Then
            // myOrder = 2, currentOrder = 3, finished = 1 and skiped = 1. This gives "Awaiting
            // input" with 1 before you, and the ring shows 1 of 3.
            if (myOrder == Integer.MIN_VALUE) {
                title = SdkDelegate.getString(R.string.Process_completed);
                subTitle = SdkDelegate.getString(R.string.No_action_required);
            } else if (currentOrder == Integer.MIN_VALUE) {
                title = SdkDelegate.getString(R.string.In_progress_);
                subTitle = SdkDelegate.formatString(R.string.remaining, (stepList.size() - finished));
            } else if (currentOrder == myOrder) {
                Workflow.WorkflowStep up = stepList.get(currentIndex - 1);
                if (up.getStatus() == 20) {
                    title = SdkDelegate.getString(R.string.Youre_done);
                    subTitle = SdkDelegate.formatString(R.string.remaining, (stepList.size() - finished));
                } else if (up.getStatus() == 20) {
                    title = SdkDelegate.getString(R.string.Canceled);
                    subTitle = SdkDelegate.getString(R.string.Process_canceled);
                } else {
                    title = SdkDelegate.getString(R.string.Its_your_turn);
                    subTitle = SdkDelegate.getString(R.string.Waiting_on_your_input);
                    if (holder.confirmButton != null) {
                        // The confirm button appears only when the workflow status itself is 10,
                        // not the step status.
                        holder.confirmButton.setVisibility(status == 10 ? View.VISIBLE : View.GONE);
                        holder.confirmButton.setTag(v);
                    }
                }
            } else if (currentOrder > myOrder) {
                title = SdkDelegate.getString(R.string.Awaiting_Input);
                subTitle = SdkDelegate.formatString(R.string.before_you, skiped);
            } else if (currentOrder < myOrder) {
                title = SdkDelegate.getString(R.string.Youre_done);
                subTitle = SdkDelegate.formatString(R.string.remaining, (stepList.size() - finished));
            }

            holder.transactionBar.setMaxNum(stepList.size());
            // With nothing pending the ring is drawn full regardless of the finished count.
            holder.transactionBar.setProgressNum(myOrder == Integer.MIN_VALUE ? stepList.size() : finished);
            holder.transactionBar.setStartAngle(-90);
            holder.transactionBar.setStatus(status2);
        }

        // title string
        if (!TextUtils.isEmpty(title)) {
            if (holder.transactionTitle != null) {
                holder.transactionTitle.setText(title);
            }
        }

        // subTitle string
        if (!TextUtils.isEmpty(subTitle)) {
            if (holder.transactionStatus != null) {
                holder.transactionStatus.setVisibility(View.VISIBLE);
                holder.transactionStatus.setText(subTitle);
            }
        }
    }

    /**
     * Same layout as bindTransactionProgress, but a step counts as completed when its last action
     * log exists, not when it has a given status code.
     */
    private void bindAnswerProgress(ViewHolder holder, DecoratedFeed v) {
        Workflow workflow = v.getFeed().getWorkflow();
        int status = workflow.getStatus();
        String title = "";
        String subTitle = "";

        // The terminal branch matches bindTransactionProgress, including the canceled icon for
        // statuses of 30 or more other than 30, 40 and 50.
        if (status >= 30) {
            if (workflow.getStatusLabel().length() > 0) {
                holder.transactionStatusView.setVisibility(View.VISIBLE);
                holder.transactionStatusView.setStatus(workflow.getStatusLabel());
            }
            holder.transactionBar.setVisibility(View.GONE);
            holder.meetIconView.setVisibility(View.VISIBLE);
            if (holder.transactionTitle != null) {
                holder.transactionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context2.getResources().getDimension(R.dimen.chat_feed_text_size_medium));
                holder.transactionTitle.setTextColor(context2.getResources().getColor(R.color.mxGrey60));
            }

            int pic = R.drawable.ic_trans_canceled;
            if (status == 30) {
                title = SdkDelegate.getString(R.string.Process_completed);
                subTitle = SdkDelegate.getString(R.string.No_action_required);
                pic = R.drawable.ic_trans_completed;
            } else if (status == 40) {
                title = SdkDelegate.getString(R.string.Process_canceled);
                subTitle = SdkDelegate.getString(R.string.No_action_allowed);
                holder.transactionStatusView.showCanceled();
            } else if (status == 50) {
                title = SdkDelegate.getString(R.string.Process_canceled);
                subTitle = SdkDelegate.getString(R.string.No_action_allowed);
                holder.transactionStatusView.showTerminated();
            }
            holder.meetIconView.setImageResource(pic);
        } else {
            holder.transactionStatusView.setVisibility(View.GONE);
            holder.transactionBar.setVisibility(View.VISIBLE);
            holder.meetIconView.setVisibility(View.GONE);
            if (holder.transactionTitle != null) {
                holder.transactionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context2.getResources().getDimension(R.dimen.chat_feed_text_size_large));
                holder.transactionTitle.setTextColor(context2.getResources().getColor(R.color.mxGrey90));
            }

            List<Workflow.WorkflowStep> stepList = workflow.getSteps();
            // sort the list
            SortUtils.sortSteps(stepList);

            int myOrder = Integer.MIN_VALUE;
            int currentOrder = Integer.MIN_VALUE;
            int index = 0;
            int currentIndex = 0;
            for (Workflow.WorkflowStep step : stepList) {
                index++;

                List<Workflow.ActionLog> actionLogs = step.getActionLogs();
                Workflow.ActionLog actionLog = null;
                // A null or empty log list means the step is still open.
                if(actionLogs != null && actionLogs.size() > 0) {
                    actionLog = actionLogs.get(actionLogs.size() - 1);
                }
                if (actionLog != null) { // step has completed
                } else { // step incompleted
                    if (myOrder == Integer.MIN_VALUE || myOrder == step.getOrder()) {
                        myOrder = step.getOrder();
                    }
                }

                BoardMember assignee = step.getAssignee();
                // Unlike the status-based binder, currentOrder stays on the first step assigned to
                // me and is never moved forward.
                if (assignee != null && assignee.isMyself()) {
                    if (currentOrder == Integer.MIN_VALUE) {
                        currentOrder = step.getOrder();
                        currentIndex = index;
                    }
                }
            }

            TransactionProgressView.Status status2 = TransactionProgressView.Status.PROGRESS;
            if (myOrder == Integer.MIN_VALUE) {
                status2 = TransactionProgressView.Status.DONE;
            } else if (currentOrder == Integer.MIN_VALUE) {
                status2 = TransactionProgressView.Status.DISABLE;
            }

            int finished = 0;
            int skiped = 0;
            for (Workflow.WorkflowStep step : stepList) {
                List<Workflow.ActionLog> actionLogs = step.getActionLogs();
                Workflow.ActionLog actionLog = null;
                if(actionLogs != null && actionLogs.size() > 0) {
                    actionLog = actionLogs.get(actionLogs.size() - 1);
                }
                // Completion comes from the action log here, while the title choice below still
                // reads up.getStatus() as a status code.
                if (actionLog != null) { // step has completed
                    finished++;
                } else { // step incompleted
                    if (currentOrder == Integer.MIN_VALUE) {

                    } else {
                        if (currentOrder > step.getOrder()) {
                            skiped++;
                        } else {
                            step.getOrder();
                        }
                    }
                }
            }

            if (myOrder == Integer.MIN_VALUE) {
                title = SdkDelegate.getString(R.string.Process_completed);
                subTitle = SdkDelegate.getString(R.string.No_action_required);
            } else if (currentOrder == Integer.MIN_VALUE) {
                title = SdkDelegate.getString(R.string.In_progress_);
                subTitle = SdkDelegate.formatString(R.string.remaining, (stepList.size() - finished));
            } else if (currentOrder == myOrder) {
                // currentIndex is 1-based, set in the first loop when my step was found.
                Workflow.WorkflowStep up = stepList.get(currentIndex - 1);
                if (up.getStatus() == 20) {
                    title = SdkDelegate.getString(R.string.Youre_done);
                    subTitle = SdkDelegate.formatString(R.string.remaining, (stepList.size() - finished));
                } else if (up.getStatus() == 20) {
                    title = SdkDelegate.getString(R.string.Canceled);
                    subTitle = SdkDelegate.getString(R.string.Process_canceled);
                } else {
                    title = SdkDelegate.getString(R.string.Its_your_turn);
                    subTitle = SdkDelegate.getString(R.string.Waiting_on_your_input);
                    if (holder.confirmButton != null) {
                        holder.confirmButton.setVisibility(status == 10 ? View.VISIBLE : View.GONE);
                        holder.confirmButton.setTag(v);
                    }
                }
            } else if (currentOrder > myOrder) {
                title = SdkDelegate.getString(R.string.Awaiting_Input);
                subTitle = SdkDelegate.formatString(R.string.before_you, skiped);
            } else if (currentOrder < myOrder) {
                title = SdkDelegate.getString(R.string.Youre_done);
                subTitle = SdkDelegate.formatString(R.string.remaining, (stepList.size() - finished));
            }

            holder.transactionBar.setMaxNum(stepList.size());
            holder.transactionBar.setProgressNum(myOrder == Integer.MIN_VALUE ? stepList.size() : finished);
            holder.transactionBar.setStartAngle(-90);
            holder.transactionBar.setStatus(status2);
        }

        // title string
        if (!TextUtils.isEmpty(title)) {
            if (holder.transactionTitle != null) {
                holder.transactionTitle.setText(title);
            }
        }

        // subTitle string
        if (!TextUtils.isEmpty(subTitle)) {
            if (holder.transactionStatus != null) {
                holder.transactionStatus.setVisibility(View.VISIBLE);
                holder.transactionStatus.setText(subTitle);
            }
        }
    }

    private Context context2;
    private Bitmap mPlaceholderBitmap;
    private int highlightPosition = 0;

    private int attachmentColor = 0;
    private int iconColor2 = 0;

    private int incomingLinkColor = 0;

    /**
     * Binds a contact-card attachment. It renders straight away from the card cached on the feed,
     * otherwise it fetches the content and parses it on a background thread.
     */
    private void bindVCard(final ViewHolder holder, final DecoratedFeed v, final Context context) {
        // Label and avatar are hidden first so a recycled holder shows no previous contact while
        // parsing runs.
        if (holder.emailLabel != null) {
            holder.emailLabel.setText("");
            holder.emailLabel.setVisibility(View.GONE);
        }
        if (holder.avatar != null) {
            holder.avatar.setVisibility(View.GONE);
        }
        if(holder.emailSubject!=null){
            holder.emailSubject.setTag(v);
        }

        if (v.getCard() != null) {
            showVCard(holder, v, v.getCard());
            if(holder.emailSubject!=null){
                holder.emailSubject.setTag(R.id.tag_key_2,v.getCard());
            }
        } else {
            final Attachment attachment = v.getFeed().getAttachment();
            attachment.fetchContent(new Entity.PropertyCallback() {
                @Override
                public void onStringPropertyChanged(String key, final String value) {
                    // The first argument is true only when the attachment's content length is
                    // above 0x0fa00.
                    VCardParseTask task = new VCardParseTask(attachment.getContentLength() > 0x0fa00, new VCardParseTask.Callback() {
                        @Override
                        public void onParsed(VCard vCard) {
                            // The flag and the card cached by showVCard let later binds take the
                            // v.getCard() path.
                            v.setFlagged(true);
                            showVCard(holder, v, vCard);
                            if (pendingTasks != null)
                                pendingTasks.remove(value);
                        }
                    });
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, value);
                    // Running tasks are kept by the fetched value string and removed in onParsed.
                    pendingTasks.put(value, task);
                }

                @Override
                public void onIntPropertyChanged(String key, int value, String rowid) {

                }

                @Override
                public void onLongPropertyChanged(String key, long value, long fileSize) {

                }
            });
        }
    }

    /**
     * Renders a parsed card. A null card or any exception switches the feed to view type 8 so it
     * is drawn again as a different view type.
     */
    private void showVCard(final ViewHolder holder, final DecoratedFeed v, VCard vCard){
        if (vCard == null) {
            if (holder.emailLabel != null) {
                // The switch is posted rather than done inline, so notifyDataSetChanged runs after
                // the current bind finishes. If emailLabel is null, no fallback happens.
                holder.emailLabel.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "setVCFInfo: VCF File cno not parse, set is as normal file.");
                        v.viewType = 8;
                        notifyDataSetChanged();
                    }
                });
            }
            return;
        }
        try {
            if(holder.emailSubject!=null){
                holder.emailSubject.setTag(R.id.tag_key_2,vCard);
            }
            // Caching the card on the feed lets bindVCard skip fetching and parsing next time.
            v.setCard(vCard);
            // Contact Name
            String contactName = "";
            FormattedName formattedName = vCard.getFormattedName();
            if (formattedName != null) {
                contactName = formattedName.getValue();
            }
            String firstName = "";
            String lastName = "";
            // Initials come from the structured name; the label shows the formatted name. Either
            // part may stay empty when the card lacks it.
            StructuredName structuredName = vCard.getStructuredName();
            if (structuredName != null) {
                firstName = structuredName.getGiven();
                lastName = structuredName.getFamily();
            }
            List<Photo> photos = vCard.getPhotos();
            if (photos == null || photos.isEmpty()) {
                if (holder.avatar != null) {
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.avatar.setAvatarPath((String)null, NameUtils.getInitials(firstName,lastName));
                }
            } else {
                // Only the first photo is used as the avatar.
                Photo photo = photos.get(0);
                byte[] avatarData = photo.getData();
                if (holder.avatar != null) {
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.avatar.setAvatarData(avatarData, NameUtils.getInitials(firstName,lastName));
                }
            }
            if (holder.emailLabel != null) {
                holder.emailLabel.setText(contactName);
                holder.emailLabel.setVisibility(View.VISIBLE);
            }
            if (holder.transactionProgress != null)
                holder.transactionProgress.setVisibility(View.GONE);

        } catch (Exception ex) {
            if (holder.emailLabel != null) {
                holder.emailLabel.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "setVCFInfo: VCF File cno not parse, set is as normal file.");
                        v.viewType = 8;
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Shows the pin icon only for pinned feeds. A null item leaves the holder untouched.
     */
    private void bindPinned(final ViewHolder holder, DecoratedFeed v) {
        if (v == null) {
            return;
        }

        if (holder.transactionIconView != null) {
            holder.transactionIconView.setVisibility(v.getFeed().isPinned() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Background vCard parse tasks, keyed by the content string passed to them.
     */
    HashMap<String, AsyncTask> pendingTasks = new HashMap<>();
}
