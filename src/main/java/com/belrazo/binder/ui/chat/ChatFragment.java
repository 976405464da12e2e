package com.belrazo.binder.ui.chat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.conversation.ConversationCallback;
import com.belrazo.binder.ui.flow.AudioFlowController;
import com.belrazo.binder.ui.flow.FlowViewHolder;
import com.belrazo.binder.ui.selectbinder.SelectBinderFragment;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.CommentFormatter;
import com.belrazo.binder.ui.util.FeedMessageUtils;
import com.belrazo.binder.ui.util.MemberListHelper;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import ezvcard.VCard;

/**
 * The chat tab of a binder: its feeds, oldest at the top, and the box to write a message. The
 * feeds come from BinderFeedPresenter; the binder is the "UserBinderVO" argument.
 */
public class ChatFragment extends PresenterFragment<ChatPresenter>
        implements FeedView, FeedAdapter.OnItemActionListener, View.OnClickListener, AudioFlowController.FlowListener {

    private static final String TAG = "ChatFragment";

    /**
     * How long the "typing" line stays after the last typing event.
     */
    private static final long TYPING_TIMEOUT = 5000;

    private UserBoard binder;
    private ChatFeedAdapter adapter;
    private ListView listView;
    private EditText messageEdit;
    private ImageButton sendButton;
    private TextView typingView;
    private TextView statusView;
    private ProgressBar loadingView;

    private ConversationCallback listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideTyping = new Runnable() {
        @Override
        public void run() {
            if (typingView != null) {
                typingView.setVisibility(View.GONE);
            }
        }
    };

    private List<BoardMember> members = new ArrayList<>();
    private List<Bot> bots = new ArrayList<>();
    private boolean noMoreFeeds;
    private boolean loadingMore;
    private boolean todoMode;
    private int pendingCount;
    private int signatureCount;
    private int transactionCount;

    /**
     * Plays the voice messages, made at the first play.
     */
    private AudioFlowController audioController;
    /**
     * The message whose menu is open, and the message whose text the box holds to be edited.
     */
    private DecoratedFeed menuFeed;
    private Feed editingFeed;

    public void setListener(ConversationCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binder = readBinder();
        presenter = new BinderFeedPresenter();
        if (binder != null) {
            presenter.attachData(binder);
        }
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_chat);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.chat_list);
        messageEdit = (EditText) view.findViewById(R.id.et_chat_message);
        sendButton = (ImageButton) view.findViewById(R.id.btn_chat_send);
        typingView = (TextView) view.findViewById(R.id.tv_chat_typing);
        statusView = (TextView) view.findViewById(R.id.tv_chat_status);
        loadingView = (ProgressBar) view.findViewById(R.id.pb_chat_loading);

        adapter = new ChatFeedAdapter(getContext(), (FeedCallback) presenter);
        adapter.setOnItemActionListener(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reaching the top pages in the older feeds, one page at a time.
                if (firstVisibleItem == 0 && totalItemCount > 0 && !noMoreFeeds && !loadingMore
                        && presenter != null) {
                    loadingMore = true;
                    presenter.loadMoreFeeds(true, null, false);
                }
            }
        });
        sendButton.setOnClickListener(this);
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // the others see that I am typing
                if (text.length() > 0 && presenter != null) {
                    presenter.subscribeBinderStatus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        if (presenter != null && binder != null) {
            presenter.attachView(this);
            // the files that another app shared, kept until the user picked this binder
            presenter.handleShareIntent(binder);
        }
        reloadArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.setPaused(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.setPaused(true);
        }
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(hideTyping);
        if (audioController != null) {
            audioController.release();
        }
        if (adapter != null) {
            adapter.clearListener();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_chat_send) {
            sendMessage();
        }
    }

    private void sendMessage() {
        String text = messageEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text) || presenter == null) {
            return;
        }
        // the members named with @ are told of the message
        List<String> mentioned = MemberListHelper.findMentionedNames(text, new ArrayList<>(members));
        if (editingFeed != null) {
            updateComment(editingFeed, text, mentioned);
            editingFeed = null;
        } else {
            presenter.sendTextMessage(text, null, 0, UUID.randomUUID().toString(), mentioned);
        }
        messageEdit.setText("");
    }

    /**
     * Sends the edited text of a message, a flow's reply, a page's or a to-do's comment.
     */
    private void updateComment(Feed feed, String text, List<String> mentioned) {
        int type = feed.getType();
        if (type == 102) {
            presenter.updateTextMessage(feed, text, mentioned);
        } else if (type == 260) {
            presenter.updatePageComment(feed, text, mentioned);
        } else if (type == 605) {
            presenter.updateTodoComment(feed, text, mentioned);
        } else {
            presenter.updateFlowComment(feed, text, mentioned);
        }
    }

    /**
     * Switches the chat to the to-do tab's use: new messages are not written here.
     */
    public void setToDoMode() {
        todoMode = true;
        if (messageEdit != null) {
            messageEdit.setEnabled(false);
        }
    }

    /**
     * Closes what is open over the feeds (the keyboard); true when something was closed, so that
     * the back key ends there.
     */
    public boolean closeOpenPanels() {
        if (messageEdit != null && messageEdit.hasFocus()) {
            NavigationUtils.hideKeyboard(getActivity(), messageEdit);
            messageEdit.clearFocus();
            return true;
        }
        return false;
    }

    /**
     * Reads the arguments again after the host put new ones in: a feed to open in the binder.
     */
    public void reloadArguments() {
        Bundle args = getArguments();
        if (args == null || presenter == null) {
            return;
        }
        if (args.containsKey("feed_sequence")) {
            long sequence = args.getLong("feed_sequence", -1);
            if (sequence >= 0) {
                presenter.setBaseFeed(null, sequence);
                presenter.reloadFeeds();
            }
        }
    }

    private UserBoard readBinder() {
        Bundle args = getArguments();
        if (args == null) {
            return null;
        }
        Parcelable parcelable = args.getParcelable("UserBinderVO");
        Object vo = Parcels.unwrap(parcelable);
        return vo instanceof BinderItemVo ? ((BinderItemVo) vo).toEntity() : null;
    }

    private void scrollToBottom() {
        if (listView != null && adapter != null && adapter.getCount() > 0) {
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    private void share(String subject, String text) {
        if (TextUtils.isEmpty(text) || getActivity() == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.chat_share)));
    }

    // FeedAdapter.OnItemActionListener

    @Override
    public void onItemAction(FeedAdapter.FeedAction action, DecoratedFeed item, View view, Object obj) {
        if (presenter == null) {
            return;
        }
        if (action == FeedAdapter.FeedAction.BEGINNING_ADD_MEMBERS) {
            // + Invite of the chat's first row, which no message goes with
            if (listener != null && binder != null) {
                Binder target = new Binder();
                target.setObjectId(binder.getBoardId());
                listener.inviteMembers(target);
            }
            return;
        }
        if (item == null) {
            return;
        }
        Feed feed = item.getFeed();
        switch (action) {
            case AVATAR:
                presenter.onMemberAvatarClicked(feed.getActor());
                break;
            case AUDIO:
                if (audioController == null) {
                    audioController = new AudioFlowController(this);
                }
                audioController.play(item);
                break;
            case CONTAINER_LONG:
                // the message's menu, built in onCreateContextMenu
                menuFeed = item;
                view.setOnCreateContextMenuListener(this);
                view.showContextMenu();
                break;
            case MXBUTTON:
                // a bot's button: its type, URL, label and id ride on the view
                String buttonType = (String) view.getTag(R.id.tag_key_1);
                if ("bot_account_link".equals(buttonType)) {
                    presenter.onFeedLinkRequested(feed);
                } else if ("bot_postback".equals(buttonType)) {
                    presenter.startExportTask(feed, (String) view.getTag(R.id.tag_key_3), (String) view.getTag(R.id.tag_key_2),
                            (String) view.getTag(R.id.tag_key_4), SdkDelegate.getInstance().getServerUrl());
                }
                break;
            case TODO:
            case TODO_ACTIVITIES:
                if (listener != null && feed.getTodo() != null) {
                    listener.openTodoItem(feed.getTodo(), action == FeedAdapter.FeedAction.TODO);
                }
                break;
            case PAGE:
            case SHOW_CONTACT_DETAILS:
                // a to-do's row that the feed does not mark as a to-do feed asks for a page too
                if (listener != null && feed.getTodo() != null) {
                    listener.openTodoItem(feed.getTodo(), true);
                } else {
                    FragmentTypes.openEntity(getActivity(), feed.getBoard(),
                            feed.getFile() != null ? feed.getFile() : feed.getFirstPage());
                }
                break;
            case SAVE_CONTACT:
                saveContact(item.getCard());
                break;
            case SIGN:
            case FLOW:
                if (listener != null && feed.getFlow() != null) {
                    listener.openTodoItem(feed.getFlow(), true);
                } else if (action == FeedAdapter.FeedAction.SIGN) {
                    FragmentTypes.openFile(getActivity(), feed.getBoard(), feed.getSignatureFile(), false);
                }
                break;
            case FLOW_ATTACHMENT:
            case TODO_ATTACHMENT:
                // the file that the flow's or the to-do's reply refers to
                List<Entity> references = feed.getReferences();
                Entity reference = references == null || references.isEmpty() ? null : references.get(0);
                if (action == FeedAdapter.FeedAction.TODO_ATTACHMENT) {
                    FragmentTypes.openTodoAttachment(getActivity(), feed.getBoard(), feed.getTodo(), reference);
                } else {
                    openFlowFile(feed.getBoard(), feed.getFlow(), reference);
                }
                break;
            case FLOW_BASE_OBJECT_PAGE:
                BinderFlow flow = feed.getFlow();
                openFlowFile(feed.getBoard(), flow, flow == null ? null : flow.getBaseObject());
                break;
            case EMAIL_RESOURCE:
            case EMAIL_RESOURCE_SHARE:
                // the payload is the attachment's index among the e-mail's attachments
                List<Attachment> attachments = feed.loadEmailAttachments();
                int index = (Integer) obj;
                if (index < attachments.size()) {
                    if (action == FeedAdapter.FeedAction.EMAIL_RESOURCE) {
                        FragmentTypes.openEntity(getActivity(), feed.getBoard(), attachments.get(index).getResourceFile());
                    } else {
                        presenter.shareFeedResource(feed, attachments.get(index));
                    }
                }
                break;
            case INITIATE_AUDIO_CALL:
                // a missed call: the conversation calls the other member back
                presenter.callMember(null);
                break;
            case CANCEL_UPLOADING:
                presenter.cancelUpload(feed);
                break;
            case PLAY_MEET_RECORDING:
                FlowViewHolder.playMeetRecording(feed.getMeet());
                break;
            case JOIN_MEET:
                // the host's join, which the chat's controller holds
                ChatControllerImpl chatController = chatController();
                if (chatController != null && chatController.getJoinMeetActionListener() != null) {
                    chatController.getJoinMeetActionListener().onAction(view, new MeetImpl(feed.getMeet()));
                }
                break;
            case FLOW_SHOW_KEYBOARD:
                showFeedDetail(feed, true);
                break;
            case AVATAR_LONG:
            case VIDEO:
            case ALL_PINNED_ITEMS:
                // nothing of the app answers these
                break;
        }
    }

    private ChatControllerImpl chatController() {
        return (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBoardId(), "ChatController");
    }

    /**
     * Opens a file or page of a flow; nothing else that a flow refers to opens as a file.
     */
    private void openFlowFile(Binder board, BinderFlow flow, Entity file) {
        if (file instanceof BinderPage || file instanceof BinderFile) {
            FragmentTypes.openEntity(getActivity(), board, flow, file);
        }
    }

    /**
     * Hands the contact card to the phone's contacts, to be added.
     */
    private void saveContact(VCard card) {
        if (card == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        if (card.getFormattedName() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, card.getFormattedName().getValue());
        }
        if (!card.getEmails().isEmpty()) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, card.getEmails().get(0).getValue());
        }
        if (!card.getTelephoneNumbers().isEmpty()) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, card.getTelephoneNumbers().get(0).getText());
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            NavigationUtils.showLongToast(getContext(), R.string.Failed);
        }
    }

    // AudioFlowController.FlowListener

    @Override
    public void refreshFeedItem(DecoratedFeed feed) {
        refreshList();
    }

    @Override
    public void onFeedSelected(DecoratedFeed feed) {
        // the next message plays after it when the same member sent it
        DecoratedFeed next = adapter == null ? null : adapter.getNextItem(feed);
        if (next != null && TextUtils.equals(next.getFeed().getActorId(), feed.getFeed().getActorId())) {
            audioController.play(next);
        }
    }

    // The message's menu: the items and checks of the flow details' feed menu

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menuFeed == null) {
            return;
        }
        Feed feed = menuFeed.getFeed();
        int modifyExpireTime = 30 * 60 * 1000; //default is 30 minutes
        int deleteExpireTime = 30 * 60 * 1000;
        int deleteFileExpiredTime = -1;
        ChatControllerImpl chatController = chatController();
        ChatConfig chatConfig = chatController == null ? null : chatController.getChatConfig();
        if (chatConfig != null) {
            modifyExpireTime = chatConfig.getModifyExpireTime();
            deleteExpireTime = chatConfig.getDeleteExpireTime();
            deleteFileExpiredTime = chatConfig.getFileDeleteExpireTime();
        }
        long age = System.currentTimeMillis() - feed.getCreatedTime();
        boolean canModify = modifyExpireTime == -1 || age <= modifyExpireTime;
        boolean canDelete = FeatureFlags.getInstance().isEnabled(R.bool.enable_delete_binder_content)
                && (deleteExpireTime == -1 || age <= deleteExpireTime);
        boolean canDeleteFile = canEdit() && (deleteFileExpiredTime == -1 || age <= deleteFileExpiredTime);

        int type = feed.getType();
        if (type == 102 || isFlowComment(type)) {
            addCommentItems(menu, canModify, canDelete, 1003, 1001, 1002);
        } else if (type == 260 && !menuFeed.isSpecialType()) {
            addCommentItems(menu, canModify, canDelete, 1017, 1018, 1019);
        } else if (type == 605 && !menuFeed.isSpecialType()) {
            addCommentItems(menu, canModify, canDelete, 1020, 1021, 1022);
        } else if ((type >= 640 && type <= 647) || (type >= 720 && type <= 726)) {
            // a flow's files
            if (canDeleteFile && !feed.getFlowReference().isDeleted()) {
                menu.add(18, 1012, 0, getString(R.string.Delete));
            }
        } else if (type == 606) {
            // a to-do's file; an owner delegate of the binder decides who may delete it
            BinderTodo todo = feed.getTodo();
            if (canDeleteFile && !feed.getTodoReference().isDeleted() && todo != null && !todo.isCompleted()
                    && (!presenter.isBoardOwnerDelegate() || presenter.isBinderOwner())) {
                menu.add(18, 1013, 0, getString(R.string.Delete));
            }
        } else if (type == 1200) {
            // a file to sign: its creator deletes it before it is signed, as its details do
            SignatureFile signatureFile = feed.getSignatureFile();
            if (canEdit() && signatureFile.getStatus() != 30 && signatureFile.getCreatorActor().isMyself()
                    && (!presenter.isBoardOwnerDelegate() || presenter.isBinderOwner())) {
                menu.add(18, 1023, 0, getString(R.string.Delete));
            }
        } else if (menuFeed.getType() == 27) {
            // a to-do of its own (a flow): deleted while it is open, as its details' Delete does
            BinderFlow todo = feed.getFlow();
            if (canEdit() && todo != null && !todo.isCompleted()) {
                menu.add(18, 1024, 0, getString(R.string.Delete));
            }
        } else if (feed.getFile() != null) {
            if (presenter.isShareVisible()) {
                menu.add(18, 1005, 0, getString(R.string.Share));
            }
            if (presenter.isCopyMoveVisible()) {
                menu.add(18, 1004, 0, getString(R.string.Copy_to));
            }
            if (presenter.isTodoVisible()) {
                menu.add(18, 1014, 0, getString(R.string.Add_a_To_Do));
            }
        }
    }

    private static boolean isFlowComment(int type) {
        return type == 630 || type == 632 || type == 635 || type == 636 || type == 637;
    }

    /**
     * Copy for a comment with text; Edit and Delete for my own, each while its time lasts.
     */
    private void addCommentItems(ContextMenu menu, boolean canModify, boolean canDelete, int copyId, int editId, int deleteId) {
        boolean hasText = !CommentFormatter.isEmpty(FeedMessageUtils.commentOf(menuFeed.getFeed()));
        if (hasText) {
            menu.add(18, copyId, 0, getString(R.string.Copy));
        }
        if (menuFeed.isLocked() && canEdit()) {
            if (hasText && canModify) {
                menu.add(18, editId, 0, getString(R.string.Edit));
            }
            if (canDelete) {
                menu.add(18, deleteId, 0, getString(R.string.Delete));
            }
        }
    }

    /**
     * Whether I may change the chat: the box takes my messages.
     */
    private boolean canEdit() {
        return messageEdit != null && messageEdit.isEnabled();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() != 18 || menuFeed == null) {
            return super.onContextItemSelected(item);
        }
        final Feed feed = menuFeed.getFeed();
        switch (item.getItemId()) {
            case 1003:
            case 1017:
            case 1020:
                ClipboardUtils.copyText(getActivity(), CommentFormatter.getText(FeedMessageUtils.commentOf(feed)));
                break;
            case 1001:
            case 1018:
            case 1021:
                // the box holds the text until Send sends it edited
                editingFeed = feed;
                messageEdit.setText(CommentFormatter.getText(FeedMessageUtils.commentOf(feed)));
                messageEdit.setSelection(messageEdit.length());
                messageEdit.requestFocus();
                break;
            case 1002:
            case 1019:
            case 1022:
                if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    deleteMenuFeed(feed);
                } else if (feed.getType() == 102) {
                    confirmDelete(feed, R.string.Delete_Message, R.string.Delete_this_message_and_any_associated_replies);
                } else {
                    confirmDelete(feed, R.string.Delete_Reply, R.string.Delete_your_reply);
                }
                break;
            case 1012:
                // a flow's file is deleted once the binder's second factor, if it asks one, is given
                ChatControllerImpl chatController = chatController();
                if (chatController != null && chatController.get2FAActionListener() != null) {
                    chatController.get2FAActionListener().onAction(listView, new ApiCallback<Boolean>() {
                        @Override
                        public void onCompleted(Boolean result) {
                            if (result) {
                                confirmDelete(feed, 0, R.string.Are_you_sure_to_remove_this_attachment);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "check2FA: errorCode={}, errorMsg={}", errorCode, errorMsg);
                        }
                    });
                } else {
                    confirmDelete(feed, 0, R.string.Are_you_sure_to_remove_this_attachment);
                }
                break;
            case 1013:
                confirmDelete(feed, 0, R.string.Are_you_sure_to_remove_this_attachment);
                break;
            case 1023:
                confirmDelete(feed, R.string.Dlg_title_delete_file, R.string.Msg_delete_sign_file);
                break;
            case 1024:
                presenter.deletePureTodo(feed);
                break;
            case 1004:
                copyToChat(feed);
                break;
            case 1005:
                presenter.requestPublicViewUrl(feed.getFile(), null);
                break;
            case 1014:
                presenter.addTodoWithFeedResource(feed, FeedMessageUtils.getPreviewText(feed), new ArrayList<String>());
                break;
        }
        return true;
    }

    private void confirmDelete(Feed feed, int title, int message) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        if (title != 0) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle args = new Bundle();
        args.putString("objectId", feed.getObjectId());
        args.putString("itemId", feed.getId());
        builder.putArguments(args);
        showDialog(builder.build(), "delete_chat_feed_dlg");
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        if ("delete_chat_feed_dlg".equals(dialog.getTag()) && presenter != null) {
            Feed feed = new Feed();
            feed.setObjectId(dialog.getArguments().getString("objectId"));
            feed.setId(dialog.getArguments().getString("itemId"));
            deleteMenuFeed(feed);
        }
    }

    /**
     * Deletes a message, a comment, a file to sign or the files of a flow's or a to-do's reply.
     */
    private void deleteMenuFeed(Feed feed) {
        int type = feed.getType();
        if (type == 102) {
            presenter.confirmDeleteFeed(feed);
        } else if (type == 1200) {
            presenter.deleteSignatureFile(feed);
        } else if (type == 260) {
            presenter.deletePageComment(feed);
        } else if (type == 605) {
            presenter.deleteTodoComment(feed);
        } else if (type == 606) {
            presenter.deleteTodoFiles(feed);
        } else if (isFlowComment(type)) {
            presenter.deleteComment(feed);
        } else {
            presenter.deleteFiles(feed);
        }
    }

    /**
     * Opens the chat picker; the file is copied into the chat and folder picked (the presenter's
     * bus event 124 of module 2).
     */
    private void copyToChat(Feed feed) {
        presenter.onFeedResourcesUpdated(Collections.singletonList(feed.getFile()));
        Bundle args = new Bundle();
        args.putString("sourceBoardId", binder.getBoardId());
        args.putString("action_type", "action_copy_feed_resource");
        args.putInt("action_id", 124);
        args.putInt("action_module", 2);
        args.putBoolean("only_show_folders", true);
        args.putBoolean("show_create_binder", FeatureFlags.getInstance().isEnabled(R.bool.enable_create_binder));
        args.putBoolean("show_current_binder", true);
        args.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
        NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8),
                SelectBinderFragment.class.getName(), args, "select_binder_fragment");
    }

    // FeedView

    @Override
    public boolean hasFeeds() {
        return adapter != null && adapter.getCount() > 0;
    }

    @Override
    public void onFeedsLoaded(boolean initial, int count) {
        Log.d(TAG, "onFeedsLoaded initial={}, count={}", initial, count);
        scrollToBottom();
    }

    @Override
    public void addFeeds(List<Feed> feeds, boolean reachedEnd) {
        if (adapter == null || !reachedEnd) {
            return;
        }
        boolean atBottom = listView.getLastVisiblePosition() >= adapter.getCount() - 1;
        adapter.appendEntities(feeds);
        if (atBottom) {
            scrollToBottom();
        }
    }

    @Override
    public void updateFeeds(List<Feed> feeds) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void removeFeeds(List<Feed> feeds) {
        if (adapter == null) {
            return;
        }
        for (Feed feed : feeds) {
            adapter.removeFeed(feed);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadedFeeds(List<Feed> feeds) {
        if (adapter == null) {
            return;
        }
        adapter.setEntitiesWithTime(feeds, 0);
        scrollToBottom();
    }

    @Override
    public void showLoadedFeeds(List<Feed> feeds, boolean isBackward, boolean isInitial) {
        loadingMore = false;
        if (adapter == null) {
            return;
        }
        if (isInitial) {
            showLoadedFeeds(feeds);
        } else if (isBackward) {
            int first = listView.getFirstVisiblePosition();
            int before = adapter.getCount();
            adapter.insertEntities(feeds);
            // Keeps the feed that was on top in place above the inserted page.
            listView.setSelection(first + adapter.getCount() - before);
        } else {
            adapter.appendEntities(feeds);
        }
    }

    @Override
    public void showNoMoreFeeds() {
        noMoreFeeds = true;
        loadingMore = false;
    }

    @Override
    public void scrollToFeed(Feed feed) {
        if (adapter == null || feed == null) {
            return;
        }
        int position = adapter.findIndexById(feed.getId());
        if (position >= 0) {
            listView.setSelection(position);
        }
    }

    @Override
    public void highlightFeed(Feed feed) {
        scrollToFeed(feed);
    }

    @Override
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void reloadChat() {
        noMoreFeeds = false;
        if (presenter != null) {
            presenter.reloadFeeds();
        }
    }

    @Override
    public void showFeedDetail(Feed feed, boolean openKeyboard) {
        scrollToFeed(feed);
        if (openKeyboard && messageEdit != null && !todoMode) {
            messageEdit.requestFocus();
        }
    }

    @Override
    public void setTitle(String title) {
        if (getActivity() != null && !TextUtils.isEmpty(title)) {
            getActivity().setTitle(title);
        }
    }

    @Override
    public void showMembers(List<BoardMember> members) {
        this.members = members == null ? new ArrayList<BoardMember>() : members;
    }

    @Override
    public void showBots(List<Bot> bots) {
        this.bots = bots == null ? new ArrayList<Bot>() : bots;
    }

    @Override
    public void showMemberTyping(BoardMember member, long timeInMilliSecond) {
        if (typingView == null || member == null || member.isMyself()) {
            return;
        }
        typingView.setText(getString(R.string.chat_x_is_typing, member.getFirstName()));
        typingView.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideTyping);
        handler.postDelayed(hideTyping, TYPING_TIMEOUT);
    }

    @Override
    public void handleBinderEvent(BinderInteractor.BinderEvent event) {
        // A member read or entered the chat: the adapter redraws the read states of the rows.
        if (adapter != null) {
            adapter.onBinderEvent(event);
        }
    }

    @Override
    public void setBinderActive(boolean active) {
        if (messageEdit != null) {
            messageEdit.setEnabled(active && !todoMode);
        }
        if (sendButton != null) {
            sendButton.setEnabled(active && !todoMode);
        }
    }

    @Override
    public void updateMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void updatePrivileges() {
        refreshList();
        updateMenu();
    }

    @Override
    public void setPendingCount(int count) {
        pendingCount = count;
        updateStatus();
    }

    @Override
    public void setSignatureCount(int count) {
        signatureCount = count;
        updateStatus();
    }

    @Override
    public void setTransactionCount(int count) {
        transactionCount = count;
        updateStatus();
    }

    /**
     * The line above the feeds tells how many items wait for the user.
     */
    private void updateStatus() {
        if (statusView == null) {
            return;
        }
        List<String> parts = new ArrayList<>();
        if (pendingCount > 0) {
            parts.add(getString(R.string.chat_x_pending, pendingCount));
        }
        if (signatureCount > 0) {
            parts.add(getString(R.string.chat_x_to_sign, signatureCount));
        }
        if (transactionCount > 0) {
            parts.add(getString(R.string.chat_x_transactions, transactionCount));
        }
        statusView.setText(TextUtils.join(" \u00b7 ", parts));
        statusView.setVisibility(parts.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showOutOfDate() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showUpToDate() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFeedCopied(UserBoard target, boolean sameBinder) {
        NavigationUtils.showToast(getContext(), R.string.chat_feed_copied);
        if (!sameBinder && listener != null) {
            listener.openTargetBinder(target);
        }
    }

    @Override
    public void showCopyError() {
        NavigationUtils.showToast(getContext(), R.string.chat_copy_failed);
    }

    @Override
    public void showFeedLink(String link) {
        // a bot's account link, opened
        if (TextUtils.isEmpty(link) || getActivity() == null) {
            return;
        }
        try {
            NavigationUtils.openUrl(getActivity(), new URL(link));
        } catch (MalformedURLException e) {
            Log.e(TAG, "showFeedLink: not a link: {}", link);
        }
    }

    @Override
    public void showShareLinks(Feed feed, String viewUrl, String pictureUrl, String downloadUrl) {
        share(null, TextUtils.isEmpty(viewUrl) ? downloadUrl : viewUrl);
    }

    @Override
    public void showShareError(int errorCode, String message) {
        showError(errorCode, message);
    }

    @Override
    public void showPublicViewUrl(BinderFile document, List<BinderPage> subDocuments, String viewUrl,
                                  String pictureUrl, String downloadUrl) {
        share(document == null ? null : document.getName(), TextUtils.isEmpty(viewUrl) ? downloadUrl : viewUrl);
    }

    @Override
    public void shareFile(String shareUrl, String fileName) {
        share(fileName, shareUrl);
    }

    @Override
    public void showFileShareError(int errorCode, String message) {
        showError(errorCode, message);
    }

    @Override
    public void showError(int errorCode, String message) {
        Log.e(TAG, "showError: errorCode={}, message={}", errorCode, message);
        showError(TextUtils.isEmpty(message) ? getString(R.string.chat_error) : message);
    }
}
