/*
 * Fills a list of board members, where two shared sentinel items stand for an action row and a
 * see-all row and are recognised by reference rather than by value. sortMembers reorders the
 * backing list with memberComparator. newView inflates one of three layouts depending on which
 * kind of item sits at the position, and it stores a ViewHolder as the view's tag. bindView later
 * reads that tag and fills member rows from it. The divider position and the delegate setting are
 * stored through their setters and read by bindView, so they must be set before rows are bound to
 * have any effect.
 */
package com.belrazo.binder.ui.list;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.ItemListAdapter;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.Collections;
import java.util.Comparator;

public class MemberListAdapter extends ItemListAdapter<BoardMember> {

    /**
     * Shared static sentinels. Each gets its own layout in newView and is skipped by bindView,
     * so never replace them with equal-valued copies.
     */
    public static final BoardMember actionItem = new BoardMember();
    public static final BoardMember seeAllItem = new BoardMember();

    private int sortMode;
    /**
     * The row at this position hides its divider line. The field defaults to 0, so the first row
     * hides its divider until the setter is called.
     */
    private int dividerPosition;
    /**
     * When true, restricted members who are owner delegates get the delegate label rather than the
     * Editor label.
     */
    private boolean showDelegate;

    public MemberListAdapter(Context context) {
        super(context);
    }

    public void setSortMode(int mode) {
        sortMode = mode;
    }

    /**
     * Orders rows in tiers, where each tier decides only when exactly one side qualifies: the
     * action item first, the see-all item last, then limited-access members, then the current
     * user, then editors or admins, and finally everyone else.
     */
    private Comparator<BoardMember> memberComparator = new Comparator<BoardMember>() {
        @Override
        public int compare(BoardMember lhs, BoardMember rhs) {
            // These are identity checks, so only the shared sentinel instances themselves are
            // pulled to the ends of the list.
            if (lhs == actionItem && rhs != actionItem) {
                return -1;
            } else if (lhs != actionItem && rhs == actionItem) {
                return 1;
            }

            if (lhs != seeAllItem && rhs == seeAllItem) {
                return -1;
            } else if (lhs == seeAllItem && rhs != seeAllItem) {
                return 1;
            }

            if (lhs.isLimitedAccess() && !rhs.isLimitedAccess()) {
                return -1;
            } else if (!lhs.isLimitedAccess() && rhs.isLimitedAccess()) {
                return 1;
            }

            if (lhs.isMyself() && !rhs.isMyself()) {
                return -1;
            } else if (!lhs.isMyself() && rhs.isMyself()) {
                return 1;
            }

            // When both sides are editors or admins, or when neither is, neither branch returns
            // and the pair falls through to comparison by name.
            if ((lhs.isEditor() || lhs.isAdmin()) && (!rhs.isEditor() && !rhs.isAdmin())) {
                return -1;
            }

            if ((!lhs.isEditor() && !lhs.isAdmin()) && (rhs.isEditor() || rhs.isAdmin())) {
                return 1;
            }

            // The final tie-break ignores case, so "alice" sorts before "Bob" even though
            // uppercase letters come before lowercase ones in raw character order.
            return lhs.getFullName().compareToIgnoreCase(rhs.getFullName());
        }
    };

    public void sortMembers() {
        // Sorts the backing list in place. Collections.sort does not refresh the list on screen by
        // itself.
        Collections.sort(objects, memberComparator);
    }

    @Override
    public void bindView(View view, Context context, int position) {
        BoardMember member = getItem(position);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.member = member;

        // Sentinel rows return here after the holder records the item, because their layouts have
        // none of the child views that the code below fills in.
        if (member == actionItem || member == seeAllItem) {
            return;
        }

        if (viewHolder.roleText != null) {
            viewHolder.roleText.setVisibility(View.VISIBLE);
        }

        String picture = null;
        if (member != null) {
            picture = member.getPicture2x();
        }

        viewHolder.avatar.setBorderWidth(2);

        // Editor or admin rows show the team avatar and a member count, and the count is hidden
        // when the member has no group.
        if (member.isEditor() || member.isAdmin()) {
            viewHolder.avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
            viewHolder.arrowView.setVisibility(View.VISIBLE);
            setRowAlpha(viewHolder, 1.0f);
            if (viewHolder.externalIndicator != null) {
                viewHolder.externalIndicator.setVisibility(View.GONE);
            }

            UserTeam team = member.getGroup();
            viewHolder.countText.setVisibility(team != null ? View.VISIBLE : View.GONE);
            if (team != null) {
                // The plural form is chosen from the member count, and the same count is passed in
                // as the format argument.
                viewHolder.countText.setText(SdkDelegate.getContext().getResources().getQuantityString(R.plurals.members, team.getMembersCount(), team.getMembersCount()));
            }

        } else {

            // Disabled members are dimmed to 20% opacity. Every other member is reset to full
            // opacity because rows are reused.
            setRowAlpha(viewHolder, member.isDisabled() ? 0.2f : 1.0f);

            if (viewHolder.externalIndicator != null) {
                // The external indicator appears only when three things are true: the profile is
                // locked, the member's group id differs from the profile URL, and the feature flag
                // is enabled.
                if (MyProfileInteractorImpl.getInstance().isLocked()
                        && !member.getGroupId().equals(MyProfileInteractorImpl.getInstance().getUrl())
                        && FeatureFlags.getInstance().isEnabled(R.bool.enable_external_indicator)) {
                    viewHolder.externalIndicator.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.externalIndicator.setVisibility(View.GONE);
                }
            }

            String code = NameUtils.getIndexLetter(member);
            viewHolder.avatar.setAvatar(picture, code);
            viewHolder.arrowView.setVisibility(View.VISIBLE);

            String displayText = null;
            String groupName = member.getGroupName();
            String title = member.getTitle();

            // Picks the subtitle text. With both a group and a title it shows "Sales | Manager".
            // With only a title it shows the title, with only a group it shows the group, and with
            // neither it falls back to the email address.
            if (!TextUtils.isEmpty(groupName) && !TextUtils.isEmpty(title)) {
                displayText = String.format("%s | %s", groupName, title);
            } else if (TextUtils.isEmpty(groupName)) {
                if (!TextUtils.isEmpty(title)) {
                    displayText = title;
                } else {
                    displayText = member.getEmail();
                }
            } else {
                displayText = groupName;
            }

            if (!TextUtils.isEmpty(displayText)) {
                viewHolder.countText.setText(displayText);
                viewHolder.countText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.countText.setVisibility(View.GONE);
            }
        }

        viewHolder.avatar.setShowInitials(false);
        // Disabled names are wrapped in the disabled format string. A non-editor who is the
        // current user also gets the Me string appended in parentheses.
        if (member.isDisabled()) {
            if (!member.isEditor() && member.isMyself()) {
                viewHolder.nameText.setText(
                        String.format(
                                context.getResources().getString(R.string.disabled),
                                NameUtils.getTitle(member)
                                        + String.format(" (%s)", SdkDelegate.getString(R.string.Me)))
                );
            } else {
                viewHolder.nameText.setText(
                        String.format(
                                context.getResources().getString(R.string.disabled),
                                NameUtils.getTitle(member))
                );
            }
        } else {
            if (!member.isEditor() && member.isMyself()) {
                viewHolder.nameText.setText(NameUtils.getTitle(member) + String.format(" (%s)", SdkDelegate.getString(R.string.Me)));
            } else {
                viewHolder.nameText.setText(NameUtils.getTitle(member));
            }
        }
        viewHolder.nameText.setTextColor(Color.BLACK);

        if (member != null) {
            // Role labels are checked in order: limited access, then restricted, then full access.
            // A nonzero status then replaces whatever was chosen with Pending. A hair space is
            // always appended to the label.
            String role = "";
            if (member.isLimitedAccess())
                role = SdkDelegate.getString(R.string.Owner);
            else if (member.isRestricted())
                role = SdkDelegate.getString(member.isOwnerDelegate() && showDelegate ? R.string.FR_Delegate : R.string.Editor);
            else if (member.isFullAccess())
                role = SdkDelegate.getString(R.string.Viewer);
            if (member.getStatus() != 0) {
                role = SdkDelegate.getString(R.string.Pending);
            }
            viewHolder.roleText.setText(role + getContext().getString(R.string.hair_space));
        } else {
            viewHolder.roleText.setVisibility(View.GONE);
        }

        // Only the row at dividerPosition hides its divider, and every other row shows it.
        if (position == dividerPosition) {
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int layout) {
        ViewHolder viewHolder = new ViewHolder();
        View view = null;
        // The layout is chosen by identity with the sentinels. Sentinel rows look up no child
        // views, so every view field in their holder stays null.
        if (getItem(position) == actionItem) {
            view = View.inflate(context, R.layout.row_invited_members_action_bar, null);
        } else if (getItem(position) == seeAllItem) {
            view = View.inflate(context, R.layout.row_see_all_members, null);
        } else {
            view = View.inflate(context, R.layout.row_invited_members_for_settings, null);
            viewHolder.avatar = (MXAvatarImageView) view.findViewById(R.id.iv_member_avatar);
            viewHolder.nameText = (TextView) view.findViewById(R.id.tv_member_name);
            viewHolder.nameText.setVisibility(View.VISIBLE);
            viewHolder.roleText = (TextView) view.findViewById(R.id.tv_member_role);

            viewHolder.arrowView = (ImageView) view.findViewById(R.id.iv_arrow);
            viewHolder.countText = (TextView) view.findViewById(R.id.tv_team_members_count);

            viewHolder.dividerView = view.findViewById(R.id.view_divide_line);
            viewHolder.externalIndicator = (ImageView) view.findViewById(R.id.external_indicator);
        }

        // The tag is set for every row, including sentinels, because bindView casts it
        // unconditionally.
        view.setTag(viewHolder);

        return view;
    }

    /**
     * Dims or restores five child views at once. None of them is checked for null, so this must
     * only be called for member rows.
     */
    private static void setRowAlpha(ViewHolder viewHolder, float alpha) {
        viewHolder.avatar.setAlpha(alpha);
        viewHolder.arrowView.setAlpha(alpha);
        viewHolder.nameText.setAlpha(alpha);
        viewHolder.roleText.setAlpha(alpha);
        viewHolder.countText.setAlpha(alpha);
    }

    /**
     * One holder is created per inflated row and kept as the view's tag, and member records the
     * item that was bound most recently.
     */
    public static class ViewHolder {
        public MXAvatarImageView avatar;
        public TextView nameText;
        public ImageView arrowView;
        public TextView roleText;
        public TextView countText;
        public View dividerView;
        public BoardMember member;
        public ImageView externalIndicator;
    }

    public void setDividerPosition(int dividerPosition) {
        this.dividerPosition = dividerPosition;
    }

    public void setShowDelegate(boolean showDelegate) {
        this.showDelegate = showDelegate;
    }
}
