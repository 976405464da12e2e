package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NameUtils {

    private static final String TAG = "ba";

    /**
     * Matches one or more characters in the basic CJK Unified Ideographs block only; characters
     * outside it are not matched, including ones written as surrogate pairs.
     */
    private static Pattern chinesePattern = Pattern.compile("[\u4e00-\u9fa5]+"); //+表示连续的出现1次或者多次
    private static Pattern upperCasePattern = Pattern.compile("[A-Z]");
    private static final Pattern digitPattern = Pattern.compile("[0-9]");
    private static net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat pinyinFormat = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();

    static {
        // Set once when the class loads; getPinyinInitial and toPinyin share this format.
        pinyinFormat.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
        pinyinFormat.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        pinyinFormat.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_U_UNICODE);
    }

    private NameUtils() {
    }

    /**
     * Editors get their team name, which is returned even if null. Everyone else tries first name,
     * last name, full name, then email, moving on while StringUtils.isEmpty(name) holds; "" when none is accepted.
     */
    public static String getName(Member member) {
        if (member == null) {
            return "";
        }

        if (member instanceof BoardMember) {
            BoardMember boardMember = (BoardMember) member;
            if (boardMember.isEditor()) {
                return boardMember.getTeamName();
            }
        }
        String name = member.getFirstName();
        if (StringUtils.isEmpty(name)) {
            name = member.getLastName();
        }
        if (StringUtils.isEmpty(name)) {
            name = member.getFullName();
        }
        if (StringUtils.isEmpty(name)) {
            name = member.getEmail();
        }
        if (StringUtils.isEmpty(name)) {
            return "";
        }
        return name;
    }

    /**
     * Unlike getName, full name comes first, and the result is never empty: it falls back to the
     * localized "Member" string in lower case.
     */
    public static String getMemberName(Member member) {
        if (member == null) {
            return "";
        }

        String name = member.getFullName();
        if (StringUtils.isEmpty(name)) {
            name = member.getFirstName();
        }
        if (StringUtils.isEmpty(name)) {
            name = member.getLastName();
        }
        if (StringUtils.isEmpty(name)) {
            name = member.getEmail();
        }
        if (name == null || TextUtils.isEmpty(name)) {
            name = SdkDelegate.getString(R.string.Member).toLowerCase();
        }
        return name;
    }

    /**
     * "#" is returned only for a null member. Otherwise the result can be "" when no leading
     * character qualifies. Example: first "alice", last "Smith" gives "AS".
     */
    public static String getIndexLetter(Member member) {
        if (member == null) {
            return "#";
        }

        String firstName = member.getFirstName();
        String lastName = member.getLastName();
        // The full name, or failing that the email, is used only when both first and last names
        // are rejected.
        if (StringUtils.isEmpty(firstName) && StringUtils.isEmpty(lastName)) {
            String fullName = member.getFullName();
            if (!StringUtils.isEmpty(fullName)) {
                return getInitials(fullName, null);
            } else {
                return getInitials(member.getEmail(), null);
            }
        }

        return getInitials(firstName, lastName);
    }

    public static String getIndexLetter(SessionRoster roster) {
        if (roster == null) {
            return "#";
        }

        String firstName = roster.getFirstName();
        String lastName = roster.getLastName();
        if (StringUtils.isEmpty(firstName) && StringUtils.isEmpty(lastName)) {
            return getInitials(roster.getEmail(), null);
        }

        return getInitials(firstName, lastName);
    }

    /**
     * Takes the first character of each argument and upper-cases it. A-Z and digits are kept as
     * is, CJK characters become their pinyin initial, and anything else is dropped, so the result
     * has 0 to 2 characters. Example: ("3d", "é") gives "3", because "É" is not in A-Z.
     */
    public static String getInitials(String str1, String str2) {
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isEmpty(str1)) {
            String str = str1.substring(0, 1).toUpperCase();
            if (upperCasePattern.matcher(str).find()) {
                sb.append(str);
            } else if (chinesePattern.matcher(str).find()) {
                sb.append(getPinyinInitial(str));
            } else if (digitPattern.matcher(str).find()) {
                sb.append(str);
            }
        }
        if (!StringUtils.isEmpty(str2)) {
            String str = str2.substring(0, 1).toUpperCase();
            if (upperCasePattern.matcher(str).find()) {
                sb.append(str);
            } else if (chinesePattern.matcher(str).find()) {
                sb.append(getPinyinInitial(str));
            } else if (digitPattern.matcher(str).find()) {
                sb.append(str);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the upper-cased first letter of the first reading of the first CJK character that
     * has one. It returns "#" when there is none or the conversion throws.
     */
    public static String getPinyinInitial(String chinese) {
        if (StringUtils.isEmpty(chinese)) {
            return "#";
        }
        char[] arr = chinese.trim().toCharArray();
        try {
            for (int i = 0; i < arr.length; i++) {
                if (chinesePattern.matcher(Character.toString(arr[i])).find()) {
                    String[] str_arr = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(arr[i], pinyinFormat);
                    if (str_arr != null && str_arr.length != 0) {
                        return String.valueOf(Character.toUpperCase(str_arr[0].charAt(0)));
                    }
                }
            }
        } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return "#";
    }

    /**
     * chinese must not be null, because trim is called unguarded. Non-CJK characters are copied
     * unchanged, a CJK character with no reading is dropped, and only its first reading is used.
     * If the conversion throws, the text converted so far is returned.
     */
    public static String toPinyin(String chinese) {
        char[] arr = chinese.trim().toCharArray();
        StringBuilder pinyin = new StringBuilder();
        try {
            for (char c : arr) {
                if (Character.toString(c).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] temp = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, pinyinFormat);
                    if (temp != null && temp.length != 0) {
                        pinyin.append(temp[0]);
                    }
                } else {
                    pinyin.append(c);
                }
            }
        } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }

        return pinyin.toString();
    }

    public static boolean startsWithChinese(String str) {
        if (StringUtils.isBlank(str)) {
            return false;
        }

        // Only the first character after trimming is tested.
        String start = str.trim().substring(0, 1);
        if (start.matches("[\\u4E00-\\u9FA5]+")) {
            return true;
        }

        return false;
    }

    /**
     * Admins get the team name as well as editors, unlike getName and getDisplayName.
     */
    public static String getTitle(BoardMember member) {
        if (member == null) {
            return "";
        }
        
        if (member.isEditor() || member.isAdmin()) {
            return member.getTeamName();
        }
        String name = member.getFullName();
        if (StringUtils.isEmpty(name)) {
            name = member.getEmail();
        }
        if (StringUtils.isEmpty(name)) {
            return "";
        }
        return name;
    }

    /**
     * Despite the name, the first name is preferred, then the last name, then the full name.
     */
    public static String getFullName(SessionRoster roster) {
        if (roster == null) {
            return "";
        }

        String name = roster.getFirstName();
        if (StringUtils.isEmpty(name)) {
            name = roster.getLastName();
        }
        if (StringUtils.isEmpty(name)) {
            name = roster.getFullName();
        }
        if (StringUtils.isEmpty(name)) {
            return "";
        }
        return name;
    }

    /**
     * Same order as getName, but with no email fallback and no editor branch.
     */
    public static String getNonEmptyName(Member member) {
        if (member == null) {
            return "";
        }

        String name = member.getFirstName();
        if (StringUtils.isEmpty(name)) {
            name = member.getLastName();
        }
        if (StringUtils.isEmpty(name)) {
            name = member.getFullName();
        }
        if (StringUtils.isEmpty(name)) {
            return "";
        }
        return name;
    }

    public static String getDisplayTitle(Member member) {
        if (member == null) {
            return "";
        }
        if (member instanceof BoardMember) {
            return getTitle((BoardMember) member);
        } else {
            String name = member.getFullName();
            if (StringUtils.isEmpty(name)) {
                name = member.getEmail();
            }
            if (StringUtils.isEmpty(name)) {
                return "";
            }
            return name;
        }
    }

    /**
     * Non-editors go through getMemberName, so for them this never returns "".
     */
    public static String getDisplayName(BoardMember member) {
        if (member == null) {
            return "";
        }
        if (member.isEditor()) {
            return member.getTeamName();
        } else {
            return getMemberName(member);
        }
    }

    /**
     * str must not be null. One CJK character anywhere is enough.
     */
    public static boolean containsChinese(String str) {
        Matcher matcher = chinesePattern.matcher(str);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    public static String getActorFullNameFromFeed(Feed feed) {
        if (feed == null) {
            Log.w(TAG, "getActorFullNameFromFeed: no feed object!");
            return "";
        }
        BoardMember actor = feed.getActor();
        if (actor != null) {
            return getMemberName(actor);
        } else {
            Log.w(TAG, "getActorFullNameFromFeed: no feed actor! feed={}", feed);
            return "";
        }
    }

    /**
     * Uses the first affected user, not the actor used by getActorFullNameFromFeed.
     */
    public static String getFeedActorName(Feed feed) {
        if (feed == null || feed.getFirstEffectedUser() == null)
            return "";
        return getMemberName(feed.getFirstEffectedUser());
    }

    /**
     * The initials of a person's avatar: of the first and last names, else of the name that
     * shows (two words at most), e.g. "Ada Lovelace" gives "AL".
     */
    public static String getInitials(Member member) {
        if (member == null) {
            return "";
        }
        String initials = getInitials(member.getFirstName(), member.getLastName());
        if (StringUtils.isEmpty(initials)) {
            String[] words = StringUtils.defaultString(getName(member)).trim().split("\\s+");
            initials = getInitials(words.length > 0 ? words[0] : null, words.length > 1 ? words[1] : null);
        }
        return initials;
    }

    public static String getMemberInitials(BoardMember member) {
        return getInitials(member);
    }

    public static String getAvatarInitials(Member member) {
        return getInitials(member);
    }

    public static String getAvatarName(Member member) {
        return getInitials(member);
    }

    /**
     * The initials of a meet participant; "" for none.
     */
    public static String getRosterInitials(SessionRoster roster) {
        if (roster == null) {
            return "";
        }
        String initials = getInitials(roster.getFirstName(), roster.getLastName());
        if (StringUtils.isEmpty(initials)) {
            String[] words = getFullName(roster).trim().split("\\s+");
            initials = getInitials(words.length > 0 ? words[0] : null, words.length > 1 ? words[1] : null);
        }
        return initials;
    }
}
