package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.View;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.Feed2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.model.entity.Todo3;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderItemUtils;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.FeedMessageUtils;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import java.util.List;
import java.util.regex.Pattern;

public class FeedAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener,
        View.OnLongClickListener {

    enum ContentType {QUOTE, FILE, MEET, TODO, TRANSACTION}

    private final static String TAG;
    public static Pattern pattern;
    protected FeedCallback feedSource;
    private Context context2;
    private int mFirstPosition = 0;
    private int messageTextColor = 0;
    private int iconColor = 0;
    private int activityTintColor = 0;
    private int outgoingNameColor = 0;
    private int defaultColor = 0;
    private int incomingLinkColor = 0;
    private int defaultIconColor = 0;
    private int activityDoneColor = 0;
    private int activityOpenColor = 0;
    private int incomingMetaColor = 0;

    /**
     * Binds a pinned-content row. Types 102 and 200 and link attachments each fill the title and
     * subtitle differently, and any other type leaves the common parts hidden.
     */
    private void bindPin(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder == null || feed == null) {
            Log.e(TAG, "setFeedPin(), holder = " + holder + ", feed = " + feed);
            return;
        }

        Feed feedObject = feed.getFeed();
        if (feedObject == null) {
            Log.e(TAG, "setFeedPin(), feedObject is null");
            return;
        }

        if (holder.timeLabel != null) {
            holder.timeLabel.setTag(feed);
        }
        if (holder.contentLayout != null) {
            holder.contentLayout.setTag(feed);
        }

        // Every optional part is hidden first, and each pin type then shows only its own parts.
        // Otherwise a recycled row would keep views from its earlier pin type.
        int pinType = feedObject.getPinnedContentType();
        if (holder.subtitleLabel != null) {
            holder.subtitleLabel.setVisibility(View.GONE);
        }
        if (holder.bubbleContainer != null) {
            holder.bubbleContainer.setVisibility(View.GONE);
        }
        if (holder.attachmentContainer != null) {
            holder.attachmentContainer.setVisibility(View.GONE);
        }
        if (holder.dateLabel != null) {
            holder.dateLabel.setVisibility(View.GONE);
        }

        // 102: pinned message, 200: pinned file
        if (pinType == 102) {
            if (holder.titleLabel != null) {
                holder.titleLabel.setText(R.string.Pinned_a_message);
            }
            FeedItem comment = feedObject.getBoardComment();
            if (comment != null) {
                if (comment.hasMedia()) {
                    if (holder.bubbleContainer != null) {
                        holder.bubbleContainer.setVisibility(View.VISIBLE);
                    }
                    if (holder.flowView != null) {
                        holder.flowView.bind(feed);
                    }
                } else {
                    if (holder.dateLabel != null) {
                        holder.dateLabel.setVisibility(View.VISIBLE);
                        // Text comments are shown in double quotes. Comments with media are drawn
                        // by the flow view instead.
                        holder.dateLabel.setText(String.format("\"%s\"", comment.getText()));
                    }
                }

                String authorName = NameUtils.getDisplayName(comment.getActor());
                if (authorName == null) {
                    authorName = "";
                }
                // The user's time-format flags are combined with date and time, so both always
                // appear.
                String timeDate = DateUtils.formatDateTime(getContext(), comment.getUpdatedTime(),
                        AppUtils.getTimeFormatFlags(getContext())
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
                if (holder.subtitleLabel != null) {
                    holder.subtitleLabel.setVisibility(View.VISIBLE);
                    // The subtitle reads "author・date time", joined by the katakana middle dot. A
                    // missing author name becomes empty so the separator still appears.
                    holder.subtitleLabel.setText(String.format("%s\u30FB%s", authorName, timeDate));
                }
            }
        } else if (FeedMessageUtils.isLinkAttachment(feedObject)) {
            if (holder.titleLabel != null) {
                holder.titleLabel.setText(R.string.Pinned_a_link);
            }
            if (holder.subtitleLabel != null) {
                holder.subtitleLabel.setVisibility(View.VISIBLE);
                holder.subtitleLabel.setText(FeedMessageUtils.getLinkUrl(feedObject));
            }
        } else if (pinType == 200) {
            if (holder.titleLabel != null) {
                holder.titleLabel.setText(R.string.Pinned_a_file);
            }

            String subtitle = null;
            Page2 page = feedObject.getFirstPage();
            Attachment attachment = feedObject.getResource();
            if (attachment != null) {
                subtitle = attachment.getResourceName();
            }

            if (holder.subtitleLabel != null) {
                holder.subtitleLabel.setVisibility(View.VISIBLE);

                // The attachment's resource name is preferred, and the first page's name is used
                // only when that is empty.
                if (!TextUtils.isEmpty(subtitle)) {
                    holder.subtitleLabel.setText(subtitle);
                } else if (page != null) {
                    holder.subtitleLabel.setText(page.getName());
                }
            }
            // The thumbnail area is shown only when a first page exists.
            if (page != null) {
                if (holder.attachmentContainer != null) {
                    holder.attachmentContainer.setVisibility(View.VISIBLE);
                }
                ImageLoader.loadPageThumbnail(page, holder.pinIcon);
            }
        }
    }

    private void bindMembers(ViewHolder holder, DecoratedFeed feed) {
        if (holder == null || feed == null) {
            Log.e(TAG, "setFeedPin(), holder = " + holder + ", feed = " + feed);
            return;
        }

        // Without a board, the whole reply area is hidden and nothing else is bound.
        Binder board = feed.getFeed().getBoard();
        if (board == null) {
            if (holder.replyContainer != null) {
                holder.replyContainer.setVisibility(View.GONE);
            }
        } else {
            if (holder.replyContainer != null) {
                holder.replyContainer.setVisibility(View.VISIBLE);
            }

            if (holder.pageNumber != null) {
                holder.pageNumber.setText(BinderUtils.getDisplayName(feed.getFeed()));
            }

            // An empty board description falls back to the subtitle from the feed source.
            String ratingLabelName = feed.getFeed().getBoard().getDescription();
            if (holder.ratingLabel != null) {
                if (TextUtils.isEmpty(ratingLabelName)) {
                    ratingLabelName = getAssigneeName(feed);
                }
                holder.ratingLabel.setText(ratingLabelName);
            }
            if (holder.ownerLabel != null) {
                // The member count both selects the plural form and fills its placeholder.
                holder.ownerLabel.setText(context2.getResources().getQuantityString(
                        R.plurals.members, board.getMembersCount(), board.getMembersCount()));
                // The member count is hidden in selectable mode.
                holder.ownerLabel.setVisibility(feedSource.isSelectable() ? View.GONE : View.VISIBLE);
            }
            if (holder.pageTitle != null) {
                holder.pageTitle.setText("+ " + context2.getString(R.string.Invite).toUpperCase());
            }

            // In selectable mode the invite action is always hidden. Otherwise, with the flag on
            // it shows only for locked boards, and with the flag off only for conversations.
            if (holder.pageTitle != null) {
                if (feedSource.isSelectable()) {
                    holder.pageTitle.setVisibility(View.GONE);
                } else {
                    if (FeatureFlags.getInstance().isEnabled(R.bool.enable_invite_members_for_all)) {
                        holder.pageTitle.setVisibility(board.isLocked() ? View.VISIBLE : View.GONE);
                    } else {
                        holder.pageTitle.setVisibility(board == null || !board.isConversation() ? View.GONE : View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Returns null for a null feed; otherwise the feed source supplies the name.
     */
    private String getAssigneeName(DecoratedFeed feed) {
        if (feed == null)
            return null;

        return feedSource.getSubtitle(feed.getFeed());
    }

    private void bindFile(ViewHolder holder, DecoratedFeed feed, Context context) {
        Todo3 todo = feed.getFeed().getTodo();
        if (todo != null)
            bindTodoText(holder, feed, todo.getName(), todo.isCompleted());
    }

    /**
     * Nothing is bound when the feed has no flow.
     */
    private void bindNote(ViewHolder holder, DecoratedFeed feedObj, Context context) {
        Feed2 flow = feedObj.getFeed().getFlow();
        if (flow != null)
            bindTodoText(holder, feedObj, flow.getName(), flow.isCompleted());
    }

    private void bindTodoText(ViewHolder holder, DecoratedFeed feed, String title,
                              boolean complete) {
        if (feed == null || holder == null)
            return;

        boolean disableIcon = false;
        boolean showIcons = false;

        // Rows are recycled, so the strikethrough paint flag a completed row left on this label is
        // cleared before anything else is drawn.
        if (holder.thumbLabel != null)
            holder.thumbLabel.getPaint().setFlags(holder.thumbLabel.getPaint().getFlags() & ~(Paint.STRIKE_THRU_TEXT_FLAG));

        int messageColor;
        int activeIconColor;
        int linkColor;
        int activeIconNoColor;
        int disabledIconNoColor;
        // Locked and unlocked feeds take separate palettes. A value of 0 means unset, and the
        // fallbacks further down then use resource colors instead.
        if (feed.isLocked()) {
            messageColor = mFirstPosition;
            activeIconColor = messageTextColor;
            linkColor = outgoingNameColor;
            activeIconNoColor = iconColor;
            disabledIconNoColor = iconColor;
        } else {
            messageColor = defaultColor;
            activeIconColor = incomingLinkColor;
            linkColor = activityOpenColor;
            activeIconNoColor = defaultIconColor;
            disabledIconNoColor = defaultIconColor;
        }

        String todoTitle = title;
        SpannableStringBuilder spannableStringBuilder = null;
        int type = feed.getFeedType();

        // Newlines are removed so the title is one run that indexOf can find in the final text.
        // The plain row below still shows the raw title.
        todoTitle = todoTitle.replaceAll("\n", "");
        String text = " [TODOICON] " + todoTitle;

        // For these types the title also gets a strikethrough span further down.
        if (type == 608 || type == 625) {
            text = context2.getString(R.string.Completed_x, text);
            disableIcon = true;
        } else if (type == 609 || type == 626) {
            text = context2.getString(R.string.Reopened_x, text);
        } else if (type == 624) {
            // Type 624 reads the assignee from the activity flow rather than the affected users. A
            // null assignee reads as a removal.
            BoardMember inviteFlowAssignee = feed.getFeed().getFeedActivityFlow().getAssignee();
            if (inviteFlowAssignee == null) {
                text = SdkDelegate.getString(R.string.Removed_the_assignee_x, new Object[]{text});
            } else if (inviteFlowAssignee.isMyself()) {
                text = SdkDelegate.getString(R.string.Assigned_to_you, new Object[]{text});
            } else {
                text = SdkDelegate.getString(R.string.Assigned_to_x_x, new Object[]{NameUtils.getDisplayName(inviteFlowAssignee), text});
            }
        } else if (type == 604) {
            // An assignee with an empty full name is treated the same as no assignee, and the row
            // reads as a removal.
            BoardMember assignee = feed.getFeed().getFirstEffectedUser();
            if (assignee != null && !TextUtils.isEmpty(assignee.getFullName())) {
                if (assignee.isMyself())
                    text = SdkDelegate.getString(R.string.Assigned_to_you, new Object[]{text});
                else
                    text = SdkDelegate.getString(R.string.Assigned_to_x_x, new Object[]{NameUtils.getDisplayName(assignee), text});
            } else {
                text = SdkDelegate.getString(R.string.Removed_the_assignee_x, new Object[]{text});
            }
        } else if (type == 650 || type == 651 || type == 652 || type == 657 || type == 656) {
            text = SdkDelegate.getString(R.string.Added_a_checklist, new Object[]{text});
        } else if (type == 780) {
            text = SdkDelegate.getString(R.string.Updated_title_x, new Object[]{text});
        } else if (type == 781) {
            text = SdkDelegate.getString(R.string.Updated_description_x, new Object[]{text});
        } else if (type == 602) {
            text = (SdkDelegate.getString(R.string.Updated_x, new Object[]{text}));
        } else {
            // plain todo row: the check icon is shown instead of a sentence
            if (holder.thumbIcon != null) {
                holder.thumbIcon.setVisibility(View.VISIBLE);
            }

            if (holder.thumbLabel != null && holder.thumbIcon != null) {
                holder.thumbLabel.setText(title);
                holder.thumbLabel.getPaint().setFlags(complete
                        ? (holder.thumbLabel.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG)
                        : (holder.thumbLabel.getPaint().getFlags() & ~(Paint.STRIKE_THRU_TEXT_FLAG)));
                if (complete) {
                    holder.thumbIcon.setImageResource(R.drawable.ic_chat_todo);
                    if (disabledIconNoColor != 0) {
                        holder.thumbIcon.setDisableDefaultColor(disabledIconNoColor);
                    }
                    holder.thumbIcon.setActivated(false);
                    holder.thumbIcon.setEnabled(false);
                } else {
                    holder.thumbIcon.setImageResource(R.drawable.ic_chat_todo_empty);
                    if (linkColor != 0) {
                        holder.thumbIcon.setActivateDefaultColor(linkColor);
                    }
                    holder.thumbIcon.setActivated(true);
                    holder.thumbIcon.setEnabled(true);
                }
            }

            // A null text sends the row down the plain branch below: no spans, up to 5 lines. Type
            // 627 also keeps the attachment icons hidden.
            text = null;
            if (type != 627)
                showIcons = true;
        }

        // Sentence rows hide the check icon, set every span on the final string, italicize the
        // whole text and cap it at 2 lines.
        if (!TextUtils.isEmpty(text)) {
            if (holder.thumbIcon != null) {
                holder.thumbIcon.setVisibility(View.GONE);
            }
            // The spans below are set after this append, so their offsets refer to the final text.
            text = text + " ";
            spannableStringBuilder = new SpannableStringBuilder(text);
            // the [TODOICON] placeholder is drawn as the todo icon
            spannableStringBuilder.setSpan(createBadgeSpan(feed, ContentType.TODO), text.indexOf("[TODOICON]"),
                    text.indexOf("[TODOICON]") + "[TODOICON]".length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(activeIconNoColor == 0
                            ? SdkDelegate.getColor(R.color.mxGrey60) : activeIconNoColor),
                    text.indexOf(todoTitle), text.indexOf(todoTitle)
                            + todoTitle.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (disableIcon) {
                spannableStringBuilder.setSpan(new StrikethroughSpan(),
                        text.indexOf(todoTitle), text.indexOf(todoTitle)
                                + todoTitle.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spannableStringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.thumbLabel.setText(spannableStringBuilder);
            holder.thumbLabel.setTextColor(activeIconColor == 0 ? context2.getResources().getColor(R.color.mxGrey40) : activeIconColor);
            holder.thumbLabel.setMaxLines(2);
        } else {
            holder.thumbLabel.setTextColor(messageColor == 0 ? context2.getResources().getColor(R.color.chat_text_color) : messageColor);
            holder.thumbLabel.setMaxLines(5);
        }

        bindFeedDetails(feed, holder);
        // Passing null clears the attachment icons, so only plain rows other than 627 show them.
        if (showIcons) {
            updateAttachmentIcons(holder, feed);
        } else {
            updateAttachmentIcons(holder, null);
        }
    }

    private void bindActivity(ViewHolder holder, DecoratedFeed feed, Context context) {
        // Server feeds hide the divider. The other optional views are reset, and the types below
        // show only what they need.
        if (holder.dividerView != null) {
            if (feed.getFeed().isServerFeed()) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }
        if (holder.badgeView != null)
            holder.badgeView.setVisibility(View.GONE);
        if (holder.attachmentContainer2 != null)
            holder.attachmentContainer2.setVisibility(View.GONE);
        if (holder.fileSizeLabel != null)
            holder.fileSizeLabel.setVisibility(View.GONE);
        if (holder.signContainer != null)
            holder.signContainer.setVisibility(View.GONE);
        if (holder.todoDueLabel != null)
            holder.todoDueLabel.setVisibility(View.GONE);

        Todo3 todo = feed.getFeed().getTodo();
        FeedItem comment = feed.getFeed().getTodoComment();

        bindTodoLabel(feed, holder, todo.getName(), todo.isCompleted(), context);

        if (feed.getFeed().getType() == 605) {
            bindComment(holder, feed, comment);
        } else if (feed.getFeed().getType() == 606) {
            bindTodoList(holder, feed);
        }
    }

    private void bindTodoLabel(DecoratedFeed feed, ViewHolder holder, String name, boolean isComplete, Context context) {
        if (holder.commentView != null) {
            if (!TextUtils.isEmpty(name)) {
                String todoTitleClean = name.replaceAll("\n", "");
                // Unlike the sentence rows, there is no leading space, so the placeholder starts
                // at 0.
                String text = "[TODOICON] " + todoTitleClean;
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
                spannableStringBuilder.setSpan(createBadgeSpan(feed, ContentType.TODO), text.indexOf("[TODOICON]"),
                        text.indexOf("[TODOICON]") + "[TODOICON]".length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (isComplete) {
                    spannableStringBuilder.setSpan(new StrikethroughSpan(), text.length() - todoTitleClean.length(),
                            text.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.commentView.setText(spannableStringBuilder);
            } else {
                holder.commentView.setText("");
            }
        }
    }

    private void bindComment(ViewHolder holder, DecoratedFeed feed, FeedItem comment) {
        bindQuoteSpan(holder, feed, comment);
    }

    private void bindTodoList(ViewHolder holder, DecoratedFeed feed) {
        if (feed == null) {
            return;
        }
        TaskReference tr = feed.getFeed().getTodoReference();
        if (tr == null) {
            return;
        }
        boolean isDeleted = tr.isDeleted();

        // The link color depends on both the lock state and whether the reference is deleted. A 0
        // falls back to grey for deleted references and to the branding color otherwise.
        int linkColor;
        if (feed.isLocked()) {
            linkColor = (isDeleted ? activityTintColor : outgoingNameColor);
        } else {
            linkColor = (isDeleted ? activityDoneColor : activityOpenColor);
        }

        // Only the first referenced entity is shown. A null or empty list leaves the list label as
        // it was.
        List<Entity> objs = tr.fetchReferences();
        if (objs != null && !objs.isEmpty()) {
            Entity obj = objs.get(0);
            if (obj != null) {
                String name = BinderItemUtils.getDisplayName(obj);
                holder.attachmentContainer2.setVisibility(View.VISIBLE);
                holder.todoListLabel.setText(name);
            }
        }

        if (isDeleted) {
            holder.todoDueLabel.setVisibility(View.VISIBLE);
            holder.todoListLabel.setTextColor(linkColor == 0 ? SdkDelegate.getColor(R.color.mxGrey20) : linkColor);
        } else {
            holder.todoDueLabel.setVisibility(View.GONE);
            holder.todoListLabel.setTextColor(linkColor == 0 ? BrandingManager.getInstance().getBrandingColor() : linkColor);
        }
    }

    private void bindDetails(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null || holder == null) {
            return;
        }

        if (holder.contentView != null) {
            holder.contentView.setText(feed.getFeed().getEmailSubject());
        }

        bindPreview(holder, feed);
        bindAvatar(holder, feed);

        List<Attachment> attachments = feed.getFeed().loadEmailAttachments();

        // A null or empty attachment list clears the attachment views rather than binding them.
        if (attachments == null || attachments.isEmpty()) {
            clearAttachments(holder);
        } else {
            bindAttachments(feed, holder);
        }

        updateAttachmentIcons(holder, feed);
        applyIconColors(feed, holder);
    }

}
