/*
 * Marks mentions of the current user in text with a branding-colored background and white
 * foreground. Three passes scan for "@" plus the full name, "@" plus the first name, and "@" plus
 * each of the user's team names. Each pass records start and end offsets in two parallel lists.
 * Spans are then set on the same builder that is returned.
 */
package com.belrazo.binder.ui.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class MentionHighlighter {

    public static SpannableStringBuilder highlightMentions(CharSequence source) {
        // Wraps source in a new builder, so the spans land on that copy.
        return highlightMentions(new SpannableStringBuilder(source));
    }

    public static SpannableStringBuilder highlightMentions(SpannableStringBuilder strBuilder) {
        String fullName, iterFullName, firstName;
        ArrayList<Integer> nameStartMarks = new ArrayList<Integer>();
        ArrayList<Integer> nameFinishMarks = new ArrayList<Integer>();
        int totalFrames = 0;
        int currentOffset = 0;
        // iterStr is the still-unsearched suffix and currentOffset its start in the full text, so
        // the recorded offsets stay absolute.
        String iterStr = strBuilder.toString();
        OrgUser me = MyProfileInteractorImpl.getInstance().getSettings();

        fullName = "@" + me.getFullName();
        // Example: "hi @Ann Lee and @Ann Lee" with full name Ann Lee gives the ranges 3–11 and
        // 16–24.
        while (iterStr.contains(fullName)) {
            int currStart = iterStr.indexOf(fullName);
            nameStartMarks.add(currentOffset + currStart);
            currentOffset += currStart + fullName.length();
            nameFinishMarks.add(currentOffset);
            iterStr = iterStr.substring(currStart + fullName.length());
            ++totalFrames;
        }

        firstName = "@" + me.getFirstName();
        currentOffset = 0;
        iterStr = strBuilder.toString();
        while (iterStr.contains(firstName)) {
            int currStart = iterStr.indexOf(firstName);
            int nameEnd = currStart + firstName.length();
            // The first name counts only when followed by the end or by a character that is not a
            // letter or digit, so "@Ann" inside "@Anna" is skipped. "@Ann Lee" also gets a
            // first-name range that overlaps its full-name range.
            if (nameEnd == iterStr.length() || !Character.isLetterOrDigit(iterStr.charAt(nameEnd))) {
                nameStartMarks.add(currentOffset + currStart);
                nameFinishMarks.add(currentOffset + nameEnd);
                ++totalFrames;
            }
            // The search moves past every hit, whether it was kept or not.
            currentOffset += nameEnd;
            iterStr = iterStr.substring(nameEnd);
        }

        List<UserTeam> teams = me.getTeams();
        for (UserTeam currTeam : teams) {
            currentOffset = 0;
            iterStr = strBuilder.toString();
            iterFullName = "@" + currTeam.getName();
            // Like the full name, team names get no word-boundary check.
            while (iterStr.contains(iterFullName)) {
                int currStart = iterStr.indexOf(iterFullName);
                nameStartMarks.add(currentOffset + currStart);
                currentOffset += currStart + iterFullName.length();
                nameFinishMarks.add(currentOffset);
                iterStr = iterStr.substring(currStart + iterFullName.length());
                ++totalFrames;
            }
        }

        // totalFrames equals the size of both mark lists; each range gets its own new background
        // and foreground spans, exclusive at both ends.
        for (int iter = 0; iter < totalFrames; ++iter) {
            BackgroundColorSpan bgSpan = new BackgroundColorSpan(BrandingManager.getInstance().getBrandingColor());
            strBuilder.setSpan(bgSpan, nameStartMarks.get(iter), nameFinishMarks.get(iter), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan fgSpan = new ForegroundColorSpan(SdkDelegate.getColor(android.R.color.white));
            strBuilder.setSpan(fgSpan, nameStartMarks.get(iter), nameFinishMarks.get(iter), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return strBuilder;
    }
}
