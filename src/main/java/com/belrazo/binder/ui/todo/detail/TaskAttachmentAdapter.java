/*
 * Shows a task's attachments as a list whose first row is always an "add file" header, with one
 * row per TaskReference after it. getView reuses or inflates a row by its view type, and bindView
 * then fills it in. Each row keeps a holder as its view tag; for file rows the holder carries the
 * row's current position. The shared click listeners read that position back to find the item.
 * Clicks go to an AttachmentActionListener, and whether a row is enabled depends on the adapter's
 * readOnly flag and on the listener's isReadOnly.
 */
package com.belrazo.binder.ui.todo.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.model.api.FileHelper;
import com.belrazo.binder.ui.util.BinderItemUtils;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class TaskAttachmentAdapter extends BaseAdapter {
    /**
     * Receives every click. Click paths check it for null, but bindView calls isReadOnly on it
     * unchecked for file rows with references, so it must be non-null once attachments are shown.
     */
    private TaskAttachmentAdapter.AttachmentActionListener listener;
    /**
     * Affects only the header row. There it disables the row and its text whatever the listener
     * reports.
     */
    private boolean readOnly;
    private final View.OnClickListener addFileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TaskAttachmentAdapter.this.listener != null) {
                TaskAttachmentAdapter.this.listener.onAddFileClick(v);
            }
        }
    };
    /**
     * One instance serves all file rows. The row is found through the holder position that
     * bindView refreshes on every bind.
     */
    private final View.OnClickListener fileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // holder.position counts the header row, so getItem shifts it down by one to index the
            // list.
            TaskAttachmentAdapter.FileViewHolder holder = (TaskAttachmentAdapter.FileViewHolder)v.getTag();
            TaskReference taskAttachment = (TaskReference)TaskAttachmentAdapter.this.getItem(holder.position);
            // Only the first reference is opened. A BinderFile or BinderPage goes to the matching
            // onFileClick; other entity types are ignored.
            if (taskAttachment != null && taskAttachment.fetchReferences() != null && !taskAttachment.fetchReferences().isEmpty()) {
                Entity entity = taskAttachment.fetchReferences().get(0);
                if (entity != null && TaskAttachmentAdapter.this.listener != null) {
                    if (entity instanceof BinderFile) {
                        TaskAttachmentAdapter.this.listener.onFileClick((BinderFile)entity);
                    } else if (entity instanceof BinderPage) {
                        TaskAttachmentAdapter.this.listener.onFileClick((BinderPage)entity);
                    }
                }
            }

        }
    };
    /**
     * Returning false leaves long clicks unconsumed.
     */
    private final View.OnLongClickListener fileLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    };
    /**
     * The adapter owns this list. setAttachments copies the caller's elements into it, so later
     * changes to the caller's list do not show until setAttachments is called again.
     */
    private List<TaskReference> attachments = new ArrayList<>();

    /**
     * Takes effect on the next bind, because nothing is redrawn here.
     */
    public void setReadOnly(boolean b) {
        this.readOnly = b;
    }

    public TaskAttachmentAdapter(AttachmentActionListener listener) {
        this.listener = listener;
    }

    /**
     * A null list clears the attachments and leaves only the header row.
     */
    public void setAttachments(List<TaskReference> attachments) {
        this.attachments.clear();
        if (attachments != null) {
            this.attachments.addAll(attachments);
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The extra row is the header, so an empty list still reports a count of 1.
        return this.attachments.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (this.attachments == null) {
            return null;
        } else {
            // Position 0 is the "add file" header row
            position -= 1;
            // Position 3 maps to index 2. Position 0 maps to -1 and returns null, as does any
            // position past the end.
            return position >= 0 && position < this.attachments.size() ? this.attachments.get(position) : null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuse is correct only because getViewTypeCount reports two types, so the list hands back
        // a convertView of the same type as the row.
        if (convertView == null) {
            convertView = this.createView(parent.getContext(), position, parent);
        }

        // Binding runs even for reused views, which still show the previous row's data.
        this.bindView(convertView, parent.getContext(), position);
        return convertView;
    }

    private void bindView(View view, Context context, int position) {
        // Type 0 is a file row and type 1 is the header, as getItemViewType defines.
        switch (this.getItemViewType(position)) {
        case 0:
            TaskAttachmentAdapter.FileViewHolder holder = (TaskAttachmentAdapter.FileViewHolder)view.getTag();
            // The holder may have been reused from another row, so its position is reset before
            // any click can read it.
            holder.position = position;
            TaskReference taskAttachment = (TaskReference)this.getItem(position);
            // A reference with no entities shows the unknown-file icon and an empty name.
            if (taskAttachment.fetchReferences() != null && taskAttachment.fetchReferences().size() > 0) {
                Entity entity = taskAttachment.fetchReferences().get(0);
                String name = null;
                if (entity != null) {
                    BinderPage page = null;
                    boolean isDocument = entity instanceof BinderFile;
                    if (isDocument) {
                        BinderFile document = (BinderFile)entity;
                        // For a file, its first page is kept for the type-name fallback below.
                        page = document.getFirstPage();
                        name = document.getName();
                    } else if (entity instanceof BinderPage) {
                        page = (BinderPage)entity;
                        name = page.getName();
                    }

                    // A BinderFile shows its own icon. A BinderPage uses its owning document's icon, or
                    // the unknown-file icon when it has no document.
                    if (isDocument) {
                        holder.thumbnail.setImageResource(FileHelper.getFileTypeIcon((BinderFile)entity, false));
                    } else if (entity instanceof BinderPage) {
                        page = (BinderPage)entity;
                        BinderFile document = page.getFile();
                        if (document != null) {
                            holder.thumbnail.setImageResource(FileHelper.getFileTypeIcon(document, false));
                        } else {
                            holder.thumbnail.setImageResource(R.drawable.file_unknownfile);
                        }
                    }

                    // When the entity has no name, the label falls back to the type name of the
                    // page picked above.
                    if (TextUtils.isEmpty(name)) {
                        name = BinderItemUtils.getTypeName(page);
                    }
                } else {
                    holder.thumbnail.setImageResource(R.drawable.file_unknownfile);
                }

                // An empty name is set explicitly so a recycled row does not keep the old text.
                if (!TextUtils.isEmpty(name)) {
                    holder.name.setText(name);
                } else {
                    holder.name.setText("");
                }

                // The file name is enabled only while the listener reports it is not read-only.
                holder.name.setEnabled(!this.listener.isReadOnly());
            } else {
                holder.thumbnail.setImageResource(R.drawable.file_unknownfile);
                holder.name.setText("");
            }
            break;
        case 1:
            // The header row is disabled whenever the adapter is read-only.
            view.setEnabled(this.readOnly ^ true);
            TaskAttachmentAdapter.HeaderViewHolder headerViewHolder = (TaskAttachmentAdapter.HeaderViewHolder)view.getTag();
            if (headerViewHolder.addFileText != null && this.listener != null) {
                // If the adapter is read-only the text is disabled. Otherwise the listener's
                // isReadOnly decides.
                if (this.readOnly) {
                    headerViewHolder.addFileText.setEnabled(false);
                } else {
                    headerViewHolder.addFileText.setEnabled(!this.listener.isReadOnly());
                }
            }
        default:
        }
    }

    private View createView(Context context, int position, ViewGroup parent) {
        // Position 0 gives type 1 and inflates the header layout; every other position inflates
        // the file-row layout.
        int type = this.getItemViewType(position);
        View v = null;
        TaskAttachmentAdapter.FileViewHolder holder;
        switch (type) {
        case 0:
            v = LayoutInflater.from(context).inflate(R.layout.task_attachment_file, (ViewGroup) null);
            holder = new TaskAttachmentAdapter.FileViewHolder(v, this.fileClickListener, this.fileLongClickListener);
            // Seeds the position, though bindView sets it again right after.
            holder.position = position;
            v.setTag(holder);
            break;
        case 1:
            v = LayoutInflater.from(context).inflate(R.layout.task_attachment_file_header, (ViewGroup) null);
            v.setTag(new TaskAttachmentAdapter.HeaderViewHolder(v, this.addFileClickListener));
            break;
        default:
            break;
        }

        return v;
    }

    @Override
    public int getViewTypeCount() {
        // The two types are the header and the file row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header.
        return position == 0 ? 1 : 0;
    }

    /**
     * Holds the header's views. The whole header row is wired to addFileClickListener, not only
     * its text.
     */
    private static class HeaderViewHolder {
        public ImageView thumbnail;
        public TextView addFileText;

        public HeaderViewHolder(View v, View.OnClickListener headerClickListener) {
            addFileText = (TextView) v.findViewById(R.id.add_file_text_view);
            v.setOnClickListener(headerClickListener);
            thumbnail = (ImageView) v.findViewById(R.id.iv_file_thumbnail);
        }
    }

    /**
     * Wires the whole row to the shared click and long-click listeners, so a tap anywhere on it
     * opens the attachment.
     */
    public class FileViewHolder extends TaskAttachmentAdapter.AttachmentViewHolderBase {
        public FileViewHolder(View v, View.OnClickListener fileClickListener, View.OnLongClickListener fileLongClickListener) {
            this.thumbnail = (ImageView)v.findViewById(R.id.iv_file_thumbnail);
            this.name = (TextView)v.findViewById(R.id.tv_file_name);
            v.setOnClickListener(fileClickListener);
            v.setOnLongClickListener(fileLongClickListener);
        }
    }

    private static class AttachmentViewHolderBase {
        public TextView name;
        public ImageView thumbnail;
        /**
         * The adapter position, which counts the header as 0.
         */
        public int position;
    }

    /**
     * Receives header and file clicks. isReadOnly is asked at bind time, so a change shows only
     * after the rows are bound again.
     */
    public interface AttachmentActionListener {
        void onAddFileClick(View view);

        void onFileClick(BinderFile document);

        void onFileClick(BinderPage page);

        boolean isReadOnly();
    }
}
