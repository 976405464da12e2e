/*
 * Shows the file import options as a horizontal row, either as a dialog pinned to the bottom of
 * the screen or embedded in another screen, and passes the user's choice to an AddFileListener.
 * onCreate builds a FileImportPresenterImpl from the binder id and "REQUEST_FROM" arguments.
 * onViewCreated sets up the list and attaches this view, so the presenter can call showItems,
 * which sorts the options by type, wraps each in a FileImportItem with its own click listener, and
 * appends extra entries from the meet session or chat configuration. A click posts a bus event and
 * calls the listener with an action code and the fragment's arguments, plus the current folder
 * when one is set. onDestroyView detaches the presenter and onDestroy releases it.
 */
package com.belrazo.binder.ui.fileimport;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.Space;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.meet.MeetControlFragment;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.vo.FileOption;
import com.belrazo.binder.ui.vo.PageItemVo;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.parceler.Parcels;

public class AddFileFragment extends DialogFragment implements FileImportView {

    /**
     * Made visible only in dialog mode, where tapping it dismisses the dialog.
     */
    private Space topSpace;
    private RecyclerView recyclerView;
    private FileImportPresenter presenter;
    private FileImportAdapter adapter;
    private AddFileListener listener;
    /**
     * When set, every option click adds this folder to the arguments as a wrapped PageItemVo under
     * "BinderFolderVO".
     */
    private BinderFolder binderFolder = null;
    /**
     * This and meetSessionController are only assigned while getExtraItems looks up extra entries.
     */
    private ChatControllerImpl chatController = null;
    private MeetSessionControllerImpl meetSessionController = null;

    /**
     * One instance per built-in option; its type decides whether a popup opens, whether the
     * repository entries are packed, and which action code reaches the listener.
     */
    private class ItemClickListener implements View.OnClickListener {

        private final int type;

        ItemClickListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(final View view) {
            // The fragment's own arguments Bundle is changed in place, so the old folder entry is
            // removed first; otherwise a folder set earlier would still be passed after
            // binderFolder became null.
            final Bundle args = getArguments();
            if (args.containsKey("BinderFolderVO")) {
                args.remove("BinderFolderVO");
            }
            if (binderFolder != null) {
                PageItemVo pageItemVo = new PageItemVo();
                pageItemVo.loadFrom(binderFolder);
                args.putParcelable("BinderFolderVO", Parcels.wrap(pageItemVo));
            }
            // Gallery (20) and camera (30) do not report the click directly; they open a popup,
            // and the bus event and the listener call wait until a menu item is picked.
            if (type == 20) {
                // gallery
                PopupMenu popup = new PopupMenu(getActivity(), view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        BusEvent busEvent = new BusEvent(120);
                        // getArguments() is the same Bundle as args, so it already holds the
                        // folder entry added above.
                        busEvent.setExtras(getArguments());
                        BusProvider.getBus().post(busEvent);
                        if(listener != null) {
                            // The action code stays 0 when the picked item is neither photo nor
                            // video; picking photo gives 300, video gives 310.
                            int ac = 0;
                            if (item.getItemId() == R.id.photo) {
                                ac = 300;
                            } else if (item.getItemId() == R.id.video) {
                                ac = 310;
                            }
                            listener.onAddFileAction(ac, view, getArguments());
                        }
                        // Returns false, so the menu click is not reported as consumed.
                        return false;
                    }
                });

                popup.inflate(R.menu.menu_addview_gallery);
                popup.show();
            }
            else if (type == 30) {
                // camera
                PopupMenu popup = new PopupMenu(getActivity(), view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        BusEvent busEvent = new BusEvent(120);
                        busEvent.setExtras(getArguments());
                        BusProvider.getBus().post(busEvent);
                        if(listener != null) {
                            int ac = 0;
                            // Taking a photo maps to 320 and taking a video to 330; any other item
                            // leaves 0.
                            if (item.getItemId() == R.id.take_photo) {
                                ac = 320;
                            } else if (item.getItemId() == R.id.take_video) {
                                ac = 330;
                            }
                            listener.onAddFileAction(ac, view, getArguments());
                        }
                        return false;
                    }
                });

                popup.inflate(R.menu.menu_addview_camera);
                popup.show();
            }
            else {
                // Every other built-in type posts the bus event right away; the overflow entry
                // (500) posts none and instead packs all options from the presenter, for example
                // "20=true;30=false", for RepositoryFragment to parse.
                if (type != 500) {
                    BusEvent busEvent = new BusEvent(120);
                    busEvent.setExtras(args);
                    BusProvider.getBus().post(busEvent);
                } else {
                    // The overflow entry passes all entries on to the repository list
                    args.putString("available-entries", RepositoryFragment.joinEntries(
                            presenter.getSelectedItems()));
                }

                if (listener != null) {
                    // For these types the option type itself is the action code passed to the
                    // listener.
                    listener.onAddFileAction(type, view, args);
                }
            }
        }
    }

    /**
     * Sorts options by ascending type, so types 500, 20 and 30 come out as 20, 30, 500; a null
     * option sorts before a non-null one.
     */
    private final Comparator<FileOption> comparator = new Comparator<FileOption>() {
        @Override
        public int compare(FileOption lhs, FileOption rhs) {
            return compareOptions(lhs, rhs);
        }

        public int compareOptions(FileOption left, FileOption right) {
            if (left == null) {
                return -1;
            } else if (right == null) {
                return 1;
            } else if (left.getType() > right.getType()) {
                return 1;
            } else if (left.getType() < right.getType()) {
                return -1;
            } else if (left.getType() == right.getType()) {
                return 0;
            }
            return 0;
        }
    };

    /**
     * The listener is kept only in a field, not in the arguments Bundle. The binder id is stored
     * only when non-empty, so getBinderId returns null otherwise and the presenter skips the
     * binder lookup.
     */
    public static AddFileFragment newInstance(AddFileListener listener, String binderId, boolean showAsDialog) {
        AddFileFragment result = new AddFileFragment();
        result.setListener(listener);

        final Bundle args = new Bundle();
        args.putBoolean("show_as_dialog", showAsDialog);
        if (!TextUtils.isEmpty(binderId)) {
            args.putString("current_binder_id", binderId);
        }
        result.setArguments(args);
        return result;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isShowAsDialog()) {
            // Show the control as dialog.
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        }

        // newInstance does not set "REQUEST_FROM", so this is null unless the caller adds it to
        // the arguments; getArguments() must not be null here.
        final String requestFrom = getArguments().getString("REQUEST_FROM");
        presenter = new FileImportPresenterImpl(SdkDelegate.getContext(), getBinderId(), requestFrom);
        // The presenter is created before the view exists; attachData starts listening for
        // saved-selection changes, and release stops it in onDestroy.
        presenter.attachData(requestFrom);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start: the dialog spans the full width, wraps its content in height, dims
        // the screen behind it to 0.6, and gets a transparent window background so only the
        // inflated layout is drawn.
        if (isShowAsDialog()) {
            // fix the dialog's size.
            final Window dialogWindow = getDialog().getWindow();
            final WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.dimAmount = 0.6f;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            dialogWindow.setAttributes(params);
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            dialogWindow.setWindowAnimations(R.style.DialogAnimation);
        }

        if (recyclerView != null) {
            // Brings the row back to its first option 600 ms after each start.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(0);
                }
            },600);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.fragment_file_import, container, false);

        // In dialog mode the window is pinned to the bottom centre before the view is returned.
        if (isShowAsDialog()) {
            // gravity to bottom.
            setDialogGravity();

        }
        return result;
    }

    /**
     * Saves no state into outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.add_file_recyclerView);
        // The top space is shown only in dialog mode, where it acts as a tap area that closes the
        // dialog.
        if (isShowAsDialog()) {
            topSpace = (Space) view.findViewById(R.id.space_top);
            topSpace.setVisibility(View.VISIBLE);
            topSpace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddFileFragment.this.dismiss();
                }
            });
        }
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(getActivity());
        horizontalLayoutManagaer.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Options are laid out horizontally in a single row.
        recyclerView.setLayoutManager(horizontalLayoutManagaer);

        adapter = new FileImportAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // Attaching only after the adapter exists matters, because the presenter may call
        // showItems right away; presenter is null only after onDestroy.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(String message) {
    }

    @Override
    public void showItems(List<FileOption> items) {
        // Sorts the presenter's list in place before building items, so the built-in options
        // follow the comparator's type order; extra entries are always appended after them.
        Collections.sort(items, comparator);
        if (adapter != null) {
            List<FileImportItem> fileItems = buildFileItems(items);
            fileItems.addAll(getExtraItems());
            adapter.setItems(fileItems.toArray(new FileImportItem[0]));
            adapter.notifyDataSetChanged();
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


    public void setBinderFolder(BinderFolder binderFolder) {
        this.binderFolder = binderFolder;
    }

    public void setListener(AddFileListener listener) {
        this.listener = listener;
    }

    /**
     * False when the fragment has no arguments, in which case it behaves as an embedded panel.
     */
    private boolean isShowAsDialog() {
        return getArguments() != null && getArguments().getBoolean("show_as_dialog");
    }

    private String getBinderId() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString("current_binder_id");
    }

    private void setDialogGravity() {
        // getDialog() must already exist here, which only holds in dialog mode.
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
    }

    public interface AddFileListener {
        void onAddFileAction(int type, View view, Bundle args);
    }

    /**
     * Closes the panel: the dialog is dismissed, and a panel embedded in a screen is removed from
     * it, so the screen adds a new one the next time.
     */
    public void hide() {
        if (isShowAsDialog()) {
            dismissDialog();
        } else if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Dismissing with state loss allowed lets this run even after the host has saved its state; it
     * does nothing once the fragment is no longer added.
     */
    public void dismissDialog() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Keeps the order of the options and takes each item's title and icon from its type, so two
     * options with the same type look identical.
     */
    private List<FileImportItem> buildFileItems(List<FileOption> options) {
        final List<FileImportItem> result = new ArrayList<>(options.size());
        for (FileOption option : options) {
            final int type = option.getType();
            int icon = FileImportTypes.Presentation.getIconRes(type);
            int title = FileImportTypes.Presentation.getTitleRes(type);
            FileImportItem fileItem = new FileImportItem(type,
                    SdkDelegate.getString(title),
                    icon, new ItemClickListener(type));
            result.add(fileItem);
        }

        return result;
    }

    /**
     * Returns the extra items registered in the meet session or chat configuration.
     */
    private List<FileImportItem> getExtraItems() {
        final List<FileImportItem> result = new ArrayList<>();

        final List<ChatConfig.AddFileEntry> extraItems;
        // A parent MeetControlFragment means a meet session, whose controller is looked up by the
        // current session id; otherwise the chat controller is looked up by binder id, and without
        // a binder id there are no extras.
        if (getParentFragment() instanceof MeetControlFragment) {
            final String sessionId = MeetManager.getInstance().getSessionId();
            meetSessionController = (MeetSessionControllerImpl)ActionListenerManager.getInstance()
                    .getObject(sessionId, "MeetSessionController");

            // The session config returned here is used as it is; a missing controller yields no
            // extras.
            if (meetSessionController != null) {
                extraItems = meetSessionController.getMeetSessionConfig().getExtraAddFileEntries();
            } else {
                extraItems = null;
            }
        } else {
            if (!TextUtils.isEmpty(getBinderId())) {
                chatController = (ChatControllerImpl) ActionListenerManager.getInstance()
                        .getObject(getBinderId(), "ChatController");

                if (chatController != null && chatController.getChatConfig() != null
                        && chatController.getChatConfig().getExtraAddFileEntries() != null) {
                    extraItems = chatController.getChatConfig().getExtraAddFileEntries();
                } else {
                    extraItems = null;
                }
            } else {
                extraItems = null;
            }
        }

        if (extraItems != null) {
            for (ChatConfig.AddFileEntry item : extraItems) {
                // Null entries are skipped. Extra items carry their own click listener instead of
                // an ItemClickListener, so clicking them posts no bus event and never calls the
                // AddFileListener.
                if (item != null) {
                    result.add(new FileImportItem(
                            getString(item.getLabelStringRes()),
                            item.getIconDrawableRes(),
                            item.getOnClickListener()));
                }
            }
        }

        return result;
    }

}
