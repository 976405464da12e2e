package com.belrazo.binder.ui.pageview;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureElement;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.annotation.pageview.history.UndoRedoManager;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.files.signature.SignFileInfoFragment;
import com.belrazo.binder.ui.fileselect.FileSelectFragment;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pageview.annotation.tool.AnnotationToolsFragment;
import com.belrazo.binder.ui.util.BinderItemUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.SignatureVo;
import com.belrazo.binder.ui.vo.TaskItemVo;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.meetsdk.camera.CameraFacing;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * The page screen of PagerActivity: the pages of a binder file or signature file, one per screen,
 * with SignaturePagePresenter behind them. The arguments are the ones PagerActivity.createIntent
 * puts, on top of those BinderPageFragment reads.
 */
public class SignDocumentFragment extends BinderPageFragment implements SignDocumentView, ActionBarProvider {
    private static final String TAG = "SignDocumentFragment";
    private static final int REQUEST_WEB_NOTE = 302;

    private SignaturePagePresenter presenter;
    private SignatureFile signatureFile;
    private PagerActivity.ViewMode viewMode = PagerActivity.ViewMode.VIEW;
    private boolean signNow;
    private boolean signingEnabled;
    private ActionBarView actionBar;
    private PageDetailActionPanel actionPanel;
    private PopupWindow moreMenu;
    /**
     * The page whose title, comments and bookmark the panel shows.
     */
    private Entity shownPage;

    /**
     * Undo and Redo are enabled while there is a change to take back or to do again.
     */
    private final UndoRedoManager.StateListener undoRedoListener = new UndoRedoManager.StateListener() {
        @Override
        public void onUndoRedoChanged(boolean canUndo, boolean canRedo) {
            setUndoEnabled(canUndo);
            setRedoEnabled(canRedo);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            signatureFile = args.getParcelable(PagerActivity.ARG_SIGNATURE_FILE);
            String mode = args.getString(PagerActivity.ARG_VIEW_MODE);
            if (mode != null) {
                viewMode = PagerActivity.ViewMode.valueOf(mode);
            }
            signNow = args.getBoolean(PagerActivity.ARG_SIGN_NOW, false);
        }
        AnnotationManager.getInstance().setMode(viewMode.getAnnotationMode());

        presenter = new SignaturePagePresenter();
        presenter.attachData(binderModel);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_sign_document;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionPanel = (PageDetailActionPanel) view.findViewById(R.id.MX_PageDetail_ActionPanel);
        actionPanel.setOnActionPanelEventListener(panelListener);
        actionPanel.setDefaultToolStyles();
        actionPanel.setBookmarkButtonVisible(FeatureFlags.getInstance().isEnabled(R.bool.enable_bookmark));
        // What was drawn on another screen's pages is not taken back here.
        UndoRedoManager.getInstance().clear();
        UndoRedoManager.getInstance().setStateListener(undoRedoListener);
        presenter.attachView(this);
        if (signatureFile == null) {
            return;
        }
        // The presenter shows the signature file's pages.
        pager.stopReload();
        String[] colors = getResources().getStringArray(R.array.signer_color);
        presenter.setSignerColors(colors, colors);
        if (viewMode == PagerActivity.ViewMode.SIGN) {
            startSigning();
        } else {
            showSignPanel();
            presenter.reloadPages(signatureFile);
        }
    }

    @Override
    public void onDestroyView() {
        UndoRedoManager.getInstance().setStateListener(null);
        dismissMoreMenu();
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView bar) {
                actionBar = bar;
                bar.setOnClickListener(SignDocumentFragment.this);
                bar.setTitle(signatureFile != null ? signatureFile.getName() : "");
                bar.showLeftTextButton(R.string.Close);
                updateActionButton();
            }
        };
    }

    /**
     * A signature file that is viewed or signed has the sign panel's bar in place of the screen's
     * own. The bar's right button sends the file out while preparing; a file viewed has none.
     */
    private void updateActionButton() {
        if (isSignPanelUsed()) {
            if (actionBar != null) {
                actionBar.setVisibility(View.GONE);
            }
            if (viewMode == PagerActivity.ViewMode.SIGN && actionPanel != null) {
                // Finish shows once all my fields are signed.
                actionPanel.showSignActions(signingEnabled);
            }
            return;
        }
        if (actionBar == null) {
            return;
        }
        if (viewMode == PagerActivity.ViewMode.PREPARE) {
            actionBar.showRightTextButton(R.string.Done);
            actionBar.setRightButtonEnabled(presenter == null || presenter.hasSignatures());
        } else {
            actionBar.hideRightButton();
        }
    }

    private boolean isSignPanelUsed() {
        return signatureFile != null && viewMode != PagerActivity.ViewMode.PREPARE;
    }

    /**
     * The sign panel of the file, labelled for the mode: Close and SIGN while viewing, with SIGN
     * when it is my turn to sign and the More menu otherwise; Cancel, Finish and the previous and
     * next signature while signing. Its bar stands in the page title's place.
     */
    private void showSignPanel() {
        if (actionPanel == null || !isSignPanelUsed()) {
            return;
        }
        actionPanel.showSignPanel(true);
        actionPanel.setPanelVisible(true, false);
        actionPanel.setTitle(signatureFile.getName());
        if (viewMode == PagerActivity.ViewMode.VIEW) {
            Signee mine = signatureFile.getMySignee();
            Signee pending = signatureFile.getPendingSignee();
            if (mine != null && pending != null && TextUtils.equals(mine.getId(), pending.getId())) {
                actionPanel.showSignActions(true);
            } else {
                actionPanel.setMoreButtonState(true);
            }
        }
        updateActionButton();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            closeView();
        } else if (id == R.id.btn_right_text) {
            if (presenter != null && signatureFile != null && viewMode == PagerActivity.ViewMode.PREPARE) {
                showSaveDialog();
            }
        } else {
            super.onClick(v);
        }
    }

    private void toast(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    private void toastError(String message) {
        toast(TextUtils.isEmpty(message) ? getString(R.string.Something_went_wrong_Please_try_again) : message);
    }

    private void share(String url, String name) {
        if (getActivity() == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(name)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, name);
        }
        intent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(intent, name));
    }

    @Override
    public void showSignature(SignatureFile signature) {
        signatureFile = signature;
        refreshPager();
    }

    @Override
    public void openFile(BinderFlow feed, Bundle options, boolean show) {
        FragmentTypes.openFlowDetail(getActivity(), feed, show);
    }

    @Override
    public void onError(int code, String message) {
        Log.e(TAG, "onError: code={}, message={}", code, message);
        toastError(message);
    }

    @Override
    public void onWarning(int code, String message) {
        Log.w(TAG, "onWarning: code={}, message={}", code, message);
        toastError(message);
    }

    @Override
    public void onNotice(int code, String message) {
        Log.i(TAG, "onNotice: code={}, message={}", code, message);
    }

    @Override
    public void setBookmarkActivated(boolean activated) {
        if (actionPanel != null) {
            actionPanel.setBookmarkActivated(activated);
        }
    }

    @Override
    public void setSigningEnabled(boolean enabled) {
        signingEnabled = enabled;
        updateActionButton();
    }

    @Override
    public void onSignatureChanged(SignatureFile signature) {
        // A completed or deleted file can no longer be signed here.
        if (signature == null || signature.isCompleted()) {
            closeView();
        } else {
            showSignature(signature);
        }
    }

    @Override
    public void onSignatureRemoved(SignatureFile signature) {
        closeView();
    }

    @Override
    public void showPage(BinderPage page) {
        int position = pagerAdapter != null ? pagerAdapter.getPagePosition(page) : -1;
        if (position != -1) {
            setCurrentPosition(position);
        }
    }

    @Override
    public void onPageTextChanged(BinderPage page, String newText) {
        refreshPager();
    }

    @Override
    public void showWebContent(BinderPage page, String html) {
        TaskItemVo vo = new TaskItemVo();
        vo.setId(page.getId());
        vo.setObjectId(page.getObjectId());
        WEditorFragment.launchUpdateWebNote(getActivity(), this, REQUEST_WEB_NOTE, BinderItemUtils.getDisplayName((Entity) page), html, vo);
    }

    @Override
    public void setPageList(List<Entity> pageItems) {
        if (pagerAdapter != null) {
            pagerAdapter.setPages(pageItems);
        }
    }

    @Override
    public void setDocumentList(List<BinderFile> list) {
        // The pages come through setPageList; this screen lists no other files.
    }

    @Override
    public void setMembers(List<BoardMember> members) {
        // This screen mentions nobody; the signers are picked on their own screen.
    }

    @Override
    public void setBinderEntries(List<Bot> bots) {
        // This screen mentions no bots.
    }

    @Override
    public void onDocumentShared(Entity document, String viewUrl, String previewUrl, String downloadUrl) {
        share(viewUrl, document instanceof BinderFile ? ((BinderFile) document).getName() : null);
    }

    @Override
    public void onFileShareError(int code, String message) {
        toastError(message);
    }

    @Override
    public void onShareLinkReady(String url, String name) {
        share(url, name);
    }

    @Override
    public void onShareLinkError(int code, String message) {
        toastError(message);
    }

    @Override
    public void onFileCopied(UserBoard binder) {
        NavigationUtils.showToast(getActivity(), R.string.Copied_Successfully);
    }

    @Override
    public void onCopyFileError(int code, String message) {
        toastError(message);
    }

    @Override
    public void onRenamed() {
        Entity page = getCurrentSignature();
        if (actionPanel != null && page != null) {
            actionPanel.setPageTitle(getPageTitle(page));
        }
    }

    /**
     * The page's own name, or else the name of its file.
     */
    private String getPageTitle(Entity page) {
        String name = page instanceof BinderPage ? ((BinderPage) page).getName() : null;
        return TextUtils.isEmpty(name) ? BinderItemUtils.getDisplayName(page) : name;
    }

    @Override
    public void confirmRotate(final BinderPage page) {
        MXAlertDialog.showConfirmDialog(getActivity(), null, null, R.string.OK, new MXAlertDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                if (presenter != null) {
                    presenter.rotatePage(page);
                }
            }

            @Override
            public void doPostExecute() {
            }
        });
    }

    @Override
    public void onTodoCreated() {
        NavigationUtils.showLongToast(getActivity(), R.string.New_To_Do_added);
    }

    @Override
    public void showSaveDialog() {
        MXAlertDialog.showConfirmDialog(getActivity(), getString(R.string.Select_Signers), null, R.string.OK,
                new MXAlertDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        if (presenter != null) {
                            presenter.reload();
                        }
                    }

                    @Override
                    public void doPostExecute() {
                    }
                });
    }

    @Override
    public void showSigningComplete() {
        if (viewMode == PagerActivity.ViewMode.SIGN && presenter != null
                && presenter.areAllElementsSigned(null)) {
            toast(getString(R.string.Signed));
        }
    }

    @Override
    public void onDocumentSigned(BinderFile document, String policy, String agreementId) {
        refreshPager();
    }

    @Override
    public void showPageSigners(Entity signerItem) {
        BinderFile file = toPageEntity(signerItem);
        if (file == null) {
            return;
        }
        SignatureVo vo = new SignatureVo();
        vo.loadFrom(file);
        vo.setSelected(true);
        Bundle args = new Bundle(getArguments());
        args.putParcelable("BinderFileVO", Parcels.wrap(vo));
        NavigationUtils.startStackActivityWithFragment(getActivity(), FragmentTypes.getActivityClass(8), SignFileInfoFragment.class, args);
    }

    @Override
    public void onPagerDataChanged() {
        super.onPagerDataChanged();
        updateActionButton();
        showPageInfo();
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        showPageInfo();
    }

    /**
     * The panel shows the page in view: its place in its file ("2 / 3"), the page buttons, and,
     * once per page, its title, comments and bookmark.
     */
    private void showPageInfo() {
        Entity page = getCurrentSignature();
        if (actionPanel == null || presenter == null || page == null) {
            return;
        }
        BinderFile file = toPageEntity(page);
        int count = file != null ? file.getPageCount() : 0;
        actionPanel.setPaginationVisible(count > 0);
        actionPanel.setPaginationText(pagerAdapter.getPageIndexInGroup(page) + " / " + count, count > 1,
                getResources().getDimensionPixelSize(R.dimen.page_pagination_bottom_margin));
        actionPanel.updatePaginationButtons(getCurrentPosition(), pagerAdapter.getCount());
        if (page.equals(shownPage)) {
            return;
        }
        shownPage = page;
        actionPanel.setPageTitle(getPageTitle(page));
        if (signatureFile == null) {
            actionPanel.setCommentsEnabled(true);
            presenter.loadFeedForPage(page);
        }
        presenter.checkBookmarkFlag(page);
    }

    /**
     * The signing ended with the file submitted, and the screen closes: the time I viewed it is
     * recorded.
     */
    @Override
    public void onSignatureSubmitted() {
        if (presenter != null) {
            presenter.finishSigning();
        }
    }

    @Override
    public void onSignatureError() {
        toastError(null);
    }

    @Override
    public void setCommentsCount(int count) {
        if (actionPanel != null) {
            actionPanel.setCommentsCount(count);
        }
    }

    @Override
    public void onSigneeAdded() {
        refreshPager();
    }

    @Override
    public void showSignFile(SignatureFile signature) {
        showSignature(signature);
        if (presenter != null) {
            presenter.reloadPages(signature);
        }
    }

    @Override
    public void onSignFileAssigned(SignatureFile signature, boolean signNow) {
        signatureFile = signature;
        if (signNow || this.signNow) {
            viewMode = PagerActivity.ViewMode.SIGN;
            startSigning();
        } else {
            closeView();
        }
    }

    @Override
    public void startSigning() {
        viewMode = PagerActivity.ViewMode.SIGN;
        AnnotationManager.getInstance().setMode(viewMode.getAnnotationMode());
        showSignPanel();
        updateActionButton();
        if (presenter == null || signatureFile == null) {
            return;
        }
        presenter.initSign(signatureFile, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (presenter != null) {
                    presenter.reloadPages(signatureFile);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                SignDocumentFragment.this.onError(errorCode, message);
            }
        });
    }

    @Override
    public void requestPassword(final BinderFile document) {
        if (getActivity() == null) {
            return;
        }
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        MXAlertDialog.showCustomViewDialog(getActivity(), document.getName(), input, R.string.OK,
                new MXAlertDialog.SimpleConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        if (presenter != null) {
                            presenter.validatePassword(document, input.getText().toString());
                        }
                    }

                    @Override
                    public void doPostExecute() {
                    }
                });
    }

    @Override
    public void onValidatingPassword(BinderFile document) {
        showProgress();
    }

    @Override
    public void showFilePicker(Bundle args) {
        NavigationUtils.startStackActivityWithFragment(getActivity(), FragmentTypes.getActivityClass(8), FileSelectFragment.class, args);
    }

    @Override
    public void closeView() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * The page shown, when it is a page rather than a file.
     */
    private BinderPage getShownPage() {
        Entity page = getCurrentSignature();
        return page instanceof BinderPage ? (BinderPage) page : null;
    }

    /**
     * The More menu of the page: a to-do for the page, where the binder shows to-dos, and the
     * deletion of its file. The panel answers the taps on its items.
     */
    private void showMoreMenu(View anchor) {
        View menu = LayoutInflater.from(getActivity()).inflate(R.layout.page_more_menu, null);
        View todo = menu.findViewById(R.id.more_todo);
        todo.setVisibility(presenter != null && presenter.isTodoShown() ? View.VISIBLE : View.GONE);
        todo.setOnClickListener(actionPanel);
        menu.findViewById(R.id.more_delete).setOnClickListener(actionPanel);
        moreMenu = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        moreMenu.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        moreMenu.showAsDropDown(anchor);
    }

    private void dismissMoreMenu() {
        if (moreMenu != null) {
            moreMenu.dismiss();
            moreMenu = null;
        }
    }

    /**
     * Deletes the file shown, the signature file or the file of the page, once the user confirms.
     */
    private void confirmDelete() {
        final BinderFile file = signatureFile != null ? signatureFile : toPageEntity(getCurrentSignature());
        if (file == null) {
            return;
        }
        MXAlertDialog.showConfirmDialog(getActivity(), getString(R.string.Dlg_title_delete_file),
                getString(signatureFile != null ? R.string.Msg_delete_sign_file : R.string.Msg_delete_file),
                R.string.Delete, new MXAlertDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        if (presenter != null) {
                            presenter.deleteFile(file);
                        }
                    }

                    @Override
                    public void doPostExecute() {
                    }
                });
    }

    /**
     * Asks for the page's new name and renames it.
     */
    private void showRenameDialog(final BinderPage page) {
        final EditText input = new EditText(getActivity());
        input.setSingleLine(true);
        input.setText(page.getName());
        MXAlertDialog.showCustomViewDialog(getActivity(), getString(R.string.Rename), input, R.string.OK,
                new MXAlertDialog.SimpleConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        if (presenter != null) {
                            presenter.renamePage(page, input.getText().toString().trim());
                        }
                    }

                    @Override
                    public void doPostExecute() {
                    }
                });
    }

    /**
     * Opens the pages of the file shown, to pick one (PageGroupFragment); the page picked comes
     * back through the presenter to showPage.
     */
    private void showPageGroup() {
        BinderFile file = toPageEntity(getCurrentSignature());
        if (file == null) {
            return;
        }
        SignatureVo vo = new SignatureVo();
        vo.loadFrom(file);
        vo.setSelected(signatureFile != null);
        Bundle args = new Bundle();
        args.putParcelable("vo", Parcels.wrap(vo));
        NavigationUtils.startStackActivityWithFragment(getActivity(), FragmentTypes.getActivityClass(8),
                PageGroupFragment.class, args);
    }

    /**
     * Goes to one of my signature fields: to its page, where the field is selected. A field filled
     * on the page shown is saved only once deselected, so that page's changes are saved first.
     */
    private void showSignField(SignatureElement element) {
        if (element == null || presenter == null) {
            return;
        }
        PageFragment page = getPrimaryFragment();
        if (page != null) {
            page.commitChanges();
        }
        int position = pagerAdapter.getPagePosition(presenter.getPageForElement(element));
        if (position != -1 && position != getCurrentPosition()) {
            setCurrentPosition(position);
        }
        page = getPrimaryFragment();
        if (page != null) {
            page.selectElement(element.getId());
        }
        actionPanel.setNextSignButtonText(R.string.Next);
    }

    private String getCurrentElementId() {
        PageFragment page = getPrimaryFragment();
        return page != null ? page.getCurrentElementId() : null;
    }

    @Override
    public void setUndoEnabled(boolean enable) {
        if (actionPanel != null) {
            actionPanel.setUndoEnabled(enable);
        }
    }

    @Override
    public void setRedoEnabled(boolean enable) {
        if (actionPanel != null) {
            actionPanel.setRedoEnabled(enable);
        }
    }

    /**
     * The action panel's events for the page shown: annotating makes it editable, a picked tool
     * draws on it, and done saves what was drawn; the page's controls and the sign panel's buttons
     * act on the page and its file. Empty methods are events that no control of this screen sends
     * (its record, camera, clip and sign buttons stay hidden, it has no close or snapshot button,
     * and no page is edited as a note) or that the panel handles itself (its tool and colour menus).
     */
    private final PageViewCallbacks panelListener = new PageViewCallbacks() {

        @Override
        public void onAnnotationStarted() {
            PageFragment page = getPrimaryFragment();
            if (page != null) {
                page.setEditable(true);
            }
        }

        // A tool button was checked; its id keys the panel's buttonToolMap.
        @Override
        public void showMessageRes(int toolId) {
            PageFragment page = getPrimaryFragment();
            if (page != null) {
                page.setAnnotationTool(actionPanel.buttonToolMap.get(toolId));
            }
        }

        // The colour of the picked tool.
        @Override
        public void showTitleRes(int color) {
            PageFragment page = getPrimaryFragment();
            if (page != null) {
                page.setColor(color);
            }
        }

        // The stroke size of the picked tool.
        @Override
        public void showPageRange(int toolId, int size) {
            PageFragment page = getPrimaryFragment();
            if (page != null) {
                page.setStrokeWidth(size);
            }
        }

        @Override
        public void onAnnotationFinished() {
            PageFragment page = getPrimaryFragment();
            if (page != null) {
                page.commitChanges();
                page.setAnnotationTool(ShapeDrawTool.None);
                page.setEditable(false);
            }
        }

        @Override
        public void onUndoClicked(View view) {
            PageFragment page = getPrimaryFragment();
            if (page != null) {
                page.undo();
            }
        }

        @Override
        public void onRedoClicked(View view) {
            PageFragment page = getPrimaryFragment();
            if (page != null) {
                page.redo();
            }
        }

        // The annotation tools' More opens the annotation tools screen, where the panel's tools are
        // picked, as it does on the meet's sharing screen; the page's More and the sign panel's
        // right button open the page's menu.
        @Override
        public void onMoreClicked(View view) {
            if (view.getId() == R.id.annotation_more) {
                NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8),
                        AnnotationToolsFragment.class.getName(), new Bundle());
            } else {
                showMoreMenu(view);
            }
        }

        @Override
        public void onTodoClicked(View view) {
            dismissMoreMenu();
            BinderPage page = getShownPage();
            if (page != null && presenter != null) {
                presenter.createTodoForPage(BinderItemUtils.getDisplayName(page), new ArrayList<String>(), page);
            }
        }

        @Override
        public void onDeleteClicked(View view) {
            dismissMoreMenu();
            confirmDelete();
        }

        @Override
        public void onTitleClicked(View view) {
            BinderPage page = getShownPage();
            if (page != null) {
                showRenameDialog(page);
            }
        }

        @Override
        public void onCommentClicked(View view) {
            if (presenter != null && getCurrentSignature() != null) {
                presenter.openFile(getCurrentSignature(), null, false);
            }
        }

        @Override
        public void onBookmarkChanged(boolean bookmarked) {
            if (presenter != null && getCurrentSignature() != null) {
                presenter.setBookmark(getCurrentSignature(), bookmarked);
            }
        }

        @Override
        public void onPageGroupClicked() {
            showPageGroup();
        }

        // The title of the sign panel shows the file's signers.
        @Override
        public void onSignedTitleClicked(View view) {
            if (signatureFile != null) {
                showPageSigners(signatureFile);
            }
        }

        @Override
        public void onPrevPage() {
            setCurrentPosition(getCurrentPosition() - 1);
        }

        @Override
        public void onNextPage() {
            setCurrentPosition(getCurrentPosition() + 1);
        }

        // The sign panel's previous signature.
        @Override
        public void onPrevPageInGroup() {
            if (presenter != null) {
                showSignField(presenter.getPreviousElement(getCurrentElementId()));
            }
        }

        // The sign panel's next signature.
        @Override
        public void onNextButtonClicked() {
            if (presenter != null) {
                showSignField(presenter.getNextElement(getCurrentElementId()));
            }
        }

        // Viewing a signature file: Close.
        @Override
        public void showPrevious() {
            closeView();
        }

        // Viewing a signature file: SIGN.
        @Override
        public void onStart() {
            startSigning();
        }

        // Signing: Cancel.
        @Override
        public void onStop() {
            closeView();
        }

        // Signing: Finish submits the signed file.
        @Override
        public void onFinishClicked() {
            if (presenter != null && signatureFile != null) {
                presenter.onSignConfirm(signatureFile);
            }
        }

        // Preparing: Cancel leaves the field being placed.
        @Override
        public void clearSelection() {
            PageFragment page = getPrimaryFragment();
            if (page != null) {
                page.finishEditing();
            }
        }

        // Preparing: Send sends the file to its signers.
        @Override
        public void showNext() {
            showSaveDialog();
        }

        // The page indicator shows and hides with the panel's main toolbar.
        @Override
        public boolean canUndo() {
            return true;
        }

        // No clip is recorded on this screen.
        @Override
        public boolean canRedo() {
            return false;
        }

        @Override
        public boolean isShowing() {
            return false;
        }

        @Override
        public boolean isEditing() {
            return false;
        }

        @Override
        public void onEditNoteRequested() {
        }

        @Override
        public void onSelectedToolClicked(View view) {
        }

        @Override
        public void onSelectedColorClicked(View view) {
        }

        @Override
        public void onStrokePopupDismissed() {
        }

        @Override
        public void onToggleBookmark() {
        }

        @Override
        public void onCloseClicked(View view) {
        }

        @Override
        public void onSnapClicked(View view) {
        }

        @Override
        public void onRecordClicked(View view) {
        }

        @Override
        public void onRecordStarted(View view) {
        }

        @Override
        public void onRecordResumed() {
        }

        @Override
        public void onClipClicked() {
        }

        @Override
        public void onClipDone(View view) {
        }

        @Override
        public void onCloseClip(View view) {
        }

        @Override
        public void onFileSelect() {
        }

        @Override
        public void onCameraStart(CameraFacing facing) {
        }

        @Override
        public void onCameraStartFullscreen(CameraFacing facing) {
        }

        @Override
        public void onCameraSwitched(CameraFacing facing) {
        }

        @Override
        public void onCameraStop() {
        }

        @Override
        public void onMinCameraClick(View view, int facing) {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void showViewAt(View view, int position) {
        }

        @Override
        public void showView(View view) {
        }

        @Override
        public void hideView(View view) {
        }

        @Override
        public void removeView(View view) {
        }

        @Override
        public void showTopView(View view) {
        }

        @Override
        public void showBottomView(View view) {
        }

        @Override
        public void hideBottomView(View view) {
        }

        @Override
        public void showOverlay(View view) {
        }

        @Override
        public void hideOverlay(View view) {
        }

        @Override
        public void showTooltip(View view) {
        }

        @Override
        public void hideTooltip(View view) {
        }

        @Override
        public void showPopup(View view) {
        }

        @Override
        public void showBadge(View view) {
        }

        @Override
        public void hideBadge(View view) {
        }

        @Override
        public void hideHint(View view) {
        }

        @Override
        public void showHint(View view) {
        }

        @Override
        public void setViewEnabled(View view, boolean enabled) {
        }

        @Override
        public void setLoading(boolean loading) {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void switchCameraFacing(CameraFacing cameraFacing) {
        }

        @Override
        public void selectCameraFacing(CameraFacing cameraFacing) {
        }

        @Override
        public void setNavigationEnabled(boolean enabled) {
        }

        @Override
        public void showMainPage() {
        }

        @Override
        public void showPageIndex(int index) {
        }

        @Override
        public void showSidePanel() {
        }

        @Override
        public void hideSidePanel() {
        }

        @Override
        public void showToolbar() {
        }

        @Override
        public void hideToolbar() {
        }

        @Override
        public void showFooter() {
        }

        @Override
        public void hideFooter() {
        }

        @Override
        public void setCameraFacing(CameraFacing cameraFacing) {
        }

        @Override
        public void onSyncStart() {
        }

        @Override
        public void onSyncEnd() {
        }

        @Override
        public void onPageLoaded() {
        }

        @Override
        public void onPageReady() {
        }

        @Override
        public void onPageChanged() {
        }

        @Override
        public void refresh() {
        }

        @Override
        public void onDestroy() {
        }
    };
}
