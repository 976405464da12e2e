/*
 * Shows a workflow's attachments as rows in a RecyclerView. setData replaces the row list with
 * TaskReference entries. Each bind takes the first entity a reference points to, a BinderFile or
 * BinderPage, fills the icon, name and file size from it, and keeps that entity as the row's
 * current item. Tapping the download icon hands that entity to the OnAttachmentClickListener.
 * Tapping the row opens it through FragmentTypes.openFile, with a Binder that carries only the
 * workflow's object id.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.model.entity.Workflow;
import com.belrazo.binder.model.api.FileHelper;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.util.BinderItemUtils;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TransactionAttachmentAdapter extends RecyclerView.Adapter<TransactionAttachmentAdapter.AttachmentViewHolder> {

    private static final String TAG = "a";
    /**
     * Workflow the attachments belong to; when it is null, row clicks do nothing.
     */
    private final Workflow baseObject;
    private List<Entity> items = new ArrayList<>();
    /**
     * Receives the entity behind a row's download icon; when null, the icon click does nothing.
     */
    public OnAttachmentClickListener listener;

    public TransactionAttachmentAdapter(final Workflow baseObject, final OnAttachmentClickListener listener ) {
        // Ids are not stable, so notifyDataSetChanged in setData rebinds every visible row.
        super.setHasStableIds(false);
        this.baseObject = baseObject;
        this.listener = listener;
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_todo_attachments, parent, false);
        return new AttachmentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AttachmentViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return getDataSize();
    }

    protected int getDataSize() {
        return items != null ? items.size() : 0;
    }

    /**
     * Out-of-range positions, such as -1 or the list size, return null instead of throwing, and
     * bind then treats the row as having nothing to fill.
     */
    public Entity getItem(int position) {
        return position < 0 || position >= items.size() ? null : items.get(position);
    }

    /**
     * A null list is ignored and the old rows stay, while an empty list clears them. Elements are
     * copied into the adapter's own list, so later changes to the caller's list are not seen here.
     */
    public void setData(List<Entity> list) {
        Log.i(TAG, "setData: data={}", list);
        if (list != null) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    class AttachmentViewHolder extends BaseViewHolder {
        private final ImageView thumbnailView;
        private final TextView infoView;
        private final TextView dateTimeView;
        private final ImageView downloadView;
        /**
         * Entity last passed to bindItem; both click handlers read it at click time.
         */
        private Entity currentItem;

        public AttachmentViewHolder(View view) {
            super(view);
            thumbnailView = (ImageView) view.findViewById(R.id.iv_thumbnail);
            infoView = (TextView) view.findViewById(R.id.tv_info);
            dateTimeView = (TextView) view.findViewById(R.id.tv_date_time);
            downloadView = (ImageView) view.findViewById(R.id.iv_download);
        }

        @Override
        public void bind(int position) {
            Entity item = getItem(position);
            // Only TaskReference rows are filled; any other entity leaves the views as they were.
            if (item instanceof TaskReference) {
                bindFileGroup((TaskReference) item);
            }
            // The listener is set again on every bind and reads currentItem only when clicked, so
            // it reports whatever entity this holder bound last.
            if (downloadView != null) {
                downloadView.setVisibility(View.VISIBLE);
                downloadView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            listener.onAttachmentSelected(currentItem);
                        }
                    }
                });
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            Log.i(TAG, "onItemClick: mFileOrPage={}, mBaseObject={}", currentItem, baseObject);
            // Nothing opens before a row has been bound to an entity, or when the adapter has no
            // workflow.
            if (currentItem == null || baseObject == null) {
                return;
            }
            Binder binder = new Binder();
            binder.setObjectId(baseObject.getObjectId());
            // The application-level context from SdkDelegate is passed on, not the clicked view's
            // context.
            openItem(SdkDelegate.getContext(), binder, currentItem);
        }

        /**
         * Only the first of a reference's entities is shown; a null or empty list leaves the row
         * unbound.
         */
        private void bindFileGroup(TaskReference object) {
            if (object != null) {
                List<Entity> items = object.fetchReferences();
                if (items != null && !items.isEmpty()) {
                    Entity item = items.get(0);

                    bindItem(item);
                }
            }
        }

        /**
         * Stores the item for the click handlers, then fills the icon, name and size. A BinderPage gets
         * its icon from its parent document, or the unknown-file icon if it has none.
         */
        private void bindItem(Entity item) {
            currentItem = item;
            BinderPage page = null;
            BinderFile doc = null;
            String name = null;
            if (item != null) {
                if (item instanceof BinderFile) {
                    doc = (BinderFile) item;
                    page = doc.getFirstPage();
                    name = doc.getName();
                    doc.getUpdatedTime();
                } else if (item instanceof BinderPage) {
                    page = (BinderPage) item;
                    page.getUpdatedTime();
                    name = page.getName();
                }

                // thumbnail
                if (doc != null) {
                    thumbnailView.setImageResource(FileHelper.getFileTypeIcon(doc, false));
                } else if (item instanceof BinderPage) {
                    page = (BinderPage) item;
                    doc = page.getFile();
                    if (doc != null) {
                        thumbnailView.setImageResource(FileHelper.getFileTypeIcon(doc, false));
                    } else {
                        thumbnailView.setImageResource(R.drawable.file_unknownfile);
                    }
                }
                // The name falls back to the page's type name. For a BinderFile this uses its first
                // page.
                if (TextUtils.isEmpty(name)) {
                    name = BinderItemUtils.getTypeName(page);
                }
            } else {
                thumbnailView.setImageResource(R.drawable.file_unknownfile);
            }

            if (!TextUtils.isEmpty(name)) {
                infoView.setText(name);
            } else {
                infoView.setText("");
            }


            // file size
            dateTimeView.setText("");
            // Size is shown only when a file was found, either the item itself or a page's parent
            // file; otherwise the text stays empty. The original resource's content length is
            // turned into a unit-scaled string by Formatter.
            if (doc != null && doc instanceof BinderFile) {
                Attachment res = doc.getOriginalResource();
                if (res != null) {
                    dateTimeView.setText(Formatter.formatFileSize(SdkDelegate.getContext(), res.getContentLength()));
                }
            }
        }
    }

    /**
     * Only BinderPage and BinderFile entities open; other types are ignored.
     */
    private void openItem(Context context, Binder binder, Entity item) {
        if (binder == null || baseObject == null) {
            return;
        }
        if (item instanceof BinderPage || item instanceof BinderFile) {
            FragmentTypes.openFile(context, binder, baseObject, item);
        }
    }

    /**
     * Implemented by the fragment, which passes the entity on to its presenter.
     */
    public interface OnAttachmentClickListener {
        void onAttachmentSelected(Entity file);
    }

}
