/*
 * Shows a tree of search result rows as a flat Android list. items holds every known ListItem,
 * while the superclass list holds only the rows on screen. expandItems walks items from rootItem
 * and inserts the children of each visible row after their parent, with an offset that grows by
 * one per level. newView inflates a layout for each item type and attaches a ViewHolder, and
 * bindView fills that holder from the item's data, which must be the entity that matches its
 * itemType. Callers use clearItems, then rebuild, then add to items and call expandItems.
 */
package com.belrazo.binder.ui.search.binder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.api.FileHelper;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.common.ItemListAdapter;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.ViewBinder;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.ListItem.ItemType;
import com.belrazo.binder.ui.vo.ListItem.SectionType;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SearchResultAdapter extends ItemListAdapter<ListItem> {
    private final static String TAG = "k";

    /**
     * Caches the child views of one row; any field that a type's lookup does not set stays null.
     */
    class ViewHolder {
        TextView nameView;
        View spaceView;

        MXAvatarImageView avatarView;
        ImageView coverView;

        ImageView contentView;
        TextView emailView;
    }

    /**
     * The backing list of all result items, whether displayed or not; getItemCount is derived from
     * this list, not from the displayed rows.
     */
    private List<ListItem> items = new ArrayList<ListItem>();

    /**
     * The top row of the tree; it is created once for each adapter and added again by rebuild.
     */
    private ListItem rootItem;
    /**
     * Sorts binder rows newest first, using the last feed time or, when that is not positive, the
     * updated time; rows of differing types, and all rows that are not binders, compare as equal.
     */
    private Comparator<ListItem> comparator = new Comparator<ListItem>() {
        @Override
        public int compare(ListItem item1, ListItem item2) {
            return compareItems(item1, item2);
        }

        public int compareItems(ListItem item1, ListItem item2) {
            if (item1.itemType != item2.itemType) {
                return 0;
            }

            if (item1.itemType == item2.itemType && item1.itemType == ItemType.ItemBinder) {
                UserBoard binder1 = (UserBoard) item1.data;
                UserBoard binder2 = (UserBoard) item2.data;

                // Example: last feed times of 200 and 0 with updated times of 50 and 300 give 200
                // and 300, so the second binder sorts first.
                long d1 = binder1.getLastFeedTimestamp() > 0 ? binder1.getLastFeedTimestamp() : binder1.getUpdatedTime();
                long d2 = binder2.getLastFeedTimestamp() > 0 ? binder2.getLastFeedTimestamp() : binder2.getUpdatedTime();
                if (d1 < d2) {
                    return 1;
                } else if (d1 > d2) {
                    return -1;
                } else {
                    return 0;
                }

            }
            return 0;
        }
    };

    public SearchResultAdapter(Context context) {
        super(context);
        initRootItem();
    }

    public ListItem getRootItem() {
        return rootItem;
    }

    /**
     * Returns the live backing list, so a caller that adds to it must call expandItems to put the
     * new rows on screen.
     */
    public List<ListItem> getItems() {
        return items;
    }

    private void initRootItem() {
        rootItem = new ListItem(getColumnCount(), "", false, false, 0, 0, true);
        rootItem.itemType = ItemType.ItemBinderSearchRoot;
        rootItem.section = SectionType.SectionBinder;
    }

    /**
     * Adds rootItem to items again on every call, so callers use clearItems() first to empty both
     * lists.
     */
    public void rebuild() {
        clear();
        add(rootItem);
        items.add(rootItem);
        expandItems();
        super.notifyDataSetChanged();
    }

    public void expandItems() {
        // The walk starts at the root's displayed position, so rootItem must already be displayed,
        // which rebuild ensures.
        expandChildren(getPosition(rootItem), rootItem.getOffset(), rootItem.getRowId());
    }

    public void insertItem(int position, ListItem item) {
        insert(item, position);
    }

    public void clearItems() {
        super.clear();
        items.clear();
    }

    /**
     * Three more than the backing list size, not the number of displayed rows.
     */
    public int getItemCount() {
        return items.size() + 3;
    }

    // =========================================================================
    // Callbacks from superclasses
    @Override
    protected void bindView(View view, final Context context, int position) {
        final ListItem item = getItem(position);
        Log.d(TAG, "bindView position=" + position + " type=" + item.itemType);

        // The item lookup and the logging happen before this check, so position must be valid even
        // when no view is given.
        if (view == null) {
            return;
        }

        // The holder was attached to the view in newView.
        ViewHolder holder = (ViewHolder) view.getTag();

        // The root, None and any other types fall to the default case and get nothing bound.
        switch (item.itemType) {
            case ItemBinderFeed:
                bindFeed(item, holder);
                break;

            case ItemBinderTodo:
                bindTodo(item, holder);
                break;

            case ItemBinderPage:
                bindPage(item, holder);
                break;

            case ItemBinderFile:
                bindFile(item, holder);
                break;

            case ItemBinderUser:
                bindUser(item, holder);
                break;

            default:
                break;
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        final ListItem item = getItem(position);
        Log.d(TAG, "newView position=" + position + " type=" + item.itemType);

        View view = null;
        // Feed, page and file rows share the detail layout and differ only in what
        // createViewHolder shows or hides; root and None rows get the empty layout.
        switch (item.itemType) {
            case ItemBinderFeed:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;


            case ItemBinderTodo:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_todo, null);
                break;

            case ItemBinderPage:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;

            case ItemBinderFile:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;


            case ItemBinderUser:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_user, null);
                break;

            case ItemBinderSearchRoot:
                view = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;

            case ItemNone:
                view = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;

            default:
                break;
        }

        if (view != null) {
            ViewHolder holder = null;
            // The holder goes into the view's tag, where bindView reads it back; its fields depend
            // on the type of the item at this position when the view is made.
            holder = createViewHolder(item.itemType, view);
            view.setTag(holder);
            if (holder.contentView != null) {
                holder.contentView.setTag(item);
                holder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ListItem item = (ListItem)view.getTag();
                        int position = getPosition(item);
                    }
                });
            }
        }
        ViewBinder.bind(this, view);
        return view;
    }

    private ViewHolder createViewHolder(ItemType itemType, View view) {
        ViewHolder holder = new ViewHolder();
        holder.nameView = (TextView) view.findViewById(R.id.tv_display_name);
        switch (itemType) {
            case ItemBinderFeed:
                holder.spaceView = view.findViewById(R.id.v_space);
                holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.coverView = (ImageView) view.findViewById(R.id.iv_page_cover);
                holder.nameView = (TextView) view.findViewById(R.id.tv_display_name);
                break;


            case ItemBinderTodo:
                holder.spaceView = view.findViewById(R.id.v_space);
                holder.nameView = (TextView) view.findViewById(R.id.tv_display_name);
                break;

            case ItemBinderPage:
                holder.spaceView = view.findViewById(R.id.v_space);
                holder.coverView = (ImageView) view.findViewById(R.id.iv_page_cover);
                holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.nameView = (TextView) view.findViewById(R.id.tv_display_name);
                {
                    // Page and file rows get a 30dp spacer, and the 5dp rule after the switch
                    // skips these two types.
                    ViewGroup.LayoutParams lp = holder.spaceView.getLayoutParams();
                    lp.width = NavigationUtils.dpToPx(getContext(), 30);
                    holder.spaceView.setLayoutParams(lp);
                }

                // hide the avatar and the cover
                holder.avatarView.setVisibility(View.GONE);
                holder.coverView.setVisibility(View.GONE);

                break;

            case ItemBinderFile:
                holder.spaceView = view.findViewById(R.id.v_space);
                holder.coverView = (ImageView) view.findViewById(R.id.iv_page_cover);
                holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.nameView = (TextView) view.findViewById(R.id.tv_display_name);
                {
                    ViewGroup.LayoutParams lp = holder.spaceView.getLayoutParams();
                    lp.width = NavigationUtils.dpToPx(getContext(), 30);
                    holder.spaceView.setLayoutParams(lp);
                }

                // hide the avatar and the cover
                holder.avatarView.setVisibility(View.GONE);
                holder.coverView.setVisibility(View.GONE);
                break;

            case ItemBinderUser:
                holder.spaceView = view.findViewById(R.id.v_space);
                holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.nameView = (TextView) view.findViewById(R.id.tv_display_name);
                holder.emailView = (TextView) view.findViewById(R.id.tv_email);
                break;

            case ItemBinderSearchRoot:
            case ItemNone:
            default:
                break;
        }
        // Runs after the switch, so every other row type with a v_space spacer ends up 5dp wide.
        if (holder.spaceView != null && itemType != ItemType.ItemBinderPage && itemType != ItemType.ItemBinderFile) {
            ViewGroup.LayoutParams lp = holder.spaceView.getLayoutParams();
            lp.width = NavigationUtils.dpToPx(getContext(), 5);
            holder.spaceView.setLayoutParams(lp);
        }

        return holder;
    }

    /**
     * Android requires each view type to be below this count, so every type id in use must be less
     * than the id of ItemMaxId.
     */
    @Override
    public int getViewTypeCount() {
        return ItemType.ItemMaxId.getTypeId();
    }

    @Override
    public int getItemViewType(int position) {
        final ListItem item = getItem(position);

        int viewTypeId = item.itemType.getTypeId();
        Log.d(TAG, "getItemViewType position=" + position + " type=" + viewTypeId);

        return viewTypeId;
    }

    private void bindFeed(ListItem item, ViewHolder holder) {
        Feed feed = (Feed) item.data;
        // The name is set only when the feed has a board comment; otherwise the row keeps whatever
        // text the view held before.
        if (holder.nameView != null && feed.getBoardComment() != null) {
            holder.nameView.setText(item.getName());

            // When the name view is an EditText, the first match of the search keyword in the name
            // is selected to mark it; for the name "weekly report" and the label "report", pos is
            // 7 and the selection spans 7 to 13.
            if (holder.nameView instanceof EditText) {
                int pos = item.getName().indexOf(item.label);
                if (pos != -1) {
                    EditText nameView = (EditText) holder.nameView;
                    nameView.setSelection(pos, pos + item.label.length());
                    nameView.setCursorVisible(false);
                }
            }
        }

        holder.coverView.setVisibility(View.GONE);
        holder.avatarView.setVisibility(View.VISIBLE);

        // Without an actor, the avatar gets an empty path and a null actor for its index letter.
        String avatarPath = "";
        BoardMember actor = null;
        if (feed != null)
            actor = feed.getActor();
        if(actor != null)
            avatarPath = actor.getPicture();

        holder.avatarView.setAvatar(avatarPath, NameUtils.getIndexLetter(actor));
    }


    private void bindTodo(ListItem item, ViewHolder holder) {
        BinderTodo todo = (BinderTodo) item.data;
        holder.nameView.setText(todo.getName());
    }

    private void bindPage(ListItem item, ViewHolder holder) {
        BinderPage page = (BinderPage) item.data;
        // The cover, which createViewHolder hides, is shown here with the page thumbnail, and
        // search_page is passed to the loader as its drawable.
        ImageLoader.loadPageThumbnail(page, holder.coverView, R.drawable.search_page);
        holder.coverView.setVisibility(View.VISIBLE);
        holder.nameView.setText(item.getName());
    }

    private void bindFile(ListItem item, ViewHolder holder) {
        BinderFile document = (BinderFile) item.data;
        // The icon is chosen by file type rather than from a preview of the file.
        holder.coverView.setImageResource(FileHelper.getFileTypeIcon(document, false));
        holder.coverView.setVisibility(View.VISIBLE);
        holder.nameView.setText(item.getName());
    }

    private void bindUser(ListItem item, ViewHolder holder) {
        final BoardMember user = (BoardMember) item.data;
        holder.avatarView.setVisibility(View.VISIBLE);

        String avatarPath = user.getPicture();
        holder.avatarView.setAvatar(avatarPath, NameUtils.getIndexLetter(user));

        // Falls back to the email when the full name is empty, so such a row shows the email
        // twice.
        if (!TextUtils.isEmpty(user.getFullName())) {
            holder.nameView.setText(user.getFullName());
        } else {
            holder.nameView.setText(user.getEmail());
        }

        holder.emailView.setText(user.getEmail());
    }

    /**
     * Inserts each child of row rowId that is not yet displayed into the displayed list after
     * root, and returns how many rows were inserted, descendants included.
     */
    private int expandChildren(int root, int offset, int rowId) {
        int expand = 0;
        // Children sit one level deeper than their parent, so offset grows by one with each
        // recursion.
        offset++;

        for (ListItem item : items) {

            // An item is matched to its parent by comparing its getCount with the parent's rowId.
            if (item.getCount() != rowId) {
                // not a child of this row, skip it
                continue;
            }

            item.setOffset(offset);
            int index = getPosition(item);

            // A result of -1 from getPosition means the item is not displayed yet; it is inserted
            // at root plus the running count, so with root at 0, two new children land at 1 and 2.
            if (index == -1) {
                expand++;
                index = root + expand;
                insertItem(index, item);
            }

            // The subtree of a visible child is inserted right after that child, and adding its
            // count to expand pushes later siblings below that subtree.
            if (item.isVisible()) {
                expand += expandChildren(index, offset, item.getRowId());
            }
        }
        return expand;
    }

    /**
     * Used only as the first constructor argument of the root item.
     */
    public int getColumnCount() {
        return 2;
    }
}
