package com.belrazo.binder.ui.todo.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.widget.BrandingCheckBox;
import com.belrazo.binder.ui.branding.widget.BrandingCheckBox2;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.binder.ui.util.ViewBinder;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class TodoListAdapter extends FilterableDynamicArrayAdapter<AbsTodo> implements Filterable {

    private static final String LOG_TAG = "";

    static class TaskViewHolder {
        public BrandingCheckBox checkBox;

        public BrandingCheckBox2 starCheckBox;

        public TextView titleView;

        public TextView subtitleView;

        public BrandingStateImageView attachmentIcon;

        public BrandingStateImageView commentIcon;

        public MXAvatarImageView assigneeAvatar;

        public ImageView dragHandle;

        public RelativeLayout contentLayout;

        public TaskViewHolder(View view, View.OnClickListener checkListener, View.OnClickListener starListener) {
            super();

            this.checkBox = (BrandingCheckBox) view.findViewById(R.id.task_checkbox);
            this.starCheckBox = (BrandingCheckBox2) view.findViewById(R.id.task_starred_checkbox);
            this.titleView = (TextView) view.findViewById(R.id.task_title_textview);
            this.subtitleView = (TextView) view.findViewById(R.id.task_subtitle_textview);
            this.attachmentIcon = (BrandingStateImageView) view.findViewById(R.id.task_attachment_imageview);
            this.commentIcon = (BrandingStateImageView) view.findViewById(R.id.task_comment_imageview);
            this.assigneeAvatar = (MXAvatarImageView) view.findViewById(R.id.task_assign_placeholder);

            this.checkBox.setOnClickListener(checkListener);
            this.starCheckBox.setOnClickListener(starListener);
            this.dragHandle = (ImageView) view.findViewById(R.id.drag_move_imageview);
            this.contentLayout = (RelativeLayout) view.findViewById(R.id.main_relative_layout);
        }
    }

    /**
     * Caches the views of a section header row; indicatorCheckBox shows whether the completed
     * section is expanded.
     */
    static class LabelViewHolder {
        public View sectionView;

        public TextView labelView;

        public CheckBox indicatorCheckBox;

        public LabelViewHolder(View view) {
            super();

            this.sectionView = view.findViewById(R.id.task_label_section);
            this.labelView = (TextView) view.findViewById(R.id.task_label);
            this.indicatorCheckBox = (CheckBox) view.findViewById(R.id.task_label_indicator);
        }
    }

    private boolean sectioned;

    /**
     * Maps a list position to a header pair of (display label, section tag "OPEN" or "COMPLETED");
     * TreeMap keeps keys ascending, which toDataPosition relies on to stop early.
     */
    private TreeMap<Integer, Pair<String, String>> sectionHeaders;

    private int labelMode;

    private boolean showCompletedHeader = false;

    private boolean draggable = false;

    private TodoListFragment.SortOrder sortOrder = TodoListFragment.SortOrder.CUSTOMIZE;

    /**
     * List position drawn with the selected background; -1 means no row is selected.
     */
    private int selectedPosition = -1;

    private int pendingCount;

    private int completedCount;

    private final View.OnClickListener completedToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            completedExpanded = !completedExpanded;
            notifyDataSetChanged();
            if (completedExpanded && listener != null) {
                listener.onCompletedExpanded(visibleTodos.size());
            }
        }
    };

    private TodoListListener listener = null;

    private boolean completedExpanded = false;

    private final View.OnClickListener checkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean newState = ((CompoundButton) view).isChecked();
            int position = (Integer) view.getTag();
            if (listener != null) {
                if (position >= 0 && position < visibleItems.size()) {
                    listener.onTodoCompleted(visibleItems.get(position), newState);
                }
                if (newState) {
                    selectedPosition = -1;
                }
            }
        }
    };

    private final View.OnClickListener starListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            boolean newState = ((CompoundButton) view).isChecked();
            int position = (Integer) view.getTag();
            if (listener != null && position >= 0 && position < visibleItems.size()) {
                listener.onTodoFlagged(visibleItems.get(position), newState);
            }
        }
    };

    private boolean readOnly;

    private Comparator<AbsTodo> todoComparator = new Comparator<AbsTodo>() {

        @Override
        public int compare(AbsTodo t1, AbsTodo t2) {
            return this.compareTodos(t1, t2);
        }

        private int compareByCreatedTime(AbsTodo t1, AbsTodo t2) {
            if (t1.getCreatedTime() == t2.getCreatedTime()) {
                return 0;
            }
            return t1.getCreatedTime() > t2.getCreatedTime() ? 1 : -1;
        }

        public int compareTodos(AbsTodo t1, AbsTodo t2) {
            if (t1.isCompleted() != t2.isCompleted()) {
                return t1.isCompleted() ? 1 : -1;
            }
            switch (sortOrder) {
            case ALPHABETICALLY:
                int r = 0;
                // Names equal ignoring case fall back to creation time, for example "Buy" and
                // "buy".
                if (!t1.getName().equalsIgnoreCase(t2.getName())) {
                    r = t1.getName().compareToIgnoreCase(t2.getName());
                } else {
                    r = compareByCreatedTime(t1, t2);
                }
                return r;
            case ASSIGNEE:
                int p = 0;
                if (t1.getAssignee() != t2.getAssignee()) {
                    if (t1.getAssignee() == null) {
                        return 1;
                    }

                    if (t2.getAssignee() == null) {
                        return -1;
                    }

                    p = t1.getAssignee().getFullName()
                            .compareToIgnoreCase(t2.getAssignee().getFullName());
                } else {
                    p = compareByCreatedTime(t1, t2);
                }
                return p;
            case PRIORITY:
                int q = 0;
                if (t1.isMarked() != t2.isMarked()) {
                    q = t1.isMarked() ? -1 : 1;
                } else {
                    q = compareByCreatedTime(t1, t2);
                }
                return q;
            case DUE_DATE:
                int  m= 0;
                // A due date of 0 means none and sorts last. Otherwise the earlier date comes
                // first, for example 1000 before 2000.
                if (t1.getDueDate() != t2.getDueDate()) {

                    long d1 = t1.getDueDate();
                    long d2 = t2.getDueDate();
                    if (d1 == 0) {
                        m = 1;
                    } else if (d2 == 0) {
                        m = -1;
                    } else {
                        if (d1 == d2) {
                            m = 0;
                        } else {
                            m = d1 > d2 ? 1 : -1;
                        }
                    }
                } else {
                    m = compareByCreatedTime(t1, t2);
                }
                return m;
            case CUSTOMIZE:
                // Manual order uses the stored order number ascending; this is the mode that
                // drag-and-drop sets.
                if (t1.getOrderNumber() != t2.getOrderNumber()) {
                    return t1.getOrderNumber() < t2.getOrderNumber() ? -1 : 1;
                } else {
                    return compareByCreatedTime(t1, t2);
                }
            default:
                int l = 0;
                if (t1.isMarked() != t2.isMarked()) {
                    l = t1.isMarked() ? -1 : 1;
                } else {
                    l = compareByCreatedTime(t1, t2);
                }
                return l;
            }
        }

    };

    private final LayoutInflater inflater;

    private final List<AbsTodo> visibleTodos;

    private final Context context;

    private boolean loading;

    private boolean notifyPending;

    @Override
    public boolean matchesFilter(AbsTodo object, String filter) {
        return this.matchesQuery(object, filter);
    }

    /**
     * Sorts and builds both derived lists at once, so getCount and the position mapping are
     * consistent before the first notify.
     */
    public TodoListAdapter(final Context context, boolean sectioned, int labelMode,
            TodoListListener listener) {
        // Falls back to the SDK context when none is given.
        super(context == null ? SdkDelegate.getContext() : context);

        this.context = context == null ? SdkDelegate.getContext() : context;
        this.loading = false;
        this.notifyPending = false;

        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.visibleTodos = new ArrayList<AbsTodo>();
        this.sectioned = sectioned;
        this.labelMode = labelMode;
        this.listener = listener;
        this.completedCount = 0;
        this.pendingCount = 0;
        this.sectionHeaders = new TreeMap<Integer, Pair<String, String>>();

        this.sortItems();
        this.rebuildVisibleList();
        this.rebuildSectionHeaders();
    }

    @Override
    public AbsTodo getItem(int position) {
        // Returns null for a header position.
        return getTodo(position);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.notifyDataSetChanged();
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void rebuildVisibleList() {
        this.visibleTodos.clear();
        if (this.sectioned) {
            if (this.completedExpanded) {
                this.visibleTodos.addAll(this.visibleItems);
            } else {
                for (AbsTodo todo : this.visibleItems) {
                    if (todo != null && !todo.isCompleted()) {
                        this.visibleTodos.add(todo);
                    }
                }
            }
        } else {
            this.visibleTodos.addAll(this.visibleItems);
        }
    }

    public void rebuildSectionHeaders() {
        this.sectionHeaders.clear();
        this.completedCount = 0;

        int size = 0;
        if (this.sectioned) {
            size = this.visibleItems.size();
        }

        for (int i = 0; i < size; i++) {
            if (this.visibleItems.get(i).isCompleted()) {
                this.completedCount = size - i;
                break;
            }
        }

        int openCount = size - this.completedCount;

        String label;
        if (openCount > 0) {
            label = SdkDelegate.getContext().getResources()
                    .getQuantityString(R.plurals.open_todos, openCount, openCount);
            this.sectionHeaders.put(0, new Pair<String, String>(label, "OPEN"));
        }

        if (this.completedCount > 0) {
            label = SdkDelegate.getContext().getResources().getQuantityString(
                    R.plurals.completed_todos, this.completedCount, this.completedCount);
            this.sectionHeaders.put(openCount > 0 ? openCount + 1
                    : openCount, new Pair<String, String>(label, "COMPLETED"));
        }
    }

    public int getCompletedCount() {
        return this.completedCount;
    }

    /**
     * Matches a case-insensitive substring of the name; a null or empty name never matches, even
     * for an empty query.
     */
    public boolean matchesQuery(AbsTodo object, String query) {
        String name = object.getName();
        return !TextUtils.isEmpty(name) && name.toLowerCase().contains(query.toLowerCase());
    }

    @Override
    protected Comparator<? super AbsTodo> createComparator() {
        return this.todoComparator;
    }

    @Override
    public int getCount() {
        return this.visibleTodos.size() + this.sectionHeaders.size();
    }

    public AbsTodo getTodo(int position) {
        if (this.sectionHeaders.containsKey(position)) {
            return null;
        } else {
            return this.visibleTodos.get(this.toDataPosition(position));
        }
    }

    @Override
    public int getViewTypeCount() {
        // Only types 0 (task) and 2 (header) are used, but the framework requires every
        // getItemViewType value to be below this count, so it must be at least 3.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (this.sectionHeaders.containsKey(position)) {
            viewType = 2;
        } else {
            viewType = 0;
        }
        return viewType;
    }

    public int toDataPosition(int position) {
        int offset = 0;
        if (this.sectionHeaders.size() > 0) {
            Iterator<Integer> iterator = this.sectionHeaders.keySet().iterator();
            while (iterator.hasNext()) {
                Integer scroll = iterator.next();
                if (scroll <= position) {
                    offset++;
                } else {
                    break;
                }
            }
        }
        return position - offset;
    }

    @Override
    protected void bindView(View view, Context context, int position) {

        int viewType = getItemViewType(position);
        // Header rows keep their own background; task rows are reset to transparent because
        // recycled views may still carry the selected color.
        if (viewType != 2)
            if (position == selectedPosition) {
                view.setBackgroundColor(context.getResources().getColor(R.color.list_cell_selected));
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        switch (viewType) {
        case 0:
            TaskViewHolder holder = null;
            if (view.getTag() instanceof TaskViewHolder) {
                holder = (TaskViewHolder) view.getTag();
            }

            // A recycled view without a task holder cannot be bound, so it is left unchanged.
            if (holder == null) {
                return;
            }

            AbsTodo todo = getTodo(position);
            if (todo != null) {
                int dataPosition = toDataPosition(position);
                holder.checkBox.setTag(dataPosition);
                holder.starCheckBox.setTag(dataPosition);

                boolean isCheck = todo.isCompleted();

                holder.checkBox.setChecked(isCheck);
                holder.starCheckBox.setClickable(!isCheck);

                if (readOnly) {
                    holder.starCheckBox.setEnabled(false);
                } else {
                    holder.starCheckBox.setEnabled(!isCheck);
                }
                holder.starCheckBox.setChecked(todo.isMarked());

                holder.checkBox.setEnabled(!readOnly);
                if (readOnly) {
                    holder.checkBox.setEnabled(false);
                } else if (isCheck) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setEnabled(true);
                }

                String label = todo.getName();

                if (TextUtils.isEmpty(label)) {
                    holder.titleView.setText(R.string.Unknown);
                } else {
                    holder.titleView.setText(label);
                }
                if (isCheck) {
                    holder.titleView.setTextColor(SdkDelegate
                            .getColor(R.color.textview_text_disabled));
                } else {
                    holder.titleView.setTextColor(SdkDelegate.getColor(R.color.text_tasklist_title));
                }

                // Subtitle visibility is set here and again in the due-date branch below; both
                // treat 0 as no due date.
                if (todo.getDueDate() == 0) {
                    holder.subtitleView.setVisibility(View.GONE);
                } else {
                    holder.subtitleView.setVisibility(View.VISIBLE);
                }

                if (todo.getCommentCount() <= 0) {
                    holder.commentIcon.setVisibility(View.GONE);
                } else {
                    holder.commentIcon.setVisibility(View.VISIBLE);
                }

                long dueDate = todo.getDueDate();
                if (dueDate == 0) {
                    holder.subtitleView.setVisibility(View.GONE);
                } else {
                    holder.subtitleView.setText(AppUtils
                            .formatDate(dueDate));
                    int color = getDueDateColor(todo);
                    holder.subtitleView.setTextColor(color);
                }

                if (!todo.getItems().isEmpty())
                    holder.attachmentIcon.setVisibility(View.VISIBLE);
                else
                    holder.attachmentIcon.setVisibility(View.GONE);

                BoardMember assignee = todo.getAssignee();
                if (assignee != null && !TextUtils.isEmpty(assignee.getId())) {
                    if (assignee.isEditor()) {
                        holder.assigneeAvatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                    } else {
                        String url = assignee.getPicture();
                        holder.assigneeAvatar.setAvatar(url, IndexedItem.displayNameOf(assignee));
                    }
                    holder.assigneeAvatar.setVisibility(View.VISIBLE);
                } else {
                    // Clearing the avatar picture stops a recycled row from showing the previous
                    // assignee.
                    holder.assigneeAvatar.setAvatarPictureResource(0);
                    holder.assigneeAvatar.setVisibility(View.GONE);
                }

                if (isCheck) {
                    holder.commentIcon.setEnabled(false);
                    holder.attachmentIcon.setEnabled(false);
                    holder.titleView.setPaintFlags(holder.titleView.getPaintFlags()
                            | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.commentIcon.setEnabled(true);
                    holder.attachmentIcon.setEnabled(true);
                    holder.titleView.setPaintFlags(holder.titleView.getPaintFlags()
                            & (~Paint.STRIKE_THRU_TEXT_FLAG));
                }

                if (!isCheck)
                    view.setEnabled(true);
                else
                    view.setEnabled(false);
            }
            break;
        case 2:
            LabelViewHolder labelHolder = null;
            if (view.getTag() instanceof LabelViewHolder) {
                labelHolder = (LabelViewHolder) view.getTag();
            }

            if (this.sectionHeaders.get(position) == null || labelHolder == null) {
                return;
            }

            labelHolder.labelView.setText(this.sectionHeaders.get(position).first);
            // The OPEN header is not interactive. Only a sectioned adapter attaches the toggle to
            // the COMPLETED header, and the indicator mirrors completedExpanded.
            if (TextUtils.equals(this.sectionHeaders.get(position).second, "OPEN")) {
                labelHolder.sectionView.setOnClickListener(null);
                labelHolder.indicatorCheckBox.setVisibility(View.INVISIBLE);
            } else if (this.sectioned) {
                labelHolder.sectionView.setOnClickListener(this.completedToggleListener);
                labelHolder.indicatorCheckBox.setVisibility(View.VISIBLE);
                labelHolder.indicatorCheckBox.setChecked(this.completedExpanded);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected View createView(Context context, int position, ViewGroup parent, int resource) {
        View v = null;

        int viewType = getItemViewType(position);
        switch (viewType) {
        case 0:
            // Task rows are inflated without a parent, so the root layout parameters of the row
            // layout are not applied; header rows are inflated against the parent.
            v = this.inflater.inflate(R.layout.task_listitem, null);
            v.setTag(new TaskViewHolder(v, this.checkListener, this.starListener));
            ViewBinder.bind(this, v);
            break;
        case 2:
            v = this.inflater.inflate(R.layout.task_label_listitem, parent, false);
            v.setTag(new LabelViewHolder(v));
            break;
        }

        return v;
    }

    private int getDueDateColor(AbsTodo t) {

        long dueDate = t.getDueDate();
        if ((!DateUtils.isToday(dueDate) && !TimeUtils.isTomorrow(dueDate)) || t.isCompleted()) {
            return this.context.getResources().getColor(R.color.text_taskdetails_blue_text);
        } else {
            return this.context.getResources().getColor(R.color.text_overdue_red);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Locks on visibleItems, as performFiltering does, so that sorting and rebuilding do not
        // interleave with the filter refilling the list on its own thread.
        synchronized (this.visibleItems) {
            this.sortItems();
            this.rebuildVisibleList();
            this.rebuildSectionHeaders();
        }

        super.notifyDataSetChanged();
    }

    public void setSortOrder(TodoListFragment.SortOrder sortOrder) {
        applySortOrder(sortOrder);
        this.notifyDataSetChanged();
    }

    public void applySortOrder(TodoListFragment.SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getTodoCount() {
        if (this.getCompletedCount() == 0) {
            return this.getCount();
        }
        if (this.completedExpanded) {
            return this.getCount() - this.getCompletedCount() - 1;
        } else {
            return this.getCount() - 1;
        }
    }

    @Override
    public void applyFilter(String query) {
        super.applyFilter(query);
    }

    public List<AbsTodo> getTodos() {
        return this.visibleItems;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void onItemMoved(int fromPosition, int toPosition) {
        this.sortOrder = TodoListFragment.SortOrder.CUSTOMIZE;
        if (this.visibleItems.size() > 0 && fromPosition >= 0 && fromPosition < this.getTodoCount()
                && toPosition >= 0 && toPosition < this.getTodoCount()) {
            AbsTodo fromTodo = this.visibleItems.get(fromPosition);
            int targetPosition = toPosition > fromPosition ? toPosition + 1 : toPosition;
            AbsTodo toTodo = null;
            if (toPosition < this.getTodoCount() - 1) {
                toTodo = this.visibleItems.get(targetPosition);
            }

            if (this.listener != null) {
                this.listener.onTodoMoved(fromTodo, toTodo);
            }
        }
    }

    public boolean canDrag(int position) {
        AbsTodo todo = getTodo(position);
        if (todo != null) {
            return this.draggable && !todo.isCompleted() && !this.showCompletedHeader;
        }

        return false;
    }

    private Filter todoFilter = new Filter() {

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            notifyDataSetChanged();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            synchronized (visibleItems) {
                visibleItems.clear();
                for (int i = 0; i < allItems.size(); i++) {
                    AbsTodo todo = allItems.get(i);
                    if (matchesQuery(todo, constraint.toString())) {
                        visibleItems.add(todo);
                    }
                }

                results.count = visibleItems.size();
                results.values = visibleItems;
            }

            return results;
        }

    };

    @Override
    public Filter getFilter() {
        return this.todoFilter;
    }

    @Override
    public boolean isEmpty() {
        if (this.allItems == null || this.allItems.size() <= 0) {
            return super.isEmpty();
        } else {
            return false;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row gets the same id, 0.
        return 0;
    }

    /**
     * Receives the user actions from the list. onCompletedExpanded gets the size of visibleTodos
     * after the completed section has been expanded.
     */
    public interface TodoListListener {
        public void onTodoMoved(AbsTodo source, AbsTodo dest);

        public void onTodoCompleted(AbsTodo todo, boolean isCompleted);

        public void onTodoFlagged(AbsTodo todo, boolean isFlagged);

        public void onCompletedExpanded(int position);
    }

}
