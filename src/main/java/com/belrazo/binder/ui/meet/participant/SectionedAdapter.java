/*
 * Flattens groups of children into RecyclerView positions. Each section contributes an optional
 * header row, its child rows, and an optional footer row, in that order. Subclasses describe the
 * tree through getGroupCount, getChildCount, hasHeader and hasFooter, and supply the layouts and
 * binding. The base caches that shape as ParticipantSection snapshots, rebuilt on attach and
 * lazily in getItemCount once dataDirty is set by the registered observer or refreshSections.
 * Every position lookup walks the sections linearly. onCreateViewHolder picks its layout from
 * currentPosition, so it relies on getItemViewType being called just before it.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Adapts data from a tree-like format to be able to render a RecyclerView.
 */
public abstract class SectionedAdapter extends RecyclerView.Adapter {
    /** Row types returned by {@link #getRowType(int)} */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_CHILD = 2;

    /**
     * All position arithmetic reads these snapshots, not the subclass data, so a data change is
     * invisible until the sections are rebuilt.
     */
    protected ArrayList<ParticipantSection> sections;
    private boolean dataDirty;
    protected Context context;
    // Position passed to the last getItemViewType() call, used to pick the layout in onCreateViewHolder()
    private int currentPosition;

    private OnHeaderClickListener headerClickListener;
    private OnFooterClickListener footerClickListener;
    private OnChildClickListener childClickListener;

    // Marks the sections for rebuilding whenever the adapter data changes.
    class SectionDataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            // Any notify call only marks the cache stale; the rebuild waits for the next
            // getItemCount.
            dataDirty = true;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            dataDirty = true;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            dataDirty = true;
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            dataDirty = true;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onItemRangeChanged(positionStart, itemCount);
        }
    }

    public SectionedAdapter(Context context) {
        sections = new ArrayList<>();
        this.context = context;
        // Registered here so every notification, including the ones this class sends itself, marks
        // the sections dirty.
        registerAdapterDataObserver(new SectionDataObserver());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Rebuilt on attach so the first layout sees the subclass's current data.
        rebuildSections();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // viewType alone does not say whether the row is a header, footer or child, so the row
        // type comes from the position saved by the preceding getItemViewType call.
        View view = inflater.inflate(getLayoutForSection(currentPosition, viewType), parent, false);
        return new ItemViewHolder(view);
    }

    public void bindItemViewHolder(final ItemViewHolder holder, int position) {
        int rowType = getRowType(position);
        final int sectionIndex = getSectionIndex(position);

        if (rowType == TYPE_HEADER) {
            // A click handler is attached only if a listener exists at bind time. The inner null
            // check covers the listener being cleared afterwards.
            if (headerClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (headerClickListener != null) {
                            headerClickListener.onHeaderClick(SectionedAdapter.this, holder, sectionIndex);
                        }
                    }
                });
            }
            bindHeader(holder, sectionIndex);
        } else if (rowType == TYPE_FOOTER) {
            if (footerClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (footerClickListener != null) {
                            footerClickListener.onFooterClick(SectionedAdapter.this, holder, sectionIndex);
                        }
                    }
                });
            }
            bindFooter(holder, sectionIndex);
        } else if (rowType == TYPE_CHILD) {
            // The child index is computed at bind time and captured for the click callback.
            final int childIndex = getChildIndex(sectionIndex, position);

            if (childClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (childClickListener != null) {
                            childClickListener.onChildClick(SectionedAdapter.this, holder, sectionIndex, childIndex, view);
                        }
                    }
                });
            }
            bindChild(holder, sectionIndex, childIndex);
        }
    }

    @Override
    public int getItemCount() {
        // This is where stale sections are rebuilt, before the total is counted.
        if (dataDirty) {
            rebuildSections();
        }
        return getTotalCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Saved for createItemViewHolder, which needs the row type behind the view type it
        // receives.
        currentPosition = position;
        int sectionIndex = getSectionIndex(position);
        int rowType = getRowType(position);
        if (rowType == TYPE_HEADER) {
            return getHeaderViewType(sectionIndex);
        } else if (rowType == TYPE_FOOTER) {
            return getFooterViewType(sectionIndex);
        } else if (rowType == TYPE_CHILD) {
            int childIndex = getChildIndex(sectionIndex, position);
            return getChildViewType(sectionIndex, childIndex);
        }

        return super.getItemViewType(position);
    }

    private int getLayoutForSection(int position, int viewType) {
        int rowType = getRowType(position);

        if (rowType == TYPE_HEADER) {
            return getHeaderLayout(viewType);
        } else if (rowType == TYPE_FOOTER) {
            return getFooterLayout(viewType);
        } else if (rowType == TYPE_CHILD) {
            return getChildLayout(viewType);
        }

        return 0;
    }

    private int getTotalCount() {
        return countItemsInRange(0, sections.size());
    }

    public int getRowType(int position) {
        // For example, with section 0 having a header and 2 children and section 1 a header and 0
        // children, position 0 is a header, 1 and 2 are children, and 3 is section 1's header. Any
        // position past the end also reports TYPE_HEADER.
        int itemCount = 0, sectionCount = sections.size();

        for (int i = 0; i < sectionCount; i++) {
            ParticipantSection section = sections.get(i);

            // Because of the short-circuit &&, itemCount is incremented only when the section has
            // a header.
            if (section.hasHeader() && position < ++itemCount) {
                return TYPE_HEADER;
            }

            // itemCount advances by the child count even when the position lies further on.
            if (position < (itemCount += section.getChildCount())) {
                return TYPE_CHILD;
            }

            if (section.hasFooter() && position < ++itemCount) {
                return TYPE_FOOTER;
            }
        }

        return TYPE_HEADER;
    }

    public abstract int getGroupCount();

    public abstract int getChildCount(int sectionIndex);

    public int getChildViewType(int sectionIndex, int childIndex) {
        return TYPE_CHILD;
    }

    public abstract void bindHeader(ItemViewHolder holder, int sectionIndex);

    public abstract void bindChild(ItemViewHolder holder, int sectionIndex, int childIndex);

    public abstract void bindFooter(ItemViewHolder holder, int sectionIndex);

    public abstract boolean hasHeader(int sectionIndex);

    public abstract boolean hasFooter(int sectionIndex);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public int getHeaderViewType(int sectionIndex) {
        return TYPE_HEADER;
    }

    public int getFooterViewType(int sectionIndex) {
        return TYPE_FOOTER;
    }

    /**
     * Reconstruct sections
     */
    private void rebuildSections() {
        // Queries the subclass once per section and clears dataDirty, so later lookups use this
        // snapshot.
        sections.clear();
        int sectionCount = getGroupCount();
        for (int i = 0; i < sectionCount; i++) {
            sections.add(new ParticipantSection(hasHeader(i), hasFooter(i), getChildCount(i)));
        }
        dataDirty = false;
    }

    public int getSectionIndex(int position) {
        int itemCount = 0;
        int sectionCount = sections.size();
        for (int i = 0; i < sectionCount; i++) {
            itemCount += getSectionItemCount(i);
            if (position < itemCount) {
                return i;
            }
        }
        // -1 means the position lies past the last section.
        return -1;
    }

    public int getChildIndex(int sectionIndex, int position) {
        int childIndex = -1;

        if (sectionIndex < sections.size()) {
            // This gives the position's offset back from the end of its section, then adds the
            // child count and footer to index from the first child. For example, with a header and
            // 3 children, the section spans 4 rows. Position 2 gives -(4-2) = -2, and 3 + (-2) =
            // 1, so it is child 1. Position 0, the header, gives -1.
            childIndex = -(countItemsInRange(0, sectionIndex + 1) - position);
            ParticipantSection section = sections.get(sectionIndex);
            childIndex = section.getChildCount() + childIndex + (section.hasFooter() ? 1 : 0);
        }

        return childIndex >= 0 ? childIndex : -1;
    }

    public int getSectionItemCount(int i) {
        int count = 0;
        if (i < sections.size()) {
            ParticipantSection section = sections.get(i);
            if (section.hasHeader()) {
                count = 1;
            }
            count += section.getChildCount();
            if (section.hasFooter()) {
                count += 1;
            }
        }

        return count;
    }

    public int countItemsInRange(int start, int count) {
        int itemCount = 0;

        int sectionCount = sections.size();
        // Counts from section start, clipped at the end of the list, so an oversized count is
        // safe.
        for (int i = start; i < sectionCount && i < start + count; i++) {
            itemCount += getSectionItemCount(i);
        }

        return itemCount;
    }

    public void refreshSections() {
        // Forces a rebuild and a full rebind of every row.
        dataDirty = true;
        notifyDataSetChanged();
    }

    public void insertSections(int position, int count) {
        ArrayList<ParticipantSection> newSections = new ArrayList<>();
        // The subclass must already report the new sections at these indices. A position at or
        // past the end appends, and position is reset to the real index. For example, with
        // sections of 3 and 2 rows, inserting a 4-row section at 1 notifies 4 inserted rows at 3,
        // then changed rows from 7 to the end.
        for (int i = position; i < position + count; i++) {
            newSections.add(new ParticipantSection(hasHeader(i), hasFooter(i), getChildCount(i)));
        }
        if (position < sections.size()) {
            sections.addAll(position, newSections);
        } else {
            sections.addAll(newSections);
            position = sections.size() - newSections.size();
        }
        int insertBeforeCount = countItemsInRange(0, position);
        int insertCount = countItemsInRange(position, count);
        if (insertCount > 0) {
            notifyItemRangeInserted(insertBeforeCount, insertCount);
            notifyItemRangeChanged(insertCount + insertBeforeCount, getItemCount() - insertBeforeCount - insertCount);
        }
    }

    public void setChildClickListener(OnChildClickListener listener) {
        this.childClickListener = listener;
    }

    public static interface OnHeaderClickListener {

        void onHeaderClick(SectionedAdapter adapter, ItemViewHolder holder, int groupPosition);
    }

    public static interface OnFooterClickListener {

        void onFooterClick(SectionedAdapter adapter, ItemViewHolder holder, int groupPosition);
    }

    public static interface OnChildClickListener {

        /**
         * groupPosition and childPosition are section and child indexes, not adapter positions.
         */
        void onChildClick(SectionedAdapter adapter, ItemViewHolder holder, int groupPosition, int childPosition, View v);
    }
}
