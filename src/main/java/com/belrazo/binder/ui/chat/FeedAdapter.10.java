package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedSession;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionCommentPreview;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.flow.AudioRowController;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.binder.ui.widget.TransactionStatusView2;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class FeedAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {
    public static Pattern pattern;
    private static final String TAG = FeedAdapter.class.getSimpleName();
    /**
     * Badge cache, loaded on first use. Each icon keeps one drawable for unlocked and one for
     * locked feeds: 1/2 quote, 3/4 file, 5/6 meet, 7/8 to-do, 9 and backgroundDrawable
     * transaction.
     */
    private BitmapDrawable cachedDrawable1;
    private BitmapDrawable cachedDrawable2;
    private BitmapDrawable cachedDrawable3;
    private BitmapDrawable cachedDrawable4;
    private BitmapDrawable cachedDrawable5;
    private BitmapDrawable cachedDrawable6;
    private BitmapDrawable cachedDrawable7;
    private BitmapDrawable cachedDrawable8;
    private BitmapDrawable cachedDrawable9;
    private BitmapDrawable backgroundDrawable;
    private Context context2;
    /**
     * Tint colors read by createBadgeSpan; a chosen value of 0 means it sets no filter.
     */
    private int messageTextColor = 0;
    private int iconColor = 0;
    private int attachmentColor = 0;
    private int accentColor = 0;
    private int incomingLinkColor = 0;
    private ChatConfig chatConfig;
    private int defaultIconColor = 0;
    /**
     * Set by bindReadStatus and kept across rows and calls. When a binder has no other member it
     * keeps the value from an earlier feed, and onBinderEvent compares events against it.
     */
    private BoardMember chatEntity;
    private int dateTextColor = 0;

    /**
     * Kind of badge drawn in front of a feed's text.
     */
    enum ContentType { QUOTE, FILE, MEET, TODO, TRANSACTION }

    /**
     * Creates a badge ImageSpan for the given content type with dynamic color.
     */
    private ImageSpan createBadgeSpan(DecoratedFeed decoratedFeed, ContentType ct) {
        // The badge tint depends on the feed type and the lock state, and for types 2, 24 and 25
        // also on whether the badge is a quote. A result of 0 means no filter is set below.
        int deliveredStatusBackgroundColor = 0;

        switch (decoratedFeed.getType()) {
            case 3:
            case 20:
            case 21:
            case 23:
                deliveredStatusBackgroundColor = dateTextColor;
                break;
            case 2:
            case 24:
            case 25:
                if (ct == ContentType.QUOTE) {
                    if (decoratedFeed.isLocked()) {
                        deliveredStatusBackgroundColor = iconColor;
                    } else {
                        deliveredStatusBackgroundColor = defaultIconColor;
                    }
                } else if (decoratedFeed.isLocked()) {
                    deliveredStatusBackgroundColor = messageTextColor;
                } else {
                    deliveredStatusBackgroundColor = incomingLinkColor;
                }
                break;
            default:
                if (decoratedFeed.isLocked()) {
                    deliveredStatusBackgroundColor = messageTextColor;
                } else {
                    deliveredStatusBackgroundColor = incomingLinkColor;
                }
        }
        BitmapDrawable drawable = null;
        // The second ImageSpan argument is the vertical alignment. 1 is ALIGN_BASELINE, used for
        // every badge except the quote, which switches to 0, ALIGN_BOTTOM.
        int align = 1;
        switch (ct) {
            case QUOTE:
                if (decoratedFeed.isLocked()) {
                    // Locked and unlocked feeds get separate cached drawables because
                    // setColorFilter changes the shared instance. One instance per state keeps a
                    // locked tint from being set on the unlocked badge.
                    if (cachedDrawable2 == null) {
                        cachedDrawable2 = loadBadgeDrawable(R.drawable.ic_quote_badge);
                    }
                    drawable = cachedDrawable2;
                    // A color of 0 skips setColorFilter, so the cached drawable keeps whatever
                    // filter an earlier call put on it.
                    if (deliveredStatusBackgroundColor != 0) {
                        // LightingColorFilter multiplies each RGB channel by the mul color, adds
                        // the add color, and leaves alpha alone. With mul 0xFF000000 the RGB
                        // multiplier is zero, so every pixel takes the add color's RGB and keeps
                        // its own alpha. The icon keeps its shape and is flatly recoloured: with
                        // add 0xFF3366CC, a white pixel at alpha 0x80 becomes 0x803366CC.
                        drawable.setColorFilter(new LightingColorFilter(0xFF000000, deliveredStatusBackgroundColor));
                    }
                } else {
                    if (cachedDrawable1 == null) {
                        cachedDrawable1 = loadBadgeDrawable(R.drawable.ic_quote_badge);
                    }
                    drawable = cachedDrawable1;
                    if (deliveredStatusBackgroundColor != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xFF000000, deliveredStatusBackgroundColor));
                    }
                }
                align = 0;
                break;
            case FILE:
                Feed feed = decoratedFeed.getFeed();
                SignatureFile file = feed.getSignatureFile();
                // Type 1200 feeds whose signature file has status 30 and for which
                // isFeedSelfSign() is false get a freshly loaded, uncached drawable with the
                // branding filter. This tint never touches the cached file badges.
                if (feed.getType() == 1200 && file != null && file.getStatus() == 30 && !feed.isFeedSelfSign()) {
                    drawable = loadBadgeDrawable(R.drawable.ic_chat_file);
                    drawable.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter2());
                } else if (decoratedFeed.isLocked()) {
                    if (cachedDrawable4 == null) {
                        cachedDrawable4 = loadBadgeDrawable(R.drawable.ic_chat_file);
                    }
                    drawable = cachedDrawable4;
                    if (deliveredStatusBackgroundColor != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xFF000000, deliveredStatusBackgroundColor));
                    }
                } else {
                    if (cachedDrawable3 == null) {
                        cachedDrawable3 = loadBadgeDrawable(R.drawable.ic_chat_file);
                    }
                    drawable = cachedDrawable3;
                    if (deliveredStatusBackgroundColor != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xFF000000, deliveredStatusBackgroundColor));
                    }
                }
                break;
            case MEET:
                if (decoratedFeed.isLocked()) {
                    if (cachedDrawable6 == null) {
                        cachedDrawable6 = loadBadgeDrawable(R.drawable.ic_chat_meet);
                    }
                    drawable = cachedDrawable6;
                    if (deliveredStatusBackgroundColor != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xFF000000, deliveredStatusBackgroundColor));
                    }
                } else {
                    if (cachedDrawable5 == null) {
                        cachedDrawable5 = loadBadgeDrawable(R.drawable.ic_chat_meet);
                    }
                    drawable = cachedDrawable5;
                    if (deliveredStatusBackgroundColor != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xFF000000, deliveredStatusBackgroundColor));
                    }
                }
                break;
            case TODO:
                if (decoratedFeed.isLocked()) {
                    if (cachedDrawable8 == null) {
                        cachedDrawable8 = loadBadgeDrawable(R.drawable.ic_chat_to_do);
                    }
                    drawable = cachedDrawable8;
                    if (deliveredStatusBackgroundColor != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xFF000000, deliveredStatusBackgroundColor));
                    }
                } else {
                    if (cachedDrawable7 == null) {
                        cachedDrawable7 = loadBadgeDrawable(R.drawable.ic_chat_to_do);
                    }
                    drawable = cachedDrawable7;
                    if (deliveredStatusBackgroundColor != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xFF000000, deliveredStatusBackgroundColor));
                    }
                }
                break;
            case TRANSACTION:
                if (decoratedFeed.isLocked()) {
                    if (backgroundDrawable == null) {
                        // Locked transaction badges are cached in backgroundDrawable and unlocked
                        // ones in cachedDrawable9. Both use the file icon.
                        backgroundDrawable = loadBadgeDrawable(R.drawable.ic_chat_file);
                    }
                    drawable = backgroundDrawable;
                    if (deliveredStatusBackgroundColor != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xFF000000, deliveredStatusBackgroundColor));
                    }
                } else {
                    if (cachedDrawable9 == null) {
                        cachedDrawable9 = loadBadgeDrawable(R.drawable.ic_chat_file);
                    }
                    drawable = cachedDrawable9;
                    if (deliveredStatusBackgroundColor != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xFF000000, deliveredStatusBackgroundColor));
                    }
                }
                break;
        }
        if (drawable == null) {
            return null;
        }
        return new ImageSpan(drawable, align);
    }

    private BitmapDrawable loadBadgeDrawable(int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context2.getResources(), resId);
        BitmapDrawable drawable = new BitmapDrawable(context2.getResources(), bitmap);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // ImageSpan draws within the drawable's bounds, so they must be set here. If the resource
        // fails to decode, the bitmap is null and the intrinsic size is -1; clamping gives empty
        // 0x0 bounds instead of negative ones.
        drawable.setBounds(0, 0, width > 0 ? width : 0, height > 0 ? height : 0);
        return drawable;
    }

    private void bindReadStatus(ViewHolder viewHolder, DecoratedFeed decoratedFeed) {
        // Read status is shown only when read receipts are on, and only for locked feeds that have
        // a binder.
        if (!isReadReceiptEnabled()) {
            return;
        }
        Binder binder = decoratedFeed.getFeed().getBoard();
        if (binder != null && decoratedFeed.isLocked()) {
            List<BoardMember> boardMembers = binder.getMembers();
            if (boardMembers != null && boardMembers.size() > 0) {
                // Seeds chatEntity with the first other member so the comparison below has a
                // starting value.
                for (BoardMember boardMember : boardMembers) {
                    if (!boardMember.isMyself()) {
                        chatEntity = boardMember;
                        break;
                    }
                }

                // Of the other members, keeps the one with the oldest accessed time; the strict
                // comparison keeps the earliest in list order on ties. The isMyself check comes
                // first, so chatEntity is not read when every member is the current user.
                for (BoardMember boardMember : boardMembers) {
                    if (!boardMember.isMyself() && chatEntity.getAccessedTime() > boardMember.getAccessedTime()) {
                        chatEntity = boardMember;
                    }
                }
            }
            if (chatEntity != null && viewHolder.unreadIcon != null) {
                viewHolder.unreadIcon.setVisibility(View.VISIBLE);
                viewHolder.unreadIcon.setImageResource(R.drawable.unread_status);
                // The branding tint is used only when even the least recent other member accessed
                // the binder after the feed was created. Example: accessed times 500 and 300, feed
                // created at 400. chatEntity holds 300, 300 is not after 400, so the icon is grey.
                if (chatEntity.getAccessedTime() > decoratedFeed.getFeed().getCreatedTime()) {
                    viewHolder.unreadIcon.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter2());
                } else {
                    LightingColorFilter filter = new LightingColorFilter(0xFF000000, SdkDelegate.getColor(R.color.mxGrey60));
                    viewHolder.unreadIcon.setColorFilter(filter);
                }
            }
        }
    }

    public void onBinderEvent(BinderInteractor.BinderEvent event) {
        if (!isReadReceiptEnabled()) {
            return;
        }
        // A matching event redraws the whole list, since every locked row's icon depends on
        // chatEntity.
        if (chatEntity != null && chatEntity.getId().equals(event.binderEntity.getId())) {
            notifyDataSetChanged();
        }
    }

    private boolean isReadReceiptEnabled() {
        boolean isEnabled = FeatureFlags.getInstance().isEnabled(R.bool.enable_read_unread_status);
        // A set chatConfig overrides the feature flag in both directions, so it can turn receipts
        // off where the flag turns them on.
        if (chatConfig != null) {
            isEnabled = chatConfig.isReadReceiptEnabled();
        }
        return isEnabled;
    }

    // Type 30 feeds: true when the session is completed, or has exactly two members and no end time.
    private static boolean isTwoPartyFeed(DecoratedFeed decoratedFeed) {
        if (decoratedFeed.getType() != 30) {
            return false;
        }
        Feed feed = decoratedFeed.getFeed();
        if (feed != null && feed.getSession() != null) {
            FeedSession session = feed.getSession();
            if (session.isCompleted()) {
                return true;
            }
            Binder memberGroup = session.getMemberGroup();
            if (memberGroup == null) {
                return false;
            }
            List<BoardMember> members = memberGroup.getMembers();
            if (members == null) {
                return false;
            }
            // Needs exactly two members, so a count of 1 or 3 gives false even with an end time of
            // 0.
            return members.size() == 2 && session.getEndTime() == 0L;
        }
        return false;
    }

    private void bindUnsupportedMessage(ViewHolder viewHolder) {
        if (viewHolder.messageText != null) {
            viewHolder.messageText.setText(SdkDelegate.getString(R.string.Your_version_of_the_app_doesnt_support_this_message_type_Please_update_to_the_latest_version));
        }
    }

    // Nothing to bind.
    private void bindExtraContent(DecoratedFeed decoratedFeed, ViewHolder viewHolder) {}

    // Nothing to bind.
    private void bindExtraStatus(DecoratedFeed decoratedFeed, ViewHolder viewHolder) {}

    @Override
    protected Comparator<? super DecoratedFeed> createComparator() {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so a feed's id changes when items are inserted or removed before
        // it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Android requires getItemViewType to return a value from 0 to getViewTypeCount() - 1, so
        // every view type here must lie in 0..63.
        return 64;
    }

    /**
     * Fields stay null for row layouts that lack the view; the binding code here checks unreadIcon
     * and messageText before use.
     */
    public static class ViewHolder {
        public TextView todoDueLabel;
        public View placeholder;
        public BrandingStateButton actionButton;
        public BrandingStateImageView thumbIcon;
        public TextView emailSubject;
        public LinearLayout badgeView;
        public TextView mentionLabel;
        public TextView dateLabel;
        public TextView thumbLabel;
        public ViewGroup attachmentContainer;
        public ViewGroup priceView;
        public ImageView pinIcon;
        public ViewGroup transactionLayout;
        public TextView reactionCount;
        public TextView ratingLabel;
        public TextView transactionTitle;
        public TextView transactionStatus;
        public TextView transactionAmount;
        public BrandingStateImageView quoteIconView;
        public LinearLayout contentLayout;
        public ImageView starIcon;
        public ImageView likeIcon;
        public ImageView transactionIconView;
        public ImageView errorIcon;
        public ViewGroup reactionContainer;
        public ViewGroup flowContainer;
        public ProgressBar progressBar;
        public TransactionStatusView2 transactionStatusView;
        public ImageView checkIcon;
        public AudioRowController flowView;
        public TextView quoteText;
        public TextView confirmButton;
        public ViewGroup signContainer;
        public ViewGroup commentContainer;
        public ViewGroup systemContainer;
        public PositionCommentPreview commentPreview;
        public TextView pillView;
        public ImageView unreadIcon;
        public Space spacer;
        public NameAndTimeTextView anchorView;
        public MXAvatarImageView memberAvatar;
        public TextView systemText;
        public TextView systemTag;
        public ProgressBar transactionProgress;
        public ImageView sendIcon;
        public View[] placeholderViews;
        public View divider;
        public TextView dateHeader;
        public Button extraButton;
        public TransactionProgressView transactionBar;
        public TextView actionLabel;
        public TextView pageNumber;
        public TextView pageTitle;
        public LinearLayout detailLayout;
        public ImageView resendIcon;
        public ProgressBar downloadProgress;
        public FlexibleRichTextView messageText;
        public TextView titleLabel;
        public TextView commentView;
        public TextView commentText;
        public TextView accentView;
        public TextView timeLabel;
        public TextView replyText;
        public ViewGroup bubbleContainer;
        public TextView ownerLabel;
        public ImageView meetIconView;
        public ImageView flowIcon;
        public ImageView attachmentIcon;
        public ViewGroup replyContainer;
        public MXAvatarImageView ownerAvatar;
        public TextView quoteAuthor;
        public ProgressBar sendProgress;
        public ImageView audioIcon;
        public ImageView downloadIcon;
        public ViewGroup meetContainer;
        public TextView contentView;
        public BrandingStateImageView iconView;
        public TextView fileNameLabel;
        public TextView fileSizeLabel;
        public TextView emailLabel;
    }

    public enum FeedAction {
        AUDIO,
        AVATAR,
        AVATAR_LONG,
        VIDEO,
        PAGE,
        EDIT_PAGE,
        EMAIL_RESOURCE,
        EMAIL_RESOURCE_SHARE,
        TODO,
        TODO_ACTIVITIES,
        NOTE,
        CONTAINER_LONG,
        BEGINNING_EDIT,
        BEGINNING_ADD_MEMBERS,
        BEGINNING_ADD_SERVICE,
        BEGINNING_EMAIL_TO_BINDER,
        PLAY_MEET_RECORDING,
        JOIN_MEET,
        ALL_PINNED_ITEMS,
        CANCEL_UPLOADING,
        MXBUTTON,
        SIGN,
        FLOW,
        FLOW_SHOW_KEYBOARD,
        FLOW_ATTACHMENT,
        TODO_ATTACHMENT,
        FLOW_BASE_OBJECT_PAGE,
        SAVE_CONTACT,
        SHOW_CONTACT_DETAILS,
        INITIATE_AUDIO_CALL
    }

    public enum ChatMode {
        NONE,
        CHAT
    }

    public interface OnItemActionListener {
        void onItemAction(FeedAction action, DecoratedFeed decoratedFeed, View view, Object object);
    }
}
