/*
 * Shows a list of IndexedItem rows inside a caller-supplied LinearLayout, with an
 * InviteMemberAdapter building each row view. Each refresh removes every child view and adds one
 * freshly built view per adapter position, with this object as the click and long-click listener.
 * In multi-select mode a click toggles a row's selection, subject to a session-user limit.
 * Otherwise a click opens a chat or a profile screen for the row's value, and a long click offers
 * a Remove popup that tells the Listener and drops the item. Nothing is drawn until setContainer
 * supplies the layout.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.core.MeetCommandListener;
import com.belrazo.binder.core.MeetState;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.DefaultMember;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.profile.ContactProfileFragment;
import com.belrazo.binder.ui.profile.MemberProfileFragment;
import com.belrazo.binder.ui.profile2.TeamDetailsFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.TitleSubtitle;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class ItemListView implements View.OnClickListener, View.OnLongClickListener, InviteMemberAdapter.OnActionListener {
    protected Context context;
    protected LinearLayout container;
    protected InviteMemberAdapter adapter;

    /**
     * Set by setItems. It decides whether rows get a long-click listener and whether the adapter's
     * action item is taken out of the list.
     */
    protected boolean longClickable = true;
    private boolean multiSelect;

    private boolean profileOnClick = true;

    /**
     * Mode 2 turns on role display in initialize and lowers every count by one in checkLimit.
     */
    private int mode = 0;
    protected Listener listener;

    public ItemListView(Context context, int mode, Listener listener) {
        initialize(context, mode, false, listener);
    }

    public ItemListView(Context context, int mode, boolean multiSelect, Listener listener) {
        initialize(context, mode, multiSelect, listener);
    }

    public void setProfileOnClick(boolean value) {
        this.profileOnClick = value;
    }

    /**
     * Only changes the adapter flag. Existing row views are not rebuilt here, so the change
     * appears on the next refreshViews.
     */
    public void setEditable(boolean editable) {
        if (adapter != null) {
            adapter.setShowMemberCount(editable);
        }
    }

    public void setSelectable(boolean selectable) {
        if (adapter != null) {
            adapter.setShowArrow(selectable);
        }
    }

    public void setShowHeader(boolean showHeader) {
        if (adapter != null) {
            adapter.setShowRole(showHeader);
        }
    }

    @Override
    public void onActionClick(View v) {
        if (listener != null) {
            listener.onViewClick(v);
        }
    }

    /**
     * Selecting all is limit-checked with the row count minus one. For example, 5 rows checks 4,
     * or 3 in mode 2 because checkLimit subtracts one more. Clearing the selection is never
     * blocked, and the action item is left unchanged either way.
     */
    @Override
    public void onSelectAllChanged(boolean isChecked) {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        if (isChecked && isLimitReached(count - 1)) {
            return;
        }
        for (int i = 0; i < count; i++) {
            IndexedItem item = (IndexedItem) adapter.getItem(i);
            if (item != InviteMemberAdapter.actionItem) {
                item.setSelected(isChecked);
            }
        }
        refreshViews();
    }

    /**
     * Both constructors go through here. The adapter is created before the selection mode and role
     * flag are applied to it, and it reports action-row clicks back through onActionClick.
     */
    private void initialize(Context context, int mode, boolean multiSelect, Listener listener) {
        this.context = context;
        this.listener = listener;
        adapter = new InviteMemberAdapter(context);

        this.mode = mode;
        this.multiSelect = multiSelect;
        adapter.setSelectionMode(this.multiSelect);
        if (this.mode == 2) {
            adapter.setShowRole(true);
        }
        adapter.setActionListener(this);
    }

    public void setContainer(LinearLayout container) {
        this.container = container;
        refreshViews();
    }

    /**
     * Replaces the whole list. A null list becomes an empty one, so the container is still cleared
     * and redrawn.
     */
    public void setItems(List<IndexedItem<?>> items, boolean longClickable) {
        this.longClickable = longClickable;
        if (adapter != null) {
            adapter.clear();
            AppUtils.recycleView(container);
            if (items == null) {
                items = new ArrayList<>();
            }
            adapter.setItems(items);
            // Long-clickable lists drop the action row, so only real items remain to be removed.
            if (longClickable) {
                adapter.removeItem(InviteMemberAdapter.actionItem);
            }
            adapter.sortItems();
            refreshViews();
        }
    }

    private void refreshViews() {
        if (adapter == null || container == null) {
            //do nothing
        } else {
            container.removeAllViews();
            int count = adapter.getCount();
            // With an empty adapter this passes -1.
            adapter.setDividerPosition(count - 1);//hide the last item divider
            for (int i = 0; i < count; i++) {
                addItemView(i);
            }
        }
    }

    private void addItemView(int position) {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        if (position >= 0 && position < count) {
            // Passing a null convertView means a new row view is built for every position on every
            // refresh, and listeners are attached again each time.
            View itemView = adapter.getView(position, null, container);
            itemView.setOnClickListener(this);
            if (longClickable) itemView.setOnLongClickListener(this);
            container.addView(itemView, container.getChildCount());
        }
    }


    public boolean addItems(List<IndexedItem<?>> items) {
        return appendItems(items, true);
    }

    /**
     * Returns false, and changes nothing, when the input is null or empty or when the limit check
     * fails. The limit is tested on currently selected items plus all incoming items before
     * duplicates are filtered. For example, 3 selected and 2 incoming checks 5, even if one
     * incoming item is already shown.
     */
    public boolean appendItems(List<IndexedItem<?>> items, boolean isLocal) {
        if (items == null || items.isEmpty() || adapter == null) {
            return false;
        }

        List<IndexedItem<?>> newItems = new ArrayList<>();
        int count = adapter.getSelectedItems().size() + items.size();
        if (checkLimit(count, isLocal)) {
            return false;
        }
        for (IndexedItem<?> item : items) {
            // Only items the adapter does not already contain are handed to it.
            if (adapter != null && !adapter.containsItem(item)) {
                newItems.add(item);
            }
        }
        adapter.setItems(newItems);
        adapter.sortItems();
        refreshViews();
        return true;
    }

    private boolean isLimitReached(int count) {
        return checkLimit(count, true);
    }

    /**
     * Returns true when the limit is hit, which callers treat as a reason to stop. isLocal chooses
     * between the local and the non-local UsageLimits check. In mode 2 the count is lowered by one
     * first, so 6 is checked as 5.
     */
    private boolean checkLimit(int count, boolean isLocal) {
        if (mode == 2) {
            count -= 1;
        }
        if (isLocal) {
            if (UsageLimits.checkSessionUsersLimitLocal(true, count)) {
                return true;
            }
        } else {
            if (UsageLimits.checkSessionUsersLimit(true, count)) {
                return true;
            }
        }
        return false;
    }

    protected void handleClick(View view) {
        if (container == null) {
            return;
        }
        InviteMemberAdapter.RowHolder holder = (InviteMemberAdapter.RowHolder) view.getTag();

        if (holder == null) {
            return;
        }
        if (holder.item == InviteMemberAdapter.actionItem) {
            return;
        }
        if (adapter == null) {
            return;
        }
        // Only checking an unchecked row is limited, tested against the selected count plus one.
        // For example, with 4 selected the check is 5. The checkbox is flipped first and its new
        // state is then copied into the item, and the refresh redraws all rows.
        if (multiSelect) {
            int count = adapter.getSelectedItems().size();
            if (!holder.checkBox.isChecked() && isLimitReached(count + 1)) {
                return;
            }
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
            holder.item.setSelected(holder.checkBox.isChecked());
            refreshViews();
        } else {
            if (profileOnClick) {
                if (holder.item != null) {
                    openProfile(view, holder.item);
                }
            }
        }
    }

    /**
     * Member values go to openChat first. If a chat command listener handles them, no profile
     * opens. The profile screens also require the user-profile feature flag.
     */
    private void openProfile(View view, IndexedItem<?> item) {
        if (item == null) {
            return;
        }
        Object obj = item.getValue();
        boolean openChat = obj instanceof Member;
        if (openChat) {
            Member member = (Member) obj;
            openChat = openChat(member);
        }
        if (openChat) {
            return;
        }

        if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
            return;
        }
        Bundle args = new Bundle();
        // This branch is tested before the plain Member branch, so a UserTeam or an editor
        // BoardMember always opens team details, read-only. For a BoardMember the ids come from
        // its group. A null team opens nothing.
        if (obj instanceof UserTeam || ((obj instanceof BoardMember) && ((BoardMember) obj).isEditor())) {
            UserTeam team = null;
            if (obj instanceof BoardMember) {
                team = ((BoardMember) obj).getGroup();
            } else {
                team = (UserTeam) obj;
            }
            if (team != null) {
                // Each profile screen receives a TitleSubtitle with the object id as title and the
                // id as subtitle, wrapped with Parceler under "vo".
                TitleSubtitle member = new TitleSubtitle();
                member.setTitle(team.getObjectId());
                member.setSubtitle(team.getId());
                args.putParcelable("vo", Parcels.wrap(member));
                args.putBoolean("read_only", true);

                NavigationUtils.startStackActivity(context, FragmentTypes.getActivityClass(8), TeamDetailsFragment.class.getName(), args, "team_profile_fragment", false);
            }
        } else if (obj instanceof Member) {
            TitleSubtitle member = new TitleSubtitle();
            Member m = (Member) obj;
            member.setTitle(m.getObjectId());
            member.setSubtitle(m.getId());
            args.putParcelable("vo", Parcels.wrap(member));
            NavigationUtils.startStackActivity(context, FragmentTypes.getActivityClass(8), MemberProfileFragment.class.getName(), args);
        } else if (obj instanceof DefaultMember) {
            // For DefaultMember values the ids come from the item's contact, not from the value
            // itself. Without a contact, nothing opens.
            Member contact = item.getContact();
            if (contact != null) {
                TitleSubtitle member = new TitleSubtitle();
                member.setTitle(contact.getObjectId());
                member.setSubtitle(contact.getId());
                args.putParcelable("vo", Parcels.wrap(member));
                args.putBoolean("show_remove_from_contacts", false);

                NavigationUtils.startStackActivity(context, FragmentTypes.getActivityClass(8), ContactProfileFragment.class.getName(), args);
            }
        }
    }

    /**
     * Returns true only when MeetState has a command listener registered. The member's unique id
     * is sent with a null second argument.
     */
    public boolean openChat(Member member) {
        if (member != null) {
            MeetCommandListener cmdLstnr = MeetState.getMeetCommandListener();
            if (cmdLstnr != null) {
                cmdLstnr.onCommand(member.getUniqueId(), null);
                return true;
            }
        }

        return false;
    }

    private void showRemoveMenu(View view, final IndexedItem<?> item) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        Menu menu = popupMenu.getMenu();
        // The string resource id also serves as the menu item id, which is why the click handler
        // compares getItemId against R.string.Remove.
        menu.add(Menu.NONE, R.string.Remove, Menu.NONE, R.string.Remove);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item1) {
                if (R.string.Remove == item1.getItemId()) {
                    removeItem(item);
                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * The Listener is notified before the adapter drops the item, so it still sees the item while
     * it is part of the list.
     */
    private void removeItem(IndexedItem<?> item) {
        if (listener != null) {
            listener.onItemRemove(item);
        }
        adapter.removeItem(item);
        adapter.sortItems();
        refreshViews();
    }

    @Override
    public void onClick(View view) {
        handleClick(view);
    }

    @Override
    public boolean onLongClick(View v) {
        // Long clicks only act in single-select mode. The method always returns false, reporting
        // the event as not consumed.
        if (!multiSelect && container != null) {
            InviteMemberAdapter.RowHolder holder = (InviteMemberAdapter.RowHolder) v.getTag();
            if (holder != null && holder.item != InviteMemberAdapter.actionItem) {
                IndexedItem<?> item = holder.item;
                if (item != null) {
                    Object obj = item.getValue();

                    if (obj instanceof Member) {
                        Member m = (Member) obj;
                        // Your own entry gets no remove menu unless it is an editor BoardMember or
                        // a UserTeam. It counts as yours by isMyself or by a matching user id.
                        if (m.isMyself() || TextUtils.equals(m.getUserId(), MyProfileInteractorImpl.getInstance().getSettings().getUserId())) {
                            if (!((obj instanceof BoardMember) && ((BoardMember) obj).isEditor()) && !(obj instanceof UserTeam)) {
                                return false;
                            }
                        }
                    }

                    // Don't show remove menu for participants of binder in limited access mode
                    if (!((obj instanceof BoardMember) && ((BoardMember) obj).isLimitedAccess())) {
                        showRemoveMenu(v, item);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns only the selected items, not every row, or null if there is no adapter.
     */
    public List<IndexedItem<?>> getItems() {
        if (adapter != null) {
            return adapter.getSelectedItems();
        } else {
            return null;
        }
    }

    /**
     * onViewClick receives clicks on the adapter's action control through onActionClick.
     * onItemRemove is called when Remove is chosen from the popup.
     */
    public interface Listener {
        public void onViewClick(View view);

        public void onItemRemove(IndexedItem<?> item);
    }
}
