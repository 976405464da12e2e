/*
 * Shows the folders and files of one binder so the user can pick files, then hands the picks back
 * through the presenter. onCreate builds a Binder from the "binder_id" argument and attaches it to
 * a FileSelectPresenterImpl; onViewCreated sets up the list and adapter and then attaches itself
 * as the presenter's view, after which the presenter calls showFolderContents as contents load.
 * Row events arrive through the FolderSelectCallback methods: tapping a folder row opens it, and
 * toggling a file row updates the adapter's picks and the Select button. Back navigation climbs
 * through currentFolder's parents before leaving, and confirming posts the picks and finishes the
 * activity.
 */
package com.belrazo.binder.ui.fileselect;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.DividerItemDecoration;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class FileSelectFragment extends PresenterFragment<FileSelectPresenter> implements View.OnClickListener, BaseActivity.BackPressListener, ActionBarProvider, FileList.FolderSelectCallback, FileSelectView, DividerItemDecoration.ItemListener {
    private ActionBarView actionBar;
    // Binder
    private Binder binder;
    private RecyclerView recyclerView;
    // current folder, null means root folder
    private BinderFolder currentFolder = null;
    /**
     * Set when the action bar is configured and decides whether openFolder swaps the left button;
     * the adapter's single-select mode reads the "single_select" argument instead.
     */
    private boolean singleSelect;
    // adapter
    private FileListAdapter adapter;
    // content loader
    private com.bumptech.glide.RequestBuilder<Drawable> imageLoader;
    // page type whitelist
    private ArrayList<Integer> pageTypeWhiteList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present, since getArguments() is dereferenced here without a check.
        String binderId = getArguments().getString("binder_id", null);
        // A null whitelist means every file is shown.
        pageTypeWhiteList = getArguments().getIntegerArrayList("page_type_white_list");
        // The binder is only created when an identifier is given.
        if (binderId != null) {
            binder = new Binder();
            binder.setObjectId(binderId);
        }
        presenter = new FileSelectPresenterImpl();
        presenter.attachData(binder);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getRequestFrom();
    }

    @Override
    public void onItemClick(View cell, int pos, long id) {
        // Open the clicked folder.
        if (adapter == null) return;
        FileItem item = adapter.getItem(pos);
        // Rows whose isSelected() is true are the folder rows, so their entity is cast to
        // BinderFolder.
        if (item != null && item.isSelected()) {
            openFolder((BinderFolder) item.getEntity());
        }
    }

    @Override
    public void onItemSelected(View cell, int pos, long id, boolean selected) {
        // The Select button shows while at least one file is picked; with no adapter it stays
        // hidden.
        boolean enableConfirm = adapter != null ? !adapter.toggleSelection(pos, selected).isEmpty() : false;
        if (actionBar != null) {
            if (enableConfirm) {
                actionBar.showRightTextButton(R.string.Select);
            } else {
                actionBar.hideRightButton();
            }
        }
    }

    @Override
    public boolean onFileCellLongPress(RecyclerView parent, int pos, long id) {
        if (adapter == null) {
            return false;
        }

        FileItem item = adapter.getItem(pos);
        if (item == null) {
            return false;
        }

        // Long press is refused for both headers and for folder rows, and accepted only for file
        // rows.
        if (item.isRootFolder() || item.isShared() || item.isSelected()) {
            return false;
        }
        return true;
    }

    @Override
    public void onInfoClick(View cell, int pos, long id) {
    }

    @Override
    public void onCancelClick(View cell, int pos, long id) {
    }

    @Override
    public void onViewModeClick(View cell, int pos, long id) {
    }

    @Override
    public void onScrolled(int incrementY) {
    }

    @Override
    public void onScrollStateChanged(int state) {
    }

    @Override
    public boolean onBackPressed() {
        // At root returns false so the activity handles back; otherwise it moves up one level, and
        // a null parent reloads the root.
        if (this.currentFolder != null) {
            openFolder(this.currentFolder.getParentFolder());
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left_text) {
            String tag = (String) view.getTag();
            // The tags come from getActionBarConfig and openFolder.
            if ("back".equals(tag)) {
                if (this.currentFolder != null) {
                    openFolder(this.currentFolder.getParentFolder());
                } else {
                    NavigationUtils.popFragment(getActivity());
                }
            } else if ("cancel".equals(tag)) {
                // Cancel ends the activity with result code 0 and no data.
                NavigationUtils.setResultAndFinishQuietly(getActivity(), 0, null);
            }
        } else if (id == R.id.btn_right_text) {
            confirmSelection();
        }
    }

    /**
     * Passes the live picked list together with this fragment's arguments, from which the
     * presenter reads "action_id", then closes the activity.
     */
    private void confirmSelection() {
        if (this.adapter == null) {
            return;
        }
        List<FileItem> items = adapter.getSelectedItems();
        // call presenter to handle further action.
        presenter.onFilesSelected(items, getArguments());
        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    public ActionBarConfig getActionBarConfig(final boolean singleSelect) {
        return new ActionBarConfig() {

            @Override
            public void configure(ActionBarView actionBarView) {
                FileSelectFragment.this.singleSelect = singleSelect;
                FileSelectFragment.this.actionBar = actionBarView;
                actionBarView.setTitle(R.string.Select_Files);
                if (singleSelect) {
                    actionBarView.showLeftTextButton(R.string.Cancel, "cancel");
                } else {
                    actionBarView.showLeftTextButton(R.string.Back, "back");
                }
                actionBarView.hideRightButton();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mRootView = inflater.inflate(R.layout.fragment_select_files, container, false);
        return this.mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Glide request handed to the adapter: no disk cache, centered inside its target, a
        // placeholder until loaded, and a cross-fade when it arrives.
        this.imageLoader = com.bumptech.glide.Glide.with(SdkDelegate.getContext()).asDrawable()
                .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).centerInside()
                .placeholder(R.drawable.file_unknownfile)).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(SdkDelegate.getContext(), null);
        dividerItemDecoration.setItemListener(this);
        this.recyclerView.addItemDecoration(dividerItemDecoration);
        this.recyclerView.setLayoutManager(layoutManager);
        this.adapter = new FileListAdapter(this, this.imageLoader);
        // Selection is turned on before the adapter is attached, and showFolderContents repeats
        // these settings after each clear.
        adapter.setSelectionMode(true);
        adapter.setSingleSelect(isSingleSelect());
        adapter.setUploadingSelect(isUploadingSelect());
        this.recyclerView.setAdapter(adapter);
        view.findViewById(R.id.bottom_container).setVisibility(View.GONE);
        // Attached last: the presenter starts loading here, and showFolderContents ignores results
        // while the adapter is null.
        this.presenter.attachView(this);
    }


    /**
     * Does nothing without a binder. In single-select mode the left button becomes Back inside a
     * folder and Cancel at root, so onClick either climbs or exits; a null folder loads the root.
     */
    private void openFolder(BinderFolder folder) {
        if (binder == null) return;
        this.currentFolder = folder;
        // Update the left button for the current folder
        if (singleSelect && actionBar != null) {
            if (folder != null) {
                actionBar.showLeftTextButton(R.string.Back, "back");
            } else {
                actionBar.showLeftTextButton(R.string.Cancel, "cancel");
            }
        }
        presenter.loadFolder(folder);
    }

    private String getRequestFrom() {
        if (super.getArguments() == null) return null;
        return super.getArguments().getString("REQUEST_FROM");
    }

    @Override
    public void showFolderContents(List<BinderFolder> folders, List<BinderFile> files) {
        if (adapter == null) return;
        adapter.clearItems();
        adapter.setSelectionMode(true);
        adapter.setSingleSelect(isSingleSelect());
        if (folders != null) {
            for (BinderFolder folder : folders) {
                adapter.addFolder(folder);
            }
        }

        if (files != null) {
            for (BinderFile file : files) {
                if (shouldShowFile(file)) {
                    adapter.addFile(file);
                }
            }
        }
        adapter.sortItems();
    }

    private boolean isSingleSelect() {
        return getArguments().getBoolean("single_select", false);
    }

    private boolean isUploadingSelect() {
        return getArguments().getBoolean("uploading_select", false);
    }

    private boolean shouldShowFile(BinderFile file) {
        if (file == null) {
            return false;
        }
        // With whitelist [3, 5], a file whose first page has type 5 is shown, while one with type
        // 4 or with no first page is hidden.
        return pageTypeWhiteList == null || isPageTypeAllowed(file.getFirstPage());
    }

    private boolean isPageTypeAllowed(BinderPage page) {
        if (page == null) return false;

        for (Integer pageType : pageTypeWhiteList) {
            if (pageType == page.getPageType()) {
                return true;
            }
        }
        return false;
    }
}
