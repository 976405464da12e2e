/*
 * Feeds a list of team members in which each row shows a name, a role tag, an avatar, an optional
 * external marker, a call button and a subtitle. Rows are grouped by a section letter from the
 * first character of the full name, and each group gets a header on its first row. That letter
 * drives sorting through sortContacts and the SectionIndexer lookups. Text filtering keeps members
 * whose full name contains the adapter's filter text, working from a snapshot of the full list so
 * that clearing the filter restores it. Call-button taps go to the MemberAdapterListener given at
 * construction.
 */
package com.belrazo.binder.ui.profile2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.core.MeetFeatures;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.FilterableListAdapter;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.ViewBinder;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A ListAdapter object that displays a list of
 * contacts.
 */

public class PeopleListAdapter extends FilterableListAdapter implements SectionIndexer {

    /**
     * Receives call-button taps; it may be null, and then taps are ignored.
     */
    private MemberAdapterListener callListener;
    /**
     * When true, rows pass no picture URL to the avatar, only the index letter.
     */
    private boolean hideSubtitle = false;

    /**
     * Orders members by section letter only, so members sharing a letter compare equal and their
     * relative order is left to the sort routine. Names in the "#" section go after lettered ones.
     * Example: "bob" vs "alice" gives B vs A, so alice sorts first; "9lives" vs "Zed" hits the "#"
     * rule and returns 1, putting Zed first.
     */
    private Comparator<TeamMember> contactComparator = new Comparator<TeamMember>() {

        @Override
        public int compare(TeamMember o1, TeamMember o2) {
            return compareMembers(o1, o2);
        }

        public int compareMembers(TeamMember lc, TeamMember rc) {
            if (getSectionLetter(lc.getFullName()).equals(getSectionLetter(rc.getFullName()))) {
                return 0;
            }
            if (lc.getFullName().toLowerCase().equals("@")
                    || getSectionLetter(rc.getFullName()).equals("#")) {
                return -1;
            }
            if (getSectionLetter(lc.getFullName()).equals("#")
                    || getSectionLetter(rc.getFullName()).equals("@")) {
                return 1;
            }

            // Two different lettered sections fall back to plain string order of their one-letter
            // keys.
            int nameCompareResult = getSectionLetter(lc.getFullName()).compareTo(
                    getSectionLetter(rc.getFullName()));
            if (nameCompareResult != 0) {
                return nameCompareResult;
            }

            // use ignore case compare
            return getSectionLetter(lc.getFullName()).compareToIgnoreCase(
                    getSectionLetter(rc.getFullName()));
        }
    };

    /**
     * Callback fired from a row's call button with the member bound to that row.
     */
    public static interface MemberAdapterListener {
        public void onCallClick(TeamMember contact);
    }

    /**
     * Adapts the base class's untyped match hook to matchesFilter.
     */
    @Override
    protected boolean matches(Object item) {
        return matchesFilter((TeamMember) item);
    }

    /**
     * Routes removal through removeContact, which calls super.remove, so this override does not
     * call itself again.
     */
    @Override
    public void remove(Object item) {
        this.removeContact((TeamMember) item);
    }

    /**
     * Cached child views of one row, stored as the row's tag by createView and read back by
     * bindView so each bind skips the findViewById lookups.
     */
    private static class ViewHolder {
        TextView sectionHeader;
        TextView title;
        TextView roleLabel;
        TextView subtitle;
        MXAvatarImageView avatar;
        ImageView externalIndicator;
        CheckBox checkBox;
        TextView statusView;
        ImageButton callButton;
    }

    public PeopleListAdapter(Context context, MemberAdapterListener callListener) {
        super(context);
        this.callListener = callListener;
    }

    /**
     * Removes the first row holding this very object, compared by reference rather than equals;
     * does nothing if no row holds it.
     */
    public void removeContact(TeamMember contact) {
        for (int i = 0; i < getCount(); i++) {
            if (contact == getItem(i)) {
                super.remove(getItem(i));
                break;
            }
        }
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        TeamMember member = (TeamMember) getItem(position);
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        String strName = member.getFullName();
        // Falls back to the email when the full name is empty, so the title is not blank for
        // members that have an email.
        if (TextUtils.isEmpty(strName)) {
            strName = member.getEmail();
        }

        // Owner plus self gives one tag built from the Team_Owner and Me strings as "(owner,me)";
        // either role alone gives a single-word tag, and neither hides the label.
        if (member.isMyself() && member.isOwner()) {
            viewHolder.roleLabel.setVisibility(View.VISIBLE);
            viewHolder.roleLabel
                    .setText(String.format(
                            "(%s,%s)",
                            com.belrazo.binder.ui.app.SdkDelegate
                                    .getString(R.string.Team_Owner),
                            com.belrazo.binder.ui.app.SdkDelegate
                                    .getString(R.string.Me)));
        } else if (member.isOwner() || member.isMyself()) {
            viewHolder.roleLabel.setVisibility(View.VISIBLE);
            viewHolder.roleLabel.setText(String.format(
                    "(%s)",
                    member.isMyself() ? com.belrazo.binder.ui.app.SdkDelegate
                            .getString(R.string.Me) : com.belrazo.binder.ui.app.SdkDelegate
                            .getString(R.string.Team_Owner)));
        } else {
            viewHolder.roleLabel.setVisibility(View.GONE);
        }

        viewHolder.title.setText(strName);
        viewHolder.statusView.setVisibility(View.GONE);

        viewHolder.avatar.setShapeType(0);
        String avatarUrl = this.hideSubtitle ? null : member.getPicture2x();
        viewHolder.avatar.setAvatar(avatarUrl, NameUtils.getIndexLetter(member));

        // The status badge shows only for temporary members, and only while MeetFeatures allows
        // the participant panel.
        viewHolder.avatar.setShowStatus(member.isTemporary() && MeetFeatures.canShowParticipantPanel());

        // findViewById may have returned null for this view. The marker shows only when the
        // profile is locked, the external-indicator flag is on and the member's group id differs
        // from the profile's getUrl value.
        if (viewHolder.externalIndicator != null) {
            boolean isShowGuestIndicator = MyProfileInteractorImpl.getInstance()
                    .isLocked()
                    && FeatureFlags
                            .getInstance().isEnabled(R.bool.enable_external_indicator)
                    && !member.getGroupId().equals(
                            MyProfileInteractorImpl.getInstance().getUrl());
            viewHolder.externalIndicator.setVisibility(isShowGuestIndicator ? View.VISIBLE : View.GONE);
        }

        // Tagging the button with its member lets the single listener set in createView report the
        // member this row currently shows.
        viewHolder.callButton.setTag(member);
        // Hidden for members with no user id and for the current user.
        viewHolder.callButton.setVisibility(org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) member.getUserId()) || member.isMyself() ? View.GONE : View.VISIBLE);

        bindSectionHeader(member, viewHolder, position);

        // Subtitle is built from group name and job title: both present gives "Sales | Lead", only
        // one gives that one, and neither falls back to the email. An empty result hides the line.
        String subTitle = member.getGroupName();
        String posTitle = member.getTitle();

        if (!TextUtils.isEmpty(subTitle) && !TextUtils.isEmpty(posTitle)) {
            subTitle = String.format("%s | %s", subTitle, posTitle);
        } else if (TextUtils.isEmpty(subTitle)) {
            if (!TextUtils.isEmpty(posTitle)) {
                subTitle = posTitle;
            } else {
                subTitle = member.getEmail();
            }
        }
        if (!TextUtils.isEmpty(subTitle)) {
            viewHolder.subtitle.setVisibility(View.VISIBLE);
            viewHolder.subtitle.setText(subTitle);
        } else {
            viewHolder.subtitle.setVisibility(View.GONE);
        }
    }

    @Override
    protected View createView(Context context, int position, ViewGroup parent, int type) {
        ViewHolder viewHolder = new ViewHolder();
        // Inflated with no parent, so the root element's XML layout parameters are not applied
        // here.
        View view = LayoutInflater.from(context).inflate(R.layout.people_list_item, null);
        viewHolder.sectionHeader = (TextView) view.findViewById(R.id.catalog);
        viewHolder.title = (TextView) view.findViewById(R.id.tv_title);
        viewHolder.roleLabel = (TextView) view.findViewById(R.id.tv_title_role);
        viewHolder.subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
        viewHolder.avatar = (MXAvatarImageView) view.findViewById(R.id.user_avatar);
        viewHolder.externalIndicator = (ImageView) view.findViewById(R.id.external_indicator);
        viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        viewHolder.statusView = (TextView) view.findViewById(R.id.tv_status);
        viewHolder.statusView.setVisibility(View.GONE);
        viewHolder.callButton = (ImageButton) view.findViewById(R.id.btn_call);
        // One listener per row view; it reads the member from the tag written by bindView rather
        // than capturing one, so it follows whatever member the view is bound to.
        viewHolder.callButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final TeamMember contact = (TeamMember) view.getTag();
                if (callListener != null) {
                    callListener.onCallClick(contact);
                }

            }
        });
        ViewBinder.bind(this, view);
        // bindView casts view.getTag() back to ViewHolder, so this tag must be set before the view
        // is bound.
        view.setTag(viewHolder);
        return view;
    }

    /**
     * No section objects are offered; only the two position/section lookups below are implemented.
     */
    @Override
    public Object[] getSections() {
        // Nothing to do
        return null;
    }

    /**
     * Sections are character codes: scans from the top for the first row whose section letter
     * starts with that character, e.g. 66 ('B') finds the first B name; returns -1 if none. The
     * cost is linear in the row count.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < super.getCount(); i++) {
            String sortString = getSectionLetter(((TeamMember) super.getItem(i)).getFullName());
            char firstChar = sortString.toUpperCase().charAt(0);
            if (firstChar == section)
                return i;

        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the section letter's first character as an int, e.g. 35 for "#" or 65 for "A",
        // which is the value getPositionForSection compares against.
        String sortString = getSectionLetter(((TeamMember) super.getItem(position)).getFullName());
        return sortString.charAt(0);
    }

    /**
     * Sorts in place by section letter only; with a sorted list each letter's rows sit together
     * under a single header.
     */
    public void sortContacts() {
        super.sort(contactComparator);
    }

    /**
     * Maps a name to its group key: empty gives "#", and a first character that uppercases into
     * A–Z gives that letter. A character in the u4e00–u9fa5 range gives NameUtils.getPinyinInitial
     * of it, and anything else gives "#". Example: "émile" uppercases to "É", outside A–Z, so it
     * lands in "#".
     */
    private String getSectionLetter(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        String sortString = name.substring(0, 1).toUpperCase();
        if (sortString.matches("[A-Z]")) {
            return sortString.toUpperCase();
        }

        if (sortString.matches("[\\u4e00-\\u9fa5]+")) {
            // This name is a Chinese name.
            return NameUtils.getPinyinInitial(sortString);
        }
        return "#";
    }

    private void bindSectionHeader(TeamMember contact, ViewHolder viewHolder, int position) {
        // The header shows only on the first row carrying this section letter, so a sorted list
        // gets one header atop each group. Finding that row scans the rows above, so each bind is
        // linear in list size.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            viewHolder.sectionHeader.setVisibility(View.VISIBLE);
            String section = getSectionLetter(contact.getFullName());
            viewHolder.sectionHeader.setText(section);
        } else {
            viewHolder.sectionHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Android runs performFiltering on a worker thread and publishResults on the UI thread, so
     * shared lists are copied under lock before use.
     */
    private class NameFilter extends Filter {
        @SuppressWarnings("unchecked")
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // Create a copy of the original list
            if (originalItems == null) {
                // originalItems is captured once from the items present at the first filtering, so
                // later filtering always starts from that full list rather than from an earlier
                // result.
                synchronized (lock) {
                    originalItems = new ArrayList<TeamMember>(items);
                }
            }

            // An empty prefix yields a fresh copy of the full snapshot, restoring every member.
            if (TextUtils.isEmpty(prefix)) {
                ArrayList<TeamMember> result;
                synchronized (lock) {
                    result = new ArrayList<>(originalItems);
                }
                results.values = result;
                results.count = result.size();
            } else {
                String prefixString = prefix.toString();

                prefixString = prefixString.toLowerCase();

                ArrayList<TeamMember> sList;
                // Copies under the lock and scans outside it, so the lock is held only for the
                // copy.
                synchronized (lock) {
                    sList = new ArrayList<>(originalItems);
                }
                final int count = sList.size();

                ArrayList<TeamMember> newValues = new ArrayList<TeamMember>();

                for (int i = 0; i < count; i++) {
                    final TeamMember binderData = sList.get(i);
                    // Matching goes through matchesFilter, which reads the adapter's filterText
                    // field rather than the prefix passed here.
                    if (matchesFilter(binderData)) {
                        newValues.add(binderData);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the visible items with the filtered list; an empty result invalidates the
            // data set instead of only signalling a change.
            items = (List<TeamMember>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Returns a filter that can be used to constrain data with a filtering
     * pattern.
     * <p>
     * This method is usually implemented by {@link android.widget.Adapter}
     * classes.
     * </p>
     *
     * @return a filter used to constrain data
     */
    @Override
    public Filter getFilter() {
        // Created on first request and reused, so every caller gets the same NameFilter instance.
        if (filter == null) {
            filter = new NameFilter();
        }
        return filter;
    }

    /**
     * Null never matches, and an empty filter text matches everyone. Otherwise the full name must
     * contain the filter text case-insensitively, e.g. "an" matches "Joanna". Members with an
     * empty full name are excluded even if their email would match. Both sides are lowercased with
     * Locale.ENGLISH, so results do not depend on the device locale.
     */
    protected boolean matchesFilter(TeamMember binderData) {
        if (binderData == null) {
            return false;
        }

        // Empty always matches
        if (TextUtils.isEmpty(filterText)) {
            return true;
        }

        // Compare name
        String fullName = binderData.getFullName();
        if (TextUtils.isEmpty(fullName)) {
            return false;
        }

        String lowerName = filterText.toString().toLowerCase(Locale.ENGLISH);
        if (fullName.toLowerCase(Locale.ENGLISH).indexOf(lowerName) != -1) {
            return true;
        }

        return false;
    }

}
