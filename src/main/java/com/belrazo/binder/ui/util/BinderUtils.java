/*
 * Static helpers that turn binders, user boards and feeds into what the UI shows and decides on.
 * They build display names from member lists, judge meet state (started, ended, upcoming,
 * joinable) from scheduled and actual times, format phone numbers, match links against the current
 * provider's domain, compare members and schedules, and build recurrence and to-do sentences. Text
 * comes from string resources through SdkDelegate. Link checks read the domain of the provider
 * held by SdkDelegate's profile holder, so they return false while no profile holder is set. The
 * only mutable shared state is topicCounter, and only getTopicTitle reads it.
 */
package com.belrazo.binder.ui.util;

import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Thumbnail;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.UserBindersManager;
import com.belrazo.binder.ui.app.ProviderOwner;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.image.ImageUriScheme;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.ItemWrapper;
import com.belrazo.binder.ui.vo.PagingState;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BinderUtils {

    private static final String logTag = "i";

    /**
     * Starts at 1 and is never changed inside this class. Being volatile, a value written on one
     * thread is seen by the next getTopicTitle call on another.
     */
    public static volatile int topicCounter = 1;

    /**
     * The private constructor leaves the class usable only through its static members.
     */
    private BinderUtils() {}

    /**
     * True for a null binder or a binder with no self member. Otherwise it is false as soon as the
     * self member is either limited-access or an owner delegate.
     */
    public static boolean isAvailable(Binder binder) {
        boolean isLimitedAccess = false;
        boolean isOwnerDelegated = false;
        if (binder != null) {
            BoardMember self = binder.getSelfBoardUser();
            if (self != null) {
                isLimitedAccess = self.isLimitedAccess();
                isOwnerDelegated = self.isOwnerDelegate();
            }
        }
        return !(isLimitedAccess || isOwnerDelegated);
    }

    public static String getTopicTitle() {
        // With topicCounter at 3, this gives the Topic string followed by a space and "3".
        return String.format("%s %d", SdkDelegate.getString(R.string.Topic), topicCounter);
    }

    /**
     * Skips null entries, owners and entries with empty display names, so only named non-owners
     * count toward the joined string.
     */
    public static String joinNames(List<ItemWrapper> users) {
        String title = "";

        if (users != null) {
            int counter = 0;
            for (int i = 0; i < users.size(); i++) {
                ItemWrapper user = users.get(i);
                if (user == null || user.isOwner()) {
                    continue;
                }
                String name = user.getDisplayName();
                if (TextUtils.isEmpty(name)) {
                    continue;
                }

                if (TextUtils.isEmpty(title)) {
                    title = String.format("%s", name);
                } else {
                    title = String.format("%s, %s", title, name);
                }

                // The counter rises after each name is appended and the loop stops once it passes
                // 3. So five eligible users give only the first four, as in "A, B, C, D".
                if (++counter > 3) {
                    break;
                }
            }
        }

        return title;
    }

    /**
     * A meet that has started is joinable at once. Otherwise it needs a not-ended meet of the JBH
     * kind that begins within 30 minutes and whose scheduled end is still ahead.
     */
    public static boolean isJoinable(UserBoard item, boolean is_complete) {
        if (item == null)
            return false;
        if (item.isMeetStarted()) {
            return true;
        }

        if (!item.isMeetEnded()) {
            long nBegin = item.getScheduledStartTime();
            long nEnd = item.getScheduledEndTime();
            long nCur = System.currentTimeMillis();
            // The start test also passes once the start is already past, because the difference is
            // then negative. A start 20 minutes away gives 1,200,000, which is at or below
            // 1,800,000.
            if (item.isJbhMeet() && (nBegin - nCur <= 1800000) && nEnd > nCur) { // 30mins - 1800000
                // Owners never pass here. A non-owner passes when is_complete is set or the status
                // differs from 10.
                if (!item.isOwner() && (is_complete || item.getStatus() != 10)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only status 10 can qualify. A recurring meet with that status is always an entry, and a
     * single meet qualifies only while isUpcoming holds.
     */
    public static boolean isMeetingEntry(UserBoard item) {
        if (item != null && (item.getStatus() == 10)) {
            if (item.isRecurringMeet()) {
                return true;
            } else {
                return isUpcoming(item);
            }
        }
        return false;
    }

    /**
     * A recurring meet that has ended is never upcoming, even when its scheduled end lies ahead.
     * Anything else is upcoming while its scheduled end is later than now.
     */
    public static boolean isUpcoming(UserBoard item) {
        if (item == null) return false;
        if (item.isRecurringMeet() && item.isMeetEnded()) return false;

        Date date = new Date(item.getScheduledEndTime());
        Date now = new Date();
        return date.compareTo(now) > 0;
    }

    /**
     * Requires ownership and a meet not yet started, plus isUpcoming.
     */
    public static boolean isScheduled(UserBoard item) {
        return item != null && item.isOwner() && !item.isMeetStarted() && isUpcoming(item);
    }

    public static String getDisplayName(UserBoard board) {
        if (board == null) {

            return "";
        }

        String name = board.getDisplayName();
        // Chat groups named "Conversation", "Chat" or "New Chat" show their members' names instead.
        boolean isConversationName = "Conversation".equalsIgnoreCase(name)
                || "Chat".equalsIgnoreCase(name) || "New Chat".equalsIgnoreCase(name);
        // The member-built name replaces the board name when the name is empty, or when a
        // conversation has a generic name or at most two members. A conversation called "Chat"
        // with five members thus shows member names. If the inner board is null, the stored name
        // is kept even when empty.
        if (StringUtils.isEmpty((CharSequence) name) || (board.isConversation() && (isConversationName || board.getTotalMembers() <= 2))) {
            Thumbnail thumbnail = board.getInnerBoard();
            if (thumbnail != null) {
                name = buildGroupName(thumbnail.getMembers());
            }
        }
        return name;
    }

    public static String getDisplayName(Binder binder) {
        if (binder == null) {
            return "";
        }

        String name = binder.getName();
        // Chat groups named "Conversation", "Chat" or "New Chat" show their members' names instead.
        boolean isConversationName = "Conversation".equalsIgnoreCase(name)
                || "Chat".equalsIgnoreCase(name) || "New Chat".equalsIgnoreCase(name);
        // Same rule as the UserBoard overload, but it reads the binder's own members and member
        // count. There is no inner-board step, so buildGroupName always runs when the rule
        // matches.
        if (StringUtils.isEmpty((CharSequence) name) || (binder.isConversation() && (isConversationName|| binder.getMembersCount() <= 2))) {
            name = buildGroupName(binder.getMembers());
        }
        return name;
    }

    public static String getDisplayName(Feed feed) {
        if (feed == null) {
            return "";
        }

        String name = feed.getBoardName();
        // Chat groups named "Conversation", "Chat" or "New Chat" show their members' names instead.
        boolean isConversationName = "Conversation".equalsIgnoreCase(name)
                || "Chat".equalsIgnoreCase(name) || "New Chat".equalsIgnoreCase(name);
        // The board name comes from the feed, while the conversation check and the member list
        // come from the feed's user board.
        Binder binder = feed.getUserBoard();
        if (StringUtils.isEmpty((CharSequence) name) || (binder.isConversation() && (isConversationName || binder.getMembersCount() <= 2))) {
            name = buildGroupName(binder.getMembers());
        }
        return name;
    }

    /**
     * For any list size other than one, including zero, it lists editors and members other than
     * the current user. For a single member it uses that name only when the member is the current
     * user, and it falls back to the Group_Chat string when nothing was gathered.
     */
    private static String buildGroupName(List<BoardMember> members) {
        String name = "";

        if (members.size() != 1) {
            int counter = 0;
            for (BoardMember user : members) {
                if (user == null) {
                    continue;
                }
                String strName = NameUtils.getDisplayName(user);
                // Editors are listed even when they are the current user. A non-editor self entry
                // is skipped and does not raise the counter.
                if (user.isEditor() || !user.isMyself()) {
                    if (StringUtils.isEmpty((CharSequence) name)) {
                        name = String.format("%s", strName);
                    } else {
                        name = String.format("%s, %s", name, strName);
                    }
                    counter++;
                }
                // Checked after each member, so at most four names are joined. For example, six
                // other members yield four names.
                if (counter > 3) {
                    break;
                }
            }
        } else {
            BoardMember user = members.get(0);
            if (user != null && user.isMyself()) {
                name = NameUtils.getDisplayName(user);
            }
        }
        boolean isEmpty = StringUtils.isEmpty((CharSequence) name);
        if (isEmpty) {
            name = SdkDelegate.getString(R.string.Group_Chat);
        }
        return name;
    }

    /**
     * Personal and public categories show fixed resource strings, and only other categories show
     * their stored name.
     */
    public static String getCategoryName(BoardCategory category) {
        if (category == null) {
            return "";
        }

        if (category.isPersonal()) {
            return SdkDelegate.getString(R.string.Default_Category);
        } else if (category.isPublicCategory()) {
            return SdkDelegate.getString(R.string.Business_Library);
        } else {
            return category.getName();
        }
    }

    /**
     * Gives the same result as isScheduled, since the recurring-ended and end-time checks spell
     * out what isUpcoming does.
     */
    public static boolean isActiveSchedule(UserBoard board) {
        return board != null
                && board.isOwner()
                && !board.isMeetStarted()
                && (!board.isRecurringMeet() || !board.isMeetEnded())
                && board.getScheduledEndTime() > System.currentTimeMillis();
    }

    /**
     * Unlike isActiveSchedule, ownership is not required. Instead, the inner board must have a
     * large or small thumbnail.
     */
    public static boolean isJoinableWithLink(UserBoard board) {
        return board != null
                && (board.getInnerBoard().getLargeThumbnail() != null
                 || board.getInnerBoard().getSmallThumbnail() != null)
                && !board.isMeetStarted()
                && (!board.isRecurringMeet() || !board.isMeetEnded())
                && board.getScheduledEndTime() > System.currentTimeMillis();
    }

    /**
     * Unlike isScheduled, the schedule times are not checked, so an owned meet that has ended but
     * never started still counts.
     */
    public static boolean isActiveItem(UserBoard board) {
        return board != null && board.isOwner() && !board.isMeetStarted();
    }


    /**
     * Splits only 8-, 9- and 10-character strings into three groups, and returns any other length
     * unchanged. For example, "12345678" becomes "123 456 78", "123456789" becomes "123 456 789",
     * and "1234567890" becomes "123 4567 890".
     */
    public static String formatPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        if (phone.length() == 8) {
            return String.format("%s %s %s", phone.substring(0, 3), phone.substring(3, 6), phone.substring(6));
        } else if (phone.length() == 9) {
                return String.format("%s %s %s", phone.substring(0, 3), phone.substring(3, 6), phone.substring(6));
        } else if (phone.length() == 10) {
            return String.format("%s %s %s", phone.substring(0, 3), phone.substring(3, 7), phone.substring(7));
        }

        return phone;
    }

    /**
     * Reformats the edited text in place into groups of three, three and the rest, measured in
     * digits. Text of three characters or fewer is left untouched.
     */
    public static void formatPhoneInput(Editable editable) {

        int length = editable.length();

        if (length <= 3)
            return;

        // Taken before removeSpaces runs. When a character turns out to be invalid, the whole
        // editable is replaced by this value so the user's text comes back as typed.
        final CharSequence keep = editable.subSequence(0, length);

        BinderUtils.removeSpaces(editable);
        length = editable.length();

        int[] spaces = new int[3];
        // state: 1 plain, 2 after a leading '+', 4 after a space
        int state = 1;
        boolean valid = true;
        int digits = 0, total = 0;

        // The loop ends at the first invalid character. Only digits, spaces and a '+' at index 0
        // are accepted.
        for (int i = 0; valid && i < length; i++) {

            char c = editable.charAt(i);

            switch (c) {
                case ' ':
                    state = 4;
                    break;

                // A '+' at index 0 sets state 2. At any later index, the missing break lets it
                // fall into default and mark the input invalid.
                case '+':
                    if (i == 0) {
                        state = 2;
                        break;
                    }

                default:
                    valid = false;
                    break;

                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':

                    // A digit right after the leading '+' marks the input invalid, so text such as
                    // "+123" is restored unchanged.
                    if (state == 2) {
                        valid = false;
                        break;
                    }

                    if (state == 3) {
                        spaces[total++] = i;
                    } else if (state != 4 && (digits == 3 || digits == 6)) {
                        spaces[total++] = i;
                    }

                    state = 1;
                    ++digits;

                    break;
            }
        }

        if (valid) {

            for (int i = 0; i < total; ++i) {
                // Adding i shifts each recorded position past the spaces already inserted.
                // Position 3 is used as is, then 6 becomes 7, turning "1234567890" into "123 456
                // 7890".
                int pos = i + spaces[i];
                editable.replace(pos, pos, " ");
            }

            // Trims trailing spaces from the end until a non-space character is found.
            for (length = editable.length(); length > 0; --length) {
                int last = length - 1;
                char c = editable.charAt(last);
                if (c != ' ')
                    break;
                editable.delete(last, length);
            }
        } else {
            editable.replace(0, editable.length(), keep);
        }
    }

    /**
     * The index advances only when nothing was deleted, so runs of adjacent spaces are all
     * removed.
     */
    private static void removeSpaces(Editable editable) {
        for (int i = 0; i < editable.length(); ) {
            if (editable.charAt(i) == ' ') {
                editable.delete(i, i + 1);
            } else {
                i++;
            }
        }
    }

    /**
     * Needs a profile holder whose provider domain parses as a URL with a non-empty host. If that
     * fails, or the text is empty, the answer is false.
     */
    public static boolean isRoomLink(String text) {
        if (StringUtils.isEmpty((CharSequence) text)) {
            return false;
        }

        String address = null;
        ProviderOwner providerOwner = SdkDelegate.getInstance().getProfileHolder();
        if (providerOwner != null) {
            boolean result = false;
            address = providerOwner.getProvider().getDomain();
            if (!TextUtils.isEmpty(address)) {
                try {
                    URL apiURL = new URL(address);
                    result = !StringUtils.isEmpty((CharSequence) apiURL.getHost());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            if (!result) {
                return false;
            }
        } else {
            return false;
        }

        Uri uri = Uri.parse(text);
        List<String> segments = uri.getPathSegments();
        // The full domain string, not just its host, must appear in the text. The path must have
        // exactly three segments with "room" first, so a path of room/a/b matches while room/a
        // does not.
        return text.indexOf(address) != -1 && segments != null && segments.size() == 3 && segments.get(0).equals("room");

    }

    /**
     * Character.isDigit accepts Unicode digits from any script, not only '0' to '9'. Every other
     * character is dropped, so "+1 (23)" gives "123".
     */
    public static String extractDigits(Editable editable) {
        StringBuffer digits = new StringBuffer();

        for (int i = 0, length = editable.length(); i < length; ++i) {
            char c = editable.charAt(i);
            if (!Character.isDigit(c))
                continue;
            digits.append(c);
        }

        return digits.toString();
    }

    /**
     * True when any editor member's group id equals the given email. Only the group id is
     * compared, never the member's own email.
     */
    public static boolean isHostedBy(UserBoard board, String email) {
        if (board == null || StringUtils.isEmpty((CharSequence) email)) {
            return false;
        }

        Thumbnail thumbnail = board.getInnerBoard();
        List<BoardMember> members = thumbnail.getMembers();
        if (members == null || members.isEmpty()) {
            return false;
        }

        for (BoardMember member : members) {
            if (member != null && member.isEditor()
                    && member.getGroup() != null && StringUtils.equals(member.getGroup().getId(), email)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The same search as isHostedBy, except that the matching member must be an admin instead of
     * an editor.
     */
    public static boolean hasMemberMatching(UserBoard board, String email) {
        if (board == null || StringUtils.isEmpty((CharSequence) email)) {
            return false;
        }

        Thumbnail thumbnail = board.getInnerBoard();
        List<BoardMember> members = thumbnail.getMembers();
        if (members == null || members.isEmpty()) {
            return false;
        }

        for (BoardMember member : members) {
            if (member != null && member.isAdmin()
                    && member.getGroup() != null && StringUtils.equals(member.getGroup().getId(), email)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the feed type to a sentence. Type 0 and any type not listed below give an empty string.
     */
    public static String getTodoEventText(Feed feed) {
        int type = feed.getType();
        if (type == 0) {
            return "";
        }
        String text = "";
        switch (type) {
            case 600:
            case 601: {
                text = SdkDelegate.getString(R.string.created_this_to_do);
                break;
            }
            case 602: {
                text = SdkDelegate.getString(R.string.updated_this_to_do);
                break;
            }
            case 603: {
                text = SdkDelegate.getString(R.string.deleted_this_to_do);
                break;
            }
            case 604: {
                // The assignee only chooses between the two strings. The name filled into
                // assigned_to comes from getFeedActorName.
                BoardMember assignee = feed.getFirstEffectedUser();
                String name = NameUtils.getFeedActorName(feed);
                text = (assignee != null && !TextUtils.isEmpty(assignee.getFullName())) ? SdkDelegate
                        .getFormattedString(R.string.assigned_to, new Object[]{name})
                        : SdkDelegate.getString(R.string.removed_the_assignee);
                break;
            }
            case 608: {
                text = SdkDelegate.getString(R.string.completed_this_to_do);
                break;
            }
            case 609: {
                text = SdkDelegate.getString(R.string.reopened_this_to_do);
                break;
            }
            case 607: {
                BinderTodo todo = feed.getActivityTodo();
                if (todo != null) {
                    // A due date of 0 selects the removal string, and any other value is formatted
                    // by AppUtils.formatDate. A null to-do leaves the text empty.
                    text = todo.getDueDate() == 0 ? SdkDelegate
                            .getString(R.string.due_date_was_removed) : SdkDelegate.getFormattedString(
                            R.string.set_due_date, new Object[]{AppUtils.formatDate(todo.getDueDate())});
                }
                break;
            }
            case 606: {
                text = feed.isTodoAttachmentDeleted() ? SdkDelegate.getString(R.string.deleted_an_attachment)
                        : SdkDelegate.getString(R.string.added_an_attachment);

                break;
            }
        }

        return text;
    }

    /**
     * Identity wins first. After that, two separate objects match only when both board ids are
     * non-empty and equal.
     */
    public static boolean isSameItem(UserBoard item1, UserBoard item2) {
        if (item2 == null || item1 == null) {
            return false;
        }
        if (item1 == item2) {
            return true;
        }

        if (StringUtils.isEmpty((CharSequence) item1.getBoardId()) || StringUtils.isEmpty((CharSequence) item2.getBoardId())) {
            return false;
        }

        return item1.getBoardId().equals(item2.getBoardId());
    }

    /**
     * Separate objects must agree on both the id and the object id.
     */
    public static boolean isSameSchedule(UserBoard schedule1, UserBoard schedule2) {
        if (schedule2 == null || schedule1 == null) {
            return false;
        }
        if (schedule1 == schedule2) {
            return true;
        }

        return schedule1.getId().equals(schedule2.getId())
                && schedule1.getObjectId().equals(schedule2.getObjectId());
    }

    /**
     * Each call makes a new UserBindersManager. The result arrives only through the callback, not
     * as a return value.
     */
    public static void getBinderById(String boardId, ApiCallbacks.Callback<UserBoard> callback) {
        UserBindersManager binderManager = new UserBindersManager();
        binderManager.queryBinder(boardId, callback);
    }

    /**
     * Only a conversation with exactly one member besides the current user gets initials. Every
     * other case gives an empty string.
     */
    public static String getInviteeNamesPlaceholder(UserBoard board) {
        if (board.isConversation()) {
            Thumbnail thumnbail = board.getInnerBoard();
            BoardMember self = null;
            List<BoardMember> members = null;
            if (thumnbail != null) {
                members = thumnbail.getMembers();
                if (members != null) {
                    for (BoardMember member : members) {
                        if (member != null && member.isMyself()) {
                            self = member;
                            break;
                        }
                    }
                    if (self != null) {
                        // The self member is removed so that the size check below counts the other
                        // members only.
                        members.remove(self);
                    }

                    if (members.size() == 1) {
                        BoardMember aMember = members.get(0);
                        // When both first and last names are empty, initials are taken from the
                        // email, with an empty second part.
                        if (TextUtils.isEmpty(aMember.getFirstName())
                                && TextUtils.isEmpty(aMember.getLastName())) {
                            return NameUtils.getInitials(aMember.getEmail(), "");
                        } else {
                            return NameUtils.getInitials(members.get(0).getFirstName(),
                                    members.get(0).getLastName());
                        }
                    }

                }
            }
        }

        return "";
    }

    /**
     * Both items must be recurring meets, and identity then wins. Otherwise they must share a
     * non-empty board id and have exactly the same scheduled start and end.
     */
    public static boolean isSameRecurringMeet(UserBoard item1, UserBoard item2) {
        if (item2 == null || item1 == null) {
            return false;
        }

        if (!(item1.isRecurringMeet() && item2.isRecurringMeet())) {
            return false;
        }

        if (item1 == item2) {
            return true;
        }

        if (StringUtils.isEmpty((CharSequence) item1.getBoardId()) || StringUtils.isEmpty((CharSequence) item2.getBoardId())) {
            return false;
        }

        if (item1.getBoardId().equals(item2.getBoardId())) {
            // Two occurrences of the same series with different times are treated as different
            // items.
            return (item1.getScheduledStartTime() == item2.getScheduledStartTime() &&
                    item1.getScheduledEndTime() == item2.getScheduledEndTime());
        }

        return false;
    }

    /**
     * A null on either side counts as equal. Otherwise equality means containment both ways: each
     * selected item must be in previous, and each qualifying previous member must be in selected.
     */
    public static boolean areMembersEqual(List<BoardMember> previous, List<IndexedItem<?>> selected) {
        if (previous == null || selected == null) {
            return true;
        }

        for (IndexedItem<?> diff : selected) {
            if (!containsMember(previous, diff))
                return false;
        }

        for (BoardMember member : previous) {
            // Only editors, or members other than the current user, are checked, and owners are
            // always skipped. An owner missing from the selection therefore does not make the
            // lists differ.
            if ((member.isEditor() || !member.isMyself())
                    && !member.isOwner()) {
                if (!containsMember(selected, member)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The match key is chosen per pair. Email is used when both sides have one, then the user id
     * (the group id for editors) against the item's avatar URL, then the entity ids.
     */
    public static boolean containsMember(List<IndexedItem<?>> source, BoardMember member) {
        if (member == null) {
            return false;
        }

        int sourceCount = source.size();

        String email = member.getEmail();
        String id = member.getUserId();
        if (member.isEditor()) {
            id = member.getGroup().getId();
        }
        String entityId = member.getId();

        for (int i = 0; i < sourceCount; ++i) {
            IndexedItem<?> indexed = source.get(i);
            if (indexed == null)
                continue;

            String extra_email = indexed.getSubtitle();
            String extra_id = indexed.getAvatarUrl();
            String extra_entity_id = null;
            if (indexed.getValue() instanceof Entity) {
                Entity entity = (Entity) indexed.getValue();
                extra_entity_id = entity.getId();
            }

            // Once both emails are present, the id keys are never tried. Emails "a" and "b" fail
            // to match even when the ids are equal.
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(extra_email)) {
                if (TextUtils.equals(email, extra_email)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(extra_id)) {
                if (TextUtils.equals(id, extra_id)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(entityId) && !TextUtils.isEmpty(extra_entity_id)) {
                if (TextUtils.equals(entityId, extra_entity_id)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Mirrors the other overload with the roles swapped, using the same key order and the same
     * rule of trying no later key once both sides of an earlier key are present.
     */
    public static boolean containsMember(List<BoardMember> source, IndexedItem<?> member) {
        if (member == null) {
            return false;
        }

        int sourceCount = source.size();

        String extra_email = member.getSubtitle();
        String extra_id = member.getAvatarUrl();
        String extra_entity_id = null;
        if (member.getValue() instanceof Entity) {
            Entity entity = (Entity) member.getValue();
            extra_entity_id = entity.getId();
        }

        for (int i = 0; i < sourceCount; ++i) {
            BoardMember boardMember = source.get(i);
            if (boardMember == null)
                continue;

            String email = boardMember.getEmail();
            String id = boardMember.getUserId();
            if (boardMember.isEditor()) {
                id = boardMember.getGroup().getId();
            }
            String entityId = boardMember.getId();

            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(extra_email)) {
                if (TextUtils.equals(email, extra_email)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(extra_id)) {
                if (TextUtils.equals(id, extra_id)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(entityId) && !TextUtils.isEmpty(extra_entity_id)) {
                if (TextUtils.equals(entityId, extra_entity_id)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds a regex from the provider domain's host followed by a slash and exactly nine digits
     * at the end. find() lets the host appear anywhere in the URL, as long as the nine digits end
     * it.
     */
    public static boolean isMeetLink(String strTargetUrl) {
        if (TextUtils.isEmpty(strTargetUrl)) {
            return false;
        }

        Log.d(logTag, "isMeetLink(), strTargetUrl={}", strTargetUrl);

        String strDomain = null;
        ProviderOwner providerOwner = SdkDelegate.getInstance().getProfileHolder();
        if (providerOwner != null) {
            strDomain = providerOwner.getProvider().getDomain();
            Log.d(logTag, "isMeetLink(), strDomain={}", strDomain);
            if (!TextUtils.isEmpty(strDomain)) {
                try {
                    URL apiURL = new URL(strDomain);
                    strDomain = apiURL.getHost();
                    // The host is used as written inside the pattern, so any regex characters in
                    // it keep their regex meaning.
                    strDomain = strDomain + "/" + "[0-9]{9}$";
                    Pattern p = Pattern.compile(strDomain);
                    Matcher m = p.matcher(strTargetUrl);
                    return m.find();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
        return  false;
    }

    /**
     * Returns a peer only for a meet with exactly two members. The peer is the first member that
     * is neither the current user nor an editor, and every other case gives null.
     */
    public static BoardMember getPeer(UserBoard board) {
        if (board == null || !board.isMeet()) {
            return null;
        }

        BoardMember peer = null;
        if (board.getTotalMembers() == 2) {
            Iterator<BoardMember> iterator = board.getInnerBoard().getMembers().iterator();
            while (iterator.hasNext()) {
                BoardMember member = iterator.next();
                if (!member.isMyself() && !member.isEditor()) {
                    peer = member;
                    break;
                }
            }
        }

        return peer;
    }

    /**
     * MODE_FIRST gives the daily string when pages is 1 or less, and otherwise the number-of-days
     * string. MODE_SECOND and MODE_THIRD list the items as days, and any other mode, or an empty
     * item list, gives an empty string.
     */
    public static String getRecurrenceSummary(PagingState pagingState) {
        String strtext = "";

        if (pagingState != null) {
            if (pagingState.getPage() == PagingState.MODE_FIRST) {
                strtext = pagingState.getPages() <= 1 ?
                        SdkDelegate.getString(R.string.Msg_meet_recurring_daily):
                        SdkDelegate.getFormattedString(R.string.Msg_meet_recurring_number_days,
                                new Object[]{pagingState.getPages()});
            } else if (pagingState.getPage() == PagingState.MODE_SECOND ||
                    pagingState.getPage() == PagingState.MODE_THIRD) {
                // The day list is the items' toString with its first and last characters cut off
                // and a space added after each comma.
                String strDays = pagingState.getItems().toString();
                strDays = strDays.substring(1, strDays.length() - 1);
                strDays = strDays.replaceAll(",", ", ");

                if (pagingState.getItems().size() > 0) {
                    if (pagingState.getPage() == PagingState.MODE_SECOND) {
                        // In MODE_SECOND, a pages value of 2 selects the number-of-weeks string
                        // with "2" and the day list. A value of 1 or less selects the weekly
                        // string.
                        strtext = pagingState.getPages() <= 1 ?
                                SdkDelegate.getFormattedString(R.string.Msg_meet_recurring_weekly_days, new Object[]{strDays}):
                                SdkDelegate.getFormattedString(R.string.Msg_meet_recurring_number_weeks_days,
                                        new Object[]{String.valueOf(pagingState.getPages()), strDays});
                    } else if (pagingState.getPage() == PagingState.MODE_THIRD) {
                        strtext = SdkDelegate.getFormattedString(R.string.Msg_meet_recurring_monthly, new Object[]{strDays});
                    }
                }
            }
        }

        return strtext;
    }

    /**
     * Same choices as getRecurrenceSummary, but it uses the flow variants of each string.
     */
    public static String getRecurrenceFlowSummary(PagingState pagingState) {
        String strtext = "";

        if (pagingState != null) {
            if (pagingState.getPage() == PagingState.MODE_FIRST) {
                strtext = pagingState.getPages() <= 1 ?
                        SdkDelegate.getString(R.string.Msg_meet_recurring_daily_flow):
                        SdkDelegate.getFormattedString(R.string.Msg_meet_recurring_number_days_flow,
                                new Object[]{pagingState.getPages()});
            } else if (pagingState.getPage() == PagingState.MODE_SECOND ||
                    pagingState.getPage() == PagingState.MODE_THIRD) {
                String strDays = pagingState.getItems().toString();
                strDays = strDays.substring(1, strDays.length() - 1);
                strDays = strDays.replaceAll(",", ", ");

                if (pagingState.getItems().size() > 0) {
                    if (pagingState.getPage() == PagingState.MODE_SECOND) {
                        strtext = pagingState.getPages() <= 1 ?
                                SdkDelegate.getFormattedString(R.string.Msg_meet_recurring_weekly_days_flow, new Object[]{strDays}):
                                SdkDelegate.getFormattedString(R.string.Msg_meet_recurring_number_weeks_days_flow,
                                        new Object[]{String.valueOf(pagingState.getPages()), strDays});
                    } else if (pagingState.getPage() == PagingState.MODE_THIRD) {
                        strtext = SdkDelegate.getFormattedString(R.string.Msg_meet_recurring_monthly_flow, new Object[]{strDays});
                    }
                }
            }
        }

        return strtext;
    }

    /**
     * For a recurring meet that has ended, only the actual start is used, even if it is 0.
     * Otherwise the actual start is preferred, and the scheduled start is used when the actual
     * start is 0.
     */
    public static long getStartTime(UserBoard board) {
        if (board == null) {
            return 0;
        }

        long nStartTime = 0;
        if ((board.isRecurringMeet() && board.isMeetEnded())) {
            nStartTime = board.getMeetStartTime();
        } else {
            nStartTime = board.getMeetStartTime();
            if (nStartTime == 0) {
                nStartTime = board.getScheduledStartTime();
            }
        }
        return nStartTime;
    }

    /**
     * Same rule as getStartTime, applied to end times.
     */
    public static long getEndTime(UserBoard board) {
        if (board == null) {
            return 0;
        }

        long nEndTime = 0;
        if (board.isRecurringMeet() && board.isMeetEnded()) {
            nEndTime = board.getMeetEndTime();
        } else {
            nEndTime = board.getMeetEndTime();
            if (nEndTime == 0) {
                nEndTime = board.getScheduledEndTime();
            }
        }
        return nEndTime;
    }

    /**
     * Same recurring-ended case as getStartTime, but otherwise the scheduled start comes first.
     * The actual start is used only when the scheduled start is 0.
     */
    public static long getStartTimeFallback(UserBoard board) {
        if (board == null) {
            return 0;
        }

        long nStartTime = 0;
        if ((board.isRecurringMeet() && board.isMeetEnded())) {
            nStartTime = board.getMeetStartTime();
        } else {
            nStartTime = board.getScheduledStartTime();
            if (nStartTime == 0) {
                nStartTime = board.getMeetStartTime();
            }
        }
        return nStartTime;
    }

    /**
     * Same rule as getStartTimeFallback, applied to end times.
     */
    public static long getEndTimeFallback(UserBoard board) {
        if (board == null) {
            return 0;
        }

        long nEndTime = 0;
        if (board.isRecurringMeet() && board.isMeetEnded()) {
            nEndTime = board.getMeetEndTime();
        } else {
            nEndTime = board.getScheduledEndTime();
            if (nEndTime == 0) {
                nEndTime = board.getMeetEndTime();
            }
        }
        return nEndTime;
    }

    /**
     * A meet that has not started and is no longer upcoming shows its actual start first. Started
     * or upcoming meets show the scheduled start first.
     */
    public static long getDisplayTime(UserBoard board) {
        if (!board.isMeetStarted() && !isUpcoming(board)) {
            return getStartTime(board);
        } else {
            return getStartTimeFallback(board);
        }
    }

    /**
     * The second value is true only for a one-to-one conversation whose other member is a viewer,
     * and the URI is then null. Every other path returns a drawable resource URI built from the
     * domain and a resource id.
     */
    public static Pair<Uri, Boolean> getAvatarUri(String domain, UserBoard binder) {
        if (binder.isConversation() || binder.getTotalMembers() > 1) {
            Thumbnail thumnbail = binder.getInnerBoard();
            BoardMember self = null;
            List<BoardMember> members = null;
            if (thumnbail != null) {
                members = thumnbail.getMembers();
                if (members != null) {
                    for (BoardMember member : members) {
                        if (member != null && member.isMyself()) {
                            self = member;
                            break;
                        }
                    }
                    if (self != null) {
                        members.remove(self);
                    }

                    // With the current user removed, two or more other members get the default
                    // thumbnail. A single other member in a conversation gets the team avatar,
                    // unless that member is a viewer.
                    if (members.size() > 1) {
                        return new Pair<Uri, Boolean>(Uri.parse(ImageUriScheme.ANDROID_RESOURCE.wrap(domain + "/" + R.drawable.home_default_thumb_image)), false);
                    } else if (members.size() == 1 && binder.isConversation()) {
                        BoardMember aMember = members.get(0);
                        if (aMember != null) {
                            if (aMember.isViewer()) {
                                return new Pair<Uri, Boolean>(null, true);
                            } else {
                                return new Pair<Uri, Boolean>(Uri.parse(ImageUriScheme.ANDROID_RESOURCE.wrap(domain + "/" + R.drawable.mx_team_avatar)), false);
                            }
                        }
                    }
                }
            }
        }
        return new Pair<Uri, Boolean>(Uri.parse(ImageUriScheme.ANDROID_RESOURCE.wrap(domain + "/" + R.drawable.home_default_thumb_image)), false);
    }

    /**
     * The name of the one other member of a conversation, else the binder's name.
     */
    public static String getSingleMemberName(UserBoard board) {
        if (board == null) {
            return "";
        }
        // getPeer gives a member only for a meet with exactly two members, so every other board
        // goes straight to the display-name fallback.
        BoardMember peer = getPeer(board);
        if (peer != null) {
            String name = NameUtils.getDisplayName(peer);
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        // Reached when there is no peer or the peer's name is empty.
        return getDisplayName(board);
    }

    /** The sentence that tells a to-do's activity. */
    public static String getFeedDescription(Feed feed) {
        // A null feed gives an empty string. Otherwise the text is exactly what getTodoEventText
        // builds, including an empty string for types it does not handle.
        return feed == null ? "" : getTodoEventText(feed);
    }
}
