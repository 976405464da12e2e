package com.belrazo.binder.ui.flow.todo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.ReferenceFiles;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.api.FileHelper;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.util.BinderItemUtils;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * This adapter provides the item views of the attachment list.
 *
 */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder> {

    private static final String TAG = "a";

    /**
     * The list object itself is never replaced. setData copies the caller's elements into it, so
     * later changes to the caller's list do not reach the adapter.
     */
    private List<Entity> items = new ArrayList<>();
    /**
     * Decides which opener openAttachment uses. It can be null, and then taps do nothing.
     */
    private final AbsTodo baseObject; // BinderFlow or BinderTodo

    public AttachmentAdapter(AbsTodo baseObject) {
        // Stable ids are off, so every notifyDataSetChanged call rebinds all visible rows from
        // their positions.
        super.setHasStableIds(false);
        this.baseObject = baseObject;
    }

    @Override
    public AttachmentAdapter.AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_todo_attachments, parent, false);
        return new AttachmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AttachmentViewHolder viewHolder, int position) {
        // The holder reads its entity back from the adapter by position instead of being given it.
        viewHolder.bind(position);
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    protected int getDataCount() {
        return items != null? items.size() : 0;
    }

    /**
     * Returns null for positions outside the list, such as -1 or items.size(). bind treats null as
     * an empty row, and the fragment's delete path ignores it.
     */
    public Entity getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Set the raw data
     *
     * @param data item list
     */
    public void setData(List<Entity> data) {
        Log.i(TAG, "setData: data={}", data);

        // A null list is ignored and the current rows stay. An empty list clears all rows.
        if (data != null) {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void removeAttachment(Entity entity) {
        Log.i(TAG, "removeAttachment");
        // Matching uses the entity's equals. The fragment passes a freshly built entity that
        // carries only an object id and an id, so no row is removed and nothing is redrawn unless
        // equals treats those as equal.
        if (items.remove(entity)) {
            Log.i(TAG, "removeAttachment: success");
            super.notifyDataSetChanged();
        }
    }


    /**
     * Not static, so it can reach getItem and baseObject of the enclosing adapter.
     */
    class AttachmentViewHolder extends BaseViewHolder {
        private final ImageView thumbnail;
        private final TextView infoText;
        private final TextView dateText;
        /**
         * Set by bindItem to the unwrapped file or page, not to the wrapper that sits in the list.
         * onItemClick reads it.
         */
        private Entity attachment;

        public AttachmentViewHolder(View view) {
            super(view);

            thumbnail = (ImageView) view.findViewById(R.id.iv_thumbnail);
            infoText = (TextView) view.findViewById(R.id.tv_info);
            dateText = (TextView) view.findViewById(R.id.tv_date_time);
        }

        @Override
        public void bind(int position) {
            // This local shadows the field. The field is only assigned later, inside bindItem.
            Entity attachment = getItem(position);
            if (attachment instanceof TaskReference) {
                bindPage((TaskReference) attachment);
            } else if (attachment instanceof ReferenceFiles) {
                bindFile((ReferenceFiles) attachment);
            } else {
                bindItem(attachment);
            }
        }

        @Override
        public void onItemClick(View v, int position) {
            Log.i(TAG, "onItemClick: mFileOrPage={}, mBaseObject={}", attachment, baseObject);

            // A row whose first reference was missing binds null here, so tapping it does nothing.
            if (attachment == null || baseObject == null) {
                return;
            }

            // A new Binder that carries only the object id of the base object's binder is enough
            // to open the attachment.
            Binder binder = new Binder();
            binder.setObjectId(baseObject.getBinderId());

            openAttachment(SdkDelegate.getContext(), binder, attachment);
        }

        /**
         * Only the first entry of fetchReferences is displayed and opened. A null or empty list
         * binds an empty row.
         */
        void bindPage(TaskReference taskReference) {
            if (taskReference == null) {
                return;
            }

            List<Entity> list = taskReference.fetchReferences();
            if (list != null && !list.isEmpty()) {
                bindItem(list.get(0));
            } else {
                bindItem(null);
            }

        }

        /**
         * Uses the same first-entry rule as bindPage, but on getReferenceFiles of a flow
         * reference.
         */
        void bindFile(ReferenceFiles referenceFiles) {
            if (referenceFiles == null) {
                return;
            }

            List<Entity> list = referenceFiles.getReferenceFiles();
            if (list != null && !list.isEmpty()) {
                bindItem(list.get(0));
            } else {
                bindItem(null);
            }
        }

        /**
         * For a BinderFile the name and time come from the document and its first page stands in
         * for display-name lookup. For a BinderPage they come from the page. A null entity gets the
         * unknown-file icon and empty texts.
         */
        private void bindItem(Entity file) {
            this.attachment = file;

            // These defaults give an empty name and an empty date when the entity is neither a
            // BinderFile nor a BinderPage.
            long updatedTime = 0;
            String itemName = null;
            BinderPage page = null;

            if (file != null) {

                boolean isDocument = file instanceof BinderFile;
                if (isDocument) {
                    BinderFile document = (BinderFile) file;
                    page = document.getFirstPage();
                    itemName = document.getName();
                    updatedTime = document.getUpdatedTime();
                } else if (file instanceof BinderPage) {
                    page = (BinderPage) file;
                    updatedTime = page.getUpdatedTime();
                    itemName = page.getName();
                }

                // Set the thumbnail
                if (isDocument) {
                    BinderFile document = (BinderFile) file;
                    thumbnail.setImageResource(FileHelper.getFileTypeIcon(document, false));

                } else if (file instanceof BinderPage) {
                    page = (BinderPage) file;
                    BinderFile document = page.getFile();

                    if (document != null) {
                        thumbnail.setImageResource(FileHelper.getFileTypeIcon(document, false));
                    } else {
                        thumbnail.setImageResource(R.drawable.file_unknownfile);
                    }
                }

                // Falls back to the page's display name when the entity has no name. page is null
                // here unless the entity was a BinderFile or BinderPage.
                if (TextUtils.isEmpty(itemName)) {
                    itemName = BinderItemUtils.getDisplayName((Entity) page);
                }
            } else {
                thumbnail.setImageResource(R.drawable.file_unknownfile);
            }

            if (!TextUtils.isEmpty(itemName)) {
                infoText.setText(itemName);
            } else {
                infoText.setText("");
            }

            // Only positive times are shown. A time of 0 or below leaves the date line blank, for
            // example for a null entity.
            if (updatedTime > 0) {
                StringBuffer sb = new StringBuffer();
                // The formatted date is put into the localized Modified string, so the row reads
                // as a modification time rather than a bare date.
                sb.append(SdkDelegate.getFormattedString(R.string.Modified, TimeUtils.formatDateTime(updatedTime)));
                dateText.setText(sb.toString());

            } else {
                dateText.setText("");
            }

        }

        private void openAttachment(Context context, Binder binder, Entity file) {
            if (binder == null || baseObject == null) {
                return;
            }

            if ((file instanceof BinderPage) || (file instanceof BinderFile)) {
                if (baseObject instanceof BinderFlow) {
                    FragmentTypes.openEntity(context, binder, (BinderFlow) baseObject, file);
                } else if (baseObject instanceof BinderTodo) {
                    FragmentTypes.openTodoAttachment(context, binder, (BinderTodo) baseObject, file);
                }
            }
        }

    }
}
