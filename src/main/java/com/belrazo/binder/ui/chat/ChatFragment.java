package com.belrazo.binder.ui.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.conversation.ConversationCallback;
import com.belrazo.binder.ui.flow.FlowViewHolder;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The chat tab of a binder: its feeds, oldest at the top, and the box to write a message. The
 * feeds come from BinderFeedPresenter; the binder is the "UserBinderVO" argument.
 */
public class ChatFragment extends PresenterFragment<ChatPresenter>
        implements FeedView, FeedAdapter.OnItemActionListener, View.OnClickListener {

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
        presenter.sendTextMessage(text, null, 0, UUID.randomUUID().toString(), new ArrayList<String>());
        messageEdit.setText("");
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
        if (item == null || presenter == null) {
            return;
        }
        Feed feed = item.getFeed();
        switch (action) {
            case AVATAR:
                presenter.onMemberAvatarClicked(feed.getActor2());
                break;
            case TODO:
            case TODO_ACTIVITIES:
                if (listener != null && feed.getTodo() != null) {
                    listener.openTodoItem(feed.getTodo(), action == FeedAdapter.FeedAction.TODO);
                }
                break;
            case PAGE:
                // a to-do's row that the feed does not mark as a to-do feed asks for a page too
                if (listener != null && feed.getTodo() != null) {
                    listener.openTodoItem(feed.getTodo(), true);
                } else {
                    FragmentTypes.openEntity(getActivity(), feed.getBoard(),
                            feed.getFile() != null ? feed.getFile() : feed.getFirstPage());
                }
                break;
            case SIGN:
            case FLOW:
                if (listener != null && feed.getFlow() != null) {
                    listener.openTodoItem(feed.getFlow(), true);
                } else if (action == FeedAdapter.FeedAction.SIGN) {
                    FragmentTypes.openFile(getActivity(), feed.getBoard(), feed.getSignatureFile(), false);
                }
                break;
            case CANCEL_UPLOADING:
                presenter.cancelUpload(feed);
                break;
            case PLAY_MEET_RECORDING:
                FlowViewHolder.playMeetRecording(feed.getMeet());
                break;
            case JOIN_MEET:
                // the host's join, which the chat's controller holds
                ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance()
                        .getObject(binder.getBoardId(), "ChatController");
                if (chatController != null && chatController.getJoinMeetActionListener() != null) {
                    chatController.getJoinMeetActionListener().onAction(view, new MeetImpl(feed.getMeet()));
                }
                break;
            case FLOW_SHOW_KEYBOARD:
                showFeedDetail(feed, true);
                break;
            default:
                presenter.onFeedLinkRequested(feed);
                break;
        }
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
            adapter.isItemVisible(feed);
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
        if (TextUtils.isEmpty(link) || getContext() == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(link, link));
        NavigationUtils.showToast(getContext(), R.string.chat_link_copied);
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
    public void showPublicViewUrl(Document2 document, List<Page2> subDocuments, String viewUrl,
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
