package com.belrazo.binder.ui.flow.file;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.util.BinderItemUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;


/**
 * The details of a flow about a file: the file on top, opened through its public view link, and
 * the flow's comments below.
 */
public class FileFlowFragment extends AbsFlowDetailsFragment<FilePresenter, BinderFile, FileViewHolder>
        implements FlowView, FileViewHolder.FileActionListener {
    public static final String TAG = "FileFlowFragment";

    @Override
    protected FilePresenter createPresenter() {
        return new FilePresenter();
    }

    @Override
    protected FileViewHolder createViewHolder() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.partial_file_details, recyclerView, false);
        FileViewHolder holder = new FileViewHolder(getContext(), view, this, this);
        holder.setActionListener(this);
        return holder;
    }

    /**
     * The feeds of a file's flow offer only the menu items that every flow has.
     */
    @Override
    protected void onCreateFeedContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public void onFileClick(View view, BinderFlow item, BinderFile entity) {
        if (presenter != null && entity != null) {
            presenter.openFile(entity);
        }
    }

    @Override
    public void onTodoChecked(CompoundButton buttonView, boolean isChecked) {
        onTodoToggled(isChecked);
    }

    @Override
    public void shareFile(BinderFile file, String publicUrl, String viewUrl, String thumbnailUrl) {
        openUrl(viewUrl);
    }

    @Override
    public void openUri(String uri, String fileName) {
        openUrl(uri);
    }

    @Override
    public void sharePages(BinderPage page, String viewUrl, String pictureUrl, String downloadUrl) {
        NavigationUtils.shareText(getContext(), BinderItemUtils.getDisplayName(page), viewUrl);
    }

    @Override
    public void onShareFailed(int code, String reason) {
        NavigationUtils.showLongToast(getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
    }

    @Override
    public void onSharePagesFailed(int code, String reason) {
        NavigationUtils.showLongToast(getContext(), R.string.Pages_are_not_ready_for_sharing_Please_try_again);
    }

    @Override
    public void onPageUpdateNotify() {
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCommentsLoaded(int code, String reason) {
        Log.d(TAG, "onCommentsLoaded: code={}, reason={}", code, reason);
    }
}
