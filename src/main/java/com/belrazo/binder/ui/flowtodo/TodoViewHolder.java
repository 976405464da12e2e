package com.belrazo.binder.ui.flowtodo;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.ExternalIndicatorUtils;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.binder.ui.widget.BaseViewHolder;

public class TodoViewHolder extends BaseViewHolder implements View.OnClickListener {
    private final LinearLayout container;

    private ImageView externalIndicator;
    private final TextView binderNameView;
    private final TextView titleView;
    private final CheckBox checkBox;
    private final TextView dueDateView;
    private final ViewGroup headerView;
    private final ViewGroup contentView;
    private final ProgressBar progressBar;
    private final Space spacer;
    private final TextView assigneeView;
    private TodoAdapter adapter;
    private TodoItemListener listener;

    public TodoViewHolder(View itemView, TodoAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        container = (LinearLayout) itemView.findViewById(R.id.layout_flow_todo_item);
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }

        externalIndicator = (ImageView) itemView.findViewById(R.id.external_indicator);

        binderNameView = (TextView) itemView.findViewById(R.id.tv_binder_name);
        binderNameView.setOnClickListener(this);

        titleView = (TextView) itemView.findViewById(R.id.tv_flow_todo_name);
        checkBox = (CheckBox) itemView.findViewById(R.id.chk_task_completed);

        // A StateListDrawable uses the first state set that matches. The negative-attribute entry
        // covers unchecked and the next entry covers checked, so together they cover both states
        // of the box.
        StateListDrawable drawable = new StateListDrawable();
        Drawable doneDrawable = SdkDelegate.getDrawable(R.drawable.ic_cb_inactive);
        drawable.addState(new int[]{-android.R.attr.state_checked},
                doneDrawable);

        Drawable undoneDrawable = SdkDelegate.getDrawable(R.drawable.ic_chat_to_do_blue);
        drawable.addState(new int[]{android.R.attr.state_checked},
                undoneDrawable);

        // Only the unchecked drawable is tinted, with the branding color; the tint is applied to
        // the same object already added to the state list. The checked drawable keeps its own
        // colors.
        AppUtils.tintDrawable(doneDrawable, BrandingManager.getInstance().getBrandingColor());
        checkBox.setBackgroundDrawable(drawable);

        dueDateView = (TextView) itemView.findViewById(R.id.tv_flow_todo_due_date);
        headerView = (ViewGroup) itemView.findViewById(R.id.item_header);
        contentView = (ViewGroup) itemView.findViewById(R.id.item_todo);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        spacer = (Space) itemView.findViewById(R.id.space);

        assigneeView = (TextView) itemView.findViewById(R.id.tv_flow_assign);
    }

    @Override
    public void bind(int position) {
        // Holders are recycled, so the views are reset before any data is read. If the position
        // has no item, the row stays in its loading look instead of showing an earlier to-do.
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        if (spacer != null) {
            spacer.setVisibility(View.GONE);
        }
        if (assigneeView != null) {
            assigneeView.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (adapter != null && adapter.getStateStore() != null) {
            // getItem returns null for the footer position, which ends binding with the progress
            // bar still showing.
            BinderTodo todo = adapter.getItem(position);
            if (todo == null) return;
            // The binder comes from the adapter's shared cache, keyed by the to-do's binder id.
            // The external badge and the display name are both taken from it.
            UserBoard binder = adapter.getStateStore().findBinder(todo.getBinderId());
            if (externalIndicator != null) {
                externalIndicator.setVisibility(ExternalIndicatorUtils.shouldShowExternalIndicator(binder) ? View.VISIBLE : View.GONE);
            }
            String name = BinderUtils.getDisplayName(binder);
            if (binderNameView != null) {
                binderNameView.setText(name);
                // The tag carries the to-do to onClick, because the listener is this holder, set
                // once in the constructor, and it has no other link to the current row.
                binderNameView.setTag(todo);
            }
            // The due date is what is shown as the date. A value of 0 or less clears the text.
            long dueTime = todo.getDueDate();
            if (dueTime > 0) {
                if (dueDateView != null) {
                    dueDateView.setText(AppUtils.formatDate(dueTime));
                }
                // A due date of today or later gets the danger color; an earlier date gets the
                // normal date color. Both branches set a color, so a dated row never keeps the
                // color of a recycled one.
                if (DateUtils.isToday(dueTime) || TimeUtils.isFuture(dueTime)) {
                    dueDateView.setTextColor(SdkDelegate.getColor(R.color.mxColorDanger));
                } else {
                    dueDateView.setTextColor(SdkDelegate.getColor(R.color.flow_date_color));
                }
            } else {
                if (dueDateView != null) {
                    dueDateView.setText("");
                }
            }
            if (checkBox != null) {
                // The box only shows whether the to-do is complete; making it not clickable means
                // a tap does not toggle it.
                checkBox.setClickable(false);
                checkBox.setChecked(todo.isCompleted());
            }
            if (titleView != null) {
                titleView.setText(todo.getName());
            }

            if (headerView != null) {
                headerView.setVisibility(View.VISIBLE);
            }
            if (contentView != null) {
                contentView.setVisibility(View.VISIBLE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // The spacer shows under the last to-do row, which sits just before the footer. With 3
            // items getItemCount is 4, so position 2 gets the spacer.
            if (adapter != null && position == (adapter.getItemCount() - 2)
                    && spacer != null) {
                spacer.setVisibility(View.VISIBLE);
            }
            // The assignee line appears only for the created-by-me type. An editor assignee is
            // shown by team name and anyone else by full name. With no assignee, the line stays
            // hidden from the reset above.
            if (adapter != null && TextUtils.equals(adapter.type, "type_create_by_me")) {
                BoardMember assignee = todo.getAssignee();
                if (assigneeView != null && assignee != null) {
                    String nameAssignee = assignee.isEditor() ? assignee.getTeamName() : assignee.getFullName();
                    assigneeView.setText(SdkDelegate.getFormattedString(R.string.Assigned_to_, nameAssignee));
                    assigneeView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        if (listener != null) {
            // Passes false for clickCheck; the fragment's handler does not read that flag.
            listener.onTodoClick(v, adapter.getItem(position), false);
        }
    }

    public void setListener(TodoItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the binder name view has this holder as its click listener, so this check matches
        // that view alone.
        if (v.getId() == R.id.tv_binder_name) {
            if (listener != null) {
                listener.onBinderNameClick(v, (BinderTodo) v.getTag());
            }
        }
    }

    public interface TodoItemListener {
        void onBinderNameClick(View v, BinderTodo todo);

        void onTodoClick(View v, BinderTodo todo, boolean clickCheck);
    }
}
