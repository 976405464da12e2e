/*
 * Binds one row of a feed list to the item the adapter holds at a position. The constructor looks
 * up the row's views, any of which may be missing in a given layout, so every later use checks for
 * null. It also wires click and long-press listeners. bind(position) sets the date and name, then
 * uses FeedAdapter.getDataViewType to pick a private bind helper, and most helpers start with the
 * shared bindHeader. setMaxLines and setEllipsize take effect only on a later bind. Clicks are
 * routed by view id and view tag either to the FeedClickListener or to playMeetRecording.
 */
package com.belrazo.binder.ui.flow;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.ReferenceFiles;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.bbcode.RichTextElement;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.CommentFormatter;
import com.belrazo.binder.ui.util.ExternalIndicatorUtils;
import com.belrazo.binder.ui.util.FeedMessageUtils;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.MessageUtil;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.ReferenceFileNameUtil;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

public class FlowViewHolder extends BaseViewHolder implements View.OnClickListener {
    /**
     * Used only as the log tag for playMeetRecording's error messages.
     */
    private static final String TAG = "q";

    private TextView dateTime;
    /**
     * Source of the DecoratedFeed for each position passed to bind.
     */
    private FeedAdapter adapter;
    private NameAndTimeTextView nameAndTime;
    private MXAvatarImageView avatar;
    private ImageView externalIndicator;
    private FlexibleRichTextView comment;

    private FeedClickListener listener;
    /**
     * Public and created for every row; only bindAttachment uses it here.
     */
    public AudioRowController itemHelper;
    /**
     * Position given at construction; bind compares the bound position with it to decide whether
     * to draw the highlight background.
     */
    private int position = 0;

    private ImageView attachmentIcon;
    private TextView attachmentName;
    private TextView actorName;
    private TextView subInfoText;
    private TextView deleteInfo;
    private TextView infoText;
    private ProgressBar sendingProgress;
    private ImageView playButton;
    private ImageView operationIcon;

    private LinearLayout playLayout;

    /**
     * Zero means the comment view keeps whatever line limit it already has.
     */
    private int maxLines;
    /**
     * Null means the comment view keeps its current ellipsize setting.
     */
    private TextUtils.TruncateAt ellipsize;

    // Appended to the text of edited comments
    private static final String EDIT_TAG_TEXT = "~!@#_EDIT_TAG_~!@#";

    /**
     * leftAligned is inverted before it is passed to BaseViewHolder, and it also decides which
     * extra listeners are attached below.
     */
    public FlowViewHolder(View itemView, FeedClickListener listener, FeedAdapter adapter, int index, int position, boolean leftAligned) {
        super(itemView, !leftAligned);

        this.listener = listener;
        this.adapter = adapter;
        nameAndTime = (NameAndTimeTextView)itemView.findViewById(R.id.tv_name_and_time);

        avatar = (MXAvatarImageView) itemView.findViewById(R.id.iv_avatar);
        externalIndicator = (ImageView) itemView.findViewById(R.id.external_indicator);
        actorName = (TextView) itemView.findViewById(R.id.tv_actor_name);
        dateTime = (TextView) itemView.findViewById(R.id.tv_date_time);
        comment = (FlexibleRichTextView) itemView.findViewById(R.id.tv_comment);
        playButton = (ImageView) itemView.findViewById(R.id.iv_play_btn);
        sendingProgress = (ProgressBar) itemView.findViewById(R.id.pb_sending);
        itemHelper = new AudioRowController(itemView);
        operationIcon = (ImageView) itemView.findViewById(R.id.iv_operation);
        infoText = (TextView) itemView.findViewById(R.id.tv_info);
        subInfoText = (TextView) itemView.findViewById(R.id.tv_sub_info);
        deleteInfo = (TextView) itemView.findViewById(R.id.tv_delete_info);
        attachmentIcon = (ImageView) itemView.findViewById(R.id.iv_attachment);
        attachmentName = (TextView) itemView.findViewById(R.id.tv_attachment_name);
        // The click reaches onClick, which reads the DecoratedFeed that bind stores in this view's
        // tag.
        if (attachmentName != null) attachmentName.setOnClickListener(this);
        //play meeting recording
        playLayout = (LinearLayout) itemView.findViewById(R.id.btn_play_layout);

        this.position = position;

        // Set listener for the "Play" button.
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        // Only rows that are not left-aligned forward long presses on the attachment name and make
        // the meeting recording layout clickable; left-aligned rows leave playLayout without a
        // listener.
        if (!leftAligned) {
            //attachment
            if (attachmentName != null) {
                attachmentName.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true marks the long press as consumed, so the attachment
                        // name's click handler does not also fire after it.
                        itemView.performLongClick();
                        return true;
                    }
                });
            }
            //meeing recording
            if (playLayout != null) {
                playLayout.setOnClickListener(this);
            }
        }
        if (comment != null) {
            // Set Comment text customization.
            comment.setTextColor(SdkDelegate.getColor(R.color.flow_text_color_1));
            comment.setLinkTextColor(SdkDelegate.getColor(R.color.mxColorPrimary));
            comment.setButtonStyle(FlexibleRichTextView.BUTTON_STYLE_FLOW);
            // Only long presses and image taps inside the rich text are handled; view, button and
            // link clicks do nothing.
            comment.setOnViewClickListener(new FlexibleRichTextView.ViewClickListener() {
                @Override
                public void onViewClick(View view) {

                }

                @Override
                public void onButtonClick(View view) {

                }

                @Override
                public boolean onViewLongClick(View view) {
                    itemView.performLongClick();
                    return true;
                }

                @Override
                public void onLinkClick(RichTextElement richTextLink) {

                }

                @Override
                public void onImageClick(ImageView view) {
                    // The image's URL is carried in the view tag; a null or empty tag does
                    // nothing.
                    String url = (String) view.getTag();
                    if(!TextUtils.isEmpty(url))
                    {
                        // If the string is not a valid URL, the exception is printed and realURL
                        // is still null when it reaches openUrl.
                        URL realURL = null;
                        try {
                            realURL = new URL(url);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        NavigationUtils.openUrl(SdkDelegate.getContext(), realURL);
                    }
                }
            });
            comment.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemView.performLongClick();
                    return true;
                }
            });
        }
    }

    /**
     * Used for view type 103: after the header, AudioRowController receives the whole
     * DecoratedFeed, not just the Feed.
     */
    private void bindAttachment(DecoratedFeed decorated) {

        Feed item = decorated.getFeed();

        bindHeader(item);

        if (itemHelper != null) {
            itemHelper.bind(decorated);
        }
    }

    /**
     * Used for view type 107. Line limit and ellipsize are applied only when they were set, so
     * otherwise the view keeps its previous settings.
     */
    private void bindComment(Feed feed) {
        bindHeader(feed);
        if (comment != null) {
            if (maxLines != 0) {
                comment.setMaxLines(maxLines);
            }
            if (ellipsize != null) {
                comment.setEllipsize(ellipsize);
            }
            comment.setText(MessageUtil.getCommentText(feed));
        }
    }

    /**
     * Used for view type 102 with the item from FeedMessageUtils.commentOf; a null item leaves the
     * comment view's old text in place.
     */
    private void bindTextComment(Feed feed, FeedItem item) {
        bindHeader(feed);
        if (comment != null && item != null) {
            if (maxLines != 0) {
                comment.setMaxLines(maxLines);
            }
            if (ellipsize != null) {
                comment.setEllipsize(ellipsize);
            }
            String commentText = CommentFormatter.format(item);
            if (item.isModified()) {
                // The marker is added after formatting, so it always ends the string passed to
                // setText.
                commentText += EDIT_TAG_TEXT;
            }
            comment.setText(commentText);
        }
    }

    /**
     * Shared header: the actor's picture is the avatar key and the initials are the fallback. A
     * null actor gives a null picture, and the null actor is still passed to the initials and
     * indicator helpers.
     */
    private void bindHeader(Feed feed) {
        BoardMember member = feed.getActor();
        String jid = member != null ? member.getPicture() : null;
        if (externalIndicator != null) {
            externalIndicator.setVisibility(ExternalIndicatorUtils.shouldShowChatExternalIndicator(member) ? View.VISIBLE : View.GONE);
        }
        if (avatar != null) {
            avatar.setAvatar(jid, NameUtils.getInitials(member));
        }
        if (actorName != null) {
            String name = FeedMessageUtils.getActorName(feed);
            actorName.setText(name);
        }
    }

    /**
     * Skips silently when the layout has no date view.
     */
    private void setDateTime(long date){

        if (dateTime != null) {
            String dateTimeStr = TimeUtils.formatDateTime(date);
            dateTime.setText(dateTimeStr);
        }
    }

    @Override
    public void bind(int position) {
        // Example: a holder built with position 5 gets the highlight only when bound at 5. A
        // holder built with 0 is never highlighted. Otherwise the background is cleared, so a
        // recycled row loses any earlier highlight.
        if (position == this.position && this.position != 0) {
            itemView.setBackgroundResource(R.drawable.flow_list_item_bg);
        } else {
            itemView.setBackgroundDrawable(null);
        }

        DecoratedFeed decorated = adapter.getItem(position);

        // The tag is set before the null-feed check, so attachment clicks still carry the item
        // even when nothing else is bound.
        if (attachmentName != null) {
            attachmentName.setTag(decorated);
        }

        Feed feed = decorated.getFeed();
        // A null feed returns early, and every other view keeps whatever content it last showed.
        if (feed == null) {
            return;
        }

        setDateTime(feed.getTimestamp());

        // Resets the info colour on every bind; bindSystemMessage may override it later.
        if (infoText != null) {
            infoText.setTextColor(SdkDelegate.getColor(R.color.flow_text_color_1));
        }

        if( nameAndTime != null)
        {
            String name = FeedMessageUtils.getActorName(feed);
            nameAndTime.setNameAndTime(name, TimeUtils.formatDateTime(feed.getTimestamp()));
        }

        // Types not listed below get only the date and name set above.
        int feedViewType = FeedAdapter.getDataViewType(feed);

        switch (feedViewType) {

            case 103:

                bindAttachment(decorated);
                break;

            case 104:

                bindAttachmentInfo(feed);
                break;

            case 105:
                // Hidden by default for every system message; bindSystemMessage shows the play
                // layout again for type 804 and the sub-info for a declined signature that carries
                // a message. The tag gives onClick the item to play.
                if (playLayout != null) {
                    playLayout.setVisibility(View.GONE);
                    playLayout.setTag(decorated);
                }
                if (subInfoText != null) {
                    subInfoText.setVisibility(View.GONE);
                }

                bindSystemMessage(feed);
                break;

            case 106:
                bindText(feed);
                break;
            case 107:
                bindComment(feed);
                break;
            case 102:

                bindTextComment(feed, FeedMessageUtils.commentOf(feed));
                break;

            default:
                break;
        }
    }

    /**
     * Event Handlers
     */

    @Override
    public void onClick(View v) {

        // Views whose tag is not a DecoratedFeed pass a null item to the listener.
        Object data = v.getTag();
        DecoratedFeed item = null;
        if (data instanceof DecoratedFeed) {
            item = (DecoratedFeed)data;
        }

        int id = v.getId();

        if (id == R.id.iv_play_btn) {

            if (listener != null) {
                listener.onPlayClick(v, item);
            }
        } else if (id == R.id.tv_attachment_name) {

            if (listener != null) {
                listener.onAttachmentClick(v, item);
            }
        } else if (id == R.id.btn_play_layout) {

            // The recording is looked up from the meet board attached to the tagged feed.
            playMeetRecording(item.getFeed().getMeet());
        }
    }

    /**
     * Read only by bindComment and bindTextComment, so it affects rows of view types 107 and 102
     * on their next bind.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        this.ellipsize = ellipsize;
    }

    /**
     * Item clicks are ignored by this holder.
     */
    @Override
    public void onItemClick(View v, int position) {

    }

    /**
     * Opens the meet's recording URL with the platform's media handling; a missing board,
     * recording or URL each logs an error and opens nothing.
     */
    public static void playMeetRecording(UserBoard meetBoard) {
        if (meetBoard != null) {
            Attachment recording = meetBoard.getMeetRecord();
            if (recording != null) {
                String url = recording.getUrl();
                if (url != null) {
                    NavigationUtils.openMediaFile(SdkDelegate.getContext(), url);
                } else {
                    Log.e(TAG, "PLAY_MEET_RECORDING, uri is null");
                }
            } else {
                Log.e(TAG, "PLAY_MEET_RECORDING, recording is null");
            }
        } else {
            Log.e(TAG, "PLAY_MEET_RECORDING, meetBoard is null");
        }
    }

    /**
     * Receives play and attachment clicks with the row's DecoratedFeed, which may be null when the
     * clicked view has no such tag.
     */
    public interface FeedClickListener {
        public void onPlayClick(View v, DecoratedFeed item);

        public void onAttachmentClick(View v, DecoratedFeed item);
    }

    /**
     * Sets the operation icon, colours the info text black and then applies per-type overrides:
     * 610 and 623 switch to the danger colour, 1200 may show a quoted signee message, and 804
     * shows the recording play layout.
     */
    private void bindSystemMessage(Feed feed) {
        if (feed == null) {
            return;
        }
        bindIcon(feed);

        if (infoText != null) {
            infoText.setTextColor(SdkDelegate.getColor(R.color.color_black));
        }

        switch (feed.getType()) {
            case 623:
            case 610:
                if (infoText != null) {
                    infoText.setTextColor(SdkDelegate.getColor(R.color.mxColorDanger));
                }
                break;
            case 1200:
                SignatureFile file = feed.getSignatureFile();
                if (file == null) {
                    // Returning here skips the info text update, so a 1200 feed without a
                    // signature file keeps the previous info text.
                    return;
                }
                // Status 40 is the same status that selects the declined icon in bindIcon.
                // Example: a message of Thanks is shown as "Thanks" with surrounding quotes. An
                // empty message hides the view, and for any other status it stays hidden from
                // bind.
                if (file.getStatus() == 40) {
                    Signee signee = feed.getSignatureSignee();
                    if (subInfoText != null && signee != null) {
                        String message = signee.getMessage();
                        if (!TextUtils.isEmpty(message)) {
                            message = "\"" + message + "\"";
                            subInfoText.setText(message);
                            subInfoText.setVisibility(View.VISIBLE);
                        } else {
                            subInfoText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 804:
                if (playLayout != null) {
                    playLayout.setVisibility(View.VISIBLE);
                }
                break;
        }

        String info = MessageUtil.getInfoText(feed);

        if (infoText != null) {
            // Rendered as HTML, so markup in the info string shows as formatting rather than raw
            // tags.
            infoText.setText(Html.fromHtml(info));
        }
    }

    /**
     * Used for view type 106: the info string is set as plain text, unlike bindSystemMessage, and
     * then the attachment details are bound.
     */
    private void bindText(Feed feed) {
        if (feed == null) {
            return;
        }
        String text = MessageUtil.getInfoText(feed);
        if (infoText != null) {
            infoText.setText(text);
        }

        bindAttachmentInfo(feed);
    }

    private void bindIcon(Feed feed) {
        // Zero means no match; an unmatched type leaves the icon untouched, so a recycled row
        // keeps its previous image.
        int iconId = 0;
        switch (feed.getType()) {
            case 104:
            case 262:
            case 638:
                iconId = R.drawable.ic_delete_msg;
                break;
            case 230:
            case 271:
                iconId = R.drawable.ic_annotation;
                break;
            case 240:
            case 270:
            case 1202:
                iconId = R.drawable.ic_flow_modify;
                break;
            case 602:
            case 780:
            case 781:
                iconId = R.drawable.ic_flow_modify;
                break;
            case 604:
            case 624:
                iconId = R.drawable.ic_user_s;
                break;
            case 606:
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647:
                iconId = R.drawable.ic_flow_remove_attachment;
                break;
            case 607:
            case 610:
            case 622:
            case 623:
                iconId = R.drawable.ic_calendar;
                break;
            case 608:
            case 625:
                iconId = R.drawable.ic_flow_todo_completed;
                break;
            case 609:
            case 626:
                iconId = R.drawable.ic_flow_todo_reopened;
                break;
            case 627:
                iconId = R.drawable.ic_flow_enable;
                break;
            case 628:
                iconId = R.drawable.ic_flow_disable;
                break;
            case 650:
            case 651:
            case 652:
            case 656:
            case 657:
            case 660:
            case 661:
            case 662:
            case 666:
            case 667:
            case 670:
            case 671:
            case 672:
            case 676:
            case 677:
            case 680:
            case 681:
            case 682:
            case 684:
            case 687:
            case 690:
            case 691:
            case 692:
            case 694:
            case 697:
            case 710:
            case 711:
            case 712:
            case 714:
            case 717:
                iconId = R.drawable.ic_check_list;
                break;
            case 800:
            case 802:
                iconId = R.drawable.ic_flow_start_meeting;
                break;
            case 801:
                iconId = R.drawable.ic_flow_reschedule_meeting;
                break;
            case 803:
                iconId = R.drawable.ic_flow_end_meeting;
                break;
            case 804:
                iconId = R.drawable.ic_flow_meeting_recording;
                break;
            case 805:
                iconId = R.drawable.ic_flow_canceled_meet;
                break;
            case 806:
                iconId = R.drawable.ic_flow_rename_meeting;
                break;
            case 1200:
                // A 1200 feed with no signature file, or with any status other than 40, gets the
                // signed icon.
                SignatureFile file = feed.getSignatureFile();
                if (file != null && file.getStatus() == 40) {
                    iconId = R.drawable.ic_flow_declined;
                } else {
                    iconId = R.drawable.ic_flow_signed;
                }
                break;
            default:
                break;
        }

        // Only 604 and 624 get the branding colour filter; other types set the filter to null so a
        // recycled icon loses any earlier tint.
        if (operationIcon != null && iconId != 0) {
            operationIcon.setImageResource(iconId);
            boolean useFilter = false;
            if (feed.getType() == 604 || feed.getType() == 624) {
                useFilter = true;
            }
            if (operationIcon != null) {
                operationIcon.setColorFilter(useFilter ? BrandingManager.getInstance().getBrandingColorFilter() : null);
            }
        }
    }

    private void bindAttachmentInfo(Feed feed) {

        bindHeader(feed);
        ReferenceFiles file = null;
        TaskReference reference = null;
        Object obj = null;
        boolean isDeleted = false;
        if (feed.getType() == 606) {
            reference = feed.getTodoReference();
            if (reference != null) {
                isDeleted = reference.isDeleted();
            }
            obj = reference;
        } else {
            file = feed.getFlowReference();
            if (file != null) {
                isDeleted = file.isDeleted();
            }
            obj = file;
        }
        if (obj != null) {
            String name = null;
            // The instanceof checks mirror the branch above, so exactly one of file or reference
            // is non-null here.
            if (obj instanceof ReferenceFiles) {
                name = ReferenceFileNameUtil.getName(file);
            } else if (obj instanceof TaskReference) {
                name = FileUtils.getReferenceNames(reference);
            }
            // An empty name leaves the attachment name view showing its previous text.
            if (attachmentName != null && !TextUtils.isEmpty(name)) {
                attachmentName.setText(name);
            }
        }
        // A sent feed shows the attachment icon and hides the progress bar; an unsent feed swaps
        // the two.
        if (feed.isSent()) {
            if (attachmentIcon != null) {
                attachmentIcon.setVisibility(View.VISIBLE);
            }
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.GONE);
            }
        } else {
            if (attachmentIcon != null) {
                attachmentIcon.setVisibility(View.GONE);
            }
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.VISIBLE);
            }
        }
        // Deleted references show the delete notice and a grey name; others hide the notice and
        // use the branding colour, so both states reset what a recycled row showed.
        if (isDeleted) {
            if (deleteInfo != null) {
                deleteInfo.setVisibility(View.VISIBLE);
            }
            if (attachmentName != null) {
                attachmentName.setTextColor(SdkDelegate.getColor(R.color.mxGrey20));
            }
        } else {
            if (deleteInfo != null) {
                deleteInfo.setVisibility(View.GONE);
            }
            if (attachmentName != null) {
                attachmentName.setTextColor(BrandingManager.getInstance().getBrandingColor());
            }
        }
    }

}
