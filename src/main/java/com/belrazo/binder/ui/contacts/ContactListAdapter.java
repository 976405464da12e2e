/*
 * Supplies rows for a contact list that mixes people, teams and directory entries, with an A–Z#
 * fast-scroll index and text search. Items come in through add, which skips one whose non-empty
 * avatar URL is already listed, and are ordered by itemComparator. ContactFilter rebuilds the
 * shown items from the originalItems snapshot by mode and query; with a query it also runs a
 * remote contact search and blocks its worker thread until that answers. createView inflates one
 * of three layouts by item type and keeps a ViewHolder in the view's tag, which bindView fills.
 * bind also works out each item's section letter, which getPositionForSection and
 * getSectionForPosition read to place catalog headers.
 */
package com.belrazo.binder.ui.contacts;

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
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.EntityState;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.FilterableListAdapter;
import com.belrazo.binder.ui.call.CallManager;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.ViewBinder;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.indexFastScrollView.util.SectionKeyMatcher;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the contact list view
 *
 */
public class ContactListAdapter extends FilterableListAdapter<IndexedItem> implements
        View.OnClickListener, SectionIndexer {

    /**
     * Sections equal to this hold no catalog letter; updateCatalog stores it for names that start
     * with neither A–Z nor a character in its Chinese range.
     */
    private static final String EMPTY_STRING = "";

    /**
     * ContactFilter reads this: PHONE keeps Member items only when they have a detail, secondary
     * or tertiary text, but keeps every non-Member item; TEAM keeps only UserTeam items; NONE
     * keeps everything.
     */
    public enum ListMode {
        NONE,
        PHONE,
        TEAM,
    }

    private ListMode mode = ListMode.NONE;
    private boolean selectMode;
    private boolean showPending;
    /**
     * The position of a letter here is its section index, so 'A' is 0, 'Z' is 25 and '#' is 26;
     * getSectionForPosition relies on exactly these 27 entries with '#' last.
     */
    private String indexLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private boolean hidePhoto = false;
    private OnCallClickListener clickListener;
    /**
     * Catalog headers appear only when this flag and showCatalogHeaders are both true and no
     * filter text is set.
     */
    private boolean showCatalog = true; //alphabet catalog
    private boolean combineNames = true;
    private boolean showCatalogHeaders = true; //show alphabet catalog headers
    /**
     * Monitor for the originalItems snapshots, for removeMarkedItems, and for the wait/notify
     * hand-off between the filter thread and the remote search callback.
     */
    private volatile Object filterLock = new Object();
    /**
     * When true, bind hides the call button on every member row, in addition to the select-mode
     * and missing-user-id cases.
     */
    private boolean hideCallButton = false;

    //comparator for the sorting
    private static Comparator<IndexedItem> itemComparator = new Comparator<IndexedItem>() {

        public int compare(IndexedItem entry1, IndexedItem entry2) {
            return compareItems(entry1, entry2);
        }

        // Orders type 5 items first, then type 7 items, then everything else; ties go to the lower
        // sortOrder and then to section and name. For example, two members with equal sortOrder
        // and sections "A" and "B" come out A before B.
        public int compareItems(IndexedItem entry1, IndexedItem entry2) {
            // division/department entries first, then teams
            if (entry1.getType() == 5
                    && entry2.getType() != 5) {
                return -1;
            } else if (entry1.getType() != 5
                    && entry2.getType() == 5) {
                return 1;
            }

            if (entry1.getType() == 7
                    && entry2.getType() != 7) {
                return -1;
            } else if (entry1.getType() != 7
                    && entry2.getType() == 7) {
                return 1;
            }

            // Items with a smaller sortOrder rise above the lettered groups; updateCatalog shows
            // headers only for items whose sortOrder is Float.MAX_VALUE, so those raised items get
            // no header.
            if (entry1.getSortOrder() < entry2.getSortOrder()) {
                return -1;
            } else if (entry1.getSortOrder() > entry2.getSortOrder()) {
                return 1;
            }

            // Names are compared after NameUtils.toPinyin; a null result is treated as an empty
            // string before compareToIgnoreCase.
            String name1 = NameUtils.toPinyin(entry1.getName());
            String name2 = NameUtils.toPinyin(entry2.getName());

            // When either section is empty, the order falls back to the converted names alone,
            // ignoring case.
            if (entry1.getSection().equals(EMPTY_STRING) || entry2.getSection().equals(EMPTY_STRING)
                    || (entry1.getSection().equals(EMPTY_STRING) && entry2.getSection().equals(
                            EMPTY_STRING))) {
                if (name1 == null) {
                    name1 = EMPTY_STRING;
                }
                if (name2 == null) {
                    name2 = EMPTY_STRING;
                }
                return name1.compareToIgnoreCase(name2);
            } else if (!entry1.getSection().equals(EMPTY_STRING)
                    && !entry2.getSection().equals(EMPTY_STRING)) {
                if (entry1.getSection().equals(EMPTY_STRING)
                        || entry2.getSection().equals(EMPTY_STRING)) {
                    if (entry1.getSection().equals(EMPTY_STRING)) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
                // Different sections order lexically, so a row in "A" sorts before one in "B".
                int rs = entry1.getSection().compareTo(entry2.getSection());
                if (rs != 0) {
                    return rs;
                }
                // Within one section, names that NameUtils.startsWithChinese accepts come before
                // the rest, and the converted names then break the tie, ignoring case.
                boolean chinese1 = NameUtils.startsWithChinese(entry1.getName());
                boolean chinese2 = NameUtils.startsWithChinese(entry2.getName());
                if (chinese1 && !chinese2) {
                    return -1;
                } else if (!chinese1 && chinese2) {
                    return 1;
                } else {
                    if (name1 == null) {
                        name1 = EMPTY_STRING;
                    }
                    if (name2 == null) {
                        name2 = EMPTY_STRING;
                    }
                    return name1.compareToIgnoreCase(name2);
                }
            } else {
                return -1;
            }
        }
    };

    /**
     * this interface is used to notify the click action for calling
     *
     */
    public static interface OnCallClickListener {
        /**
         * Receives the row's item, which bind stores as the call button's tag.
         */
        public void onCallClick(IndexedItem item);
    }

    /**
     * The mode is stored without filtering; only setMode triggers applyFilter.
     */
    public ContactListAdapter(Context context, ListMode mode, OnCallClickListener clickListener) {
        super(context);
        this.mode = mode;
        this.clickListener = clickListener;
    }

    public ListMode getMode() {
        return mode;
    }

    public void setMode(ListMode mode) {
        this.mode = mode;
        // Unlike the other setters, this one calls applyFilter right after the change.
        applyFilter();
    }

    /**
     * Read only in bind, so rows change only as they are next bound.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * When set, bind replaces the subtitle with the Pending text on type 4 member rows whose
     * member is an OrderedItem reporting isFinished.
     */
    public void setShowPending(boolean selectMode) {
        this.showPending = selectMode;
    }

    /**
     * When true, a member subtitle joins group name and title, as in "Sales | Lead".
     */
    public void setCombineNames(boolean combineNames) {
        this.combineNames = combineNames;
    }

    /**
     * The sort runs before names are cleared, so the comparator still reads each item's name;
     * afterwards every item in both the shown list and the snapshot has its name set to null.
     */
    public void sortAndResetLabels() {
        super.sort(itemComparator);

        if (items != null) {
            for (IndexedItem item : items) {
                item.setName(null);
            }
        }

        if (originalItems != null) {
            for (IndexedItem item : originalItems) {
                item.setName(null);
            }
        }
    }

    @Override
    public void add(IndexedItem item) {
        // All adds go through addItemIfAbsent, so the avatar URL check applies to every caller.
        addItemIfAbsent(item);
    }

    @Override
    protected boolean matches(IndexedItem item) {
        return matchesQuery(item);
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values getItemViewType returns for types 3/4 and 5.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Types 3 and 4 share view type 0 and type 5 has type 1; anything else, type 7 included,
        // gets -1, the value Android's Adapter defines as IGNORE_ITEM_VIEW_TYPE, so such rows are
        // not handed back for reuse.
        int type = getItem(position).getType();
        switch (type) {
            case 3:
            case 4:
                return 0;
            case 5:
                return 1;
            default:
                return -1;
        }
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        IndexedItem item = super.getItem(position);
        // The holder comes from the tag set in createView, so the view must have been built for an
        // item of the same type.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.bind(item, position);
    }

    @Override
    protected View createView(Context context, int position, ViewGroup parent, int viewType) {
        View view = null;

        ViewHolder holder = new ViewHolder();

        // The layout and the set of holder fields follow the type of the item at this position.
        int type = getItem(position).getType();
        switch (type) {
            case 5:
                view = LayoutInflater.from(context).inflate(
                        R.layout.people_list_division_department_item, null);

                holder.catalogText = (TextView) view.findViewById(R.id.catalog);
                holder.nameText = (TextView) view.findViewById(R.id.tv_title);
                holder.avatar = (MXAvatarImageView) view.findViewById(R.id.user_avatar);
                holder.indicator = (ImageView) view.findViewById(R.id.iv_disclosure);
                // The disclosure arrow takes no clicks of its own.
                holder.indicator.setOnClickListener(null);
                break;
            case 7:
                view = LayoutInflater.from(context).inflate(R.layout.team_list_item, null);

                holder.catalogText = (TextView) view.findViewById(R.id.catalog);
                holder.nameText = (TextView) view.findViewById(R.id.tv_title);
                holder.subtitleText = (TextView) view.findViewById(R.id.tv_subtitle);
                holder.indicator = (ImageView) view.findViewById(R.id.iv_indicator);
                holder.avatar = (MXAvatarImageView) view.findViewById(R.id.team_avatar);
                holder.avatar.setBorder(1, 0xFFDDDDDD);
                holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                holder.accessoryImage = (ImageView) view.findViewById(R.id.iv_accessory);
                break;
            default:
                view = LayoutInflater.from(context).inflate(R.layout.people_list_item, null);

                holder.catalogText = (TextView) view.findViewById(R.id.catalog);
                holder.externalIndicator = (ImageView) view.findViewById(R.id.external_indicator);
                holder.nameText = (TextView) view.findViewById(R.id.tv_title);
                holder.subtitleText = (TextView) view.findViewById(R.id.tv_subtitle);
                holder.avatar = (MXAvatarImageView) view.findViewById(R.id.user_avatar);
                holder.callButton = (ImageButton) view.findViewById(R.id.btn_call);
                // Call button taps come to this adapter's onClick, which reads the row item from
                // the tag bind puts on the button.
                holder.callButton.setOnClickListener(this);
                // An image button makes itself focusable, and a focusable control keeps the list
                // from taking a tap on the rest of the row.
                holder.callButton.setFocusable(false);
                holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                holder.statusText = (TextView) view.findViewById(R.id.tv_status);
                // The status label's text is fixed here once; bind changes only its visibility.
                holder.statusText.setText(R.string.Pending);
                break;
        }

        ViewBinder.bind(this, view);

        // bindView reads the holder back from this tag.
        view.setTag(holder);
        return view;
    }

    /**
     * Only the call button is handled; the item is the tag bind set, and a null listener drops the
     * tap.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btn_call) {
            IndexedItem item = (IndexedItem) v.getTag();
            if (clickListener != null) {
                clickListener.onCallClick(item);
            }
        }

    }

    @Override
    public Object[] getSections() {
        // Builds one single-character string per index letter: "A" through "Z", then "#".
        String[] sections = new String[indexLetters.length()];
        for (int i = 0; i < indexLetters.length(); i++) {
            sections[i] = String.valueOf(indexLetters.charAt(i));
        }
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Walks back from the requested section towards 0 and returns the first row whose
        // section's uppercased first character SectionKeyMatcher matches to that letter. If no row
        // is in 'C', a request for 'C' falls to the first 'B' row, then 'A', then 0. Each step
        // scans every row, so the cost grows with sections times rows.
        for (int section = sectionIndex; section >= 0; section--) {
            for (int j = 0; j < getCount(); j++) {
                IndexedItem<?> item = (IndexedItem<?>) super.getItem(j);
                // an item whose catalog letter could not be told has an empty section
                if (item.getType() != 5 && !TextUtils.isEmpty(item.getSection())) {
                    String name = item.getSection();
                    char firstChar = name.toUpperCase().charAt(0);

                    // The bounds check stops a section index past '#' from reading outside
                    // indexLetters.
                    if (section < indexLetters.length() && SectionKeyMatcher.matches(
                            String.valueOf(firstChar),
                            String.valueOf(indexLetters.charAt(section)))) {
                        return j;
                    }
                }
            }
        }
        // Reached when no earlier or equal section has any row.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Equals the length of indexLetters, so index 26 is '#'.
        final int SECTION_COUNT = 27;
        IndexedItem<?> item = (IndexedItem<?>) super.getItem(position);

        // Type 5 rows always belong to the first section.
        if (item.getType() == 5) {
            return 0;
        }

        String name = item.getSection();
        if (TextUtils.isEmpty(name)) {
            return SECTION_COUNT - 1;
        }
        // The first character is read as stored, with no case change; updateCatalog stores
        // uppercase letters.
        char firstChar = name.charAt(0);

        if (firstChar >= 'A' && firstChar <= 'Z') {
            // For example, section "M" gives 12.
            return firstChar - 'A';
        } else {
            // Anything outside 'A' to 'Z', such as a formatted Chinese section, goes to '#'.
            return SECTION_COUNT - 1;
        }
    }

    @Override
    public Filter getFilter() {
        // Created once and cached in the inherited field, so later filtering reuses the same
        // filter.
        if (filter == null) {
            filter = new ContactFilter();
        }
        return filter;
    }

    /**
     * An empty query accepts every non-null item, even ones without a name. Otherwise the
     * lowercased query must be a substring of the lowercased name, then of the lowercased
     * subtitle, then of the detail as it stands, so only lowercase text in the detail can match.
     * For example, "Ann" matches the name "Joanna".
     */
    protected boolean matchesQuery(IndexedItem item) {
        if (item == null) {
            return false;
        }

        // empty query?
        if (TextUtils.isEmpty(filterText)) {
            return true;
        }

        String name = item.getName();
        if (TextUtils.isEmpty(name)) {
            // ignore items without names
            return false;
        }

        // Locale.ENGLISH keeps lowercasing the same on every device locale, such as Turkish, where
        // 'I' would otherwise lowercase to a dotless i.
        String finalQuery = filterText.toString().toLowerCase(Locale.ENGLISH);

        // check name
        if (name.toLowerCase(Locale.ENGLISH).indexOf(finalQuery) != -1) {
            return true;
        }

        // check subtitle
        String title = item.getSubtitle();
        if (!TextUtils.isEmpty(title)
                && title.toLowerCase(Locale.ENGLISH).indexOf(finalQuery) != -1) {
            return true;
        }

        // check detail
        String email = item.getDetail();
        if (TextUtils.isEmpty(email)) {
            return false;
        }

        return email.indexOf(finalQuery) != -1;

    }

    /**
     * When set, bind hands the avatar an empty picture URL together with the member's index
     * letter.
     */
    public void setHidePhoto(boolean hidePhoto) {
        this.hidePhoto = hidePhoto;
    }

    public void setShowCatalog(boolean show) {
        this.showCatalog = show;
    }

    /**
     * createView fills only the fields its layout has, so the rest stay null. For example, a type
     * 5 holder has no subtitle, check box or call button, so bind must touch only what that type
     * set; catalogText exists in all three layouts.
     */
    private class ViewHolder {
        TextView nameText;
        TextView subtitleText;
        TextView statusText;
        TextView catalogText;
        MXAvatarImageView avatar;
        ImageButton callButton;
        ImageView indicator;
        CheckBox checkBox;
        ImageView accessoryImage;
        ImageView externalIndicator;

        /**
         * Fills the row according to the item type, then decides on the catalog header for every
         * type.
         */
        public void bind(IndexedItem item, int position) {
            int type = item.getType();
            switch (type) {
                case 5:
                    nameText.setText(item.getName());
                    avatar.setAvatarPictureResource(R.drawable.business_directory);
                    catalogText.setVisibility(View.GONE);
                    break;
                case 7:
                    // Type 7 items must carry a UserTeam value, or this cast fails.
                    UserTeam team = (UserTeam) item.getValue();
                    String name = team.getName();
                    // Owners see the Owned string after the team name.
                    if (team.isOwner()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(name).append("").append(SdkDelegate.getString(R.string.Owned))
                                .append("");
                        name = sb.toString();
                    }
                    nameText.setText(name);

                    avatar.setShapeType(0);
                    // Public teams hide the subtitle; other teams show the member count, as in "12
                    // Members".
                    if (team.isPublicTeam()) {
                        avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                        subtitleText.setVisibility(View.GONE);
                    } else {
                        avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                        subtitleText.setVisibility(View.VISIBLE);
                        subtitleText.setText(team.getMembersCount() + " " +
                                SdkDelegate.getString(R.string.Members));
                    }

                    // The check box shows in select mode and the accessory image otherwise, never
                    // both.
                    checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
                    checkBox.setChecked(item.isSelected());
                    accessoryImage.setVisibility(selectMode ? View.GONE : View.VISIBLE);
                    catalogText.setVisibility(View.GONE);
                    break;
                case 3:
                case 4:
                    Member member = item.getContact();
                    nameText.setText(NameUtils.getDisplayTitle(member));
                    avatar.setShapeType(0);

                    // With hidePhoto set, the avatar gets an empty picture and falls back on the
                    // member's index letter.
                    String picture = !hidePhoto ? member.getPicture2x() : "";
                    avatar.setAvatar(picture, NameUtils.getIndexLetter(member));
                    // The status mark shows only for temporary members, and only when
                    // MeetFeatures.canShowParticipantPanel allows it.
                    avatar.setShowStatus(member.isTemporary()
                            && MeetFeatures.canShowParticipantPanel());

                    // The call button is hidden in select mode, when hideCallButton is set, when
                    // the member has no user id, and for the member who is myself.
                    boolean hideCall = selectMode || hideCallButton ||
                            StringUtils.isEmpty((CharSequence) member.getUserId());
                    callButton.setVisibility(hideCall || member.isMyself() ? View.GONE : View.VISIBLE);
                    // onClick reads the row item back from this tag.
                    callButton.setTag(item);

                    checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
                    checkBox.setChecked(item.isSelected());
                    statusText.setVisibility(hidePhoto ? View.GONE : View.GONE);

                    String text;
                    if (combineNames) {
                        text = member.getGroupName();
                    } else {
                        text = member.getGroupName();
                    }

                    // The subtitle is chosen in this order: "group | title" when combineNames is
                    // set and both are present; the group alone when combineNames is set; then the
                    // title; then the email. With combineNames off and no title, the email is
                    // shown even when a group name exists.
                    String title = member.getTitle();
                    if (combineNames && !TextUtils.isEmpty(text) && !TextUtils.isEmpty(title)) {
                        text = String.format("%s | %s", text, title);
                    } else if (combineNames && !TextUtils.isEmpty(text)) {
                        // just keep text;
                    } else if (!TextUtils.isEmpty(title)) {
                        text = title;
                    } else {
                        text = member.getEmail();
                    }

                    // Type 4 rows can have their subtitle replaced with the Pending text, which
                    // takes precedence over the text chosen above.
                    boolean isContact = type == 4;
                    if (showPending && isContact) {
                        boolean isPending = false;
                        if (member instanceof OrderedItem) {
                            isPending = ((OrderedItem) member).isFinished();
                        }
                        if (isPending) {
                            text = SdkDelegate.getString(R.string.Pending);
                        }
                    }

                    // The external mark shows only when the profile reports isLocked, the member's
                    // group id differs from the profile's getUrl, and the
                    // enable_external_indicator flag is on.
                    if (MyProfileInteractorImpl.getInstance().isLocked() && !member.getGroupId().equals(MyProfileInteractorImpl.getInstance().getUrl())
                            && FeatureFlags.getInstance().isEnabled(R.bool.enable_external_indicator) && externalIndicator != null) {
                        externalIndicator.setVisibility(View.VISIBLE);
                    } else {
                        externalIndicator.setVisibility(View.GONE);
                    }

                    // An empty result hides the subtitle rather than leaving a blank line.
                    if (TextUtils.isEmpty(text)) {
                        subtitleText.setVisibility(View.GONE);
                    } else {
                        subtitleText.setVisibility(View.VISIBLE);
                        subtitleText.setText(text);
                    }

                    break;
            }

            // Headers never show while filter text is set, so search results appear without letter
            // groups.
            if (showCatalog && showCatalogHeaders && TextUtils.isEmpty(filterText)) {
                updateCatalog(item.getName(), item, position);
            } else {
                catalogText.setVisibility(View.GONE);
            }

        }

        /**
         * Works out the item's section from its name, then shows the header only on the first row
         * of that section and only when the item's sortOrder is Float.MAX_VALUE. Rows "Alice",
         * "Amy" and "Bob" show "A" above Alice and "B" above Bob. getPositionForSection reads the
         * sections stored on all items, so rows that have not been bound yet count with whatever
         * section they already hold.
         */
        private void updateCatalog(String name, IndexedItem item, int position) {

            // Type 5 rows keep no section and show no header; bind has already hidden their
            // catalog view.
            if (item.getType() == 5) {
                return;
            }

            // Public teams likewise get no header.
            if (item.getType() == 7 && ((UserTeam) item.getValue()).isPublicTeam()) {
                return;
            }

            if (!TextUtils.isEmpty(name)) {
                String first = name.substring(0, 1).toUpperCase();
                if (first.matches("[A-Z]")) {
                    item.setSection(first.toUpperCase());
                } else if (first.matches("[\u4e00-\u9fa5]+")) {
                    item.setSection(IndexedItem.formatText(first));
                } else {
                    item.setSection("");
                }
            } else {
                item.setSection("");
            }
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)
                    && item.getSortOrder() == Float.MAX_VALUE) {
                catalogText.setVisibility(View.VISIBLE);
                catalogText.setText(item.getSection());
            } else {
                catalogText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ignores null, then scans every row; an item is dropped only when its avatar URL is non-empty
     * and equals a listed item's URL. Items without an avatar URL are always added, even if they
     * repeat.
     */
    public void addItemIfAbsent(IndexedItem<?> item) {
        if (item == null) {
            return;
        }

        for (int i = 0; i < getCount(); ++i) {
            IndexedItem<?> it = (IndexedItem<?>) getItem(i);
            if (!StringUtils.isEmpty(item.getAvatarUrl())
                    && StringUtils.equals(it.getAvatarUrl(), item.getAvatarUrl())) {
                return;
            }
        }

        super.add(item);
    }

    /**
     * Matches by identity (==), not equals, and removes only the first row holding that entity.
     */
    public void removeItemFor(Entity entity) {
        if (entity == null) {
            return;
        }

        for (int i = 0; i < getCount(); ++i) {
            IndexedItem<?> item = (IndexedItem<?>) getItem(i);
            if (item.getValue() == entity) {
                remove(item);
                break;
            }
        }
    }

    /**
     * remove items which have been marked
     */
    public void removeMarkedItems() {

        synchronized (filterLock) {
            if (originalItems != null && !originalItems.isEmpty()) {

                Iterator<IndexedItem> it = originalItems.iterator();
                while (it.hasNext()) {
                    IndexedItem entry = it.next();
                    if (entry.isExpanded()) {
                        it.remove();
                        if (items != null) {
                            items.remove(entry);
                        }
                    }
                }
            }

            if (items != null && !items.isEmpty()) {
                Iterator<IndexedItem> it = items.iterator();
                while (it.hasNext()) {
                    IndexedItem entry = it.next();
                    if (entry.isExpanded()) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread, so shared lists are copied under filterLock before they are read.
     */
    private class ContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // The first filtering pass keeps the full list as originalItems; every later pass
            // filters from that snapshot, not from the already filtered items.
            if (originalItems == null) {
                synchronized (filterLock) {
                    originalItems = new ArrayList<>(items);
                }
            }

            // With no query only the mode rule applies, so the full list for the current mode
            // comes back.
            if (TextUtils.isEmpty(constraint)) {
                ArrayList<IndexedItem> list;
                synchronized (filterLock) {
                    list = new ArrayList<>(originalItems);
                }
                int count = list.size();
                ArrayList<IndexedItem> result = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    IndexedItem item = list.get(i);
                    if (mode == ListMode.PHONE && item.getValue() instanceof Member) {
                        if (!TextUtils
                                .isEmpty(item.getDetail())
                                || !TextUtils
                                        .isEmpty(item.getSecondaryText())
                                || !TextUtils.isEmpty(item.getTertiaryText())) {
                            result.add(item);
                        }
                    } else if (mode == ListMode.TEAM) {
                        if (item.getValue() instanceof UserTeam) {
                            result.add(item);
                        }
                    } else {
                        result.add(item);
                    }
                }
                results.values = result;
                results.count = result.size();
            } else {
                ArrayList<IndexedItem> list;
                synchronized (filterLock) {
                    list = new ArrayList<>(originalItems);
                }
                int count = list.size();

                final ArrayList<IndexedItem> result = new ArrayList<>();

                // With a query, each item must pass both the mode rule and matchesQuery.
                for (int i = 0; i < count; i++) {
                    IndexedItem item = list.get(i);
                    if (mode == ListMode.PHONE && item.getValue() instanceof Member) {
                        if ((!TextUtils.isEmpty(item.getDetail())
                                || !TextUtils.isEmpty(item.getSecondaryText()) || !TextUtils
                                    .isEmpty(item.getTertiaryText()))
                                && matchesQuery(item)) {
                            result.add(item);
                        }
                    } else if (mode == ListMode.TEAM) {
                        if (item.getValue() instanceof UserTeam) {
                            if (matchesQuery(item)) {
                                result.add(item);
                            }
                        }
                    } else {
                        if (matchesQuery(item)) {
                            result.add(item);
                        }
                    }
                }

                // The remote search runs only when the profile's getUrl is non-empty; the query is
                // lowercased in the default locale.
                final String queryText = MyProfileInteractorImpl.getInstance().getUrl();
                if (!TextUtils.isEmpty(queryText)) {
                    // the search may answer at once, before this thread would wait for it
                    final boolean[] answered = new boolean[1];
                    // The callback appends to result while this thread is waiting; because both
                    // sides take filterLock, the appended items are visible here once the wait
                    // ends.
                    CallManager.getInstance().searchContacts(constraint.toString().toLowerCase(),
                            new ApiCallbacks.Callback<List<EntityState>>() {
                                @Override
                                public void onError(int errCode, String errMessage) {
                                    synchronized (filterLock) {
                                        answered[0] = true;
                                        filterLock.notifyAll();
                                    }
                                }

                                @Override
                                public void onCompleted(List<EntityState> found) {
                                    if (found != null) {
                                        for (EntityState state : found) {
                                            // a contact that the list holds already, matched above
                                            // or found under another of its numbers, is not listed again
                                            boolean listed = false;
                                            // The scan checks every result, so a user id that
                                            // matches any listed avatar URL keeps the state out.
                                            for (IndexedItem item : result) {
                                                listed |= state != null
                                                        && StringUtils.equals(item.getAvatarUrl(), state.getUserId());
                                            }
                                            // States that are null or have no user id are dropped,
                                            // and each one kept becomes a row through
                                            // IndexedItem.fromEntity.
                                            if (state != null && !listed
                                                    && !StringUtils.isEmpty((CharSequence) state.getUserId()))
                                                result.add(IndexedItem
                                                        .fromEntity(state));
                                        }
                                    }
                                    synchronized (filterLock) {
                                        answered[0] = true;
                                        filterLock.notifyAll();
                                    }
                                }
                            });
                    // block until the remote search reports back
                    synchronized (filterLock) {
                        try {
                            // The flag is rechecked in a loop, so a wakeup that arrives before the
                            // answer does not end the wait early.
                            while (!answered[0]) {
                                filterLock.wait();
                            }
                        } catch (InterruptedException e) {
                            // An interrupt ends the wait, and the filter returns whatever result
                            // holds at that point.
                            e.printStackTrace();
                        }
                    }
                }

                results.values = result;
                results.count = result.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The published list replaces the shown items. Sorting and clearing names follow only
            // when the adapter's filterText is empty, which keeps search results in match order;
            // an empty result invalidates the list instead of refreshing it.
            items = (List<IndexedItem>) results.values;
            if (results.count > 0) {
                // when reset items on search, don't sort again
                if (TextUtils.isEmpty(filterText)) {
                    sortAndResetLabels();
                }
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }
}
