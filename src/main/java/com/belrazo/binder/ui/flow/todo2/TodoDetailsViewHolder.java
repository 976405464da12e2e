package com.belrazo.binder.ui.flow.todo2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.flow.TodoItemViewHolder;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

/**
 * View holder for to-do details. It always shows the to-do and owner layouts and adds the creation
 * time and creator name.
 */
public class TodoDetailsViewHolder extends TodoItemViewHolder<BinderTodo> implements View.OnClickListener {
	private static final String TAG = "d";

	public TodoDetailsViewHolder(Context context, View itemView, TodoItemListener listener) {
		this(context, itemView, listener, false);
	}


	public TodoDetailsViewHolder(Context context, View itemView, TodoItemListener listener, boolean hideOwnerInfoVisible) {
		// The flag and its negation go to the base together, so those two arguments are always
		// opposite.
		super(context, itemView, listener, hideOwnerInfoVisible, !hideOwnerInfoVisible);
	}

	@Override
	protected boolean isEditable() {
		// Editing needs the holder to be enabled and the to-do to be unfinished.
		return enabled && item != null && !item.isCompleted();
	}

	@Override
	public void onItemClick(View v, int s) {

	}

	@Override
	public void onBind(int changedStatus) {
		// don't update the focused edit text.
		if (titleFocused && changedStatus == 0) {
			return;
		}
		super.onBind(changedStatus);
		if (todoLayout != null) {
			todoLayout.setVisibility(View.VISIBLE);
		}
		if (ownerInfoLayout != null) {
			ownerInfoLayout.setVisibility(View.VISIBLE);
		}
		if (item != null) {
			bindCreatedTime(item);
			bindCreatorName(item);
		}
	}

	private void bindCreatedTime(BinderFlow item) {
		Log.i(TAG, "setCreatedTime");
		String timeStamp = TimeUtils.formatTime(item.getCreatedTime());
		if (dateTimeText != null) {
			dateTimeText.setText(TextUtils.isEmpty(timeStamp) ? "" : timeStamp);
		}
	}

	private void bindCreatorName(BinderFlow item) {
		Log.i(TAG, "setCreatorName");
		BoardMember actor = item.getCreator();
		// With no creator the text is cleared, so a name from an earlier bind does not linger.
		if (actor == null) {
			if (actorNameText != null) {
				actorNameText.setText("");
			}
		} else {
			if (actorNameText != null) {
				actorNameText.setText(SdkDelegate.getFormattedString(R.string.by_whom, new Object[]{NameUtils.getDisplayName(actor)}));
			}
		}
	}


	@Override
	protected void onTitleFocusChanged(final View view, boolean hasFocus) {
		// The context must be an Activity here, or this cast fails.
		if (!hasFocus && !((Activity)context).isFinishing()) {
			final String todoContent = titleText.getText().toString();
			if (TextUtils.isEmpty(todoContent)) {
				// An empty title shows its warning in a posted task, after this focus change ends.
				// The warning appears only if titleWarningPending is still true then, and the task
				// sets the flag back to true.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						if (titleWarningPending) {
							MXAlertDialog.showMessageDialog(view.getContext(),
									SdkDelegate.getString(R.string.To_Do_title_is_required),
									R.string.OK,
									new MXAlertDialog.DialogCallback() {
										@Override
										public void doPostExecute() {
											// After the dialog is dismissed, focus returns to the
											// title and the keyboard reopens so a title can be
											// entered.
											titleText.requestFocus();
											AppUtils.showKeyboard(view.getContext(), view);
										}
									});
						}
						titleWarningPending = true;
					}
				});
				return;
			}
			// Flow to-dos report the title only when it differs from the original text; other
			// items report any non-empty title on each focus loss.
			if (!item.isFlowTodo() || !TextUtils.equals(todoContent, getOriginalText())) {
				if (listener != null) {
					listener.onUpdateTodoName(todoContent);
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
