package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.MeetContext;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.DurationFormatter;
import com.belrazo.binder.ui.util.FeedMessageUtils;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.PageVo;
import com.belrazo.binder.ui.vo.PagingState;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.util.regex.Pattern;

public class FeedAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed>
        implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG;
    public static Pattern pattern;

    private static final ForegroundColorSpan GREY_SPAN;

    private ColorFilter colorFilter;
    private ColorFilter alternateColorFilter;
    private Bitmap cachedBitmap;

    private OnItemActionListener listener;

    private int outgoingTextColor = 0;
    private int messageTextColor = 0;
    private int iconColor = 0;
    private int defaultColor = 0;
    private int incomingLinkColor = 0;
    private int defaultIconColor = 0;

    private int dimColor = 0;
    private int detailColor = 0;
    private int dateTextColor = 0;
    private int actorNameColor = 0;

    private Context context2;
    private ChatConfig chatConfig;

    /**
     * Binds a flow row. Holders are reused, so every optional view is first reset to a baseline.
     * Canceled feeds then exit early. Otherwise the feed type picks the text, timestamp, icon and
     * attachment flags.
     */
    private void bindFlowItem(ViewHolder holder, DecoratedFeed feedItem, Context context) {
        if (feedItem == null) {
            return;
        }
        if (holder.mentionLabel != null) {
            holder.mentionLabel.setVisibility(View.GONE);
        }

        if (holder.contentView != null) {
            holder.contentView.setVisibility(View.GONE);
            holder.contentView.setMaxLines(1);
            holder.contentView.setTypeface(holder.contentView.getTypeface(), Typeface.ITALIC);
        }

        if (holder.dateHeader != null) {
            holder.dateHeader.setVisibility(View.GONE);
            holder.dateHeader.setTextColor(SdkDelegate.getColor(R.color.chat_text_color));
        }
        if (holder.meetContainer != null) {
            holder.meetContainer.setVisibility(View.GONE);
        }
        if (holder.flowContainer != null) {
            holder.flowContainer.setVisibility(View.VISIBLE);
        }
        if (holder.commentContainer != null) {
            holder.commentContainer.setVisibility(View.GONE);
        }
        if (holder.systemContainer != null) {
            holder.systemContainer.setVisibility(View.VISIBLE);
        }
        if (holder.systemTag != null) {
            holder.systemTag.setVisibility(View.GONE);
        }
        if (holder.timeLabel != null) {
            holder.timeLabel.setVisibility(View.GONE);
        }
        if (holder.spacer != null) {
            holder.spacer.setVisibility(View.VISIBLE);
        }
        if (holder.starIcon != null) {
            holder.starIcon.clearColorFilter();
        }

        // A missing board or an empty board name falls back to the feed topic, so feedMessage may
        // still be null or empty below.
        Feed feedItem2 = feedItem.getFeed();
        String feedActorName = FeedMessageUtils.getActorName(feedItem2);
        String feedMessage = null;

        UserBoard board = feedItem2.getUserBoard();
        if (board != null) {
            feedMessage = board.getName();
        }

        if (TextUtils.isEmpty(feedMessage)) {
            feedMessage = feedItem2.getTopic();
        }

        // A canceled feed shows only the system tag and the message in the header in grey. It
        // hides the icon and clears attachments, and it returns before any color or type handling.
        if (feedItem2.isCanceled()) {
            if (holder.systemTag != null) {
                holder.systemTag.setVisibility(View.VISIBLE);
            }
            if (holder.dateHeader != null) {
                holder.dateHeader.setText(feedMessage);
                holder.dateHeader.setTextColor(SdkDelegate.getColor(R.color.mxGrey20));
                holder.dateHeader.setVisibility(View.VISIBLE);
            }
            holder.starIcon.setImageResource(R.drawable.ic_meet_cancel_badge);
            holder.starIcon.setVisibility(View.GONE);
            if (holder.spacer != null) {
                holder.spacer.setVisibility(View.GONE);
            }
            updateAttachmentIcons(holder, null);
            return;
        }

        holder.systemTag.setVisibility(View.GONE);

        int headerTextColor;
        int contentTextColor;
        int labelTextColor;
        int messageTextColor;
        // Zero in any of these colors means none is configured. Every use below checks for zero
        // and otherwise keeps the layout's own color.
        if (feedItem.isMine()) {
            headerTextColor = outgoingTextColor;
            contentTextColor = this.iconColor;
            labelTextColor = outgoingTextColor;
            messageTextColor = this.messageTextColor;
        } else {//other party's message
            headerTextColor = defaultColor;
            contentTextColor = defaultIconColor;
            labelTextColor = defaultColor;
            messageTextColor = incomingLinkColor;
        }

        // Every path below assigns both flags, so they are always set by the time the icon and
        // attachment steps read them.
        boolean showRefreshIcon;
        boolean updateAttachments;
        if (feedItem2 != null) {
            int method = feedItem2.getType();
            int typeTextRes;
            boolean showTimestamp;
            boolean showFeedMessage;
            switch (method) {
                case 802:
                    // With status 20 and a meet start not earlier than the board start, the flow
                    // row gives way to the comment row. The action button is tagged with the item
                    // so its click handler can find the feed.
                    if (feedItem2.getStatus() == 20 && feedItem2.getMeetStartTime() >= board.getStartTime()) {
                        if (holder.flowContainer != null) {
                            holder.flowContainer.setVisibility(View.GONE);
                        }
                        if (holder.commentContainer != null) {
                            holder.commentContainer.setVisibility(View.VISIBLE);
                        }
                        if (holder.actionButton != null) {
                            holder.actionButton.refresh();
                            holder.actionButton.setTag(feedItem);
                        }
                        if (holder.titleLabel != null) {
                            holder.titleLabel.setText(
                                    SdkDelegate.formatString(R.string.x_is_calling_to_meet, new Object[]{feedActorName}));
                        }
                        typeTextRes = 0;
                        showRefreshIcon = false;
                        showFeedMessage = false;
                        updateAttachments = false;
                    } else {
                        if (holder.flowContainer != null) {
                            holder.flowContainer.setVisibility(View.VISIBLE);
                        }
                        if (holder.commentContainer != null) {
                            holder.commentContainer.setVisibility(View.GONE);
                        }
                        typeTextRes = R.string.Stared_x;
                        showRefreshIcon = true;
                        showFeedMessage = true;
                        updateAttachments = true;
                    }
                    // Both branches show a timestamp; only the layout, text and attachment flags
                    // differ.
                    showTimestamp = true;
                    break;
                case 803:
                    typeTextRes = R.string.Ended_x;
                    showTimestamp = true;
                    showFeedMessage = true;
                    showRefreshIcon = true;
                    updateAttachments = false;
                    break;
                case 800:
                    typeTextRes = 0;
                    showTimestamp = true;
                    showFeedMessage = false;
                    showRefreshIcon = false;
                    updateAttachments = true;
                    break;
                // This type replaces the system row with the meet row and tags it with the item.
                // It allows two content lines and shows no timestamp.
                case 804:
                    typeTextRes = R.string.flow_available_recording_for;
                    if (holder.systemContainer != null) {
                        holder.systemContainer.setVisibility(View.GONE);
                    }
                    if (holder.meetContainer != null) {
                        holder.meetContainer.setVisibility(View.VISIBLE);
                        holder.meetContainer.setTag(feedItem);
                    }
                    if (holder.systemText != null && feedItem2.getRecordingInfo() != null) {
                        holder.systemText.setText(feedItem2.getRecordingInfo());
                    }
                    if (holder.contentView != null) {
                        holder.contentView.setMaxLines(2);
                    }
                    showTimestamp = false;
                    showFeedMessage = true;
                    showRefreshIcon = true;
                    updateAttachments = false;
                    break;
                case 805:
                    typeTextRes = R.string.Removed_x;
                    showTimestamp = true;
                    showFeedMessage = true;
                    showRefreshIcon = true;
                    updateAttachments = false;
                    break;
                case 806:
                    typeTextRes = R.string.Renamed_x;
                    showTimestamp = true;
                    showFeedMessage = true;
                    showRefreshIcon = true;
                    updateAttachments = false;
                    break;
                case 801:
                    typeTextRes = R.string.Rescheduled_x;
                    showTimestamp = true;
                    showFeedMessage = true;
                    showRefreshIcon = true;
                    updateAttachments = false;
                    break;
                // Unlisted types show the plain message in the header with a timestamp and the
                // refresh icon.
                default:
                    typeTextRes = 0;
                    showTimestamp = true;
                    showFeedMessage = false;
                    showRefreshIcon = true;
                    updateAttachments = false;
                    break;
            }

            if (holder.dateHeader != null && headerTextColor != 0) {
                holder.dateHeader.setTextColor(headerTextColor);
            }

            if (holder.contentView != null && contentTextColor != 0) {
                holder.contentView.setTextColor(contentTextColor);
            }

            // The message is wrapped with a placeholder and passed into the type's format string,
            // and the badge span then covers exactly the placeholder. For a format "Started %s"
            // and message "Weekly", the text is "Started  [ICONTAG] Weekly". The placeholder spans
            // 9 to 18, and the color span runs from 18 to the end.
            if (showFeedMessage && holder.contentView != null) {
                boolean result = TextUtils.isEmpty(feedMessage);
                String text = SdkDelegate.formatString(typeTextRes, new Object[]{" [ICONTAG] " + feedMessage});
                SpannableString spannString = new SpannableString(text);
                spannString.setSpan(createBadgeSpan(feedItem, ContentType.MEET), text.indexOf("[ICONTAG]"),
                        text.indexOf("[ICONTAG]") + "[ICONTAG]".length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // An empty message gets only the badge span. Without it the color span would start
                // at the very end of the text.
                if (!result) {
                    // A configured color wins; the grey span is only a fallback for types 804 and
                    // 801.
                    if (messageTextColor != 0) {
                        spannString.setSpan(new ForegroundColorSpan(messageTextColor), text.indexOf("[ICONTAG]") + "[ICONTAG]".length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (method == 804 || method == 801) {
                        spannString.setSpan(GREY_SPAN, text.indexOf("[ICONTAG]") + "[ICONTAG]".length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                holder.contentView.setText(spannString);
                holder.contentView.setVisibility(View.VISIBLE);
            } else {
                // Without the formatted message, the raw board name or topic goes into the header
                // instead.
                if (holder.dateHeader != null) {
                    holder.dateHeader.setText(feedMessage);
                    holder.dateHeader.setVisibility(View.VISIBLE);
                }
            }

            if (showTimestamp) {
                if (holder.timeLabel != null) {
                    holder.timeLabel.setVisibility(View.VISIBLE);
                    // For types other than 802 and 803 the label shows the scheduled start. The
                    // duration comes from the board's start and end when there is a board,
                    // otherwise from the feed's scheduled times.
                    if (method != 802 && method != 803) {
                        String timeString;
                        long feedStart;
                        long feedEnd;

                        if (board != null) {
                            timeString = DateUtils.formatDateTime(getContext(), feedItem2.getScheduledStartTime(),
                                    AppUtils.getTimeFormatFlags(getContext()) | DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
                            feedStart = BinderUtils.getStartTime(board);
                            feedEnd = BinderUtils.getEndTime(board);
                        } else {
                            timeString = DateUtils.formatDateTime(getContext(), feedItem2.getScheduledStartTime(),
                                    AppUtils.getTimeFormatFlags(getContext()) | DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
                            feedStart = feedItem2.getScheduledStartTime();
                            feedEnd = feedItem2.getScheduledEndTime();
                        }
                        // For example, a start of 1000 ms and an end of 3601000 ms give a duration
                        // of 3600000 ms, formatted as one hour.
                        long duration = feedEnd - feedStart;
                        holder.timeLabel.setText(String.format("%s - %s", timeString,
                                DurationFormatter.format(getContext(), duration)));
                    } else {
                        // Type 802 shows only the meet start time. Type 803 adds the duration
                        // between the meet's start and end.
                        String timeString = DateUtils.formatDateTime(getContext(), feedItem2.getMeetStartTime(),
                                AppUtils.getTimeFormatFlags(getContext()) | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
                        long feedStart = feedItem2.getMeetStartTime();
                        long feedEnd = feedItem2.getMeetEndTime();
                        if (method == 802) {
                            holder.timeLabel.setText(timeString);
                        } else {
                            holder.timeLabel.setText(String.format("%s - %s", timeString,
                                    DurationFormatter.format(getContext(), feedEnd - feedStart)));
                        }
                    }
                }
            } else {
                if (holder.timeLabel != null) {
                    holder.timeLabel.setVisibility(View.GONE);
                }
            }

            // The recurrence label is hidden first and shown only when the board has a rule whose
            // frequency is not FREQUENCY_NONE. Without that, the text is still set but stays
            // hidden.
            if (showTimestamp) {
                if (holder.mentionLabel != null) {
                    holder.mentionLabel.setVisibility(View.GONE);
                    if (method != 802 && method != 803) {
                        MeetContext settings = SdkDelegate.getInstance().getSettingsHolder();
                        if (settings != null && board != null) {
                            PagingState state = settings.getRecurrenceStore().getRule(board.getId());
                            if (state != null) {
                                String repeatString = SdkDelegate.getString(R.string.Repeat) + " ";
                                if (state.getFrequency() != PagingState.FREQUENCY_NONE) {
                                    repeatString += BinderUtils.getRepeatText(state);
                                    holder.mentionLabel.setVisibility(View.VISIBLE);
                                }
                                // This uses context2, so context2 must be non-null whenever a
                                // board has a recurrence rule. An end type of END_TYPE_NEVER shows
                                // the "Never" string in place of a date.
                                String endDate = state.getEndType() != PagingState.END_TYPE_NEVER
                                        ? DateUtils.formatDateTime(context2, state.getEndDate().getTime(), 98326)
                                        : context2.getString(R.string.Never);
                                String endString = repeatString + " \n" + context2.getString(R.string.End_Repeat)
                                        + ": " + endDate;
                                holder.mentionLabel.setText(endString);
                            }
                        }
                    }
                }
            } else {
                if (holder.mentionLabel != null) {
                    holder.mentionLabel.setVisibility(View.GONE);
                }
            }
        } else {
            showRefreshIcon = true;
            updateAttachments = false;
        }

        if (holder.starIcon != null) {
            // New params are built on every bind. addRule on the reused params would keep the
            // previous rule, and the icon could end up both top-aligned and centered.
            RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int timeTextColor;
            if (showRefreshIcon) {
                holder.starIcon.setImageResource(R.drawable.ic_flow_due_date);
                holder.starIcon.setColorFilter(SdkDelegate.getColor(R.color.mxGrey40));
                iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // For the refresh icon, the time and repeat labels use the sender-based label
                // color, or chat_text_color when none is set.
                timeTextColor = labelTextColor == 0 ? SdkDelegate.getColor(R.color.chat_text_color) : labelTextColor;
                if (labelTextColor == 0) {
                    labelTextColor = SdkDelegate.getColor(R.color.chat_text_color);
                }
            } else {
                holder.starIcon.setImageResource(R.drawable.ic_meet);
                iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // For the meet icon, both labels follow the message color, or mxGrey60 when none
                // is set.
                timeTextColor = messageTextColor == 0 ? SdkDelegate.getColor(R.color.mxGrey60) : messageTextColor;
                labelTextColor = messageTextColor == 0 ? SdkDelegate.getColor(R.color.mxGrey60) : messageTextColor;
            }
            holder.starIcon.setLayoutParams(iconLayoutParams);
            holder.starIcon.setVisibility(View.VISIBLE);
            if (contentTextColor != 0) {
                // A zero RGB multiplier plus contentTextColor as the add term turns every pixel's
                // RGB into contentTextColor while its alpha stays. The icon becomes a solid tint
                // of that color, replacing the grey filter set above.
                holder.starIcon.setColorFilter(new LightingColorFilter(0xFF000000, contentTextColor));
            }

            if (holder.timeLabel != null) {
                holder.timeLabel.setTextColor(timeTextColor);
            }
            if (holder.mentionLabel != null) {
                holder.mentionLabel.setTextColor(labelTextColor);
            }
        }

        // A null feed clears the attachment icons, so a reused row never shows another item's
        // attachments.
        if (updateAttachments) {
            updateAttachmentIcons(holder, feedItem);
        } else {
            updateAttachmentIcons(holder, null);
        }
    }

    /**
     * Binds a bookmark row. Only pages of type 60 are filled in; other pages are logged and leave
     * the views as they were.
     */
    private void bindBookmark(ViewHolder holder, DecoratedFeed feedItem, Context context) {
        if (feedItem == null || holder == null) {
            return;
        }

        Page2 bookmarkPage = feedItem.getFeed().getPage();
        if (bookmarkPage == null) {
            Log.w(TAG, "setFeedBookMark, BinderPage is null, SHOULD NOT BE HERE!");
        } else if (bookmarkPage.getType() != 60) {
            Log.w(TAG, "setFeedBookMark, page type({}) is not expected, SHOULD NOT BE HERE!",
                    bookmarkPage.getType());
        } else {
            // The document title takes precedence over the page name.
            String title;
            Document2 document = bookmarkPage.getDocument();
            if (document != null) {
                title = document.getTitle();
            } else {
                title = bookmarkPage.getName();
            }
            String subtitle = bookmarkPage.getDescription();
            String url = bookmarkPage.getUrl();

            Log.d(TAG, "setFeedBookMark, hasCover={}, title={}, description={}, url={}",
                    bookmarkPage.hasCover(), title, subtitle, url);

            // The url is shown in full only when there is no cover, title or description
            boolean showUrlOnly = true;
            if (!bookmarkPage.hasCover()) {
                holder.signContainer.setVisibility(View.GONE);
            } else {
                holder.signContainer.setVisibility(View.VISIBLE);
                holder.pinIcon.setVisibility(View.VISIBLE);

                // The thumbnail keeps its aspect ratio. For example, a 400x300 page with a ratio
                // of 0.5 becomes 200x150. The icon's params are cast to RelativeLayout params, so
                // the icon must sit in a RelativeLayout.
                float ratio = ImageUtils.getScaleRatio((int) bookmarkPage.getWidth(),
                        (int) bookmarkPage.getHeight());
                int w = (int) (bookmarkPage.getWidth() * ratio);
                int h = (int) (bookmarkPage.getHeight() * ratio);
                if (holder.pinIcon != null) {
                    RelativeLayout.LayoutParams lp =
                            (RelativeLayout.LayoutParams) holder.pinIcon.getLayoutParams();
                    lp.width = w;
                    lp.height = h;
                    holder.pinIcon.setLayoutParams(lp);
                }

                ImageLoader.loadThumbnail(bookmarkPage, holder.pinIcon, w, h);
                showUrlOnly = false;
            }

            if (TextUtils.isEmpty(title)) {
                holder.dateHeader.setVisibility(View.GONE);
            } else {
                holder.dateHeader.setVisibility(View.VISIBLE);
                holder.dateHeader.setText(title);
                showUrlOnly = false;
            }

            if (TextUtils.isEmpty(subtitle)) {
                holder.titleLabel.setVisibility(View.GONE);
            } else {
                holder.titleLabel.setVisibility(View.VISIBLE);
                holder.titleLabel.setText(subtitle);
                showUrlOnly = false;
            }

            if (TextUtils.isEmpty(url)) {
                Log.w(TAG, "setFeedBookMark, url is empty, SHOULD NOT BE HERE!");
                holder.commentText.setVisibility(View.GONE);
            } else {
                holder.commentText.setVisibility(View.VISIBLE);
                // Shown on its own, the URL may wrap and all link types are made clickable.
                if (showUrlOnly) {
                    holder.commentText.setSingleLine(false);
                    holder.commentText.setEllipsize(null);
                    holder.commentText.setAutoLinkMask(Linkify.ALL);
                } else {
                    holder.commentText.setSingleLine();
                    holder.commentText.setEllipsize(TextUtils.TruncateAt.END);
                    holder.commentText.setAutoLinkMask(0);
                }
                holder.commentText.setText(url);
            }
        }

        // This runs even when the page was rejected above, so the attachment icons still match the
        // item.
        updateAttachmentIcons(holder, feedItem);
    }

    /**
     * Binds a title row. Empty content sets an empty string, so a reused row never keeps older
     * text.
     */
    private void bindTitle(ViewHolder holder, DecoratedFeed feedItem, Context c) {
        bindFileUploader(holder, feedItem, true);

        if (holder.contentView != null) {
            holder.contentView.setTag(feedItem);

            String content = FeedMessageUtils.getContent(feedItem.getFeed());
            if (!TextUtils.isEmpty(content)) {
                holder.contentView.setText(content);
            } else {
                holder.contentView.setText("");
            }
        }
    }

    /**
     * Binds an audio row. The play button is hidden while a transfer is in progress.
     */
    private void bindAudioItem(ViewHolder holder, DecoratedFeed feedItem, Context c) {
        bindPreview(holder, feedItem);

        bindDescription(holder, feedItem, c);

        if (holder.sendIcon != null) {
            holder.sendIcon.setVisibility(feedItem.isInProgress() ? View.GONE : View.VISIBLE);
            holder.sendIcon.setTag(feedItem);
        }

        Object data = feedItem.getData();
        if (data instanceof PageVo) {
            PageVo page = (PageVo) data;
            if (holder.sendIcon != null) {
                // Only the PLAYING marker shows the stop image; any other data, or none, shows
                // play.
                if (page == PageVo.PLAYING) {
                    holder.sendIcon.setImageResource(R.drawable.stop_button);
                } else {
                    holder.sendIcon.setImageResource(R.drawable.play_button);
                }
            }
        }

        if (holder.dividerView != null) {
            // The divider shows, and play stays disabled, until the page is downloaded. With no
            // divider view, the button's enabled state is left as it was.
            boolean show = true;
            Page2 page = feedItem.getFeed().getPage();
            if (page != null && page.isDownloaded()) {
                show = false;
            }

            holder.dividerView.setVisibility(show ? View.VISIBLE : View.GONE);
            if (holder.sendIcon != null) {
                holder.sendIcon.setEnabled(!show);
            }
        }

        if (holder.attachmentIcon != null) {
            holder.attachmentIcon.setVisibility(feedItem.isInProgress() ? View.VISIBLE : View.GONE);
        }

        if (holder.downloadProgress != null) {
            holder.downloadProgress.setVisibility(feedItem.isInProgress() ? View.VISIBLE : View.GONE);
            // The progress is truncated to int, so 42.9 shows as 42.
            holder.downloadProgress.setProgress((int) feedItem.getFeed().getProgress());
        }

        updateAttachmentIcons(holder, feedItem);
    }

    // Shows the actor name before the time when the row needs it, otherwise only the time
    private void bindTimestamp(ViewHolder holder, DecoratedFeed feedItem) {
        // Binds the name and time line.
        Feed feed = feedItem.getFeed();
        long timestamp = feed.getTimestamp();

        String actor;
        // For type 10, the display name is preferred and the actor name is the fallback.
        if (feedItem.getType() == 10) {
            actor = feedItem.getFeed().getActorDisplayName();
            if (TextUtils.isEmpty(actor)) {
                actor = feedItem.getFeed().getActorName();
            }
        } else {
            actor = FeedMessageUtils.getActorName(feed);
        }

        if (holder.anchorView != null) {
            ViewGroup.LayoutParams lp = holder.anchorView.getLayoutParams();
            // The width is reset on each bind because a reused row may carry a different width.
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.anchorView.setLayoutParams(lp);
            if (dateTextColor != 0) {
                holder.anchorView.setTimeTextColor(dateTextColor);
            }

            // The actor name appears only on items from others, and only where the row at this
            // position needs a divider before it. Own items and follow-on rows show just the time.
            if (!feedItem.isMine() && needsDividerBefore(getItemPosition(feedItem))) {
                if (actorNameColor != 0) {
                    holder.anchorView.setNameTextColor(actorNameColor);
                }
                holder.anchorView.setVisibility(View.VISIBLE);
                holder.anchorView.setNameAndTime(actor, " - " + TimeUtils.formatTime(
                        timestamp));
            } else {
                holder.anchorView.setVisibility(View.VISIBLE);
                holder.anchorView.setNameAndTime("",
                        TimeUtils.formatTime(timestamp));
            }

        }
    }

    /**
     * Binds a file row with progress. A text file whose view type is not yet fixed is moved to
     * type 28 and left unbound.
     */
    private void bindProgressItem(ViewHolder holder, final DecoratedFeed feedItem, Context c) {
        final Feed feed = feedItem.getFeed();
        if (FeedMessageUtils.isTextFile(feed) && !feedItem.isViewTypeFixed() && holder.downloadProgress != null) {
            // Switch the row to another view type and redraw the list
            holder.downloadProgress.post(new Runnable() {
                @Override
                public void run() {
                    feedItem.viewType = 28;
                    notifyDataSetChanged();
                }
            });
            return;
        }

        // The divider stays visible until the item completes.
        boolean success = feedItem.isCompleted();

        if (holder.dividerView != null) {
            holder.dividerView.setVisibility(success ? View.GONE : View.VISIBLE);
        }

        if (holder.attachmentIcon != null) {
            holder.attachmentIcon.setVisibility(feedItem.isInProgress() ? View.VISIBLE : View.GONE);
        }

        if (holder.downloadProgress != null) {
            holder.downloadProgress.setVisibility(feedItem.isInProgress() ? View.VISIBLE : View.GONE);
            holder.downloadProgress.setProgress((int) feed.getProgress());
        }

        bindFilePreview(holder, feedItem, true);
        bindDescription(holder, feedItem, c);
        updateAttachmentIcons(holder, feedItem);

        updateBadge(holder, feed);
    }

    /**
     * The badge shows only for visible items whose page type is 20; any other case hides it.
     */
    private void updateBadge(ViewHolder holder, Feed feed) {
        if (holder.badgeView != null && feed != null) {
            if (isItemVisible(feed)) {
                Page2 page = feed.getPage();
                if (page != null) {
                    int badgeType = page.getType();
                    if (badgeType != 20) {
                        holder.badgeView.setVisibility(View.GONE);
                    } else {
                        holder.badgeView.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.badgeView.setVisibility(View.GONE);
                }
            } else {
                holder.badgeView.setVisibility(View.GONE);
            }
        }
    }

    enum ContentType {QUOTE, FILE, MEET, TODO, TRANSACTION}
}
