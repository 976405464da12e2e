package com.belrazo.binder.ui.pageview;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.common.FragmentTypes;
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
    private boolean saveEnabled;
    private ActionBarView actionBar;
    private PageDetailActionPanel actionPanel;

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
            presenter.reloadPages(signatureFile);
        }
    }

    @Override
    public void onDestroyView() {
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
     * The right button submits while signing and sends the file out while preparing; viewing has
     * none.
     */
    private void updateActionButton() {
        if (actionBar == null) {
            return;
        }
        if (viewMode == PagerActivity.ViewMode.SIGN) {
            actionBar.showRightTextButton(R.string.SIGN);
            actionBar.setRightButtonEnabled(signingEnabled);
        } else if (viewMode == PagerActivity.ViewMode.PREPARE) {
            actionBar.showRightTextButton(R.string.Done);
            actionBar.setRightButtonEnabled(saveEnabled || presenter == null || presenter.hasSignatures());
        } else {
            actionBar.hideRightButton();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            closeView();
        } else if (id == R.id.btn_right_text) {
            if (presenter == null || signatureFile == null) {
                return;
            }
            if (viewMode == PagerActivity.ViewMode.SIGN) {
                presenter.onSignConfirm(signatureFile);
            } else if (viewMode == PagerActivity.ViewMode.PREPARE) {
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
    public void openFile(Feed2 feed, Bundle options, boolean show) {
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
    public void setSaveEnabled(boolean enabled) {
        saveEnabled = enabled;
        updateActionButton();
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
    public void onPageRemoved(Page2 page) {
        refreshPager();
    }

    @Override
    public void onPageTextChanged(Page2 page, String newText) {
        refreshPager();
    }

    @Override
    public void showWebContent(Page2 page, String html) {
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
    public void setDocumentList(List<Document2> list) {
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
        share(viewUrl, document instanceof Document2 ? ((Document2) document).getName() : null);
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
        refreshPager();
    }

    @Override
    public void confirmRotate(final Page2 page) {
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
    public void onDocumentSigned(Document2 document, String policy, String agreementId) {
        refreshPager();
    }

    @Override
    public void showPageSigners(Entity signerItem) {
        Document2 file = toPageEntity(signerItem);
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
    }

    @Override
    public void showDiscardDialog() {
        MXAlertDialog.showConfirmDialogWithCancel(getActivity(), getString(R.string.Cancel_Signature),
                getString(R.string.Are_you_sure_you_want_to_leave_All_changes_will_be_lost), R.string.Leave,
                R.string.Stay, new MXAlertDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        if (presenter != null) {
                            presenter.dismiss();
                        }
                        closeView();
                    }

                    @Override
                    public void doPostExecute() {
                    }
                });
    }

    @Override
    public void onSignatureError() {
        toastError(null);
    }

    @Override
    public void setProgress(int progress) {
        Log.d(TAG, "setProgress: {}", progress);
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
    public void requestPassword(final Document2 document) {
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
    public void onValidatingPassword(Document2 document) {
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
     * The action panel's events for the page shown: annotating makes it editable, a picked tool
     * draws on it, and done saves what was drawn. Empty methods are events this screen ignores.
     */
    private final PageViewCallbacks panelListener = new PageViewCallbacks() {

        @Override
        public void onAnnotationStarted() {
            PageFragment page = getPrimaryFragment2();
            if (page != null) {
                page.setEditable(true);
            }
        }

        // A tool button was checked; its id keys the panel's buttonToolMap.
        @Override
        public void showMessageRes(int toolId) {
            PageFragment page = getPrimaryFragment2();
            if (page != null) {
                page.setAnnotationTool(actionPanel.buttonToolMap.get(toolId));
            }
        }

        // The colour of the picked tool.
        @Override
        public void showTitleRes(int color) {
            PageFragment page = getPrimaryFragment2();
            if (page != null) {
                page.setColor(color);
            }
        }

        // The stroke size of the picked tool.
        @Override
        public void showPageRange(int toolId, int size) {
            PageFragment page = getPrimaryFragment2();
            if (page != null) {
                page.setStrokeWidth(size);
            }
        }

        @Override
        public void onAnnotationFinished() {
            PageFragment page = getPrimaryFragment2();
            if (page != null) {
                page.commitChanges();
                page.setAnnotationTool(ShapeDrawTool.None);
                page.setEditable(false);
            }
        }

        // More opens the annotation tools screen, where the panel's tools are picked, as it does
        // on the meet's sharing screen
        @Override
        public void onMoreClicked(View view) {
            NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8),
                    AnnotationToolsFragment.class.getName(), new Bundle());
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
        public boolean canUndo() {
            return false;
        }

        @Override
        public boolean canRedo() {
            return false;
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
        public void showPrevious() {
        }

        @Override
        public void switchCameraFacing(CameraFacing cameraFacing) {
        }

        @Override
        public void selectCameraFacing(CameraFacing cameraFacing) {
        }

        @Override
        public void showNext() {
        }

        @Override
        public void clearSelection() {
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
        public void onStart2() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onFinish() {
        }
    };
}
