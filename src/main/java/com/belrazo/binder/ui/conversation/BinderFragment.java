/*
 * Hosts one binder's conversation screen: chat, files and to-do tabs in a radio group, plus any
 * extra tabs a registered ChatController supplies, each backed by a child fragment in
 * content_container that is shown or hidden rather than replaced. onCreate builds the binder
 * entity from the arguments and hands it to a new ConversationPresenterImpl. onActivityCreated
 * looks up the controller, adds the extra tabs and only then attaches this fragment as the
 * presenter's view, which calls back through the ConversationView methods. Add-file actions arrive
 * as numeric action ids, request a permission, then start a picker, camera or screen whose result
 * comes back through onActivityResult or onResult and is turned into a presenter upload. The
 * folder and origin ("CHAT" or "FILES") live in the fragment arguments in between. Ids opened
 * before refreshToolbar has run are parked in pending fields and replayed from there.
 */
package com.belrazo.binder.ui.conversation;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrazo.binder.core.MeetState;
import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.api.FileHelper;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.agent.AgentLoginFragment;
import com.belrazo.binder.ui.agent.DesktopSelection;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.app.ScreenProvider;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.contract.ItemListContract;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.fileimport.AddFileFragment;
import com.belrazo.binder.ui.fileimport.RepositoryFragment;
import com.belrazo.binder.ui.files.FilesFragment;
import com.belrazo.binder.ui.flow.todo.TodoDetailFragment;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.media.MediaInfo;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.selectbinder.SelectBinderFragment;
import com.belrazo.binder.ui.localimport.LocalImportFragment;
import com.belrazo.binder.ui.todo.TodoFragment;
import com.belrazo.binder.ui.todo.detail.comment.TodoCommentsFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.ActivityResultHelper;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderItemUtils;
import com.belrazo.binder.ui.util.FilePathUtils;
import com.belrazo.binder.ui.util.FileUriUtil;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MediaCaptureUtils;
import com.belrazo.binder.ui.util.MediaPicker;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.FlowItemVo;
import com.belrazo.binder.ui.vo.FolderItemVo;
import com.belrazo.binder.ui.vo.MemberItemVo;
import com.belrazo.binder.ui.vo.NoteItemVo;
import com.belrazo.binder.ui.vo.TitleSubtitle;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.parceler.Parcels;

import icepick.Icepick;

/**
 * Abstract base for the binder screen; subclasses may override isContainerMode, openLocalStorage
 * and openLocalContact. One instance serves as the dialog button handler, tab change listener,
 * add-file listener, activity-result listener and to-do listener, so every such callback lands
 * here.
 */
public abstract class BinderFragment extends PresenterFragment<ConversationPresenter> implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ConversationView, ConversationCallback, BaseActivity.BackPressListener, AddFileFragment.AddFileListener, ActivityResultHelper.ResultListener, TodoController.TodoDetailActionListener, TodoListFragment.Listener {
    /**
     * Log tag used by every log call in this class.
     */
    private static final String CLASS_NAME = "binder_fragment";

    /**
     * Holds the three buttons from the layout followed by any extra tab buttons appended in
     * updateExtraTabs, so a button's child index is also its tab index.
     */
    private RadioGroup tabGroup;

    /**
     * The three fixed tab buttons: selectInitialTab checks them, and updateTabVisibility shows or
     * hides the files and to-do buttons.
     */
    private RadioButton chatButton;
    private RadioButton filesButton;
    private RadioButton todoButton;

    /**
     * Created lazily by createTabFragment, or recovered by tag in onCreate after recreation; it
     * stays null until then, so every use checks for null first.
     */
    private ChatFragment chatFragment;
    /**
     * Whether the binder has an owner delegate, as the presenter last told.
     */
    protected boolean hasOwnerDelegate;
    /**
     * Both tab fragments follow the same lazy creation and recovery as chatFragment; filesFragment
     * must exist before the create-folder action (id 0) can do anything.
     */
    private TodoFragment todoFragment;
    private FilesFragment filesFragment;

    private int initialTab = 0;

    /**
     * Watched for changes in its top edge, which are reported to MeetState's size listener.
     */
    private View contentView;

    /**
     * Null when no ChatController is registered for this board; isAddFileAvailable then treats
     * file adding as allowed by configuration.
     */
    private ChatConfig chatConfig;
    /**
     * Looked up in ActionListenerManager by board id under the key "ChatController"; when set, its
     * listeners can take over opening a to-do or handling deletion.
     */
    private ChatControllerImpl chatController;
    /**
     * Written only by onTodoEnabledChanged and read by updateTabVisibility to show or hide the
     * to-do button.
     */
    private boolean todoEnabled;

    /**
     * The tab fragment now shown in content_container; switchTab hides it before it shows or adds
     * the next one.
     */
    private Fragment currentFragment;
    /**
     * Non-null while the import progress dialog is up; it is also the key hideUploadProgress
     * passes to dismissByListener, and the dialog's doPostExecute resets it.
     */
    private MXAlertDialog.DialogCallback importDialogListener = null;
    /**
     * Selected tab index: 0 chat, 1 files, 2 to-do, 3 and above an extra tab at that child index
     * of tabGroup.
     */
    int mSelectedTab = 0;
    /**
     * Entity unwrapped from the "UserBinderVO" argument in onCreate; its board id keys the
     * controller lookup, the notification clearing and the entities this fragment opens.
     */
    protected UserBoard binder;

    /**
     * To-do passed in the arguments under "BinderTodoVO"; initViews opens it once the initial tab
     * is selected, and onDestroy clears it.
     */
    private BinderTodo todoVO = null;
    private Boolean openTodoDetail = true;

    /**
     * Ids asked for before ready is true; refreshToolbar replays them. Only the latest id of each
     * kind is kept, since a later call overwrites an earlier one.
     */
    private String pendingFeedId = null;
    private String pendingPageId = null;
    private String pendingTodoId = null;
    /**
     * Becomes true in refreshToolbar and never goes back to false in this class.
     */
    private boolean ready = false;
    String mCurrentFragmentTag;

    // Retries attaching the listener until the todo list fragment is available.
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                if(todoFragment != null && todoFragment.getTodoListFragment() != null) {
                    todoFragment.getTodoListFragment().setListener(BinderFragment.this);
                }else{
                    handler.sendEmptyMessageDelayed(0,1000);
                }
            }
        }
    };
    /**
     * Returning true here means onCreateView always takes the themed branch unless a subclass
     * returns false.
     */
    protected boolean isContainerMode() {
        return true;
    }

    @Override
    public void openTargetBinder(final UserBoard binderVO) {
        if (binderVO == null) {
            Log.e(CLASS_NAME, "openTargetBinderAfterCopied(), target binder is null");
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(SdkDelegate.getString(R.string.do_you_want_to_jump_to_the_destination_binder))
                .setPositiveButton(R.string.Jump, this)
                .setNegativeButton(org.apache.commons.lang3.StringUtils.capitalize(org.apache.commons.lang3.StringUtils.lowerCase(getString(R.string.NO))), this);
        Bundle args = new Bundle();
        BinderItemVo itemVO = new BinderItemVo();
        itemVO.loadFrom(binderVO);
        args.putParcelable("UserBinderVO", Parcels.wrap(itemVO));
        builder.putArguments(args);
        // The dialog tag is what onClickPositive matches on to tell this dialog from the
        // replace-file one.
        super.showDialog(builder.build(), KEY_DIALOG_JUMP_TO_BINDER);
    }


    @Override
    public void showReplaceFileDialog(String title, String actionId) {
        String msg = SdkDelegate.getFormattedString(R.string.a_file_name_has_already_been_shared_in_this_conversation, new Object[]{title});
        Bundle args = new Bundle();
        args.putString(KEY_BINDER_ACTION_ID, actionId);
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this.getActivity());
        builder.setTitle(R.string.Replace_title)
                .setMessage(msg)
                .setPositiveButton(R.string.Replace, this)
                .setNeutralButton(getString(R.string.Keep_both).toUpperCase(), this)
                .setNegativeButton(getString(R.string.Cancel).toUpperCase(), this)
                .putArguments(args);

        super.showDialog(builder.build(), KEY_DILAOG_REPLACE_FILE);
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        if (KEY_DIALOG_JUMP_TO_BINDER.equals(tag)) {
            Parcelable parcelable = dialog.getArguments().getParcelable("UserBinderVO");
            Intent intent = new Intent(IntentActions.ACTION_OPEN_BINDER);
            intent.putExtra("UserBinderVO", parcelable);
            android.support.v4.content.LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);
        }else if(KEY_DILAOG_REPLACE_FILE.equals(tag)) {
            String actionId = dialog.getArguments().getString(KEY_BINDER_ACTION_ID);
            // Without an action id the presenter has nothing to match the answer to, so the click
            // is dropped.
            if (TextUtils.isEmpty(actionId)) {
                return;
            }

            if (presenter != null) {
                presenter.handleActionCallback(actionId, 0);
            }
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
        super.onClickNegative(dialog);

        if (KEY_DILAOG_REPLACE_FILE.equals(dialog.getTag())) {
            String actionId = dialog.getArguments().getString(KEY_BINDER_ACTION_ID);
            if (TextUtils.isEmpty(actionId)) {
                return;
            }

            if (presenter != null) {
                presenter.handleActionCallback(actionId, 2);
            }
        }
    }

    @Override
    public void onClickNeutral(AlertDialogFragment dialog) {
        super.onClickNeutral(dialog);

        if (KEY_DILAOG_REPLACE_FILE.equals(dialog.getTag())) {
            String actionId = dialog.getArguments().getString(KEY_BINDER_ACTION_ID);
            if (TextUtils.isEmpty(actionId)) {
                return;
            }

            if (presenter != null) {
                presenter.handleActionCallback(actionId, 1);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        binder = getBinderVO().toEntity();
        if(binder != null) {
            SdkDelegate.getInstance().setUserProfile(binder);
        }

        FragmentManager fm = super.getChildFragmentManager();
        // After recreation the child FragmentManager already holds the tab fragments; finding them
        // by the same tags switchTab uses keeps the fields on those live instances, so
        // createTabFragment does not build duplicates.
        if (savedInstanceState != null) {

            Fragment chatFrg = fm.findFragmentByTag(getTabFragmentName(CHAT_PAGE));
            if (chatFrg instanceof ChatFragment) {
                chatFragment = (ChatFragment) chatFrg;
            }

            Fragment todoFrg = fm.findFragmentByTag(getTabFragmentName(TODO_PAGE));
            if (todoFrg instanceof TodoFragment) {
                todoFragment = (TodoFragment) todoFrg;
            }

            Fragment filesFrg = fm.findFragmentByTag(getTabFragmentName(FILES_PAGE));
            if (filesFrg instanceof FilesFragment) {
                filesFragment = (FilesFragment) filesFrg;
            }

        }

        // Whatever fragment is already in the container becomes current, so switchTab hides it on
        // the next switch; on a fresh start this is null.
        currentFragment = fm.findFragmentById(R.id.content_container);
        Icepick.restoreInstanceState(this, savedInstanceState);

        Log.i(CLASS_NAME, "Open binder: {}", binder.getBoardId());

        // presenter
        presenter = new ConversationPresenterImpl();
        presenter.attachData(binder);

        // On a fresh start "arg_jump_to_tab" wins; without it the target-view argument is used,
        // defaulting to 0 (chat). After recreation this block is skipped and mSelectedTab is left
        // as it stands.
        if (savedInstanceState == null) {
            if (args.containsKey("arg_jump_to_tab")) {
                this.mSelectedTab = args.getInt("arg_jump_to_tab");
            } else {
                this.mSelectedTab = getTargetViewTab();
            }
        }

        if (args.containsKey("BinderTodoVO")) {
            // The "BinderTodoVO" entry is unwrapped as a MemberItemVo and turned into a
            // BinderTodo, the same way updateWithArgs reads it.
            MemberItemVo peer = (MemberItemVo) Parcels.unwrap(args.getParcelable("BinderTodoVO"));
            if (peer != null) {
                this.todoVO = peer.toEntity();
            }
            openTodoDetail = args.getBoolean("arg_open_todo_detail", true);
        }

        NotificationHelper.clearNotificationByBinderId(binder.getBoardId());

    }

    /**
     * Returns null when the fragment has no arguments; otherwise the binder item wrapped under
     * "UserBinderVO".
     */
    public BinderItemVo getBinderVO() {
        if (getArguments() == null) {
            return null;
        }

        return (BinderItemVo) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
    }

    @Override
    public void onStart() {
        super.onStart();
        if(binder != null) {
            SdkDelegate.getInstance().setUserProfile(binder);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        SdkDelegate.getInstance().setUserProfile((UserBoard) null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.todoVO = null;
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Icepick stores this fragment's annotated fields so onCreate can restore them with
        // restoreInstanceState.
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (AppUtils.isTablet(getActivity()) || isContainerMode()) {
            LayoutInflater tabletInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MXTheme));
            this.mRootView = tabletInflater.inflate(R.layout.fragment_binder, container, false);
        } else {
            this.mRootView = inflater.inflate(R.layout.fragment_binder, container, false);
        }

        return mRootView;
    }


    /**
     * Appends one button per extra tab after the fixed ones, with the ChatTab stored under
     * tag_key_1 so getTabFragmentName and createTabFragment can find its fragment by child index.
     * Does nothing when there is no controller or its list is empty.
     */
    private void updateExtraTabs() {
        if (this.chatController !=null && this.chatController.getExtraTabs() != null && !chatController.getExtraTabs().isEmpty()) {
            List<ChatController.ChatTab> chatTabs = this.chatController.getExtraTabs();
            for(ChatController.ChatTab chatTab:chatTabs) {
                // A tab whose title resource id is 0 is labelled with R.string.Other.
                int titleId = R.string.Other;
                if (chatTab.getTitleResId() != 0) {
                    titleId = chatTab.getTitleResId();
                }
                RadioButton extraTabBtn = (RadioButton)LayoutInflater.from(getContext())
                        .inflate(R.layout.layout_binder_tabbutton, null);
                LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1.0f;
                layoutParams.gravity = Gravity.CENTER;
                extraTabBtn.setText(titleId);
                extraTabBtn.setLayoutParams(layoutParams);
                // The plain tag 0 is read back as an int in onCheckedChanged and added to the
                // child's position, so an extra tab's index equals its position in the group.
                extraTabBtn.setTag(0);
                extraTabBtn.setTag(R.id.tag_key_1, chatTab);
                if (tabGroup != null) {
                    tabGroup.addView(extraTabBtn);
                }
            }

            if (chatTabs != null) {
                if (!chatTabs.isEmpty()) {
                    // Every child, fixed buttons included, gets weight 1 and zero width, so all
                    // tabs share the width equally; with three fixed and two extra tabs each takes
                    // a fifth.
                    for(int i = 0;i < tabGroup.getChildCount();i++){
                        View child = tabGroup.getChildAt(i);
                        LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.weight = 1.0f;
                        layoutParams.gravity = Gravity.CENTER;
                        child.setLayoutParams(layoutParams);
                    }
                    tabGroup.invalidate();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.tabGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        this.chatButton = (RadioButton) view.findViewById(R.id.btn_chat);
        this.filesButton = (RadioButton) view.findViewById(R.id.btn_files);
        this.todoButton = (RadioButton) view.findViewById(R.id.btn_todo);
        this.tabGroup.setOnCheckedChangeListener(this);
        this.contentView = view.findViewById(R.id.content);
        this.contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Reports only when the top edge moves, passing the top relative to the parent and
                // the view's y position on screen.
                if (top != oldTop) {
                    if (MeetState.getSizeListener() != null) {
                        int[] location = new int[2];
                        contentView.getLocationOnScreen(location);
                        int offset = location[1];
                        MeetState.getSizeListener().onSizeChanged(top, offset);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBoardId(), "ChatController");
        if (this.chatController != null) {
            this.chatConfig = chatController.getChatConfig();
        }

        if (this.chatConfig != null) {
            // With tabs disabled the whole radio group is hidden; the tab fragments can still be
            // shown through switchTab.
            if (!chatConfig.isTabsEnabled()) {
                this.tabGroup.setVisibility(View.GONE);
            }
        }

        updateExtraTabs();

        // Fragments recovered in onCreate get this fragment set as their listener again here.
        if(this.chatFragment != null) {
            this.chatFragment.setListener(this);
        }

        if(this.todoFragment != null) {
            Fragment listContainer = todoFragment.getChildFragmentManager().findFragmentById(R.id.todo_list_container);
            if(listContainer instanceof TodoListFragment) {
                ((TodoListFragment)listContainer).setListener(this);
            }
        }

        if (this.presenter != null) {
            this.presenter.attachView(this);
        }
    }

    @Override
    public void initViews(){
        selectInitialTab();

        if (todoVO != null && openTodoDetail) {
            openTodo(todoVO);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.btn_chat) {
            switchTab(0);
        } else if (checkedId == R.id.btn_files) {
            switchTab(1);
        } else if (checkedId == R.id.btn_todo) {
            switchTab(2);
        } else {
            int index = 0;
            int offset = 0;
            for(;index < group.getChildCount();index++) {
                RadioButton button = (RadioButton)group.getChildAt(index);
                if (button.isChecked()) {
                    switchTab(offset + (int)button.getTag());
                    break;
                }
                offset++;
            }
        }
    }

    /**
     * An index of -1 is ignored. Otherwise the current tab is hidden and the target is shown if it
     * is already added under its tag, or created and added with its class's simple name as tag,
     * which is the same name getTabFragmentName returns.
     */
    private void switchTab(int index) {
        if (index == -1) {
            return;
        }

        // The keyboard is hidden first so it does not stay open over the next tab.
        NavigationUtils.hideKeyboard(getActivity());

        this.mSelectedTab = index;
        Log.i(CLASS_NAME, "Switch to tab: {}", this.mSelectedTab);
        FragmentManager manager = this.getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment frg = null;
        String tag = getTabFragmentName(index);
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }

        frg = manager.findFragmentByTag(tag);
        if (frg != null && frg.isAdded()) {
            if (frg.isAdded()) {
                transaction.show(frg);
            }
        } else {
            frg = createTabFragment(index);
            transaction.add(R.id.content_container, frg, frg.getClass().getSimpleName());
        }

        currentFragment = frg;
        // commitAllowingStateLoss lets a switch made after the state is saved go through without
        // an exception, at the cost of not surviving a restore.
        transaction.commitAllowingStateLoss();

    }

    /**
     * Only checks a button; the tab itself is shown by onCheckedChanged. For index 3 and above the
     * child is checked only if it exists, so mSelectedTab 4 with four children checks nothing and
     * no tab appears.
     */
    private void selectInitialTab() {
        Log.i(CLASS_NAME, "The initial selected tab is: {}", this.mSelectedTab);
        if (this.mSelectedTab == 1) {
            filesButton.setChecked(true);
        } else if (this.mSelectedTab == 0) {
            chatButton.setChecked(true);
        } else if (this.mSelectedTab == 2) {
            todoButton.setChecked(true);
        } else if (this.mSelectedTab >= 3) {
            int count = tabGroup.getChildCount();
            if (this.mSelectedTab < count) {
                RadioButton button = (RadioButton)tabGroup.getChildAt(this.mSelectedTab);
                button.setChecked(true);
            }
        }
    }

    /**
     * Both the presenter and the chat config must allow it; without a config only the presenter
     * decides, and without a presenter the answer is false.
     */
    private boolean isAddFileAvailable() {

        boolean isChatConfigAvailable = true;
        if (this.chatConfig != null) {
            isChatConfigAvailable = this.chatConfig.isAddFileEnabled();
        }

        boolean isPresenterAvailable = false;
        if (presenter != null) {
            isPresenterAvailable = presenter.canAddFile();
        }

        return isPresenterAvailable && isChatConfigAvailable;
    }

    @Override
    public void onAddFileAction(int actionId, View view, Bundle args) {
        if (super.getArguments() == null) {
            super.setArguments(new Bundle());
        }
        if (super.getArguments().containsKey("BinderFolderVO")) {
            super.getArguments().remove("BinderFolderVO");
        }
        super.getArguments().putAll(args);
        // Null when the new args carried no folder; the actions below that use it then work in the
        // binder's root.
        BinderFolder folder = getBinderFolder();
        // Each numeric action id picks one handler: 120 copies from another binder, 320 and 330
        // capture a photo or video, 300 and 310 pick photos or videos from the device.
        if (120 == actionId) {
            openSelectBinder();
        } else if (320 == actionId) {
            takePhoto();
        } else if (330 == actionId) {
            takeVideo();
        } else if (300 == actionId) {
            // When the app-in-container feature is off, pickPhotos gets true and uses the
            // activity-based picker with request code 7; otherwise the fragment-only picker with
            // code 2 is used.
            boolean useInternalIntent = !FeatureFlags.getInstance().isEnabled(R.bool.enable_app_in_container);
            pickPhotos(useInternalIntent);
        } else if (310 == actionId) {
            pickVideos();
        } else if (70 == actionId) {
            String fromType = args.getString("REQUEST_FROM");
            // The whiteboard is named "Whiteboard" plus "_" and a timestamp and sized to the
            // screen; from chat it goes to the root (null folder), from files into the current
            // folder, and any other origin creates nothing.
            String name = SdkDelegate.getString(R.string.Whiteboard) + "_" + TimeUtils.currentTimeStamp(this.getActivity());
            int[] screenDims = AppUtils.getScreenSize(this.getActivity().getApplication());
           if (presenter != null) {
               if ("CHAT".equals(fromType)) {
                   presenter.createPage(null, screenDims[0], screenDims[1], name);
               } else if ("FILES".equals(fromType)) {
                   presenter.createPage(folder, screenDims[0], screenDims[1], name);
               }
           }
        } else if (60 == actionId) {
            String fromType = args.getString("REQUEST_FROM");
            if ("CHAT".equals(fromType)) {
                // The web note editor starts from the picker fragment with request code 300, in
                // the root from chat or in the current folder from files.
                WEditorFragment.launchCreateWebNote(this.getActivity(), this.getPickerFragment(), 300, null, binder);
            } else if ("FILES".equals(fromType)) {
                WEditorFragment.launchCreateWebNote(this.getActivity(), this.getPickerFragment(), 300, folder, binder);
            }
        } else if (130 == actionId) {
            // The desktop selection request code 145 is stored before the agent login screen
            // starts.
            DesktopSelection.setRequestCode(145);
            NavigationUtils.startStackActivity(this.getActivity(), FragmentTypes.getActivityClass(2), AgentLoginFragment.class.getName(), null);
        } else if (40 == actionId) {
            openLocalStorage();
        } else if (80 == actionId) {
            String fromType = args.getString("REQUEST_FROM");
            if ("CHAT".equals(fromType)) {
                WebClipFragment.launchInBinder(this.binder, null);
            }else if ("FILES".equals(fromType)) {
                WebClipFragment.launchInBinder(this.binder, folder);
            }
        } else if (500 == actionId) {
            // The presenter can take over the "more files" action by returning true; otherwise the
            // repository screen opens with the same args.
            if (presenter.handleMoreFilesAction(this.getActivity(), folder)) {
                return;
            }
            NavigationUtils.startStackActivity(this.getActivity(), FragmentTypes.getActivityClass(8), RepositoryFragment.class.getName(), args);
        } else if (110 == actionId) {
            // When a meet bundle listener is registered the binder is handed to it and the
            // location picker does not open.
            if (MeetState.getBundleListener() != null && binder != null) {
                MeetState.getBundleListener().openBinder(this.binder.getBoardId(), null);
                return;
            }
            openLocation();
        } else if (90 == actionId) {
            if (chatFragment != null) {
                chatFragment.setToDoMode();
            }
        } else if (50 == actionId) {
            startBinderClip();
        } else if (actionId == 0) {
            if (filesFragment != null) {
                filesFragment.showCreateFolderDialog();
            }
        } else if (100 == actionId) {
            openLocalContact();
        } else if (10 == actionId) {
            scanDoc();
        } else {
            ScreenProvider screenProvider = SdkDelegate.getInstance().getMeetSdkDelegate();
            if (screenProvider != null) {
                ItemListContract searchScreen = screenProvider.getSearchScreen();
                if (searchScreen != null) {
                    Bundle newArgs = new Bundle();
                    newArgs.putString("downloads", SdkDelegate.getInstance().getAppDataFolder());
                    String fromType = args.getString("REQUEST_FROM");
                    newArgs.putString("REQUEST_FROM", fromType);
                    newArgs.putBoolean("flattened", false);
                    if ("FILES".equals(fromType)) {
                        newArgs.putParcelable("BinderFolderVO", this.getArguments().getParcelable("BinderFolderVO"));
                    }

                    searchScreen.openItem(this.getActivity(), actionId, newArgs);
                }
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        if (mSelectedTab == CHAT_PAGE) {
            if (this.chatFragment != null) {
                handled = chatFragment.closeOpenPanels();
            }
        } else if (mSelectedTab == FILES_PAGE) {
            if (filesFragment != null) {
                handled = filesFragment.handleBackPressed();
            }
        }

        Fragment todoDetail = FragmentUtils.findFragmentByTag(this.getChildFragmentManager(), TODO_DETAIL_FRAGMENT_TAG);
        if (todoDetail != null && !todoDetail.isHidden()) {
            FragmentUtils.hideFragmentWithAnimation(this.getChildFragmentManager(), todoDetail, R.anim.push_bottom_out);
            return true;
        }


        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        ActivityResultHelper.handleActivityResult(getActivity(), this, requestCode, resultCode, data);

        switch (requestCode) {
            // Invitees returned by the invite screen are passed to the presenter.
            case 124:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    InviteesVO invitees = data.getParcelableExtra(InviteesVO.KEY);
                    if (presenter != null) {
                        presenter.inviteMembers(invitees);
                    }
                }
                break;
            // The calendar result carries a meet item; the "join_meer_flag" extra chooses between
            // joining it and starting the scheduled meet.
            case 133:
                Bundle bundle = data.getExtras();
                boolean joinMeeting = data.getBooleanExtra("join_meer_flag", false);
                if (presenter != null) {
                    BinderItemVo meetVO = (BinderItemVo)Parcels.unwrap(bundle.getParcelable("arg_meet_from_calendar"));
                    if (meetVO != null) {
                        if (joinMeeting) {
                            presenter.joinMeet(meetVO.toEntity());
                        } else {
                            presenter.startScheduledMeet(meetVO.toEntity());
                        }
                    }
                }
                break;
            // Request 135 is the one openLocalContact starts; the returned uri is resolved to a
            // file path and uploaded under that file's name, and a uri with no path is skipped.
            case 135:
                Uri uri = data.getData();
                String path = FilePathUtils.getPath(getActivity(), uri);
                if (path != null) {
                    File file = new File(path);
                    if (presenter != null && file != null) {
                        presenter.uploadFileWithName(getBinderFolder(), path, file.getName());
                    }
                }
                break;
            // The document scanner returns its output path in "file_name"; with no path the method
            // returns without uploading.
            case 2012:
            {
                String docPath = null;
                if (data != null) {
                    docPath = data.getStringExtra("file_name");
                }

                Log.d(CLASS_NAME, "Doc Scan file created: " + docPath);
                if (TextUtils.isEmpty(docPath)) {
                    return;
                }

                if (presenter != null) {
                    File file = new File(docPath);
                    presenter.uploadFileWithName(getBinderFolder(), file.getPath(), file.getName());
                }
                break;
            }
            // Request 132 is the system picker from openLocalStorage. The name comes from the
            // content resolver's display name or the file uri's last segment; a display name
            // "a/b/report.pdf" becomes "report.pdf". The content is copied into the SDK data
            // folder and that copy is uploaded.
            case 132:
            {
                Uri pickedUri = data.getData();
                String fileName = null;

                if (pickedUri != null) {
                    if (ContentResolver.SCHEME_CONTENT.equals(pickedUri.getScheme())) {
                        fileName = FileUriUtil.getDisplayName(pickedUri, getContext().getContentResolver());
                        if (fileName != null && fileName.contains(File.separator)) {
                            String[] array = fileName.split(File.separator);
                            fileName = array[array.length - 1];
                        }
                    } else if ("file".equals(pickedUri.getScheme())) {
                        fileName = pickedUri.getLastPathSegment();
                    }

                    fileName = toBaseFileName(fileName);
                    if (fileName == null) {
                        Log.d(CLASS_NAME, "use UUID as file name");
                        // When no usable name is left, a random UUID string is used so the copy
                        // still gets a file name.
                        fileName = UUID.randomUUID().toString();
                    }

                    File file = new File(BinderSdk.getSdk().getDataFolder(), fileName);
                    FileHelper.copyUriToFile(getContext(), pickedUri, file);

                    Log.d(CLASS_NAME, "pick file, uri=" + pickedUri + ", name=" + file.getName());

                    presenter.uploadFileWithName(getBinderFolder(), file.getPath(), file.getName());
                }

                break;

            }

        }
    }


    /**
     * Keeps only the final path element and rejects "", "." and "..", so the copy is created
     * directly in the data folder. For example "../x.txt" gives "x.txt", and "name/.." gives ".."
     * and so null.
     */
    private static String toBaseFileName(String name) {
        if (name == null) {
            return null;
        }
        String base = new File(name).getName();
        if (base.isEmpty() || ".".equals(base) || "..".equals(base)) {
            return null;
        }
        return base;
    }

    /**
     * Opens the flow detail with false as the last argument; openItemDetail uses the overload that
     * also passes openDirectly.
     */
    public void openFlowDetail(BinderFlow flow) {
        Log.i(CLASS_NAME, "openFlowDetail: flow={}", flow);

        FragmentTypes.openFlowDetail(this.getContext(), flow, false);
    }

    @Override
    public void showCallError() {
        NavigationUtils.showCallError(getContext());
    }

    public static final String TODO_DETAIL_FRAGMENT_TAG = "todo_detail_fragment_tag";
    private static final int CHAT_PAGE = 0;
    private static final int FILES_PAGE = 1;
    private static final int TODO_PAGE = 2;
    private static final String KEY_DIALOG_JUMP_TO_BINDER = "jump_to_target_binder";
    private static final String KEY_DILAOG_REPLACE_FILE = "replace_file";
    private static final String KEY_BINDER_ACTION_ID = "action_id";


    @Override
    public void onClose() {
        closeTodoDetail();
    }

    /**
     * Returns true only when a visible to-do detail was found and hidden; onBackPressed does the
     * same check inline.
     */
    public boolean closeTodoDetail() {
        Fragment todoDetail = FragmentUtils.findFragmentByTag(this.getChildFragmentManager(), TODO_DETAIL_FRAGMENT_TAG);
        if (todoDetail != null && !todoDetail.isHidden()) {
            FragmentUtils.hideFragmentWithAnimation(this.getChildFragmentManager(), todoDetail, R.anim.push_bottom_out);
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The scan intent is limited to this app's own package, so only its scanner can answer; the
     * result returns as request 2012.
     */
    private void scanDoc() {
        Log.d(CLASS_NAME, "scanDoc()");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.requestPermission(activity, 20290, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int perCode) {
                Intent intent = new Intent("com.belrazo.action.SCAN_DOC");
                intent.setPackage(getActivity().getPackageName());
                startActivityForResult(intent, 2012);
            }
        });
    }

    /**
     * Orientation is locked before the camera starts and unlocked in onPhotoTaken. The capture is
     * started from getPickerFragment, so the result reaches the parent fragment when there is one.
     */
    private void takePhoto() {
        Log.d(CLASS_NAME, "takePhoto()");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.requestPermission(activity, 20170, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                AppUtils.setOrientationLocked(true, getActivity());
                MediaCaptureUtils.startImageCapture(getPickerFragment(), 3);
            }
        });
    }

    /**
     * Same locking as takePhoto; onVideoTaken releases the lock.
     */
    private void takeVideo() {
        Log.d(CLASS_NAME, "takeVideo()");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.requestPermission(activity, 20171, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                AppUtils.setOrientationLocked(true, getActivity());
                MediaCaptureUtils.startVideoCapture(getPickerFragment(), 6);
            }
        });
    }

    /**
     * The flag only chooses which MediaPicker call and request code is used once storage
     * permission is granted.
     */
    private void pickPhotos(final boolean inAppContainer) {
        Log.d(CLASS_NAME, "pickPhotos()");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.requestPermission(activity, 20151, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int perCode) {
                if (inAppContainer) {
                    MediaPicker.pickPhotos(getActivity(), getPickerFragment(), 7);
                } else {
                    MediaPicker.pickPhotos(getPickerFragment(), 2);
                }
            }
        });

    }

    private void pickVideos() {
        Log.d(CLASS_NAME, "pickVideos()");

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.requestPermission(activity, 20152, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int perCode) {
                MediaPicker.pickVideos(getPickerFragment(), 5);
            }
        });


    }

    /**
     * Opens the binder chooser for copying files in, with action id 121, showing the current
     * binder and its files but no create-binder option; the current binder item and folder are
     * passed along.
     */
    private void openSelectBinder() {
        if (binder == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("sourceBoardId", binder.getBoardId());
        args.putBoolean("show_files", true);
        args.putBoolean("show_create_binder", false);
        args.putBoolean("show_current_binder", true);
        args.putBoolean("show_binder_directly", true);
        args.putInt("action_id", 121);
        args.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
        args.putParcelable("BinderFolderVO", getArguments().getParcelable("BinderFolderVO"));
        NavigationUtils.startStackActivity(this.getActivity(), FragmentTypes.getActivityClass(8), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
    }


    @Override
    public void showNewDocument(BinderFile document) {
        if (document == null || document.getFirstPage() == null || document.getFirstPage().getPageType() != 0) {
            return;
        }

        Binder uBinder = new Binder();
        uBinder.setObjectId(binder.getBoardId());
        FragmentTypes.openEntity(this.getActivity(), uBinder, document);
    }

    @Override
    public void showUploadProgress() {
        if (importDialogListener == null) {
            importDialogListener = new MXAlertDialog.DialogCallback() {
                @Override
                public void doPostExecute() {
                    importDialogListener = null;
                }
            };
        }
        MXAlertDialog.showSimpleMessageDialog(getActivity(),
                getString(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation),
                importDialogListener);
    }

    @Override
    public void onResult(Message message) {
        handleMediaResult(message);
    }

    // Dispatches picked or captured media by the kind carried in arg1.
    private void handleMediaResult(Message message) {
        // Only message 1012 with data is handled. arg1 picks the handler: 4 picked videos, 5 a
        // taken video, 1 or 6 a taken photo, 2 picked photos, 8 a location; other values are
        // ignored.
        if (message.what == 1012 && message.getData() != null) {
            if (message.arg1 == 4) {
                onVideosPicked((MediaInfo.VideoInfo) message.obj);
            } else if (message.arg1 == 5) {
                onVideoTaken((MediaInfo.VideoInfo) message.obj);
            } else if (message.arg1 != 1 && message.arg1 != 6) {
                if (message.arg1 == 2) {
                    onPhotosPicked((List<MediaInfo.ImageInfo>) message.obj);
                } else if (message.arg1 == 8) {
                    onGeoLocationPicked((MediaInfo.ImageInfo) message.obj);
                }
            } else {
                onPhotoTaken((MediaInfo.ImageInfo) message.obj);
            }
        }
    }

    /**
     * A video that came only as a uri is first copied into the SDK data folder and the uri
     * cleared, so the presenter always receives a file path. The folder is used only for requests
     * from the files tab.
     */
    private void onVideosPicked(MediaInfo.VideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        Log.d(CLASS_NAME, "onPickVideos() - succeed");
        BinderFolder folder = "FILES".equals(getRequestFrom()) ? getBinderFolder() : null;
        if (TextUtils.isEmpty(videoInfo.path) && videoInfo.uri != null) {
            videoInfo.path = FileHelper.copyUriToFile(getContext(), videoInfo.uri, new File(BinderSdk.getSdk().getDataFolder()))
                    .getAbsolutePath();
            videoInfo.uri = null;
        }
        if (presenter != null) {
            presenter.createVideo(videoInfo, folder);
        }
    }

    /**
     * The orientation lock from takeVideo is released before the null check, so a cancelled
     * capture still unlocks it.
     */
    private void onVideoTaken(MediaInfo.VideoInfo videoInfo) {
        AppUtils.setOrientationLocked(false, getActivity());
        if (videoInfo == null) {
            return;
        }
        Log.d(CLASS_NAME, "onTakeVideo() succeed");
        BinderFolder folder = "FILES".equals(getRequestFrom()) ? getBinderFolder() : null;
        if (TextUtils.isEmpty(videoInfo.path) && videoInfo.uri != null) {
            videoInfo.path = FileHelper.copyUriToFile(getContext(), videoInfo.uri, new File(BinderSdk.getSdk().getDataFolder()))
                    .getAbsolutePath();
            videoInfo.uri = null;
        }
        if (presenter != null) {
            presenter.createVideo(videoInfo, folder);
        }
    }

    /**
     * Unlocks orientation first for the same reason as onVideoTaken, then creates one image file
     * in the folder or, from chat, in the root.
     */
    private void onPhotoTaken(MediaInfo.ImageInfo imageInfo) {
        AppUtils.setOrientationLocked(false, getActivity());
        if (imageInfo == null) {
            return;
        }
        Log.d(CLASS_NAME, "onTakePhoto() succeed");
        String fromType = getRequestFrom();
        BinderFolder folder = null;
        if ("FILES".equals(fromType)) {
            folder = getBinderFolder();
        }
        if (presenter != null) {
            presenter.createImageFile(imageInfo, folder);
        }
    }

    /**
     * One image becomes a single file; any other count, an empty list included, goes to
     * createImagesWithGroup, so three pictures upload as one group.
     */
    private void onPhotosPicked(List<MediaInfo.ImageInfo> pics) {
        Log.d(CLASS_NAME, "onPickPhotos()");
        if (pics == null) {
            Log.e(CLASS_NAME, "Invalid parameters pics=" + pics);
            return;
        }
        BinderFolder folder = null;
        if ("FILES".equals(getRequestFrom())) {
            folder = getBinderFolder();
        }
        if (pics.size() == 1) {
            MediaInfo.ImageInfo imageInfo = pics.get(0);
            if (presenter != null) {
                presenter.createImageFile(imageInfo, folder);
            }
        } else if (presenter != null) {
            presenter.createImagesWithGroup(pics, folder);
        }
    }

    /**
     * Null when there are no arguments; onAddFileAction stores the origin here before a picker
     * starts.
     */
    private String getRequestFrom() {
        if (super.getArguments() == null) {
            return null;
        }
        return super.getArguments().getString("REQUEST_FROM");
    }

    /**
     * Unwraps the "BinderFolderVO" argument as a FolderItemVo; null when the key is absent.
     */
    private BinderFolder getBinderFolder() {
        return super.getArguments().containsKey("BinderFolderVO")
                ? ((FolderItemVo) Parcels.unwrap(super.getArguments().getParcelable("BinderFolderVO"))).toEntity()
                : null;
    }

    @Override
    public void openTodoItem(AbsTodo item, boolean openDirectly) {
        if (chatController != null && chatController.getOpenTodoActionListener() != null) {
            chatController.getOpenTodoActionListener().onAction(null, new TodoImpl(item));
            return;
        }
        openItemDetail(item, openDirectly);
    }

    /**
     * A to-do picked in the to-do tab's list.
     */
    @Override
    public void onItemSelected(AbsTodo todo, boolean openDirectly) {
        openTodoItem(todo, openDirectly);
    }

    public boolean openTodo(AbsTodo item) {
        return openItemDetail(item, false);
    }

    public boolean openItemDetail(AbsTodo item, boolean openDirectly) {
        BusEvent event = new BusEvent(108);
        event.setData(item);
        Bundle extras = new Bundle();
        extras.putInt("arg_start_from_tag", 2);
        event.setExtras(extras);
        BusProvider.getBus().post(event);
        Bundle args = new Bundle();
        if (item instanceof BinderTodo) {
            MemberItemVo todoItemVo = new MemberItemVo();
            todoItemVo.loadFrom((BinderTodo) item);
            args.putParcelable("BinderTodoVO", Parcels.wrap(todoItemVo));
            args.putBoolean("extra_need_clear_focus_for_edittext", true);
            NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8), TodoDetailFragment.class.getName(),
                    args, TodoDetailFragment.FRAGMENT_TAG);
        } else if (item instanceof BinderFlow) {
            FlowItemVo flowItemVo = new FlowItemVo();
            BinderFlow flow = (BinderFlow) item;
            flowItemVo.loadFrom(flow);
            args.putParcelable("BinderFlowVO", Parcels.wrap(flowItemVo));
            FragmentTypes.openFlowDetail(getActivity(), flow, false, openDirectly);
        }
        return false;
    }

    @Override
    public void openTodoComments(BinderTodo todo) {
        Bundle args = new Bundle();
        args.putString("todo_id", todo.getId());
        args.putString("todo_object_id", todo.getObjectId());
        args.putString("binder_id", todo.getBinderId());
        args.putBoolean("openKeyboard", false);
        NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8), TodoCommentsFragment.class.getName(),
                args);
    }

    @Override
    public void showTodo(BinderTodo todo) {
        if (todo != null && binder != null && todo.getBinderId().equals(binder.getBoardId())) {
            openTodo(todo);
            return;
        }
        Log.w(CLASS_NAME, "scrollToFeed: not this binder, skip!");
    }

    @Override
    public void closeBinder() {
        if (AppUtils.isPhone(getActivity())) {
            getActivity().finish();
        }
    }

    /**
     * The binder changed: the chat tab shows its feeds again. The header of the full screen
     * (DefaultBinderFragment) refreshes itself as well.
     */
    public void refreshBinderView() {
        if (chatFragment != null) {
            chatFragment.refreshList();
        }
    }

    /**
     * The binder became read-only, or writable again: the chat's message box follows.
     */
    @Override
    public void setEditable(boolean editable) {
        if (chatFragment != null) {
            chatFragment.setBinderActive(editable);
        }
    }

    /**
     * The binder has an owner delegate; its settings screen then tells so.
     */
    @Override
    public void showOwnerDelegate() {
        hasOwnerDelegate = true;
    }

    @Override
    public void hideOwnerDelegate() {
        hasOwnerDelegate = false;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    private int getTargetViewTab() {
        if (getArguments() == null) {
            return 0;
        }
        return getArguments().getInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
    }

    /**
     * Calls switchTab directly, so the checked radio button does not change. A missing target view
     * gives 0, the chat tab. A feed is posted as bus event 128, a to-do is opened, and
     * "extra_open_in_binder" is copied into this fragment's arguments before the chat reloads
     * them.
     */
    public void updateWithArgs(Bundle extras) {
        if (extras == null) {
            Log.e(CLASS_NAME, "updateWithArgs extras is null");
            return;
        }
        switchTab(extras.getInt("@BELRAZO_BINDER_TARGET_VIEW@"));
        NoteItemVo feedItemVo = (NoteItemVo) Parcels.unwrap(extras.getParcelable("BinderFeedVO"));
        if (feedItemVo != null) {
            Feed feed = feedItemVo.toEntity();
            BusEvent event = new BusEvent(feed, 128);
            BusProvider.getBus().post(event);
        }
        MemberItemVo todoItemVo = (MemberItemVo) Parcels.unwrap(extras.getParcelable("BinderTodoVO"));
        if (todoItemVo != null) {
            BinderTodo todo = todoItemVo.toEntity();
            if (todo != null) {
                openTodo(todo);
            }
        }
        if (chatFragment != null) {
            if (extras.containsKey("extra_open_in_binder")) {
                getArguments().putParcelable("extra_open_in_binder", extras.getParcelable("extra_open_in_binder"));
            }
            chatFragment.reloadArguments();
        }
    }

    /**
     * The file's name comes from BinderItemUtils' label for the location; it goes into the folder
     * only for files requests.
     */
    private void onGeoLocationPicked(MediaInfo.ImageInfo locationInfo) {
        Log.d(CLASS_NAME, "onGeoLocation()");
        if (locationInfo == null) {
            Log.e(CLASS_NAME, "Invalid parameters location=" + locationInfo);
            return;
        }

        String fromType = getRequestFrom();
        BinderFolder folder = null;
        if ("FILES".equals(fromType)) {
            folder = getBinderFolder();
        }

        String name = BinderItemUtils.getLocationLabel(locationInfo, getActivity());
        if (presenter != null) {
            presenter.createLocationFile(locationInfo, folder, name);
        }
    }

    /**
     * The location picker starts from the picker fragment with request code 10.
     */
    private void openLocation() {
        Log.d(CLASS_NAME, "openLocation()");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.requestPermission(activity, 20180, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int perCode) {
                NavigationUtils.startFragmentForResult(getActivity(), getPickerFragment(), 10, FragmentTypes.getActivityClass(8),
                        LocationFragment.class.getName(), null, null);
            }
        });
    }

    /**
     * With the app-in-container feature on, the system content picker starts with request 132 and
     * onActivityResult copies the pick; otherwise LocalImportFragment opens with the origin and,
     * for files requests, the folder.
     */
    protected void openLocalStorage() {
        Log.d(CLASS_NAME, "openLocalStorage()");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.requestPermission(activity, 20150, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int perCode) {
                if (FeatureFlags.getInstance().isEnabled(R.bool.enable_app_in_container)) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory("android.intent.category.OPENABLE");
                    intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
                    startActivityForResult(intent, 132);
                    return;
                }
                Bundle args = new Bundle();
                Bundle arguments = getArguments();
                if (arguments == null) {
                    arguments = new Bundle();
                }
                String fromType = arguments.getString("REQUEST_FROM");
                args.putString("REQUEST_FROM", fromType);
                if ("FILES".equals(fromType)) {
                    args.putParcelable("BinderFolderVO", arguments.getParcelable("BinderFolderVO"));
                }
                NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8),
                        LocalImportFragment.class.getName(), args);
            }
        });
    }

    /**
     * The contact picker starts only when some activity resolves the intent; its result returns as
     * request 135.
     */
    protected void openLocalContact() {
        Log.d(CLASS_NAME, "openLocalContact()");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.requestPermission(activity, 20130, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int perCode) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setData(ContactsContract.Contacts.CONTENT_URI);
                if (AppUtils.isIntentResolvable(getActivity(), intent)) {
                    startActivityForResult(intent, 135);
                }
            }
        });
    }

    /**
     * After permission, a meet in progress shows the concurrent-audio message and stops, and a
     * front camera id of -1 ends it as well; only then does the clip recorder open for this binder
     * and folder.
     */
    private void startBinderClip() {
        final Context context = getActivity();
        if (context == null) {
            return;
        }
        mPermissionHelper.requestPermission(context, 20140, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int perCode) {
                if (MeetManager.isMeetInProgress()) {
                    MXAlertDialog.showSimpleMessageDialog(SdkDelegate.getContext(),
                            SdkDelegate.getString(R.string.Concurrent_Audio_Device), null);
                    return;
                }
                Log.d(CLASS_NAME, "all permission already granted, prepare binder clip...");
                if (MXCamerasUtil.getFrontCameraId() == -1) {
                    Log.i(CLASS_NAME, "no camera can do binder clip...");
                    return;
                }
                FragmentTypes.openBinderClip(context, binder, getBinderFolder());
            }
        });
    }

    /**
     * Checking the chat button fires onCheckedChanged, which switches to tab 0.
     */
    @Override
    public void selectChatTab() {
        tabGroup.check(R.id.btn_chat);
    }

    @Override
    public void showPage(BinderPage page) {
        Binder uBinder = new Binder();
        uBinder.setObjectId(binder.getBoardId());
        FragmentTypes.openEntity(this.getActivity(), uBinder, page);
    }

    @Override
    public void openCallScreen(BoardMember peer) {
        if (peer == null) {
            Log.w(CLASS_NAME, "navigateToAudioCall: no peer info!");
            return;
        }

        Bundle args = new Bundle();
        args.putParcelable("call_peer_user", new UserImpl(peer));
        FragmentTypes.openCall(this.getActivity(), (Meet) null, args);
    }

    /**
     * Returns the parent fragment when nested, otherwise this one; pickers and captures are
     * started from it, so their results arrive at that fragment.
     */
    private Fragment getPickerFragment() {
        Fragment fragment = getParentFragment();
        return fragment == null ? this : fragment;
    }

    /**
     * Before ready the id is only stored. A digits-only id is treated as a sequence: "42" becomes
     * openItemByType("feed", 42). Any other id is posted as a Feed with this board id as bus event
     * 128.
     */
    public void openFeedById(String feedId) {
        if(!ready) {
            this.pendingFeedId = feedId;
            return;
        }

        this.pendingFeedId = null;

        if (isNumeric(feedId)) {
            openItemByType("feed", Long.valueOf(feedId).longValue());
        } else {
            Feed feed = new Feed();
            feed.setId(feedId);
            feed.setObjectId(binder.getBoardId());
            BusEvent event = new BusEvent(feed, 128);
            BusProvider.getBus().post(event);
        }
    }

    /**
     * Same pending and numeric rules as openFeedById; a non-numeric id opens through showPage.
     */
    public void openPageById(String pageId) {
        if(!ready) {
            this.pendingPageId = pageId;
            return;
        }

        this.pendingPageId = null;

        if (isNumeric(pageId)) {
            openItemByType("page", Long.valueOf(pageId).longValue());
        } else {
            BinderPage page = new BinderPage();
            page.setId(pageId);
            page.setObjectId(binder.getBoardId());
            showPage(page);
        }
    }

    /**
     * Same pending and numeric rules; a non-numeric id opens through showTodoItem, which honours
     * the controller's open-to-do listener.
     */
    public void openTodoById(String todoId) {

        if(!ready) {
            this.pendingTodoId = todoId;
            return;
        }
        this.pendingTodoId = null;

        if (isNumeric(todoId)) {
            openItemByType("todo", Long.valueOf(todoId).longValue());
        } else {
            BinderTodo todo = new BinderTodo();
            todo.setId(todoId);
            todo.setObjectId(binder.getBoardId());
            showTodoItem(todo);
        }
    }

    /**
     * True only for one or more ASCII digits; null, "" and "-5" all give false.
     */
    private boolean isNumeric(String text) {
        if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence)text)) {
            return false;
        }

        return text.matches("[0-9]+");
    }

    @Override
    public void setBinderOptionsVisible(boolean enabled) {
        if (!enabled && this.chatConfig != null) {
            chatConfig.isTabsEnabled();
        }
    }

    @Override
    public void setMembersCount(int progress) {

    }

    @Override
    public void hideUploadProgress() {
        if (importDialogListener != null) {
            MXAlertDialog.dismissByListener(importDialogListener);
        }
    }

    @Override
    public void onBinderChanged(Binder binder) {

    }

    @Override
    public void setTitle(String name) {

    }

    @Override
    public void onBinderDeleted() {
        if (this.chatController != null) {
            if (chatController.getOnChatDeleteEventListener() != null) {
                chatController.getOnChatDeleteEventListener().onEvent(null);
                return;
            }
        }

        if (AppUtils.isPhone(getActivity())) {
            getActivity().finish();
        }
    }

    @Override
    public void showCallMembers(ArrayList<TitleSubtitle> members) {

    }

    @Override
    public void refreshHeader() {

    }

    /**
     * Opens the file browser with an empty bundle; the type argument is not passed on.
     */
    @Override
    public void openFileBrowser(String type) {
        Bundle args = new Bundle();
        FragmentTypes.openFileBrowser(this.getContext(), args);
    }

    @Override
    public void showMeetProgress() {
        ProgressHud.show(getActivity(), SdkDelegate.getString(R.string.Starting));
    }

    @Override
    public void showCallProgress() {
        ProgressHud.show(getActivity(), SdkDelegate.getString(R.string.Connecting));
    }

    @Override
    public void updateBinderView() {

    }

    @Override
    public void showFeed(Feed feed) {
        if (feed != null) {
            BusEvent event = new BusEvent(feed, 128);
            BusProvider.getBus().post(event);
        }
    }

    @Override
    public void showFlow(BinderFlow flowVO) {
        openFlowDetail(flowVO);
    }

    @Override
    public void showTodoItem(AbsTodo todoVO) {
        openTodoItem(todoVO, true);
    }

    @Override
    public void onAddFileChanged(boolean isOpen) {

    }

    @Override
    public void setCoverImage(String value) {

    }

    @Override
    public void openItemByType(String type, long seq) {
        if (seq == -1) {
            seq = getArguments().getLong("feed_sequence", -1);
            type = getArguments().getString("type", "");
        }
        if (seq != -1 && !TextUtils.isEmpty(type)) {
            if (type.equals("flow")) {
                presenter.fetchEntityBySequence("flow", seq);
            } else if (type.equals("todo")) {
                presenter.fetchEntityBySequence("todo", seq);
            } else if (type.equals("feed")) {
                presenter.fetchEntityBySequence("feed", seq);
            } else if (type.equals("page")) {
                presenter.fetchEntityBySequence("page", seq);
            }
        }
    }

    @Override
    public void refreshToolbar() {
        this.ready = true;
        if(pendingFeedId != null) {
            openFeedById(pendingFeedId);
        }
        if(pendingPageId != null) {
            openPageById(pendingPageId);
        }
        if(pendingTodoId != null) {
            openTodoById(pendingTodoId);
        }
    }

    @Override
    public void showError(int errorCode, String message) {
        if (errorCode == 2050) {
            MXAlertDialog.showSimpleMessageDialog(this.getContext(), getString(R.string.file_not_support), null);
        } else if (errorCode == 2040) {
            MXAlertDialog.showSimpleMessageDialog(this.getContext(), getString(R.string.malware_detected), null); // 提示病毒
        }

    }

    @Override
    public void onTodoEnabledChanged(boolean enabled) {
        boolean isPublicBinder = binder.isOrgPublicBoard();
        if (isPublicBinder) {
            this.todoEnabled = false;
        } else {
            this.todoEnabled = enabled && FeatureFlags.getInstance().isEnabled(R.bool.enable_todo) ? true : false;
        }
        this.updateTabVisibility();
    }

    /**
     * The files button follows isAddFileAvailable, so it hides when either the presenter or the
     * chat config refuses file adding.
     */
    private void updateTabVisibility() {
        this.todoButton.setVisibility(todoEnabled ? View.VISIBLE : View.GONE);
        this.filesButton.setVisibility(isAddFileAvailable() ? View.VISIBLE : View.GONE);
    }

    /**
     * Fixed tabs use their class's simple name; an extra tab uses the simple class name of its
     * ChatTab's fragment, and null comes back when the child has no ChatTab.
     */
    private String getTabFragmentName(int index) {
        String name = null;
        switch (index) {
            case CHAT_PAGE:
                name = ChatFragment.class.getSimpleName();
                break;
            case FILES_PAGE:
                name = FilesFragment.class.getSimpleName();
                break;
            case TODO_PAGE:
                name = TodoFragment.class.getSimpleName();
                break;
            default:
                RadioButton button = (RadioButton)tabGroup.getChildAt(index);
                if (button != null && button.getTag(R.id.tag_key_1) != null && button.getTag(R.id.tag_key_1) instanceof ChatController.ChatTab) {
                    name = ((ChatController.ChatTab)button.getTag(R.id.tag_key_1)).getFragment().getClass().getSimpleName();
                }
                break;
        }

        return name;
    }

    /**
     * Existing instances are reused, and only a new fragment gets arguments. Each tab gets this
     * fragment's own arguments bundle, so keys put here are seen by both.
     */
    private Fragment createTabFragment(int index) {
        Fragment fragment = null;
        switch (index) {
            case CHAT_PAGE:
            {
                if (chatFragment == null) {
                    chatFragment = new ChatFragment();
                    Bundle args = getArguments();
                    // A pending non-numeric feed id is written into the chat's arguments as
                    // "BinderFeedVO" and cleared, so the chat opens at that feed and
                    // refreshToolbar does not replay it.
                    if (pendingFeedId != null && !isNumeric(pendingFeedId)) {
                        NoteItemVo note = new NoteItemVo();
                        note.setFeedId(pendingFeedId);
                        note.setBinderId(binder.getBoardId());
                        args.putParcelable("BinderFeedVO", Parcels.wrap(note));
                        pendingFeedId = null;

                    }
                    chatFragment.setArguments(args);
                    Log.i(CLASS_NAME, "First time to init chat fragment");
                }
                this.chatFragment.setUserVisibleHint(true);
                this.chatFragment.setListener(this);
                fragment = this.chatFragment;
                break;
            }


            case FILES_PAGE:
            {
                if (filesFragment == null) {
                    filesFragment = FilesFragment.newInstance();
                    filesFragment.setArguments(getArguments());
                }
                filesFragment.setUserVisibleHint(true);
                fragment = filesFragment;
                break;
            }

            case TODO_PAGE:
            {
                if (todoFragment == null) {
                    todoFragment = new TodoFragment();
                    todoFragment.setArguments(getArguments());
                }

                // The list fragment may not exist yet, so the handler is started to retry
                // attaching the listener every second.
                if(todoFragment.getTodoListFragment() == null){
                    handler.sendEmptyMessageDelayed(0,1000);
                }else {
                    todoFragment.getTodoListFragment().setListener(BinderFragment.this);
                }

                todoFragment.setUserVisibleHint(true);
                fragment = todoFragment;
                break;
            }

            default:
            {
                // An extra tab's fragment comes from the ChatTab stored on its button; without one
                // this returns null.
                RadioButton child = (RadioButton)tabGroup.getChildAt(index);
                if (child != null && child.getTag(R.id.tag_key_1) != null && child.getTag(R.id.tag_key_1) instanceof ChatController.ChatTab) {
                    fragment = ((ChatController.ChatTab)child.getTag(R.id.tag_key_1)).getFragment();
                }
                break;
            }
        }

        return fragment;
    }

    @Override
    public void showMeetInvite(String meetId) {
        FragmentTypes.startMeet(getContext(), null);
        NavigationUtils.showLongToast(this.getContext(), R.string.FR_Tip_invite_sent);
    }

    @Override
    public void showInviteError(int errorCode, String errorString) {
        Log.e(CLASS_NAME, "onInviteSentFailed: errorCode={}, message={}", errorCode, errorString);
    }

    @Override
    public void setCallButtonVisible(boolean loading) {

    }
}
