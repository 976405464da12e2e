package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionCommentPreview;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.bbcode.RichTextElement;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.flow.AudioRowController;
import com.belrazo.binder.ui.util.ImageLoaderUtil;
import com.belrazo.binder.ui.util.ViewBinder;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.binder.ui.widget.TransactionStatusView2;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import java.util.regex.Pattern;

/**
 * Adapter over DecoratedFeed rows. It registers itself as the click and long-click listener on
 * many child views in each row, and sends row-level actions through OnItemActionListener.
 */
public class FeedAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener,
        View.OnLongClickListener {
    private BoardMember chatEntity;
    private static final String TAG;
    public static Pattern matchPattern;
    private Bitmap defaultBitmap;
    private Bitmap avatarBitmap;

    private OnItemActionListener listener;

    private Bitmap mPlaceholderBitmap;
    private Bitmap placeholderBitmap;

    private int highlightColor = 0;
    private int highlightPosition = 0;

    private ColorFilter grayFilter;
    private ColorFilter grayFilter2;

    private int attachmentColor = 0;

    enum ContentType {
        QUOTE, FILE, MEET, TODO, TRANSACTION,
    }

    private int iconColor2 = 0;

    /**
     * Receives every row action. The last argument is extra data: the calls shown here pass the
     * boxed Integer 0 for MXBUTTON and null for everything else.
     */
    public interface OnItemActionListener {
        void onItemAction(FeedAction action, DecoratedFeed feed, View view,
                Object obj);
    }

    private static final ForegroundColorSpan GREY_SPAN;
    private int accentColor = 0;
    private int defaultColor = 0;
    private int incomingLinkColor = 0;
    private int activityDoneColor = 0;
    private int activityOpenColor = 0;
    private int incomingMetaColor = 0;
    private int dimColor = 0;
    private int detailColor = 0;
    private int actorNameColor = 0;
    private BitmapDrawable cachedDrawable1;
    private BitmapDrawable cachedDrawable2;
    private BitmapDrawable cachedDrawable4;
    private BitmapDrawable cachedDrawable5;
    private BitmapDrawable backgroundDrawable;
    private Context context2;
    private ChatConfig chatConfig;

    @Override
    protected View createView(Context context, int position, ViewGroup parent, int viewType) {
        // The feed is read once here. It decides the layout and is also captured by the long-click
        // callbacks below. The other rich-text callbacks read the feed from the view's tag
        // instead.
        DecoratedFeed feed = getItem(position);
        ViewHolder holder = new ViewHolder();
        int type = feed.getType();
        // This stays null for every branch that does not read a price view background. That covers
        // types 3, 20, 21, 23, 13, 14, 16, 17, 29 and 30, and any branch where no price view is
        // found. Anything reading tag_key_1 must accept null.
        GradientDrawable gradientDrawable = null;
        View view;
        switch (type) {
            case 0:
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_audio_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_audio_from, null);
                }
                view.findViewById(R.ViewIds.iv_play_btn).setOnClickListener(this);
                // The controller wraps the whole row view. It must exist before applyTintColor,
                // which takes holder.flowView and would otherwise get null.
                holder.flowView = new AudioRowController(view);
                initPriorityViews(feed, holder, view);
                applyTintColor(feed, holder.flowView);
                // holder.priceView is never assigned in this method. It is read only after the
                // setup helpers have run, so the check below sees whatever they filled in.
                initViews(holder, view);
                if (holder.priceView != null) {
                    holder.priceView.setOnLongClickListener(this);
                    holder.priceView.setOnClickListener(this);
                    // The cast requires every layout that has a price view to give it a
                    // GradientDrawable background. Any other drawable type throws
                    // ClassCastException here.
                    gradientDrawable = (GradientDrawable) holder.priceView.getBackground();
                }
                break;
            case 1:
                {
                    if (feed.isLocked()) {
                        view = View.inflate(parent.getContext(), R.layout.row_chat_talk_to, null);
                    } else {
                        view = View.inflate(parent.getContext(), R.layout.row_chat_talk_from, null);
                    }
                    holder.richTextView = (FlexibleRichTextView) view.findViewById(R.ViewIds.tv_talk_content_flex);
                    holder.richTextView.setMaxWidth(context2.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                    holder.richTextView.setTextColor(context2.getResources().getColor(R.color.chat_text_color));
                    holder.richTextView.setLinkTextColor(context2.getResources().getColor(R.color.mxColorPrimary));
                    holder.richTextView.setButtonStyle(FlexibleRichTextView.BUTTON_STYLE);
                    // A new listener is built for each row. It captures this row's holder and its
                    // creation-time feed.
                    FlexibleRichTextView.OnViewClickListener viewClickListener = new FlexibleRichTextView.OnViewClickListener() {
                        @Override
                        public void onLoadImage(ImageView view) {
                            ImageLoaderUtil.loadImage(FeedAdapter.this.getHostContext(), view);
                        }

                        @Override
                        public void onButtonClick(View v) {
                            // The feed comes from the rich text view's tag, so a button press
                            // reports whatever feed is currently tagged. With no tag, nothing is
                            // sent.
                            DecoratedFeed tag = (DecoratedFeed) holder.richTextView.getTag();
                            if (FeedAdapter.this.listener != null && tag != null) {
                                // The extra argument 0 is autoboxed to an Integer.
                                FeedAdapter.this.listener.onItemAction(FeedAction.MXBUTTON, tag, v, 0);
                            }
                        }

                        @Override
                        public void onTextClick(View v) {
                            DecoratedFeed tag = (DecoratedFeed) holder.richTextView.getTag();
                            // A non-actionable feed ends the tap here. A null tag passes this
                            // check and is then stopped by the null test below.
                            if (tag != null && !tag.isActionable()) {
                                return;
                            }
                            // In talk rows, tapping the text asks for FLOW_SHOW_KEYBOARD. The
                            // transaction row sends FLOW instead.
                            FeedAction action = FeedAction.FLOW_SHOW_KEYBOARD;
                            if (FeedAdapter.this.listener != null && tag != null && action != null) {
                                FeedAdapter.this.listener.onItemAction(action, tag, v, null);
                            }
                        }

                        @Override
                        public boolean onViewLongClick(View v) {
                            if (FeedAdapter.this.listener != null) {
                                // Reports the feed captured when the row was created, not the one
                                // in the view's tag.
                                FeedAdapter.this.listener.onItemAction(FeedAction.CONTAINER_LONG, feed, holder.richTextView, null);
                            }
                            // Returns true even with no listener set, so the long press is always
                            // consumed and never reaches parent views.
                            return true;
                        }

                        @Override
                        public void onElementClick(RichTextElement element) {}
                    };
                    holder.richTextView.setNeedHighLightMentionMe(false);
                    holder.richTextView.setLinkClickable(true);
                    holder.richTextView.setOnViewClickListener(viewClickListener);
                    holder.richTextView.setOnLongClickListener(this);
                    holder.richTextView.setImgClickable(true);
                    // Binding runs after the listener, link and image settings above are in place.
                    bindRichText(feed, holder.richTextView);
                    initPriorityViews(feed, holder, view);
                    initViews(holder, view);
                    if (holder.priceView != null) {
                        holder.priceView.setOnLongClickListener(this);
                        holder.priceView.setOnClickListener(this);
                        gradientDrawable = (GradientDrawable) holder.priceView.getBackground();
                    }
                    break;
                }
            // Types 2, 24, 25 and 31 share the flow reply layout and its set of child views.
            case 2:
            case 24:
            case 25:
            case 31:
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_flow_reply_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_flow_reply_from, null);
                }
                holder.pinIcon = (ImageView) view.findViewById(R.ViewIds.iv_reply_base_object_pic_src);
                holder.pinIcon.setOnClickListener(this);
                holder.pinIcon.setOnLongClickListener(this);
                holder.replyTitle = (TextView) view.findViewById(R.ViewIds.tv_reply_title);
                holder.replyTitle.setOnClickListener(this);
                holder.replyTitle.setOnLongClickListener(this);
                holder.replyPrefix = (TextView) view.findViewById(R.ViewIds.tv_re);
                holder.commentLabel = (TextView) view.findViewById(R.ViewIds.tv_comment);
                holder.baseObjectOwner = (TextView) view.findViewById(R.ViewIds.tv_base_object_owner);
                holder.audioLayout = (LinearLayout) view.findViewById(R.ViewIds.layout_audio);
                // The play button is found through the row view rather than through a holder
                // field. Its clicks still go to this adapter.
                view.findViewById(R.ViewIds.iv_play_btn).setOnClickListener(this);
                holder.attachmentContainer = (ViewGroup) view.findViewById(R.ViewIds.layout_flow_attachment);
                holder.attachmentContainer.setOnClickListener(this);
                holder.attachmentContainer.setOnLongClickListener(this);
                holder.attachmentName = (TextView) view.findViewById(R.ViewIds.tv_attachment_name);
                holder.deleteInfo = (TextView) view.findViewById(R.ViewIds.tv_delete_info);
                holder.attachmentIndicator = (BrandingStateImageView) view.findViewById(R.ViewIds.iv_attachment_indicator);
                holder.flowView = new AudioRowController(view);
                holder.signContainer = (ViewGroup) view.findViewById(R.ViewIds.pic_container);
                holder.positionPreview = (PositionCommentPreview) view.findViewById(R.ViewIds.iv_position_reply);
                holder.positionPreview.setOnClickListener(this);
                holder.positionPreview.setOnLongClickListener(this);
                // Binding runs before initViews. This branch never calls initPriorityViews.
                bindFlowReplyView(feed, holder);
                initViews(holder, view);
                if (holder.priceView != null) {
                    holder.priceView.setOnClickListener(this);
                    holder.priceView.setOnLongClickListener(this);
                    gradientDrawable = (GradientDrawable) holder.priceView.getBackground();
                }
                break;
            case 3:
            case 20:
            case 21:
            case 23:
                // Info rows use one layout regardless of isLocked. They have no price view, so no
                // bubble drawable is captured.
                view = View.inflate(parent.getContext(), R.layout.row_chat_info, null);
                holder.infoText = (TextView) view.findViewById(R.ViewIds.tv_text_info);
                holder.timestamp = (TextView) view.findViewById(R.ViewIds.tv_timer_stamp);
                bindInfoView(feed, holder);
                break;
            case 5:
            case 8:
            case 12:
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_pic_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_pic_from, null);
                }
                holder.uploadProgress = (ProgressBar) view.findViewById(R.ViewIds.pb_uploading);
                holder.pinIcon = (ImageView) view.findViewById(R.ViewIds.iv_pic_src);
                holder.pinIcon.setOnClickListener(this);
                holder.pinIcon.setOnLongClickListener(this);
                holder.videoPlayButton = (ImageView) view.findViewById(R.ViewIds.iv_video_play_btn);
                holder.videoPlayButton.setOnClickListener(this);
                holder.cancelButton = (ImageView) view.findViewById(R.ViewIds.iv_cancel);
                // Not every picture layout contains a cancel button, so the listener is attached
                // only when one is found.
                if (holder.cancelButton != null) {
                    holder.cancelButton.setOnClickListener(this);
                }
                holder.dateHeader = (TextView) view.findViewById(R.ViewIds.tv_title);
                holder.pageCount = (TextView) view.findViewById(R.ViewIds.tv_page_count);
                // The page count is drawn at 60 percent opacity.
                holder.pageCount.setAlpha(0.6F);
                holder.signContainer = (ViewGroup) view.findViewById(R.ViewIds.l_pic_container);
                initPriorityViews(feed, holder, view);
                bindPicView(feed, holder);
                initViews(holder, view);
                if (holder.priceView != null) {
                    holder.priceView.setOnClickListener(this);
                    holder.priceView.setOnLongClickListener(this);
                    gradientDrawable = (GradientDrawable) holder.priceView.getBackground();
                }
                break;
            case 6:
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_annotation_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_annotation_from, null);
                }
                holder.pinIcon = (ImageView) view.findViewById(R.ViewIds.iv_pic_src);
                holder.dateHeader = (TextView) view.findViewById(R.ViewIds.tv_annotation_title);
                holder.dateHeader.setOnClickListener(this);
                holder.signContainer = (ViewGroup) view.findViewById(R.ViewIds.pic_container);
                // Link colours are applied to the annotation title before initViews runs.
                applyLinkTextColors(feed, holder.dateHeader);
                initViews(holder, view);
                if (holder.priceView != null) {
                    holder.priceView.setOnClickListener(this);
                    holder.priceView.setOnLongClickListener(this);
                    gradientDrawable = (GradientDrawable) holder.priceView.getBackground();
                }
                break;
            case 7:
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_book_mark_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_book_mark_from, null);
                }
                holder.pinIcon = (ImageView) view.findViewById(R.ViewIds.iv_pic_src);
                holder.pinIcon.setOnClickListener(this);
                holder.pinIcon.setOnLongClickListener(this);
                holder.signContainer = (ViewGroup) view.findViewById(R.ViewIds.l_pic_container);
                holder.dateHeader = (TextView) view.findViewById(R.ViewIds.tv_weblink_title);
                holder.accentView = (TextView) view.findViewById(R.ViewIds.tv_weblink_abstract);
                holder.commentText = (TextView) view.findViewById(R.ViewIds.tv_weblink_url);

                // init priority view bar
                initPriorityViews(feed, holder, view);
                // This takes the whole holder, so it runs only after the title, abstract and URL
                // views above have been looked up.
                applyTextColors(feed, holder);

                initViews(holder, view);

                if (holder.priceView != null) {
                    holder.priceView.setOnClickListener(this);
                    holder.priceView.setOnLongClickListener(this);
                    gradientDrawable = (GradientDrawable) holder.priceView.getBackground();
                }
                break;
            case 9:
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_meet_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_meet_from, null);
                }
                holder.infoText = (TextView) view.findViewById(R.ViewIds.tv_text_info);
                holder.dateHeader = (TextView) view.findViewById(R.ViewIds.tv_meet_topic);
                holder.accentView = (TextView) view.findViewById(R.ViewIds.tv_operation_info);
                holder.actionButton = (BrandingStateButton) view.findViewById(R.ViewIds.btn_action);
                holder.actionButton.setOnClickListener(this);
                holder.repeatText = (TextView) view.findViewById(R.ViewIds.tv_repeat);
                holder.scheduledTime = (TextView) view.findViewById(R.ViewIds.tv_scheduled_time);
                holder.meetInfoLayout = (ViewGroup) view.findViewById(R.ViewIds.layout_meet_info);
                holder.joinMeetLayout = (ViewGroup) view.findViewById(R.ViewIds.layout_join_meet);
                holder.meetIndicator = (ImageView) view.findViewById(R.ViewIds.miv_indicator);
                holder.playButtonLayout = (LinearLayout) view.findViewById(R.ViewIds.btn_play_layout);
                holder.playButtonLayout.setOnClickListener(this);
                holder.meetSubInfoLayout = (ViewGroup) view.findViewById(R.ViewIds.layout_meet_sub_info);
                holder.recordTitle = (TextView) view.findViewById(R.ViewIds.tv_record_title);
                holder.meetCancelInfo = (TextView) view.findViewById(R.ViewIds.tv_meet_cancel_info);
                holder.space = (Space) view.findViewById(R.ViewIds.space);
                initViews(holder, view);
                // In meet rows, initViews runs before initPriorityViews, which is the reverse of
                // most other branches.
                initPriorityViews(feed, holder, view);
                if (holder.priceView != null) {
                    holder.priceView.setOnClickListener(this);
                    holder.priceView.setOnLongClickListener(this);
                    gradientDrawable = (GradientDrawable) holder.priceView.getBackground();
                }
                break;
            case 10:
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_email_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_email_from, null);
                }
                holder.infoText = (TextView) view.findViewById(R.ViewIds.tv_email);
                holder.pinIcon = (ImageView) view.findViewById(R.ViewIds.iv_pic_src);
                holder.pinIcon.setOnClickListener(this);
                holder.pinIcon.setOnLongClickListener(this);
                holder.emailIndicator = (BrandingStateImageView) view.findViewById(R.ViewIds.email_indicator);
                // Email rows keep exactly one divider, at index 0.
                holder.dividers = new View[1];
                holder.dividers[0] = view.findViewById(R.ViewIds.attachment_divider);
                holder.attachmentContainer = (LinearLayout) view.findViewById(R.ViewIds.layout_attachment_container);
                holder.signContainer = (ViewGroup) view.findViewById(R.ViewIds.l_pic_container);
                initPriorityViews(feed, holder, view);
                initViews(holder, view);
                if (holder.priceView != null) {
                    holder.priceView.setOnClickListener(this);
                    holder.priceView.setOnLongClickListener(this);
                    gradientDrawable = (GradientDrawable) holder.priceView.getBackground();
                }
                break;
            case 11:
            case 27:
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_todo_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_todo_from, null);
                }
                holder.todoTitle = (TextView) view.findViewById(R.ViewIds.tv_todo_title);
                holder.todoCheckbox = (BrandingStateImageView) view.findViewById(R.ViewIds.iv_todo_checkbox);
                initPriorityViews(feed, holder, view);
                initViews(holder, view);
                if (holder.priceView != null) {
                    holder.priceView.setOnClickListener(this);
                    holder.priceView.setOnLongClickListener(this);
                    gradientDrawable = (GradientDrawable) holder.priceView.getBackground();
                }
                break;
            case 13:
                // Type 13 is a bare progress bar created from the context argument, not inflated.
                // Its holder has no views set.
                view = new ProgressBar(context);
                break;
            case 14:
                // The beginning-of-chat row has a single layout, whatever isLocked returns.
                view = View.inflate(parent.getContext(), R.layout.row_chat_beginning, null);
                holder.binderTopic = (TextView) view.findViewById(R.ViewIds.tv_binder_topic);
                holder.description = (TextView) view.findViewById(R.ViewIds.tv_description);
                holder.addMembers = (TextView) view.findViewById(R.ViewIds.tv_add_members);
                holder.memberCount = (TextView) view.findViewById(R.ViewIds.tv_member_count);
                holder.addMembers.setOnClickListener(this);
                holder.separator = view.findViewById(R.ViewIds.separator);
                holder.rootView = (ViewGroup) view.findViewById(R.ViewIds.rootView);
                break;
            case 15:
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_position_comment_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_position_comment_from, null);
                }
                holder.commentLabel = (TextView) view.findViewById(R.ViewIds.tv_comment);
                holder.positionPreview = (PositionCommentPreview) view.findViewById(R.ViewIds.iv_position_base);
                holder.positionPreview.setOnClickListener(this);
                holder.positionPreview.setOnLongClickListener(this);
                initPriorityViews(feed, holder, view);
                bindPositionComment(feed, holder);
                initViews(holder, view);
                if (holder.priceView != null) {
                    holder.priceView.setOnClickListener(this);
                    holder.priceView.setOnLongClickListener(this);
                    gradientDrawable = (GradientDrawable) holder.priceView.getBackground();
                }
                break;
            case 16:
                // The unread-message line has no child views to look up or bind.
                view = View.inflate(parent.getContext(), R.layout.row_chat_unread_message_line, null);
                break;
            case 17:
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_pin_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_pin_from, null);
                }
                holder.allPinnedItems = (TextView) view.findViewById(R.ViewIds.tv_all_pinned_items);
                holder.allPinnedItems.setOnClickListener(this);
                holder.pinTitle = (TextView) view.findViewById(R.ViewIds.tv_pin_title);
                holder.pinSubtitle = (TextView) view.findViewById(R.ViewIds.tv_pin_subtitle);
                holder.pinContent = (TextView) view.findViewById(R.ViewIds.tv_pin_content);
                holder.audioContentLayout = (ViewGroup) view.findViewById(R.ViewIds.layout_audio_content);
                holder.pinPicContainer = (ViewGroup) view.findViewById(R.ViewIds.pic_container);
                holder.pinIcon = (ImageView) view.findViewById(R.ViewIds.iv_pic_src);
                holder.playButton = (ImageView) view.findViewById(R.ViewIds.iv_play_btn);
                holder.playButton.setOnClickListener(this);
                // In pin rows, infoText points at the timer counter view, not a text-info view.
                holder.infoText = (TextView) view.findViewById(R.ViewIds.tv_timer_conter);
                holder.audioProgress = (ProgressBar) view.findViewById(R.ViewIds.pb_audio_progressing);
                // The audio controller is built after the play button and progress bar are looked
                // up from the same row view.
                holder.flowView = new AudioRowController(view);
                initViews(holder, view);
                break;
            case 18:
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_info_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_info_from, null);
                }
                holder.infoText = (TextView) view.findViewById(R.ViewIds.tv_text_info);
                applyLinkTextColors(feed, holder.infoText);
                initViews(holder, view);
                if (holder.priceView != null) {
                    holder.priceView.setOnClickListener(this);
                    holder.priceView.setOnLongClickListener(this);
                    gradientDrawable = (GradientDrawable) holder.priceView.getBackground();
                }
                break;
            case 19:
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_uc_call_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_uc_call_from, null);
                }
                holder.infoText = (TextView) view.findViewById(R.ViewIds.tv_text_info);
                initViews(holder, view);
                // UC call rows bind after initViews, unlike most branches, which bind before it.
                bindUCCallView(feed, holder);
                gradientDrawable = (GradientDrawable) holder.priceView.getBackground();
                break;
            case 22:
            case 26:
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_sign_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_sign_from, null);
                }
                holder.dateHeader = (TextView) view.findViewById(R.ViewIds.tv_title);

                // init priority view bar
                initPriorityViews(feed, holder, view);
                applyLinkTextColors(feed, holder.dateHeader);

                initViews(holder, view);

                if (holder.priceView != null) {
                    holder.priceView.setOnClickListener(this);
                    holder.priceView.setOnLongClickListener(this);
                    gradientDrawable = (GradientDrawable) holder.priceView.getBackground();
                }
                break;
            case 28:
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_vcf_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_vcf_from, null);
                }
                holder.avatar = (MXAvatarImageView) view.findViewById(R.ViewIds.vcf_avatar);
                holder.emailLabel = (TextView) view.findViewById(R.ViewIds.vcf_name);
                holder.emailSubject = (TextView) view.findViewById(R.ViewIds.tv_save);
                // Not every contact-card layout has the save view, so its listener is attached
                // only when the view is found.
                if (holder.emailSubject != null) {
                    holder.emailSubject.setOnClickListener(this);
                }

                holder.signContainer = (ViewGroup) view.findViewById(R.ViewIds.l_pic_container);
                holder.transactionProgress = (ProgressBar) view.findViewById(R.ViewIds.progress);

                // init priority view bar
                initPriorityViews(feed, holder, view);
                initViews(holder, view);

                if (holder.priceView != null) {
                    holder.priceView.setOnClickListener(this);
                    holder.priceView.setOnLongClickListener(this);
                    gradientDrawable = (GradientDrawable) holder.priceView.getBackground();
                }
                break;
            case 29:
                {
                    if (feed.isLocked()) {
                        view = View.inflate(parent.getContext(), R.layout.row_chat_transaction_to, null);
                    } else {
                        view = View.inflate(parent.getContext(), R.layout.row_chat_transaction_from, null);
                    }
                    // The transaction row sets up its rich text view the same way the talk row
                    // does. The only difference is that text taps send FLOW.
                    holder.richTextView = (FlexibleRichTextView) view.findViewById(R.ViewIds.tv_talk_content_flex);
                    holder.richTextView.setMaxWidth(context2.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                    holder.richTextView.setTextColor(context2.getResources().getColor(R.color.chat_text_color));
                    holder.richTextView.setLinkTextColor(context2.getResources().getColor(R.color.mxColorPrimary));
                    holder.richTextView.setButtonStyle(FlexibleRichTextView.BUTTON_STYLE);
                    FlexibleRichTextView.OnViewClickListener viewClickListener = new FlexibleRichTextView.OnViewClickListener() {
                        @Override
                        public void onLoadImage(ImageView view) {
                            ImageLoaderUtil.loadImage(FeedAdapter.this.getHostContext(), view);
                        }

                        @Override
                        public void onButtonClick(View v) {
                            DecoratedFeed tag = (DecoratedFeed) holder.richTextView.getTag();
                            if (FeedAdapter.this.listener != null && tag != null) {
                                FeedAdapter.this.listener.onItemAction(FeedAction.MXBUTTON, tag, v, 0);
                            }
                        }

                        @Override
                        public void onTextClick(View v) {
                            DecoratedFeed tag = (DecoratedFeed) holder.richTextView.getTag();
                            if (tag != null && !tag.isActionable()) {
                                return;
                            }
                            // Tapping text in a transaction row sends FLOW. The talk row sends
                            // FLOW_SHOW_KEYBOARD.
                            FeedAction action = FeedAction.FLOW;
                            if (FeedAdapter.this.listener != null && tag != null && action != null) {
                                FeedAdapter.this.listener.onItemAction(action, tag, v, null);
                            }
                        }

                        @Override
                        public boolean onViewLongClick(View v) {
                            if (FeedAdapter.this.listener != null) {
                                // As in the talk row, this reports the feed captured at creation
                                // time.
                                FeedAdapter.this.listener.onItemAction(FeedAction.CONTAINER_LONG, feed, holder.richTextView, null);
                            }
                            return true;
                        }

                        @Override
                        public void onElementClick(RichTextElement element) {}
                    };
                    holder.richTextView.setNeedHighLightMentionMe(false);
                    holder.richTextView.setLinkClickable(true);
                    holder.richTextView.setOnViewClickListener(viewClickListener);
                    holder.richTextView.setOnLongClickListener(this);
                    holder.richTextView.setImgClickable(true);
                    bindRichText(feed, holder.richTextView);
                    holder.dateHeader = (TextView) view.findViewById(R.ViewIds.tv_title);
                    holder.accentView = (TextView) view.findViewById(R.ViewIds.tv_subtitle);
                    holder.expiryDate = (TextView) view.findViewById(R.ViewIds.tv_expiry_date);
                    holder.reviewButton = (Button) view.findViewById(R.ViewIds.btn_review);
                    // The review button's clicks go to this adapter's onClick.
                    holder.reviewButton.setOnClickListener(this);
                    holder.transactionProgressView = (TransactionProgressView) view.findViewById(R.ViewIds.transaction_progress);
                    holder.info1 = (TextView) view.findViewById(R.ViewIds.tv_info_1);
                    holder.info2 = (TextView) view.findViewById(R.ViewIds.tv_info_2);
                    holder.cardLayout = (LinearLayout) view.findViewById(R.ViewIds.layout_card);
                    holder.progressIcon = (ImageView) view.findViewById(R.ViewIds.iv_progress);
                    holder.cardLayout = (LinearLayout) view.findViewById(R.ViewIds.layout_card);
                    holder.statusView = (TransactionStatusView2) view.findViewById(R.ViewIds.tran_status);
                    initPriorityViews(feed, holder, view);
                    initViews(holder, view);
                    // This branch registers price view listeners but never reads its background,
                    // so tag_key_1 stays null for transaction rows.
                    if (holder.priceView != null) {
                        holder.priceView.setOnClickListener(this);
                        holder.priceView.setOnLongClickListener(this);
                    }
                    break;
                }
            case 30:
                // Type 30 picks its layout by isPendingSignature, not by isLocked. The "_to" and
                // "_from" split does not apply here.
                if (isPendingSignature(feed)) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_missed_call, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_missed_meet, null);
                }
                holder.placeholder = view.findViewById(R.ViewIds.layout_missed_call);
                holder.actionLabel = (TextView) view.findViewById(R.ViewIds.tv_missed_call);
                initViews(holder, view);
                break;
            // Any type not listed above gets the generic "other" layout. Its rich text view gets
            // no click callbacks, and a price view gets only long-click handling.
            default:
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_other_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_other_from, null);
                }
                holder.richTextView = (FlexibleRichTextView) view.findViewById(R.ViewIds.tv_talk_content_flex);
                holder.richTextView.setMaxWidth(context2.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.richTextView.setTextColor(context2.getResources().getColor(R.color.chat_text_color));
                initViews(holder, view);
                if (holder.priceView != null) {
                    holder.priceView.setOnLongClickListener(this);
                    gradientDrawable = (GradientDrawable) holder.priceView.getBackground();
                }
                break;
        }

        // The bubble background and the holder travel with the row view
        view.setTag(R.ViewIds.tag_key_1, gradientDrawable);
        // The holder is stored so later binds of this row can reach its child views without
        // calling findViewById again.
        view.setTag(R.ViewIds.tag_key_2, holder);

        // Runs last, after both tags are set on the view.
        ViewBinder.bind(this, view);

        return view;
    }

}
