package com.belrazo.binder.ui.flow.todo;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.FlowFeedPresenter;
import com.belrazo.binder.ui.flow.FlowActions;
import com.belrazo.binder.ui.flow.TodoItemViewHolder;
import com.belrazo.binder.ui.selectbinder.ForwardBinderFragment;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.CommentFormatter;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.MemberItemVo;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;

import org.parceler.Parcels;

public class TodoDetailFragment extends AbsFlowDetailsFragment implements TodoView {
    /**
     * Log tag; the two constants below are assigned this same value, so all three are equal.
     */
    public static final String TAG = "f";
    /**
     * The tag the screens that show a to-do's details give this one.
     */
    public static final String TODO_DETAIL_TAG = TAG;
    public static final String FRAGMENT_TAG = TAG;

    @Override
    protected FlowFeedPresenter createFlowPresenter() {
        return createPresenter();
    }

    /**
     * Supplies the base class's view holder by inflating the to-do details layout through
     * createDetailsView().
     */
    @Override
    protected TodoItemViewHolder createViewHolder() {
        return createDetailsView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The to-do arrives wrapped as a parcel under "BinderTodoVO"; without that key, entity
        // keeps whatever the base class set, and the FlowActions and chat setup below is skipped
        // if it is null.
        if (getArguments().containsKey("BinderTodoVO")) {
            MemberItemVo todoItemVo = Parcels.unwrap(getArguments().getParcelable("BinderTodoVO"));
            entity = todoItemVo.toEntity();
        }


        if (entity != null) {
            flowActions = new FlowActions(this, mPermissionHelper, this, this);
            flowActions.setBinderId(((BinderTodo) entity).getBinderId());
            // The chat controller is looked up by binder id in the ActionListenerManager registry
            // and may be absent, in which case chatConfig is left as it was.
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(((BinderTodo) entity).getBinderId(), "ChatController");
            if (chatController != null) {
                chatConfig = chatController.getChatConfig();
            }
        }
        ((TodoPresenter) presenter).setBaseObject((BinderTodo) entity);
        // A start-from value of 1 asks the presenter to reload and any other value turns that off;
        // when the key is absent the presenter's flag is not touched.
        if (getArguments().containsKey("arg_start_from_tag")) {
            int startFrom = getArguments().getInt("arg_start_from_tag");
            ((TodoPresenter) presenter).setNeedsReload(startFrom == 1);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Falls back to the to-do's creation time only when the base value is 0 and a to-do is loaded;
     * any nonzero base value is returned as is.
     */
    @Override
    protected long getFlowTime() {
        long t = super.getFlowTime();
        if (t == 0 && entity != null) {
            t = ((BinderTodo) entity).getCreatedTime();
        }
        return t;
    }

    /**
     * The show flag is ignored: the bookmark icon is hidden whenever it exists, so to-dos never
     * display it.
     */
    @Override
    protected void setBookmarked(boolean show) {
        if (bookmarkIcon != null) {
            bookmarkIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The more button is visible exactly when canEdit() holds, so a completed to-do loses its copy
     * and delete menu.
     */
    @Override
    protected void hideMoreButton() {
        if (moreButton != null) {
            moreButton.setVisibility(canEdit() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Requires a loaded to-do that is not completed, plus the base class's own permission check;
     * the completed test makes a finished to-do read-only.
     */
    @Override
    protected boolean canEdit() {
        return this.entity != null && !((BinderTodo) entity).isCompleted() && super.canEdit();
    }

    /**
     * The action ids added here must match the cases in onPopupMenuItem: 1004 runs copy and 1002
     * runs delete.
     */
    @Override
    protected void onMoreClicked(View anchor) {
        List<ActionItem> actions = new ArrayList<>();
        actions.add(new ActionItem(1004, R.string.Copy_to));
        actions.add(new ActionItem(1002, R.string.Delete));

        PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
        for (int i = 0; i < actions.size(); i++) {
            ActionItem actionItem = actions.get(i);
            popupMenu.getMenu().add(0, actionItem.getActionId(), 0, actionItem.getTitle());
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                TodoDetailFragment.this.onPopupMenuItem(item.getItemId());
                return false;
            }
        });
        popupMenu.show();


    }

    /**
     * Confirmation comes first; the attachment's object id and item id travel in the dialog
     * arguments because onClickPositive receives only the dialog. A null attachment shows nothing.
     */
    protected void removeAttachment(final TaskReference attachment) {
        if (attachment != null) {
            AlertDialogFragment.Builder ab = new AlertDialogFragment.Builder(getActivity());
            ab.setMessage(SdkDelegate.getString(R.string.Are_you_sure_to_remove_this_attachment));
            ab.setPositiveButton(R.string.Delete, this);
            ab.setNegativeButton(R.string.Cancel, this);

            Bundle args = new Bundle();
            args.putString("objectId", attachment.getObjectId());
            args.putString("itemId", attachment.getId());
            ab.putArguments(args);

            // This tag is what onClickPositive checks to recognise the attachment-delete dialog,
            // so the two strings must stay equal.
            super.showDialog(ab.build(), "delete_todo_attachment_dlg");
        }
    }

    /**
     * Only the attachment-delete dialog is handled here; every other dialog goes to the base
     * class. The rebuilt TaskReference carries just the two ids saved in removeAttachment, and
     * nothing happens when there is no presenter.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        if ("delete_todo_attachment_dlg".equals(dialog.getTag())) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                TaskReference attachment = new TaskReference();
                attachment.setObjectId(objectId);
                attachment.setId(itemId);

                deleteAttachment(attachment);
            }
        } else {
            super.onClickPositive(dialog);
        }
    }


    /**
     * Does nothing when no presenter exists; otherwise the presenter performs the deletion.
     */
    public void deleteAttachment(final TaskReference attachment) {
        if (presenter != null) {
            ((TodoPresenter) presenter).deleteAttachment(attachment);
        }
    }


    protected TodoPresenter createPresenter() {
        return new TodoPresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Inflated with a null parent and attachToRoot false, so the view is detached and any layout
     * params from a parent are not applied yet.
     */
    protected TodoDetailsView createDetailsView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_todo_details, null, false);
        return new TodoDetailsView(getContext(), view, this);
    }

    /**
     * Refreshes the attachments by handing the whole current to-do to the details view again;
     * skipped until that view exists.
     */
    @Override
    public void refreshAttachments() {
        Log.i(TAG, "updateUI");
        if (inputPresenter != null) {
            ((TodoDetailsView) inputPresenter).setEntity((BinderTodo) entity);
        }
    }

    /**
     * Forwards the due date to the details view, and is skipped until that view exists.
     */
    @Override
    public void setDueDate(long time) {
        Log.i(TAG, "setReminderDate: time={}", time);
        if (inputPresenter != null) {
            ((TodoDetailsView) inputPresenter).setDueDate(time);
        }
    }

    /**
     * Once the presenter reports the copy finished, the screen closes through goBack().
     */
    @Override
    public void onTodoCopied() {
        Log.i(TAG, "closeView");
        goBack();
    }

    /**
     * Maps popup ids to handlers; an id with no case is ignored.
     */
    private void onPopupMenuItem(int item) {
        switch (item) {
            case 1004:
                clickOnCopyTo();
                break;
            case 1008:
                clickOnMove();
                break;
            case 1002:
                clickOnDelete();
                break;
        }
    }

    /**
     * copyOrMoveTo takes true for move and false for copy, matching this handler and
     * clickOnCopyTo.
     */
    private void clickOnMove() {
        Log.i(TAG, "clickOnMove");
        if (presenter != null) {
            ((TodoPresenter) presenter).copyOrMoveTo(true);
        }
    }

    private void clickOnCopyTo() {
        Log.i(TAG, "clickOnCopyTo");
        if (presenter != null) {
            ((TodoPresenter) presenter).copyOrMoveTo(false);
        }
    }

    /**
     * Asks for confirmation in a dialog built on the SDK's context; confirming calls the
     * presenter's refreshLoadingState, and doPostExecute does nothing.
     */
    private void clickOnDelete() {
        Log.i(TAG, "clickOnDelete");
        MXAlertDialog.showConfirmDialog(SdkDelegate.getContext(), null, SdkDelegate.getString(R.string.Do_you_want_to_delete_the_to_do_item), R.string.Delete, new MXAlertDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                if (presenter != null) {
                    ((TodoPresenter) presenter).refreshLoadingState();
                }
            }

            @Override
            public void doPostExecute() {

            }
        });
    }

    /**
     * Opens ForwardBinderFragment in a stacked activity to pick the target binder. For a copy
     * (isCopy true) show_current_binder is false, and for a move it is true; sourceBoardId is left
     * out when no to-do is loaded.
     */
    @Override
    public void setCopyOrMoveMode(boolean isCopy) {
        Bundle args = new Bundle();
        args.putInt("action_id", 180);
        args.putInt("arg_start_from_tag", 3);
        args.putBoolean("show_current_binder", !isCopy);

        if (entity != null) {
            args.putString("sourceBoardId", ((BinderTodo) entity).getBinderId());
        }
        NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8),
                ForwardBinderFragment.class.getName(), args);
    }

    @Override
    public void onTodoMoved() {
        Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTodoCopyDone() {
        Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();
    }

    /**
     * Handles the feed item menu: 1020 copies the comment text, 1021 starts editing, 1022 deletes
     * a reply with or without a confirmation depending on the feature flag, and 1013 removes an
     * attachment after confirmation.
     */
    @Override
    protected void onFeedMenuItem(final MenuItem item, DecoratedFeed feed) {
        FeedItem fi = feed.getFeed().getTodoComment();
        switch (item.getItemId()) {
            case 1020: {
                String content = CommentFormatter.getText(fi);
                ClipboardUtils.copyText(getActivity(), content);
                break;
            }
            case 1021: {
                // The feed stored here is what sendReply later passes to updateTodoComment, and
                // feedType 5 is set together with the comment being edited.
                replyFeed = feed.getFeed();
                editingComment = fi;
                feedType = 5;
                showEditingComment();
                break;
            }
            case 1022: {
                if (FeatureFlags.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(feed.getFeed());
                } else {
                    deleteReply(feed.getFeed());
                }
                break;
            }
            case 1013: {
                if (feed != null) {
                    removeAttachment(feed.getFeed().getTodoReference());
                }
                break;
            }
        }
    }

    /**
     * Comment deletion goes straight to the presenter, with no confirmation at this step.
     */
    @Override
    protected void deleteReply(Feed feed) {
        ((TodoPresenter) presenter).deleteComment(feed);
    }

    /**
     * Sends the whole input text as the edited comment; does nothing when the input box is absent.
     */
    @Override
    protected void sendEditingMessage() {
        if (messageInput == null)
            return;
        String text = messageInput.getText().toString();
        sendReply(text);
    }


    /**
     * Mentions are parsed from the same text that is sent; clearing replyFeed afterward means the
     * next send no longer targets this comment.
     */
    public void sendReply(String text) {
        ((TodoPresenter) presenter).updateTodoComment(replyFeed, text, findMentions(text));
        replyFeed = null;
    }

    /**
     * Pushes AttachmentFragment with this fragment as its target (request code 256), passing a
     * MemberItemVo copy of the to-do parceled under "arg_todo".
     */
    @Override
    public void openAttachments() {
        AttachmentFragment attachmentFragment = new AttachmentFragment();
        attachmentFragment.setTargetFragment(TodoDetailFragment.this, 256);
        Bundle args = new Bundle();
        MemberItemVo vo = new MemberItemVo();
        vo.loadFrom((BinderTodo) entity);
        args.putParcelable("arg_todo", Parcels.wrap(vo));
        NavigationUtils.pushFragment(getActivity(), attachmentFragment, args, true, AttachmentFragment.TAG);
    }

    /**
     * A missing chat controller or config counts as allowing files. For example, a controller
     * whose config disables adding files yields false regardless of the presenter; otherwise the
     * presenter must exist and report the add-file option shown.
     */
    @Override
    protected boolean isMediaAllowed() {
        ChatControllerImpl ctrl = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
        boolean isAllowedAddFile = ctrl == null || ctrl.getChatConfig() == null ? true : ctrl.getChatConfig().isAddFileEnabled();
        return presenter != null && ((TodoPresenter) presenter).isAddFileShown() && isAllowedAddFile;
    }

    /**
     * This and the getters for due date and priority cast entity directly, so they require a
     * loaded to-do.
     */
    @Override
    protected Feed getFeedFromFlow() {
        return ((BinderTodo) entity).getBaseObjectFeed();
    }

    /**
     * Left empty, so feed items get no extra context menu entries from this fragment.
     */
    @Override
    protected void onCreateFeedContextMenu(ContextMenu menu, View anchor, ContextMenu.ContextMenuInfo info) {

    }

    @Override
    protected long getDueDate() {
        return ((BinderTodo) entity).getDueDate();
    }

    /**
     * Priority is read from the to-do's marked flag.
     */
    @Override
    protected boolean isPriority() {
        return ((BinderTodo) entity).isMarked();
    }

    /**
     * Returns an empty string rather than null when no to-do is loaded; isMediaAllowed uses this
     * id for the controller lookup.
     */
    @Override
    protected String getBinderId() {
        if (entity != null)
            return ((BinderTodo) entity).getBinderId();

        return "";
    }

    /**
     * Replaces the current to-do; a Binder carrying only the object id is created when none exists
     * yet. The details view gets the new to-do, editability and activity, and the feed list is
     * redrawn.
     */
    @Override
    public void showTodo(BinderTodo todo) {
        this.entity = todo;
        if (binder == null) {
            binder = new Binder();
            binder.setObjectId(todo.getBinderId());
        }
        if (inputPresenter != null) {
            ((TodoDetailsView) inputPresenter).setEntity((BinderTodo) this.entity);
            ((TodoDetailsView) inputPresenter).setEditable(canEdit());
            ((TodoDetailsView) inputPresenter).setActivity(getActivity());
        }
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }

        updateInputBoxVisibility();
        if (canEdit() && shouldShowKeyboard()) {
            // the reply box takes the focus only when the todo is editable and the keyboard was
            // asked for
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 1000 ms after showTodo, posted through the fragment's handler.
                    TodoDetailFragment.this.setFileSelectorEnabled(true);
                }
            }, 1000);
        }
    }
}
