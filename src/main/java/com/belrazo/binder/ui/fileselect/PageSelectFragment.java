/*
 * Lets the user browse a binder's folders and return a chosen item to the calling activity.
 * onCreate builds the binder from the binder_id argument and creates the adapter and presenter.
 * onViewCreated wires the grid and attaches this fragment as the presenter's view, which starts
 * loading. The presenter pushes folder and file lists through showContents, which rebuilds the
 * adapter. Tapping a folder tile opens that folder through the presenter and records it, so Back
 * can climb to the parent folder.
 */
package com.belrazo.binder.ui.fileselect;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.List;

public class PageSelectFragment extends PresenterFragment<PageSelectPresenter> implements View.OnClickListener,
        ActionBarProvider, FileList.FolderSelectCallback, PageGridAdapter.Callback, PageSelectView {
    private static final String TAG = "i";

    private PageGridAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * Only the object id is set on this binder. It stays null when the arguments carry no
     * binder_id, and openFolder then does nothing.
     */
    private Binder binder;

    private ActionBarView actionBar;
    private boolean isSelectMode;

    /**
     * The folder currently shown, where null means the binder's top level. The Back button checks
     * it to choose between climbing up and popping the fragment.
     */
    private BinderFolder selectedFolder = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must return a bundle, so the fragment has to be created with arguments.
        String binderId = getArguments().getString("binder_id", null);
        if (binderId != null) {
            binder = new Binder();
            binder.setObjectId(binderId);
        }

        adapter = new PageGridAdapter(this, this);
        // attachData only stores the binder and builds the subscriptions; loading waits for
        // attachView in onViewCreated.
        presenter = new PageSelectPresenterImpl();
        presenter.attachData(binder);
    }

    @Override
    public void onPreviewClick(FileItem item) {
        Log.d(TAG, "onPreviewClick()");

        // The result is always RESULT_OK. The Intent carries the item's title parsed as a Uri,
        // plus its cover image, only when the title is non-empty; otherwise it is empty.
        Intent data = new Intent();
        if (null != item) {
            String path = item.getTitle();
            if (!TextUtils.isEmpty(path)) {
                data.setData(Uri.parse(path));
                data.putExtra("binder_cover_image", item.getCoverImage());
            }
        }
        NavigationUtils.setResultAndFinish(getActivity(), Activity.RESULT_OK, data);
    }

    @Override
    public void onItemClick(View view, int position, long itemId) {
        Log.d(TAG, "onFileCellClick() begin");
        if (null == adapter) {
            return;
        }
        FileItem fi = adapter.getItem(position);
        if (fi != null) {
            // Only items reporting isSelected open; the cast requires their entity to be a
            // BinderFolder. Other cell clicks are ignored.
            if (fi.isSelected()) {
                openFolder((BinderFolder) fi.getEntity());
            }
        }
        Log.d(TAG, "onFileCellClick() end");
    }

    @Override
    public void onItemSelected(View view, int position, long itemId, boolean selected) {

    }

    @Override
    public void onViewModeClick(View view, int position, long itemId) {

    }

    @Override
    public void onCancelClick(View view, int position, long itemId) {

    }

    @Override
    public void onInfoClick(View view, int position, long itemId) {

    }

    @Override
    public void onItemUnselected(int position) {

    }

    @Override
    public void onItemSelected(int position) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_page, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
                super.getResources().getInteger(R.integer.pages_thumb_grid_columns));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // headers span the full row
                boolean isHeader = (adapter == null || adapter.isHeader(position));
                return isHeader ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // This runs after the adapter is set, because attaching starts the binder switch whose
        // loaded lists land in showContents.
        presenter.attachView(this);
    }

    @Override
    public ActionBarConfig getActionBarConfig(final boolean isSelectMode) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Select_Page);
                PageSelectFragment.this.isSelectMode = isSelectMode;
                actionBar = actionBarView;
                actionBarView.showLeftTextButton(R.string.Back);
                actionBarView.showRightTextButton(R.string.Cancel);
            }
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left_text) {
            // Back inside a folder reloads its parent. If getParentFolder returns null,
            // selectedFolder becomes null and the next Back pops the fragment.
            if (selectedFolder != null) {
                // go to parent folder
                openFolder(selectedFolder.getParentFolder());
            } else {
                NavigationUtils.popFragment(getActivity());
            }
        } else if (id == R.id.btn_right_text) {
            // Cancel finishes the whole activity without setting a result here.
            NavigationUtils.finishActivity(getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The folder is recorded before the presenter is asked, so Back handling sees the new location
     * even before its contents arrive.
     */
    private void openFolder(BinderFolder folder) {
        if (binder != null) {
            selectedFolder = folder;
            presenter.openFolder(folder);
        }
    }

    @Override
    public void showContents(List<BinderFolder> folders, List<BinderFile> files) {
        // The list is rebuilt from scratch, and a null list adds nothing. sortItems at the end
        // orders the items and makes the single notify.
        if (adapter != null) {
            adapter.clearItems();
            if (null != folders) {
                for (BinderFolder folder : folders) {
                    adapter.addFolder(folder);
                }
            }
            if (null != files) {
                for (BinderFile file : files) {
                    adapter.addFile(file);
                }
            }
            adapter.sortItems();
        }
    }
}
