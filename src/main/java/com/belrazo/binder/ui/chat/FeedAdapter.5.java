package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Feed2;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.PositionComment;
import com.belrazo.binder.model.entity.Todo3;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.base.LinkSpan;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.flow.AudioRowController;
import com.belrazo.binder.ui.page.signature.SignatureUtils;
import com.belrazo.binder.ui.util.CommentFormatter;
import com.belrazo.binder.ui.util.FeedMessageUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.SpannableUtils;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import org.jsoup.helper.StringUtil;

/**
 * Adapter for DecoratedFeed rows. It binds each feed type into the views of a ViewHolder, and
 * picks colors by whether the row is locked (mFirstPosition and friends) or not (defaultColor and
 * friends).
 */
public class FeedAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = FeedAdapter.class.getSimpleName();
    private final static ForegroundColorSpan GREY_SPAN = new ForegroundColorSpan(SdkDelegate.getColor(R.color.mxGrey40));
    private ColorFilter grayFilter2;
    protected FeedCallback feedSource;
    private OnItemActionListener listener;

    private int mFirstPosition = 0;
    private int messageTextColor = 0;
    private int iconColor = 0;
    private int attachmentColor = 0;

    private int accentColor = 0;
    private int defaultColor = 0;
    private int incomingLinkColor = 0;
    private int defaultIconColor = 0;
    private int detailColor = 0;
    private int dateTextColor = 0;
    private BitmapDrawable cachedDrawable2;
    private BitmapDrawable cachedDrawable5;
    private BoardMember chatEntity;
    private Context context2;

    /**
     * Returns false for a null feed and for every listed type. Type 200 depends on the entity
     * state. Every other type is visible.
     */
    private boolean isItemVisible(Feed item) {
        if (null == item) {
            return false;
        } else {
            switch (item.getType()) {
                case 100:
                case 101:
                case 102:
                case 250:
                case 270:
                case 271:
                case 272:
                case 500:
                case 501:
                case 502:
                case 503:
                case 504:
                case 505:
                case 506:
                case 700:
                case 701:
                case 702:
                case 703:
                    return false;
                case 200: {
                    // Hidden when the related entity is in state 5 or 6.
                    int entityState = FeedMessageUtils.getEntityState(item);
                    return 5 != entityState && 6 != entityState;
                }
            }

            return true;
        }
    }

    /**
     * A null item leaves whatever text dateHeader already had, so a recycled view can keep an
     * older row's text.
     */
    private void bindDescription(ViewHolder holder, DecoratedFeed item, Context context) {
        if (holder.dateHeader != null) {
            if (item != null) {
                holder.dateHeader.setText(FeedMessageUtils.getPreviewText(item.getFeed()));
            }
        }
    }

    /**
     * Builds "<localized text> - <time>". The "[ICONTAG]" placeholder inside the localized text is
     * then covered by a badge span that stands in for the content icon.
     */
    private void bindActivityText(final ViewHolder holder, final DecoratedFeed item, Context context) {
        Feed feed = item.getFeed();

        // The separator and time always go after the localized text, so the placeholder's index is
        // found in the final string, never in the time.
        String timeString = " - " + TimeUtils.formatTime(feed.getTimestamp());
        int type = feed.getType();
        switch (type) {

            case 603:
            case 742:
            case 628:
            case 805: {
                String subject = FeedMessageUtils.getSummaryText(feed);
                ContentType contentType;
                String text;

                if (type == 603) {
                    contentType = ContentType.TODO;
                    String todoName = "[ICONTAG] " + feed.getActivityTodo().getName();
                    text = SdkDelegate.getString(R.string.deleted, subject, todoName);
                } else if (type == 742 || type == 628) {
                    contentType = ContentType.TODO;
                    String todoName = "[ICONTAG] " + feed.getFeedActivityFlow().getName();
                    text = SdkDelegate.getString(R.string.deleted, subject, todoName);
                } else {
                    contentType = ContentType.MEET;
                    String meetName = "[ICONTAG] " + feed.getMeetTopic();
                    text = SdkDelegate.getString(R.string.canceled_x, subject, meetName);
                }

                String finalText = String.format("%s%s", text, timeString);
                SpannableString spannable = new SpannableString(finalText);
                // indexOf takes the first "[ICONTAG]". The localized format must include the name
                // argument; otherwise indexOf returns -1 and setSpan throws
                // IndexOutOfBoundsException.
                spannable.setSpan(createBadgeSpan(item, contentType), finalText.indexOf("[ICONTAG]"), finalText.indexOf("[ICONTAG]") + "[ICONTAG]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (holder.contentView != null) {
                    holder.contentView.setText(spannable);
                }
                break;
            }

            case 250: {
                String subject = FeedMessageUtils.getSummaryText(feed);
                ContentType contentType = ContentType.FILE;
                List<Document2> files = feed.getFiles();
                List<String> fileNames = new ArrayList<>();
                for (Document2 file : files) {
                    String name = file.getName();
                    fileNames.add(name);
                }

                // Names are joined with " , ". An empty file list still yields the tag followed by
                // an empty name, so the badge span still has something to cover.
                String fileName = "[ICONTAG] " + StringUtil.join(fileNames, " , ");
                String text = SdkDelegate.getString(R.string.deleted, subject, fileName);

                String finalText = text + timeString;
                SpannableString spannable = new SpannableString(finalText);
                spannable.setSpan(createBadgeSpan(item, contentType), finalText.indexOf("[ICONTAG]"), finalText.indexOf("[ICONTAG]") + "[ICONTAG]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (holder.contentView != null) {
                    holder.contentView.setText(spannable);
                }

                break;
            }

            case 1221: {
                String subject = FeedMessageUtils.getSummaryText(feed);
                String signatureName1 = feed.getTitle();
                // A null title becomes "" so the text shows only the tag rather than the word
                // "null".
                if (signatureName1 == null) {
                    signatureName1 = "";
                }
                String signatureName = "[ICONTAG] " + signatureName1;
                String text = SdkDelegate.getString(R.string.deleted, subject, signatureName);
                ContentType contentType = ContentType.TRANSACTION;

                String finalText = String.format("%s%s", text, timeString);
                SpannableString spannable = new SpannableString(finalText);
                spannable.setSpan(createBadgeSpan(item, contentType), finalText.indexOf("[ICONTAG]"), finalText.indexOf("[ICONTAG]") + "[ICONTAG]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (holder.contentView != null) {
                    holder.contentView.setText(spannable);
                    holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
                }

                break;
            }

            case 1201: {
                String subject = FeedMessageUtils.getSummaryText(feed);
                ContentType contentType = ContentType.FILE;
                String filename = "[ICONTAG] " + SignatureUtils.getSignaturePath(feed);
                String text = SdkDelegate.getString(R.string.deleted, subject, filename);

                String finalText = text + timeString;
                SpannableString spannable = new SpannableString(finalText);
                spannable.setSpan(createBadgeSpan(item, contentType), finalText.indexOf("[ICONTAG]"), finalText.indexOf("[ICONTAG]") + "[ICONTAG]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (holder.contentView != null) {
                    holder.contentView.setText(spannable);
                }
                break;
            }

            case 1200: {
                String signatureName = SignatureUtils.getSignaturePath(feed);
                String signatureNameWithTag = "[ICONTAG] " + signatureName;
                String text = SdkDelegate.getString(R.string.Signing_completed_, signatureNameWithTag);

                ContentType contentType = ContentType.FILE;
                String finalText = text + timeString;
                SpannableString spannable = new SpannableString(finalText);
                int start = finalText.indexOf("[ICONTAG]");
                spannable.setSpan(createBadgeSpan(item, contentType), start, start + "[ICONTAG]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // A click forwards FeedAction.SIGN with this row's item and view. With no listener
                // set, the click does nothing.
                LinkSpan linkSpan = new LinkSpan(BrandingManager.getInstance().getBrandingColor2(), new LinkSpan.OnLinkClickListener() {
                    @Override
                    public void onClick(View tv, LinkSpan span) {
                        if (listener != null)
                            listener.onItemAction(FeedAction.SIGN, item, holder.contentView, null);
                    }
                });

                // The link covers the first occurrence of the signature name. If the localized
                // text contains the same characters earlier, the link lands there instead.
                int start2 = finalText.indexOf(signatureName);
                spannable.setSpan(linkSpan, start2, start2 + signatureName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (holder.contentView != null) {
                    holder.contentView.setText(spannable);
                    // LinkMovementMethod is what lets the LinkSpan receive touches; without it the
                    // link is drawn but not clickable.
                    holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                break;
            }

            default: {
                String title = feedSource.getTitle(feed);
                String finalText = title + timeString;
                int status = feed.getStatus();
                if (status == 10 || status == 20 || status == 30) {
                    if (holder.contentView != null) {
                        holder.contentView.setText(finalText);
                    }
                } else {
                    holder.contentView.setText(finalText);
                }
                break;
            }
        }
    }

    /**
     * Types 610 and 623 get the two-line "due today" layout. Every other type resets maxLines to
     * unlimited, because bindDueTodayText may have capped a recycled view at 2.
     */
    private void bindDefaultText(ViewHolder holder, DecoratedFeed item, Context context) {
        Feed feed = item.getFeed();
        String feedLabel;
        int type = feed.getType();
        switch (type) {
            case 610:
            case 623: {
                bindDueTodayText(holder, item);
                return;
            }
        }

        feedLabel = feedSource.getTitle(feed);
        if (holder.contentView != null) {
            holder.contentView.setMaxLines(Integer.MAX_VALUE);
            holder.contentView.setText(feedLabel);
        }
    }

    /**
     * When type 623 has no flow, activityText stays "" and contentType stays null. The row then
     * shows only the resource string, fully grey, with no badge.
     */
    private void bindDueTodayText(ViewHolder holder, DecoratedFeed item) {
        Feed feed = item.getFeed();
        int type = feed.getType();
        Feed2 flow = null;
        ContentType contentType = null;
        String activityText = "";
        boolean isDone = false;
        String title = "";
        if (610 == type) {
            contentType = ContentType.TODO;
            title = feed.getActivityTodo().getName();
            activityText = " [ICONTAG] " + title;
            feed.getTodoDueDate();
            isDone = feed.getActivityTodo().isCompleted();
        } else {
            flow = feed.getFlow();
            if (flow != null) {
                feed.getFlowDueDate();
                contentType = ContentType.TODO;
                title = flow.getName();
                isDone = flow.isCompleted();
                if (contentType != null) {
                    activityText = " [ICONTAG] " + title;
                } else // No contentType == plain text, no tag.
                {
                    activityText = " " + title;
                }
            }
        }

        String todoDueToday = SdkDelegate.getString(R.string.feed_todo_due_today) + activityText;
        SpannableString spannable = new SpannableString(todoDueToday);
        if (contentType != null) {
            spannable.setSpan(createBadgeSpan(item, contentType), todoDueToday.indexOf("[ICONTAG]"), todoDueToday.indexOf("[ICONTAG]") + "[ICONTAG]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Grey covers only the fixed prefix. Example: a 9-char prefix plus activityText "
        // [ICONTAG] Buy" (14 chars) is 23 chars total, so grey spans 0..9.
        spannable.setSpan(new ForegroundColorSpan(SdkDelegate.getColor(R.color.mxGrey40)), 0, todoDueToday.length() - activityText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (isDone) {
            // activityText always ends with the title, so the last title.length() characters are
            // exactly the title. Example: title "Buy" strikes the final 3 characters. An empty
            // title gives an empty span.
            spannable.setSpan(new StrikethroughSpan(), todoDueToday.length() - title.length(), todoDueToday.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (holder.contentView != null) {
            holder.contentView.setMaxLines(2);
            holder.contentView.setText(spannable);
        }
    }

    private void bindPositionComment(ViewHolder holder, DecoratedFeed item) {
        Feed feed = item.getFeed();
        PositionComment posComment = feed.getPagePositionComment();
        // Without a position comment nothing in the row is updated, so views keep the state of the
        // previous binding.
        if (posComment == null) {
            Log.w(TAG, "setFeedPositionComment: no position comment!");
            return;
        }

        Page2 page = posComment.getPage();
        if (holder.dividerView != null) {
            if (item.getFeed().isServerFeed()) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }

        holder.commentPreview.setVisibility(View.VISIBLE);
        holder.commentPreview.setTag(item);
        showPositionPreview(holder, page, posComment);

        String content = CommentFormatter.format(posComment);
        if (holder.fileSizeLabel != null) {
            holder.fileSizeLabel.setVisibility(View.VISIBLE);
            // Links are applied before extra spans are stripped, and only for rich text. Plain
            // text goes straight to span cleanup.
            if (posComment.isRichText()) {
                holder.fileSizeLabel.setText(SpannableUtils.removeExtraSpans(SpannableUtils.applyLinks(new SpannableStringBuilder(content))));
            } else {
                holder.fileSizeLabel.setText(SpannableUtils.removeExtraSpans(new SpannableStringBuilder(content)));
            }
        }

        updateAttachmentIcons(holder, item);
    }

    private void bindCommentViews(ViewHolder holder, DecoratedFeed item) {
        if (holder.dividerView != null) {
            if (item.getFeed().isServerFeed()) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }

        // Optional parts are hidden first so a recycled row does not keep another feed's badge,
        // attachments, size label or sign area.
        if (holder.badgeView != null) {
            holder.badgeView.setVisibility(View.GONE);
        }

        if (holder.attachmentContainer2 != null) {
            holder.attachmentContainer2.setVisibility(View.GONE);
        }
        if (holder.fileSizeLabel != null) {
            holder.fileSizeLabel.setVisibility(View.GONE);
        }
        if (holder.signContainer != null) {
            holder.signContainer.setVisibility(View.GONE);
        }

        if (holder.fileNameLabel != null) {
            holder.fileNameLabel.setVisibility(View.GONE);
        }

        if (holder.commentView != null) {
            holder.commentView.setEllipsize(TextUtils.TruncateAt.END);
        }

        FeedItem comment = item.getFeed().getPageComment();
        Page2 page = item.getFeed().getFirstPage();
        if (page != null) {
            // Pages of type 60 only get the uploader view when they have a thumbnail.
            if (page.getPageType() != 60 || page.hasThumbnail()) {
                bindFileUploader(holder, item, true);
            }
        }

        String title = FeedMessageUtils.getPreviewText(item.getFeed());
        setCommentText(holder, title, true);
        bindQuoteSpan(holder, item, comment);
    }

    private void setCommentText(ViewHolder holder, String title, boolean boldQuote) {
        if (holder.commentView != null) {
            if (!TextUtils.isEmpty(title)) {
                // Only "\n" is removed, which joins the preview into one line. A null or empty
                // title clears the view.
                holder.commentView.setText(title.replaceAll("\n", ""));
            } else {
                holder.commentView.setText("");
            }
        }
    }

    private void bindPriceLabel(ViewHolder holder, DecoratedFeed item) {
        Feed2 flow = item.getFeed().getFlow();
        if (flow != null && flow.isFlowTodo()) {
            if (holder.priceView != null) {
                // The price view reserves the anchor's real width plus 40dp, while the subject
                // label uses plus 20dp. Example: a 200px anchor at density 2 gives 280px here.
                int subjectWidth = holder.anchorView.getRealWidth() + NavigationUtils.dpToPx(context2, 40.0F);
                holder.priceView.setMinimumWidth(subjectWidth);
            }
        } else {
            holder.priceView.setMinimumWidth(0);
        }

        if (holder.flowView != null) {
            holder.flowView.bind(item);
        }

        updateAttachmentIcons(holder, item);
    }

    private void bindSubjectLabel(ViewHolder holder, DecoratedFeed item) {
        if (holder.messageText == null) {
            return;
        }

        Feed feed = item.getFeed();
        Feed2 flow = feed.getFlow();
        if (flow != null && flow.isFlowTodo()) {
            // For flow, set minimum width for subject.
            if (holder.anchorView != null) {
                int subjectWidth = holder.anchorView.getRealWidth() + NavigationUtils.dpToPx(context2, 20.0F);
                holder.messageText.setMinWidth(subjectWidth);
            }
        } else {
            holder.messageText.setMinWidth(0);
        }

        FeedItem feedItem = feed.getBoardComment();
        if (feedItem != null) {
            String text;
            // Rich text is preferred when non-empty; otherwise the plain text is used.
            if (!TextUtils.isEmpty(feedItem.getRichText())) {
                text = feedItem.getRichText();
            } else {
                text = feedItem.getText();
            }

            // Edited messages carry a marker suffix.
            if (feedItem.isModified()) {
                // The marker is added after that choice, so it ends up on rich text as well as
                // plain text.
                text += "~!@#_EDIT_TAG_~!@#";
            }

            holder.messageText.setText(text);
        } else {
            holder.messageText.setText("");
        }
        // The tag is refreshed even when there is no comment, so a recycled view never holds the
        // previous row's item.
        holder.messageText.setTag(item);

        if (holder.dividerView != null) {
            holder.dividerView.setVisibility(feed.isServerFeed() ? View.GONE : View.VISIBLE);
        }

        updateAttachmentIcons(holder, item);
    }

    private void updateAttachmentIcons(ViewHolder holder, DecoratedFeed item) {
        if (holder.audioIcon != null)
            holder.audioIcon.setVisibility(View.GONE);
        if (holder.downloadIcon != null)
            holder.downloadIcon.setVisibility(View.GONE);
        if (holder.checkIcon != null)
            holder.checkIcon.setVisibility(View.GONE);
        if (holder.errorIcon != null)
            holder.errorIcon.setVisibility(View.GONE);

        if (item == null) {
            return;
        }

        Feed feed = item.getFeed();
        if (item.getType() == 11) {
            Todo3 todo = feed.getTodo();
            if (todo == null) {
                return;
            }

            boolean isCompleted = false;
            if (holder.audioIcon != null) {
                isCompleted = todo.isCompleted();
                if (todo.getUpdatedTime() > 0) {
                    holder.audioIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.audioIcon.setVisibility(View.GONE);
                }
                holder.audioIcon.setEnabled(!isCompleted);
            }

            if (holder.checkIcon != null) {
                if (todo.getAssignee() != null) {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.checkIcon.setVisibility(View.GONE);
                }
                holder.checkIcon.setEnabled(!isCompleted);
            }

            if (holder.errorIcon != null) {
                if (todo.isMarked()) {
                    holder.errorIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.errorIcon.setVisibility(View.GONE);
                }
                holder.errorIcon.setEnabled(!isCompleted);
            }
        } else {
            Feed2 flow = feed.getFlow();
            if (flow == null) {
                return;
            }

            boolean isCompleted = false;
            isCompleted = flow.isCompleted();
            Entity baseTodo = flow.getBaseObject();
            if (holder.audioIcon != null) {
                long flowUpdatedTime = flow.getUpdatedTime();
                if ((flowUpdatedTime == 0) && (baseTodo != null) && (baseTodo instanceof Todo3)) {
                    flowUpdatedTime = ((Todo3) baseTodo).getUpdatedTime();
                }

                if (flowUpdatedTime > 0) {
                    holder.audioIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.audioIcon.setVisibility(View.GONE);
                }
                holder.audioIcon.setEnabled(!isCompleted);
            }

            if (holder.downloadIcon != null) {
                if (flow.getChecklistCount() > 0) {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadIcon.setVisibility(View.GONE);
                }
                holder.downloadIcon.setEnabled(!isCompleted);
            }

            if (holder.checkIcon != null) {
                if (flow.getAssignee() != null) {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.checkIcon.setVisibility(View.GONE);
                }
                holder.checkIcon.setEnabled(!isCompleted);
            }

            if (holder.errorIcon != null) {
                if (flow.isMarked()) {
                    holder.errorIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.errorIcon.setVisibility(View.GONE);
                }
                holder.errorIcon.setEnabled(!isCompleted);
            }

        }
    }

    private void applyTitleColor(DecoratedFeed item, ViewHolder holder) {
        if (item == null || holder == null)
            return;

        // Locked rows use mFirstPosition as the color, other rows use defaultColor.
        int iColor = 0;
        if (item.isLocked()) {
            iColor = mFirstPosition;
        } else {
            iColor = defaultColor;
        }

        // 0 means "not configured" and leaves the current color. Because 0 is also
        // Color.TRANSPARENT, a fully transparent color can never be applied this way.
        if (iColor != 0) {
            holder.fileSizeLabel.setTextColor(iColor);
        }
    }

    private void applyTintColor(DecoratedFeed item, AudioRowController con) {
        if (item == null || con == null)
            return;

        int iColor = 0;
        if (item.isLocked()) {
            iColor = mFirstPosition;
        } else {
            iColor = defaultColor;
        }

        if (iColor != 0) {
            con.setColor(iColor);
        }
    }

    private void applyDetailColor(DecoratedFeed item, ViewHolder holder) {
        if (item == null || holder == null)
            return;

        // The date color is applied only once configured, that is, when it is non-zero.
        if (holder.contentView != null && dateTextColor != 0) {
            holder.contentView.setTextColor(dateTextColor);
        }
    }

    private void applyBadgeColors(DecoratedFeed item, ViewHolder holder) {
        if (item == null || holder == null) {
            return;
        }

        int iColor = 0;
        if (item.isLocked()) {
            iColor = mFirstPosition;
        } else {
            iColor = defaultColor;
        }

        // Nothing is applied without a color, so the pill's white text is set only together with
        // its background.
        if (iColor == 0) {
            return;
        }

        if (holder.pillView != null) {
            holder.pillView.setTextColor(context2.getResources().getColor(R.color.white));
            holder.pillView.setBackgroundColor(iColor);
        }

        if (holder.dateHeader != null) {
            holder.dateHeader.setTextColor(iColor);
        }
    }

    private void applyTextColors(DecoratedFeed item, ViewHolder holder) {
        if (item == null || holder == null) {
            return;
        }

        int textColor = 0;
        int accentColor = 0;
        int linkColor = 0;
        if (item.isLocked()) {
            textColor = mFirstPosition;
            accentColor = mFirstPosition;
            // Locked rows take the link color from messageTextColor, others from
            // incomingLinkColor. Each color is skipped when it is 0.
            linkColor = messageTextColor;
        } else {
            textColor = defaultColor;
            accentColor = defaultColor;
            linkColor = incomingLinkColor;
        }

        if (holder.dateHeader != null && textColor != 0) {
            holder.dateHeader.setTextColor(textColor);
        }

        if (holder.accentView != null && accentColor != 0) {
            holder.accentView.setTextColor(accentColor);
        }

        if (holder.commentText != null && linkColor != 0) {
            holder.commentText.setTextColor(linkColor);
        }
    }

    private void applyIconColors(DecoratedFeed item, ViewHolder holder) {
        if (item == null || holder == null) {
            return;
        }

        int textColor = 0;
        int badgeColor = 0;
        if (item.isLocked()) {
            textColor = mFirstPosition;
            badgeColor = iconColor;
        } else {
            textColor = defaultColor;
            badgeColor = defaultIconColor;
        }

        if (holder.contentView != null && textColor != 0) {
            holder.contentView.setTextColor(textColor);
        }

        if (holder.iconView != null && badgeColor != 0) {
            holder.iconView.setDefaultColor(badgeColor);
        }

        if (holder.attachmentContainer2 != null && badgeColor != 0) {
            int count = holder.attachmentContainer2.getChildCount();
            for (int i = 0; i < count; i++) {
                // Every child of attachmentContainer2 must be a ViewGroup; any other child makes
                // this cast throw ClassCastException.
                ViewGroup con = (ViewGroup) holder.attachmentContainer2.getChildAt(i);
                View icon = con.findViewById(com.belrazo.sdk.R.id.iv_file_icon);
                View ext = con.findViewById(com.belrazo.sdk.R.id.tv_attachment_name);
                // instanceof already rejects null, so only BrandingStateImageView icons are
                // tinted.
                if (icon != null && icon instanceof BrandingStateImageView) {
                    BrandingStateImageView img = (BrandingStateImageView) icon;
                    img.setDefaultColor(badgeColor);
                    // Multiplying by black zeroes each pixel's RGB, then badgeColor is added.
                    // Every drawn pixel therefore becomes badgeColor's RGB while its alpha is
                    // kept. Example: a 0x808080 pixel becomes 0x000000 plus badgeColor.
                    img.setColorFilter(new LightingColorFilter(Color.BLACK, badgeColor));
                }
                if (icon != null) {
                    boolean isTextLabel = ext instanceof TextView;
                }
            }
        }
    }

    enum ContentType {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    }

    public enum ChatMode {
        NONE, CHAT
    }

    public interface OnItemActionListener {
        void onItemAction(FeedAction action, DecoratedFeed feed, View view, Object tag);
    }

}
