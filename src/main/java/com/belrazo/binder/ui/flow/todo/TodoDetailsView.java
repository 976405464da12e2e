/*
 * Binds a BinderTodo into the to-do detail header, reusing the item view holder's setters for
 * completion, flag, due date, title, assignee, reminder and attachment count, and filling in
 * creation time and creator itself. The title row is edited in place. When it loses focus,
 * onTitleFocusChanged sends a changed, non-empty title to listener.onUpdateTodoName, or posts a
 * required-title dialog if it is empty. It also tracks titleFocused, so that onBind leaves
 * position 0 alone while the user is typing.
 */
package com.belrazo.binder.ui.flow.todo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.flow.TodoItemViewHolder;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class TodoDetailsView extends TodoItemViewHolder<BinderTodo> implements View.OnClickListener {

    private static final String TAG = "i";

    public TodoDetailsView(Context context, View itemView, TodoItemListener listener) {
        // Defaults to an editable holder by passing readOnly as false.
        this(context, itemView, listener, false);
    }

    public TodoDetailsView(Context context, View itemView, TodoItemListener listener, boolean readOnly) {
        super(context, itemView, listener, readOnly);
        // The views are looked up first; the owner row is only made visible when that lookup found
        // it.
        initViews(itemView);
        if (ownerInfoLayout != null) {
            ownerInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(View view, int pos) {
        // do nothing in details view
    }

    @Override
    public void onBind(int pos) {
        if (titleFocused && pos == 0) {
            return;
        }
        super.onBind(pos);
        bindTodo(entity);
    }

    @Override
    protected boolean isEditable() {
        // Completed to-dos are not editable, and neither is a holder that is disabled or has no
        // entity.
        return enabled && entity != null && !entity.isCompleted();
    }

    public void bindTodo(BinderTodo todo) {
        // Nothing is cleared for a null to-do, so the previous values stay on screen.
        if (null == todo) return;
        setCompleted(todo.isCompleted());
        setPriority(todo.isMarked());
        setDueDate(todo.getDueDate());
        setTitle(todo.getName());
        setAssignee(todo.getAssignee());
        setRemindTime(todo.getMyReminderTime());
        setCreatedTime(todo);
        setCreatorName(todo);
        setBinderNameVisible(binderNameVisible);
        setAttachmentCount(todo.getItems().size());
        // Runs last so that isEditable, which reads the completion state, decides the edit state
        // after every field is set.
        updateEditState();
    }

    /**
     * Show the created time
     *
     * @param todo - the todo
     */
    private void setCreatedTime(BinderTodo todo) {
        Log.i(TAG, "setCreatedTime");
        String time = TimeUtils.formatTime(todo.getCreatedTime());
        if (dateTimeText != null) {
            // TextUtils.isEmpty covers null as well, so a missing formatted time shows as an empty
            // string.
            dateTimeText.setText(TextUtils.isEmpty(time) ? "" : time);
        }
    }

    /**
     * Show the creator name
     *
     * @param todo - the todo
     */
    private void setCreatorName(BinderTodo todo) {
        Log.i(TAG, "setCreatorName");
        BoardMember creator = todo.getCreator();
        // With no creator the name text is blanked; otherwise the creator's display name is filled
        // into the by_whom format string.
        if (creator == null) {
            if (actorNameText != null) {
                actorNameText.setText("");
            }
        } else {
            if (actorNameText != null) {
                actorNameText.setText(SdkDelegate.getFormattedString(R.string.by_whom, NameUtils.getDisplayName(creator)));
            }
        }
    }

    @Override
    protected String getOriginalText() {
        // The stored name that an edited title is compared with before it is sent.
        return entity.getName();
    }

    @Override
    protected void onTitleFocusChanged(final View view, boolean hasFocus) {
        // If the activity is finishing, losing focus skips both the empty-title warning and the
        // save.
        if (!hasFocus && !((Activity) context).isFinishing()) {
            String title = titleText.getText().toString();
            if (TextUtils.isEmpty(title)) {
                // The warning is deferred to a posted task on the current thread's looper, so the
                // dialog is shown after this focus change has been handled.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog appears only if titleWarningPending is true when the task
                        // runs; the task then sets it to true either way.
                        if (titleWarningPending) {
                            MXAlertDialog.showMessageDialog(view.getContext(), SdkDelegate.getString(R.string.To_Do_title_is_required), R.string.OK, new MXAlertDialog.DialogCallback() {
                                @Override
                                public void doPostExecute() {
                                    titleText.requestFocus();
                                    // show the keyboard again a moment after the dialog is dismissed
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A moment after the dialog closes, the keyboard is
                                            // reopened. The detail fragment, found by its class's
                                            // simple name as tag, is scrolled back to position 0.
                                            AppUtils.showKeyboard(view.getContext(), view);
                                            if (activity != null && activity instanceof FragmentActivity)  {
                                                Fragment df = FragmentUtils.findFragmentByTag(((FragmentActivity) activity)
                                                        .getSupportFragmentManager(), TodoDetailFragment.class.getSimpleName());
                                                if (df != null && df instanceof TodoDetailFragment) {
                                                    ((TodoDetailFragment) df).recyclerView.scrollToPosition(0);
                                                }
                                            }

                                        }
                                    }, 300);
                                }
                            });
                        }
                        titleWarningPending = true;
                    }
                });
                // Returning here skips the updates below, so titleFocused keeps its earlier value
                // and onBind keeps leaving row 0 and its empty title untouched.
                return;
            }

            // Only a title that differs from the stored name reaches the listener; an unchanged
            // title causes no call.
            if (!TextUtils.equals(title, getOriginalText())) {
                if (listener != null) {
                    listener.onUpdateTodoName(title);
                }
            }
        }

        if (hasFocus) {
            titleFocused = true;
        } else {
            titleFocused = false;
        }

        titleWarningPending = true;
    }
}
