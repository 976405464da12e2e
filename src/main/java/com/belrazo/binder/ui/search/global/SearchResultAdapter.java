/*
 * Feeds a sectioned search result list: a contacts header and a binders header, each followed by
 * child ListItems kept in the backing lists contactItems and binderItems. A child belongs to the
 * parent whose getRowId equals the child's getCount, and its offset is the parent's offset plus
 * one, which records depth. refresh clears the shown rows, re-adds both headers, appends matching
 * contacts and inserts the binder tree below its header, descending only into visible rows.
 * newView inflates a layout per ItemType and stores a ViewHolder in the view's tag, which bindView
 * reads to fill the row through a binder per type. Expand icons carry their current ListItem as a
 * tag, so a click reports the row's present position to the listener.
 */
package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.DefaultMember;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.api.FileHelper;
import com.belrazo.binder.ui.common.ItemListAdapter;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.ViewBinder;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.ListItem.LoadState;
import com.belrazo.binder.ui.vo.ListItem.ItemType;
import com.belrazo.binder.ui.vo.ListItem.SectionType;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SearchResultAdapter extends ItemListAdapter<ListItem> {
    private static final String TAG = "o";

    /**
     * Header rows built once in createHeaders and re-added on each refresh.
     */
    private ListItem contactsHeader;
    private ListItem bindersHeader;
    /**
     * Passed as the first ListItem constructor argument of each header; getItemViewType uses
     * itemType instead.
     */
    private final int contactHeaderType = 1;
    private final int binderHeaderType = 2;
    private OnItemClickListener itemClickListener;
    private boolean expandAll = true;

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    public SearchResultAdapter(Context ctx) {
        super(ctx);

        createHeaders();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Counts both backing lists plus 3, whatever rows are currently shown. Example: 2 contacts and
     * 4 binder items give 9.
     */
    public int getItemCount() {
        int count = contactItems.size() + 3 + binderItems.size();
        return count;
    }

    /**
     * Binder-side rows at every depth; only those reached through visible parents are inserted
     * into the shown list.
     */
    private List<ListItem> binderItems = new ArrayList<ListItem>();

    /**
     * Returns the live list, so changes made through it appear on the next refresh.
     */
    public List<ListItem> getBinderItems() {
        return binderItems;
    }


    /**
     * Contact rows; updateContactChildren shows those whose getCount equals the contacts header
     * row id.
     */
    private List<ListItem> contactItems = new ArrayList<ListItem>();

    /**
     * Returns the live list, so a caller can fill it before sortContacts or refresh.
     */
    public List<ListItem> getContactItems() {
        return contactItems;
    }

    public ListItem getContactHeader() {
        return contactsHeader;
    }

    public ListItem getBinderHeader() {
        return bindersHeader;
    }

    public void updateContactChildren() {
        // Every matching contact gets the same offset, one below the header.
        int pos = contactsHeader.getOffset() + 1;
        for (ListItem child : contactItems) {

            if (child.getCount() == contactsHeader.getRowId()) {
                child.setOffset(pos);

                // Rows already shown stay where they are, so repeated calls add no duplicates.
                if (getPosition(child) == -1) {
                    add(child);
                }
            }
        }

        // Marks the contacts header loaded even when no child matched.
        contactsHeader.loadState = LoadState.ItemLoaded;
    }

    /**
     * Appends only the direct binder children at the end of the list, without descending and
     * without changing any load state.
     */
    public void updateBinderChildren() {
        int pos = bindersHeader.getOffset();
        int knd = bindersHeader.getRowId();
        pos += 1;
        for (ListItem child : binderItems) {

            if (child.getCount() == knd) {
                child.setOffset(pos);

                if (getPosition(child) == -1) {
                    add(child);
                }
            }
        }
    }

    public void expandBinderChildren() {
        // Children go right after the binders header's current position, so the header must
        // already be in the list.
        int pos = getPosition(bindersHeader);
        insertChildItems(pos, bindersHeader.getOffset(), bindersHeader.getRowId());
    }

    // Inserts the binder children of row knd after pos, recursing into visible ones; returns how many were inserted.
    private int insertChildItems(int pos, int offset, int knd) {
        int insertCount = 0;

        // Children sit one level deeper than the offset passed in.
        offset += 1;

        for (ListItem child : binderItems) {

            if (child.getCount() == knd) {
                child.setOffset(offset);

                int position = getPosition(child);
                if (position == -1) {
                    insertCount++;
                    // insertCount includes grandchildren inserted by recursion, so each new child
                    // lands after the previous child's whole subtree. Example: header at 1, child
                    // A goes to 2, A's two visible children to 3 and 4, then child B to 1 + 4 = 5.
                    position = pos + insertCount;
                    insertItem(position, child);
                }

                // A child that was already shown keeps its position, and its subtree is still
                // walked from that position.
                if (child.isVisible()) {
                    insertCount += insertChildItems(position, offset, child.getRowId());
                }
            }
        }

        return insertCount;
    }

    public void expandChildren(ListItem parent) {
        // Shows a row's subtree after the row becomes visible; children already present are not
        // added again.
        int pos = getPosition(parent);
        // The parent's own offset is passed here, and insertChildItems adds one. A
        // parent at offset 1 therefore gets children at offset 2.
        insertChildItems(pos, parent.getOffset(), parent.getRowId());
    }

    /**
     * Both headers use ItemNone, so newView inflates them with the null layout and bindView
     * binds nothing for them.
     */
    private void createHeaders() {
        // create contact header
        contactsHeader = new ListItem(getContactViewType(), getContext().getString(R.string.Contacts), false, false, 0, 0,
                true);
        // Headers carry the header type numbers, but they render through itemType, which is
        // ItemNone.
        contactsHeader.itemType = ItemType.ItemNone;
        contactsHeader.section = SectionType.SectionContact;

        // create binder header
        bindersHeader = new ListItem(getBinderViewType(), getContext().getString(R.string.Binders), false, true, 0, 0,
                true);
        bindersHeader.itemType = ItemType.ItemNone;
        bindersHeader.section = SectionType.SectionBinder;
    }

    public void removeItems(List<ListItem> favorites) {
        // The rows leave the adapter only. They stay in contactItems and binderItems, which
        // refresh and expandChildren rebuild from.
        for (Iterator<ListItem> iter = favorites.iterator(); iter.hasNext(); ) {
            ListItem user = iter.next();
            remove(user);
        }
    }

    public void refresh() {
        // clear empties only the shown rows; the backing lists survive, so the same tree is
        // rebuilt.
        clear();

        // reset done state
        bindersHeader.loadState = LoadState.ItemLoading;

        // Resulting order: contacts header, binders header, binder subtree, then contact rows,
        // since contacts are appended while binder rows are inserted from index 2. Example: [CH,
        // BH, c1, c2] becomes [CH, BH, b1, b2, c1, c2].
        add(contactsHeader);
        add(bindersHeader);
        updateContactChildren();
        expandBinderChildren();

        notifyDataSetChanged();
    }

    public void insertItem(int pos, ListItem item) {
        // Swaps to the (item, index) order of insert.
        insert(item, pos);
    }

    public void clearItems() {
        // Drops the shown rows and both backing lists; the header objects are kept for the next
        // refresh.
        super.clear();
        binderItems.clear();
        contactItems.clear();
    }

    /**
     * Orders binder rows newest first, using the last feed time, or the updated time when that is
     * not positive. Rows of differing or non-binder types compare equal. Example: times 300 and
     * 500 put the 500 row first.
     */
    private Comparator<ListItem> binderComparator = new Comparator<ListItem>() {

        public int compare(ListItem item1, ListItem item2) {

            return compareBinders(item1, item2);
        }

        public int compareBinders(ListItem item1, ListItem item2) {
            int result = 0;

            if (item1.itemType != item2.itemType) {
                return 0;
            } else if (item1.itemType == item2.itemType) {
                if (item1.itemType == ItemType.ItemBinder) {
                    UserBoard binder1 = (UserBoard) item1.data;
                    UserBoard binder2 = (UserBoard) item2.data;

                    long time1 = binder1.getLastFeedTimestamp() > 0 ? binder1.getLastFeedTimestamp() : binder1.getUpdatedTime();
                    long time2 = binder2.getLastFeedTimestamp() > 0 ? binder2.getLastFeedTimestamp() : binder2.getUpdatedTime();

                    if (time1 < time2) {
                        return 1;
                    }

                    if (time1 > time2) {
                        return -1;
                    }
                }
            }
            return result;
        }
    };

    /**
     * Orders contact rows by name in reverse case-insensitive order, because the right item's name
     * is compared against the left's. Example: Zoe sorts before adam.
     */
    private Comparator<ListItem> contactComparator = new Comparator<ListItem>() {
        @Override
        public int compare(ListItem lhs, ListItem rhs) {
            return compareContacts(lhs, rhs);
        }

        public int compareContacts(ListItem item1, ListItem item2) {
            int result = 0;

            if (item1.itemType != item2.itemType) {
                return 0;
            } else if (item1.itemType == item2.itemType) {
                if (item1.itemType == ItemType.ItemContact) {

                    String file_name = null;
                    String file_name1 = null;
                    if (item1.data instanceof UserTeam && item2.data instanceof UserTeam) {
                        UserTeam team1 = (UserTeam) item1.data;
                        UserTeam team2 = (UserTeam) item2.data;

                        file_name = team1.getName();
                        file_name1 = team2.getName();
                    } else if (item1.data instanceof DefaultMember && item2.data instanceof DefaultMember) {
                        DefaultMember member1 = (DefaultMember) item1.data;
                        DefaultMember member2 = (DefaultMember) item2.data;

                        file_name = member1.getFullName();
                        // Members and team members with an empty full name are compared by email.
                        if (TextUtils.isEmpty(file_name)) {
                            file_name = member1.getEmail();
                        }

                        file_name1 = member2.getFullName();
                        if (TextUtils.isEmpty(file_name1)) {
                            file_name1 = member2.getEmail();
                        }
                    } else if (item1.data instanceof TeamMember && item2.data instanceof TeamMember) {
                        TeamMember team1 = (TeamMember) item1.data;
                        TeamMember team2 = (TeamMember) item2.data;

                        file_name = team1.getFullName();
                        if (TextUtils.isEmpty(file_name)) {
                            file_name = team1.getEmail();
                        }

                        file_name1 = team2.getFullName();
                        if (TextUtils.isEmpty(file_name1)) {
                            file_name1 = team2.getEmail();
                        }
                    }

                    // If either side has neither name nor email, or the data types differ, the
                    // pair compares equal.
                    if (!TextUtils.isEmpty(file_name) && !TextUtils.isEmpty(file_name1)) {
                        return file_name1.compareToIgnoreCase(file_name);
                    }
                }
            }

            return result;
        }


    };

    public void sortContacts() {
        // Sorts the backing list first, then refresh rebuilds the shown rows in that order.
        Collections.sort(contactItems, contactComparator);

        refresh();
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ListItem item = getItem(position);

        Log.d(TAG, "bindView position=" + position + " type=" + item.itemType);

        // A null view is skipped before its tag is read.
        if (view == null) {
            return;
        }

        // The tag must be the ViewHolder set in newView.
        ViewHolder holder = (ViewHolder) view.getTag();

        // Retagged on every bind so that a recycled view's click handler resolves the row it now
        // shows.
        if (holder.expandIcon != null) {
            holder.expandIcon.setTag(item);
        }

        // ItemNone and ItemBinderSearchRoot rows fall to the default case and get no binding.
        switch (item.itemType) {
            case ItemContact:
                bindContact(item, holder);
                break;
            case ItemBinder:
                bindBinder(item, holder);
                break;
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

    private void bindContact(ListItem item, ViewHolder holder) {
        UserTeam team = null;
        DefaultMember member = null;
        Member contact = null;

        // Checked in this order, so the first type that matches the data wins.
        if (item.data instanceof DefaultMember) {
            member = (DefaultMember) item.data;
        } else if (item.data instanceof UserTeam) {
            team = (UserTeam) item.data;
        } else if (item.data instanceof Member) {
            contact = (Member) item.data;
        }

        holder.displayName.setText(item.getName());

        if (team != null) {
            holder.avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
            holder.email.setText(R.string.Team);

            StringBuilder status = new StringBuilder();
            // The Members string followed by the count in parentheses: a team of 12 shows that
            // string and then (12).
            status.append(getContext().getString(R.string.Members)).append("(").append(String.valueOf(team.getMembersCount())).append(")");
            holder.status.setText(status.toString());
            holder.status.setVisibility(View.VISIBLE);
        } else if (member != null) {
            String avatar_url = member.getPicture2x();
            holder.avatar.setAvatar(avatar_url, NameUtils.getIndexLetter(member));
            holder.email.setText(member.getEmail());

            // The text is set even when hidden. Example: division Sales with an empty department
            // gives (Sales-); the line is hidden only when both are empty.
            holder.status.setText("(" + member.getDivision() + "-" + member.getDepartment() + ")");
            if (TextUtils.isEmpty(member.getDivision()) && TextUtils.isEmpty(member.getDepartment())) {
                holder.status.setVisibility(View.GONE);
            } else {
                holder.status.setVisibility(View.VISIBLE);
            }
        } else if (contact != null) {
            String avatar_url = contact.getPicture2x();
            holder.avatar.setAvatar(avatar_url, NameUtils.getIndexLetter(contact));
            holder.email.setText(contact.getEmail());

            // Only TeamMember rows set the status line in this branch.
            if (contact instanceof TeamMember) {
                String team_name = ((TeamMember) contact).getTeamName();
                holder.status.setText("(" + team_name + ")");
                if (!TextUtils.isEmpty(team_name)) {
                    holder.status.setVisibility(View.VISIBLE);
                } else {
                    holder.status.setVisibility(View.GONE);
                }
            }
        }
    }

    private void bindBinder(ListItem item, ViewHolder holder) {
        holder.displayName.setText(item.getName());
        UserBoard binder = (UserBoard) item.data;

        if (holder.coverContainer != null) {
            holder.coverContainer.setBoardCover(binder);
        }

        // Rows that are ready to load or loaded show the expand icon, search_expand when the row
        // is visible and search_collapse otherwise; loaded rows that are not checked hide it.
        // Loading rows show the progress bar instead.
        if (item.isReadyToLoad() || item.isLoaded()) {
            holder.expandIcon.setVisibility(View.VISIBLE);
            holder.loadingBar.setVisibility(View.GONE);

            if (item.isVisible()) {
                holder.expandIcon.setImageResource(R.drawable.search_expand);
            } else {
                holder.expandIcon.setImageResource(R.drawable.search_collapse);
            }

            if (item.isLoaded() && !item.isChecked()) {
                holder.expandIcon.setVisibility(View.GONE);
            }
        } else if (item.isLoading()) {
            holder.expandIcon.setVisibility(View.GONE);
            holder.loadingBar.setVisibility(View.VISIBLE);

        } else {
            holder.expandIcon.setVisibility(View.GONE);
            holder.loadingBar.setVisibility(View.GONE);
        }

    }

    private void bindFeed(ListItem item, ViewHolder holder) {
        Feed feed = (Feed) item.data;

        // The name is set only for feeds with a board comment. In an EditText, the label inside
        // the name is selected: name Weekly plan with label plan selects 7 to 11.
        if (holder.displayName != null && feed.getBoardComment() != null) {
            holder.displayName.setText(item.getName());

            if (holder.displayName instanceof EditText) {
                String name = item.getName();
                int startIndex = name.indexOf(item.label);
                if (startIndex != -1) {
                    EditText etName = (EditText)holder.displayName;
                    etName.setSelection(startIndex, startIndex + item.label.length());
                    etName.setCursorVisible(false);
                }
            }
        }

        // Feed rows show the actor avatar in place of the page cover.
        holder.pageCover.setVisibility(View.GONE);
        holder.avatar.setVisibility(View.VISIBLE);

        // Falls back to an empty URL when the feed has no actor.
        String thumbUrl = "";
        BoardMember actor = null;
        if (feed != null) {
            actor = feed.getActor();
        }

        if (actor != null) {
            thumbUrl = actor.getPicture();
        }

        holder.avatar.setAvatar(thumbUrl, IndexedItem.displayNameOf(actor));
    }

    private void bindUser(ListItem item, ViewHolder holder) {
        BoardMember user = (BoardMember) item.data;
        holder.avatar.setVisibility(View.VISIBLE);
        String thumbUrl = user.getPicture();
        holder.avatar.setAvatar(thumbUrl, IndexedItem.displayNameOf(user));

        // An empty full name falls back to the email.
        if (!TextUtils.isEmpty(user.getFullName())) {
            holder.displayName.setText(user.getFullName());
        } else {
            holder.displayName.setText(user.getEmail());
        }

        holder.email.setText(user.getEmail());
    }

    private void bindPage(ListItem item, ViewHolder holder) {
        BinderPage page = (BinderPage) item.data;

        ImageLoader.loadPageThumbnail(page, holder.pageCover, R.drawable.search_page);
        // Shows the cover that createHolder hid for page rows.
        holder.pageCover.setVisibility(View.VISIBLE);

        holder.displayName.setText(item.getName());
    }

    private void bindFile(ListItem item, ViewHolder holder) {
        BinderFile file = (BinderFile) item.data;

        // File rows show a type icon from FileHelper in place of a thumbnail.
        holder.pageCover.setImageResource(FileHelper.getFileTypeIcon(file, false));
        holder.pageCover.setVisibility(View.VISIBLE);

        holder.displayName.setText(item.getName());
    }

    private void bindTodo(ListItem item, ViewHolder holder) {
        BinderTodo todo = (BinderTodo) item.data;

        holder.displayName.setText(todo.getName());
    }

    @Override
    protected View newView(Context ctx, int position, ViewGroup parent, int style) {
        ListItem item = getItem(position);
        Log.d(TAG, "newView position=" + position + " type=" + item.itemType);
        View view = null;

        // Headers and search-root rows get the null layout; feed, page and file rows share the
        // detail layout and differ only in how createHolder sets it up.
        switch (item.itemType) {
            case ItemNone:
                view = LayoutInflater.from(ctx).inflate(R.layout.layout_item_null, null);
                break;
            case ItemContact:
                view = LayoutInflater.from(ctx).inflate(R.layout.layout_searchresult_contact, null);
                break;
            case ItemBinder:
                view = LayoutInflater.from(ctx).inflate(R.layout.layout_searchresult_binder, null);
                break;
            case ItemBinderFeed:
                view = LayoutInflater.from(ctx).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderTodo:
                view = LayoutInflater.from(ctx).inflate(R.layout.layout_searchresult_binder_todo, null);
                break;
            case ItemBinderPage:
                view = LayoutInflater.from(ctx).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderFile:
                view = LayoutInflater.from(ctx).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderUser:
                view = LayoutInflater.from(ctx).inflate(R.layout.layout_searchresult_binder_user, null);
                break;
            case ItemBinderSearchRoot:
                view = LayoutInflater.from(ctx).inflate(R.layout.layout_item_null, null);
                break;
            default:
                break;
        }

        // A type with no layout gets no holder and no tag.
        if (view != null) {
            ViewHolder holder = createHolder(item.itemType, view);
            view.setTag(holder);

            if (holder.expandIcon != null) {
                holder.expandIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The row is looked up from the icon's tag at click time, so it reports
                        // where the item is now; rows no longer shown, with a position below 0,
                        // are ignored.
                        ListItem item = (ListItem) v.getTag();
                        int position = getPosition(item);
                        if (itemClickListener != null && position >= 0) {
                            itemClickListener.onItemClick(v, position);
                        }
                    }
                });
            }
        }

        ViewBinder.bind(this, view);

        return view;
    }

    private ViewHolder createHolder(ItemType type, View view) {
        ViewHolder holder = new ViewHolder();

        // Every type looks up displayName here; some cases look it up again for their own layout.
        holder.displayName = (TextView) view.findViewById(R.id.tv_display_name);

        switch (type) {
            case ItemContact:
                holder.avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.displayName = (TextView) view.findViewById(R.id.tv_display_name);
                holder.status = (TextView) view.findViewById(R.id.tv_status);
                holder.email = (TextView) view.findViewById(R.id.tv_email);
                break;
            case ItemBinder:
                holder.coverContainer = (BinderCoverContainer) view.findViewById(R.id.avatar_container);
                holder.expandIcon = (ImageView) view.findViewById(R.id.iv_expand);
                // Expand icon and loading bar start hidden; bindBinder decides which one to show.
                holder.expandIcon.setVisibility(View.GONE);
                holder.loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);
                holder.loadingBar.setVisibility(View.GONE);
                break;
            case ItemBinderFeed:
                holder.spaceView = view.findViewById(R.id.v_space);
                holder.avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.pageCover = (ImageView) view.findViewById(R.id.iv_page_cover);
                holder.displayName = (TextView) view.findViewById(R.id.tv_display_name);
                break;
            case ItemBinderTodo:
                holder.spaceView = view.findViewById(R.id.v_space);
                holder.displayName = (TextView) view.findViewById(R.id.tv_display_name);
                break;
            case ItemBinderPage:
                holder.spaceView = view.findViewById(R.id.v_space);
                holder.pageCover = (ImageView) view.findViewById(R.id.iv_page_cover);
                holder.avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.displayName = (TextView) view.findViewById(R.id.tv_display_name);
                // Page and file rows widen the spacer to 30 dp to indent under their binder, and
                // start with avatar and cover hidden.
                ViewGroup.LayoutParams layoutParams = holder.spaceView.getLayoutParams();
                layoutParams.width = NavigationUtils.dpToPx(getContext(), 30.0f);
                holder.spaceView.setLayoutParams(layoutParams);
                holder.avatar.setVisibility(View.GONE);
                holder.pageCover.setVisibility(View.GONE);
                break;
            case ItemBinderFile:
                holder.spaceView = view.findViewById(R.id.v_space);
                holder.pageCover = (ImageView) view.findViewById(R.id.iv_page_cover);
                holder.avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.displayName = (TextView) view.findViewById(R.id.tv_display_name);
                layoutParams = holder.spaceView.getLayoutParams();
                layoutParams.width = NavigationUtils.dpToPx(getContext(), 30.0f);
                holder.spaceView.setLayoutParams(layoutParams);
                holder.avatar.setVisibility(View.GONE);
                holder.pageCover.setVisibility(View.GONE);
                break;
            case ItemBinderUser:
                holder.spaceView = view.findViewById(R.id.v_space);
                holder.avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.displayName = (TextView) view.findViewById(R.id.tv_display_name);
                holder.email = (TextView) view.findViewById(R.id.tv_email);
                break;
            default:
                break;
        }

        return holder;
    }


    @Override
    public int getViewTypeCount() {
        // One view type per ItemType id below ItemMaxId; every id that getItemViewType returns has
        // to stay below this count.
        return ItemType.ItemMaxId.getTypeId();
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = getItem(position);
        // Uses the row's ItemType id, not the header type values.
        int type = item.itemType.getTypeId();

        Log.d(TAG, "getItemViewType position=" + position + " type=" + type);
        return type;
    }

    public int getContactViewType() {
        return contactHeaderType;
    }

    public int getBinderViewType() {
        return binderHeaderType;
    }

    /**
     * Fields that a row type does not look up stay null, which is why bindView and newView check
     * expandIcon before use.
     */
    class ViewHolder {
        View spaceView;
        MXAvatarImageView avatar;
        BinderCoverContainer coverContainer;
        ImageView expandIcon;
        ImageView pageCover;
        TextView displayName;
        TextView status;
        TextView email;
        ProgressBar loadingBar;

    }
}
