package com.belrazo.binder.ui.flow.todo2;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.FlowFeedPresenter;
import com.belrazo.binder.ui.flow.TodoItemViewHolder;
import com.belrazo.binder.ui.selectbinder.ForwardBinderFragment;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.ArrayList;

import net.londatiga.android.ActionItem;

/**
 * Details screen for one to-do. It supplies the to-do presenter and view holder to the shared flow
 * base and sends popup menu choices to the presenter.
 */
public class TodoDetailsFragment extends AbsFlowDetailsFragment<FlowFeedPresenter, BinderTodo, TodoItemViewHolder> implements TodoView
{

	@Override
	protected FlowFeedPresenter createPresenter() {
		return createTodoPresenter();
	}

	@Override
	protected TodoItemViewHolder createViewHolder() {
		return createTodoViewHolder();
	}

	/**
	 * Left empty so to-do details build no context menu; actions come from the popup menu instead.
	 */
	@Override
	protected void onCreateFeedContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	}

	protected TodoPresenter createTodoPresenter() {
		return new TodoPresenter();
	}

	protected TodoDetailsViewHolder createTodoViewHolder() {
		// Inflated with a null parent, so layout params on the XML root are not applied.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_flow_todo_details, null, false);
		return new TodoDetailsViewHolder(getContext(), view, this);
	}

	@Override
	protected void hideMoreButton() {
		// The more button shows only while canEdit holds: a loaded, unfinished to-do in
		// an editable binder.
		if (moreButton != null) {
			moreButton.setVisibility(canEdit() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected boolean canEdit() {
		return (flow != null && !flow.isCompleted() && super.canEdit());
	}

	@Override
	protected void onMoreClicked(View view) {
		// These ids must match the cases in handleMenuItem.
		ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
		actionItems.add(new ActionItem(1004, R.string.Copy_to));
		actionItems.add(new ActionItem(1002, R.string.Delete));

		final PopupMenu popupMenu = new PopupMenu(getActivity(), view);
		for (int i=0; i<actionItems.size(); i++) {
			ActionItem item = actionItems.get(i);
			popupMenu.getMenu().add(0, item.getActionId(), 0, item.getTitle());
		}
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				TodoDetailsFragment.this.handleMenuItem(menuItem.getItemId());
				// Returning false reports the click as not consumed; the action has already run in
				// handleMenuItem.
				return false;
			}
		});
		popupMenu.show();
	}

	private void onClickMove() {
		Log.i(TAG, "clickOnMove");
		if (presenter != null) {
			((TodoPresenter) presenter).copyOrMoveTo(true);
		}
	}

	private void onClickCopyTo() {
		Log.i(TAG, "clickOnCopyTo");
		if (presenter != null) {
			((TodoPresenter) presenter).copyOrMoveTo(false);
		}

	}

	public void onClickDelete() {
		if (presenter != null) {
			((TodoPresenter) presenter).deleteTodo();
		}
	}


	/**
	 * Unknown ids are ignored.
	 */
	private void handleMenuItem(int id) {
		switch (id) {
			case 1004:
				onClickCopyTo();
				break;
			case 1008:
				onClickMove();
				break;
			case 1002:
				onClickDelete();
				break;
			default:
				break;

		}
	}

	@Override
	public void openBinderPicker(boolean isMove) {
		Bundle args = new Bundle();
		args.putInt("action_id", 192);
		args.putInt("arg_start_from_tag", 3);
		// The current binder is offered only for a copy, not for a move.
		args.putBoolean("show_current_binder", !isMove);
		// With no loaded to-do, no source board id is passed.
		if (entity != null) {
			args.putString("sourceBoardId", entity.getBinderId());
		}
		NavigationUtils.startStackActivity(getActivity(),
				FragmentTypes.getActivityClass(8),
				ForwardBinderFragment.class.getName(),
				args);
	}

	@Override
	public void showMoveSuccess() {
		Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
	}

	@Override
	public void showForwardSuccess() {
		Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();
	}

	@Override
	protected boolean isMediaAllowed() {
		// Adding files needs the presenter's approval. When a chat controller with a config is
		// registered for this binder, its add-file flag must also allow it; otherwise only the
		// presenter decides.
		boolean isControllerAllowed = true;
		ChatControllerImpl chatController = (ChatControllerImpl)ActionListenerManager.getInstance().getObject(
				getBinderId(), "ChatController");
		if (chatController != null && chatController.getChatConfig() != null) {
			isControllerAllowed = chatController.getChatConfig().isAddFileEnabled();
		}
		return presenter != null && ((TodoPresenter) presenter).isAddFileShown() && isControllerAllowed;
	}
}
