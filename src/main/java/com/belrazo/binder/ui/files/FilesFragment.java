/*
 * Shows one binder's files and folders in a RecyclerView as a sortable list or grid. It adds a
 * multi-select bar, a per-item action menu and tag-keyed dialogs for creating folders and to-dos,
 * renaming, deleting and cancelling uploads. onCreate builds a Binder from the fragment arguments
 * and a BinderFilesPresenter. onViewCreated wires the views, the adapter and the add-file child
 * fragment, then attaches itself to the presenter, which pushes data back through the
 * FileListPresenter callbacks that update the adapter. Dialog results come back through
 * onClickPositive, which reads the dialog tag and argument bundle. Fields such as multiSelectMode,
 * pendingEntity, signatureFile and pendingSignFile carry state between a user action and a later
 * asynchronous result.
 */
package com.belrazo.binder.ui.files;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.belrazo.binder.core.MeetFeatures;
import com.belrazo.binder.core.MeetState;
import com.belrazo.binder.model.api.FileHelper;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.ConfigPrefs;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.conversation.ConversationHelper;
import com.belrazo.binder.ui.deeplink.DeepLinkManager;
import com.belrazo.binder.ui.fileimport.AddFileFragment;
import com.belrazo.binder.ui.fileselect.FileList;
import com.belrazo.binder.ui.files.signature.DeclineReasonFragment;
import com.belrazo.binder.ui.files.signature.SignFileInfoFragment;
import com.belrazo.binder.ui.folderselect.SelectFilesFragment;
import com.belrazo.binder.ui.list.ParticipantListAdapter;
import com.belrazo.binder.ui.pageview.sign.MXSignActivity;
import com.belrazo.binder.ui.pageview.sign.SignatureInitialsFragment;
import com.belrazo.binder.ui.selectbinder.SelectBinderFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderItemUtils;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.FileActionHelper;
import com.belrazo.binder.ui.util.FileDisplayUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MemberListHelper;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.LabelItemVo;
import com.belrazo.binder.ui.vo.PageItemVo;
import com.belrazo.binder.ui.vo.SignatureVo;
import com.belrazo.binder.ui.vo.TaskItemVo;
import com.belrazo.binder.ui.vo.TitleSubtitle;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.DividerItemDecoration;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.parceler.Parcels;

/**
 * One instance serves as popup-menu, click, list-item and dialog listener, as dialog content
 * provider, as the view side of the presenter and as the divider decoration's item filter, so most
 * callbacks land here and branch on view id, menu id or dialog tag.
 */
public class FilesFragment extends BaseFragment2 implements android.support.v7.widget.PopupMenu.OnMenuItemClickListener, View.OnClickListener, AdapterView.OnItemClickListener, AlertDialogFragment.DismissListener, AlertDialogFragment.CustomViewProvider,
    FileListPresenter, FileList.FolderSelectCallback, DividerItemDecoration.ItemFilter {

    private final static String TAG = "files_fragment";

    /**
     * Built in onCreate with only an object id set. onViewCreated reads it without a null check,
     * so the arguments must hold a non-empty binder_id or a UserBinderVO.
     */
    private Binder binder;

    private ConversationHelper conversationHelper;

    /**
     * The per-item action dialog built by onDialogNegative. It is cleared on dismiss, and
     * onSignatureFilesLoaded closes it when the signature file it was opened for is reloaded.
     */
    private AlertDialog actionDialog;

    /**
     * Child fragment shown inside add_page_container. On recreation it is looked up again instead
     * of being added a second time.
     */
    private AddFileFragment addPageFragment;

    /**
     * Added to the RecyclerView only in list mode; switchToGridView removes it.
     */
    private DividerItemDecoration itemDecoration;

    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;

    private RecyclerView recyclerView;

    /**
     * Controls on the multi-select page of the flipper; updateToolbar keeps their enabled state,
     * visibility and labels in step with the selection.
     */
    private Button cancelButton, selectAllButton, selectButton;
    /**
     * Shows the selected count, for example "3 SELECTED", with a background tinted by branding
     * when at least one item is chosen and grey otherwise.
     */
    private TextView selectedCountView;

    private Button addFileButton;

    private ImageButton closePanelButton;

    private BrandingStateImageView deleteButton;
    private ImageButton moveButton;
    private ImageButton shareButton;

    private ProgressBar progressBar;

    private FileListAdapter adapter;

    /**
     * Kept so that onFilesRemoved can close this dialog when the upload it refers to is reported;
     * it is set in confirmCancelUpload and cleared there or in onDestroy.
     */
    private AlertDialogFragment cancelUploadDialog;

    /**
     * Refreshes the empty-state views on change, insert and remove notifications only;
     * range-changed and move notifications do not trigger it. Unregistered in onDestroy.
     */
    private RecyclerView.AdapterDataObserver adapterDataObserver;
    private TextView sortTypeView;
    private ImageView sortDropdownView;

    private View emptyView;
    private TextView emptyTitleView;

    private View backToParentView;
    private TextView folderNameView;

    private ImageView viewModeButton;
    private View listHeaderView;

    /**
     * Page 0 holds the normal header and page 1 the multi-select bar; showFlipperPage switches
     * between them.
     */
    private ViewFlipper flipper;

    private View addPageContainer;

    /**
     * Holds a wrapped PageItemVo of the folder last reported by onFolderAdded; onViewCreated
     * reopens that folder when this is non-null.
     */
    Parcelable restoredViewState;

    private Animation slideInAnimation, slideOutAnimation, fadeInAnimation, fadeOutAnimation;

    /**
     * Null when no binder could be built from the arguments and again after onDestroy, so its uses
     * are guarded by null checks.
     */
    private FileListView presenter;

    /**
     * While true, canHandleFolder and canHandleFile reject every incoming folder and file change,
     * so the list stays as it was while items are being selected.
     */
    private boolean multiSelectMode;

    /**
     * File chosen through the Download menu entry, waiting for the storage permission; it is
     * cleared once an export callback reports a result.
     */
    private BinderFile pendingEntity = null;

    /**
     * Looked up by board id in onCreate. When present, its listeners can take over adding files,
     * 2FA checks, sharing and copy or move events from the fragment's own handling.
     */
    private ChatControllerImpl chatController;

    /**
     * Narrows the presenter's share and download flags: a feature is shown only if both allow it,
     * and only the presenter's flags apply when this is null.
     */
    private ChatConfig chatConfig;

    /**
     * Sets no arguments; the caller must supply binder_id or UserBinderVO before the fragment is
     * attached, since onViewCreated needs a binder.
     */
    public static FilesFragment newInstance() {
        return new FilesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores annotated fields from the saved bundle before super.onCreate and before
        // anything below reads them; onViewCreated restores them a second time for the view.
        icepick.Icepick.restoreInstanceState(this, savedInstanceState);

        super.onCreate(savedInstanceState);

        // A non-empty binder_id wins. Otherwise the board id of the wrapped UserBinderVO is used.
        // With an empty binder_id and no UserBinderVO, binder stays null.
        if (getArguments() != null) {
            String binderId = getArguments().getString("binder_id");
            if (!TextUtils.isEmpty(binderId)) {
                binder = new Binder();
                binder.setObjectId(binderId);
            } else {
                BinderItemVo userBinder = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
                if (userBinder != null) {
                    UserBoard userBoard = userBinder.toEntity();
                    binder = new Binder();
                    binder.setObjectId(userBoard.getBoardId());
                }
            }

            // The presenter and chat controller exist only when a binder id was found; the
            // controller comes from a shared registry keyed by the board id and the name
            // ChatController.
            if (binder != null) {
                presenter = new BinderFilesPresenter();
                presenter.attachData(binder);
                chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getUserBoard().getBoardId(), "ChatController");
                if (null != chatController) {
                    chatConfig = chatController.getChatConfig();
                }
            }
        }

        // Starts empty; onMembersLoaded and onBotsLoaded fill it, and the to-do dialog uses it for
        // mention suggestions.
        mentionAdapter = new ParticipantListAdapter<>(getActivity(), new ArrayList<>());
    }

    /**
     * The sort defaults to date, ascending. showSortMenu changes both fields, and onFileClicked
     * passes them on so the opened file follows the same order.
     */
    FileListAdapter.SortField sortType = FileListAdapter.SortField.DATE;
    FileListAdapter.SortOrder sortOrder = FileListAdapter.SortOrder.ASC;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_files, container, false);
        return mRootView;
    }

    /**
     * The toolbar is refreshed before the page flips, so the bar appears with current button
     * states; the flipper may be null before onViewCreated.
     */
    private void showFlipperPage(int pageIndex) {
        updateToolbar();
        if (flipper != null) {
            flipper.setInAnimation(getActivity(), R.anim.abc_fade_in);
            flipper.setOutAnimation(getActivity(), R.anim.abc_fade_out);
            flipper.setDisplayedChild(pageIndex);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        icepick.Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views and the adapter are created before presenter.attachView at the end, because the
        // presenter's callbacks update these views and the adapter.
        viewModeButton = (ImageView) view.findViewById(R.id.iv_view_mode);
        viewModeButton.setOnClickListener(this);

        sortTypeView = (TextView) view.findViewById(R.id.tv_sort_type);
        sortTypeView.setOnClickListener(this);
        listHeaderView = view.findViewById(R.id.layout_list_header);
        updateSortLabel();

        // Paired with unregisterForContextMenu in onDestroyView.
        registerForContextMenu(sortTypeView);

        sortDropdownView = (ImageView) view.findViewById(R.id.iv_sort_dropdown);
        sortDropdownView.setOnClickListener(this);

        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slidein_from_left);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slideout_to_left);
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_out);

        emptyView = view.findViewById(R.id.files_empty);

        flipper = (ViewFlipper) view.findViewById(R.id.flipper02);

        addPageContainer = view.findViewById(R.id.add_page_container);
        addPageContainer.setVisibility(View.GONE);

        backToParentView = view.findViewById(R.id.btn_back_to_parent);
        backToParentView.setOnClickListener(this);

        folderNameView = (TextView) view.findViewById(R.id.btn_folder_name);
        folderNameView.setOnClickListener(this);

        progressBar = (ProgressBar) view.findViewById(R.id.pb_binder_loading);

        itemDecoration = new DividerItemDecoration(null);
        itemDecoration.setItemFilter(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The adapter takes this fragment twice, as listener and as presenter, with the binder's
        // locked state as its initial selectable flag.
        adapter = new FileListAdapter(this, this, binder.isLocked());
        adapter.setSort(sortType, sortOrder);

        adapterDataObserver = new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                updateEmptyState();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyState();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyState();
            }
        };

        adapter.registerAdapterDataObserver(adapterDataObserver);
        recyclerView.setAdapter(adapter);

        // A fresh start reads the stored view mode, defaulting to 1 (grid); a recreation takes the
        // restored field. The layout manager itself is applied later, in onFolderUpdated or
        // toggleViewMode, not here.
        if (savedInstanceState == null) {
            viewMode = ConfigPrefs.getInt("file_view_mode", 1);
        } else {
            icepick.Icepick.restoreInstanceState(this, savedInstanceState);
        }

        // After recreation, or when the field survived a view rebuild, the existing child fragment
        // is reused and only its listener is reattached. The parent fragment must implement
        // AddFileFragment.AddFileListener or the cast throws ClassCastException.
        if (savedInstanceState != null || addPageFragment != null) {
            addPageFragment = (AddFileFragment) FragmentUtils.findFragmentById(getChildFragmentManager(), R.id.add_page_container);
            if (addPageFragment != null) {
                addPageFragment.setListener((AddFileFragment.AddFileListener) getParentFragment());
            }
        } else {
            // On a fresh start the child fragment is created for this board, and its own arguments
            // bundle is tagged with REQUEST_FROM = FILES before it is added to the container.
            addPageFragment = AddFileFragment.newInstance((AddFileFragment.AddFileListener) getParentFragment(), binder.getUserBoard().getBoardId(), false);
            Bundle args = addPageFragment.getArguments();
            args.putString("REQUEST_FROM", "FILES");
            FragmentUtils.addFragmentById(getChildFragmentManager(), addPageFragment, args, R.id.add_page_container);
        }

        addFileButton = (Button) view.findViewById(R.id.btn_add_file);
        addFileButton.setText("+ " + getString(R.string.Add));
        addFileButton.setOnClickListener(this);
        emptyTitleView = (TextView) view.findViewById(R.id.tv_empty_title);

        selectButton = (Button) view.findViewById(R.id.btn_select);
        selectButton.setOnClickListener(this);
        closePanelButton = (ImageButton) view.findViewById(R.id.btn_close_panel);
        closePanelButton.setOnClickListener(this);

        selectAllButton = (Button) view.findViewById(R.id.btn_select_all);
        selectAllButton.setOnClickListener(this);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        deleteButton = (BrandingStateImageView) view.findViewById(R.id.btn_file_delete);
        deleteButton.setOnClickListener(this);
        moveButton = (ImageButton) view.findViewById(R.id.btn_file_move);
        moveButton.setOnClickListener(this);
        shareButton = (ImageButton) view.findViewById(R.id.btn_file_share);
        shareButton.setOnClickListener(this);
        selectedCountView = (TextView) view.findViewById(R.id.file_selected_num);
        // Starts on the normal header page; this also runs a first updateToolbar.
        showFlipperPage(0);

        // The share button starts hidden when there is no presenter, the presenter disallows
        // sharing, or the chat config disables file sharing; updateToolbar recomputes this later.
        boolean showShareButton = (presenter != null && presenter.isShareEnabled());

        if (null != chatConfig) {
            showShareButton = showShareButton && chatConfig.isShareFileEnabled();
        }

        if (!showShareButton) {
            shareButton.setVisibility(View.GONE);
        }

        if (presenter != null) {
            presenter.attachView(this);
        }

        // Reopens the folder recorded by onFolderAdded, so a rebuilt view returns to the folder
        // that was open.
        if (restoredViewState != null) {
            PageItemVo folderVo = Parcels.unwrap(restoredViewState);
            BinderFolder folder = folderVo.toEntity();
            openFolder(folder);
        }
    }

    /**
     * Any sort field other than date, name or type leaves the label unchanged.
     */
    private void updateSortLabel() {
        if (sortType == FileListAdapter.SortField.DATE) {
            sortTypeView.setText(R.string.File_Modified_Date);
        } else if (sortType == FileListAdapter.SortField.NAME) {
            sortTypeView.setText(R.string.File_Name);
        } else if (sortType == FileListAdapter.SortField.TYPE) {
            sortTypeView.setText(R.string.File_Type);
        }
    }

    @Override
    public View getView(final AlertDialogFragment dialog) {
        String dialogTag = dialog.getTag();
        if ("create_folder_dlg".equals(dialogTag)) {
            View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) contentView.findViewById(R.id.editText);
            editText.setHint(R.string.Enter_Folder_Name);
            return contentView;
        } else if ("create_todo_dlg".equals(dialogTag)) {
            View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_auto_mention_edit, null);
            AutoMentionedTextView editText = (AutoMentionedTextView) contentView.findViewById(R.id.editText);
            editText.setAdapter(mentionAdapter);
            editText.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onAutoMentioned(CharSequence s) {
                    if (mentionAdapter != null) {
                        mentionAdapter.toDisplayString(s.toString());
                    }
                }
            });
            // The Done button follows the text: it is enabled only while the trimmed text is
            // non-empty. For example, "  " keeps it disabled and "a" enables it, matching the
            // disabled start set in addToDo.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().trim().length() > 0)
                        dialog.setPositiveEnabled(true);
                    else
                        dialog.setPositiveEnabled(false);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            return contentView;
        } else if ("rename_file_dlg".equals(dialogTag)) {
            View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) contentView.findViewById(R.id.editText);
            editText.setSingleLine();
            // defaultText is the item title without its extension, set by renameFile; selecting
            // all means the first keystroke replaces it.
            editText.setText(dialog.getArguments().getString("defaultText"));
            editText.selectAll();
            return contentView;
        }
        return null;
    }

    @Override
    public void onClickNegative(final AlertDialogFragment dialog) {
        super.onClickNegative(dialog);
        restoreDialogFocus(dialog);
    }

    @Override
    public void onClickPositive(final AlertDialogFragment dialog) {
        super.onClickPositive(dialog);

        String dialogTag = dialog.getTag();
        if ("create_folder_dlg".equals(dialogTag)) {
            EditText editText = (EditText) dialog.getContentView().findViewById(R.id.editText);
            String name = editText.getText().toString();
            // Rejects both empty and whitespace-only names; for example "   " creates no folder.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(name.trim())) {
                if (presenter != null) {
                    presenter.createFolder(name);
                }
            }
            NavigationUtils.hideKeyboard(getActivity(), editText);
        } else if ("create_todo_dlg".equals(dialogTag)) {
            EditText editText = (EditText) dialog.getContentView().findViewById(R.id.editText);
            String todoName = editText.getText().toString();
            if (todoName.trim().length() > 0) {
                if (presenter != null) {
                    // Mentions are matched against the full member and bot list held by
                    // mentionAdapter. On success the entity stored in the dialog arguments is
                    // rebuilt so the new to-do can be shown with its file or page.
                    presenter.addTodo(todoName, MemberListHelper.findMentionedNames(todoName, mentionAdapter.getOriginalItems()), new ApiCallbacks.Callback<BinderTodo>() {
                        @Override
                        public void onCompleted(BinderTodo todo) {
                            NavigationUtils.showLongToast(getActivity(), R.string.New_To_Do_added);
                            if (presenter != null && todo != null) {
                                final Parcelable parcelable = dialog.getArguments().getParcelable("entity");
                                final Object entityObj = Parcels.unwrap(parcelable);
                                // A SignatureVo marks a file: it is read through TitleSubtitle,
                                // with the subtitle as the id and the title as the object id, and
                                // turned into a BinderFile. A TaskItemVo becomes a BinderPage.
                                if (entityObj instanceof SignatureVo) {
                                    List<Entity> entities = new ArrayList<>();
                                    BinderFile document = new BinderFile();
                                    TitleSubtitle pageVO = (TitleSubtitle) entityObj;
                                    document.setId(pageVO.getSubtitle());
                                    document.setObjectId(pageVO.getTitle());
                                    entities.add(document);

                                    presenter.showEntityItems(todo, entities);

                                } else if (entityObj instanceof TaskItemVo) {
                                    List<Entity> entities = new ArrayList<>();
                                    BinderPage page = new BinderPage();
                                    TaskItemVo source = (TaskItemVo) entityObj;
                                    page.setId(source.getId());
                                    page.setObjectId(source.getObjectId());
                                    entities.add(page);
                                    presenter.showEntityItems(todo, entities);
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            // Failures are only logged; the user sees no message.
                            Log.e(TAG, "addTodoItem(), errorCode={}, message={}", errorCode, errorMsg);
                        }
                    });
                }
            }
            NavigationUtils.hideKeyboard(getActivity(), editText);
        } else if ("delete_file_dlg".equals(dialogTag)) {
            if (presenter != null) {
                // A single item comes under the key entity (confirmDeleteFile); a multi-selection
                // comes under the key files (confirmDelete).
                if (dialog.getArguments().containsKey("entity")) {
                    final Object entityObj = Parcels.unwrap(dialog.getArguments().getParcelable("entity"));
                    if (entityObj instanceof SignatureVo) {
                        SignatureVo file = (SignatureVo) entityObj;
                        // isSelected on the vo is the signature-file marker set by
                        // confirmDeleteFile. A signature file with status 30 stops here with the
                        // generic error toast; otherwise the list goes to presenter.onFilesMoved.
                        final boolean isSignatureFile = file.isSelected();
                        if (isSignatureFile) {
                            int status = file.getSignatureFile().getStatus();
                            if (status == 30) {
                                showSomethingWrong();
                                return;
                            }
                            presenter.onFilesMoved(Arrays.asList((BinderFile) file.getSignatureFile()));
                        } else {
                            presenter.onFilesMoved(Arrays.asList(file.getFile()));
                        }
                    } else if (entityObj instanceof PageItemVo) {
                        // The folder is rebuilt with only its id and object id before being handed
                        // to presenter.deleteFolder.
                        PageItemVo pageVO = (PageItemVo) entityObj;
                        BinderFolder folder = new BinderFolder();
                        folder.setId(pageVO.getId());
                        folder.setObjectId(pageVO.getObjectId());
                        presenter.deleteFolder(folder);
                    }
                } else if (dialog.getArguments().containsKey("files")) {
                    final Object filesObj = Parcels.unwrap(dialog.getArguments().getParcelable("files"));
                    if (filesObj instanceof ArrayList) {
                        // confirmDelete never sets the vo's selected flag, so every entry in a
                        // multi-delete goes through getFile rather than getSignatureFile.
                        ArrayList<SignatureVo> source = (ArrayList<SignatureVo>) filesObj;
                        List<BinderFile> files = new ArrayList<>();
                        for (SignatureVo file : source) {
                            if (file.isSelected()) {
                                files.add(file.getSignatureFile());
                            } else {
                                files.add(file.getFile());
                            }
                        }
                        presenter.onFilesMoved(files);
                    }
                    // Multi-select ends after any confirmed multi-delete, whether or not the
                    // unwrapped value was a list.
                    exitMultiSelect();
                }
            }

        } else if ("rename_file_dlg".equals(dialogTag)) {
            EditText editText = (EditText) dialog.getContentView().findViewById(R.id.editText);
            String title = editText.getText().toString();
            // Only empty text is rejected here, so a whitespace-only title still reaches the
            // presenter, unlike folder creation.
            if (!TextUtils.isEmpty(title) && presenter != null) {
                final Object entityObj = Parcels.unwrap(dialog.getArguments().getParcelable("entity"));
                if (entityObj instanceof SignatureVo) {
                    SignatureVo file = (SignatureVo) entityObj;
                    final boolean isSignatureFile = file.isSelected();
                    // As in the delete branch, isSelected marks a signature file, and status 30
                    // shows the error toast instead of renaming.
                    if (isSignatureFile) {
                        int status = file.getSignatureFile().getStatus();
                        if (status == 30) {
                            showSomethingWrong();
                            return;
                        }
                        presenter.renameFile((BinderFile) file.getSignatureFile(), title);
                    } else {
                        presenter.renameFile(file.getFile(), title);
                    }
                } else if (entityObj instanceof PageItemVo) {
                    PageItemVo pageVO = (PageItemVo) entityObj;
                    BinderFolder folder = new BinderFolder();
                    folder.setId(pageVO.getId());
                    folder.setObjectId(pageVO.getObjectId());
                    presenter.renameFolder(folder, title);
                }
            }
            NavigationUtils.hideKeyboard(getActivity(), editText);
        } else if ("cancel_uploading_dlg".equals(dialogTag)) {
            // The file is rebuilt from the objectId and itemId that confirmCancelUpload stored in
            // the arguments.
            if (presenter != null) {
                final Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String id = bundle.getString("itemId");
                BinderFile file = new BinderFile();
                file.setObjectId(objectId);
                file.setId(id);
                presenter.cancelUpload(file);
            }
        }

    }

    /**
     * Recomputes the multi-select bar from the adapter's current selection and the presenter
     * flags. It runs on every selection change and on each flip between pages.
     */
    private void updateToolbar() {
        boolean showDeleteButton = presenter != null && presenter.isEditable();
        boolean hasSel = false;
        List<BinderFile> selectedEntities = null;

        if (adapter != null) {
            selectedEntities = adapter.getSelectedFiles();
            if ((selectedEntities != null)) {
                if (selectedEntities.size() > 0) {
                    selectedCountView.getBackground().setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
                } else {
                    // LightingColorFilter multiplies the RGB channels by zero here and then adds
                    // the grey, so the badge shows plain grey when nothing is selected.
                    selectedCountView.getBackground().setColorFilter(new LightingColorFilter(0xFF000000, SdkDelegate.getColor(R.color.mxGrey08)));
                }
                selectedCountView.setText(selectedEntities.size() + " " + SdkDelegate.getString(R.string.SELECTED));
                allUploadsComplete(selectedEntities);
            }
            hasSel = selectedEntities != null && !selectedEntities.isEmpty();
        }

        if (moveButton != null) {
            moveButton.setEnabled(hasSel);
        }

        if (shareButton != null) {
            // Share is visible only when sharing is allowed by the presenter and the chat config
            // and the binder is editable. It is enabled only when something is selected as well.
            boolean showShareButton = presenter != null && presenter.isShareEnabled();

            if (null != chatConfig) {
                showShareButton = showShareButton && chatConfig.isShareFileEnabled();
            }
            shareButton.setEnabled(presenter != null && presenter.isEditable() && hasSel);
            shareButton.setVisibility(!showShareButton || !showDeleteButton ? View.GONE : View.VISIBLE);
        }

        if (deleteButton != null) {
            // Delete is enabled only for an editable binder with a selection. Under restricted
            // deletion, visibility follows canDelete; otherwise it follows the editable flag.
            if ((presenter != null && presenter.isEditable()) && hasSel) {
                deleteButton.setEnabled(true);
            } else {
                deleteButton.setEnabled(false);
            }

            if ((presenter != null && presenter.isDeleteRestricted())) {
                if (presenter != null) {
                    deleteButton.setVisibility(presenter.canDelete() ? View.VISIBLE : View.GONE);
                }
            } else {
                deleteButton.setVisibility(!showDeleteButton ? View.GONE : View.VISIBLE);
            }
        }

        // The label and tag flip together; onSelectAllClicked reads the tag to decide between
        // selecting all and clearing.
        if (selectAllButton != null) {
            boolean canDeselect = adapter != null && adapter.isAllSelected();
            selectAllButton.setText(canDeselect ? R.string.DESELECT : R.string.Select_All);
            selectAllButton.setTag(canDeselect ? "deselect" : "select_all");
        }
    }

    /**
     * Returns false for a null or empty list, and false as soon as a non-null file has no pages
     * yet; null entries are skipped. For example, page counts [2, 0] give false and [2, 5] give
     * true.
     */
    private boolean allUploadsComplete(List<BinderFile> documents) {
        if (documents == null || documents.isEmpty()) return false;
        for (BinderFile file : documents) {
            if (file != null && file.getPageCount() == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Set by onDeclineClick and onSignClick; onActivityResult declines this file.
     */
    private SignatureFile signatureFile;
    private ParticipantListAdapter mentionAdapter;

    /**
     * Builds the action list for one item. Keys in menuItemArray are menu ids (-10 info, 0 move, 1
     * copy, 2 copy address, 3 sign activities, 4 share, 5 to-do, 6 rotate, 7 rename, 8 delete, 9
     * download), and the values are label resources. The click handler maps the chosen row back
     * through getItemId.
     */
    private void onDialogNegative(final FileItem item) {
        if (item == null) {
            return;
        }

        if (item.getEntity() == null) {
            return;
        }

        final BinderFile file = (item.getEntity() instanceof BinderFile) ? (BinderFile) item.getEntity() : null;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(item.getTitle());

        SparseIntArray menuItemArray = new SparseIntArray();
        if (!item.isSelected()) {
            // Items whose isSelected() is true (the folder wording) get no info entry.
            menuItemArray.put(-10, R.string.File_Info);
        }
        // Here the name hasSelection holds the editable flag; every edit-type entry below depends
        // on it.
        boolean hasSelection = presenter != null && presenter.isEditable();

        // Kept so that onSignatureFilesLoaded can close this dialog when the file is reloaded;
        // statuses 30, 40 and 0 add the sign-activities entry.
        if (item.isSignatureFile()) {
            pendingSignFile = (SignatureFile) item.getEntity();
            if (pendingSignFile.getStatus() == 30 || pendingSignFile.getStatus() == 40 || pendingSignFile.getStatus() == 0) {
                menuItemArray.put(3, R.string.Sign_Activities);
            }
        }

        // Move, copy and copy address are offered only for plain items, that is not signature
        // files and not isSelected items. Move also needs an editable binder and, under restricted
        // deletion, canDelete. Copy has no further condition.
        if (!item.isSelected() && !item.isSignatureFile()) {
            if (hasSelection) {
                if (presenter != null && presenter.isDeleteRestricted()) {
                    if (presenter != null && presenter.canDelete()) {
                        menuItemArray.put(0, R.string.Move_to);
                    }
                } else {
                    menuItemArray.put(0, R.string.Move_to);
                }
            }
            menuItemArray.put(1, R.string.Copy_to);

            // Copy address appears only when the first page carries a non-empty geo address.
            if (file != null && !TextUtils.isEmpty(BinderItemUtils.getGeoAddress(file.getFirstPage()))) {
                menuItemArray.put(2, R.string.copy_address);
            }
        }

        if (hasSelection) {
            boolean showShareButton = presenter != null && presenter.isShareEnabled();
            if (null != chatConfig) {
                showShareButton = showShareButton && chatConfig.isShareFileEnabled();
            }
            // && binds tighter than ||, so share is offered for any non-signature item, or for a
            // signed signature file that has a converted PDF. A pending signature file is never
            // shared.
            if (showShareButton && (!item.isSignatureFile() || item.isSignedFile() && ((SignatureFile) item.getEntity()).getConvertedPdf() != null)) {
                menuItemArray.put(4, R.string.Share);
            }
            if (!item.isSelected()) {
                if (presenter != null && presenter.canAddTodo()) {
                    if (!item.isSignatureFile()) {
                        menuItemArray.put(5, R.string.Add_a_To_Do);
                    }
                }
                if (file != null && BinderItemUtils.isShareable(file.getFirstPage())) {
                    if (!item.isSignatureFile()) {
                        menuItemArray.put(6, R.string.Rotate);
                    }
                }
            }

            // A signature file can be renamed or deleted only by its creator and only while it is
            // not yet signed. Other items are renameable unless their type is 10.
            if (item.isSignatureFile()) {
                boolean isMine = ((SignatureFile) item.getEntity()).getCreatorActor().isMyself();
                if (isMine) {
                    if (!item.isSignedFile()) {
                        menuItemArray.put(7, item.isSelected() ? R.string.Rename_Folder : R.string.Rename_File);
                        if (presenter != null && presenter.isDeleteRestricted()) {
                            if (presenter != null && presenter.canDelete()) {
                                menuItemArray.put(8, item.isSelected() ? R.string.Delete_Folder : R.string.Delete_File);
                            }
                        } else {
                            menuItemArray.put(8, item.isSelected() ? R.string.Delete_Folder : R.string.Delete_File);
                        }
                    }
                }
            } else {
                boolean itemRenameable = !(item.getType() == 10);
                if (itemRenameable) {
                    menuItemArray.put(7, item.isSelected() ? R.string.Rename_Folder : R.string.Rename_File);
                }
                if (presenter != null && presenter.isDeleteRestricted()) {
                    if (presenter != null && presenter.canDelete()) {
                        menuItemArray.put(8, item.isSelected() ? R.string.Delete_Folder : R.string.Delete_File);
                    }
                } else {
                    menuItemArray.put(8, item.isSelected() ? R.string.Delete_Folder : R.string.Delete_File);
                }
            }
        }

        // Pages can be downloaded only when every page is of a supported kind; a signed file uses
        // its converted PDF as the attachment instead of the assignee.
        boolean canDownload = false;
        if (file != null) {
            canDownload = BinderItemUtils.allSupportedFiles(file.fetchPages());
        }

        Attachment attachment = item.getAssignee();
        if (item.isSignedFile()) {
            attachment = ((SignatureFile) item.getEntity()).getConvertedPdf();
        }

        // Download needs an attachment or downloadable pages, available storage, the save-file
        // feature flag and the write-storage permission. The chat config's download flag must also
        // allow it, even though the local variable is named showShareButton.
        if ((attachment != null || canDownload) && NavigationUtils.isStorageAvailable(getActivity()) && MeetFeatures.isSaveFileEnabledFlag() && NavigationUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            boolean showShareButton = true;
            if (null != chatConfig) {
                showShareButton = showShareButton && chatConfig.isDownloadEnabled();
            }
            if (showShareButton) {
                if (!item.isSignatureFile() || item.isSignedFile() && ((SignatureFile) item.getEntity()).getConvertedPdf() != null) {
                    menuItemArray.put(9, R.string.Download);
                }
            }
        }

        final ArrayAdapter adapterView = AppUtils.createSingleChoiceAdapter(getActivity(), menuItemArray);
        builder.setAdapter(adapterView, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int menuId = (int) adapterView.getItemId(which);
                // isSelected items go to handleSignMenuAction, which acts only on share, rename
                // and delete; every other id from them is ignored.
                if (item.isSelected()) {
                    handleSignMenuAction(item, menuId);
                } else {
                    handleMenuAction(item, menuId);
                }
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dismiss listener is attached after show, and clearing both fields there means a
        // later signature reload cannot close a dialog that is already gone.
        actionDialog = builder.show();
        actionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                actionDialog = null;
                pendingSignFile = null;
            }
        });
    }

    /**
     * file is null for folders and pages, so move, copy, copy address and download do nothing for
     * them, while the other actions take the item itself.
     */
    private void handleMenuAction(final FileItem item, final int menuItemId) {
        final BinderFile file = (item.getEntity() instanceof BinderFile) ? (BinderFile) item.getEntity() : null;
        switch (menuItemId) {
            case -10:
                showFileInfo(item);
                break;

            case 0:
                if (file != null) {
                    List<BinderFile> files = new ArrayList<BinderFile>();
                    files.add(file);
                    moveFiles(files);
                }
                break;
            case 1:
                if (file != null) {
                    List<BinderFile> files = new ArrayList<BinderFile>();
                    files.add(file);
                    copyFiles(files);
                }
                break;
            case 2:
                if (file != null) {
                    ClipboardUtils.copyText(getActivity(), BinderItemUtils.getGeoAddress(file.getFirstPage()));
                }
                break;
            case 3:
                showFileWithSignActivities(item);
                break;
            case 4:
                shareFile(item);
                break;
            case 5:
                addToDo(item);
                break;
            case 6:
                rotateFile(item);
                break;
            case 7:
                renameFile(item);
                break;
            case 8:
                confirmDeleteFile(item);
                break;
            case 9:
                if (file != null) {
                    // The file is parked in pendingEntity because the export runs only after the
                    // permission callback.
                    pendingEntity = file;
                    exportPendingEntity();
                }
                break;
        }
    }

    /**
     * Only BinderFile entities get a vo in the bundle, with the selected flag marking a
     * SignatureFile; other entities open the info screen with an empty bundle.
     */
    private void showFileInfo(FileItem item) {
        if (item == null) {
            Log.w(TAG, "onMenuFileInfo: file invalid!");
            return;
        }
        Bundle bundle = new Bundle();
        Entity entity = item.getEntity();
        if (entity instanceof BinderFile) {
            SignatureVo vo = new SignatureVo();
            vo.setSelected(entity instanceof SignatureFile);
            vo.loadFrom((BinderFile) entity);
            bundle.putParcelable("vo", Parcels.wrap(vo));
        }
        NavigationUtils.startStackActivityWithFragment(getContext(), MXStackActivity.class, FileInfoFragment.class, bundle);
    }

    /**
     * Does nothing without a pending file or an activity. pendingEntity is read again inside the
     * permission callback, so the file exported is the one pending when permission is granted, and
     * it is cleared only after an export result. 20160 is the request id passed to the permission
     * helper.
     */
    public void exportPendingEntity() {
        if (pendingEntity == null)
            return;

        final FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        final int reqId = 20160;
        mPermissionHelper.requestPermission(activity, reqId, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestId) {
                // The presenter is cast to FileActionListener for the export and receives either
                // the saved attachment path or the exported pages with the original-format flag.
                FileActionHelper.exportFile(getActivity(), (FileActionListener) presenter, pendingEntity, new FileActionHelper.ResultCallback() {
                    @Override
                    public void onAttachmentExported(String filePath, Attachment attachment) {
                        if (presenter != null) {
                            presenter.saveAttachment(filePath, attachment);
                        }
                        pendingEntity = null;
                    }

                    @Override
                    public void onPagesExported(String filePath, List<BinderPage> pages, boolean isOriginalFormat) {
                        if (presenter != null) {
                            presenter.showPageList(filePath, pages, isOriginalFormat);
                        }
                        pendingEntity = null;
                    }
                });
            }
        });

    }

    /**
     * Only BinderFile entities are rotated; null items and other entity types are ignored.
     */
    private void rotateFile(FileItem item) {
        if (item != null) {
            Entity entity = item.getEntity();
            if (entity instanceof BinderFile) {
                if (presenter != null) {
                    presenter.rotateFile((BinderFile) entity);
                }
            }
        }

    }

    /**
     * Done starts disabled and is enabled by the text watcher from getView. The entity's id and
     * object id travel in the dialog arguments.
     */
    private void addToDo(FileItem item) {

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Add_a_To_Do_item);
        builder.setCustomViewProvider(this);
        builder.setPositiveButton(R.string.Done, this);
        builder.setPositiveButtonEnabled(false);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setDismissListener(this);
        Bundle bundle = new Bundle();
        Entity entity = item.getEntity();

        // The vo type carries the entity's kind: BinderFile goes into a SignatureVo and BinderPage into
        // a TaskItemVo. onClickPositive checks these types when the to-do is created.
        if (entity instanceof BinderFile) {
            SignatureVo vo = new SignatureVo();
            vo.setId(entity.getId());
            vo.setObjectId(entity.getObjectId());
            bundle.putParcelable("entity", Parcels.wrap(vo));
        } else if (entity instanceof BinderPage) {
            TaskItemVo vo = new TaskItemVo();
            vo.setId(entity.getId());
            vo.setObjectId(entity.getObjectId());
            bundle.putParcelable("entity", Parcels.wrap(vo));
        }
        builder.setArguments(bundle);
        super.showDialog(builder.create(), "create_todo_dlg");

    }

    private void handleSignMenuAction(final FileItem item, final int menuItemId) {
        switch (menuItemId) {
            case 4:
                shareFile(item);
                break;
            case 7:
                renameFile(item);
                break;
            case 8:
                confirmDeleteFile(item);
                break;
            default:
        }
    }

    /**
     * Folders and files go to separate presenter calls; other entity kinds are ignored. The
     * presenter's result comes back through showItemDetail.
     */
    private void shareFile(FileItem item) {
        if (item == null) {
            Log.w(TAG, "onMenuShare(), no share object.");
            return;
        }

        if (presenter != null) {
            Entity entity = item.getEntity();
            if (entity instanceof BinderFolder) {
                presenter.shareFolder((BinderFolder) entity);
            } else if (entity instanceof BinderFile) {
                presenter.shareFile((BinderFile) entity);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_cancel) {
            exitMultiSelect();
        } else if (id == R.id.btn_file_delete) {
            onDeleteClicked();
        } else if (id == R.id.btn_back_to_parent) {
            closeFolder();
        } else if (id == R.id.btn_file_move) {
            showMoveMenu(view);
        } else if (id == R.id.btn_file_share) {
            shareSelected();
        } else if (id == R.id.btn_folder_name) {
            closeFolder();
        } else if (id == R.id.btn_select) {
            enterMultiSelect();
        } else if (id == R.id.btn_select_all) {
            onSelectAllClicked(view);
        } else if (id == R.id.btn_add_file) {
            onAddFileClicked();
        } else if (id == R.id.btn_close_panel) {
            hideAddPanel();
        } else if (id == R.id.iv_view_mode) {
            toggleViewMode();
        } else if (id == R.id.tv_sort_type
                || id == R.id.iv_sort_dropdown) {
            showSortMenu(view);
        }

    }

    private void toggleSortOrder() {
        if(sortOrder == FileListAdapter.SortOrder.ASC) {
            sortOrder = FileListAdapter.SortOrder.DESC;
        } else {
            sortOrder = FileListAdapter.SortOrder.ASC;
        }
    }

    /**
     * A menu item's order maps to a sort field through fromValue. Picking a new field resets the
     * order to ascending, and picking the current one flips it: DATE ascending, then DATE gives
     * DATE descending, then NAME gives NAME ascending.
     */
    private void showSortMenu(View anchorView) {
        PopupMenu popup = new PopupMenu(getActivity(), anchorView);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                FileListAdapter.SortField target = FileListAdapter.SortField.fromValue(item.getOrder());
                if(sortType != target) {
                    sortOrder = FileListAdapter.SortOrder.ASC;
                    sortType = target;
                } else {
                    toggleSortOrder();
                }

                if(adapter != null) {
                    adapter.setSort(sortType, sortOrder);
                    adapter.sortItems();
                }
                updateSortLabel();

                // Returning false leaves the click for other handlers after the adapter has been
                // re-sorted and the label updated.
                return false;
            }
        });
        MenuInflater inflater = popup.getMenuInflater();
        Menu menu = popup.getMenu();
        inflater.inflate(R.menu.menu_file_sort, menu);

        if(sortType == null) {
            sortType = FileListAdapter.SortField.DATE;
        }
        // Appends an up or down arrow to the current field's entry. It indexes the menu by the
        // field's getValue, so menu item positions must match the SortField values.
        menu.getItem(sortType.getValue()).setTitle(String.format("%s\t%s", menu.getItem(sortType.getValue()).getTitle(), sortOrder == FileListAdapter.SortOrder.ASC ? "\u2191" : "\u2193"));

        popup.show();
    }

    /**
     * The tag set by updateToolbar picks the action; selection mode is forced on before selecting,
     * and the toolbar is refreshed afterwards.
     */
    private void onSelectAllClicked(View selectAllView) {
        String tag = (String) selectAllView.getTag();
        multiSelectMode = true;

        if (adapter != null) {
            adapter.setSelectionMode(true);
            if ("select_all".equals(tag)) {
                adapter.selectAll();
            } else if ("deselect".equals(tag)) {
                adapter.deselectAll();
            }
        }
        updateToolbar();
    }

    /**
     * The selected files are handed to presenter.onFilesCopied; an empty list is passed on as is.
     */
    private void shareSelected() {
        List<BinderFile> files = getSelectedEntities();
        if (presenter != null) {
            presenter.onFilesCopied(files);
        }
    }

    private List<BinderFile> getSelectedEntities() {
        return adapter != null ? adapter.getSelectedFiles() : new ArrayList<BinderFile>();
    }

    /**
     * Handles the move popup from showMoveMenu. Id 0 moves the selection and id 1 copies it; copy
     * skips an empty selection, move does not check.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            case 0:
                if (adapter != null) {
                    moveFiles(adapter.getSelectedFiles());
                }
                break;
            case 1:
                List<BinderFile> files = getSelectedEntities();
                if (files != null && !files.isEmpty()) {
                    copyFiles(files);
                }
                break;
        }
        return false;
    }

    /**
     * The popup is inflated in the app theme through a ContextThemeWrapper. Move needs an editable
     * binder and, under restricted deletion, canDelete; Copy is always listed.
     */
    private void showMoveMenu(View anchorView) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), R.style.MXTheme);
        android.support.v7.widget.PopupMenu popupMenu = new android.support.v7.widget.PopupMenu(wrapper, anchorView);
        popupMenu.setOnMenuItemClickListener(this);

        if (presenter != null && presenter.isEditable()) {
            if (presenter != null && presenter.isDeleteRestricted()) {
                if (presenter != null && presenter.canDelete()) {
                    popupMenu.getMenu().add(Menu.NONE, 0, Menu.NONE, R.string.Move_to);
                }
            } else {
                popupMenu.getMenu().add(Menu.NONE, 0, Menu.NONE, R.string.Move_to);
            }
        }

        popupMenu.getMenu().add(Menu.NONE, 1, Menu.NONE, R.string.Copy_to);
        popupMenu.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // 125 is the request code onDeclineClick starts with. The decline is applied to the
        // signatureFile stored there, or to the one the result carries after a recreation.
        if (requestCode == 125 && resultCode == Activity.RESULT_OK) {
            String reason = data.getStringExtra("KEY_DECLINE_REASON");
            if (signatureFile == null) {
                signatureFile = data.getParcelableExtra("KEY_SIGN_FILE");
            }
            if (presenter != null) {
                presenter.declineSignFile(signatureFile, reason);
            }
        }
    }

    /**
     * Item ids select the action: 0 adds a file, 1 opens the create-folder dialog, and 2 and 3
     * both enter multi-select.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int item = (int) id;
        switch (item) {
            case 0: {
                onAddFileClicked();
            }
            break;
            case 1: {
                showCreateFolderDialog();
            }
            break;
            case 2:
            case 3: {
                enterMultiSelect();
            }
            break;
        }
    }

    /**
     * A host add-files listener replaces the built-in panel, after the session is set to this
     * binder. Otherwise a 2FA listener, when present, must report true before the panel opens.
     * Without either, the panel opens directly.
     */
    private void onAddFileClicked() {
        if (chatController != null && chatController.getAddFilesActionListener() != null) {
            MeetState.setSessionInfo(binder, null);
            chatController.getAddFilesActionListener().onAction(null, null);
        } else if (chatController != null && chatController.get2FAActionListener() != null) {
            chatController.get2FAActionListener().onAction(addFileButton, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i(TAG, "FilesFragment add file 2FA: onCompleted() called with: result = {}", result);
                    if (result) {
                        showAddPanel();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "FilesFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                }
            });
        } else {
            Log.i(TAG, "FilesFragment add file 2FA: no 2FA required");
            showAddPanel();
        }
    }

    /**
     * The same 2FA gate as for adding files: selection starts only after a true result, and errors
     * are only logged.
     */
    private void enterMultiSelect() {
        if (chatController != null && chatController.get2FAActionListener() != null) {
            chatController.get2FAActionListener().onAction(selectButton, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i(TAG, "FilesFragment select file 2FA: onCompleted() called with: result = {}", result);
                    if (result) {
                        startMultiSelect();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "FilesFragment select file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                }
            });
        } else {
            Log.i(TAG, "FilesFragment select file 2FA: no 2FA required");
            startMultiSelect();
        }
    }

    /**
     * Shows the count badge, puts the adapter in selection mode and flips to the selection bar,
     * which also refreshes the toolbar.
     */
    private void startMultiSelect() {

        multiSelectMode = true;
        selectedCountView.setVisibility(View.VISIBLE);

        if (adapter != null) {
            adapter.setSelectionMode(true);
        }

        showFlipperPage(1);
    }

    @Override
    public void exitMultiSelect() {
        multiSelectMode = false;
        selectedCountView.setVisibility(View.GONE);

        if (adapter != null) {
            adapter.setSelectionMode(false);
        }

        if (presenter != null) {
            presenter.exitSelection();
        }

        showFlipperPage(0);
    }

    /**
     * 0 is list mode and 1 is grid mode, persisted under file_view_mode.
     */
    int viewMode;

    /**
     * User toggles are persisted through the true flag, so the next fresh start uses the same
     * mode.
     */
    private void toggleViewMode() {
        if (viewMode == 0) {
            viewMode = 1;
            switchToGridView(true);
        } else {
            viewMode = 0;
            switchToListView(true);

        }
    }

    /**
     * Blocked while the adapter is in selection mode; the dialog's content comes from getView and
     * its result from onClickPositive.
     */
    public void showCreateFolderDialog() {
        if (adapter != null && adapter.isSelectionMode()) {
            Log.w(TAG, "showCreateFolderDialog: disabled for multi selection mode");
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Folder_Name);
        builder.setCustomViewProvider(this);
        builder.setPositiveButton(R.string.Done, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setDismissListener(this);
        super.showDialog(builder.create(), "create_folder_dlg");
    }

    /**
     * The container is hidden before updateEmptyState runs, because that method shows the select
     * button only while the container is gone. The add button reappears only for an editable
     * binder.
     */
    private void hideAddPanel() {
        if (addPageContainer != null) {
            addPageContainer.setVisibility(View.GONE);
        }

        if (addFileButton != null) {
            boolean showAddFile = presenter != null && presenter.isEditable();
            addFileButton.setVisibility(!showAddFile ? View.GONE : View.VISIBLE);
        }

        updateEmptyState();

        if (closePanelButton != null) {
            closePanelButton.setVisibility(View.GONE);
        }

        if (addPageFragment != null) {
            addPageFragment.scrollToTop();
        }
    }

    /**
     * The select button is hidden while the panel is open; hideAddPanel restores it through
     * updateEmptyState.
     */
    private void showAddPanel() {
        if (addPageContainer != null) {
            addPageContainer.setVisibility(View.VISIBLE);
        }

        if (addFileButton != null) {
            addFileButton.setVisibility(View.GONE);
        }

        if (closePanelButton != null) {
            closePanelButton.setVisibility(View.VISIBLE);
        }

        if (selectButton != null) {
            selectButton.setVisibility(View.GONE);
        }
    }

    /**
     * persisted is false when the presenter forces a mode, so forced switches do not overwrite the
     * user's stored choice. Removing the decoration before adding it keeps at most one copy
     * attached.
     */
    private void switchToListView(boolean persisted) {
        if (persisted) {
            ConfigPrefs.putInt("file_view_mode", 0);
        }

        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(linearLayoutManager);
        if (viewModeButton != null) {
            viewModeButton.setImageResource(R.drawable.file_action_collection);
        }

        if (adapter != null) {
            adapter.setViewMode(FileList.DisplayMode.LIST);
        }
    }

    /**
     * Each call builds a new grid manager with the column count from resources and drops the list
     * divider.
     */
    private void switchToGridView(boolean persisted) {

        if (persisted) {
            ConfigPrefs.putInt("file_view_mode", 1);
        }

        gridLayoutManager = new GridLayoutManager(getActivity(), SdkDelegate.getInteger(R.integer.pages_thumb_grid_columns));
        // Positions the adapter reports as not selectable take one cell; all others fill the whole
        // row. With 3 columns, a file takes one third of the width and any selectable row spans
        // all 3.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter != null && !adapter.isPositionSelectable(position)) {
                    return 1;
                }
                return gridLayoutManager.getSpanCount();
            }
        });

        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(gridLayoutManager);
        if (viewModeButton != null) {
            viewModeButton.setImageResource(R.drawable.file_action_list);
        }

        if (adapter != null) {
            adapter.setViewMode(FileList.DisplayMode.TILE);
        }

    }

    /**
     * Releases and drops the presenter, so callbacks after this point find it null, and resets the
     * shared deep-link manager configured by showItemDetail.
     */
    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(adapterDataObserver);
        }
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        DeepLinkManager.getInstance().reset();
        cancelUploadDialog = null;
        super.onDestroy();
    }

    /**
     * Only the view is detached; the presenter survives so a rebuilt view can attach again.
     */
    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
        }

        unregisterForContextMenu(sortTypeView);
        super.onDestroyView();

    }

    /**
     * current is null at the root. The add-file fragment is told the target folder, and the back
     * arrow slides in only when it was not already visible and slides out at the root.
     */
    @Override
    public void onFolderAdded(BinderFolder current) {

        if (addPageFragment != null) {
            addPageFragment.setBinderFolder(current);
        }

        if (backToParentView != null) {
            if (current != null && backToParentView.getVisibility() != View.VISIBLE) {
                backToParentView.setVisibility(View.VISIBLE);
                backToParentView.startAnimation(slideInAnimation);
            } else if (current == null) {
                backToParentView.setVisibility(View.GONE);
                backToParentView.startAnimation(slideOutAnimation);
            }

        }

        if (folderNameView != null) {
            folderNameView.setVisibility(current != null ? View.VISIBLE : View.GONE);
            if (folderNameView.getVisibility() == View.VISIBLE) {
                folderNameView.startAnimation(fadeInAnimation);
            } else {
                folderNameView.startAnimation(fadeOutAnimation);
            }
            boolean showViewModeButton = true;
            // The signature folder gets a fixed title and hides the view-mode toggle, since
            // onFolderUpdated forces list mode for it; folder type 10 shows the emails label
            // instead of the name.
            if (current != null && current.isSignFolder()) {
                folderNameView.setText(R.string.Signature_Files);
                showViewModeButton = false;
            } else if (current != null) {
                folderNameView.setText(current.getFolderType() == 10 ? getString(R.string.Emails_Folder) : current.getName());
            } else {
                folderNameView.setText("");
            }

            viewModeButton.setVisibility(showViewModeButton ? View.VISIBLE : View.GONE);
        }

        // The opened folder is remembered so onViewCreated can reopen it after the view is
        // rebuilt.
        if (current != null) {
            PageItemVo pageVo = new PageItemVo();
            pageVo.loadFrom(current);
            restoredViewState = Parcels.wrap(pageVo);
        }
    }

    /**
     * Each accepted folder is inserted and the list is re-sorted right away; during multi-select
     * nothing is inserted.
     */
    @Override
    public void onFoldersLoaded(List<BinderFolder> data) {
        if (data != null && adapter != null) {
            for (BinderFolder folder : data) {
                if (canHandleFolder(folder)) {
                    adapter.insertFolder(folder);
                    adapter.sortItems();
                }
            }
        }
    }

    /**
     * Selectability is reset from the binder's locked state before the list is replaced or
     * extended.
     */
    @Override
    public void onFilesLoaded(List<BinderFolder> folders, List<BinderFile> files, boolean replace, boolean canUpload, long totalFiles) {
        if (adapter != null) {
            adapter.setSelectable(binder.isLocked());
            adapter.updateList(folders, files, replace, canUpload, totalFiles);
        }
    }

    @Override
    public void onFoldersRemoved(List<BinderFolder> data) {
        if (data != null && adapter != null) {
            for (BinderFolder folder : data) {
                if (canHandleFolder(folder)) {
                    adapter.resortItems(folder);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The signature folder is always shown as a list, without persisting, and with selection
     * updates turned off; other folders follow the stored viewMode.
     */
    @Override
    public void onFolderUpdated(BinderFolder folder) {
        if (folder != null && folder.isSignFolder()) {
            switchToListView(false);
            adapter.onSelectionUpdated(false);
        } else {
            if (viewMode == 1) {
                switchToGridView(false);
            } else {
                switchToListView(false);
            }
            adapter.onSelectionUpdated(true);
        }

    }

    @Override
    public void onFoldersDeleted(List<BinderFolder> data) {
        if (data != null && adapter != null) {
            for (BinderFolder folder : data) {
                if (canHandleFolder(folder)) {
                    adapter.removeFolder(folder);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Files already in the adapter are skipped, so repeated reports do not duplicate rows; the
     * list is sorted once after the loop.
     */
    @Override
    public void onFilesAdded(List<BinderFile> data) {
        if (data != null && adapter != null) {
            for (BinderFile file : data) {
                if (canHandleFile(file)) {
                    if (adapter.findItem(file) == null) {
                        adapter.addFile(file);
                    }
                }
            }
            adapter.sortItems();
        }
    }

    @Override
    public void onFilesRemoved(List<BinderFile> data) {
        if (data != null && adapter != null) {
            // resortFolder is reset for every file, so each file alone decides whether it is
            // re-sorted.
            boolean resortFolder = false;
            for (BinderFile file : data) {
                if (canHandleFile(file)) {
                    // files still converting only get their progress refreshed
                    if (file.getConvertStatus() == 10) {
                        updateProgress(file);
                        resortFolder = false;
                    } else {
                        resortFolder = true;
                    }

                    if (resortFolder) {
                        adapter.resortItems(file);
                    }

                }

                // This runs for every reported file, including ones rejected above. When a server
                // file matches the object id and id stored in the cancel dialog, the dialog is
                // closed and forgotten.
                if (cancelUploadDialog != null && cancelUploadDialog.isAdded()) {
                    Bundle arguments = cancelUploadDialog.getArguments();
                    String objectId = arguments.getString("objectId");
                    String id = arguments.getString("itemId");
                    if (file.isServerFile() && file.getObjectId().equals(objectId) && file.getId().equals(id)) {
                        cancelUploadDialog.dismissDialog();
                        cancelUploadDialog = null;
                    }
                }
            }
        }
    }

    /**
     * Updates one row's progress bar in place. Only rows inside the visible range are touched; for
     * example, position 12 with rows 5 to 10 on screen is skipped.
     */
    public void updateProgress(BinderFile file) {
        ProgressBar progressBar = null;
        if (recyclerView != null && adapter != null) {
            int position = adapter.getPosition(file);
            int first = 0;
            int last = 0;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // GridLayoutManager extends LinearLayoutManager, so this first branch handles both
            // view modes.
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                first = manager.findFirstVisibleItemPosition();
                last = manager.findLastVisibleItemPosition();
            } else if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager manager = (GridLayoutManager) layoutManager;
                first = manager.findFirstVisibleItemPosition();
                last = manager.findLastVisibleItemPosition();
            }

            if (position >= first && position <= last) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                if (holder instanceof FileViewHolder) {
                    progressBar = ((FileViewHolder) holder).progressBar;
                }
            }
        }
        if (progressBar != null) {
            // The bar's tag holds the row's FileItem; the identity check keeps a recycled row that
            // now shows another file from getting this file's progress.
            Entity entity = ((FileItem) progressBar.getTag()).getEntity();

            if (entity instanceof BinderFile && entity == file) {
                progressBar.setProgress((int) file.getProgress());
            }
        }
    }

    @Override
    public void onLoadFinished() {
        FileListAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.sortItems();
        }
    }

    /**
     * A host share listener, when set, receives the display text and conversation id instead of
     * the built-in share. Otherwise the shared deep-link manager is reset and configured for this
     * activity with the presenter as listener, then shares a folder, a signed file's converted
     * PDF, a document, or a list of items.
     */
    @Override
    public <T> void showItemDetail(T o, String displayText, String callId, String conversationId) {
        if (presenter == null) {
            return;
        }

        if (null != chatController && chatController.getShareActionListener() != null) {
            chatController.getShareActionListener().onAction(null, new ShareData(displayText, conversationId));
            return;
        }

        DeepLinkManager.getInstance().reset();
        DeepLinkManager.getInstance().setActivity(getActivity());
        DeepLinkManager.getInstance().setListener((FileActionListener) presenter);
        if (o instanceof BinderFolder) {
            DeepLinkManager.getInstance().setFolder((BinderFolder) o);
            DeepLinkManager.getInstance().shareLink(callId, 3);
        } else if (o instanceof BinderFile) {
            if (o instanceof SignatureFile) {
                DeepLinkManager.getInstance().setAttachment(((SignatureFile) o).getConvertedPdf());
                DeepLinkManager.getInstance().share(true, false, callId, 2);
            } else {
                DeepLinkManager.getInstance().setDocument((BinderFile) o);
                // A document's second share flag says whether it has displayable items, checked
                // through the presenter as a FileActionListener.
                DeepLinkManager.getInstance().share(true, FileDisplayUtils.hasDisplayableItems((FileActionListener) presenter, (BinderFile) o), callId, 3);
            }
        } else if (o instanceof List) {
            DeepLinkManager.getInstance().setData(o);
            DeepLinkManager.getInstance().share(true, false, callId, 3);
        }
    }

    /**
     * Forwards the share result's type and id to the presenter.
     */
    @Override
    public <T> void showItemInfo(T obj, int type, String id) {
        if (presenter != null) {
            presenter.handleShareResult(type, id);
        }
    }

    /**
     * Each accepted file is removed and the adapter is fully refreshed; during multi-select
     * nothing changes.
     */
    @Override
    public void onFilesDeleted(List<BinderFile> data) {
        if (data != null && adapter != null) {
            for (BinderFile file : data) {
                if (canHandleFile(file)) {
                    adapter.removeFile(file);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Back first closes the add panel, then leaves the current folder; false at the root with the
     * panel closed lets the caller handle the press.
     */
    public boolean handleBackPressed() {
        if (addPageContainer != null && addPageContainer.getVisibility() == View.VISIBLE) {
            hideAddPanel();
            return true;
        }
        if (presenter != null && ((FileListContract) presenter).getCurrentFolder() != null) {
            closeFolder();
            return true;
        }
        return false;
    }

    @Override
    public void showAlert(int errorCode, String err) {

    }

    @Override
    public void onPagesLoaded(List<BinderPage> data) {

    }

    @Override
    public void onBotsLoaded(List<Bot> bots) {
        MemberListHelper.reloadBots(mentionAdapter, bots);
    }

    private void onDeleteClicked() {
        confirmDelete();
    }

    /**
     * Only the id and object id of each selected file are copied into the dialog arguments, and
     * the selected flag stays false; an empty selection shows no dialog.
     */
    private void confirmDelete() {
        if (adapter != null) {
            List<BinderFile> files = adapter.getSelectedFiles();
            if (files == null || files.isEmpty()) {
                return;
            }
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setTitle(R.string.Confirm);
            builder.setMessage(R.string.Do_you_want_to_delete_the_selected_files);
            builder.setPositiveButton(R.string.Remove, this);
            builder.setNegativeButton(R.string.Cancel, this);
            Bundle bundle = new Bundle();
            List<SignatureVo> result = new ArrayList<>();
            for (BinderFile file : files) {
                SignatureVo vo = new SignatureVo();
                vo.setId(file.getId());
                vo.setObjectId(file.getObjectId());
                result.add(vo);
            }
            bundle.putParcelable("files", Parcels.wrap(result));
            builder.setArguments(bundle);
            super.showDialog(builder.create(), "delete_file_dlg");
        }
    }

    /**
     * Any tap closes the add panel first. A pending item opens the create-folder dialog, an
     * isSelected item opens as a folder, and others open as files.
     */
    @Override
    public void onItemClick(View view, int position, long id) {
        if (adapter == null) {
            return;
        }

        FileItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }

        hideAddPanel();
        if (item.isPending()) {
            showCreateFolderDialog();
        } else if (item.isSelected()) {
            openFileDetails(item);
        } else {
            onFileClicked(item);
        }
    }

    /**
     * Every selection change refreshes counts, button states and the select-all label.
     */
    @Override
    public void onItemSelected(View view, int position, long id, boolean selected) {
        updateToolbar();
    }

    /**
     * Only rows holding a BinderFile can have their upload cancelled.
     */
    @Override
    public void onCancelClick(View view, int position, long id) {
        if (adapter == null) {
            return;
        }
        FileItem item = adapter.getItem(position);
        if (item != null) {
            Entity entity = item.getEntity();
            if (entity instanceof BinderFile) {
                confirmCancelUpload((BinderFile) entity);
            }
        }
    }

    @Override
    public void onViewModeClick(View view, int position, long id) {
        toggleViewMode();
    }

    /**
     * The item is read before the 2FA check so the callback uses the row that was tapped; the
     * action menu opens only after a true result or when no 2FA listener exists.
     */
    @Override
    public void onInfoClick(View view, int position, long id) {
        if (adapter == null) {
            return;
        }
        final FileItem item = adapter.getItem(position);
        if (chatController != null && chatController.get2FAActionListener() != null) {
            chatController.get2FAActionListener().onAction(view, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i(TAG, "FilesFragment add file 2FA: onCompleted() called with: result = {}", result);
                    if (result) {
                        onDialogNegative(item);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "FilesFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                }
            });
        } else {
            Log.i(TAG, "FilesFragment add file 2FA: no 2FA required");
            onDialogNegative(item);
        }
    }

    /**
     * The dialog is kept in cancelUploadDialog and carries the file's object id and id for
     * onClickPositive and onFilesRemoved.
     */
    private void confirmCancelUpload(BinderFile file) {
        if (file == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessageText(SdkDelegate.getString(R.string.Msg_confirm_cancel_upload));
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", file.getObjectId());
        bundle.putString("itemId", file.getId());
        builder.setArguments(bundle);
        cancelUploadDialog = builder.create();
        super.showDialog(cancelUploadDialog, "cancel_uploading_dlg");
    }

    private void openFileDetails(FileItem item) {
        // Opening folders is blocked during multi-select. The entity is cast to BinderFolder without a
        // check.
        if (adapter != null && adapter.isSelectionMode()) {
            Log.w(TAG, "onFolderItemClick: disabled for multi selection mode");
            return;
        }

        if (item != null) {
            BinderFolder folder = (BinderFolder) item.getEntity();
            openFolder(folder);
        }
    }

    /**
     * Network and adapter checks come first. The decline screen opens for result with request code
     * 125, getting the fragment's arguments, the file and a LabelItemVo of this binder.
     */
    @Override
    public void onDeclineClick(int position) {
        if (!AppUtils.checkNetworkAndOnline(getContext())) {
            return;
        }
        if (adapter == null) {
            return;
        }
        FileItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }

        // Stored for onActivityResult, which declines this file with the returned reason.
        // signFileCreatorName feeds the message in onSignFileDeleted.
        signatureFile = (SignatureFile) item.getEntity();
        signFileCreatorName = NameUtils.getMemberName(signatureFile.getCreatorActor());
        Bundle bundle = new Bundle(getArguments());
        bundle.putParcelable("KEY_SIGN_FILE", signatureFile);
        LabelItemVo eventVo = new LabelItemVo();
        eventVo.loadFrom(binder);
        bundle.putParcelable("BinderObjectVO", Parcels.wrap(eventVo));
        NavigationUtils.startFragmentForResult(getActivity(), this, 125, FragmentTypes.getActivityClass(8), DeclineReasonFragment.class.getName(), bundle);
    }

    /**
     * Opens the signing screen with vos for the binder and the file, using the app context from
     * SdkDelegate rather than the activity.
     */
    @Override
    public void onSignClick(int position) {
        if (!AppUtils.checkNetworkAndOnline(getContext())) {
            return;
        }

        if (adapter == null) {
            return;
        }

        FileItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }

        // Stored in the same field as in onDeclineClick, replacing whichever file was kept there
        // before.
        signatureFile = (SignatureFile) item.getEntity();
        LabelItemVo eventVo = new LabelItemVo();
        eventVo.loadFrom(binder);

        SignatureVo fileVo = new SignatureVo();
        fileVo.setObjectId(signatureFile.getObjectId());
        fileVo.setId(signatureFile.getId());

        Bundle extras = new Bundle();
        extras.putParcelable("BinderObjectVO", Parcels.wrap(eventVo));
        extras.putParcelable("BinderFileVO", Parcels.wrap(fileVo));

        NavigationUtils.startStackActivity(SdkDelegate.getContext(), MXSignActivity.class, SignatureInitialsFragment.class.getName(), extras);
    }

    /**
     * Signed files are refused with the error toast. The dialog wording is the folder one for
     * isSelected items, and for files it depends on whether the file is a signature file.
     */
    private void confirmDeleteFile(FileItem item) {
        if (item == null) {
            return;
        }

        if (item.isSignedFile()) {
            showSomethingWrong();
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        if (item.isSelected()) {
            builder.setTitle(R.string.Confirm);
            builder.setMessage(R.string.Do_you_want_to_delete_the_folder);
        } else {
            builder.setTitle(R.string.Dlg_title_delete_file);
            builder.setMessage(item.isSignatureFile() ? R.string.Msg_delete_sign_file : R.string.Msg_delete_file);
        }

        builder.setPositiveButton(R.string.Remove, this);
        builder.setNegativeButton(R.string.Cancel, this);

        Bundle bundle = new Bundle();
        Entity entity = item.getEntity();

        if (entity instanceof BinderFolder) {
            PageItemVo pageVO = new PageItemVo();
            pageVO.setId(entity.getId());
            pageVO.setObjectId(entity.getObjectId());
            bundle.putParcelable("entity", Parcels.wrap(pageVO));

        } else if (entity instanceof BinderFile) {
            SignatureVo fileVO = new SignatureVo();
            fileVO.setId(entity.getId());
            fileVO.setObjectId(entity.getObjectId());
            // The signature-file mark travels as the vo's selected flag and is read back in
            // onClickPositive.
            if (item.isSignatureFile()) {
                fileVO.setSelected(true);
            }
            bundle.putParcelable("entity", Parcels.wrap(fileVO));
        }

        builder.setArguments(bundle);
        super.showDialog(builder.create(), "delete_file_dlg");
    }

    /**
     * Creator of the signature file last opened or declined; onSignFileDeleted puts it into its
     * message.
     */
    private String signFileCreatorName;

    /**
     * The add button is updated only while the add panel is closed, so it does not reappear over
     * an open panel. Selectability follows the editable flag here and the locked state in
     * onFilesLoaded, whichever runs last.
     */
    @Override
    public void updateEditableState() {
        boolean editable = presenter != null && presenter.isEditable();
        if (addPageContainer.getVisibility() == View.GONE)
            addFileButton.setVisibility(editable ? View.VISIBLE : View.GONE);

        if (adapter != null) {
            adapter.setSelectable(editable);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * A failed load hides the whole flipper, including both header pages.
     */
    @Override
    public void setLoading(boolean success) {
        boolean editable = presenter != null && presenter.isEditable();
        addFileButton.setVisibility(editable ? View.VISIBLE : View.GONE);

        flipper.setVisibility(success ? View.VISIBLE : View.GONE);
    }

    /**
     * Names the creator stored in signFileCreatorName; the OK button only closes the alert.
     */
    @Override
    public void onSignFileDeleted() {
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, signFileCreatorName), R.string.OK, new MXAlertDialog.AlertListener() {
            @Override
            public void onButtonClicked() {
            }
        });
    }

    @Override
    public void onDeclineFailed() {
        showSomethingWrong();
    }

    private void showSomethingWrong() {
        Toast.makeText(getContext(), R.string.Something_went_wrong_Please_try_again, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSearchCleared() {
        hideAddPanel();
    }

    /**
     * Items that are not editable ignore taps. Signature files open in the signing viewer; other
     * files open with the current sort field and order.
     */
    private void onFileClicked(FileItem fileItem) {
        if (fileItem == null || !fileItem.isEditable()) {
            return;
        }
        final Entity entity = fileItem.getEntity();
        if (fileItem.isSignatureFile()) {
            signFileCreatorName = NameUtils.getMemberName(((SignatureFile) fileItem.getEntity()).getCreatorActor());
            FragmentTypes.openSignFile(getActivity(), binder, (SignatureFile) fileItem.getEntity(), false);
        } else if (entity instanceof BinderFile) {
            BinderFile document = (BinderFile) entity;
            FragmentTypes.openFile(getActivity(), binder, document, sortType, sortOrder);
        }
    }

    private void openFolder(BinderFolder folder) {
        if (presenter != null) {
            presenter.openFolder(folder);
        }
    }

    @Override
    public void onCopyFailed() {
        NavigationUtils.showToast(SdkDelegate.getContext(), R.string.Failed_to_copy);
    }

    /**
     * The panel is closed before navigating up so it is never left showing the previous folder's
     * target.
     */
    private void closeFolder() {
        hideAddPanel();
        if (presenter != null) {
            presenter.navigateUp();
        }
    }

    /**
     * Null folders are rejected, and so is every folder while multi-select is on.
     */
    private boolean canHandleFolder(BinderFolder folder) {
        if (folder == null) {
            return false;
        }
        return !multiSelectMode;
    }

    /**
     * Same rule as canHandleFolder: null files, and every file during multi-select, are rejected.
     */
    private boolean canHandleFile(BinderFile file) {
        if (file == null) {
            return false;
        }
        return !multiSelectMode;
    }

    /**
     * Root folders, shared items and isSelected items cannot be selected; positions without an
     * item also return false.
     */
    @Override
    public boolean canSelectItem(RecyclerView parent, int position, long id) {
        if (adapter == null) {
            return false;
        }
        FileItem item = adapter.getItem(position);
        if (item == null) {
            return false;
        }
        return !item.isRootFolder() && !item.isShared() && !item.isSelected();
    }

    /**
     * When the list is empty, the list, header and select button give way to the empty view. The
     * select button also needs the add panel to be closed. The title says no files at the root and
     * empty folder inside a folder.
     */
    private void updateEmptyState() {
        if (emptyView != null && adapter != null) {
            boolean isEmpty = adapter.isListEmpty();
            if (presenter != null) {
                presenter.isEditable();
            }

            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            if (recyclerView != null) {
                recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }
            if (selectButton != null) {
                selectButton.setVisibility(!isEmpty && addPageContainer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }

            if (listHeaderView != null) {
                listHeaderView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }

            if (presenter != null && emptyTitleView != null) {
                if (((BinderFilesPresenter) presenter).getCurrentFolder() == null) {
                    emptyTitleView.setText(getString(R.string.No_Files_Uploaded));
                } else {
                    emptyTitleView.setText(getString(R.string.Empty_Folder));
                }
            }
        }
    }

    /**
     * The files go to presenter.onFilesShared before the picker opens with action id 125. If the
     * presenter allows copying to other binders the binder picker opens; otherwise the folder
     * picker opens directly.
     */
    private void copyFiles(List<BinderFile> files) {
        if (presenter == null || files == null) {
            return;
        }

        presenter.onFilesShared(files);

        Bundle bundle = new Bundle();
        bundle.putString("sourceBoardId", getSourceBoardId());
        bundle.putString("action_type", "action_copy");
        bundle.putBoolean("only_show_folders", true);
        bundle.putBoolean("show_create_binder", FeatureFlags.getInstance().isEnabled(R.bool.enable_create_binder));
        bundle.putBoolean("show_current_binder", true);
        bundle.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
        bundle.putInt("action_id", 125);

        if (presenter != null && presenter.canCopyToOtherBinders()) {
            NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8), SelectBinderFragment.class.getName(), bundle, "select_binder_fragment");
        } else {
            bundle.putBoolean("arg_jump_to_select_folder_fragment", true);
            NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8), SelectFilesFragment.class.getName(), bundle, SelectFilesFragment.TAG);
        }
    }

    /**
     * Signed files are refused with the error toast. The dialog is pre-filled with the title minus
     * its extension, and carries the entity id, with the signature mark for signature files.
     */
    private void renameFile(final FileItem item) {
        if (item == null) {
            return;
        }

        if (item.isSignedFile()) {
            showSomethingWrong();
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        if (item.isSelected()) {
            builder.setTitle(R.string.Rename_Folder);
        } else {
            builder.setTitle(R.string.Rename_File);
        }
        builder.setPositiveButton(R.string.Rename, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setDismissListener(this);
        builder.setCustomViewProvider(this);
        Bundle bundle = new Bundle();
        bundle.putString("defaultText", FileHelper.stripExtension(item.getTitle()));
        Entity entity = item.getEntity();
        if (entity instanceof BinderFolder) {
            PageItemVo pageVO = new PageItemVo();
            pageVO.setId(entity.getId());
            pageVO.setObjectId(entity.getObjectId());
            bundle.putParcelable("entity", Parcels.wrap(pageVO));
        } else if (entity instanceof BinderFile) {
            SignatureVo fileVO = new SignatureVo();
            fileVO.setId(entity.getId());
            fileVO.setObjectId(entity.getObjectId());
            if (item.isSignatureFile()) {
                fileVO.setSelected(true);
            }
            bundle.putParcelable("entity", Parcels.wrap(fileVO));
        }
        builder.setArguments(bundle);
        super.showDialog(builder.create(), "rename_file_dlg");
    }

    /**
     * The files go to presenter.onFilesDownloaded, and the folder picker opens directly with
     * action id 126 and move_files as the action type.
     */
    private void moveFiles(List<BinderFile> files) {
        if (presenter == null || files == null) {
            return;
        }

        presenter.onFilesDownloaded(files);

        Bundle bundle = new Bundle();
        bundle.putString("sourceBoardId", getSourceBoardId());
        bundle.putBoolean("only_show_folders", true);
        bundle.putString("action_type", "action_move_files");
        bundle.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
        bundle.putInt("action_id", 126);
        bundle.putBoolean("arg_jump_to_select_folder_fragment", true);
        NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8), SelectFilesFragment.class.getName(), bundle, SelectFilesFragment.TAG);
    }

    /**
     * Opened only through menu id 3, which onDialogNegative adds only for signature files, so the
     * cast to BinderFile holds there.
     */
    private void showFileWithSignActivities(FileItem fileItem) {
        SignatureVo file = new SignatureVo();
        file.loadFrom((BinderFile) fileItem.getEntity());
        file.setSelected(true);
        Bundle bundle = new Bundle(getArguments());
        bundle.putParcelable("BinderFileVO", Parcels.wrap(file));
        NavigationUtils.startStackActivityWithFragment(getContext(), FragmentTypes.getActivityClass(8), SignFileInfoFragment.class, bundle);
    }

    /**
     * Without arguments the result is null. Without a UserBinderVO it falls back to the binder's
     * object id; for example, arguments with only binder_id give that id back.
     */
    private String getSourceBoardId() {
        if (getArguments() == null) {
            return null;
        }
        BinderItemVo boardBriefVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if (boardBriefVO == null) {
            return binder != null ? binder.getObjectId() : null;
        }
        UserBoard userBoard = boardBriefVO.toEntity();
        return userBoard.getBoardId();
    }

    @Override
    public void onFolderRenamed(BinderFolder old_item, BinderFolder item) {

    }

    /**
     * Copying into the same board only shows the toast. For another board, a host copy listener
     * takes precedence; otherwise the chat opens only when the helper exists and the
     * jump-after-copy flag is on.
     */
    @Override
    public void onFilesCopiedTo(UserBoard userBoard) {
        NavigationUtils.showToast(SdkDelegate.getContext(), R.string.Copied_Successfully);
        if (multiSelectMode) {
            exitMultiSelect();
        }

        if (!BinderUtils.isSameItem(userBoard, getUserBinder())) {
            if (chatController != null && chatController.getCopyFileEventListener() != null) {
                chatController.getCopyFileEventListener().onEvent(new ChatImpl(userBoard));
                return;
            } else {
                if (null != conversationHelper && FeatureFlags.getInstance().isEnabled(R.bool.enable_jump_after_copy_resource)) {
                    conversationHelper.openChat(userBoard);
                }
            }
        }
    }

    /**
     * The toast and the multi-select exit always happen; the host move listener, when set, is told
     * the target board.
     */
    @Override
    public void onFilesMovedTo(UserBoard userBoard) {
        NavigationUtils.showToast(SdkDelegate.getContext(), R.string.Move_successfully);
        if (multiSelectMode) {
            exitMultiSelect();
        }
        if (chatController != null && chatController.getMoveFileEventListener() != null) {
            chatController.getMoveFileEventListener().onEvent(new ChatImpl(userBoard));
            return;
        }
    }

    @Override
    public void onMoveFailed() {
        NavigationUtils.showToast(SdkDelegate.getContext(), R.string.Failed_to_move);
    }

    /**
     * Null when there are no arguments or no UserBinderVO; used to compare the copy target with
     * the current board.
     */
    private UserBoard getUserBinder() {
        UserBoard userBoard = null;
        if (getArguments() != null) {
            BinderItemVo userBinder = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
            if (userBinder != null) {
                userBoard = userBinder.toEntity();
            }
        }
        return userBoard;
    }

    @Override
    public void openUri(String url, String fileName) {
        FileActionHelper.openUri(getActivity(), Uri.parse(url.toString()), fileName);
    }

    /**
     * Signature file whose action dialog is open; cleared when that dialog is dismissed.
     */
    private SignatureFile pendingSignFile;

    /**
     * contains compares with equals, so the dialog closes when the reloaded list holds an entry
     * equal to the file the menu was built for.
     */
    @Override
    public void onSignatureFilesLoaded(List<SignatureFile> data) {
        if (actionDialog != null && pendingSignFile != null) {
            if (data.contains(pendingSignFile)) {
                actionDialog.dismiss();
            }
        }
    }

    @Override
    public void onMembersLoaded(List<BoardMember> members) {
        MemberListHelper.reloadBinderMembers(mentionAdapter, members);
    }

    /**
     * Dismissal by any route hides the keyboard opened for the dialog's text field.
     */
    @Override
    public void onDismissed(AlertDialogFragment alertDialogFragment) {
        restoreDialogFocus(alertDialogFragment);
    }

    /**
     * Only the three dialogs with a text field (create folder, rename, create to-do) need the
     * keyboard hidden; other tags do nothing.
     */
    private void restoreDialogFocus(final AlertDialogFragment dialog) {
        String defaultTag = dialog.getTag();
        if ("create_folder_dlg".equals(defaultTag)) {
            EditText editText = (EditText) dialog.getContentView().findViewById(R.id.editText);
            NavigationUtils.hideKeyboard(getActivity(), editText);
        } else if ("rename_file_dlg".equals(defaultTag)) {
            EditText editText = (EditText) dialog.getContentView().findViewById(R.id.editText);
            NavigationUtils.hideKeyboard(getActivity(), editText);
        } else if ("create_todo_dlg".equals(defaultTag)) {
            EditText editText = (EditText) dialog.getContentView().findViewById(R.id.editText);
            NavigationUtils.hideKeyboard(getActivity(), editText);
        }
    }
}
