/*
 * Drives the detail screen for a single binder page and its file: it builds the detail view, fills
 * the long-press context menu with file actions (copy address, copy to, share, download, delete),
 * and routes each chosen action to a helper, a picker screen or the presenter. The presenter comes
 * from newPresenter, is detached in onDestroyView, and is released and set to null in onDestroy,
 * so most calls first check it for null. Comments are edited through a two-step flow: menu item
 * 1018 stores the reply target in replyFeed, and sendEditingMessage later submits the text and
 * clears it. Throughout, the entity field is cast to BinderPage.
 */
package com.belrazo.binder.ui.flow.filedetail;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.belrazo.binder.config.SdkConfig;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.deeplink.ShareManager;
import com.belrazo.binder.ui.files.FileActionListener;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.BaseFlowPresenter;
import com.belrazo.binder.ui.flow.FlowFeedPresenter;
import com.belrazo.binder.ui.flow.TodoItemViewHolder;
import com.belrazo.binder.ui.flow.file.FileFlowFragment;
import com.belrazo.binder.ui.flow.file.FlowView;
import com.belrazo.binder.ui.selectbinder.SelectBinderFragment;
import com.belrazo.binder.ui.folderselect.SelectFilesFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderItemUtils;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.CommentFormatter;
import com.belrazo.binder.ui.util.FileActionHelper;
import com.belrazo.binder.ui.util.FileDisplayUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.SignatureVo;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

/**
 * Serves as its own click, dialog, flow-view and detail-view listener, so the presenter's
 * callbacks such as shareFile, openUri and onPageUpdateNotify land here.
 */
public class FileDetailFragment extends AbsFlowDetailsFragment implements View.OnClickListener, FlowView, FileDetailView.FileDetailListener {
    public static final String TAG = FileFlowFragment.class.getSimpleName();

    @Override
    protected FlowFeedPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected TodoItemViewHolder createViewHolder() {
        return createDetailView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Subclasses may override this, but deleteReply and submitComment cast the presenter to
     * FileDetailPresenter, so any override must return that type or a subtype of it.
     */
    protected BaseFlowPresenter newPresenter() {
        return new FileDetailPresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the view link is cut here; the presenter survives until onDestroy so that it can be
        // reused if the view is recreated.
        if (null != presenter) {
            ((BaseFlowPresenter) presenter).detachView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this point presenter is null, and the guarded calls in this class silently do
        // nothing.
        if (null != presenter) {
            ((BaseFlowPresenter) presenter).release();
            presenter = null;
        }

    }

    @Override
    public void onCommentsLoaded(int code, String reason) {
    }

    private boolean isTabletLayout() {
        return AppUtils.isTablet(getContext());
    }

    protected FileDetailView createDetailView() {
        // Inflates the detail layout against recyclerView for layout parameters only (attach is
        // false), and passes this fragment twice as the click and detail listener.
        FileDetailView detailView = new FileDetailView(getContext(), LayoutInflater.from(getActivity()).inflate(R.layout.layout_file_details, recyclerView, false), this, this);
        detailView.setTabletLayout(isTabletLayout());
        detailView.setListener(this);
        return detailView;
    }

    @Override
    public void onPageClick(View view, BinderFlow clickedFlow, BinderPage page) {
        // clickedFlow only decides whether to navigate; the temporary Binder carries the binder id
        // of this fragment's own flow field, and only that id is set on it.
        if (clickedFlow != null) {
            Binder tmp = new Binder();
            tmp.setObjectId(flow.getBinderId());
            FragmentTypes.openEntity(getContext(), tmp, page);
        }
    }

    @Override
    public void onTodoChecked(CompoundButton compoundButton, boolean isChecked) {
        onTodoToggled(isChecked);
    }

    // File actions live in menu group 20; item ids are handled in handleContextItem
    @Override
    protected void onCreateFeedContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // entity is cast to Page here and in the other menu actions, so this screen expects it
        // to always hold a Page.
        BinderPage page = (BinderPage) entity;
        boolean isSuppported = BinderItemUtils.isSupportedFile(page);
        String address = BinderItemUtils.getGeoAddress(page);
        // Copy address is offered only when the page has a geo address, while Download requires
        // that there is none, so a page never shows both items.
        if (!TextUtils.isEmpty(address)) {
            menu.add(20, 1007, 0, getString(R.string.copy_address));
        }
        menu.add(20, 1004, 0, getString(R.string.Copy_to));
        if (presenter != null && ((BaseFlowPresenter) presenter).isShareShown()) {
            menu.add(20, 1005, 0, getString(R.string.Share));
        }
        if (isSuppported && SdkConfig.isDownloadEnabled() && TextUtils.isEmpty(address)) {
            menu.add(20, 1006, 0, getString(R.string.Download));
        }

        // A null chatConfig yields -1, which canShowDeleteOption treats as "no time limit".
        final int fileDeleteExpireTime = chatConfig == null ? -1 : chatConfig.getFileDeleteExpireTime();
        // When the presenter reports a board-owner delegate, Delete also needs isFlowEditable;
        // otherwise, including when presenter is null, the base-info and time checks alone decide.
        if (isBaseInfoShown() && canShowDeleteOption(fileDeleteExpireTime)) {
            if (presenter != null && ((BaseFlowPresenter) presenter).hasBoardOwnerDelegate()) {
                if (presenter != null && ((BaseFlowPresenter) presenter).isFlowEditable()) {
                    menu.add(20, 1002, 0, getString(R.string.Delete));
                }
            } else {
                menu.add(20, 1002, 0, getString(R.string.Delete));
            }
        }
    }

    private boolean canShowDeleteOption(int fileDeleteExpireTime) {
        // Both sides are in milliseconds. For example, with a limit of 5000 and a page created
        // 6000 ms ago, 6000 <= 5000 is false, so Delete is hidden; at 4000 ms it would be shown.
        return fileDeleteExpireTime == -1 || System.currentTimeMillis() - ((BinderPage) entity).getCreatedTime() <= fileDeleteExpireTime;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only group 20, the group used in onCreateFeedContextMenu, is routed to handleContextItem.
        if (item.getGroupId() == 20) {
            handleContextItem(item);
        }
        // The superclass still sees every item, including group 20 items already handled above,
        // and its result is what gets returned.
        return super.onContextItemSelected(item);
    }

    private void handleContextItem(MenuItem item) {
        switch (item.getItemId()) {
            case 1005:
                openShare();
                break;
            case 1004:
                openCopyToBinder();
                break;
            case 1002:
                showDeleteDialog();
                break;
            case 1006:
                downloadFile();
                break;
            case 1007:
                BinderItemUtils.copyLocation((BinderPage) entity);
                break;
        }
    }

    private void openCopyToBinder() {
        Bundle args = new Bundle();
        args.putString("sourceBoardId", binder.getUserBoard().getBoardId());
        args.putString("action_type", "action_copy_feed_resource");
        // The values 119 and 3 are the same pair that FileDetailPresenter.onSubscribeEvent checks,
        // which is how the later copy-target event is tied back to this screen.
        args.putInt("action_id", 119);
        args.putInt("action_module", 3);
        args.putBoolean("only_show_folders", true);
        args.putBoolean("show_create_binder", FeatureFlags.getInstance().isEnabled(R.bool.enable_create_binder));
        args.putBoolean("show_current_binder", isBaseInfoShown());
        Parcelable userBinderVO = super.getArguments().getParcelable("UserBinderVO");
        args.putParcelable("UserBinderVO", userBinderVO);
        // With copy/move allowed, the user picks a binder first; otherwise the folder picker opens
        // directly, and the extra flag tells it to jump to folder selection.
        if (presenter != null && ((BaseFlowPresenter) presenter).isCopyMoveAllowed()) {
            NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
        } else {
            args.putBoolean("arg_jump_to_select_folder_fragment", true);
            NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8), SelectFilesFragment.class.getName(), args, SelectFilesFragment.TAG);
        }
    }

    private void openShare() {
        // For a FileDetailPresenter, attachView forwards the page to loadFile, which starts
        // sharePublicLink; share results come back through shareFile or sharePages.
        if (presenter != null) {
            ((BaseFlowPresenter) presenter).attachView(entity);
        }
    }

    @Override
    public void shareFile(BinderFile doc, String feedToken, String teamName, String orgName) {
        // The share sheet opens only when acceptsEvent returns false. ShareManager is a shared
        // singleton, so it is reset before the listener, activity and document of this share are
        // set.
        if (presenter != null && !((BaseFlowPresenter) presenter).acceptsEvent(feedToken, teamName, orgName)) {
            ShareManager.getInstance().reset();
            ShareManager.getInstance().setListener((FileActionListener) presenter);
            ShareManager.getInstance().setActivity(getActivity());
            ShareManager.getInstance().setDocument(doc);
            // Signature files are shared with the second flag false and type 2, while other files
            // pass whether the presenter has displayable items for the document, with type 3.
            if (doc instanceof SignatureFile) {
                ShareManager.getInstance().share(true, false, feedToken, 2);
            } else {
                ShareManager.getInstance().share(true, FileDisplayUtils.hasDisplayableItems((FileActionListener) presenter, doc), feedToken, 3);
            }
        }
    }

    @Override
    public void onShareFailed(int code, String reason) {
        // The toast appears only when the presenter's reportError does not handle the code itself.
        if (presenter != null && !((BaseFlowPresenter) presenter).reportError(code, reason)) {
            NavigationUtils.showLongToast(SdkDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    public void sharePages(BinderPage page, String feedToken, String teamName, String orgName) {
        if (presenter != null && !((BaseFlowPresenter) presenter).acceptsEvent(feedToken, teamName, orgName)) {
            ShareManager.getInstance().reset();
            ShareManager.getInstance().setListener((FileActionListener) presenter);
            ShareManager.getInstance().setActivity(getActivity());
            ShareManager.getInstance().setPage(page);
            // Pages count as ready when the presenter finds at least one related page; an empty
            // list passes false.
            boolean pagesReady = ((FileActionListener) presenter).getRelatedPages(page).size() > 0;
            ShareManager.getInstance().share(true, pagesReady, feedToken, 1);
        }
    }

    @Override
    public void onSharePagesFailed(int code, String reason) {
        if (presenter != null && !((BaseFlowPresenter) presenter).reportError(code, reason)) {
            NavigationUtils.showLongToast(SdkDelegate.getContext(), R.string.Pages_are_not_ready_for_sharing_Please_try_again);
        }
    }

    private void downloadFile() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // The actual work runs only from the permission callback, which may arrive after the user
        // has left the screen.
        mPermissionHelper.requestPermission(activity, 20160, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                // The grant arrives later, so entity is checked again here.
                if (entity == null) return;

                // The helper reports back either a created attachment, which leads to
                // shareViewUrl, or a set of selected pages, which leads to requestPublicViewUrl;
                // both are skipped if the presenter has been released by then.
                FileActionHelper.copyToBinder(getActivity(), (FileActionListener) presenter, (BinderPage) entity, new FileActionHelper.ActionCallback() {
                    @Override
                    public void onAttachmentCreated(String binderId, Attachment attachment) {
                        if (presenter != null) {
                            ((BaseFlowPresenter) presenter).shareViewUrl(binderId, attachment);
                        }
                    }

                    @Override
                    public void onFilesSelected(String binderId, List<BinderPage> pages, boolean temp) {
                        if (presenter != null) {
                            ((BaseFlowPresenter) presenter).requestPublicViewUrl(binderId, pages, temp);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void openUri(String uri, String tmpFile) {
        FileActionHelper.openUri(getActivity(), Uri.parse(uri), tmpFile);
    }

    private void showDeleteDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = SdkDelegate.getString(R.string.Dlg_title_delete_file);
        String message = SdkDelegate.getString(R.string.Msg_delete_file);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        // Only the file's id and object id are stored, inside a parcelled SignatureVo, because
        // dialog arguments must survive recreation. A page without a file stores nothing, and the
        // positive click then deletes nothing.
        BinderFile document = ((BinderPage) entity).getFile();
        if (document != null) {
            Bundle arguments = new Bundle();
            SignatureVo signatureVo = new SignatureVo();
            signatureVo.setId(document.getId());
            signatureVo.setObjectId(document.getObjectId());
            arguments.putParcelable("entity", Parcels.wrap(signatureVo));
            builder.putArguments(arguments);
        }
        super.showDialog(builder.build(), "delete_file_dlg");
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // The tag set in showDeleteDialog selects this branch; every other dialog's positive click
        // goes to the superclass.
        if ("delete_file_dlg".equals(dialog.getTag())) {
            Bundle arguments = dialog.getArguments();
            if (arguments != null) {
                Object vo = Parcels.unwrap(arguments.getParcelable("entity"));
                if (vo instanceof SignatureVo) {
                    // A Document rebuilt from just the id and object id is what deleteFile
                    // receives.
                    BinderFile document = new BinderFile();
                    document.setId(((SignatureVo) vo).getId());
                    document.setObjectId(((SignatureVo) vo).getObjectId());
                    if (null != presenter) {
                        ((BaseFlowPresenter) presenter).deleteFile(document);
                    }
                }
            }
        } else {
            super.onClickPositive(dialog);
        }
    }

    @Override
    protected void onFeedMenuItem(MenuItem item, DecoratedFeed feed) {
        FeedItem comment = feed.getFeed().getPageComment();
        switch (item.getItemId()) {
            case 1017:
                // Item 1017 copies the comment text, after CommentFormatter formats it, to the
                // clipboard.
                String formatted = CommentFormatter.format(comment);
                ClipboardUtils.copyText(getActivity(), formatted);
                break;

            case 1018:
                // Item 1018 only records the target. replyFeed is read later by submitComment,
                // when sendEditingMessage fires, and is cleared there.
                replyFeed = feed.getFeed();
                editingComment = comment;
                feedType = 4;
                showEditingComment();
                break;

            case 1019:
                // With the flag on, the user confirms in a dialog first; otherwise deleteReply
                // runs right away.
                if (FeatureFlags.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(feed.getFeed());
                } else {
                    deleteReply(feed.getFeed());
                }
                break;
        }
    }

    @Override
    protected void deleteReply(Feed feed) {
        ((FileDetailPresenter) presenter).deletePageComment(feed);
    }

    @Override
    protected void sendEditingMessage() {
        // Without an input field there is no text to submit, and replyFeed stays set.
        if (messageInput == null) return;

        submitComment(messageInput.getText().toString());
    }

    /**
     * The presenter is cast without a null check, so this must not run after onDestroy.
     * updatePageComment ignores a null replyFeed.
     */
    public void submitComment(String input) {
        ((FileDetailPresenter) presenter).updatePageComment(replyFeed, input, findMentions(input));
        // Cleared even when updatePageComment ignored the call, so the next send does not reuse an
        // old target.
        replyFeed = null;
    }

    @Override
    protected void hideTodoViews() {
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_todo_option)) {
            if (showHalf) {
                if (null != todoText) {
                    todoText.setVisibility(presenter != null && ((BaseFlowPresenter) presenter).isTodoShown() ? View.VISIBLE : View.GONE);
                }

                if (null != todoSwitch) {
                    todoSwitch.setVisibility(presenter != null && ((BaseFlowPresenter) presenter).isTodoShown() ? View.VISIBLE : View.GONE);
                    todoSwitch.setEnabled(canEdit());
                    if (flow != null) {
                        todoSwitch.setChecked(flow.isFlowTodo());
                    }
                }

                if (actionBar != null && !isTabletLayout()) {
                    actionBar.setVisibility(isBaseInfoShown() ? View.VISIBLE : View.GONE);
                }
            } else if (flow != null) {
                ((FileDetailView) inputPresenter).setTodoChecked(flow.isFlowTodo());
            }
        } else {
            ((FileDetailView) inputPresenter).hideTodoOptions();
            if (null != todoText) {
                todoText.setVisibility(View.GONE);
            }

            if (null != todoSwitch) {
                todoSwitch.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActionBarReady() {
        // On phones the action bar is hidden here; onResume and onPageUpdateNotify later decide
        // whether it becomes visible again.
        if (isTabletLayout()) {
            super.onActionBarReady();
        } else {
            actionBar.hide();
        }

    }

    @Override
    protected void initActionMenuViews(View view) {
        super.initActionMenuViews(view);
        if (showHalf) {
            ((FileDetailView) inputPresenter).hideTodoOptions();
        } else {
            if (null != todoText) {
                todoText.setVisibility(View.GONE);
            }

            if (null != todoSwitch) {
                todoSwitch.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageUpdateNotify() {
        onFeedsChanged();
        if (actionBar != null && !isTabletLayout()) {
            actionBar.setVisibility(isBaseInfoShown() && FeatureFlags.getInstance().isEnabled(R.bool.enable_todo_option) ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the same phone action-bar rule as onPageUpdateNotify, since onActionBarReady
        // left the bar hidden.
        if (actionBar != null && !isTabletLayout()) {
            actionBar.setVisibility(isBaseInfoShown() && FeatureFlags.getInstance().isEnabled(R.bool.enable_todo_option) ? View.VISIBLE : View.GONE);
        }
    }
}
