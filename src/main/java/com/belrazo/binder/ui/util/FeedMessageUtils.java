/*
 * Turns a board feed entry into the strings and flags the UI shows for it. These include names of
 * the actor and affected users, a short summary subject, the full localized activity sentence,
 * link and preview text, a file processing state code, page counts and transaction button
 * responses. All methods are static and share no state: each reads only the Feed or UserBoard
 * passed in and the string resources reached through SdkDelegate. buildActivityMessage is the hub.
 * It switches on the feed type and calls getEntityText, getInviteeNames, getFirstMemberName,
 * getEntityPlainText, commentOf, isLinkEntity and getTransactionResponse for the pieces it needs.
 * getFeedMessage and getItemText start from a UserBoard and reach its inner board's last feed.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.ReferenceFiles;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.model.entity.Thumbnail;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.Workflow;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.page.signature.SignatureUtils;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so results depend only on the arguments and on what SdkDelegate returns for a
 * string resource id.
 */
public class FeedMessageUtils {

    /**
     * Tests only the first page's type, never the feed type. Page type 60 is the value that
     * buildActivityMessage reports with the added_a_link string. buildActivityMessage relies on
     * this for type 900 feeds, whose own type is not 200. A null feed or a feed without pages
     * gives false.
     */
    public static boolean isLinkEntity(Feed feed) {
        if (feed == null) {
            return false;
        }
        BinderPage page = feed.getFirstPage();
        if (page != null && page.getPageType() == 60) {
            return true;
        }
        return false;
    }

    /**
     * Uses NameUtils.getName for the actor, whereas getEntityText uses NameUtils.getDisplayName,
     * so the two can give different text for the same feed. A null feed gives an empty string.
     */
    public static String getTargetName(Feed feed) {
        if (feed == null) {
            return "";
        } else {
            BoardMember who = feed.getActor();
            return NameUtils.getName((Member) who);
        }
    }

    /**
     * Walks from the board to its inner Thumbnail and then to that thumbnail's last feed. An empty
     * string covers a missing inner board or a missing last feed. The root argument itself must
     * not be null.
     */
    public static String getItemText(UserBoard root) {
        Thumbnail it = root.getInnerBoard();
        if (it == null) {
            return "";
        }
        Feed feed = it.getLastFeed();
        if (feed == null) {
            return "";
        }
        return getEntityText(feed);
    }

    /**
     * Calls getActor on the feed without a null check, so callers pass a non-null feed.
     * getActorName is the wrapper that accepts null.
     */
    public static String getEntityText(Feed feed) {
        String s = NameUtils.getDisplayName(feed.getActor());
        return s;
    }

    /**
     * Returns a new list every time, and returns an empty list rather than null for a null feed or
     * a null member list. Names keep the order of loadEffectedUsers; null entries and empty names
     * are skipped. Email users give their email, everyone else gives NameUtils.getName.
     * buildActivityMessage joins this list with ", " for type 1100 invitations.
     */
    public static List<String> getMemberNames(Feed feed) {
        if (feed == null) {
            return new ArrayList<>();
        }

        List<String> names = new ArrayList<String>();
        List<BoardMember> members = feed.loadEffectedUsers();
        if (members != null) {
            for (BoardMember member : members) {
                if (member == null) {
                    continue;
                }
                String name;
                if (member.isEmailUser()) {
                    name = member.getEmail();
                } else {
                    name = NameUtils.getName((Member) member);
                }
                if (!TextUtils.isEmpty(name)) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    /**
     * Prefers the first affected user: email users give their email, others their display name. It
     * falls back to the actor's display name only when there is no affected user at all.
     * buildActivityMessage uses it for the bot name in type 500 feeds.
     */
    public static String getEntityPlainText(Feed feed) {
        if (feed == null) {
            return "";
        }

        String s = "";
        BoardMember user = feed.getFirstEffectedUser();

        if (user != null) {
            if (user.isEmailUser()) {
                s = user.getEmail();
            } else {
                s = NameUtils.getDisplayName(user);
            }
        } else {
            s = getEntityText(feed);
        }
        // TextUtils.isEmpty treats null as empty, so a null returned by getEmail or getDisplayName
        // comes back as "" and callers can format it directly.
        if (TextUtils.isEmpty(s)) {
            return "";
        }

        return s;
    }

    /**
     * Looks only at the first entry of loadEffectedUsers and returns "" for a null or empty list.
     * buildActivityMessage uses it as the target name for types 504, 505, 506 and 1110.
     */
    public static String getFirstMemberName(Feed feed) {
        if (feed == null) {
            return "";
        }
        String name = "";
        List<BoardMember> members = feed.loadEffectedUsers();
        if (members != null && !members.isEmpty()) {
            BoardMember first = members.get(0);
            if (first.isEmailUser()) {
                name = first.getEmail();
            } else {
                name = NameUtils.getDisplayName(first);
            }
        }
        return name;
    }

    /**
     * Follows getMemberNames but differs in two ways: phone users also give getEmail, and other
     * users give getDisplayName instead of getName. Example: an email user whose getEmail returns
     * E, a null entry and a regular user whose display name is N give the list [E, N].
     */
    public static List<String> getInviteeNames(Feed feed) {
        if (feed == null) {
            return new ArrayList<String>();
        }

        List<String> names = new ArrayList<String>();
        List<BoardMember> members = feed.loadEffectedUsers();
        if (members != null) {
            for (BoardMember member : members) {
                if (member == null) {
                    continue;
                }
                String name;
                if (member.isEmailUser() || member.isPhoneUser()) {
                    name = member.getEmail();
                } else {
                    name = NameUtils.getDisplayName(member);
                }
                if (!TextUtils.isEmpty(name)) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    // Derives a display state code for a file-added feed from its resource and page processing status.
    public static int getEntityState(Feed feed) {
        // Only type 200 feeds can get a code other than 0, and a null feed also gives 0. The codes
        // returned are 0, 1, 2, 4, 5 and 6.
        if (feed == null) {
            return 0;
        }
        if (feed.getType() == 200) {
            // A feed with neither a resource nor a first page returns 1, the same code as an image
            // that already has its page.
            if (feed.getResource() == null && feed.getFirstPage() == null) {
                return 1;
            }

            // Reaching this line means a first page exists but there is no resource, and that case
            // returns 0.
            if (feed.getResource() == null) {
                return 0;
            }

            Attachment resource = feed.getResource();

            int status = resource.getStatus();
            int pagesCount = 0;
            // The extension comes from the resource name and chooses among three branches: image
            // extension, document file, or anything else.
            String pageFormat = MimeTypeResolver.getExtension(resource.getName());

            if (MimeTypeResolver.isImageExtension(pageFormat)) {
                // For images, having a first page, or a page count of 0, ends at 1 before the
                // status is looked at.
                if (feed.getFirstPage() != null || feed.getPagesCount() == 0) {
                    return 1;
                }

                // Example: an image with no first page, getPagesCount 3 and status 10 returns 2;
                // the same feed with status 40 falls through to 6.
                if (feed.getFirstPage() == null && 40 != status) {
                    return 2;
                }

                return 6;
            } else if (MimeTypeResolver.isDocumentFile(resource.getName())) {
                // For documents, status 40 gives 6. Statuses 20 and 30 give 5 only when the page
                // count is positive and equals the size of getPages(); any other status gives 4.
                // Example: status 30, getPagesCount 5 and three loaded pages give 4, and once all
                // five pages are loaded the result is 5.
                if (40 == status) {
                    return 6;
                } else if (30 == status || 20 == status) {
                    pagesCount = feed.getPagesCount();
                    if (pagesCount <= 0 || pagesCount != feed.getPages().size()) {
                        return 4;
                    }

                    return 5;
                }

                return 4;
            } else if (resource.getContentLength() == 0L) {
                return 4;
            } else {
                return 5;
            }

        }
        return 0;
    }

    /**
     * Chooses only the subject text by feed type, not the full sentence that buildActivityMessage
     * builds. Any type not listed falls to the actor's display name.
     */
    public static String getSummaryText(Feed feed) {
        if (feed == null) {
            return "";
        }
        String s = "";
        BoardMember who;
        BoardMember user;
        switch (feed.getType()) {
            case 500:
                who = feed.getActor();
                user = feed.getFirstEffectedUser();
                // Type 500: when both actor and first affected user exist and their user ids
                // differ, the actor's display name is used. When either is missing or the ids
                // match, the joined invitee names are used. StringUtils.equals is null-safe, so
                // two null ids count as equal. Example: actor u1 with affected user u2 gives the
                // actor name; u1 with u1 gives the invitee list.
                if (who != null && user != null && !org.apache.commons.lang3.StringUtils.equals(who.getUserId(), user.getUserId())) {
                    s = getEntityText(feed);
                } else {
                    List<String> users = getInviteeNames(feed);
                    // Joining an empty invitee list gives "", which then passes through the final
                    // emptiness check unchanged.
                    String e = org.apache.commons.lang3.StringUtils.join(users, ", ");
                    s = e;
                }
                break;
            case 501:
                // Type 501 names the first affected user: email or phone users give getEmail,
                // others their display name. With no affected user it uses the actor's display
                // name.
                user = feed.getFirstEffectedUser();
                if (user != null) {
                    if (user.isEmailUser() || user.isPhoneUser()) {
                        s = user.getEmail();
                    } else {
                        s = NameUtils.getDisplayName(user);
                    }
                } else {
                    s = getEntityText(feed);
                }
                break;
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
                who = feed.getActor();
                // Types 502 to 506 show the actor's email only for email or phone actors; every
                // other actor, including a null one, goes through getEntityText.
                if (who != null && (who.isEmailUser() || who.isPhoneUser())) {
                    s = who.getEmail();
                } else {
                    s = getEntityText(feed);
                }
                break;

            case 610:
                BinderTodo todo = feed.getTodo();
                if (todo != null) {
                    s = String.format("\"%s\"", todo.getName());
                } else {
                    s = "\"\"";
                }
                break;

            default:
                s = getEntityText(feed);
                break;
        }
        // Any null that a getter produced in the branches above is returned as "".
        if (TextUtils.isEmpty(s)) {
            return "";
        }

        return s;
    }

    /**
     * Unlike isLinkEntity, the first page is read only when the feed type or the pinned content
     * type is 200; every other feed gives false even if its first page has type 60.
     */
    public static boolean isLinkAttachment(Feed feed) {
        if (feed == null) {
            return false;
        }
        BinderPage page = null;
        if (feed.getType() == 200
                || feed.getPinnedContentType() == 200) {
            page = feed.getFirstPage();
        }

        if (page != null && page.getPageType() == 60) {
            return true;
        }
        return false;
    }

    public static String getLinkUrl(Feed feed) {
        // Accepts types 200 and 260, on either the feed itself or its pinned content; other types
        // return "" without reading pages. The feed must not be null.
        if (feed.getType() != 200 && feed.getPinnedContentType() != 200
                && feed.getType() != 260 && feed.getPinnedContentType() != 260) {
            return "";
        }
        BinderPage page = feed.getFirstPage();
        // Only a page of type 60 yields its URL; a missing page or any other page type gives "".
        if (page != null && page.getPageType() == 60) {

            return page.getUrl();
        }
        return "";
    }

    /**
     * Uses the same type gate as getLinkUrl. Its only caller is getPreviewText, so a link page on
     * a feed outside types 200 and 260 previews as "".
     */
    private static String getLinkTitle(Feed feed) {
        if (feed.getType() != 200 && feed.getPinnedContentType() != 200
                && feed.getType() != 260 && feed.getPinnedContentType() != 260) {
            return "";
        }


        BinderPage page = feed.getFirstPage();
        if (page != null && page.getPageType() == 60) {
            // Falls back from the page's display name to the name of its page type, so a link page
            // with an empty name still gets a title.
            String title = BinderItemUtils.getDisplayName((Entity) page);
            if (TextUtils.isEmpty(title)) {
                title = BinderItemUtils.getTypeName(page);
            }
            return title;
        }
        return "";

    }

    /**
     * Reaches the last feed the same way as getItemText but returns the full activity sentence; a
     * missing inner board or feed gives "".
     */
    public static String getFeedMessage(UserBoard needUpdate) {
        Thumbnail it = needUpdate.getInnerBoard();
        if (it == null) {
            return "";
        }
        Feed feed = it.getLastFeed();
        if (feed == null) {
            return "";
        }

        String message = buildActivityMessage(feed);
        return message;
    }

    /**
     * Maps the feed type to a localized sentence with SdkDelegate.getFormattedString, filling the
     * placeholders with the actor's display name and type-specific details. Type 0 returns "" at
     * once. Types 271, 1000 and 1010, and branches whose inner condition fails, leave the message
     * "". Types with no case get the Update_app_to_view_this_message text.
     */
    public static String buildActivityMessage(Feed feed) {
        // Reads the board's UserBoard before the type check, so feed.getBoard() must be non-null
        // on every call. Only types 1100 and 1110 use it, as the binder display name.
        UserBoard binder = feed.getBoard().getUserBoard();
        String message = "";
        int type = feed.getType();
        if (type == 0) {
            return "";
        }
        // The actor name is computed once for all branches, including those whose strings never
        // use it.
        String actorName = getEntityText(feed);
        switch (type) {
            case 100:
                message = SdkDelegate.getFormattedString(R.string.user_started_this_conversation, new Object[]{actorName});
                break;
            case 101:
                message = SdkDelegate.getFormattedString(R.string.x_renamed_this_binder_to, new Object[]{actorName, feed.getBoardName()});
                break;
            case 102:
                FeedItem comment = feed.getBoardComment();
                if (comment != null) {
                    // A comment with media, or with a positive media duration, uses the BAM string
                    // with only the actor. Otherwise the formatted comment text is used, falling
                    // back to the raw text when formatting gives an empty string. A null comment
                    // leaves the message "".
                    if (comment.hasMedia() || comment.getMediaDuration() > 0L) {
                        message = SdkDelegate.getFormattedString(R.string.BAM, new Object[]{actorName});
                    } else {
                        String comment_text = CommentFormatter.format(comment);
                        if (TextUtils.isEmpty(comment_text)) {
                            comment_text = comment.getText();
                        }
                        message = SdkDelegate.getFormattedString(R.string.xxx_said, new Object[]{actorName, comment_text});
                    }
                }
                break;
            case 200:
            case 201:
                feed.getFileName();
                // For types 200 and 201 the first page's type picks the string, for example page
                // type 40 gives added_an_audio. Unlisted page types and a missing page both give
                // added_a_file.
                BinderPage page = feed.getFirstPage();
                if (page != null) {
                    switch (page.getPageType()) {
                        case 0:
                            message = SdkDelegate.getFormattedString(R.string.added_a_whiteboard, new Object[]{actorName});
                            break;
                        case 10:
                            message = SdkDelegate.getFormattedString(R.string.added_a_photo, new Object[]{actorName});
                            break;
                        case 20:
                            message = SdkDelegate.getFormattedString(R.string.added_a_note, new Object[]{actorName});
                            break;
                        case 30:
                            message = SdkDelegate.getFormattedString(R.string.added_a_video, new Object[]{actorName});
                            break;
                        case 40:
                            message = SdkDelegate.getFormattedString(R.string.added_an_audio, new Object[]{actorName});
                            break;
                        case 60:
                            message = SdkDelegate.getFormattedString(R.string.added_a_link, new Object[]{actorName});
                            break;
                        case 70:
                            message = SdkDelegate.getFormattedString(R.string.recorded_a_video_clip, new Object[]{actorName});
                            break;
                        case 90:
                            message = SdkDelegate.getFormattedString(R.string.shared_you_a_location, new Object[]{actorName});
                            break;
                        default:
                            message = SdkDelegate.getFormattedString(R.string.added_a_file, new Object[]{actorName});
                            break;
                    }
                } else {
                    message = SdkDelegate.getFormattedString(R.string.added_a_file, new Object[]{actorName});
                }
                break;
            case 270:
            case 1202:
                // Types 270 and 1202 use the variant that includes the raw file name when that
                // name is non-empty, and the shorter variant otherwise.
                String oldname = feed.getRawFileName();
                if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) oldname)) {
                    message = SdkDelegate.getFormattedString(R.string.x_renamed_a_file_, new Object[]{actorName, oldname});
                } else {
                    message = SdkDelegate.getFormattedString(R.string.x_renamed_a_file, new Object[]{actorName});
                }
                break;
            case 271:
                break;
            case 272:
                // Type 272 follows the same pattern with getFileName.
                String movedName = feed.getFileName();
                if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) movedName)) {
                    message = SdkDelegate.getFormattedString(R.string.x_moved_a_file_, new Object[]{actorName, movedName});
                } else {
                    message = SdkDelegate.getFormattedString(R.string.x_moved_a_file, new Object[]{actorName});
                }
                break;

            case 500:
                BoardMember who = feed.getActor();
                BoardMember user = feed.getFirstEffectedUser();
                // Missing actor or affected user, or matching user ids, gives x_joined. Otherwise
                // an affected user of type 100 gives Msg_Add_Bot with getEntityPlainText, and any
                // other user gives the joined invitee names. Example: actor u1 adding two users
                // shown as N1 and N2 passes "N1, N2" as the second argument.
                if (who == null || user == null || org.apache.commons.lang3.StringUtils.equals(who.getUserId(), user.getUserId())) {
                    message = SdkDelegate.getFormattedString(R.string.x_joined, new Object[]{actorName});
                } else {
                    if (user.getUserType() == 100) {
                        message = SdkDelegate.getFormattedString(R.string.Msg_Add_Bot, new Object[]{actorName, getEntityPlainText(feed)});
                    } else {
                        List<String> users = getInviteeNames(feed);
                        String e = org.apache.commons.lang3.StringUtils.join(users, ", ");
                        message = SdkDelegate.getFormattedString(R.string.Msg_Invite_Binder_Member, new Object[]{actorName, e});
                    }
                }
                break;
            case 501:
                message = SdkDelegate.getFormattedString(R.string.x_left, new Object[]{actorName});
                break;
            case 502:
                // Type 502 joins every invitee name; an empty list gives "" in the second
                // placeholder.
                List<String> emails = getInviteeNames(feed);
                message = SdkDelegate.getFormattedString(R.string.x_invite_binder_member, new Object[]{actorName, org.apache.commons.lang3.StringUtils.join(emails, ", ")});
                break;
            case 503:
                message = SdkDelegate.getFormattedString(R.string.x_declined_to_join, new Object[]{actorName});
                break;
            case 504:
                message = SdkDelegate.getFormattedString(R.string.Msg_cancle_invitation, new Object[]{actorName, getFirstMemberName(feed)});
                break;
            case 505:
                message = SdkDelegate.getFormattedString(R.string.x_remove_binder_member, new Object[]{actorName, getFirstMemberName(feed)});
                break;
            case 506:
                BoardMember changedUser = feed.getFirstEffectedUser();
                // With no affected user, or one that is neither viewer nor editor, the generic
                // x_changed_role string is used. Editors choose between the delegate and editor
                // strings by isOwnerDelegate. In every case the name shown comes from
                // getFirstMemberName, not from changedUser.
                if (changedUser == null) {
                    message = SdkDelegate.getFormattedString(R.string.x_changed_role, new Object[]{actorName, getFirstMemberName(feed)});
                } else {
                    if (changedUser.isViewer()) {
                        message = SdkDelegate.getFormattedString(R.string.x_changed_role_to_viewer, new Object[]{actorName, getFirstMemberName(feed)});
                    } else if (changedUser.isEditor()) {
                        int roleTextId = changedUser.isOwnerDelegate() ? R.string.x_changed_role_to_delegate : R.string.x_changed_role_to_editor;
                        message = SdkDelegate.getFormattedString(roleTextId, new Object[]{actorName, getFirstMemberName(feed)});
                    } else {
                        message = SdkDelegate.getFormattedString(R.string.x_changed_role, new Object[]{actorName, getFirstMemberName(feed)});
                    }

                }
                break;
            case 602:
                message = SdkDelegate.getFormattedString(R.string.updated_a_to_do, new Object[]{actorName});
                break;
            case 603:
            case 628:
            case 742:
                message = SdkDelegate.getFormattedString(R.string.deleted_a_to_do, new Object[]{actorName});
                break;
            case 604:
            case 624:
                // The assignee comes from the activity flow when one exists and from the first
                // affected user otherwise. A null assignee or an empty id gives the
                // removed-assignee string; isMyself picks the "to you" variant.
                BinderFlow activityFlow = feed.getFeedActivityFlow();
                BoardMember whos = null;
                if (activityFlow != null) {
                    whos = activityFlow.getAssignee();
                } else {
                    whos = feed.getFirstEffectedUser();
                }
                if (whos == null || TextUtils.isEmpty(whos.getId())) {
                    message = SdkDelegate.getFormattedString(R.string.removed_the_assignee_from_a_todo, new Object[]{actorName});
                } else {
                    boolean flag = whos.isMyself();
                    if (flag) {
                        message = SdkDelegate.getFormattedString(R.string.assigned_a_to_do_to_you, new Object[]{actorName});
                    } else {
                        message = SdkDelegate.getFormattedString(R.string.assigned_a_to_do_to, new Object[]{actorName, NameUtils.getDisplayName(whos)});
                    }
                }
                break;
            case 605:
            case 635:
            case 636:
            case 637:
            case 260:
            case 630:
            case 632:
                // commentOf handles exactly these seven types, so itemObject is null only when the
                // feed carries no such comment, and the message then stays "". Deleted comments
                // report a deletion. Media comments show the voice message label in place of their
                // text.
                FeedItem itemObject = commentOf(feed);
                if (itemObject == null) {
                    break;
                }
                if (itemObject.isDeleted()) {
                    message = SdkDelegate.getFormattedString(R.string.deleted_a_message_, new Object[]{actorName});
                    break;
                }
                if (itemObject.hasMedia() || itemObject.getMediaDuration() > 0L) {
                    message = SdkDelegate.getFormattedString(R.string.commented, new Object[]{actorName, SdkDelegate.getString(R.string.feed_board_comment_voice_message)});
                } else {
                    String commentFormat = CommentFormatter.format(itemObject);
                    message = SdkDelegate.getFormattedString(R.string.commented, new Object[]{actorName, commentFormat});
                }
                break;
            case 606:
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647:
                Entity ref = null;
                String refName = null;
                if (feed.getType() == 606) {
                    ref = feed.getFlowReference();
                } else {
                    ref = feed.getTodoReference();
                }
                if (ref != null) {
                    if (ref instanceof ReferenceFiles) {
                        refName = ReferenceFileNameUtil.getName((ReferenceFiles) ref);
                    } else if (ref instanceof TaskReference) {
                        refName = FileUtils.getReferenceNames((TaskReference) ref);
                    }
                }

                if (feed.isFlowAttachmentDeleted() || feed.isTodoAttachmentDeleted()) {
                    message = SdkDelegate.getFormattedString(R.string.x_removed_an_attachment_file_name, new Object[]{actorName, refName});
                } else {
                    message = feed.getType() == 606
                            ? SdkDelegate.getFormattedString(R.string.TATM, new Object[]{actorName})
                            : SdkDelegate.getFormattedString(R.string.Msg_Add_File, new Object[]{actorName, refName});
                }
                break;
            case 607:
            case 622:
                message = SdkDelegate.getFormattedString(R.string.set_due_date_to_a_to_do, new Object[]{actorName});
                break;
            case 608:
            case 625:
                message = SdkDelegate.getFormattedString(R.string.completed_a_to_do, new Object[]{actorName});
                break;
            case 609:
            case 626:
                message = SdkDelegate.getFormattedString(R.string.reopened_a_to_do, new Object[]{actorName});
                break;
            case 610:
            case 623:
                BinderTodo todo = feed.getTodo();
                if (todo != null) {
                    message = SdkDelegate.getFormattedString(R.string.To_do_due_today, new Object[]{todo.getName()});
                } else {
                    message = SdkDelegate.getFormattedString(R.string.To_do_due_today, new Object[]{""});
                }
                break;
            case 627:
            case 600:
            case 740:
                message = SdkDelegate.getFormattedString(R.string.added_a_to_do, new Object[]{actorName});
                break;
            case 650:
            case 651:
            case 652:
            case 656:
            case 657:
                message = SdkDelegate.getFormattedString(R.string.x_added_a_checklist, new Object[]{actorName});
                break;
            case 700:
                // Folder events pass getFolderName as it is, with no fallback when it is empty.
                String folderName = feed.getFolderName();
                message = SdkDelegate.getFormattedString(R.string.x_created_a_folder_, new Object[]{actorName, folderName});
                break;
            case 701:
                String newFolderName = feed.getFolderName();
                message = SdkDelegate.getFormattedString(R.string.x_renamed_a_folder_to, new Object[]{actorName, newFolderName});
                break;
            case 702:
            case 703:
                String deletedFolderName = feed.getFolderName();
                message = SdkDelegate.getFormattedString(R.string.x_deleted_a_folder_, new Object[]{actorName, deletedFolderName});
                break;
            case 720:
            case 721:
            case 722:
            case 724:
            case 726:
                message = SdkDelegate.getFormattedString(R.string.x_created_a_clip, new Object[]{actorName});
                break;
            case 800:
                // Meeting events pass getMeetTopic as the second argument; type 804 passes only
                // the topic.
                message = SdkDelegate.getFormattedString(R.string.Msg_Schedule_to_Invite, new Object[]{actorName, feed.getMeetTopic()});
                break;
            case 801:
                message = SdkDelegate.getFormattedString(R.string.Msg_Reschedule, new Object[]{actorName, feed.getMeetTopic()});
                break;
            case 802:
                message = SdkDelegate.getFormattedString(R.string.Msg_Meet_Now_to_Started, new Object[]{actorName, feed.getMeetTopic()});
                break;
            case 803:
                message = SdkDelegate.getFormattedString(R.string.Msg_Meet_Now_to_Ended, new Object[]{actorName, feed.getMeetTopic()});
                break;
            case 804:
                message = SdkDelegate.getFormattedString(R.string.Msg_Recording_Ready, new Object[]{feed.getMeetTopic()});
                break;
            case 805:
                message = SdkDelegate.getFormattedString(R.string.canceled_Meet, new Object[]{actorName, feed.getMeetTopic()});
                break;
            case 806:
                message = SdkDelegate.getFormattedString(R.string.updated_Meet_name, new Object[]{actorName, feed.getMeetTopic()});
                break;
            case 1200:
                // The signature status picks the text: 0 reports a signing only when the signee
                // has submitted, otherwise "". 20 gives SFM. 30 gives Msg_Sign_Now for self-sign
                // feeds and Msg_Sign_Completed with the file path otherwise. 40 gives the declined
                // string. Any other status leaves "".
                SignatureFile signature = feed.getSignatureFile();
                String fileNames = SignatureUtils.getSignaturePath(feed);
                int status = signature.getStatus();
                switch (status) {
                    case 0:
                        if (feed.getSignatureSignee().isSubmitted()) {
                            message = SdkDelegate.getFormattedString(R.string.signed_a_document_file_name, new Object[]{actorName, fileNames});
                        }
                        break;
                    case 20:
                        message = SdkDelegate.getFormattedString(R.string.SFM, new Object[]{actorName});
                        break;
                    case 30:
                        if (feed.isFeedSelfSign()) {
                            message = SdkDelegate.getFormattedString(R.string.Msg_Sign_Now, new Object[]{actorName});
                        } else {
                            message = SdkDelegate.getFormattedString(R.string.Msg_Sign_Completed, new Object[]{fileNames});
                        }
                        break;
                    case 40:
                        message = SdkDelegate.getFormattedString(R.string.declined_to_sign_a_document_file_name, new Object[]{actorName});
                        break;
                }

                break;
            case 1201:
                String fileNAme = SignatureUtils.getSignaturePath(feed);
                message = SdkDelegate.getFormattedString(R.string.deleted, new Object[]{actorName, fileNAme});
                break;
            case 1220:
                message = SdkDelegate.getFormattedString(R.string.Added_Transaction, new Object[]{actorName});
                break;
            case 1221:
                message = SdkDelegate.getFormattedString(R.string.Last_Feed_Deleted_Transaction, new Object[]{actorName});
                break;
            case 1222:
                // A type 1222 feed is described only when it has a transaction that is not in
                // progress or has no steps. The text is then the display status's "text" field,
                // and optString gives "" when that field is absent. In every other case the
                // message stays "".
                if (feed.getTransaction() != null) {
                    List<Workflow.WorkflowStep> steps = feed.getTransactionSteps();
                    if (!feed.isTransactionInProgress() || steps == null) {
                        JSONObject displayStatus = feed.getDisplayStatus();
                        if (displayStatus != null) {
                            message = SdkDelegate.getFormattedString(R.string.Transaction_Updated, new Object[]{displayStatus.optString("text")});
                        }
                    }
                }
                break;
            case 104:
                message = SdkDelegate.getFormattedString(R.string.deleted_a_message_, new Object[]{actorName});
                break;
            case 230:
                message = SdkDelegate.getFormattedString(R.string.Msg_Annotate_File, new Object[]{actorName});
                break;
            case 240:
                message = SdkDelegate.getFormattedString(R.string.updated_a_Note, new Object[]{actorName});
                break;
            case 250:
                // A count above 1 uses the plural string with the count; 0 or 1 uses the singular
                // string.
                int count = feed.getFilesCount();
                if (count > 1) {
                    message = SdkDelegate.getFormattedString(R.string.deleted_n_files, new Object[]{actorName, count});
                } else {
                    message = SdkDelegate.getFormattedString(R.string.deleted_a_file, new Object[]{actorName});
                }
                break;
            case 300:
                message = SdkDelegate.getFormattedString(R.string.x_sent_an_email, new Object[]{actorName});
                break;
            case 900:
                // These pin strings take no actor. Pinned content type 102 is a message, a first
                // page of type 60 is a link, and everything else is a file.
                if (feed.getPinnedContentType() == 102) {
                    message = SdkDelegate.getString(R.string.Pinned_a_message);
                } else if (isLinkEntity(feed)) {
                    message = SdkDelegate.getString(R.string.Pinned_a_link);
                } else {
                    message = SdkDelegate.getString(R.string.Pinned_a_file);
                }
                break;
            case 1000:
            case 1010:
                break;
            case 1100:
                // The invitee names and the requester name are computed before the status switch.
                // A missing owner delegate or an empty name gives "". Status 10 leaves the
                // requester out of the sentence, and any status other than 10, 20 or 30 leaves "".
                final String invitedMembers = org.apache.commons.lang3.StringUtils.join(getMemberNames(feed), ", ");
                BoardMember requester = feed.getOwnerDelegate();
                String requestName = null;
                if (requester != null) {
                    requestName = NameUtils.getName((Member) requester);
                }
                if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) requestName)) {
                    requestName = "";
                }

                switch (feed.getStatus()) {
                    case 10:
                        message = SdkDelegate.getFormattedString(R.string.FR_invite_waiting_approval, new Object[]{actorName, invitedMembers, BinderUtils.getDisplayName(binder)});
                        break;
                    case 20:
                        message = SdkDelegate.getFormattedString(R.string.FR_invite_approved, new Object[]{actorName, invitedMembers, BinderUtils.getDisplayName(binder), requestName});
                        break;
                    case 30:
                        message = SdkDelegate.getFormattedString(R.string.FR_invite_rejected, new Object[]{actorName, invitedMembers, BinderUtils.getDisplayName(binder), requestName});
                        break;
                }
                break;
            case 1110:
                String userName = getFirstMemberName(feed);
                message = SdkDelegate.getFormattedString(R.string.FR_Msg_remove_approval, new Object[]{actorName, userName, BinderUtils.getDisplayName(binder)});
                break;
            case 1225:
                // The response text from getTransactionResponse is shown through the same xxx_said
                // string that board comments use.
                message = SdkDelegate.getFormattedString(R.string.xxx_said, new Object[]{actorName, getTransactionResponse(feed)});
                break;
            case 1227:
                message = SdkDelegate.getString(R.string.Transaction_expired);
                break;
            default:
                // Any type without a case lands here, so a newly added type shows the update-app
                // text until it gets its own case.
                message = SdkDelegate.getString(R.string.Update_app_to_view_this_message);
                break;
        }
        return message;
    }

    /**
     * Link pages take their text from getLinkTitle. Otherwise the file is looked up in order: the
     * feed's own file, then the resource's file, then the first page's file. A non-empty file name
     * is returned as the preview.
     */
    public static String getPreviewText(Feed feed) {
        if (feed == null) {
            return "";
        }

        String previewText = null;

        BinderPage page = feed.getFirstPage();
        if (page != null && page.getPageType() == 60) {
            previewText = getLinkTitle(feed);
            // Returns directly even when getLinkTitle gives "", so a link page never falls through
            // to the file lookup below.
            return previewText;
        }
        BinderFile doc = feed.getFile();
        Attachment resource = feed.getResource();

        if (doc == null && resource != null) {
            doc = resource.getResourceFile();
        }
        if (doc == null && page != null) {
            doc = page.getFile();
        }
        if (doc == null) {
            return "";
        }
        previewText = doc.getName();
        if (!TextUtils.isEmpty(previewText)) {
            return previewText;
        }

        // When the file name is empty, only a first page of type 0 gets a fallback, the Whiteboard
        // string, matching the page type that buildActivityMessage reports as added_a_whiteboard.
        BinderPage firstPage = feed.getFirstPage();
        if (firstPage != null && firstPage.getPageType() == 0) {
            return SdkDelegate.getString(R.string.Whiteboard);
        }

        return "";

    }

    public static FeedItem commentOf(Feed feed) {
        FeedItem result = null;
        switch (feed.getType()) {
            case 102:
                result = feed.getBoardComment();
                break;
            case 260:
                result = feed.getPageComment();
                break;
            case 605:
                result = feed.getTodoComment();
                break;
            case 630:
            case 632:
            case 635:
            case 636:
            case 637:
                result = feed.getFlowComment();
                break;

        }
        return result;
    }

    public static boolean isSignedBy(Feed feed, Feed signedFeed) {
        boolean result = false;
        // signedFeed must be a type 1200 feed equal to feed, and its signature status must be 20.
        // equals is called on signedFeed, so a null feed simply gives false. Example: the same
        // feed with signature status 30 gives false.
        result = signedFeed != null && signedFeed.getType() == 1200;

        result = result && signedFeed.equals(feed);

        if (result) {
            SignatureFile signature = signedFeed.getSignatureFile();
            if (signature != null) {
                result = signature.getStatus() == 20;
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Works as an allow list of feed types; types not listed, such as 100 or 200, give false, and
     * a null feed also gives false. Type 1222 depends on the feed itself and counts only when its
     * display status is not empty.
     */
    public static boolean isDisplayableEvent(Feed feed) {
        if (feed == null) {
            return false;
        }

        final int type = feed.getType();
        if (type == 1222) {
            return !feed.isDisplayStatusEmpty();
        }

        return type == 630 || type == 632 || type == 636 || type == 635 || type == 637 || type == 640
                || type == 642 || type == 641 || type == 646 || type == 645 || type == 647 || type == 622
                || type == 623 || type == 624 || type == 625 || type == 626 || type == 627 || type == 628
                || type == 780 || type == 781 || type == 650 || type == 657 || type == 651 || type == 652
                || type == 656 || type == 660 || type == 667 || type == 661 || type == 662 || type == 666
                || type == 670 || type == 677 || type == 671 || type == 672 || type == 676 || type == 720
                || type == 721 || type == 722 || type == 724 || type == 726 || type == 230 || type == 604
                || type == 608 || type == 609 || type == 602 || type == 605 || type == 606 || type == 607
                || type == 610 || type == 802 || type == 803 || type == 806 || type == 805 || type == 801
                || type == 804 || type == 1200 || type == 1202 || type == 1225 || type == 1227 || type == 260
                || type == 262 || type == 270 || type == 240 || type == 638 || type == 102 || type == 104;

    }

    public static int getPageCount(Feed feed) {
        if (feed == null) {
            return 0;
        }
        BinderFlow fileFlow = feed.getFlow();
        BinderTodo todo = feed.getTodo();
        if (fileFlow != null) {
            if (fileFlow.getBaseObject() instanceof BinderPage) {
                BinderPage page = feed.getFirstPage();
                return page != null ? page.getPageCount() : 0;
            } else {
                return fileFlow.getPageCount();
            }
        } else if (todo != null) {
            return todo.getPageCount();
        }
        return 0;
    }

    public static boolean isFileReadOnly(Feed feed) {
        // Passes the feed's resource, which may be null, to FileDisplayUtils.isSupportedNode; the
        // feed itself must not be null.
        return FileDisplayUtils.isSupportedNode(feed.getResource());
    }

    /**
     * Finds the button the user clicked by using the first step's actions and the first action
     * log. If that button's feed_msg is non-empty it is returned; otherwise a default sentence is
     * built from the actor's name and the button's text. A null feed, missing steps or logs, or no
     * matching button gives "".
     */
    public static String getTransactionResponse(Feed feed) {
        if (feed == null)
            return "";
        List<Workflow.WorkflowStep> steps = feed.getTransactionSteps();
        if (steps == null || steps.size() <= 0)
            return "";
        Workflow.WorkflowStep step = steps.get(0);
        if (step == null)
            return "";

        List<Workflow.ActionLog> logs = feed.getTransactionStepLogs();
        if (logs == null || logs.size() <= 0)
            return "";
        Workflow.ActionLog log = logs.get(0);
        JSONArray buttons = step.getActions();
        try {
            if (buttons != null && log != null) {
                for (int i = 0; i < buttons.length(); i++) {
                    // getJSONObject throws JSONException when an entry is not an object; the catch
                    // prints the stack trace and ends the scan, so buttons after that entry are
                    // never checked and the result is "".
                    JSONObject button = buttons.getJSONObject(i);
                    // optString gives "" rather than null for a missing id, so a null click button
                    // id never matches any button. Example: a log with id b2 matches the second of
                    // buttons b1 and b2.
                    if (button != null && org.apache.commons.lang3.StringUtils.equals(log.getClickButtonId(), button.optString("id"))) {
                        String feedMessage = button.optString("feed_msg");
                        if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) feedMessage)) {
                            return feedMessage;
                        } else {
                            String feedText = SdkDelegate.getFormattedString(R.string.Default_Transaction_Button_Clicked, new Object[]{NameUtils.getName((Member) feed.getActor()), button.optString("text", "")});
                            return feedText;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    /** The display name of who did what the feed tells. */
    public static String getActorName(Feed feed) {
        return feed == null ? "" : getEntityText(feed);
    }

    /** The sentence that tells the feed, e.g. a renamed binder. */
    public static String getContent(Feed feed) {
        // The null check comes first because buildActivityMessage calls feed.getBoard() on its
        // first line.
        return feed == null ? "" : buildActivityMessage(feed);
    }

    /**
     * Whether the feed's file shows as text, in a row of its own rather than as pages: its
     * resource is of a kind that the app shows read-only.
     */
    public static boolean isTextFile(Feed feed) {
        // Short-circuits on null, because isFileReadOnly reads feed.getResource() without checking
        // the feed.
        return feed != null && isFileReadOnly(feed);
    }
}
