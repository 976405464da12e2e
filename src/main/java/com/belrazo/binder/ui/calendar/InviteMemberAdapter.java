/*
 * List adapter for an invited-members screen that holds IndexedItem rows, with the shared
 * actionItem sentinel as a header row offering Invite and, in selection mode, Select All or
 * Deselect All. newView inflates one of three layouts and stores a RowHolder in the view's tag,
 * and bindView reads that tag back to fill the row from the wrapped member, board member, team or
 * ordered item. selectionMode decides both whether rows show checkboxes and whether
 * getSelectedItems counts only checked rows. Binding the header recomputes allSelected, which
 * onClick later inverts when it notifies the OnActionListener. Duplicate lookup and removal match
 * rows by identity, then subtitle, then avatar URL (and, for lookup only, entity id).
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.core.MeetFeatures;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.DefaultMember;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.ItemListAdapter;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InviteMemberAdapter extends ItemListAdapter implements View.OnClickListener {
    /**
     * Static sentinel shared by every adapter instance and always compared by identity, never by
     * value; its wrapped value is null.
     */
    public static final IndexedItem<String> actionItem = new IndexedItem<String>(null);
    /**
     * Index of the single member row whose divider line is hidden; it stays 0 until
     * setDividerPosition is called.
     */
    private int dividerPosition;
    private OnActionListener actionListener;
    private boolean selectionMode = false;
    private boolean showRole = false;
    private boolean showMemberCount = true;
    private boolean showArrow = true;
    /**
     * Recomputed each time the header row is bound; onClick sends its inverse, so it must reflect
     * the last bound header.
     */
    private boolean allSelected = true;

    public InviteMemberAdapter(Context context) {
        super(context);
    }

    @Override
    public void remove(Object o) {
        // Routes removal through removeItem's matching rules instead of plain equality, so a
        // different IndexedItem with the same subtitle or avatar URL is removed too; a null
        // argument casts to null and is ignored.
        removeItem((IndexedItem<?>) o);
    }


    public interface OnActionListener {
        void onActionClick(View view);

        void onSelectAllChanged(boolean allSelected);
    }

    /**
     * Cached in each row view's tag; header rows fill only actionText (selection layout only) and
     * actionContainer, and member rows fill the rest, so unused fields stay null.
     */
    public static class RowHolder {
        public TextView countText;
        public ImageView arrowIcon;
        public CheckBox checkBox;
        public TextView actionText;
        public MXAvatarImageView avatar;
        public TextView nameText;
        public TextView roleText;
        public ViewGroup actionContainer;
        public View dividerLine;
        public IndexedItem<?> item;
        public ImageView externalIndicator;
    }

    /**
     * Orders the header first, then, between two board members, limited-access ones, then the
     * current user; every other pair compares equal, so Collections.sort keeps their existing
     * order. Example with board members [Bob, Me, Ann(limited), actionItem] gives [actionItem,
     * Ann, Me, Bob].
     */
    private Comparator<IndexedItem<?>> itemOrder = new Comparator<IndexedItem<?>>() {

        public int compare(IndexedItem<?> item1, IndexedItem<?> item2) {

            if (item1 == actionItem) {
                return -1;
            } else if (item2 == actionItem) {
                return 1;
            }

            Object value1 = item1.getValue();
            Object value2 = item2.getValue();

            // The limited-access rule applies only when both values are BoardMember; mixed pairs
            // fall through to the self check.
            if (value1 instanceof BoardMember && value2 instanceof BoardMember) {
                // Limited Access Member is going to be the first one
                if (((BoardMember) value1).isLimitedAccess() && !((BoardMember) value2)
                        .isLimitedAccess()) {
                    return -1;
                } else if (!((BoardMember) value1).isLimitedAccess() && ((BoardMember) value2)
                        .isLimitedAccess()) {
                    return 1;
                }
            }

            if (InviteMemberAdapter.this.isSelf(item1) && !InviteMemberAdapter.this.isSelf(item2)) {
                return -1;
            } else if (!InviteMemberAdapter.this.isSelf(item1) && InviteMemberAdapter.this
                    .isSelf(item2)) {
                return 1;
            }

            return 0;
        }
    };

    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void sortItems() {
        // Sorts the inherited backing list in place.
        Collections.sort(objects, itemOrder);
    }

    /**
     * Every incoming item is marked selected first, so in selection mode new rows start checked; a
     * null or empty list skips the loop but is still passed on.
     */
    public void setItems(List<IndexedItem<?>> items) {
        if (items != null && !items.isEmpty()) {
            for (IndexedItem<?> item : items) {
                item.setSelected(true);
            }
        }
        super.addAll(items);
    }


    @Override
    protected void bindView(View view, Context context, int index) {
        IndexedItem<?> item = (IndexedItem<?>) getItem(index);
        RowHolder holder = (RowHolder) view.getTag();
        holder.item = item;
        // Header row: decide which parts are clickable and which select label to show.
        if (item == actionItem) {
            if (holder.actionText != null) {
                // A count of 1 or less means only the header exists, so the select label is hidden
                // and the whole container acts as the Invite button; otherwise the container click
                // is cleared so only the title, icon and label respond.
                if (getCount() <= 1) {
                    holder.actionText.setVisibility(View.GONE);
                    if (holder.actionContainer != null) {
                        holder.actionContainer.setOnClickListener(this);
                    }
                } else {
                    holder.actionText.setVisibility(View.VISIBLE);
                    if (holder.actionContainer != null) {
                        holder.actionContainer.setOnClickListener(null);
                    }
                }

                // The header is assumed to be the only non-member row, so getCount() - 1 is the
                // member count. Example: header plus 3 members with 3 checked shows Deselect All;
                // with 2 checked it shows Select All. Outside selection mode every member counts
                // as selected, so this is always true.
                if (getSelectedItems().size() == (getCount() - 1)) {
                    allSelected = true;
                    holder.actionText.setText(SdkDelegate.getString(R.string.AGIPC_DeselectAll));
                } else {
                    allSelected = false;
                    holder.actionText.setText(SdkDelegate.getString(R.string.Select_All));
                }
                holder.actionText.setOnClickListener(this);
            } else if (holder.actionContainer != null) {
                holder.actionContainer.setOnClickListener(this);
            }
        } else {
            holder.roleText.setVisibility(showRole ? View.VISIBLE : View.GONE);
            Object obj = item.getValue();
            String img = null;
            boolean isTeam = false;
            int memberCnt = 0;
            String teamName = null;

            // Only Member values supply a picture URL; other types get a null image and fall back
            // to the name.
            if (obj instanceof Member) {
                img = ((Member) obj).getPicture2x();
            }

            holder.avatar.setBorderWidth(2);

            // The type checks run in this order, so a value that matches an earlier type never
            // reaches a later branch.
            if (obj instanceof DefaultMember) {
                DefaultMember member = (DefaultMember) obj;
                String name = IndexedItem.displayNameOf(member);
                holder.avatar.setAvatar(img, name);
                holder.avatar
                        .setShowStatus(member.isTemporary() && MeetFeatures.canShowParticipantPanel());
            } else if (obj instanceof BoardMember) {
                BoardMember member = (BoardMember) obj;
                // Editor board members are drawn as a team: the team name plus the member count of
                // their group, or 0 when the group is null.
                if (member.isEditor()) {
                    isTeam = true;
                    teamName = ((BoardMember) obj).getTeamName();
                    if (member.getGroup() == null) {
                        memberCnt = 0;
                    } else {
                        memberCnt = member.getGroup().getMembersCount();
                    }

                    holder.avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                } else {
                    String name = IndexedItem.displayNameOf(member);
                    holder.avatar.setAvatar(img, name);
                    holder.avatar.setShowStatus(
                            ((BoardMember) obj).isExternal() && MeetFeatures
                                    .canShowParticipantPanel());
                }

                // Role label: limited access shows Host, status 10 shows Pending, any other status
                // shows Accepted.
                if (member.isLimitedAccess()) {
                    holder.roleText.setText(
                            String.format("%s", SdkDelegate.getString(R.string.Host)));
                } else {
                    if (member.getStatus() == 10) {
                        holder.roleText.setText(String
                                .format("%s", SdkDelegate.getString(R.string.Pending)));
                    } else {
                        holder.roleText.setText(String
                                .format("%s", SdkDelegate.getString(R.string.Accepted)));
                    }
                }
            } else if (item.getValue() instanceof Member) {
                Member member = (Member) obj;
                String name = IndexedItem.displayNameOf(member);
                holder.avatar.setAvatar(img, name);
                holder.avatar
                        .setShowStatus(member.isTemporary() && MeetFeatures.canShowParticipantPanel());
            } else if (obj instanceof UserTeam) {
                UserTeam t = (UserTeam) obj;
                isTeam = true;
                teamName = t.getName();
                memberCnt = t.getMembersCount();
                holder.avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
            } else if (item.getValue() instanceof OrderedItem) {
                OrderedItem user = (OrderedItem) obj;
                String name = IndexedItem.displayNameOf(user);
                holder.avatar.setAvatar(img, name);
                holder.avatar.setShowStatus(
                        user.isExternal() && MeetFeatures.canShowParticipantPanel());
            } else {
                // Unknown value types get an empty avatar.
                holder.avatar.setAvatar((String) null, (String) null);
                holder.avatar.setShowStatus(false);
            }
            // Runs after every branch above, so the status badge ends up hidden on each member row
            // whatever the branch set.
            holder.avatar.setShowStatus(false);
            if (isTeam) {
                holder.nameText.setText(teamName);
                holder.countText.setVisibility(showMemberCount ? View.VISIBLE : View.GONE);
                // A count of 0 leaves the line blank instead of showing a zero plural; e.g. 3
                // formats the members plural with 3.
                if (memberCnt != 0) {
                    holder.countText.setText(SdkDelegate.getContext().getResources()
                            .getQuantityString(R.plurals.members, memberCnt, memberCnt));
                } else {
                    holder.countText.setText("");
                }
            } else {
                boolean isMember = obj instanceof Member;
                // The current user gets a " (Me)" suffix; the external indicator is only updated
                // on rows that are not the current user.
                if (isSelf(item)) {
                    holder.nameText.setText(
                            item.getName() + String.format(" (%s)", SdkDelegate.getString(R.string.Me)));
                }
                else {
                    holder.nameText.setText(item.getName());
                    if(holder.externalIndicator != null){
                        holder.externalIndicator.setVisibility(shouldShowExternal(item) ? View.VISIBLE : View.GONE);
                    }
                }

                // Subtitle for members: "group | title" when both exist, else the title, else the
                // email when the group is empty, else the group alone. Example: group "Sales" with
                // empty title shows "Sales"; both empty shows the email, and an empty email hides
                // the line.
                if (isMember) {
                    String groupName;
                    // Group name comes from OrgUser's own accessor when the value is an OrgUser.
                    if (obj instanceof OrgUser) {
                        groupName = ((OrgUser) obj).getGroupName();
                    } else {
                        groupName = ((Member) obj).getGroupName();
                    }
                    Member mObj = (Member) obj;
                    String title = mObj.getTitle();
                    String showInfo = null;
                    if (!TextUtils.isEmpty(groupName) && !TextUtils.isEmpty(title)) {
                        showInfo = String.format("%s | %s", groupName, title);
                    } else if (TextUtils.isEmpty(groupName)) {
                        if (!TextUtils.isEmpty(title)) {
                            showInfo = title;
                        } else {
                            showInfo = mObj.getEmail();
                        }
                    }else {
                        showInfo = groupName;
                    }

                    if (TextUtils.isEmpty(showInfo)) {
                        holder.countText.setVisibility(View.GONE);
                    } else {
                        holder.countText.setText(showInfo);
                        holder.countText.setVisibility(showMemberCount ? View.VISIBLE : View.GONE);
                    }
                }
            }

            // Hides the divider only on the row at dividerPosition; e.g. with position 3, row 3
            // loses its line and every other member row keeps it.
            if (index == dividerPosition) {
                holder.dividerLine.setVisibility(View.GONE);
            } else {
                holder.dividerLine.setVisibility(View.VISIBLE);
            }

            // In selection mode the checkbox mirrors item.isSelected() and replaces the arrow;
            // otherwise showArrow alone decides the arrow.
            if (selectionMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.arrowIcon.setVisibility(View.GONE);
                holder.checkBox.setChecked(item.isSelected());
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.arrowIcon.setVisibility(showArrow ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * True for a Member flagged as myself or whose user id equals the signed-in profile's id;
     * TextUtils.equals treats two nulls as equal. Non-Member values are never self.
     */
    private boolean isSelf(IndexedItem<?> indexedItem) {
        Object obj = indexedItem.getValue();
        if (obj instanceof Member) {
            Member m = (Member) obj;
            if (m.isMyself()) {
                return true;
            } else if (TextUtils.equals(m.getUserId(), MyProfileInteractorImpl.getInstance().getSettings().getUserId())) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    protected View newView(Context context, int ordinal, ViewGroup viewGroup, int position) {
        View v = null;
        RowHolder holder = new RowHolder();
        if (getItem(ordinal) == actionItem) {
            TextView tx = null;
            if (selectionMode) {
                v = View.inflate(context, R.layout.row_invited_members_action_bar_2, null);
                holder.actionText = (TextView) v.findViewById(R.id.tv_select);
            } else {
                v = View.inflate(context, R.layout.row_invited_members_action_bar, null);

            }

            tx = (TextView) (v.findViewById(R.id.tv_title));
            tx.setText(R.string.Invite);
            tx.setOnClickListener(this);
            holder.actionContainer = (ViewGroup) v.findViewById(R.id.layout_content);
            v.findViewById(R.id.invite_member_icon).setOnClickListener(this);
        } else {
            v = View.inflate(context, R.layout.row_invited_members_for_settings, null);
            holder.avatar = (MXAvatarImageView) v.findViewById(R.id.iv_member_avatar);
            holder.nameText = (TextView) v.findViewById(R.id.tv_member_name);
            holder.roleText = (TextView) v.findViewById(R.id.tv_member_role);
            holder.arrowIcon = (ImageView) v.findViewById(R.id.iv_arrow);
            holder.countText = (TextView) v.findViewById(R.id.tv_team_members_count);
            holder.dividerLine = v.findViewById(R.id.view_divide_line);
            holder.checkBox = (CheckBox) v.findViewById(R.id.checkbox);
            holder.externalIndicator = (ImageView) v.findViewById(R.id.external_indicator);
            holder.nameText.setVisibility(View.VISIBLE);
        }
        // bindView relies on this tag being the RowHolder built here.
        v.setTag(holder);
        return v;
    }

    public void setDividerPosition(int dividerPosition) {
        this.dividerPosition = dividerPosition;
    }

    /**
     * In selection mode returns only checked member rows; otherwise returns every member row. The
     * header is never included.
     */
    public List<IndexedItem<?>> getSelectedItems() {
        List<IndexedItem<?>> selectedItems = new ArrayList<IndexedItem<?>>();

        final int count = super.getCount();

        for (int i = 0; i < count; i++) {
            IndexedItem<?> item = (IndexedItem<?>) getItem(i);
            if (selectionMode) {
                if (item != actionItem && item.isSelected()) {
                    selectedItems.add(item);
                }
            } else {
                if (item != actionItem) {
                    selectedItems.add(item);
                }
            }
        }

        return selectedItems;
    }

    public boolean containsItem(IndexedItem<?> indexedItem) {
        if (indexedItem == null) {
            return false;
        }

        final int count = super.getCount();
        String name = indexedItem.getSubtitle();
        String img = indexedItem.getAvatarUrl();
        String id = null;
        // Only Entity values provide an id for the last comparison step.
        if (indexedItem.getValue() instanceof Entity) {
            id = ((Entity) indexedItem.getValue()).getId();
        }

        for (int i = 0; i < count; i++) {
            IndexedItem<?> temp = ((IndexedItem<?>) getItem(i));
            if (temp == null || temp == actionItem) {
                continue;
            }

            if (indexedItem == temp) {
                return true;
            }

            String tempName = temp.getSubtitle();
            String tempImg = temp.getAvatarUrl();
            String tempId = null;
            if (temp.getValue() instanceof Entity) {
                tempId = ((Entity) temp.getValue()).getId();
            }

            // Both subtitles present: they alone decide this row, and later checks are skipped.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(tempName)) {
                if (TextUtils.equals(name, tempName)) {
                    return true;
                }
                continue;
            }

            if (!TextUtils.isEmpty(img) && !TextUtils.isEmpty(tempImg)) {
                if (TextUtils.equals(img, tempImg)) {
                    return true;
                }
                continue;
            }

            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(tempId)) {
                if (TextUtils.equals(id, tempId)) {
                    return true;
                }
                continue;
            }
        }
        return false;
    }

    /**
     * Removes at most the first row that matches by identity, subtitle or avatar URL, using the
     * same precedence as containsItem; unlike containsItem it never compares entity ids, and a
     * null argument does nothing.
     */
    public void removeItem(IndexedItem<?> indexedItem) {
        if (indexedItem == null) {
            return;
        }

        final int count = super.getCount();
        String name = indexedItem.getSubtitle();
        String img = indexedItem.getAvatarUrl();

        for (int i = 0; i < count; i++) {
            IndexedItem<?> temp = ((IndexedItem<?>) getItem(i));
            if (temp == null || temp == actionItem) {
                continue;
            }

            if (indexedItem == temp) {
                super.remove(temp);
                return;
            }

            String tempName = temp.getSubtitle();
            String tempImg = temp.getAvatarUrl();

            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(tempName)) {
                if (TextUtils.equals(name, tempName)) {
                    super.remove(temp);
                    return;
                }
                continue;
            }

            if (!TextUtils.isEmpty(img) && !TextUtils.isEmpty(tempImg)) {
                if (TextUtils.equals(img, tempImg)) {
                    super.remove(temp);
                    return;
                }
                continue;
            }
        }
    }

    /**
     * Takes effect on the next bind for checkboxes and selection counting, but header layouts
     * already inflated keep the layout chosen at creation.
     */
    protected void setSelectionMode(boolean mode) {
        this.selectionMode = mode;
    }

    public void setShowRole(boolean showRole) {
        this.showRole = showRole;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    public void setShowMemberCount(boolean showMemberCount) {
        this.showMemberCount = showMemberCount;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.tv_select) {
            // Sends the opposite of the state shown at the last header bind; e.g. while Deselect
            // All is showing, allSelected is true and the listener receives false. The adapter
            // does not change item selection itself.
            notifySelectAll(!allSelected);
        } else if (vid == R.id.tv_title || vid == R.id.invite_member_icon || vid == R.id.layout_content) {
            if (actionListener != null) {
                actionListener.onActionClick(v);
            }
        }
    }

    private void notifySelectAll(boolean allSelected) {
        if (actionListener != null) {
            actionListener.onSelectAllChanged(allSelected);
        }
    }

    /**
     * Shows the external indicator only when the feature flag is enabled, the profile reports
     * locked, and the item's group key differs from the profile's URL.
     */
    private boolean shouldShowExternal(IndexedItem item) {
        return FeatureFlags.getInstance().isEnabled(R.bool.enable_external_indicator) && MyProfileInteractorImpl.getInstance().isLocked() && item != null && !TextUtils.equals(item.getGroupKey(), MyProfileInteractorImpl.getInstance().getUrl());
    }
}
