package com.belrazo.binder.ui.flow;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.ui.list.ParticipantListAdapter;
import com.belrazo.binder.ui.vo.EntityItem;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The tasks of the checklist that ChecklistFragment shows, creates and edits: one row per task
 * with its check box and its text. Rows without a task are new, not yet saved; rows whose task
 * changed in place are the updated ones that a save sends.
 */
public class ChecklistTaskAdapter extends RecyclerView.Adapter<ChecklistTaskAdapter.TaskHolder> {
    private static final String TAG = "ChecklistTaskAdapter";

    /**
     * Told when the user ticks a row or changes its text.
     */
    public interface ChecklistTaskListener {
        void onItemChecked(EntityItem item, boolean checked);

        void onItemTextChanged(EntityItem item, String text);
    }

    private final List<EntityItem> items = new ArrayList<>();
    private final ChecklistTaskListener listener;
    private final ParticipantListAdapter mentionSource;
    /**
     * Whether the user may change the checklist at all: tick its tasks and edit their texts.
     */
    private boolean editable;
    /**
     * Whether the checklist is in its edit mode, whose changes are sent together on save.
     */
    private boolean editing;

    public ChecklistTaskAdapter(ChecklistTaskListener listener, ParticipantListAdapter mentionSource) {
        this.listener = listener;
        this.mentionSource = mentionSource;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        notifyDataSetChanged();
    }

    public void setItems(List<EntityItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
    }

    public void addItem(EntityItem item) {
        items.add(item);
    }

    /**
     * Tasks already listed (the same task) are not added twice.
     */
    public void addItems(List<EntityItem> newItems) {
        for (EntityItem item : newItems) {
            if (item.getEntity() == null || indexOfTask(item.getEntity()) < 0) {
                items.add(item);
            }
        }
    }

    public void removeItem(EntityItem item) {
        items.remove(item);
    }

    /**
     * @return the removed row, or null when no row stands at the position
     */
    public EntityItem removeItemAt(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.remove(position);
    }

    public void updateTask(ChecklistTask task) {
        int index = indexOfTask(task);
        if (index >= 0) {
            items.get(index).setEntity(task);
        }
    }

    public void removeTask(ChecklistTask task) {
        int index = indexOfTask(task);
        if (index >= 0) {
            items.remove(index);
        }
    }

    /**
     * The rows added here that have no task yet.
     */
    public List<EntityItem> getNewItems() {
        List<EntityItem> result = new ArrayList<>();
        for (EntityItem item : items) {
            if (item.getEntity() == null) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The rows whose text or check differs from their task's.
     */
    public List<EntityItem> getUpdatedItems() {
        List<EntityItem> result = new ArrayList<>();
        for (Iterator<EntityItem> it = items.iterator(); it.hasNext(); ) {
            EntityItem item = it.next();
            if (item.getEntity() != null && item.isModified()) {
                result.add(item);
            }
        }
        return result;
    }

    private int indexOfTask(ChecklistTask task) {
        for (int i = 0; i < items.size(); i++) {
            ChecklistTask entity = items.get(i).getEntity();
            if (entity != null && entity.equals(task)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public TaskHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_flow_checklist_task, parent, false);
        return new TaskHolder(view);
    }

    @Override
    public void onBindViewHolder(TaskHolder holder, int position) {
        holder.bind(items.get(position));
    }

    class TaskHolder extends RecyclerView.ViewHolder {
        private final CheckBox checkBox;
        private final AutoMentionedTextView nameEdit;
        private EntityItem item;

        TaskHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.chk_task);
            nameEdit = (AutoMentionedTextView) itemView.findViewById(R.id.ed_task_name);
            if (mentionSource != null) {
                nameEdit.setAdapter(mentionSource);
                nameEdit.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
                    @Override
                    public void onAutoMentioned(CharSequence filterText) {
                        mentionSource.setFilterText(filterText.toString());
                    }
                });
            }
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // Binding sets the box too; only the user's tick is passed on.
                    if (item != null && button.isPressed() && listener != null) {
                        listener.onItemChecked(item, checked);
                    }
                }
            });
            nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        commitText();
                    }
                }
            });
            nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        commitText();
                    }
                    return false;
                }
            });
        }

        void bind(EntityItem entityItem) {
            item = entityItem;
            checkBox.setChecked(entityItem.isChecked());
            // Ticks are sent at once, so they wait while an edit is open; texts are edited in place
            // in either mode.
            checkBox.setEnabled(editable && !editing);
            nameEdit.setText(entityItem.getText());
            nameEdit.setEnabled(editable);
        }

        /**
         * A changed, non-blank text becomes the row's text and is told to the listener.
         */
        private void commitText() {
            if (item == null) {
                return;
            }
            String text = nameEdit.getText().toString();
            if (TextUtils.isEmpty(text.trim()) || TextUtils.equals(text, item.getText())) {
                return;
            }
            item.setText(text);
            if (listener != null) {
                listener.onItemTextChanged(item, text);
            }
        }
    }
}
