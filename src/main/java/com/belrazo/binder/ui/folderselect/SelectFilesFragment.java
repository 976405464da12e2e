/*
 * Screen for picking a destination folder inside one binder for an action named by the
 * "action_type" argument, such as copy, move or save. onCreate builds the presenter from the
 * "UserBinderVO" argument and creates the list adapter. onViewCreated wires up the buttons and
 * list, then attaches itself to the presenter, which loads the binder and calls back with folder
 * contents that fill the adapter. Tapping a folder row or creating a folder opens it through
 * showSelectedFolder, Back walks up to the parent, and the action button hands the request to the
 * presenter and closes the activity. Without a binder argument the presenter stays null and each
 * presenter call is skipped.
 */
package com.belrazo.binder.ui.folderselect;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.fileselect.FileList;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.DividerItemDecoration;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

public class SelectFilesFragment extends PresenterFragment<FolderSelectPresenter>
        implements View.OnClickListener,
        AlertDialogFragment.CustomViewProvider, ActionBarProvider, FileList.FolderSelectCallback, FolderSelectView, DividerItemDecoration.Listener {

    /**
     * Fixed tag string for this fragment, kept as it stands.
     */
    public static final String TAG = "com.belrazo.binder.ui.h.d.b";

    private FileListAdapter adapter;
    private RecyclerView listView;

    private TextView emptyView;

    private Button actionButton;
    private Button createFolderButton;

    /**
     * Folder opened through showSelectedFolder; Back uses it to find the parent. Null means the
     * top level is shown.
     */
    private BinderFolder selectedFolder = null;
    private Handler handler = new Handler();

    /**
     * Read from the "arg_jump_to_select_folder_fragment" argument. When true, Back at the top
     * level finishes the activity instead of popping the fragment, and the left action bar button
     * shows only inside a subfolder.
     */
    private boolean jumpToSelectFolder = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; its onChanged does nothing.
     */
    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            jumpToSelectFolder = getArguments().getBoolean("arg_jump_to_select_folder_fragment", false);
            BinderItemVo vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
            if (vo != null) {
                UserBoard userBinder = vo.toEntity();
                // The presenter needs only the board id, so a bare Binder carrying that id is
                // built for attachData.
                Binder userFolder = new Binder();
                userFolder.setObjectId(userBinder.getBoardId());
                presenter = new FolderSelectPresenterImpl();
                presenter.attachData(userFolder);
            }
        }

        adapter = new FileListAdapter(this);
        adapter.registerAdapterDataObserver(adapterObserver);
    }

    @Override
    public void onDestroy() {

        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(adapterObserver);
        }

        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Only rows whose isSelected() is true are opened; headers and file rows are ignored.
     */
    @Override
    public void onItemClick(View view, int position, long id) {

        if (adapter == null) {
            return;
        }
        FileItem fileItem = adapter.getItem(position);
        if (fileItem == null) {
            return;
        }

        if (fileItem.isSelected()) {
            openFolder(fileItem);
        }
    }

    @Override
    public void onViewModeClick(View view, int position, long id) {

    }

    @Override
    public void onCancelClick(View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(RecyclerView adapterView, int position, long id) {
        return false;
    }

    @Override
    public void onInfoClick(View view, int position, long id) {

    }

    @Override
    public void onItemSelected(View view, int position, long id, boolean checked) {

    }

    @Override
    public void onItemSelected(int position) {

    }

    @Override
    public void onItemDeselected(int position) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back inside a subfolder goes to its parent; a null parent shows the top level and clears
        // selectedFolder. Only at the top level does Back leave this screen.
        if (id == R.id.btn_left_text) {
            if (selectedFolder != null) {
                // go to parent folder
                showSelectedFolder(selectedFolder.getParentFolder());
            } else {
                if (!jumpToSelectFolder)
                    NavigationUtils.popFragment(getActivity());
                else
                    NavigationUtils.finishActivity(getActivity());
            }
        } else if (id == R.id.btn_action) {
            // The action is posted before the activity closes, and the activity finishes even when
            // there is no presenter.
            if (presenter != null) {
                presenter.performAction(getUserBinder(), getArguments());
            }
            NavigationUtils.finishActivity(getActivity());
        } else if (id == R.id.btn_create_new_folder) {
            showCreateFolderDialog();
        } else if (id == R.id.btn_right_text) {
            NavigationUtils.setResultAndFinishQuietly(getActivity(), 0, null);
        }
    }

    /**
     * This fragment supplies both the dialog's content view and its button handling. The
     * "create_folder_dlg" tag is what getView and onClickPositive match on.
     */
    private void showCreateFolderDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Folder_Name);
        builder.setCustomView(this);
        builder.setPositiveButton(R.string.Done, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.build(), "create_folder_dlg");
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {

        return new ActionBarConfig() {

            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Select_Folder);
                actionBarView.showLeftTextButton(R.string.Back);
                // In jump mode the left button starts hidden, and setStackNavigationEnabled shows
                // it once a subfolder is open.
                if (jumpToSelectFolder) {
                    actionBarView.hideLeftButton();
                }
                actionBarView.showRightTextButton(R.string.Cancel);
            }

        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_files, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (RecyclerView) view.findViewById(R.id.recyclerView);

        emptyView = (TextView) view.findViewById(android.R.id.empty);
        emptyView.setVisibility(View.GONE);

        // Get reference to the fragment views
        createFolderButton = (Button) view.findViewById(R.id.btn_create_new_folder);
        createFolderButton.setTextColor(BrandingManager.getInstance().getBrandingColor());
        createFolderButton.setOnClickListener(this);

        actionButton = (Button) view.findViewById(R.id.btn_action);
        actionButton.setTextColor(BrandingManager.getInstance().getBrandingColor());
        actionButton.setOnClickListener(this);

        String actionType = getActionType();
        // The action type picks the button label and is stored as the button's tag. Any other
        // type, including a missing one, hides the button.
        if ("action_copy".equals(actionType) ||
                "action_copy_pages".equals(actionType) ||
                "action_copy_feed_resource".equals(actionType)) {

            actionButton.setTag(actionType);
            actionButton.setText(R.string.Copy_here);
        } else if ("action_move_files".equals(actionType)) {
            actionButton.setTag("action_move_files");
            actionButton.setText(R.string.Move_here);
        } else if ("action_move_pages".equals(actionType)) {
            actionButton.setTag("action_move_pages");
            actionButton.setText(R.string.Move_here);
        } else if ("action_save".equals(actionType) ||
                "action_snap_screen".equals(actionType) ||
                "action_snap_page".equals(actionType)) {

            actionButton.setTag(actionType);
            actionButton.setText(R.string.Save_here);
        } else {
            actionButton.setVisibility(View.GONE);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), null);
        itemDecoration.setListener(this);
        listView.addItemDecoration(itemDecoration);

        listView.setLayoutManager(layoutManager);
        // Selection is turned off before the adapter is attached, so rows bind without a check
        // state.
        adapter.setSelectionMode(false);
        listView.setAdapter(adapter);

        // Attached last so the adapter is already on the list when the presenter delivers folder
        // content.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    private String getActionType() {
        if (getArguments() == null) {
            return null;
        }

        return getArguments().getString("action_type");
    }

    @Override
    public void showFolder(BinderFolder current) {

    }

    /**
     * Rebuilds the list from scratch: clear it, add each folder and file (the adapter inserts
     * headers on first use), then call sortItems, which orders the rows and refreshes the view. A
     * null list simply adds nothing of that kind.
     */
    @Override
    public void showFolderContent(List<BinderFolder> folders, List<BinderFile> files) {
        if (adapter != null) {
            adapter.clear();

            if (folders != null) {
                for (BinderFolder folder : folders) {
                    adapter.addFolder(folder);
                }
            }

            if (files != null) {
                for (BinderFile file : files) {
                    adapter.addFile(file);
                }
            }

            adapter.sortItems();
        }
    }

    private void openFolder(FileItem item) {
        if (item != null) {
            // Only reached for rows whose isSelected() is true, so the entity is taken to be a
            // BinderFolder.
            BinderFolder folder = (BinderFolder) item.getEntity();
            showSelectedFolder(folder);
        }
    }

    @Override
    public void showSelectedFolder(BinderFolder folder) {
        // selectedFolder changes only when there is a presenter to load the folder, so Back stays
        // in step with what is shown.
        if (presenter != null) {
            selectedFolder = folder;
            presenter.selectFolder(folder);
        }

        // In jump mode the left button is visible only inside a subfolder; at the top level the
        // activity's button is hidden.
        if (jumpToSelectFolder) {
            if (folder != null) {
                setStackNavigationEnabled(true);
            } else {
                setStackNavigationEnabled(false);
            }
        }
    }

    @Override
    public void showFolderChanged(BinderFolder from, BinderFolder to) {

    }

    @Override
    public View getView(AlertDialogFragment dlg) {
        if ("create_folder_dlg".equals(dlg.getTag())) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            editText.setHint(R.string.Enter_Folder_Name);
            return view;
        }

        return null;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dlg) {
        // An empty name is ignored with no feedback, and the keyboard is hidden in both cases.
        if ("create_folder_dlg".equals(dlg.getTag())) {
            EditText editText = (EditText) dlg.getContentView().findViewById(R.id.editText);
            String folderName = editText.getText().toString();
            if (!TextUtils.isEmpty(folderName)) {
                if (presenter != null) {
                    presenter.createFolder(folderName);
                }
            }
            NavigationUtils.hideKeyboard(getActivity(), editText);
        }
    }

    /**
     * Folders are appended and the list is re-sorted after each one, so every addition refreshes
     * the view. Rows already listed are not checked for duplicates.
     */
    @Override
    public void showFolders(List<BinderFolder> folders) {
        if (folders == null) {
            return;
        }
        if (adapter != null) {
            for (BinderFolder folder : folders) {
                if (folder != null) {
                    adapter.addFolder(folder);
                    adapter.sortItems();
                }
            }
        }
    }


    /**
     * Called only from the action button when a presenter exists. This class creates the presenter
     * only when arguments are present, so getArguments() is expected to be non-null here.
     */
    private UserBoard getUserBinder() {
        BinderItemVo vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if (vo != null) {
            UserBoard binder = vo.toEntity();
            return binder;
        }
        return null;
    }

    /**
     * Acts only when the host is an MXStackActivity; otherwise nothing changes.
     */
    private void setStackNavigationEnabled(boolean enabled) {

        FragmentActivity activity = getActivity();
        if (activity instanceof MXStackActivity) {
            if(!enabled){
                ((MXStackActivity) activity).getActionBarView().hideLeftButton();
            }else {
                ((MXStackActivity) activity).getActionBarView().showLeftButton();
            }
        }
    }

}
