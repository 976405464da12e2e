/*
 * Drives a flow's detail screen, which shows a header view holder, a list of feed items, a comment
 * editor and an action-bar menu, and passes every user action to a FlowFeedPresenter. onCreate
 * unwraps the flow from the arguments and builds the presenter through the subclass hooks.
 * onViewCreated builds the list, file selector and editor, then attaches this fragment as the
 * presenter's view. The presenter reports back through onFlowLoaded, setFeeds, onNewFeeds,
 * onFeedsUpdated and onFeedsRemoved. editingComment and replyFeed carry the comment chosen in the
 * context menu on to the editor, the copy action or a delete confirmation. The view is detached in
 * onDestroyView, and the presenter, flow actions and audio controller are released in onDestroy.
 */
package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderEntry;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.ClientDevice;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.ReferenceFiles;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.flow.todo.AttachmentFragment;
import com.belrazo.binder.ui.flow.todo.CustomButtonDatePickerDialog;
import com.belrazo.binder.ui.list.ParticipantListAdapter;
import com.belrazo.binder.ui.media.MediaInfo;
import com.belrazo.binder.ui.todo.detail.a.AssigneeSelectFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.CommentFormatter;
import com.belrazo.binder.ui.util.FeedMessageUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MemberListHelper;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.FileItemVo;
import com.belrazo.binder.ui.vo.NoteItemVo;
import com.belrazo.binder.ui.vo.TodoItemVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ContextMenuRecyclerView;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

/**
 * T is the presenter type, K the entity the flow wraps and V the view holder placed as the list
 * header. Subclasses supply createPresenter, createViewHolder and onCreateFeedContextMenu; every
 * other hook has a default.
 */
public abstract class AbsFlowDetailsFragment<T extends FlowFeedPresenter, K extends Entity, V extends TodoItemViewHolder>
        extends PresenterFragment<T> implements View.OnClickListener, BaseActivity.BackPressListener, ActionBarProvider,
        TodoItemViewHolder.TodoItemListener, CustomButtonDatePickerDialog.OnCustomButtonListener, FeedAdapter.OnItemActionListener,
        FeedView, FlowActions.FlowVisibilityListener, FlowActions.FlowCallback,
        FileSelector.Listener, AudioFlowController.FlowListener {
    public static final String TAG = "b";

    /**
     * Set from flow.getBaseObject() the first time onFlowLoaded receives a flow, unless a subclass
     * filled it earlier. onAttachmentClick casts it to BinderTodo for type 606 feeds.
     */
    protected K entity;
    /**
     * Comes from the "BinderFlowVO" argument in onCreate and is replaced by every non-null flow
     * passed to onFlowLoaded. Several getters fall back to 0 or null when it is missing.
     */
    protected BinderFlow flow;
    /**
     * Rebuilt in onFlowLoaded as a new Binder holding only the flow's binder id. The 2FA lookups,
     * attachment opening and getBinderId all read it.
     */
    protected Binder binder;

    /**
     * Shown only while canEdit() is true; updateInputBoxVisibility and onFlowVisibilityChanged
     * keep it in step.
     */
    protected LinearLayout inputBox;
    protected LinearLayout editMessageBox;
    /**
     * Adapter position 0 is the header view holder, so feed items start at position 1. The
     * context-menu listener and handleContextItem depend on that offset.
     */
    public ContextMenuRecyclerView recyclerView;
    protected FeedAdapter feedAdapter;
    /**
     * Set as the adapter header in onViewCreated. onFlowLoaded pushes the flow, entity, editable
     * flag and activity into it.
     */
    protected V inputPresenter;
    protected FileSelector fileSelector;

    /**
     * Reads activity results that this fragment does not handle itself and shows the file selector
     * after the 2FA check.
     */
    protected FlowActions flowActions;
    /**
     * Created lazily by playAudioFeed through ensureHelper. It is dropped in onPause and
     * onDestroy, so playback never outlives the visible screen.
     */
    private AudioFlowController audioController;
    /**
     * Set to 1 when the Edit item (1001) is chosen; no other value is assigned here.
     */
    public int feedType = 1;
    /**
     * feed whose comment is being edited
     */
    public Feed replyFeed = null;

    protected EmojiconAutoMentionedTextView messageInput;
    protected TextView saveButton;

    /**
     * Holds the comment picked from the context menu. The editor, the copy action and deleteReply
     * all read it; clearInput, a finished update and a finished delete reset it to null.
     */
    protected FeedItem editingComment;

    /**
     * Looked up by the flow's binder id under the key "ChatController". Its ChatConfig supplies
     * the edit and delete time limits used by the context menu.
     */
    protected ChatControllerImpl chatController;
    protected ChatConfig chatConfig;
    private ParticipantListAdapter<Member> participantAdapter;
    private MXAlertDialog.DialogCallback alertDialogListener = null;

    /**
     * Comes from the "arg_flow_show_is_half" argument; when true, setBookmarked hides the bookmark
     * icon.
     */
    protected boolean showHalf = false;
    private View actionMenuView;

    protected ActionBarView actionBar;
    protected BrandingStateImageView bookmarkIcon;
    protected ImageView moreButton;
    protected TextView todoText;
    protected BrandingSwitch todoSwitch;
    protected boolean keyboardShown;

    /**
     * Set by the send paths and read once by onNewFeeds, which scrolls to the end after the next
     * batch arrives and then clears it.
     */
    protected boolean pendingScrollToEnd = false;

    protected Handler handler = new Handler();
    private boolean isScrolling;
    /**
     * Hides the file selector whenever the support back stack changes. It is registered in
     * onViewCreated and removed in onDestroyView, so it never outlives the view.
     */
    private android.support.v4.app.FragmentManager.OnBackStackChangedListener backStackListener;

    /**
     * Sets ADJUST_PAN as the resting soft-input mode. The message input's focus listener switches
     * to ADJUST_RESIZE while it has focus and back to ADJUST_PAN when focus leaves.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard from opening on its own when the screen appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The argument holds a FileItemVo wrapped with Parcels. Without it, flow stays null until
        // onFlowLoaded, and no FlowActions or chat controller is set up.
        if (super.getArguments().containsKey("BinderFlowVO")) {
            flow = ((FileItemVo) Parcels.unwrap(super.getArguments().getParcelable("BinderFlowVO"))).toEntity();
        }
        showHalf = getArguments().getBoolean("arg_flow_show_is_half", false);
        // initExtras runs before the presenter exists, so a subclass can read extra arguments that
        // createFlowPresenter needs.
        initExtras();
        participantAdapter = new ParticipantListAdapter<>(getActivity(), new ArrayList<Member>());
        // The participant adapter starts empty. onMembersAdded and onBotsAdded fill it later for
        // @-mentions.
        presenter = createFlowPresenter();
        ((FlowFeedPresenter) presenter).attachData(flow);
        if (flow != null) {
            // FlowActions exists only when a flow is present, so every use of flowActions is
            // null-checked.
            flowActions = new FlowActions(this, mPermissionHelper, this, this);
            flowActions.setBinderId(flow.getBinderId());
            // The chat controller is fetched from a shared registry keyed by binder id and may be
            // absent. In that case chatConfig stays null and the menu uses its defaults.
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(flow.getBinderId(), "ChatController");
            if (chatController != null) {
                chatConfig = chatController.getChatConfig();
            }
        }
    }

    /**
     * create an audio highlight helper on demand
     */
    private void ensureHelper() {
        if (audioController == null) {
            audioController = new AudioFlowController(this);
        }
    }

    @Override
    public void onFileSelectorShown() {
        Log.i(TAG, "onFileSelectorShown");
        if (fileSelector != null) {
            fileSelector.setExpanded(true);
        }
    }

    @Override
    public void onFileSelectorHidden() {
        Log.i(TAG, "onFileSelectorHidden");
        if (fileSelector != null) {
            fileSelector.setExpanded(false);
        }
    }

    /**
     * Rebinds a single row in place instead of refreshing the whole adapter. Only a row that is on
     * screen, as reported by the LinearLayoutManager, and backed by a FlowViewHolder has a
     * controller to rebind.
     */
    @Override
    public void refreshFeedItem(DecoratedFeed feed) {
        AudioRowController controller = null;
        if (recyclerView != null && feedAdapter != null) {
            int pos = feedAdapter.indexOfItem(feed);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int firstPos = linearLayoutManager.findFirstVisibleItemPosition();
                int lastPos = linearLayoutManager.findLastVisibleItemPosition();
                // Rows outside the visible range have no bound view holder worth updating; they
                // pick up the new state when they are next bound.
                if (pos < firstPos || pos > lastPos) {
                    controller = null;
                } else {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(pos);
                    if (viewHolder != null && viewHolder instanceof FlowViewHolder) {
                        controller = ((FlowViewHolder) viewHolder).itemHelper;
                    } else {
                        controller = null;
                    }
                }
            } else {
                controller = null;
            }
        } else {
            controller = null;
        }

        // The tag check compares references: the view must still carry this same DecoratedFeed. A
        // recycled view showing another feed is left alone.
        if (controller != null && controller.view != null && controller.view.getTag() == feed) {
            controller.bind(feed);
        }
    }

    @Override
    public void onFeedSelected(DecoratedFeed feed) {
        handleFeedSelection(feed);
    }

    /**
     * Called by the presenter once the flow is available. It stores the flow and binder, hands the
     * data to the header, refreshes the list and action menu, and then applies the owned state.
     */
    @Override
    public void onFlowLoaded(BinderFlow flowFeed) {
        if (flowFeed != null) {
            flow = flowFeed;
            // entity is only filled when empty, so a value set earlier by a subclass is kept
            // across reloads.
            if (entity == null) {
                entity = (K) flow.getBaseObject();
            }
            binder = new Binder();
            binder.setObjectId(flowFeed.getBinderId());
        }
        // The editable flag comes from canEdit(), which is the presenter's isLoaded(). The header
        // becomes editable only after the presenter reports the data as loaded.
        if (inputPresenter != null) {
            inputPresenter.setItem(flowFeed);
            inputPresenter.setEntity(entity);
            inputPresenter.setEditableFlag(canEdit());
            inputPresenter.setActivity(getActivity());
        }
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
        refreshFlow();

        // The owned state comes from binder.isLocked(). When both it and the
        // "arg_flow_detail_show_keyboard" argument are true, the file selector is enabled after a
        // 1000 ms delay instead of right away.
        boolean isOwned = binder.isLocked();
        onFlowVisibilityChanged(isOwned);
        if (isOwned && shouldShowKeyboard()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setFileSelectorEnabled(true);
                }
            }, 1000);
        }
    }

    /**
     * Reads what a screen takes from its arguments beside the flow; onCreate calls it before the
     * presenter is made.
     */
    protected void initExtras() {
    }

    /**
     * Uses canEdit() rather than the owned flag, so the box stays hidden until the presenter has
     * loaded.
     */
    protected void updateInputBoxVisibility() {
        if (inputBox != null) {
            boolean isOwned = canEdit();
            inputBox.setVisibility(isOwned ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void refreshFlow() {
        setBookmarked(flow != null && flow.isBookmarked());
        hideMoreButton();
        hideTodoViews();
    }

    /**
     * Returns 0 when there is no flow. The due-date picker then opens on the current date without
     * the clear button.
     */
    protected long getFlowTime(){
        return flow != null? flow.getDueDate():0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_abs_flow_details, container, false);
    }

    /**
     * Builds the list with the header view holder, the file selector, the editor box and the
     * dialog listeners. The view is attached to the presenter only at the end, so its callbacks
     * never find missing views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (ContextMenuRecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        feedAdapter = new FeedAdapter(this);
        // createViewHolder must return a non-null holder; it is used right away as the adapter
        // header.
        inputPresenter = createViewHolder();
        inputPresenter.setBinderNameVisible(isBinderNameShown());
        feedAdapter.setHeader(inputPresenter);
        recyclerView.setAdapter(feedAdapter);
        // Dragging the list hides the chat buttons. isScrolling turns true on any scroll movement
        // and false again when the list goes idle.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (flowActions != null) {
                        flowActions.hideChatButtons();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isScrolling = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                isScrolling = true;
            }
        });

        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // This reacts only when the view's bottom moves up, for example when ADJUST_RESIZE
                // shrinks it for the keyboard. 100 ms later, the last adapter index is passed to
                // recyclerView.smoothScrollToPosition. With only the header at index 0, or an empty list, nothing
                // happens.
                if (bottom < oldBottom) {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int position = recyclerView.getAdapter().getItemCount() - 1;
                            if (position > 0) {
                                recyclerView.smoothScrollToPosition(position);
                            }
                        }
                    }, 100);
                }
            }
        });
        // Long-press menus for both the header and feed rows come from contextMenuListener.
        recyclerView.setOnCreateContextMenuListener(contextMenuListener);
        // Media is off and audio is on by default through isMediaAllowed and isAudioAllowed;
        // subclasses can change either. onFlowRefresh applies isMediaAllowed again later.
        fileSelector = FileSelector.create()
                .init(getActivity(), view)
                .setMediaAllowed(isMediaAllowed())
                .setAudioAllowed(isAudioAllowed())
                .setListener(this);

        inputBox = (LinearLayout) view.findViewById(R.id.layout_input_box);
        // Before a flow is known, the input box stays hidden. updateInputBoxVisibility later
        // decides through canEdit().
        inputBox.setVisibility(flow != null ? View.VISIBLE : View.GONE);
        if (getActivity() != null) {
            // Date pickers are shown on the platform FragmentManager under these tags. When they
            // are restored with a recreated screen, they are found here and given this fragment as
            // their custom-button listener again.
            FragmentManager fm = getActivity().getFragmentManager();
            if (fm != null) {
                CustomButtonDatePickerDialog dlg = (CustomButtonDatePickerDialog) fm.findFragmentByTag(
                        "FLOW_DUE_DATE_DLG");
                if (dlg != null) {
                    dlg.setListener(this);
                }

                dlg = (CustomButtonDatePickerDialog) fm.findFragmentByTag(
                        "REMIND_DATE_PICKER");
                if (dlg != null) {
                    dlg.setListener(this);
                }
            }
        }

        editMessageBox = (LinearLayout) view.findViewById(R.id.layout_edit_message_box);
        messageInput = (EmojiconAutoMentionedTextView) view.findViewById(R.id.et_msg_input);
        // ADJUST_RESIZE while the editor has focus shrinks the list when the keyboard opens, which
        // fires the layout listener above and scrolls to the last item.
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (getActivity() != null) {
                    if (hasFocus) {
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    } else {
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    }
                }
            }
        });

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save is enabled only while the box holds at least one character; onClick still
                // rejects text made only of spaces and newlines.
                boolean isEnable = !TextUtils.isEmpty(s);
                if (saveButton != null) {
                    saveButton.setEnabled(isEnable);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        saveButton = (TextView) view.findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this);
        // The view is attached only after every view field is set, because presenter callbacks
        // touch inputBox, feedAdapter and the editor.
        if (presenter != null) {
            ((FlowFeedPresenter) presenter).attachView(this);
        }

        backStackListener = new android.support.v4.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Log.i(TAG, "onBackStackChanged");
                if (fileSelector != null) {
                    fileSelector.hide();
                }
            }
        };
        // Uses the support FragmentManager, unlike the date pickers, which are shown on the
        // platform one.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    /**
     * When the argument is missing, the answer is true. getArguments() must not be null here.
     */
    protected boolean isBaseInfoShown() {
        Bundle args = super.getArguments();
        if (!args.containsKey("arg_flow_show_base_info")) {
            return true;
        }
        return args.getBoolean("arg_flow_show_base_info", true);
    }

    /**
     * When the argument is missing, the answer is false. Used once in onViewCreated to set up the
     * header.
     */
    protected boolean isBinderNameShown() {
        Bundle args = super.getArguments();
        if (!args.containsKey("arg_flow_detail_show_binder_name")) {
            return false;
        }
        return args.getBoolean("arg_flow_detail_show_binder_name", false);
    }

    /**
     * Releases the presenter, flow actions and audio controller, and drops the editing state, so a
     * late callback finds nothing to act on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            ((FlowFeedPresenter) presenter).release();
        }
        if (flowActions != null) {
            flowActions.release();
            flowActions = null;
        }

        if (audioController != null) {
            audioController.release();
            audioController = null;
        }
        editingComment = null;
        replyFeed = null;
    }

    /**
     * Detaches the view before super.onDestroyView, while the views still exist, and unregisters
     * the back-stack listener only while the activity is still reachable.
     */
    @Override
    public void onDestroyView() {
        if (presenter != null) {
            ((FlowFeedPresenter) presenter).detachView();
        }
        if (backStackListener != null && getActivity() != null) {
            getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
            backStackListener = null;
        }
        super.onDestroyView();
    }

    /**
     * Replaces the whole list. A null list is ignored, but an empty list clears it. Feeds that are
     * not displayable are skipped, and so is any feed that FeedMessageUtils.isSignedBy reports
     * against the first feed of the batch.
     */
    @Override
    public void setFeeds(List<Feed> list) {
        if (list == null) {
            return;
        }
        List<DecoratedFeed> feeds = new ArrayList<DecoratedFeed>();
        Feed first = null;
        if (!list.isEmpty()) {
            first = list.get(0);
        }
        for (Feed feed : list) {
            if (!FeedMessageUtils.isDisplayableEvent(feed)) {
                Log.w(TAG, "setListData: not supported feed type: {}", feed.getType());
                continue;
            }
            // first is always list.get(0), so this compares every feed, including the first one,
            // with the head of the list.
            if (FeedMessageUtils.isSignedBy(first, feed)) {
                Log.w(TAG, "setListData: signature created feed is not supported!");
                continue;
            }

            feeds.add(DecoratedFeed.of(feed));
        }
        feedAdapter.setItems(feeds);
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * Stops any playing audio, releases its controller and closes the file selector when the
     * screen leaves the foreground. playAudioFeed recreates the controller on demand.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (audioController != null) {
            clearHighlight();
            audioController.release();
            audioController = null;
        }
        if (fileSelector != null) {
            fileSelector.hide();
        }
    }

    /**
     * Text made only of spaces and newlines is dropped; for example " \n " becomes "" and returns
     * early. Otherwise the original text is sent with the names of @-mentioned participants, and
     * the list is marked to scroll to the end when the new feed arrives.
     */
    @Override
    public void onSendText(String text) {
        if (!TextUtils.isEmpty(text)) {
            String textTxim = text.replaceAll(" ", "").replaceAll("\n", "");
            if (TextUtils.isEmpty(textTxim)) {
                return;
            }
            pendingScrollToEnd = true;
            if (presenter != null) {
                ((FlowFeedPresenter) presenter).sendTextMessage(text, MemberListHelper.findMentionedNames(text, participantAdapter.getItems()));
            }
        }
    }

    /**
     * Works on the editingComment picked from the context menu and clears it afterwards. A second
     * call without a new selection passes null to the presenter.
     */
    public void updateEditingComment(String editText) {
        if (presenter != null) {
            ((FlowFeedPresenter) presenter).updateTextMessage(editingComment, editText, MemberListHelper.findMentionedNames(editText, participantAdapter.getItems()));
        }
        editingComment = null;
    }

    /**
     * The flow's text was edited in the text editor: it becomes the flow's name.
     */
    public void onTextEdited(String text) {
        onUpdateTodoName(text);
    }

    /**
     * Matches names against the participants loaded into participantAdapter, so before
     * onMembersAdded or onBotsAdded runs, no mentions are found.
     */
    public List<String> findMentions(String text) {
        return MemberListHelper.findMentionedNames(text, participantAdapter.getItems());
    }

    /**
     * Sends the recorded file as a pending comment labelled with the Audio string, and marks the
     * list to scroll to the end when the new feed arrives.
     */
    @Override
    public void onAudioRecorded(String filePath, long duration) {
        pendingScrollToEnd = true;
        if (presenter != null) {
            ((FlowFeedPresenter) presenter).sendPendingComment(filePath, duration, getActivity().getString(R.string.Audio));
        }
    }

    @Override
    public void onKeyboardShown() {
        keyboardShown = true;
        clearHighlight();
    }

    @Override
    public void onKeyboardHidden() {
        keyboardShown = false;
    }

    /**
     * The 2FA check, and the file selector that follows it, run only when the presenter reports
     * that the flow cannot be edited.
     */
    @Override
    public void onAuthorizedAction(View v) {
        if (!((FlowFeedPresenter) presenter).canEditFlow()) {
            checkTwoFactorAuth(v);
        }
    }

    @Override
    public void hideChatButtons() {
        if (flowActions != null) {
            flowActions.hideChatButtons();
        }
    }

    /**
     * Returns true only if RECORD_AUDIO is already granted. Otherwise the permission is requested
     * and false is returned at once, so no recording starts on this call.
     */
    @Override
    public boolean checkAudioPermission() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }

        if (PermissionHelper.hasPermissions(activity, "android.permission.RECORD_AUDIO")) {
            return true;
        } else {
            mPermissionHelper.requestPermission(activity, 20190, null);
        }
        return false;
    }

    @Override
    public void onCreateAudioFeed(String path) {
        Log.i(TAG, "onCreateAudioFeed: path={}", path);
        if (presenter != null) {
            ((FlowFeedPresenter) presenter).loadDraft(path);
        }
    }

    @Override
    public void onOperationNotSupported() {
        Log.w(TAG, "The operation not supported!");
    }

    @Override
    public void onDiscardRecording() {
        if (presenter != null) {
            ((FlowFeedPresenter) presenter).clearDraft();
        }
    }

    /**
     * Request 100 is the assignee picker started by onAssignClick. Every other request code goes
     * to FlowActions when it exists.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        switch (requestCode) {
            case 100: {
                if (responseCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Object obj = Parcels.unwrap(data.getParcelableExtra("vo"));

                        if (obj instanceof TodoItemVo) {
                            BoardMember boardMember = ((TodoItemVo) obj).toEntity();
                            if (presenter != null) {
                                ((FlowFeedPresenter) presenter).assignTo(boardMember);
                            }
                        } else if (obj instanceof ChatItemVo) {
                            TeamMember team = ((ChatItemVo) obj).toEntity();
                            if (presenter != null) {
                                ((FlowFeedPresenter) presenter).assignTo(team);
                            }
                        }
                    } else {
                        // An OK result with no data clears the assignee by passing null.
                        if (presenter != null) {
                            ((FlowFeedPresenter) presenter).assignTo((Member) null);
                        }
                    }
                }
                break;
            }
            default: {
                if (flowActions != null) {
                    flowActions.onActivityResult(requestCode, responseCode, data);
                }
            }
        }
    }

    /**
     * Handles the back text button, bookmark, more, and the Cancel and Save buttons of the edit
     * box. Save only acts on text that still has content once spaces and newlines are removed, and
     * text left unchanged is discarded.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_left_text == id) {//back
            goBack();
        } else if (R.id.iv_flow_book_mark == id) {
            onBookmarkClicked();
        } else if (R.id.btn_more == id) {
            onMoreClicked(v);
        } else if (id == R.id.tv_cancel) {
            clearInput();
        } else if (id == R.id.tv_save) {

            String textTxim = messageInput.getText().toString();
            if (TextUtils.isEmpty(textTxim)) {
                return;
            }
            textTxim = textTxim.replaceAll(" ", "").replaceAll("\n", "");
            if (TextUtils.isEmpty(textTxim)) {
                return;
            }
            // originalText comes from the same CommentFormatter.toEditText that filled the box in
            // showEditingComment, so the two strings are built the same way. When they are
            // equal, the box is cleared without sending.
            String originalText = CommentFormatter.getText(editingComment);
            if (messageInput != null && StringUtils.equals(messageInput.getText().toString(), originalText)) {
                clearInput();
                return;
            }
            // The edit box is cleared after sending, which also drops editingComment.
            sendEditingMessage();
            clearInput();
        }
    }

    /**
     * Closes the edit box and forgets the selected comment; replyFeed is not reset here.
     */
    private void clearInput() {
        if (messageInput != null) {
            messageInput.setText("");
        }
        if (editMessageBox != null) {
            editMessageBox.setVisibility(View.GONE);
        }
        editingComment = null;
    }

    /**
     * Fills the edit box with the comment's text and puts the cursor at its end. Focus and the
     * keyboard come 200 ms later through the decor view, after the box has become visible.
     */
    protected void showEditingComment() {
        if (editingComment == null) {
            return;
        }

        String txt = CommentFormatter.getText(editingComment);
        if (editMessageBox != null) {
            editMessageBox.setVisibility(View.VISIBLE);
        }
        if (messageInput != null) {
            messageInput.setText(txt);
            messageInput.setSelection(txt.length());
            getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (messageInput != null) {
                        messageInput.requestFocus();
                        NavigationUtils.showKeyboard(messageInput.getContext(), messageInput);
                    }
                }
            }, 200);
        }
    }

    /**
     * Rejects empty or blank text again, since it can be called on its own, then chooses the
     * update path from replyFeed's type. The keyboard is hidden whether or not anything was sent.
     */
    protected void sendEditingMessage() {

        if (messageInput == null) {
            return;
        }

        String editText = messageInput.getText().toString();
        if (TextUtils.isEmpty(editText) || TextUtils.isEmpty(editText.replaceAll(" ", "").replaceAll("\n", ""))) {
            return;
        }

        // An edit is sent only when a feed was chosen through the Edit menu. Type 102 is updated
        // through replyFeed, and every other type goes through editComment with editingComment.
        if (replyFeed != null) {
            if (replyFeed.getType() == 102) {
                if (presenter != null) {
                    ((FlowFeedPresenter) presenter).updateCommentOffline(replyFeed, editText, findMentions(editText));
                }
            } else {
                updateEditingComment(editText);
            }
        }
        NavigationUtils.hideKeyboard(messageInput.getContext(), messageInput);
    }

    /**
     * The presenter's showTodoDialog is called before the activity is finished.
     */
    @Override
    public void goBack() {
        ((FlowFeedPresenter) presenter).showTodoDialog();
        NavigationUtils.finishActivity(getActivity());
    }

    /**
     * Flips the icon's activated state first and then sends the new value to the presenter. The
     * icon must exist, which initActionMenuViews ensures.
     */
    private void onBookmarkClicked() {
        Log.d(TAG, "onBookmarkClicked");
        setBookmarked(!bookmarkIcon.isActivated());
        if (presenter != null) {
            ((FlowFeedPresenter) presenter).setBookmark(bookmarkIcon.isActivated());
        }
    }

    protected void setBookmarked(boolean bookmarked) {
        if (bookmarkIcon != null) {
            FeatureFlags flags = FeatureFlags.getInstance();
            // A hidden icon still has its activated state set, so the stored value stays in step
            // with the flow.
            if (!flags.isEnabled(R.bool.enable_bookmark) || showHalf) {
                bookmarkIcon.setVisibility(View.GONE);
            }
            bookmarkIcon.setActivated(bookmarked);
        }
    }

    protected void onMoreClicked(View v) {
    }

    /**
     * Opens a date picker with dates before today blocked. When the flow already has a due date,
     * the picker starts on it and shows the custom button, which clears the date through
     * onCustomButtonClick.
     */
    private void onDueDateClicked() {
        Log.d(TAG, "onDueDateClicked");
        final CustomButtonDatePickerDialog d = new CustomButtonDatePickerDialog();
        final Calendar c = Calendar.getInstance();

        if(getFlowTime() > 0){
            c.setTimeInMillis(getFlowTime());
            Bundle args = new Bundle();
            args.putBoolean("showCustomButton", true);
            d.setArguments(args);
        }

        d.setListener(this);
        // Only year, month and day are replaced, so the time of day in c stays as it was. For a
        // due date at 14:30 moved to another day, the new value keeps 14:30; with no due date, it
        // keeps the current clock time.
        d.initialize(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
                c.set(year, month, day);
                if (presenter != null) {
                    ((FlowFeedPresenter) presenter).setDueDate(c.getTimeInMillis());
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        Calendar cal = Calendar.getInstance();
        Date date = new Date();
        cal.setTime(date);
        d.setMinDate(cal);
        d.show(getActivity().getFragmentManager(), "FLOW_DUE_DATE_DLG");
    }

    /**
     * The custom button means "clear": the due-date dialog sets the due date to 0 and the reminder
     * dialog sets the reminder to 0.
     */
    @Override
    public void onCustomButtonClick(String tag, View v) {
        if ("FLOW_DUE_DATE_DLG".equals(tag)) { // clear the due date
            if (presenter != null) {
                ((FlowFeedPresenter) presenter).setDueDate(0);
            }
        } else if ("REMIND_DATE_PICKER".equals(tag)) {
            if (presenter != null) {
                ((FlowFeedPresenter) presenter).setRemindMe(0);
            }
        }
    }

    /**
     * Pushes a ChecklistFragment with the flow wrapped as a FileItemVo and with the edit
     * permission from canEditFlowInfo; this fragment is its target.
     */
    private void openBinderFlow(BinderFlow flow) {
        if (flow == null) {
            return;
        }

        ChecklistFragment frag = new ChecklistFragment();
        frag.setTargetFragment(this, 0);
        Bundle bundle = new Bundle();
        FileItemVo vo = new FileItemVo();
        vo.loadFrom(flow);
        bundle.putParcelable("BinderFlowVO", Parcels.wrap(vo));
        bundle.putBoolean("editable", canEditFlowInfo());
        NavigationUtils.pushFragment(getActivity(), frag, bundle, true, ChecklistFragment.TAG);
    }

    protected boolean canEditFlowInfo() {
        return canEdit();
    }

    protected void hideTodoViews() {
        if (todoText != null) {
            todoText.setVisibility(View.GONE);
        }
        if (todoSwitch != null) {
            todoSwitch.setVisibility(View.GONE);
        }

    }

    protected void hideMoreButton() {
        if (moreButton != null) {
            moreButton.setVisibility(View.GONE);
        }
    }

    protected void setFileSelectorEnabled(boolean enable) {
        if (fileSelector != null) {
            fileSelector.setEnabled(enable);
        }
    }

    protected boolean isMediaAllowed() {
        return false;
    }

    protected boolean isAudioAllowed() {
        return true;
    }

    protected boolean isActionMenuShown() {
        return true;
    }

    protected void onActionBarReady() {

    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isMainHome) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBar = actionBarView;
                updateBackButton();
                actionBarView.setTitle("");
                if (isActionMenuShown()) {
                    if (actionMenuView == null) {
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        actionMenuView = inflater.inflate(R.layout.mx_flow_action_menu, null);
                        initActionMenuViews(actionMenuView);
                        actionBarView.setRightCustomizeLayout(actionMenuView);
                    } else {
                        actionBarView.setRightCustomizeVisible(true);
                    }
                } else {
                    actionBarView.clearRightCustomize();
                }
                onActionBarReady();
                // Touching back clears the header's titleWarningPending flag before the click
                // runs; returning false lets the touch go on to the normal click.
                actionBarView.findViewById(R.id.btn_left_text).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        inputPresenter.titleWarningPending = false;
                        return false;
                    }
                });
            }
        };
    }

    /**
     * Requires actionBar to be set, so it runs only from inside configure. "key_show_back"
     * defaults to true, so the back button shows unless an argument turns it off.
     */
    protected void updateBackButton() {
        if (getArguments() != null && !getArguments().getBoolean("key_show_back", true)) {
            actionBar.hideLeftButton();
        } else {
            actionBar.showLeftBackButton(0);
        }
    }

    protected void initActionMenuViews(View actionMenuView) {
        bookmarkIcon = (BrandingStateImageView) actionMenuView.findViewById(R.id.iv_flow_book_mark);
        bookmarkIcon.setOnClickListener(this);

        moreButton = (ImageView) actionMenuView.findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);

        todoText = (TextView) actionMenuView.findViewById(R.id.tv_todo);
        todoSwitch = (BrandingSwitch) actionMenuView.findViewById(R.id.btn_switch);
        if (todoSwitch != null) {
            if (todoText != null) {
                todoText.setTextColor(
                        SdkDelegate.getColor(todoSwitch.isChecked() ? R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
            }
            todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    onTodoToggled(b);
                    if (todoText != null) {
                        todoText.setTextColor(
                                SdkDelegate.getColor(b ? R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
                    }
                }
            });

            todoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    inputPresenter.titleWarningPending = false;
                    return false;
                }
            });
        }
        refreshFlow();
    }

    /**
     * When the binder's chat controller has a 2FA listener, the file selector opens only after it
     * reports success. Without one, it opens at once. An error is only logged.
     */
    private void checkTwoFactorAuth(final View view) {
        ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getObjectId(), "ChatController");
        if (controller != null && controller.get2FAActionListener() != null) {
            controller.get2FAActionListener().onAction(view, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i(TAG, "AbsFlowDetailsFragment check2FA: onCompleted() called with: result = {}", result);
                    if (result && flowActions != null) {
                        flowActions.showFileSelector(getChildFragmentManager(), binder.getObjectId());
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "AbsFlowDetailsFragment check2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                }
            });
        } else {
            Log.i(TAG, "AbsFlowDetailsFragment check2FA: No 2FA required");
            if (flowActions != null) {
                flowActions.showFileSelector(getChildFragmentManager(), binder.getObjectId());
            }
        }
    }

    @Override
    public void createImageFiles(List<MediaInfo.ImageInfo> images) {
        Log.i(TAG, "createImageFiles");
        if (presenter != null) {
            ((FlowFeedPresenter) presenter).createImagesWithGroup(images);
        }
    }

    @Override
    public void createWhiteboardFile() {
        Log.i(TAG, "createWhiteboardFile");
        if (presenter != null) {
            // The whiteboard is named after the localized Whiteboard string, an underscore and a
            // timestamp, and is sized to the screen's width and height.
            String name = SdkDelegate.getString(R.string.Whiteboard) + "_" + TimeUtils.currentTimeStamp(getActivity());
            int[] sizes = AppUtils.getScreenSize(getActivity().getApplication());
            ((FlowFeedPresenter) presenter).createWhiteboardFile(sizes[0], sizes[1], name);
        }
    }

    @Override
    public void uploadFile(BinderFolder folder, List<String> files) {
        Log.i(TAG, "uploadFile");
        if (presenter != null) {
            ((FlowFeedPresenter) presenter).uploadFiles(folder, files);
        }
    }

    @Override
    public void createVideoFile(MediaInfo.VideoInfo videoInfo) {
        Log.i(TAG, "createVideoFile");
        if (presenter != null) {
            ((FlowFeedPresenter) presenter).createVideo(videoInfo);
        }
    }

    @Override
    public void createGeoLocation(MediaInfo.ImageInfo map, String address) {
        Log.i(TAG, "createGeoLocation");
        if (presenter != null) {
            ((FlowFeedPresenter) presenter).createLocationFile(map, address);
        }
    }

    @Override
    public void createUrlFile(String name, String url) {
        Log.i(TAG, "createUrlFile");
        if (presenter != null) {
            ((FlowFeedPresenter) presenter).createUrlFile(name, url);
        }
    }

    @Override
    public void createWebNote(String title, String url) {
        Log.i(TAG, "createWebNote");
        if (presenter != null) {
            ((FlowFeedPresenter) presenter).createWebFile(title, url, 0, 0, null);
        }
    }

    @Override
    public void onCopyBinderFiles(String binderId, List<BinderFile> files) {
        Log.i(TAG, "onCopyBinderFiles");
        if (presenter != null) {
            ((FlowFeedPresenter) presenter).copyFiles(binderId, files);
        }
    }

    @Override
    public void createRemoteDesktopFile(ClientDevice device, BinderEntry entry) {
        Log.i(TAG, "createRemoteDesktopFile");
        if (presenter != null) {
            ((FlowFeedPresenter) presenter).importDesktopFiles(device, entry);
        }
    }

    /**
     * Always consumes the press. The first press closes open chat buttons, and the next one leaves
     * through goBack.
     */
    @Override
    public boolean onBackPressed() {
        if (flowActions != null && flowActions.isChatButtonsShowing()) {
            flowActions.hideChatButtons();
            return true;
        }
        goBack();
        return true;
    }

    /**
     * Reloads the mention list and wires it into the inputs through refreshAdapter.
     */
    @Override
    public void onMembersAdded(List<BoardMember> members) {
        MemberListHelper.reloadBinderMembers(participantAdapter, members);
        refreshAdapter();
    }

    @Override
    public void onBotsAdded(List<Bot> bots) {
        MemberListHelper.reloadBots(participantAdapter, bots);
        refreshAdapter();
    }

    public ParticipantListAdapter getParticipantAdapter() {
        return participantAdapter;
    }

    /**
     * Mention autocomplete is wired into the file selector, header and edit box only when the
     * presenter says the binder is not a flow binder. Otherwise the inputs keep whatever adapter
     * they had.
     */
    private void refreshAdapter() {
        boolean isFlowBinder = false;
        if (presenter != null) {
            isFlowBinder = ((FlowFeedPresenter) presenter).isFlowBinder();
        }
        if (!isFlowBinder) {
            if (fileSelector != null) {
                fileSelector.setAdapter(participantAdapter);
            }

            if (inputPresenter != null) {
                inputPresenter.setMentionAdapter(participantAdapter);
            }

            if (messageInput != null) {
                messageInput.setAdapter(participantAdapter);
                // Each auto-mention filters the participant list by the text typed after the
                // trigger.
                messageInput.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
                    @Override
                    public void onAutoMentioned(CharSequence charSequence) {
                        if (participantAdapter != null) {
                            participantAdapter.setFilterText(charSequence.toString());
                        }
                    }
                });
            }
        }
    }

    /**
     * Only the audio and attachment actions are handled here; any other action type is ignored.
     */
    @Override
    public void onItemAction(FeedAdapter.ActionType type, DecoratedFeed feed, View view, Object obj) {
        switch (type) {
            case AUDIO: {
                playAudioFeed(feed);
                break;
            }
            case ATTACHMENT: {
                onAttachmentClick(feed);
                break;
            }
        }
    }

    private void onAttachmentClick(DecoratedFeed feed) {
        Log.i(TAG, "onAttachmentClick: feed={}", feed);
        if (feed == null) {
            return;
        }

        Feed data = feed.getFeed();
        Log.i(TAG, "onAttachmentClick: feed={}", data);
        if (data == null) {
            return;
        }

        if (data.getType() == 606) {
            // to check if reference is deleted
            if (!data.getTodoReference().isDeleted()) {
                List<Entity> refs = data.getReferences();
                if (refs != null && !refs.isEmpty()) {
                    Entity refEntity = refs.get(0);
                    if (refEntity != null) {
                        FragmentTypes.openTodoAttachment(getContext(), binder, (BinderTodo) entity, refEntity);
                    }
                }
            }
        } else {
            if (!data.getFlowReference().isDeleted()) {
                openAttachment(data.getReferences());
            }
        }
    }


    /**
     * Needs both a binder and a first reference. It opens with the current flow as context.
     */
    private void openAttachment(List<Entity> references) {
        if (references == null || references.isEmpty()) {
            return;
        }

        Entity entity = references.get(0);
        if (binder == null || entity == null) {
            return;
        }

        // Only the first reference is used, and only a BinderPage or BinderFile opens. Anything else is
        // ignored.
        if (!(entity instanceof BinderPage) && !(entity instanceof BinderFile)) {
            return;
        }
        FragmentTypes.openEntity(getContext(), binder, flow, entity);
    }

    /**
     * Creates the audio controller on first use, after onPause or onDestroy has dropped it.
     */
    protected void playAudioFeed(DecoratedFeed feed) {
        if (audioController == null) {
            ensureHelper();
        }

        if (audioController != null) {
            audioController.play(feed);
        }
    }

    /**
     * Called when a feed finishes being handled by the audio controller. When the adapter's next
     * item comes from the same actor, it is played next. Otherwise the chain stops, and the
     * orientation lock is released unless the keyboard is open.
     */
    private void handleFeedSelection(DecoratedFeed nextFeed) {
        DecoratedFeed nextItem = feedAdapter.getNextItem(nextFeed);
        if (nextItem != null && nextFeed != null) {
            Feed next = nextItem.getFeed();
            Feed current = nextFeed.getFeed();
            // Actor ids are compared with TextUtils.equals, so two null ids also count as the same
            // actor.
            if (TextUtils.equals(next.getActorId(), current.getActorId())) {
                playAudioFeed(nextItem);
                return;
            }
        }

        if (!keyboardShown) {
            AppUtils.setOrientationLocked(false, getActivity());
        }
    }

    /**
     * Stops playback without releasing the controller and always unlocks the screen orientation.
     */
    public void clearHighlight() {
        if (audioController != null) {
            audioController.stop();
        }
        AppUtils.setOrientationLocked(false, getActivity());
    }

    /**
     * Appends new feeds. When a send is pending, it scrolls toward the end 600 ms later, giving
     * the adapter time to lay out the new rows.
     */
    @Override
    public void onNewFeeds(List<Feed> list) {
        if (feedAdapter == null) {
            return;
        }
        if (list != null && !list.isEmpty()) {
            feedAdapter.addAll(list);
        }

        if (pendingScrollToEnd) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(feedAdapter.getItemCount());
                }
            }, 600);
            pendingScrollToEnd = false;
        }
    }

    /**
     * Each changed feed is refreshed on its own rather than redrawing the whole list.
     */
    @Override
    public void onFeedsUpdated(List<Feed> list) {
        if (feedAdapter == null) {
            return;
        }
        if (list != null && !list.isEmpty()) {
            for (Feed feed : list) {
                feedAdapter.notifyFeedChanged(feed);
            }
        }
    }

    /**
     * Playback is stopped before a feed that is playing is removed, so the controller is never
     * left holding a row that no longer exists.
     */
    @Override
    public void onFeedsRemoved(List<Feed> list) {
        if (feedAdapter == null) {
            return;
        }
        if (list != null && !list.isEmpty()) {
            for (Feed feed : list) {
                // stop playing audio feed if it is being removed
                if (audioController != null && audioController.isPlayingFeed(feed)) {
                    clearHighlight();
                }
                feedAdapter.removeFeed(feed);
            }
        }
    }

    @Override
    public void onFeedsChanged() {
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Editing is allowed only once the presenter reports its data as loaded; without a presenter
     * the answer is false.
     */
    protected boolean canEdit() {
        if (presenter != null) {
            return ((FlowFeedPresenter) presenter).isLoaded();
        }
        return false;
    }

    /**
     * Customizes the context menu of the header item.
     */
    protected abstract void onCreateFeedContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

    /**
     * Builds the long-press menu for a feed row. Position 0 is the header and goes to the
     * subclass. Every item goes into group 18, which onContextItemSelected uses to pick out this
     * fragment's items.
     */
    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            if (menuInfo == null) {
                return;
            }
            int pos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
            int position = pos;
            if (position == 0) {
                onCreateFeedContextMenu(menu, v, menuInfo);
                return;
            }
            DecoratedFeed decoratedFeed = null;
            if (feedAdapter != null) {
                decoratedFeed = feedAdapter.getItem(position);
            }
            if (decoratedFeed == null) {
                return;
            }

            // Limits are in milliseconds and -1 means no limit. Without a chat config, edits and
            // deletes of comments are allowed for 30 minutes (1,800,000 ms), and attachment
            // deletes have no limit.
            int modifyExpireTime = 30 * 60 * 1000;//default is 30 minutes
            int deleteExpireTime = 30 * 60 * 1000;
            int deleteFileExpiredTime = -1;
            if (chatConfig != null) {
                modifyExpireTime = chatConfig.getModifyExpireTime();
            }
            if (chatConfig != null) {
                deleteExpireTime = chatConfig.getDeleteExpireTime();
            }
            if (chatConfig != null) {
                deleteFileExpiredTime = chatConfig.getFileDeleteExpireTime();
            }

            int type = decoratedFeed.getFeed().getType();
            if (type == 630
                    || type == 632
                    || type == 635
                    || type == 636
                    || type == 637
                    || type == 102) {
                if (!CommentFormatter.isEmpty(FeedMessageUtils.commentOf(decoratedFeed.getFeed()))) {
                    menu.add(18, 1003, 0, getString(R.string.Copy));
                }
                // Edit and Delete appear only for locked feeds while editing is allowed. For a
                // feed created 20 minutes ago under the default limit, 1,200,000 ≤ 1,800,000, so
                // Edit shows; at 40 minutes it does not.
                if (decoratedFeed.isLocked() && canEdit()) {
                    if (!CommentFormatter.isEmpty(FeedMessageUtils.commentOf(decoratedFeed.getFeed()))
                            && (modifyExpireTime == -1 ||
                            (System.currentTimeMillis() - decoratedFeed.getFeed().getCreatedTime()) <= modifyExpireTime)) {
                        menu.add(18, 1001, 0, getString(R.string.Edit));
                    }
                    if (FeatureFlags.getInstance().isEnabled(R.bool.enable_delete_binder_content)
                            && (deleteExpireTime == -1 ||
                            (System.currentTimeMillis() - decoratedFeed.getFeed().getCreatedTime()) <= deleteExpireTime)) {
                        menu.add(18, 1002, 0, getString(R.string.Delete));
                    }
                }
            } else if (type == 640
                    || type == 641
                    || type == 642
                    || type == 645
                    || type == 646
                    || type == 647) {
                // Attachment delete needs edit rights, a reference that is not deleted, and an age
                // inside the file-delete limit.
                if ((canEdit()) && !decoratedFeed.getFeed().getFlowReference().isDeleted() &&
                        (deleteFileExpiredTime == -1 ||
                                (System.currentTimeMillis() - decoratedFeed.getFeed().getCreatedTime()) <= deleteFileExpiredTime)) {
                    menu.add(18, 1012, 0, getString(R.string.Delete));
                }
            } else if (type == 720
                    || type == 721
                    || type == 722
                    || type == 724
                    || type == 726) {
                if ((canEdit())
                        && !decoratedFeed.getFeed().getFlowReference().isDeleted() && (deleteFileExpiredTime == -1 ||
                        (System.currentTimeMillis() - decoratedFeed.getFeed().getCreatedTime()) <= deleteFileExpiredTime)) {
                    menu.add(18, 1012, 0, getString(R.string.Delete));
                }

            } else if (type == 606) {
                BinderTodo todo = decoratedFeed.getFeed().getTodo();
                boolean canDeleteFlow = !decoratedFeed.getFeed().getTodoReference().isDeleted()
                        && todo != null
                        && !todo.isCompleted()
                        && (deleteFileExpiredTime == -1 ||
                        (System.currentTimeMillis() - decoratedFeed.getFeed().getCreatedTime()) <= deleteFileExpiredTime);

                // When the presenter has a board-owner delegate, its isFlowEditable decides;
                // otherwise canEdit() does.
                canDeleteFlow = canDeleteFlow && ((((FlowFeedPresenter) presenter).hasBoardOwnerDelegate())
                        ? ((FlowFeedPresenter) presenter).isFlowEditable() : canEdit());

                if (canDeleteFlow) {
                    menu.add(18, 1013, 0, getString(R.string.Delete));
                }
            } else if (type == 260) {
                // Feeds that report a special type get no items at all.
                if (!decoratedFeed.isSpecialType()) {
                    if (!CommentFormatter.isEmpty(FeedMessageUtils.commentOf(decoratedFeed.getFeed()))) {
                        menu.add(18, 1017, 0, getString(R.string.Copy));
                    }
                    if (decoratedFeed.isLocked() && canEdit()) {
                        if (!CommentFormatter.isEmpty(FeedMessageUtils.commentOf(decoratedFeed.getFeed())) &&
                                (modifyExpireTime == -1 ||
                                        (System.currentTimeMillis() - decoratedFeed.getFeed().getCreatedTime()) <= modifyExpireTime)) {
                            menu.add(18, 1018, 0, getString(R.string.Edit));
                        }
                        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_delete_binder_content) && (deleteExpireTime == -1 ||
                                (System.currentTimeMillis() - decoratedFeed.getFeed().getCreatedTime()) <= deleteExpireTime)) {
                            menu.add(18, 1019, 0, getString(R.string.Delete));
                        }
                    }
                }
            } else if (type == 605 && !decoratedFeed.isSpecialType()) {
                // Copy is offered whenever the comment has text, even when Edit and Delete are
                // not.
                if (!CommentFormatter.isEmpty(FeedMessageUtils.commentOf(decoratedFeed.getFeed()))) {
                    menu.add(18, 1020, 0, getString(R.string.Copy));
                }
                if (decoratedFeed.isLocked() && canEdit()) {
                    if (!CommentFormatter.isEmpty(FeedMessageUtils.commentOf(decoratedFeed.getFeed())) &&
                            (modifyExpireTime == -1 ||
                                    (System.currentTimeMillis() - decoratedFeed.getFeed().getCreatedTime()) <= modifyExpireTime)) {
                        menu.add(18, 1021, 0, getString(R.string.Edit));
                    }
                    if (FeatureFlags.getInstance().isEnabled(R.bool.enable_delete_binder_content) && (deleteExpireTime == -1 ||
                            (System.currentTimeMillis() - decoratedFeed.getFeed().getCreatedTime()) <= deleteExpireTime)) {
                        menu.add(18, 1022, 0, getString(R.string.Delete));
                    }
                }
            }
        }
    };

    /**
     * Deletes the given attachment through the presenter.
     */
    protected void deleteAttachment(ReferenceFiles attachment) {
        ((FlowFeedPresenter) presenter).deleteAttachment(attachment);
    }

    /**
     * Items in group 18 are handled here first; super still sees every item.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 18) {
            handleContextItem(item);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Looks up the feed for the long-pressed position and stores its comment in editingComment
     * before deciding what the item does.
     */
    private void handleContextItem(MenuItem item) {

        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = menuInfo.position;

        DecoratedFeed decoratedFeed = null;
        if (feedAdapter != null) {
            decoratedFeed = feedAdapter.getItem(position);
        }
        if (decoratedFeed == null) {
            return;
        }
        // editingComment is set for every selected item before the switch. Cases that do not need
        // it afterwards reset it to null. Case 1002 leaves it set, because deleteReply acts only
        // while editingComment is non-null.
        editingComment = FeedMessageUtils.commentOf(decoratedFeed.getFeed());
        switch (item.getItemId()) {
            case 1001: {
                if (editingComment != null) {
                    replyFeed = decoratedFeed.getFeed();
                    feedType = 1;
                    showEditingComment();
                }
                break;
            }
            case 1002: {
                // With the flag on, deletion waits for the "delete_chat_reply_dlg" confirmation,
                // which arrives through onClickPositive. editingComment must still be set at that
                // point for deleteReply to act.
                if (FeatureFlags.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(decoratedFeed.getFeed());
                } else {
                    deleteReply(decoratedFeed.getFeed());
                }
                break;
            }
            // Copies the same text the edit box would show, then forgets the selection.
            case 1003: {
                if (editingComment != null) {
                    String copiedTxt = CommentFormatter.getText(editingComment);
                    ClipboardUtils.copyText(getActivity(), copiedTxt);
                    editingComment = null;
                }
                break;

            }
            // Attachment delete runs the binder's 2FA check when one is configured; a success
            // leads to the confirmation dialog, and an error is only logged.
            case 1012: {
                if (decoratedFeed != null) {
                    ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance()
                            .getObject(binder.getObjectId(), "ChatController");
                    if (controller != null && controller.get2FAActionListener() != null) {
                        final DecoratedFeed target = decoratedFeed;
                        controller.get2FAActionListener().onAction(recyclerView, new ApiCallback<Boolean>() {
                            @Override
                            public void onCompleted(Boolean result) {
                                Log.i(TAG, "AbsFlowDetailsFragment check2FA: onCompleted() called with: result = {}", result);
                                if (result) {
                                    confirmDeleteAttachment(target.getFeed().getFlowReference());
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "AbsFlowDetailsFragment check2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                            }
                        });
                    } else {
                        Log.i(TAG, "AbsFlowDetailsFragment check2FA: No 2FA required");
                        confirmDeleteAttachment(decoratedFeed.getFeed().getFlowReference());
                    }
                }
                break;
            }
            // Ids not handled here (1013 and 1017–1022 from this menu, or any id a subclass added)
            // go to onFeedMenuItem with editingComment cleared.
            default: {
                editingComment = null;
                onFeedMenuItem(item, decoratedFeed);
                break;
            }
        }
    }

    /**
     * Handle any custom menu items.
     */
    protected void onFeedMenuItem(MenuItem item, DecoratedFeed decoratedFeed) {

    }

    /**
     * Shows a confirmation whose buttons report back to this fragment. A null attachment shows
     * nothing.
     */
    protected void confirmDeleteAttachment(ReferenceFiles attachment) {
        if (attachment != null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setMessage(SdkDelegate.getString(R.string.Are_you_sure_to_remove_this_attachment));
            builder.setPositiveButton(R.string.Delete, this);
            builder.setNegativeButton(R.string.Cancel, this);
            Bundle args = new Bundle();
            // The ids are stored in the dialog arguments because onClickPositive only has the
            // dialog, and rebuilds the attachment from them.
            args.putString("objectId", attachment.getObjectId());
            args.putString("itemId", attachment.getId());
            builder.putArguments(args);
            super.showDialog(builder.build(), "delete_flow_attachment_dlg");
        }
    }

    /**
     * Dispatches by dialog tag. An attachment or reply is rebuilt from the ids stored in the
     * arguments, and "delete_base_obj_dlg" goes to the subclass hook.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        if ("delete_flow_attachment_dlg".equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                ReferenceFiles attachment = new ReferenceFiles();
                attachment.setObjectId(objectId);
                attachment.setId(itemId);
                deleteAttachment(attachment);
            }
        } else if ("delete_chat_reply_dlg".equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                // The rebuilt Feed carries only objectId and id. deleteReply still needs
                // editingComment to be set from the earlier menu choice.
                Feed reply = new Feed();
                reply.setObjectId(objectId);
                reply.setId(itemId);
                deleteReply(reply);
            }
        } else if ("delete_base_obj_dlg".equals(tag)) {
            // The base version does nothing; subclasses that show this dialog override
            // onDeleteBaseObject.
            onDeleteBaseObject();
        }
    }

    protected void onDeleteBaseObject() {
    }

    /**
     * Empty strings are ignored. When parsing throws, the stack trace is printed and u stays null
     * when passed on.
     */
    @Override
    public void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            URL u = null;
            try {
                u = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            NavigationUtils.openUrl(getActivity(), u);
        }
    }

    @Override
    public void onFeedDataChanged() {
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCloseRequested() {
        goBack();
    }

    /**
     * The callback object is also the handle that dismissImportingDialog uses to close this
     * dialog. doPostExecute resets it so the next call makes a new one.
     */
    @Override
    public void showImportingDialog() {
        if (alertDialogListener == null) {
            alertDialogListener = new MXAlertDialog.DialogCallback() {
                @Override
                public void doPostExecute() {
                    alertDialogListener = null;
                }
            };
        }
        MXAlertDialog.showSimpleMessageDialog(getActivity(), getString(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation),
                alertDialogListener);
    }

    @Override
    public void dismissImportingDialog() {
        if (alertDialogListener != null) {
            MXAlertDialog.dismissByListener(alertDialogListener);
        }
    }

    /**
     * Opens a document just added to the flow only when its first page has page type 0, using a
     * Binder built from the flow's binder id.
     */
    @Override
    public void onDocumentAdded(BinderFile document) {
        if (flow != null && document != null && document.getFirstPage() != null
                && document.getFirstPage().getPageType() == 0) {
            Binder binder = new Binder();
            binder.setObjectId(flow.getBinderId());
            FragmentTypes.openEntity(getActivity(), binder, document);
        }
    }

    /**
     * Refreshes the menu views and input box and sets whether the header can be edited. Losing
     * ownership also closes any comment edit in progress.
     */
    @Override
    public void onFlowVisibilityChanged(boolean owned) {
        refreshFlow();
        updateInputBoxVisibility();
        if (inputPresenter != null) {
            inputPresenter.setEditable(owned);
        }
        if (!owned) {
            clearInput();
        }
    }

    /**
     * Shows a message once the binder is gone and leaves the screen after it is confirmed. Nothing
     * is shown if the fragment has no activity.
     */
    @Override
    public void onBinderDeleted() {
        if (getActivity() == null) {
            return;
        }
        MXAlertDialog.showMessageDialog(getContext(), getString(R.string.Msg_flow_binder_deleted), R.string.OK, new MXAlertDialog.DialogCallback() {
            @Override
            public void doPostExecute() {
                goBack();
            }
        });
    }

    /**
     * Only codes 2050 and 2040 show a message, the file-not-supported and malware texts; every
     * other error is ignored here.
     */
    @Override
    public void onError(int error, String message) {
        if (error == 2050) {
            MXAlertDialog.showSimpleMessageDialog(getContext(), getString(R.string.file_not_support), null);
        } else if (error == 2040) {
            MXAlertDialog.showSimpleMessageDialog(getContext(), getString(R.string.malware_detected), null);
        }
    }

    /**
     * When the argument is missing, the answer is false; getArguments() must not be null.
     */
    protected boolean shouldShowKeyboard() {
        Bundle args = super.getArguments();
        if (!args.containsKey("arg_flow_detail_show_keyboard")) {
            return false;
        }
        return args.getBoolean("arg_flow_detail_show_keyboard");
    }

    @Override
    public void onCompleteTodo(boolean checked) {
        Log.i(TAG, "onCompleteTodo");
        if (presenter != null) {
            ((FlowFeedPresenter) presenter).completeTodo(checked);
        }
    }

    /**
     * Sends the opposite of the current priority, so each call toggles it.
     */
    @Override
    public void onSetPriority() {
        Log.i(TAG, "onSetPriority");
        if (presenter != null) {
            ((FlowFeedPresenter) presenter).flagTodo(!isPriority());
        }
    }

    /**
     * The new name goes with the participants mentioned in it; onTextEdited also comes here.
     */
    @Override
    public void onUpdateTodoName(String name) {
        Log.i(TAG, "onUpdateTodoName {}", name);
        if (presenter != null) {
            ((FlowFeedPresenter) presenter).addTodoUsers(name, findMentions(name));
        }
    }

    @Override
    public void onUpdateTodoDes(String des) {
        Log.i(TAG, "onUpdateTodoDes {}", des);
        if (presenter != null) {
            ((FlowFeedPresenter) presenter).setTodoTitle(des);
        }
    }

    @Override
    public void onAssignClick() {
        //open assign page
        Bundle bundle = new Bundle();
        bundle.putString("binder_id", getBinderId());
        // Starts the assignee picker for request 100 with the binder id from getBinderId, which is
        // empty when there is no binder. The result arrives in onActivityResult.
        NavigationUtils.startFragmentForResult(getActivity(), this,
                100,
                FragmentTypes.getActivityClass(8),
                AssigneeSelectFragment.class.getName(), bundle);
    }

    /**
     * Picks a date and then a time for the reminder, with dates before today blocked. The clear
     * button appears only when getDueDate() is above 0.
     */
    @Override
    public void onRemindClick() {
        final CustomButtonDatePickerDialog d = new CustomButtonDatePickerDialog();
        final Calendar c = Calendar.getInstance();
        // The starting date comes from getDueDate(), which reads flow directly, so a flow must
        // already be set.
        long remindMe = getDueDate();
        if (remindMe > 0) {
            c.setTimeInMillis(remindMe);
            Bundle args = new Bundle();
            args.putBoolean("showCustomButton", true);
            d.setArguments(args);
        }
        d.setListener(this);
        // The date picked sets year, month and day. The time picker then sets hour and minute,
        // while seconds and milliseconds keep their starting values.
        d.initialize(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
                c.set(year, month, day);
                final TimePickerDialog tpd = TimePickerDialog.newInstance(
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                c.set(Calendar.MINUTE, minute);
                                if (presenter != null) {
                                    ((FlowFeedPresenter) presenter).setRemindMe(c.getTimeInMillis());
                                }
                            }
                        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
                tpd.vibrate(false);
                // The picker steps hours by 1 and minutes by 5.
                tpd.setTimeInterval(1, 5);
                Calendar cal = Calendar.getInstance();
                // For today the earliest time is the current hour, minute and second, so no
                // reminder can be set in the past. Any other day starts at 00:00:00.
                if (DateUtils.isToday(c.getTimeInMillis())) {
                    tpd.setMinTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
                } else {
                    tpd.setMinTime(0, 0, 0);
                }
                tpd.show(getActivity().getFragmentManager(), "REMIND_TIME_PICKER_DLG");
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        Calendar cal = Calendar.getInstance();
        Date date = new Date();
        cal.setTime(date);
        d.setMinDate(cal);
        d.show(getActivity().getFragmentManager(), "REMIND_DATE_PICKER");
    }

    @Override
    public void onChecklistClick() {
        openBinderFlow(flow);
    }

    @Override
    public void onDueDateClick() {
        onDueDateClicked();
    }

    @Override
    public void onTitleCreated(String message) {
        if (presenter != null) {
            ((FlowFeedPresenter) presenter).makeTodo(message, findMentions(message));
        }
    }

    public void disableTodo() {
        if (presenter != null && flow.isFlowTodo()) {
            ((FlowFeedPresenter) presenter).removeTodo();
        }
    }

    /**
     * Opens the attachment list for this flow with request code 256, passing the flow as a
     * FileItemVo.
     */
    @Override
    public void openAttachments() {
        AttachmentFragment f = new AttachmentFragment();
        f.setTargetFragment(this, 256);
        Bundle bundle = new Bundle();
        FileItemVo vo = new FileItemVo();
        vo.loadFrom(flow);
        bundle.putParcelable("arg_base_object", Parcels.wrap(vo));
        NavigationUtils.pushFragment(getActivity(), f, bundle, true, AttachmentFragment.TAG);

    }

    protected long getDueDate() {
        return flow.getDueDate();
    }

    protected boolean isPriority() {
        return flow.isMarked();
    }

    /**
     * Uses the binder's user board id; when there is no binder, an empty string is returned.
     */
    protected String getBinderId() {
        if (binder != null) {
            return binder.getUserBoard().getBoardId();
        }
        return "";
    }

    public void onTodoToggled(boolean enabled) {
        if (!enabled) {
            disableTodo();
        } else if (flow != null && !flow.isFlowTodo()) {
            if (flow != null && !TextUtils.isEmpty(flow.getName())) {
                onTitleCreated(flow.getName());
            }
            inputPresenter.titleText.requestFocus();
            inputPresenter.titleText.setSelection(inputPresenter.titleText.getText().length());
            AppUtils.showKeyboard(getActivity(), inputPresenter.titleText);
        }
        if (inputPresenter.todoLayout != null) {
            inputPresenter.todoLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBinderNameClick(View v) {
        Intent intent = new Intent(IntentActions.ACTION_OPEN_CHAT);
        BinderItemVo vo = new BinderItemVo();
        vo.loadFrom(binder.getUserBoard());
        intent.putExtra("UserBinderVO", Parcels.wrap(vo));
        if (getFeedFromFlow() != null) {
            NoteItemVo n = new NoteItemVo();
            n.loadFrom(getFeedFromFlow());
            intent.putExtra("BinderFeedVO", Parcels.wrap(n));
        }
        intent.putExtra("arg_open_todo_detail", false);

        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Null when there is no flow; onBinderNameClick then leaves out the feed extra.
     */
    protected Feed getFeedFromFlow() {
        if (flow != null) {
            return flow.getBaseObjectFeed();
        }
        return null;
    }

    @Override
    public void onFlowRefresh() {
        if (fileSelector != null) {
            fileSelector.setMediaAllowed(isMediaAllowed());
        }
        hideTodoViews();
    }

    /**
     * Stores the reply's ids in the dialog arguments; onClickPositive rebuilds a Feed from them
     * when the deletion is confirmed.
     */
    protected void showDeleteReplyDialog(Feed replyFeed) {
        if (replyFeed == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = SdkDelegate.getString(R.string.Delete_Reply);
        String message = SdkDelegate.getString(R.string.Delete_your_reply);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle args = new Bundle();
        args.putString("objectId", replyFeed.getObjectId());
        args.putString("itemId", replyFeed.getId());
        builder.putArguments(args);
        super.showDialog(builder.build(), "delete_chat_reply_dlg");
    }

    protected void deleteReply(Feed reply) {
        // Nothing is deleted unless a comment is currently selected in editingComment. After a
        // deletion request, that selection is cleared.
        if (editingComment != null && presenter != null) {
            ((FlowFeedPresenter) presenter).deleteComment(reply);
            editingComment = null;
        }
    }

    /**
     * create presenter of this class
     */
    protected abstract T createPresenter();

    /**
     * The presenter that onCreate sets up: the one createPresenter makes, unless a screen builds
     * its own here.
     */
    protected T createFlowPresenter() {
        // onCreate calls this method, not createPresenter, so a subclass can swap in another
        // presenter here.
        return createPresenter();
    }

    /**
     * create view holder of this class
     */
    protected abstract V createViewHolder();

}
