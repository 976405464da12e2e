package com.belrazo.binder.ui.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Workflow;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

/**
 * The texts of the messages of a flow, and the rows of the steps of a transaction.
 */
public class MessageUtil {
    private static final String TAG = "MessageUtil";

    private MessageUtil() {
    }

    /**
     * The text of the comment that the message carries; "" for none.
     */
    public static String getCommentText(Feed feed) {
        return feed == null ? "" : CommentFormatter.format(FeedMessageUtils.commentOf(feed));
    }

    /**
     * What happened, for a message about an activity, such as "Jane added a file".
     */
    public static String getInfoText(Feed feed) {
        return feed == null ? "" : FeedMessageUtils.buildActivityMessage(feed);
    }

    /**
     * Tells the user that the transaction is canceled and takes no more actions.
     */
    public static void showCanceledAlert(Context context) {
        MXAlertDialog.showMessageDialog(context, context.getString(R.string.Transaction_canceled), R.string.OK, null);
    }

    /**
     * Adds a row for the step under the others: its place in the order, whom it is assigned to,
     * and whether it is done, the current one or still to come.
     *
     * @param orderCount the step's place among the groups of steps, from 1.
     * @param orderNumberIndex the place of the current group; 0 when all are done.
     * @param completedPath whether the steps are laid out for a finished transaction.
     */
    public static void addStepView(Context context, LinearLayout container, Workflow workflow,
                                   Workflow.WorkflowStep step, int stepSequence, int orderCount,
                                   int orderNumberIndex, boolean completedPath) {
        View row = LayoutInflater.from(context).inflate(R.layout.mx_transaction_step, container, false);
        ((TextView) row.findViewById(R.id.tv_step_order)).setText(String.valueOf(orderCount));
        BoardMember assignee = step.getAssignee();
        MXAvatarImageView avatar = (MXAvatarImageView) row.findViewById(R.id.iv_step_assignee);
        TextView name = (TextView) row.findViewById(R.id.tv_step_name);
        if (assignee != null) {
            avatar.setAvatar(assignee.getPicture(), NameUtils.getIndexLetter(assignee));
            name.setText(NameUtils.getName(assignee));
        } else {
            avatar.setAvatar(null, null);
            name.setText("");
        }
        boolean done = completedPath || orderNumberIndex == 0 || orderCount < orderNumberIndex;
        boolean current = !done && orderCount == orderNumberIndex;
        ImageView state = (ImageView) row.findViewById(R.id.iv_step_state);
        state.setImageResource(done ? R.drawable.mx_step_done : current ? R.drawable.mx_step_current : R.drawable.mx_step_pending);
        row.setTag(step);
        container.addView(row);
    }
}
