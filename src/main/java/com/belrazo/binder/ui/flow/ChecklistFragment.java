/*
 * Shows one checklist of a flow and switches between three modes held in mode: creating a new
 * checklist, viewing an existing one, and editing it. onCreate builds the presenter from the flow
 * in the arguments. onViewCreated wires the name field, the add-task field and the task list, then
 * attaches this fragment as the presenter's view. showChecklistTasks then picks create mode when
 * given no checklist and view mode otherwise. Action bar taps go through onClick, which saves,
 * toggles edit mode or cancels. In view mode task changes go to the presenter at once; in edit
 * mode they collect in the adapter and removedItems until save.
 */
package com.belrazo.binder.ui.flow;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Checklist;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.list.ParticipantListAdapter;
import com.belrazo.binder.ui.util.MemberListHelper;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.EntityItem;
import com.belrazo.binder.ui.vo.FileItemVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.ContextMenuRecyclerView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Shows a checklist and lets the user create or edit it.
 */

public class ChecklistFragment extends PresenterFragment<ChecklistPresenter>
        implements View.OnClickListener, AlertDialogFragment.DismissListener,
        BaseActivity.BackPressListener, ActionBarProvider, ChecklistTaskAdapter.ChecklistTaskListener,
        ChecklistView {
    /**
     * Passed as the tag when pushing the existing-checklists page.
     */
    public static final String TAG = "k";
    private ActionBarView actionBar;
    private ContextMenuRecyclerView recyclerView;
    private ChecklistTaskAdapter adapter;
    private LinearLayout deleteLayout;
    private TextView seeExistingView;
    private AutoMentionedTextView nameEdit;
    private AutoMentionedTextView addTaskEdit;
    private LinearLayout checklistLayout;
    private ParticipantListAdapter mentionSource;
    /**
     * Holds 0 until showChecklistTasks first sets it; setEditMode only moves between 101 and 102.
     */
    private int mode;// 101 for display checklist, 100 for new checklist, 102 for edit mode

    private Checklist checklist;
    private BinderFlow binder;
    /**
     * Tasks deleted through the context menu while editing; handed to updateChecklist on save and
     * cleared whenever edit mode ends.
     */
    private List<EntityItem> removedItems = new ArrayList<>();
    /**
     * True while this screen is deleting the checklist itself, so showRemoved skips the deleted
     * notice for that deletion.
     */
    private boolean deleting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires a target fragment of type AbsFlowDetailsFragment; its participant adapter feeds
        // mention suggestions and parseMentions.
        mentionSource = ((AbsFlowDetailsFragment) getTargetFragment()).getParticipantAdapter();

        Bundle bundle = super.getArguments();
        // Arguments must hold a Parceler-wrapped FileItemVo under BinderFlowVO, converted back to
        // the flow entity; openBinderFlow builds a bundle of the same shape.
        binder = ((FileItemVo) Parcels.unwrap(bundle.getParcelable("BinderFlowVO"))).toEntity();

        // The presenter gets its data here but its view only at the end of onViewCreated, once the
        // widgets it updates exist.
        presenter = new ChecklistPresenterImpl();
        presenter.attachData(binder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_check_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        seeExistingView = (TextView) view.findViewById(R.id.tv_see_existing);
        seeExistingView.setOnClickListener(this);
        addTaskEdit = (AutoMentionedTextView) view.findViewById(R.id.ed_add_task);
        // For read-only users the add-task field is hidden entirely, while the name field below is
        // only disabled.
        addTaskEdit.setEnabled(isEditable());
        addTaskEdit.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
        addTaskEdit.setAdapter(mentionSource);
        // Each auto-mention event passes its filter text to the shared participant adapter so
        // suggestions narrow; the name field does the same below.
        addTaskEdit.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onAutoMentioned(CharSequence filterText) {
                if (mentionSource != null) {
                    mentionSource.setFilterText(filterText.toString());
                }
            }
        });

        checklistLayout = (LinearLayout) view.findViewById(R.id.layout_checklist);
        nameEdit = (AutoMentionedTextView) view.findViewById(R.id.ed_checklist_name);
        nameEdit.setEnabled(isEditable());
        nameEdit.setAdapter(mentionSource);
        nameEdit.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onAutoMentioned(CharSequence filterText) {
                if (mentionSource != null) {
                    mentionSource.setFilterText(filterText.toString());
                }
            }
        });
        recyclerView = (ContextMenuRecyclerView) view.findViewById(R.id.recyclerView);
        // The fragment is the adapter's listener, so checks, text edits and template picks come
        // back through onItemChecked, onItemTextChanged and onTemplateSelected.
        adapter = new ChecklistTaskAdapter(this, mentionSource);
        adapter.setEditable(isEditable());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        checklistLayout.setVisibility(View.VISIBLE);
        deleteLayout = (LinearLayout) view.findViewById(R.id.layout_delete);
        deleteLayout.setOnClickListener(this);

        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The see-existing link shows only in create mode when the name field loses focus
                // with an empty name and no tasks; any other focus change hides it.
                if (hasFocus == false && mode == 100 && nameEdit.getText().length() == 0
                        && adapter.getItemCount() == 0) {
                    if (seeExistingView != null) {
                        seeExistingView.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (seeExistingView != null) {
                        seeExistingView.setVisibility(View.GONE);
                    }
                }

            }
        });

        // Re-checks whether the right action bar button is enabled after every edit of the name.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRightButton();
            }
        });
        addTaskEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // In view mode the task goes straight to the presenter; in create and edit modes
                // it only joins the adapter until save. Blank or whitespace-only text adds
                // nothing, but the keyboard still hides and the action is consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager mgr = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    String entity = addTaskEdit.getText().toString();
                    if (!TextUtils.isEmpty(entity.trim())) {
                        if (mode == 101) {
                            if (presenter != null) {
                                presenter.addTask(checklist, entity, parseMentions(entity));
                            }

                        } else {
                            addNewItem(entity);
                        }
                        addTaskEdit.setText("");
                    }
                    return true;
                }
                return false;
            }
        });

        addTaskEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRightButton();
            }
        });

        View space = view.findViewById(R.id.space);
        // Touching the blank area moves focus onto it, which takes focus off the name field and
        // runs its focus listener; returning false lets the touch carry on.
        space.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();
                return false;
            }
        });

        if (presenter != null) {
            presenter.attachView(this);
        }

        recyclerView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Group 19 and item 1001 are matched again in onContextItemSelected.
                menu.add(19, 1001, 0, SdkDelegate.getString(R.string.Delete));
            }
        });

    }

    @Override
    public void onClick(View v) {
        v.requestFocus();
        int id = v.getId();
        // In view mode the right button opens edit mode; in create or edit mode it saves and drops
        // to view mode. updateRightButton keeps the button disabled while the name is blank.
        if (id == R.id.btn_right_text) {
            if (mode == 101) {
                setEditMode(true);
            } else {
                saveChecklist();
                setEditMode(false);
            }
        } else if (R.id.btn_left_text == id) {
            // The left button reads Cancel in edit mode and undoes the edit; in other modes it
            // closes the screen.
            if (mode == 102) {
                cancelEditing();
            } else {
                finishFlow();
            }
        } else if (R.id.layout_delete == id) {
            showDeleteConfirm();
        } else if (R.id.tv_see_existing == id) {
            openBinderFlow(binder);
        }
        // The keyboard is hidden after any handled click.
        NavigationUtils.hideKeyboard(getActivity());
    }

    /**
     * Pushes the page of existing checklists for the given flow.
     * @param binder
     */
    private void openBinderFlow(BinderFlow binder) {
        if (binder == null) {
            return;
        }

        Bundle bundle = new Bundle();
        FileItemVo file = new FileItemVo();
        file.loadFrom(binder);
        bundle.putParcelable("BinderFlowVO", Parcels.wrap(file));
        NavigationUtils.pushFragment(getActivity(), new ExistingChecklistFragment(), bundle, true, TAG);
    }

    public void showDeleteConfirm() {
        AlertDialogFragment.Builder dialogBuilder = new AlertDialogFragment.Builder(getActivity());
        dialogBuilder.setTitle(R.string.delete_checklist_x);
        dialogBuilder.setMessage(SdkDelegate.getString(R.string.this_action_cannot_be_undone));
        dialogBuilder.setPositiveButton(R.string.Delete, this);
        dialogBuilder.setNegativeText(R.string.Cancel);
        dialogBuilder.show(getFragmentManager(), "delete_checklist_confirm");
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        // The dialog tag tells which dialog's positive button was pressed.
        if ("delete_checklist_confirm".equals(tag)) {
            deleteChecklist();
        } else if ("notify_delete_checklist_dlg".equals(tag)) {

        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean hasTab) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView ab) {
                // Keeps the bar the host hands over; until then updateActionBar and
                // updateRightButton do nothing.
                actionBar = ab;
                updateActionBar();
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
        deleting = false;
    }

    protected void finishFlow() {
        NavigationUtils.popFragment(getActivity());
    }

    private void cancelEditing() {
        // Leaving edit mode clears removedItems; the presenter is then told to cancel, and any
        // half-typed task is wiped.
        setEditMode(false);
        if (presenter != null) {
            presenter.cancelEdit();
        }
        if(addTaskEdit!=null){
            addTaskEdit.setText("");
        }

    }

    private void addNewItem(String entity) {
        // Added only locally; saveChecklist later reads such items back with getNewItems.
        EntityItem item = new EntityItem(1);
        item.setText(entity);
        if (adapter != null) {
            adapter.addItem(item);
            adapter.notifyDataSetChanged();
        }
    }

    private void deleteChecklist() {
        if (presenter != null) {
            // The flag is set before the call so a removal notice that follows is recognised as
            // this screen's own deletion.
            deleting = true;
            presenter.deleteChecklist(checklist);
        }

    }

    private void saveChecklist() {
        String name = nameEdit.getText().toString();
        // A blank name saves nothing.
        if (TextUtils.isEmpty(name.trim())) {
            return;
        }
        nameEdit.requestFocus();
        // Create sends the name, its mentioned names and the new tasks with labels filled in, or
        // null when there are none.
        if (mode == 100) {
            List<EntityItem> newTasks = null;
            if (adapter != null) {
                newTasks = adapter.getNewItems();
            }
            //create checklist
            if (presenter != null) {
                presenter.createChecklist(name, parseMentions(name), resolveMentions(newTasks));
            }
        } else if (mode == 102) {
            List<EntityItem> newItems = null;
            List<EntityItem> updateItems = null;
            if (adapter != null) {
                newItems = adapter.getNewItems();
                updateItems = adapter.getUpdatedItems();
                // The lists are captured first, then new items leave the adapter; while editing,
                // showChecklistTasks appends the adapter's remaining new items to fetched tasks,
                // so this keeps a refresh from listing them twice.
                if (newItems != null && !newItems.isEmpty()) {
                    for (EntityItem item : newItems) {
                        adapter.removeItem(item);
                    }
                }
            }

            if (presenter != null) {
                presenter.updateChecklist(checklist, name, parseMentions(name), resolveMentions(newItems), resolveMentions(updateItems), removedItems);
            }
        }

    }

    /**
     * Fills each item's labels from the member names mentioned in its text and returns the same
     * list; null or empty input gives null.
     */
    private List<EntityItem> resolveMentions(List<EntityItem> items) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        for (EntityItem item : items) {
            item.setLabels(parseMentions(item.getText()));
        }
        return items;
    }

    private void setEditMode(boolean editable) {
        // Entering edit mode shows the name and delete areas and loads the current name; leaving
        // hides them and forgets pending removals.
        if (editable) {
            mode = 102;
            checklistLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.setEditing(true);
            }
            if (checklist != null) {
                nameEdit.setText(checklist.getName());
            }

        } else {
            mode = 101;
            checklistLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.setEditing(false);
            }
            removedItems.clear();
        }
        updateActionBar();
    }

    //for action bar
    private void updateActionBar() {
        if (actionBar == null) {
            return;
        }

        // In view mode the Edit button shows only for editable users, and the title is the
        // checklist name once known.
        if (mode == 101) {
            actionBar.showLeftImageButton(0);

            if (isEditable()) {
                actionBar.showRightTextButton(R.string.Edit);
            } else {
                actionBar.hideRightButton();
            }
            if (checklist != null) {
                actionBar.setTitle(checklist.getName());
            }

        } else {
            if (mode == 100) {
                actionBar.showLeftTextButton(R.string.Cancel);
                actionBar.showRightTextButton(R.string.Create);
                actionBar.setTitle(getString(R.string.new_checklist));
                // Called so Create or Done starts disabled when the name is blank or a task is
                // half typed.
                updateRightButton();

            } else if (mode == 102) {
                actionBar.showLeftTextButton(R.string.Cancel);
                actionBar.showRightTextButton(R.string.Done);
                actionBar.setTitle(getString(R.string.edit_checklist));
                updateRightButton();
            }
        }
    }

    @Override
    public void showChecklistTasks(Checklist checklist, List<ChecklistTask> tasks) {
        if (checklist != null) {
            //this is existing checklist, display tasks
            if(mode != 102) {
                mode = 101;
            }
            this.checklist = checklist;
            List<EntityItem> items = new ArrayList<>();
            if (tasks != null && !tasks.isEmpty()) {
                for (ChecklistTask task : tasks) {
                    items.add(EntityItem.fromEntity(task));
                }
            }

            if (adapter != null && recyclerView != null) {
                // While editing, unsaved new items from the adapter are kept after the fetched
                // tasks so a refresh does not drop them.
                if (mode == 102) {
                    List<EntityItem> newItems = adapter.getNewItems();
                    if (newItems != null) {
                        items.addAll(newItems);
                    }
                }
                adapter.setItems(items);
                // The notification is deferred by posting it to the list view; updateTasks instead
                // skips notifying while a layout is being computed.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            if (mode != 102) {
                checklistLayout.setVisibility(View.GONE);
            }

            ///update action bar
            if (actionBar != null && mode != 102) {
                if (this.checklist != null) {
                    actionBar.setTitle(this.checklist.getName());
                }
                if (isEditable()) {
                    actionBar.showRightTextButton(R.string.Edit);
                } else {
                    actionBar.hideRightButton();
                }
            }
            if(seeExistingView!=null){
                seeExistingView.setVisibility(View.GONE);
            }

        } else {
            // No checklist yet, so the screen switches to create mode and offers the see-existing
            // link.
            mode = 100;
            updateActionBar();
            if(seeExistingView != null){
                seeExistingView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showDeleted() {
        finishFlow();
    }

    @Override
    public void showUpdated() {
        if (actionBar != null) {
            if (checklist != null) {
                actionBar.setTitle(checklist.getName());
            }
        }
    }

    @Override
    public void showError() {

    }

    @Override
    public void showRemoved() {
        // Shows the deleted notice only when the removal was not started from this screen.
        if (!deleting)
            showDeletedDialog();
    }

    @Override
    public void addTasks(List<ChecklistTask> tasks) {
        // Converts each task and appends it to the list; null or empty input adds nothing.
        List<EntityItem> items = new ArrayList<>();
        if (tasks != null && !tasks.isEmpty()) {
            for (ChecklistTask task : tasks) {
                items.add(EntityItem.fromEntity(task));
            }
        }
        if (adapter != null) {
            adapter.addItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateTasks(List<ChecklistTask> tasks) {
        if (adapter != null) {
            // Each task is updated in the adapter; tasks must not be null here.
            for (ChecklistTask task : tasks) {
                adapter.updateTask(task);
            }
            if ((recyclerView != null) && !recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void removeTasks(List<ChecklistTask> tasks) {
        if (adapter != null) {
            // Each task is taken out of the adapter; tasks must not be null here.
            for (ChecklistTask task : tasks) {
                adapter.removeTask(task);
            }
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row is removed at once. In view mode the deletion goes to the presenter, in edit
        // mode it waits in removedItems until save or cancel, and in create mode the item is just
        // dropped.
        if (item.getGroupId() == 19) {
            if (item.getItemId() == 1001) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (adapter != null) {
                    EntityItem removed = adapter.removeItemAt(info.position);
                    if (removed != null) {
                        if (mode == 101) {

                            if (presenter != null) {
                                presenter.deleteItem(checklist, removed);

                            }
                        } else if (mode == 102) {
                            removedItems.add(removed);

                        }

                    }
                    adapter.notifyDataSetChanged();
                }

            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onItemChecked(EntityItem item, boolean checked) {
        // Check changes are ignored in create mode, where no saved checklist exists yet.
        if (presenter != null && mode != 100) {
            presenter.setItemChecked(item, checked);
        }
    }

    @Override
    public void onItemTextChanged(EntityItem item, String text) {
        if (item != null) {
            // Text edits are sent at once only in view mode; in edit mode saveChecklist sends the
            // adapter's updated items instead.
            if (mode == 101) {
                item.setLabels(parseMentions(item.getText()));
                if (presenter != null) {

                    presenter.updateItem(item);
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back while editing acts like Cancel and is consumed; in other modes returning false
        // leaves the press to the host.
        if (mode == 102) {
            cancelEditing();
            return true;
        }
        return false;
    }

    @Override
    public void onDismissed(AlertDialogFragment dialog) {
        // Closing the deleted notice, whichever way, leaves this screen.
        if ("notify_delete_checklist_dlg".equals(dialog.getTag()))
            finishFlow();
    }

    @Override
    public void onTemplateSelected(ChecklistTemplate template) {
        // A template sets the name and replaces all tasks with new items built from its subtasks,
        // then hides the see-existing link.
        if (template == null) {
            return;
        }
        nameEdit.setText(template.getName());
        List<EntityItem> items = new ArrayList<>();
        List<String> taskList = template.getSubtasks();
        if (taskList != null && !taskList.isEmpty()) {
            for (String task : taskList) {
                EntityItem newItem = new EntityItem(1);
                newItem.setText(task);
                items.add(newItem);
            }
        }
        if(seeExistingView!=null){
            seeExistingView.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }

    }

    private void updateRightButton() {
        if (actionBar != null) {
            // In create and edit modes the button is disabled when the name is blank or the
            // add-task field still holds text; for example, name "Trip" with "buy" typed but not
            // submitted stays disabled until Done adds it. In view mode it is always enabled.
            if (mode != 101 && (TextUtils.isEmpty(nameEdit.getText().toString().trim()) || !TextUtils.isEmpty(addTaskEdit.getText().toString()))) {
                actionBar.setRightButtonEnabled(false);

            } else {
                actionBar.setRightButtonEnabled(true);
            }
        }

    }

    private boolean isEditable() {
        // No arguments means read-only; a missing editable key also reads as false.
        if (super.getArguments() == null)
            return false;
        return super.getArguments().getBoolean("editable");
    }

    private void showDeletedDialog() {
        AlertDialogFragment.Builder deletedDialog = new AlertDialogFragment.Builder(getActivity());
        deletedDialog.setMessage(SdkDelegate.getString(R.string.This_checklist_has_been_deleted_its_not_available_anymore));
        deletedDialog.setPositiveButton(R.string.OK, this);
        deletedDialog.setDismissListener(this);
        // The positive button and the dismissal both report back to this fragment, matched by the
        // dialog tag.
        super.showDialog(deletedDialog.build(), "notify_delete_checklist_dlg");
    }

    public List<String> parseMentions(String data) {
        // Returns the names of participant-adapter members that appear as mentions in the text.
        return MemberListHelper.findMentionedNames(data, mentionSource.getMembers());
    }


}
