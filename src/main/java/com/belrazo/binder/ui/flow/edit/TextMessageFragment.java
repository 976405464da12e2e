/*
 * Shows a single text message of a flow with its reply box, and turns list taps, context-menu
 * picks and button taps into calls on a TextMessagePresenter. onCreate reads the message's Feed
 * from the flow and hands it to the presenter, and onFlowLoaded then asks the presenter to
 * subscribe to feed changes. The base class's presenter field is cast to TextMessagePresenter
 * throughout, which holds because createPresenter returns whatever createTextMessagePresenter
 * builds. Context-menu items in group 20 go through handleMenuItem, which edits, deletes, copies
 * or forwards the message held in the base class's entity field.
 */
package com.belrazo.binder.ui.flow.edit;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.FlowFeedPresenter;
import com.belrazo.binder.ui.flow.TodoItemViewHolder;
import com.belrazo.binder.ui.selectbinder.ForwardBinderFragment;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.CommentFormatter;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.List;

public class TextMessageFragment extends AbsFlowDetailsFragment implements TextMessageView, CommentItemView.TodoCheckListener, CommentItemView.ViewTapListener {
    public static final String TAG = "a";

    /**
     * Feed of the shown message, read from the flow in onCreate; onTap does nothing while it is
     * null.
     */
    private Feed messageFeed;

    /**
     * No extras are read here; the message feed comes from the flow in onCreate.
     */
    @Override
    protected void initExtras() {

    }

    @Override
    protected FlowFeedPresenter createPresenter() {
        // Subclasses can override createTextMessagePresenter, and its return type keeps every cast
        // to TextMessagePresenter below valid.
        return createTextMessagePresenter();
    }

    @Override
    protected TodoItemViewHolder createViewHolder() {
        // The list row is the CommentItemView built by createCommentItemView.
        return createCommentItemView();
    }

    protected TextMessagePresenter createTextMessagePresenter() {
        return new TextMessagePresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feed reaches the presenter only when both are non-null; without it the presenter's
        // onFeedsCreated and onFeedsDeleted never react to any feed.
        messageFeed = getFeedFromFlow();
        if (presenter != null) {
            if (messageFeed != null) {
                ((TextMessagePresenter) presenter).setMessageFeed(messageFeed);
            }
        }
    }

    @Override
    public void onDiscardRecording() {
        // Discarding a recording drops the presenter's draft through clearDraft.
        Log.i(TAG, "onDiscardRecording");
        if (presenter != null) {
            ((TextMessagePresenter) presenter).clearDraft();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (fileSelector != null) {
            // Replaces the input hint with the reply prompt, but only when the base class has a
            // file selector.
            fileSelector.setHint(R.string.Write_a_reply);
        }
    }

    protected CommentItemView createCommentItemView() {
        // Inflated for the flow's list, so that it takes the list's width.
        View viewHolder = LayoutInflater.from(getActivity()).inflate(R.layout.layout_text_message_details, recyclerView, false);
        // This fragment is passed as both listener arguments and also set as the to-do listener;
        // the last two arguments are null.
        CommentItemView item = new CommentItemView(getContext(), viewHolder, this, this, null, null);
        item.setTodoListener(this);
        return item;
    }

    @Override
    public void clearHighlight() {
        super.clearHighlight();
        // Only the row at adapter position 0 is checked, so audio playing in that row is cancelled
        // along with the highlight; a null holder means that row is not laid out.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
        if (holder != null && holder instanceof CommentItemView) {
            ((CommentItemView) holder).cancelAudio();
        }
    }

    @Override
    public void onTap(View v) {
        //target or data is missing return directly
        if (messageFeed == null) {
            return;
        }

        Log.e(TAG, "MxButton:" + v.getTag(R.id.tag_key_1) + " -- " + v.getTag(R.id.tag_key_2));
        // Button taps carry their action in view tags: key 1 the type, key 2 a url, key 3 a label
        // and key 4 a callback id; each is cast to String, so a tag of another type throws
        // ClassCastException.
        String type = (String) v.getTag(R.id.tag_key_1);
        String url = (String) v.getTag(R.id.tag_key_2);
        String label = (String) v.getTag(R.id.tag_key_3);
        String callbackId = (String) v.getTag(R.id.tag_key_4);
        // A bot_account_link tap asks the presenter for a token and opens the url it returns;
        // bot_postback sends the tag values together with the server url.
        if ("bot_account_link".equals(type)) {
            if (presenter != null) {
                ((TextMessagePresenter) presenter).linkBotAccount(messageFeed);
            }
        } else if ("bot_postback".equals(type)) {
            if (presenter != null) {
                ((TextMessagePresenter) presenter).sendBotPostback(messageFeed, label, url, callbackId, SdkDelegate.getInstance().getServerUrl());
            }
        } else if ("callback".equals(type)) {

        }
    }

    @Override
    protected void updateInputBoxVisibility() {
        // With the enable_work_flow flag off, the input box is hidden instead of letting the base
        // class decide.
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_work_flow)) {
            super.updateInputBoxVisibility();
        } else {
            if (inputBox != null) {
                inputBox.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreateFeedContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Copy to and Copy are offered for any message that is not read-only, whoever wrote it.
        if (!CommentFormatter.isReadOnlyMessage((FeedItem) entity)) {
            menu.add(20, 1004, 0, getString(R.string.Copy_to));
            menu.add(20, 1003, 0, getString(R.string.Copy));
        }

        // Limits are in milliseconds and compared with the message's age; -1 means no limit, and
        // with no chatConfig both fall back to 1800000. For example a message created 1200000 ms
        // ago passes (1200000 <= 1800000) and can get Edit and Delete, while one 2000000 ms old
        // gets neither.
        int modifyExpireTime = chatConfig != null ? chatConfig.getModifyExpireTime() : 1800000;
        int deleteExpireTime = chatConfig != null ? chatConfig.getDeleteExpireTime() : 1800000;

        // Edit and Delete need edit rights and a message written by the current user.
        if (canEdit() && canModify((FeedItem) entity)) {


            // Edit also requires the message not to be read-only, while Delete below checks only
            // its own time limit.
            if (!CommentFormatter.isReadOnlyMessage((FeedItem) entity) && (modifyExpireTime == -1 || System.currentTimeMillis() - ((FeedItem) entity).getCreatedTime() <= modifyExpireTime)) {
                //TextMessage supports edit.
                menu.add(20, 1001, 0, getString(R.string.Edit));
            }

            if (deleteExpireTime == -1 || System.currentTimeMillis() - ((FeedItem) entity).getCreatedTime() <= deleteExpireTime) {
                //Disable delete if time expired
                menu.add(20, 1002, 0, getString(R.string.Delete));
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only group 20 items, added in onCreateFeedContextMenu, are handled here; the base class
        // still gets every item and its result is returned.
        if (item.getGroupId() == 20) {
            handleMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    private void handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            // Edit pushes TextMessageEditFragment with this fragment as its target, passing the
            // message text and edit type 2.
            case 1001:
                if (entity != null) {
                    FeedItem comment = (FeedItem) entity;
                    TextMessageEditFragment fragment = new TextMessageEditFragment();
                    fragment.setTargetFragment(this, 0);
                    Bundle bundle = new Bundle();
                    bundle.putString("flow_text_message", CommentFormatter.getText(comment));
                    bundle.putInt("flow_edit_type", 2);
                    NavigationUtils.pushFragment(getActivity(), fragment, bundle, true, TextMessageEditFragment.TAG);
                }
                break;

            case 1002:
                // With enable_show_delete_message on, deletion waits for the dialog's answer;
                // otherwise it is requested at once.
                if (FeatureFlags.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteDialog();

                } else {
                    onDeleteBaseObject();
                }
                break;
            case 1003: {
                // Copy puts the formatted text of the message on the clipboard; a null entity
                // returns without copying.
                FeedItem at = (FeedItem) entity;
                if (at == null) {
                    return;
                }

                String clip = CommentFormatter.getText(at);
                ClipboardUtils.copyText(getActivity(), clip);
            }
            break;
            case 1004: {
                FeedItem at = (FeedItem) entity;
                if (at == null) {
                    return;
                }

                // Copy to forwards the rich text when there is any, else the plain text. The
                // binder picker gets action_id 179, the event type that
                // TextMessagePresenter.onSubscribeEvent handles.
                String data = TextUtils.isEmpty(at.getRichText()) ? at.getText() : at.getRichText();
                Bundle bdl = new Bundle();
                bdl.putBoolean("show_create_binder", FeatureFlags.getInstance().isEnabled(R.bool.enable_create_binder));
                bdl.putBoolean("show_current_binder", false); //false, don't show current binder.
                bdl.putString("data", data);
                bdl.putInt("action_id", 179);
                NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8), ForwardBinderFragment.class.getName(), bdl, "forward_binder_fragment");
            }
            break;
        }
    }


    private void showDeleteDialog() {
        // Both dialog buttons report to this fragment; the dialog carries the message's object id
        // and item id under objectId and itemId, and is shown with tag delete_base_obj_dlg.
        if (entity == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = SdkDelegate.getString(R.string.Delete_Message);
        String message = SdkDelegate.getString(R.string.Delete_this_message_and_any_associated_replies);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Delete, TextMessageFragment.this);
        builder.setNegativeButton(R.string.Cancel, TextMessageFragment.this);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", ((FeedItem) entity).getObjectId());
        bundle.putString("itemId", ((FeedItem) entity).getId());
        builder.putArguments(bundle);
        super.showDialog(builder.build(), "delete_base_obj_dlg");
    }

    @Override
    protected void onDeleteBaseObject() {
        // Asks the presenter to delete its base object; nothing happens without a presenter.
        if (presenter != null) {
            ((TextMessagePresenter) presenter).deleteComment();
        }
    }

    private boolean canModify(FeedItem comment) {
        // True only for a message whose actor is the current user; a null message gives false.
        return comment != null && comment.getActor().isMyself();
    }

    public void sendReply(String textMessage) {
        if (presenter != null) {
            // Mentions found in the text are sent along with it; without a presenter the reply is
            // dropped.
            List<String> integration = findMentions(textMessage);
            ((TextMessagePresenter) presenter).sendTextMessage(textMessage, integration);
        }
    }

    @Override
    public void onFlowLoaded(BinderFlow baseObject) {
        // Feed subscription starts only once the flow has loaded and the base class has handled
        // it.
        super.onFlowLoaded(baseObject);
        if (presenter != null) {
            ((TextMessagePresenter) presenter).subscribeFeeds();
        }
    }

    @Override
    protected void initActionMenuViews(View rootView) {
        super.initActionMenuViews(rootView);

        // The to-do text and switch set up by the base class are hidden for text messages.
        if (todoText != null) {
            todoText.setVisibility(View.GONE);
        }

        if (todoSwitch != null) {
            todoSwitch.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTodoChecked(CompoundButton cb, boolean checked) {
        // Check changes from the row are forwarded to the base class's onTodoToggled.
        onTodoToggled(checked);
    }
}
