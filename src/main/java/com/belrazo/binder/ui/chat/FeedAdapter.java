/*
 * Renders a chat feed as a list of typed rows and turns taps on those rows into FeedAction
 * callbacks. createView inflates one layout per item type, choosing a "_to" or "_from" variant by
 * isLocked, fills a ViewHolder and stores it on the row view together with the bubble
 * GradientDrawable. bindView reads both back, runs the binders every row shares, dispatches to a
 * per-type binder, and then shapes the bubble by whether the row starts or ends a run of messages
 * from the same actor. Colors come once from the ChatConfig found through the feed source's tag,
 * and zero means unset throughout. updateDateHeaders must run whenever the list changes, because
 * date labels and bubble grouping read its flags by position.
 */
package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Workflow;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.util.FeedMessageUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.RoundImageView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;
import android.text.SpannableString;
import android.text.util.Linkify;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.PositionComment;
import com.belrazo.binder.model.entity.ReferenceFiles;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.util.CommentFormatter;
import com.belrazo.binder.ui.util.EntityNameUtils;
import com.belrazo.binder.ui.util.SpannableUtils;
import com.belrazo.util.Log;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderItemUtils;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.ImageLoader;
import android.graphics.Typeface;
import android.text.Spanned;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.MeetContext;
import com.belrazo.binder.ui.util.DurationFormatter;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.vo.PageVo;
import com.belrazo.binder.ui.vo.PagingState;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.LinkSpan;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.flow.AudioRowController;
import com.belrazo.binder.ui.page.signature.SignatureUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import org.jsoup.helper.StringUtil;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import com.belrazo.binder.core.MeetFeatures;
import com.belrazo.binder.model.api.FileHelper;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import android.util.TypedValue;
import com.belrazo.binder.ui.util.SortUtils;
import com.belrazo.binder.ui.vcard.VCardLoader;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.cards.CardsViewFactory;
import ezvcard.VCard;
import ezvcard.property.FormattedName;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Space;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionCommentPreview;
import com.belrazo.binder.ui.bbcode.RichTextElement;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.util.ImageLoaderUtil;
import com.belrazo.binder.ui.util.ViewBinder;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.TransactionStatusView2;
import android.os.Bundle;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.cover.CoverLoader;
import com.belrazo.binder.ui.vo.NoteItemVo;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import java.util.Map;
import org.parceler.Parcels;
import android.graphics.BitmapFactory;
import android.text.style.ImageSpan;
import com.belrazo.binder.model.entity.FeedSession;
import com.belrazo.binder.model.service.BinderInteractor;
import java.util.Comparator;

/**
 * The adapter is its own click and long-click listener for every row view it wires. Both handlers
 * read the DecoratedFeed that bindView stored in the clicked view's tag, so any view given this
 * listener must also get that tag while binding.
 */
public class FeedAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed>
        implements View.OnClickListener, View.OnLongClickListener {

    public interface OnItemActionListener {

        void onItemAction(FeedAction action, DecoratedFeed item, View view, Object obj);
    }

    private static final String TAG = "h";

    public static Pattern pattern = Pattern.compile(String.format("%s://\\S*", SDKConstant.scheme));

    /**
     * Tint for the task icons of locked rows, built from the config's outgoing text color. It
     * stays null when no such color is configured, and applyColorFilters then leaves those icons
     * untinted.
     */
    private ColorFilter outgoingIconFilter;

    /**
     * Tint for the task icons of unlocked rows, built from the config's incoming text color. It is
     * null when that color is unset.
     */
    private ColorFilter incomingIconFilter;

    /**
     * A single span instance that every row using it shares. bindFlowItem attaches it to meet text
     * for types 804 and 801 when no direction color is configured. It is built at class load, so
     * SdkDelegate must already resolve colors at that point.
     */
    private static final ForegroundColorSpan GREY_SPAN =
            new ForegroundColorSpan(SdkDelegate.getColor(R.color.mxGrey60));

    /**
     * Bubble fill for locked rows. notifyDataSetChanged recomputes it from the feed source's state
     * and then lets a non-zero config accent override it.
     */
    private int outgoingBubbleColor = 0;

    /**
     * Bubble fill for unlocked rows. While it is 0, bindView keeps the fill that the layout's
     * drawable already has.
     */
    private int incomingBubbleColor = 0;

    /**
     * This field and the color fields after it are copied from ChatConfig, and 0 means not
     * configured. Every reader checks for 0 and either falls back to a resource color or leaves
     * the view's inflated color. A configured value of exactly 0 therefore cannot be told apart
     * from no value.
     */
    private int messageTextColor = 0;

    private int iconColor = 0;

    private int activityTintColor = 0;

    private int outgoingNameColor = 0;

    private int attachmentColor = 0;

    private int outgoingLinkColor = 0;

    /**
     * Outgoing bubble background from the config. When it is non-zero it replaces the resource
     * bubble color on every notifyDataSetChanged.
     */
    private int accentColor = 0;

    /**
     * Incoming message text color. It also builds incomingIconFilter, and it is the text color
     * that the incoming branches of the apply helpers use.
     */
    private int defaultColor = 0;

    private int incomingLinkColor = 0;

    private int defaultIconColor = 0;

    private int activityDoneColor = 0;

    private int activityOpenColor = 0;

    private int incomingMetaColor = 0;

    /**
     * Incoming link color, used only by applyLinkTextColors for unlocked rows.
     */
    private int dimColor = 0;

    /**
     * Incoming bubble background from the config. notifyDataSetChanged copies it into
     * incomingBubbleColor when it is non-zero.
     */
    private int detailColor = 0;

    /**
     * Color for date labels, the time in the name-and-time line, info-row text and info-row
     * badges. It comes from the config's system message text color.
     */
    private int dateTextColor = 0;

    /**
     * Name color in the name-and-time line. Only unlocked rows that start a run of messages show a
     * name, so only they use it.
     */
    private int actorNameColor = 0;

    /**
     * Board member whose access time decides the read icon. bindReadStatus overwrites it with the
     * non-self member who accessed the board least recently, and onBinderEvent refreshes the list
     * when that member changes. All rows share this field, so it holds whatever the last bound
     * locked row found.
     */
    private BoardMember chatEntity;

    private Bitmap mPlaceholderBitmap;

    private Bitmap avatarBitmap;

    private Bitmap defaultBitmap;

    /**
     * Badge bitmaps cached per content kind and direction. createBadgeSpan loads them on first use
     * and releaseResources drops them. Each span is given its own drawable created from the cached
     * one at that moment, not the cached object itself.
     */
    private BitmapDrawable incomingQuoteBadge, outgoingQuoteBadge, incomingFileBadge,
            outgoingFileBadge, incomingMeetBadge, outgoingMeetBadge, incomingTodoBadge,
            outgoingTodoBadge, incomingTransactionBadge;

    private BitmapDrawable outgoingTransactionBadge;

    /**
     * Receiver of row actions. It is null until setOnItemActionListener runs and again after
     * clearListener; every call site checks for null and drops the action.
     */
    private OnItemActionListener listener;

    /**
     * Context given to the constructor. Binders use it for resources, strings, dimensions and
     * plural forms.
     */
    private Context adapterContext;

    /**
     * Supplies titles, subtitles and state such as isEnabled and isSelectable.
     * notifyDataSetChanged and several binders dereference it, so it must be non-null by the time
     * rows are bound or the list is refreshed.
     */
    protected FeedCallback feedSource;

    /**
     * One flag per position, written by updateDateHeaders; true means the row shows a date label.
     * needsDividerBefore and needsDividerAfter read it by position without a size check, so it
     * must match the current item count.
     */
    private List<Boolean> dateHeaderFlags;

    private Bitmap placeholderBitmap;

    /**
     * vCard loads in flight, keyed by the string value that the attachment's upload callback
     * reported. releaseResources cancels them and may set the map to null, which the load
     * callbacks check before touching it.
     */
    HashMap<String, AsyncTask> pendingTasks = new HashMap<>();

    /**
     * Looked up in the constructor under the feed source's tag. It is null when nothing is
     * registered there or when the feed source is null.
     */
    protected ChatControllerImpl chatController;

    /**
     * Null when no controller was found. In that case colors stay 0, read receipts follow the
     * feature flag alone, and attachment sharing follows CoverLoader alone.
     */
    private ChatConfig chatConfig;

    /**
     * Outgoing message text color. It builds outgoingIconFilter and is the text color for locked
     * rows in most binders.
     */
    private int outgoingMessageTextColor = 0;

    /**
     * Copies config colors into the fields. Many fields share one source: the incoming text-like
     * fields all take the incoming text color, the outgoing ones all take the outgoing text color,
     * and detailColor and accentColor take the two background colors. It runs only from the
     * constructor, so a config change made later does not reach this adapter.
     */
    private void loadColorsFromConfig() {
        // Without a config only the feature-flag block below can set colors. The constructor calls
        // this method only when a controller exists, so without a controller the outgoing-color
        // flag has no effect either.
        if (chatConfig != null) {
            actorNameColor = chatConfig.getChatActorNameTextColor();
            dateTextColor = chatConfig.getSystemMessageTextColor();
            defaultColor = chatConfig.getIncomingChatMessageTextColor();
            incomingLinkColor = chatConfig.getIncomingChatMessageTextColor();
            defaultIconColor = chatConfig.getIncomingChatMessageTextColor();
            activityDoneColor = chatConfig.getIncomingChatMessageTextColor();
            activityOpenColor = chatConfig.getIncomingChatMessageTextColor();
            incomingMetaColor = chatConfig.getIncomingChatMessageTextColor();
            dimColor = chatConfig.getIncomingChatMessageTextColor();
            detailColor = chatConfig.getIncomingChatMessageBackgroundColor();

            // outgoingIconFilter is built from it below.
            outgoingMessageTextColor = chatConfig.getOutgoingChatMessageTextColor();
            messageTextColor = chatConfig.getOutgoingChatMessageTextColor();
            iconColor = chatConfig.getOutgoingChatMessageTextColor();
            activityTintColor = chatConfig.getOutgoingChatMessageTextColor();
            outgoingNameColor = chatConfig.getOutgoingChatMessageTextColor();
            attachmentColor = chatConfig.getOutgoingChatMessageTextColor();
            outgoingLinkColor = chatConfig.getOutgoingChatMessageTextColor();
            accentColor = chatConfig.getOutgoingChatMessageBackgroundColor();

            if (outgoingMessageTextColor != 0) {
                // LightingColorFilter(0xFF000000, c) multiplies each RGB channel by zero and adds
                // the RGB of c. Every pixel therefore takes color c and keeps its own alpha, which
                // turns the icon solid c.
                outgoingIconFilter = new LightingColorFilter(0xFF000000, outgoingMessageTextColor);
            }

            if (defaultColor != 0) {
                incomingIconFilter = new LightingColorFilter(0xFF000000, defaultColor);
            }
        }

        //Check feature flag: custom outgoing message text color

        if (FeatureFlags.getInstance()
                .isEnabled(R.bool.enable_chat_feed_outgoing_text_color_config)) {
            // This runs after the config block, so when the flag is on the resource color replaces
            // the config's outgoing text color in these fields. outgoingIconFilter was built
            // earlier from the config value and is not rebuilt here.
            outgoingMessageTextColor = SdkDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
            messageTextColor = SdkDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
            iconColor = SdkDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
            activityTintColor = SdkDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
            outgoingNameColor = SdkDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
            attachmentColor = SdkDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
            outgoingLinkColor = SdkDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
        }
    }

    /**
     * Bubble colors are recomputed on every data change. A non-zero config accent overrides the
     * resource color, and incomingBubbleColor changes only when the config gives an incoming
     * background.
     */
    @Override public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // feedSource must be non-null here. Its isEnabled state picks between the two resource
        // bubble colors before the config override below is applied.
        if (feedSource.isEnabled()) {
            outgoingBubbleColor = SdkDelegate.getColor(R.color.mx_chat_feed_external_bg);
        } else {
            outgoingBubbleColor = SdkDelegate.getColor(R.color.mx_chat_feed_to_bg);
        }

        // The colors are assigned after super.notifyDataSetChanged(). Rows bound after this call
        // read the new values.
        if (accentColor != 0) {
            outgoingBubbleColor = accentColor;
        }

        if (detailColor != 0) {
            incomingBubbleColor = detailColor;
        }
    }

    /**
     * feedSource may be null, which skips the controller lookup, but notifyDataSetChanged and the
     * binders dereference it later. The cast requires the object registered as "ChatController" to
     * be a ChatControllerImpl.
     */
    public FeedAdapter(Context context, FeedCallback feedSource) {
        super(context);

        adapterContext = context;

        this.feedSource = feedSource;

        dateHeaderFlags = new ArrayList<>();

        if (feedSource != null) {
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance()
                    .getObject(feedSource.getTag(), "ChatController");
            if (chatController != null) {
                // The config is read once and never refreshed. loadColorsFromConfig runs only on
                // this path, with a controller present.
                chatConfig = chatController.getChatConfig();
                loadColorsFromConfig();
            }
        }
    }

    /**
     * Replaces any earlier listener, so only one receiver gets actions at a time.
     */
    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the listener so rows stop reporting actions. Bound rows keep their views and tags.
     */
    public void clearListener() {
        listener = null;
    }

    /**
     * Rebuilds the per-position date flags. It walks from the second-last item back to the first,
     * inserting each flag at the front, then prepends true for position 0. The flag computed for
     * item q lands at index q+1, so a row shows a date when the item before it lies on another day
     * than the run that row belongs to. Example with days [D1, D1, D2]: the walk gives [false,
     * true], prepending gives [true, false, true], and rows 0 and 2 show dates.
     */
    public void updateDateHeaders() {
        dateHeaderFlags.clear();

        Feed lastFeed = null;
        // Long.MAX_VALUE stands only until the last item's timestamp is read. If that item has no
        // feed, MAX_VALUE stays and is compared against the first timestamp met.
        long lastTime = Long.MAX_VALUE;

        // An empty adapter leaves the list empty. bindDate then finds no flags, and the divider
        // checks are never reached.
        if (getCount() > 0) {
            lastFeed = getItem(getCount() - 1).getFeed();
            if (lastFeed != null) {
                lastTime = lastFeed.getTimestamp();
            }

            for (int position = getCount() - 2; position >= 0; position--) {
                DecoratedFeed srcItem = getItem(position);

                Feed feed = srcItem.getFeed();
                if (feed != null && srcItem != null) {
                    // Types 16 and 14 always mark the following row with a date and leave lastTime
                    // unchanged, so the day comparison carries past them.
                    if (srcItem.getType() == 16) {
                        dateHeaderFlags.add(0, true);
                    } else if (srcItem.getType() == 14) {
                        dateHeaderFlags.add(0, true);
                    } else {
                        long time = feed.getTimestamp();
                        // lastTime moves only when the day changes, so it always holds a timestamp
                        // from the run of days after q. isSameDay needs nothing more, because any
                        // timestamp from that day gives the same answer.
                        if (TimeUtils.isSameDay(lastTime, time)) {
                            dateHeaderFlags.add(0, false);
                        } else {
                            dateHeaderFlags.add(0, true);
                            lastTime = time;
                        }
                    }
                } else {
                    // An item without a feed never causes a date label on the row after it.
                    dateHeaderFlags.add(0, false);
                }
            }
            // 第一个 Item 要显示分割线
            dateHeaderFlags.add(0, true);
        }
    }

    /**
     * Gives each item type two view types, type*2 and type*2+1, so a recycled row is handed only
     * to items with the same type and the same layout variant. Example: an unlocked type 31 gives
     * 31*2+1 = 63, the highest value that getViewTypeCount's 64 allows; a type of 32 or more would
     * fall outside that range. A null item gives -1.
     */
    @Override public int getItemViewType(int position) {
        int type;
        DecoratedFeed srcItem = getItem(position);
        if (srcItem == null) {
            return -1;
        }
        int viewType;
        // Type 16 always takes the even slot, 32, whatever isLocked says, because its layout has
        // no variants.
        if (srcItem.getType() == 16) {
            type = 0;
        } else if (srcItem.getType() == 30) {
            // Type 30 splits by isTwoPartyFeed because createView picks between the missed-call
            // and missed-meet layouts the same way.
            type = (isTwoPartyFeed(srcItem) ? 0 : 1);
        } else {
            // Because isLocked also picks the "_to" layout, the parity here keeps the direction
            // colors applied in createView valid for every later bind of the recycled row.
            type = srcItem.isLocked() ? 0 : 1;  // even|odd
        }

        // Each item type owns two view types
        viewType = srcItem.getType() * 2 + type;
        return viewType;
    }


    /**
     * Binds a new or recycled row. It tags the clickable views with this item so onClick and
     * onLongClick can find it, runs the shared binders, dispatches by type, then colors and shapes
     * the bubble. createView stores a holder under tag_key_2 for every type, while the drawable
     * under tag_key_1 is null for rows that stored none.
     */
    @Override protected void bindView(View view, Context context, int position) {
        boolean changed = false;

        final ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_key_2);

        GradientDrawable bg = (GradientDrawable) view.getTag(R.id.tag_key_1);

        DecoratedFeed srcItem = getItem(position);
        if (srcItem == null) {
            return;
        }

        // These tags are reset on every bind because the view may have shown another item before.
        // onClick and onLongClick act on whatever DecoratedFeed they find here.
        if (holder.pinIcon != null) {
            holder.pinIcon.setTag(srcItem);
        }

        if (holder.likeIcon != null) {
            holder.likeIcon.setTag(srcItem);
        }

        if (holder.reactionContainer != null) {
            holder.reactionContainer.setTag(srcItem);
        }

        if (holder.attachmentIcon != null) {
            holder.attachmentIcon.setTag(srcItem);
        }

        if (holder.contentView != null) {
            holder.contentView.setTag(srcItem);
        }

        if (holder.priceView != null) {
            holder.priceView.setTag(srcItem);
        }

        if (holder.commentView != null) {
            holder.commentView.setTag(srcItem);
        }

        if(holder.richTextView != null) {
            holder.richTextView.setTag(srcItem);
        }

        if(holder.attachmentContainer != null) {
            holder.attachmentContainer.setTag(srcItem);
        }

        if(holder.resendIcon != null) {
            holder.resendIcon.setTag(srcItem);
        }

        if(holder.pageTitle != null) {
            holder.pageTitle.setTag(srcItem);
        }

        if(holder.downloadProgress != null) {
            holder.downloadProgress.setTag(srcItem);
        }
        if (holder.unreadIcon != null) {
            holder.unreadIcon.setTag(srcItem);
        }
        if(holder.placeholder != null) {
            holder.placeholder.setTag(srcItem);
        }

        // The shared binders run before the type switch, so a type binder may override what they
        // set. bindDetails does this by calling bindAvatar a second time.
        bindDate(holder, position, srcItem.getFeed());
        bindAvatar(holder, srcItem);
        bindExternalIndicator(holder, srcItem);
        bindTimestamp(holder, srcItem);
        bindReadStatus(holder, srcItem);
        bindPinned(holder, srcItem);

        // changed marks item kinds whose header pieces (signContainer, pinIcon) get top corners
        // that match the bubble below. Each view type goes to the binder whose views its row
        // layout has and whose feed types DecoratedFeed gives that view type (the meet row's
        // 800-806, the to-do rows' 60x and 62x-78x, the flow replies' 63x-72x, the bookmark's
        // pages of type 60, the contact card's text file, the updated note's 240).
        switch (srcItem.getType()) {
            case 0:
                bindPriceLabel(holder, srcItem);
                break;
            case 1:
                bindSubjectLabel(holder, srcItem);
                break;
            case 2:
                bindCommentViews(holder, srcItem);
                break;
            case 3:
            case 20:
            case 21:
            case 23:
                bindActivityText(holder, srcItem, context);
                break;
            case 5:
                bindAudioItem(holder, srcItem, context);
                changed = true;
                break;
            case 6:
                bindTitle(holder, srcItem, context);
                break;
            case 7:
                bindBookmark(holder, srcItem, context);
                changed = true;
                break;
            case 8:
            case 12:
                bindProgressItem(holder, srcItem, context);
                changed = true;
                break;
            case 9:
                bindFlowItem(holder, srcItem, context);
                break;
            case 10:
                bindDetails(holder, srcItem, context);
                changed = true;
                break;
            case 11:
                bindFile(holder, srcItem, context);
                break;
            case 14:
                bindMembers(holder, srcItem);
                break;
            case 15:
                bindPositionComment(holder, srcItem);
                break;
            case 17:
                bindPin(holder, srcItem, context);
                break;
            case 18:
                bindDefaultText(holder, srcItem, context);
                break;
            case 19:
                refreshItem(holder, srcItem);
                break;
            case 22:
                bindSignatureStatus(holder, srcItem);
                break;
            case 24:
                resetViews(holder, srcItem, context);
                break;
            case 25:
                bindActivity(holder, srcItem, context);
                break;
            case 26:
                bindNoteUpdate(holder, srcItem);
                break;
            case 27:
                bindNote(holder, srcItem, context);
                break;
            case 28:
                bindVCard(holder, srcItem, context);
                changed = true;
                break;
            case 29:
                bindWorkflow(holder, srcItem, context);
                break;
            case 30:
                bindMissedCall(holder, srcItem);
                break;
            case 31:
                bindTransaction(holder,srcItem);
                break;
            default:
                bindUnsupportedMessage(holder);
                break;
        }

        // The radii arrays below follow GradientDrawable.setCornerRadii order: top-left,
        // top-right, bottom-right, bottom-left, each given as an x,y pair.
        final Resources res = adapterContext.getResources();
        float radius = res.getDimension(R.dimen.chat_bubble_radius);
        // radius1: left corners of the header, radius2: right corners of the header
        float radius1 = 0, radius2 = 0;
        float[] radii;

        // bg exists only for rows whose layout has the layout_info_container bubble. Every other
        // row skips the shaping and keeps its inflated background.
        if (bg != null) {
            // Outgoing bubbles. Let B be needsDividerBefore (the row starts a run) and A be
            // needsDividerAfter (the row ends one). A middle row rounds only its left corners, a
            // first or single row squares only bottom-right, and a last row squares only
            // top-right. Example: the second of three consecutive own messages has B and A both
            // false and gets {r,r,0,0,0,0,r,r}.
            if (srcItem.isLocked()) {
                bg.setColor(outgoingBubbleColor);

                // The nested tests cover four cases: !B&&!A is a middle row, B&&A a single row,
                // !B&&A the last row, and B&&!A, in the outer else, the first row.
                if (!needsDividerBefore(position) || needsDividerAfter(position)) {
                    if (!needsDividerBefore(position) && !needsDividerAfter(position)) {
                        radius1 = radius;
                        radius2 = 0;
                        radii = new float[] { radius, radius, 0, 0, 0, 0,
                                radius, radius };
                    } else {
                        if (needsDividerBefore(position) || !needsDividerAfter(position)) {
                            radius1 = radius;
                            radius2 = radius;
                            radii =
                                    new float[] { radius, radius, radius, radius, 0, 0,
                                            radius, radius };
                        } else {
                            radius1 = radius;
                            radius2 = 0;
                            radii =
                                    new float[] { radius, radius, 0, 0, radius,
                                            radius, radius, radius };
                        }
                    }
                } else {
                    radius1 = radius2 = radius;
                    radii = new float[] { radius, radius, radius, radius, 0, 0, radius,
                            radius };
                }
            } else {
                // Incoming bubbles mirror the outgoing ones on the left side. An
                // incomingBubbleColor of 0 keeps the layout's own fill.
                if (incomingBubbleColor != 0) {
                    bg.setColor(incomingBubbleColor);
                }

                // A middle row squares both left corners, a single or first row squares only
                // bottom-left, and a last row squares only top-left.
                if (!needsDividerBefore(position) || needsDividerAfter(position)) {
                    if (!needsDividerBefore(position) && !needsDividerAfter(position)) {
                        radius1 = 0;
                        radius2 = radius;
                        radii = new float[] { 0, 0, radius, radius, radius, radius,
                                0, 0 };
                    } else {
                        if (needsDividerBefore(position) || !needsDividerAfter(position)) {
                            radius2 = radius1 = radius;
                            radii = new float[] { radius, radius, radius, radius, radius,
                                    radius, 0, 0 };
                        } else {
                            radius1 = 0;
                            radius2 = radius;
                            radii = new float[] { 0, 0, radius, radius, radius, radius, radius, radius };
                        }
                    }
                } else {
                    radius2 = radius;
                    radius1 = radius;
                    radii = new float[] { radius, radius, radius, radius, radius, radius, 0, 0 };
                }
            }
            bg.setCornerRadii(radii);
        }

        // radius1 and radius2 hold the top-left and top-right radii chosen above. The header piece
        // above the bubble, signContainer or pinIcon, gets matching top corners and square bottom
        // corners.
        if (changed) {
            if (holder.signContainer != null && holder.signContainer.getBackground() != null) {
                GradientDrawable signBackground = (GradientDrawable) holder.signContainer.getBackground();
                radii = new float[] { radius1, radius1, radius2, radius2, 0, 0, 0, 0 };
                signBackground.setCornerRadii(radii);
            }
            // For the marked types pinIcon must be a RoundImageView in the layout, because the
            // cast below throws otherwise.
            if (holder.pinIcon != null) {
                ((RoundImageView) holder.pinIcon).setRadii(radius1, radius2, 0, 0);
            }
        }
        // Type 29 gets a new branding-colored header background on every bind, with the same top
        // corners as the bubble, instead of changing the shared drawable.
        if (srcItem.getType() == 29 && holder.dateHeader != null &&
                holder.dateHeader.getBackground() != null) {
            GradientDrawable headerBackground = new GradientDrawable();
            int color =
                    BrandingManager.getInstance().getBrandingColor();
            headerBackground.setColor(color);
            float[] radii2 = { radius1, radius1, radius2, radius2, 0, 0, 0, 0 };
            headerBackground.setCornerRadii(radii2);
            holder.dateHeader.setBackgroundDrawable(headerBackground);
        }
    }

    /**
     * Badge kinds for createBadgeSpan. Each picks its own cached bitmap, and QUOTE also picks
     * bottom alignment instead of baseline.
     */
    static enum ContentType {
        QUOTE, FILE, MEET, TODO, TRANSACTION
    }

    /**
     * The layout for item kind 31 must supply badgeView, attachmentContainer and fileSizeLabel,
     * because they are used without a null check. fileSizeLabel starts hidden and is shown only
     * when a feed type below produces a status line.
     */
    private void bindTransaction(ViewHolder holder, DecoratedFeed srcItem) {

        holder.badgeView.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.GONE);
        holder.fileSizeLabel.setVisibility(View.GONE);

        // dividerView is the pb_chat_sending progress bar. It stays visible while the feed is not
        // yet a server feed.
        if (holder.dividerView != null) {
            if (srcItem.getFeed().isServerFeed()) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }

        Workflow transaction = srcItem.getFeed().getTransaction();
        // The "Created by" line names the transaction's creator. fileNameLabel is hidden when the
        // feed has no transaction.
        if (holder.fileNameLabel != null) {
            holder.fileNameLabel.setVisibility(transaction != null ? View.VISIBLE : View.GONE);
            if (transaction != null) {
                String name = NameUtils.getDisplayName(transaction.getCreator());
                holder.fileNameLabel.setText(
                        SdkDelegate.getFormattedString(R.string.Created_by_, new Object[] { name }));
            }
        }

        // Clearing the background lets the transaction logo sit without the reply page frame.
        // resetViews puts the frame back for type 24 rows, where bindTransactionFile clears it
        // too.
        if (holder.signContainer != null) {
            holder.signContainer.setVisibility(View.VISIBLE);
            holder.signContainer.setBackgroundDrawable(null);
        }

        if (holder.pinIcon != null) {
            holder.pinIcon.setImageResource(R.drawable.ic_trans_logo);
            holder.pinIcon.setVisibility(View.VISIBLE);
        }

        if (holder.commentView != null) {
            holder.commentView.setEllipsize(TextUtils.TruncateAt.END);
        }

        if (holder.todoDueLabel != null) {
            holder.todoDueLabel.setVisibility(View.GONE);
        }

        if (holder.commentPreview != null) {
            holder.commentPreview.setVisibility(View.GONE);
        }

        Feed feed = srcItem.getFeed();

        // The leading "[QUOTE]" placeholder is covered by a badge span
        switch (feed.getType()) {
            // For 1222 with a transaction in progress, every step's assignee is listed as an
            // @mention and the mentions are joined by spaces, so assignees A and B give "@A @B"
            // inside the action-required string. Otherwise the "text" field of the display status
            // goes into the updated string, and a null status leaves fileSizeLabel hidden.
            case 1222:
                if (transaction != null) {
                    bindTransactionTitle(holder, srcItem, transaction);
                    List<Workflow.WorkflowStep> steps = feed.getTransactionSteps();
                    if (feed.isTransactionInProgress() && steps != null) {

                        String[] names = new String[steps.size()];
                        int index = 0;
                        for (Workflow.WorkflowStep step : steps) {
                            names[index] =
                                    String.format("@%s", NameUtils.getDisplayName(step.getAssignee
                                            ()));
                            index++;
                        }

                        String text = "[QUOTE]" + SdkDelegate.getFormattedString(R.string
                                .Main_Chat_Transaction_Action_Required, new Object[] { org.apache
                                .commons.lang3.StringUtils.join(names, " ") });
                        SpannableStringBuilder ssb = new SpannableStringBuilder(text);

                        // "[QUOTE]" sits at index 0 here, so the badge covers characters 0 to 7
                        // and the readable text follows it.
                        ssb.setSpan(createBadgeSpan(srcItem, ContentType.QUOTE),
                                text.indexOf("[QUOTE]"),
                                text.indexOf("[QUOTE]") + "[QUOTE]".length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (holder.fileSizeLabel != null) {
                            holder.fileSizeLabel.setVisibility(View.VISIBLE);
                            holder.fileSizeLabel.setText(ssb);
                        }
                    } else {
                        JSONObject response = feed.getDisplayStatus();
                        if (response != null) {
                            String text = "[QUOTE]" + SdkDelegate.getFormattedString(R.string.Transaction_Updated,
                                            new Object[] { response.optString("text") });
                            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                            ssb.setSpan(createBadgeSpan(srcItem, ContentType.QUOTE),
                                    text.indexOf("[QUOTE]"),
                                    text.indexOf("[QUOTE]") + "[QUOTE]".length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (holder.fileSizeLabel != null) {
                                holder.fileSizeLabel.setVisibility(View.VISIBLE);
                                holder.fileSizeLabel.setText(ssb);
                            }
                        }
                    }
                }
                break;
            // 1225 appends the response text that FeedMessageUtils builds from the feed.
            case 1225:
                if (transaction != null) {
                    bindTransactionTitle(holder, srcItem, transaction);
                    String text = "[QUOTE]" + FeedMessageUtils.getTransactionResponse(feed);
                    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                    ssb.setSpan(createBadgeSpan(srcItem, ContentType.QUOTE),
                            text.indexOf("[QUOTE]"),
                            text.indexOf("[QUOTE]") + "[QUOTE]".length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (holder.fileSizeLabel != null) {
                        holder.fileSizeLabel.setVisibility(View.VISIBLE);
                        holder.fileSizeLabel.setText(ssb);
                    }
                }
                break;
            // 1227 shows the fixed expired string. Any other feed type keeps only the reset views
            // and the logo.
            case 1227:
                if (transaction != null) {
                    bindTransactionTitle(holder, srcItem, transaction);
                    String text = "[QUOTE]" + SdkDelegate.getString(R.string.Transaction_expired);
                    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                    ssb.setSpan(createBadgeSpan(srcItem, ContentType.QUOTE),
                            text.indexOf("[QUOTE]"),
                            text.indexOf("[QUOTE]") + "[QUOTE]".length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (holder.fileSizeLabel != null) {
                        holder.fileSizeLabel.setVisibility(View.VISIBLE);
                        holder.fileSizeLabel.setText(ssb);
                    }
                }
                break;
        }
    }

    /**
     * Puts the transaction title in commentView and clears it when the title is empty, so a
     * recycled row shows no old title.
     */
    private void bindTransactionTitle(ViewHolder holder, DecoratedFeed srcItem, Workflow transaction) {

        if (holder.commentView != null) {
            holder.commentView.setVisibility(View.VISIBLE);
            String subtitle = transaction.getTitle();
            if (!TextUtils.isEmpty(subtitle)) {
                holder.commentView.setText(subtitle);
            } else {
                holder.commentView.setText("");
            }
        }

    }


    /**
     * Binds type 24 flow replies. Every optional piece is hidden first, because the same view is
     * reused for feeds of other types, and then only what the matched binder sets becomes visible.
     * badgeView, attachmentContainer and fileSizeLabel are used without checks; the flow reply
     * layouts supply them.
     */
    private void resetViews(ViewHolder holder, DecoratedFeed feed, Context context) {
        holder.badgeView.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.GONE);

        holder.fileSizeLabel.setVisibility(View.GONE);

        if (holder.dividerView != null) {
            if (feed.getFeed().isServerFeed()) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }

        if (holder.pinIcon != null) {
            holder.pinIcon.setVisibility(View.GONE);
        }

        if (holder.fileNameLabel != null) {
            holder.fileNameLabel.setVisibility(View.GONE);
        }

        if (holder.signContainer != null) {
            holder.signContainer.setVisibility(View.GONE);
            // Restores the reply page frame that bindTransactionFile removes.
            holder.signContainer.setBackgroundDrawable(SdkDelegate.getDrawable(R.drawable.reply_feed_page_container_bg));
        }

        if (holder.commentView != null) {
            holder.commentView.setEllipsize(TextUtils.TruncateAt.END);
        }

        if (holder.todoDueLabel != null) {
            holder.todoDueLabel.setVisibility(View.GONE);
        }

        if (holder.commentPreview != null) {
            holder.commentPreview.setVisibility(View.GONE);
        }

        Feed feedEntity = feed.getFeed();
        switch (feedEntity.getType()) {
            // Feed type 102 dispatches on the flow's base object type and the other cases on the
            // feed type. Each combined binder calls one content binder and then one attachment
            // binder.
            case 102:
                BinderFlow flow = feedEntity.getFlow();
                if (flow == null) {
                    return;
                }
                // pick the binder by the type of the flow's base object
                switch (flow.getBaseObjectType()) {
                    case 10:
                        bindAudioWithAttachment(holder, feed, context);
                        break;
                    case 70:
                        bindFlowFileWithAudio(holder, feed, context);
                        break;
                    case 60:
                        bindMeetingItem(holder, feed, context);
                        break;
                    case 50:
                        bindSignatureItem(holder, feed, context);
                        break;
                    case 80:
                        bindTransactionWithAudio(holder, feed, context);
                        break;
                    default:
                        break;
                }
                break;
            // Only position-comment replies get content. Any other 260 feed leaves the row in its
            // reset state.
            case 260:
                if (feedEntity.isPositionCommentReply()) {
                    bindCommentWithAttachment(holder, feed, context);
                }
                break;
            case 630:
                bindAudioWithAttachment(holder, feed, context);
                break;
            case 632:
                bindFlowFileWithQuote(holder, feed, context);
                break;
            case 635:
                bindMeetingItem(holder, feed, context);
                break;
            case 636:
                bindSignatureItem(holder, feed, context);
                break;
            case 637:
                bindQuoteWithAttachment(holder, feed, context);
                break;
            case 640:
                bindAudioWithTodo(holder, feed, context);
                break;
            case 641:
            case 642:
                bindFlowFileWithTodo(holder, feed, context);
                break;
            case 645:
                bindMeetingWithTodo(holder, feed, context);
                break;
            case 646:
                bindSignatureWithTodo(holder, feed, context);
                break;
            case 647:
                bindQuoteWithTodo(holder, feed, context);
                break;
            case 720:
                bindAudioWithTodo(holder, feed, context);
                break;
            case 721:
            case 722:
                bindFlowFileWithTodo(holder, feed, context);
                break;
            case 724:
                bindNoteWithTodo(holder, feed, context);
                break;
            case 726:
                bindSignatureWithTodo(holder, feed, context);
                break;
            // Unlisted feed types keep everything hidden.
            default:
                break;
        }
    }


    /**
     * Audio or text comment as the content, with the flow comment as the quote underneath.
     */
    private void bindAudioWithAttachment(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindAudioFile(holder, feed, context);
        bindSecondaryAttachment(holder, feed);
    }


    /**
     * Audio or text comment as the content, with the flow's referenced file as a tappable
     * attachment line.
     */
    private void bindAudioWithTodo(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindAudioFile(holder, feed, context);
        bindTodoAttachment(holder, feed, context);
    }


    private void bindQuoteWithAttachment(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindQuoteText(holder, feed, context);
        bindSecondaryAttachment(holder, feed);
    }


    private void bindQuoteWithTodo(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindQuoteText(holder, feed, context);
        bindTodoAttachment(holder, feed, context);
    }


    /**
     * Shows the flow's name behind a to-do badge, struck through when the flow is completed. An
     * empty name leaves commentView unchanged.
     */
    private void bindQuoteText(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        Feed feedEntity = feed.getFeed();
        BinderFlow flow = feedEntity.getFlow();
        if (flow == null) {
            return;
        }

        String text = flow.getName();
        if (!TextUtils.isEmpty(text)) {
            bindTodoLabel(feed, holder, text, flow.isCompleted(), context);
        }
    }


    /**
     * A media comment shows "[" plus the audio string plus "]". A plain comment shows its text
     * with newlines removed. Any base object that is not a FeedItem leaves commentView unchanged.
     */
    private void bindAudioFile(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        Feed feedEntity = feed.getFeed();
        BinderFlow flow = feedEntity.getFlow();
        if (flow == null) {
            return;
        }

        Entity obj = flow.getBaseObject();
        if (obj instanceof FeedItem) {
            FeedItem comment = (FeedItem) obj;
            if (comment.hasMedia()) {
                setCommentText(holder, "[" + SdkDelegate.getString(R.string.audio) + "]", false);
            } else {
                setCommentText(holder, comment.getText(), false);
            }
        }
    }


    /**
     * Quotes the feed's board comment.
     */
    private void bindPrimaryAttachment(ViewHolder holder, DecoratedFeed feed) {
        if (feed == null) {
            return;
        }

        Feed feedEntity = feed.getFeed();
        bindQuoteSpan(holder, feed, feedEntity.getBoardComment());
    }


    /**
     * Quotes the feed's flow comment.
     */
    private void bindSecondaryAttachment(ViewHolder holder, DecoratedFeed feed) {
        if (feed == null) {
            return;
        }

        Feed feedEntity = feed.getFeed();
        bindQuoteSpan(holder, feed, feedEntity.getFlowComment());
    }


    /**
     * A null comment leaves the quote views as reset. A media comment shows the audio badge row
     * and hands the feed to the AudioRowController. A text comment goes to fileSizeLabel behind a
     * quote badge.
     */
    private void bindQuoteSpan(ViewHolder holder, DecoratedFeed feed, FeedItem comment) {
        if (comment == null) {
            return;
        }

        if (comment.hasMedia()) {//show media as a badge
            if (holder.badgeView != null) {
                holder.badgeView.setVisibility(View.VISIBLE);
            }
            if (holder.flowView != null) {
                holder.flowView.setEnabled(true);
                holder.flowView.bind(feed);
            }
        } else {
            String remark = "[QUOTE]";
            // Example: a comment formatted as "ok" gives "[QUOTE]ok", with the badge span over
            // [0,7).
            String text = remark + CommentFormatter.format(comment);
            SpannableStringBuilder sbQuote = new SpannableStringBuilder(text);
            sbQuote.setSpan(createBadgeSpan(feed, ContentType.QUOTE), text.indexOf(remark), text.indexOf(remark) + remark.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (holder.fileSizeLabel != null) {//show quote as a text
                holder.fileSizeLabel.setVisibility(View.VISIBLE);
                // A modified comment goes through SpannableUtils.toSpannable before display; an
                // unmodified one is shown exactly as built.
                if (comment.isModified()) {
                    holder.fileSizeLabel.setText(SpannableUtils.toSpannable(sbQuote));
                } else {
                    holder.fileSizeLabel.setText(sbQuote);
                }
                // Linkify runs on the label's current text first, and then applyLinkSpans adds the
                // quote's own link spans.
                Linkify.addLinks(holder.fileSizeLabel, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
                SpannableUtils.applyLinkSpans(holder.fileSizeLabel, sbQuote);
            }
        }
    }


    private void bindTodoAttachment(final ViewHolder holder, final DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        final Feed feedEntity = feed.getFeed();

        ReferenceFiles references = feedEntity.getFlowReference();
        if (references != null) {
            boolean isDeletedAttachment = references.isDeleted();
            // 0 means no configured color. Further down, a deleted reference falls back to grey20
            // and a live one to the branding color.
            int labelColor = 0;
            int drawableColor = 0;
            if (feed.isLocked()) {
                if (isDeletedAttachment) {
                    labelColor = activityTintColor;
                } else {
                    labelColor = outgoingNameColor;
                }
                drawableColor = iconColor;
            } else {
                if (isDeletedAttachment) {
                    labelColor = activityDoneColor;
                } else {
                    labelColor = activityOpenColor;
                }
                drawableColor = defaultIconColor;
            }
            List<Entity> files = references.getReferenceFiles();
            if (files != null && !files.isEmpty()) {
                Entity entity = files.get(0);
                if (entity != null) {
                    String name = EntityNameUtils.getDisplayName(entity);
                    // A file without a display name is named by the type name of its first page.
                    if (TextUtils.isEmpty(name) && entity instanceof BinderFile) {
                        BinderPage page = ((BinderFile) entity).getFirstPage();
                        name = EntityNameUtils.getTypeName(page);
                    }
                    holder.attachmentContainer.setVisibility(View.VISIBLE);
                    holder.attachmentLabel.setText(name);
                }
            }

            if (isDeletedAttachment) {
                holder.todoDueLabel.setVisibility(View.VISIBLE);
                // The fallback is applied per bind, so a configured color always wins over the
                // grey and branding defaults.
                if (labelColor == 0) labelColor = SdkDelegate.getColor(R.color.mxGrey20);
                holder.attachmentLabel.setTextColor(labelColor);
            } else {
                holder.todoDueLabel.setVisibility(View.GONE);
                if (labelColor == 0) labelColor = BrandingManager.getInstance().getBrandingColor();
                holder.attachmentLabel.setTextColor(labelColor);
            }
            // With a drawableColor of 0 the indicator is left untouched, activated state included.
            if (holder.quoteIconView != null && drawableColor != 0) {
                if (isDeletedAttachment) {
                    holder.quoteIconView.setDefaultColor(drawableColor);
                    holder.quoteIconView.setActivated(false);
                } else {
                    holder.quoteIconView.setActivateDefaultColor(drawableColor);
                    holder.quoteIconView.setActivated(true);
                }
            }
        } else {
            Log.w(TAG, "set Flow/Todo Attachment: cannot get flow attachment! originalFeed={}", feedEntity);
        }
    }


    private void bindFlowFileWithAudio(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindFlowFile(holder, feed, context);
        bindPrimaryAttachment(holder, feed);
    }


    private void bindFlowFileWithQuote(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindFlowFile(holder, feed, context);
        bindSecondaryAttachment(holder, feed);
    }


    private void bindCommentWithAttachment(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindCommentItem(holder, feed, context);
        bindSecondaryAttachment(holder, feed);
    }


    private void bindFlowFileWithTodo(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindFlowFile(holder, feed, context);
        bindTodoAttachment(holder, feed, context);
    }


    /**
     * Accepts a base object that is a BinderFile or a BinderPage. Any other object leaves fileName
     * empty and page and document null, so bindAttachment hides the picture. The creator comes
     * from the page and otherwise from the file's original resource.
     */
    private void bindFlowFile(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        Feed feedEntity = feed.getFeed();
        BinderFlow flow = feedEntity.getFlow();
        if (flow == null) {
            return;
        }

        Entity obj = flow.getBaseObject();

        BinderFile document = null;
        BinderPage page = null;
        Member creator = null;

        String fileName = "";
        if (obj instanceof BinderFile) {
            document = (BinderFile) obj;
            page = document.getFirstPage();
            fileName = document.getName();
        } else if (obj instanceof BinderPage) {
            page = (BinderPage) obj;
            document = page.getFile();
            fileName = document != null ? document.getName() : "";
        }
        if (page != null) {
            creator = page.getCreator();
        }
        // The else-if logs only when there is no document. A missing creator without a document is
        // not looked up any further.
        if (creator == null && document != null) {
            Attachment attachment = document.getOriginalResource();
            if (attachment != null) {
                creator = attachment.getResource();
            }
        } else if (document == null) {
            Log.w(TAG, "setFlowBaseFile: file not exist!");
        }

        setCommentText(holder, fileName, true);
        if (holder.fileNameLabel != null) {
            String memberName = NameUtils.getMemberName(creator);
            holder.fileNameLabel.setVisibility(TextUtils.isEmpty(memberName) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(memberName)) {
                holder.fileNameLabel.setText(SdkDelegate.getFormattedString(R.string.Uploaded_by_, new Object[]{memberName}));
            }
        }

        // autoDownload true lets bindAttachment fetch the thumbnail automatically, within the size
        // rule applied there.
        bindAttachment(holder, document, page, true);
    }


    /**
     * Meeting name as the content, with the board comment as the quote.
     */
    private void bindMeetingItem(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindMeetingTag(holder, feed, context);
        bindPrimaryAttachment(holder, feed);
    }


    private void bindMeetingWithTodo(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindMeetingTag(holder, feed, context);
        bindTodoAttachment(holder, feed, context);
    }


    /**
     * Needs the flow's base object to be a UserBoard. Newlines are removed from its display name
     * and a meet badge covers the leading "[ICONTAG]": "Weekly" becomes "[ICONTAG] Weekly", with
     * the badge on [0,9).
     */
    private void bindMeetingTag(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }
        Feed feedEntity = feed.getFeed();

        BinderFlow flow = feedEntity.getFlow();
        if (flow == null) {
            return;
        }
        UserBoard meet = null;
        Entity entity = flow.getBaseObject();
        if (entity instanceof UserBoard) {
            meet = (UserBoard) entity;
        }
        if (meet == null) {
            return;
        }
        String text = meet.getDisplayName();
        if (!TextUtils.isEmpty(text)) {
            text = text.replaceAll("\n", "");
            String prefix = "[ICONTAG]";
            text = prefix + " " + text;

            SpannableString spannable = new SpannableString(text);
            spannable.setSpan(createBadgeSpan(feed, ContentType.MEET), text.indexOf(prefix), text.indexOf(prefix) + prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (holder.commentView != null) {
                if (!TextUtils.isEmpty(spannable)) {
                    holder.commentView.setText(spannable);
                } else {
                    holder.commentView.setText("");
                }
            }
        }
    }


    private void bindTransactionWithAudio(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindTransactionFile(holder, feed, context);
        bindPrimaryAttachment(holder, feed);
    }


    /**
     * Needs a Workflow base object. It shows the workflow's title, puts the transaction logo in
     * the page slot with the frame removed, and adds a "Created by" line.
     */
    private void bindTransactionFile(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        Feed feedEntity = feed.getFeed();
        BinderFlow flow = feedEntity.getFlow();
        if (flow == null) {
            return;
        }

        Entity entity = flow.getBaseObject();
        Workflow workflow = null;
        if (entity instanceof Workflow) {
            workflow = (Workflow) entity;
        }
        if (workflow == null) {
            return;
        }

        String title = workflow.getTitle();

        if (holder.commentView != null) {
            if (!TextUtils.isEmpty(title)) {
                holder.commentView.setText(title);
            } else {
                holder.commentView.setText("");
            }
        }

        if (holder.signContainer != null) {
            holder.signContainer.setVisibility(View.VISIBLE);
            holder.signContainer.setBackgroundDrawable(null);
        }
        if (holder.pinIcon != null) {
            holder.pinIcon.setImageResource(R.drawable.ic_trans_logo);
            holder.pinIcon.setVisibility(View.VISIBLE);
        }
        if (holder.fileNameLabel != null) {
            holder.fileNameLabel.setVisibility(workflow != null ? View.VISIBLE : View.GONE);
            if (workflow != null) {
                String memberName = NameUtils.getMemberName(workflow.getCreator());
                holder.fileNameLabel.setText(SdkDelegate.getFormattedString(R.string.Created_by_, new Object[]{memberName}));
            }
        }
    }


    private void bindSignatureItem(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindSignatureFile(holder, feed, context);
        bindPrimaryAttachment(holder, feed);
    }


    private void bindSignatureWithTodo(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindSignatureFile(holder, feed, context);
        bindTodoAttachment(holder, feed, context);
    }


    /**
     * Needs a SignatureFile base object. Its name goes to commentView and its creator actor to the
     * "Created by" line. The same object is then cast to BinderFile for the page preview, which
     * bindAttachment shows without auto download.
     */
    private void bindSignatureFile(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        Feed feedEntity = feed.getFeed();
        BinderFlow flow = feedEntity.getFlow();
        if (flow == null) {
            return;
        }

        SignatureFile signatureFile = null;
        Entity entity = flow.getBaseObject();
        if (entity instanceof SignatureFile) {
            signatureFile = (SignatureFile) entity;
        }
        if (signatureFile == null) {
            return;
        }
        String name = signatureFile.getName();
        if (!TextUtils.isEmpty(name)) {
            setCommentText(holder, name, true);
        }

        BinderFile document = (BinderFile) entity;
        BinderPage page = document.getFirstPage();
        BoardMember creator = signatureFile.getCreatorActor();

        if (holder.fileNameLabel != null) {
            holder.fileNameLabel.setVisibility(View.VISIBLE);
            String memberName = NameUtils.getMemberName((Member) creator);
            holder.fileNameLabel.setText(SdkDelegate.getFormattedString(R.string.Created_by_, new Object[]{memberName}));
        }

        bindAttachment(holder, document, page, false);
    }


    private void bindNoteWithTodo(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindNoteText(holder, feed, context);
        bindTodoAttachment(holder, feed, context);
    }


    /**
     * Needs a BinderTodo base object. It shows the to-do's name behind the to-do badge, struck
     * through when the to-do is completed.
     */
    private void bindNoteText(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        Feed feedEntity = feed.getFeed();
        BinderFlow flow = feedEntity.getFlow();
        if (flow == null) {
            return;
        }

        BinderTodo todo = null;
        Entity entity = flow.getBaseObject();
        if (entity instanceof BinderTodo) {
            todo = (BinderTodo) entity;
        }
        if (todo == null) {
            return;
        }

        String text = todo.getName();
        if (!TextUtils.isEmpty(text)) {
            bindTodoLabel(feed, holder, text, todo.isCompleted(), context);
        }
    }


    /**
     * Needs a PositionComment base object. Its formatted text goes to commentView, and when its
     * page exists and is not deleted the position preview replaces the picture slot.
     */
    private void bindCommentItem(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        Feed feedEntity = feed.getFeed();

        BinderFlow flow = feedEntity.getFlow();
        if (flow == null) {
            return;
        }

        Entity obj = flow.getBaseObject();

        if (obj instanceof PositionComment) {
            PositionComment comment = (PositionComment) obj;

            BinderPage page = comment.getPage();
            String text = CommentFormatter.format(comment);

            if (!TextUtils.isEmpty(text)) {
                setCommentText(holder, text, true);
            }

            // A deleted or missing page leaves the picture slot as reset and only logs.
            if (null != page && !page.isDeleted()) {
                bindPositionPreview(holder, page, comment, feed);
            } else {
                Log.w(TAG, "setFlowBaseFile: the page that position comment based on is deleted!");
            }
        }
    }


    /**
     * Binds type 17 rows that announce a pinned item. All optional parts are hidden first. Pinned
     * content type 102 then shows the message, a link attachment shows its URL, and 200 shows the
     * file name and thumbnail. The link test comes before 200, so a feed that is both is shown as
     * a link.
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

        // timeLabel is the "all pinned items" view here; its tag is how onClick finds the item.
        if (holder.timeLabel != null) {
            holder.timeLabel.setTag(feed);
        }
        if (holder.contentLayout != null) {
            holder.contentLayout.setTag(feed);
        }

        int pinType = feedObject.getPinnedContentType();
        if (holder.subtitleLabel != null) {
            holder.subtitleLabel.setVisibility(View.GONE);
        }
        if (holder.bubbleContainer != null) {
            holder.bubbleContainer.setVisibility(View.GONE);
        }
        if (holder.thumbnailContainer != null) {
            holder.thumbnailContainer.setVisibility(View.GONE);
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
                // A media message shows the audio player row; a text message is quoted in
                // dateLabel.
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
                        holder.dateLabel.setText(String.format("\"%s\"", comment.getText()));
                    }
                }

                String authorName = NameUtils.getDisplayName(comment.getActor());
                if (authorName == null) {
                    authorName = "";
                }
                String timeDate = DateUtils.formatDateTime(getContext(), comment.getUpdatedTime(),
                        AppUtils.getTimeFormatFlags(getContext())
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
                if (holder.subtitleLabel != null) {
                    holder.subtitleLabel.setVisibility(View.VISIBLE);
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
            BinderPage page = feedObject.getFirstPage();
            // The attachment's resource name wins over the first page's name.
            Attachment attachment = feedObject.getResource();
            if (attachment != null) {
                subtitle = attachment.getResourceName();
            }

            if (holder.subtitleLabel != null) {
                holder.subtitleLabel.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(subtitle)) {
                    holder.subtitleLabel.setText(subtitle);
                } else if (page != null) {
                    holder.subtitleLabel.setText(page.getName());
                }
            }
            if (page != null) {
                if (holder.thumbnailContainer != null) {
                    holder.thumbnailContainer.setVisibility(View.VISIBLE);
                }
                // The thumbnail loads into pinIcon, the iv_pic_src view in this layout, at the
                // loader's default size.
                ImageLoader.loadPageThumbnail(page, holder.pinIcon);
            }
        }
    }


    /**
     * Binds the type 14 row at the start of a conversation: topic, description or the feed
     * source's subtitle, member count, and the invite action. With no board the whole content
     * container is hidden.
     */
    private void bindMembers(ViewHolder holder, DecoratedFeed feed) {
        if (holder == null || feed == null) {
            Log.e(TAG, "setFeedPin(), holder = " + holder + ", feed = " + feed);
            return;
        }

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

            // The description comes straight from the board; when it is empty the feed source's
            // subtitle is used instead.
            String ratingLabelName = feed.getFeed().getBoard().getDescription();
            if (holder.ratingLabel != null) {
                if (TextUtils.isEmpty(ratingLabelName)) {
                    ratingLabelName = getAssigneeName(feed);
                }
                holder.ratingLabel.setText(ratingLabelName);
            }
            if (holder.ownerLabel != null) {
                // getQuantityString picks the plural form by the count and formats the same count
                // into it, so 3 gets the "other" form containing 3.
                holder.ownerLabel.setText(adapterContext.getResources().getQuantityString(
                        R.plurals.members, board.getMembersCount(), board.getMembersCount()));
                // Selectable lists hide both the member count and the invite action.
                holder.ownerLabel.setVisibility(feedSource.isSelectable() ? View.GONE : View.VISIBLE);
            }
            if (holder.pageTitle != null) {
                // The invite label is "+ " followed by the upper-cased Invite string.
                holder.pageTitle.setText("+ " + adapterContext.getString(R.string.Invite).toUpperCase());
            }

            if (holder.pageTitle != null) {
                if (feedSource.isSelectable()) {
                    holder.pageTitle.setVisibility(View.GONE);
                } else {
                    // With the invite-for-all flag, the invite shows for boards where isLocked is
                    // true; without the flag it shows only for conversations.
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
     * Returns the feed source's subtitle for the feed, or null for a null item.
     */
    private String getAssigneeName(DecoratedFeed feed) {
        if (feed == null)
            return null;

        return feedSource.getSubtitle(feed.getFeed());
    }


    /**
     * Type 11 rows show the feed's to-do. Without a to-do the row keeps its previous text.
     */
    private void bindFile(ViewHolder holder, DecoratedFeed feed, Context context) {
        BinderTodo todo = feed.getFeed().getTodo();
        if (todo != null)
            bindTodoText(holder, feed, todo.getName(), todo.isCompleted());
    }


    /**
     * Type 27 rows show the flow as a to-do. Without a flow the row keeps its previous text.
     */
    private void bindNote(ViewHolder holder, DecoratedFeed feedObj, Context context) {
        BinderFlow flow = feedObj.getFeed().getFlow();
        if (flow != null)
            bindTodoText(holder, feedObj, flow.getName(), flow.isCompleted());
    }


    /**
     * Renders a to-do row in one of two modes. Activity feed types become an italic sentence with
     * a to-do badge, at most 2 lines and with the checkbox hidden. Any other type shows the plain
     * title beside the checkbox, struck through when complete, at most 5 lines. thumbLabel is used
     * unchecked in both modes.
     */
    private void bindTodoText(ViewHolder holder, DecoratedFeed feed, String title,
                              boolean complete) {
        if (feed == null || holder == null)
            return;

        boolean disableIcon = false;
        boolean showIcons = false;

        // Clears strike-through first, because a recycled label may still carry it from a
        // completed to-do.
        if (holder.thumbLabel != null)
            holder.thumbLabel.getPaint().setFlags(holder.thumbLabel.getPaint().getFlags() & ~(Paint.STRIKE_THRU_TEXT_FLAG));

        int messageColor;
        int activeIconColor;
        int linkColor;
        int activeIconNoColor;
        int disabledIconNoColor;
        // Locked rows take the outgoing color fields and unlocked rows the incoming ones. Each
        // local stays 0 when nothing is configured.
        if (feed.isLocked()) {
            messageColor = outgoingMessageTextColor;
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

        todoTitle = todoTitle.replaceAll("\n", "");
        String text = " [TODOICON] " + todoTitle;

        // 608 and 625 produce the completed sentence, and their title gets struck through further
        // down.
        if (type == 608 || type == 625) {
            text = adapterContext.getString(R.string.Completed_x, text);
            disableIcon = true;
        } else if (type == 609 || type == 626) {
            text = adapterContext.getString(R.string.Reopened_x, text);
        } else if (type == 624) {
            // For 624 the assignee of the activity flow decides the sentence: no assignee gives
            // the removed-assignee string, the current user gives the assigned-to-you string, and
            // anyone else is named.
            BoardMember inviteFlowAssignee = feed.getFeed().getFeedActivityFlow().getAssignee();
            if (inviteFlowAssignee == null) {
                text = SdkDelegate.getFormattedString(R.string.Removed_the_assignee_x, new Object[]{text});
            } else if (inviteFlowAssignee.isMyself()) {
                text = SdkDelegate.getFormattedString(R.string.Assigned_to_you, new Object[]{text});
            } else {
                text = SdkDelegate.getFormattedString(R.string.Assigned_to_x_x, new Object[]{NameUtils.getDisplayName(inviteFlowAssignee), text});
            }
        } else if (type == 604) {
            // For 604 an assignee with an empty full name is treated like no assignee at all.
            BoardMember assignee = feed.getFeed().getFirstEffectedUser();
            if (assignee != null && !TextUtils.isEmpty(assignee.getFullName())) {
                if (assignee.isMyself())
                    text = SdkDelegate.getFormattedString(R.string.Assigned_to_you, new Object[]{text});
                else
                    text = SdkDelegate.getFormattedString(R.string.Assigned_to_x_x, new Object[]{NameUtils.getDisplayName(assignee), text});
            } else {
                text = SdkDelegate.getFormattedString(R.string.Removed_the_assignee_x, new Object[]{text});
            }
        } else if (type == 650 || type == 651 || type == 652 || type == 657 || type == 656) {
            // The five checklist types share one sentence.
            text = SdkDelegate.getFormattedString(R.string.Added_a_checklist, new Object[]{text});
        } else if (type == 780) {
            text = SdkDelegate.getFormattedString(R.string.Updated_title_x, new Object[]{text});
        } else if (type == 781) {
            text = SdkDelegate.getFormattedString(R.string.Updated_description_x, new Object[]{text});
        } else if (type == 602) {
            text = (SdkDelegate.getFormattedString(R.string.Updated_x, new Object[]{text}));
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
                // A complete to-do gets the filled icon, deactivated and disabled; an open one
                // gets the empty icon, activated and enabled. Icon colors are applied only when
                // configured.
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

            // text is cleared so that the sentence branch below is skipped. Type 627 also keeps
            // the task icons hidden.
            text = null;
            if (type != 627)
                showIcons = true;
        }

        if (!TextUtils.isEmpty(text)) {
            if (holder.thumbIcon != null) {
                holder.thumbIcon.setVisibility(View.GONE);
            }
            text = text + " ";
            spannableStringBuilder = new SpannableStringBuilder(text);
            // the [TODOICON] placeholder is drawn as the todo icon
            spannableStringBuilder.setSpan(createBadgeSpan(feed, ContentType.TODO), text.indexOf("[TODOICON]"),
                    text.indexOf("[TODOICON]") + "[TODOICON]".length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The title is colored with the direction's icon color, or grey60 when unset. The
            // sentence around it takes activeIconColor, or grey40 when unset.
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
            // Italic covers the whole sentence, the trailing space included.
            spannableStringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.thumbLabel.setText(spannableStringBuilder);
            holder.thumbLabel.setTextColor(activeIconColor == 0 ? adapterContext.getResources().getColor(R.color.mxGrey40) : activeIconColor);
            holder.thumbLabel.setMaxLines(2);
        } else {
            holder.thumbLabel.setTextColor(messageColor == 0 ? adapterContext.getResources().getColor(R.color.chat_text_color) : messageColor);
            holder.thumbLabel.setMaxLines(5);
        }

        bindExtraContent(feed, holder);
        // Only plain to-do rows, 627 excepted, show the due-date, assignee, checklist and priority
        // icons.
        if (showIcons) {
            updateAttachmentIcons(holder, feed);
        } else {
            updateAttachmentIcons(holder, null);
        }
    }


    /**
     * Binds type 25 to-do activity. It hides the optional parts and shows the to-do name with its
     * badge; 605 then adds the to-do comment as a quote and 606 adds the referenced item. The
     * feed's to-do must be non-null.
     */
    private void bindActivity(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder.dividerView != null) {
            if (feed.getFeed().isServerFeed()) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }
        if (holder.badgeView != null)
            holder.badgeView.setVisibility(View.GONE);
        if (holder.attachmentContainer != null)
            holder.attachmentContainer.setVisibility(View.GONE);
        if (holder.fileSizeLabel != null)
            holder.fileSizeLabel.setVisibility(View.GONE);
        if (holder.signContainer != null)
            holder.signContainer.setVisibility(View.GONE);
        if (holder.todoDueLabel != null)
            holder.todoDueLabel.setVisibility(View.GONE);

        BinderTodo todo = feed.getFeed().getTodo();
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


    /**
     * Shows the to-do comment through the quote path.
     */
    private void bindComment(ViewHolder holder, DecoratedFeed feed, FeedItem comment) {
        bindQuoteSpan(holder, feed, comment);
    }


    /**
     * Works like bindTodoAttachment but for a to-do's TaskReference. Names come from
     * BinderItemUtils, and the color falls back to grey20 for a deleted reference and to the
     * branding color otherwise.
     */
    private void bindTodoList(ViewHolder holder, DecoratedFeed feed) {
        if (feed == null) {
            return;
        }
        TaskReference tr = feed.getFeed().getTodoReference();
        if (tr == null) {
            return;
        }
        boolean isDeleted = tr.isDeleted();

        int linkColor;
        if (feed.isLocked()) {
            // Locked rows pick between the two outgoing tints and unlocked rows between the two
            // incoming ones, by deleted state.
            linkColor = (isDeleted ? activityTintColor : outgoingNameColor);
        } else {
            linkColor = (isDeleted ? activityDoneColor : activityOpenColor);
        }

        // Only the first referenced entity is shown. A null or empty list leaves the attachment
        // label as it was.
        List<Entity> objs = tr.fetchReferences();
        if (objs != null && !objs.isEmpty()) {
            Entity obj = objs.get(0);
            if (obj != null) {
                String name = BinderItemUtils.getDisplayName(obj);
                holder.attachmentContainer.setVisibility(View.VISIBLE);
                holder.attachmentLabel.setText(name);
            }
        }

        if (isDeleted) {
            holder.todoDueLabel.setVisibility(View.VISIBLE);
            holder.attachmentLabel.setTextColor(linkColor == 0 ? SdkDelegate.getColor(R.color.mxGrey20) : linkColor);
        } else {
            holder.todoDueLabel.setVisibility(View.GONE);
            holder.attachmentLabel.setTextColor(linkColor == 0 ? BrandingManager.getInstance().getBrandingColor() : linkColor);
        }
    }


    /**
     * Binds type 10 email rows: subject, preview picture, avatar, attachment rows and icon colors.
     * The attachment rows are rebuilt from scratch on every bind, so a recycled row never keeps
     * another email's rows.
     */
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

        // An email without attachments clears the container and hides the divider.
        if (attachments == null || attachments.isEmpty()) {
            clearAttachments(holder);
        } else {
            bindAttachments(feed, holder);
        }

        updateAttachmentIcons(holder, feed);
        applyIconColors(feed, holder);
    }


    private ColorFilter colorFilter;

    private ColorFilter alternateColorFilter;

    private Bitmap cachedBitmap;


    private int outgoingTextColor = 0;


    /**
     * Binds type 9 meet rows. Every optional view is reset first. A deleted meet then shows only
     * its name, greyed, with the cancel tag. Otherwise the feed type chooses the sentence
     * resource, whether the timestamp and content line show, which indicator icon is used, and
     * whether the task icons appear. An ongoing call swaps in the join layout.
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
            // setTypeface keeps the current font family and forces italic.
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

        Feed feed = feedItem.getFeed();
        String feedActorName = FeedMessageUtils.getActorName(feed);
        String feedMessage = null;

        // The meet's own board: its name, and when the meet started.
        UserBoard board = feed.getMeet();
        if (board != null) {
            feedMessage = board.getDisplayName();
        }

        // The meet topic fills in when the board is absent or has no display name.
        if (TextUtils.isEmpty(feedMessage)) {
            feedMessage = feed.getMeetTopic();
        }

        // A deleted meet returns early, so none of the type handling below applies to it.
        if (feed.isMeetDeleted()) {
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

        // These locals shadow the fields of the same names; the "this." reads below are the
        // fields.
        int headerTextColor;
        int contentTextColor;
        int labelTextColor;
        int messageTextColor;
        // Own rows take the outgoing colors and other rows the incoming ones.
        if (feedItem.isMine()) {
            headerTextColor = outgoingMessageTextColor;
            contentTextColor = this.iconColor;
            labelTextColor = outgoingMessageTextColor;
            messageTextColor = this.messageTextColor;
        } else {//other party's message
            headerTextColor = defaultColor;
            contentTextColor = defaultIconColor;
            labelTextColor = defaultColor;
            messageTextColor = incomingLinkColor;
        }

        boolean showRefreshIcon;
        boolean updateAttachments;
        if (feed != null) {
            int method = feed.getType();
            int typeTextRes;
            boolean showTimestamp;
            boolean showFeedMessage;
            switch (method) {
                case 802:
                    // An 802 feed in state 20 whose recorded start is at or after the board's meet
                    // start switches to the join layout. It shows the x-is-calling string, no
                    // sentence and no task icons, and tags the action button so a tap reports
                    // JOIN_MEET.
                    if (feed.getStatus() == 20 && board != null && feed.getMeetStartedTime() >= board.getMeetStartTime()) {
                        if (holder.flowContainer != null) {
                            holder.flowContainer.setVisibility(View.GONE);
                        }
                        if (holder.commentContainer != null) {
                            holder.commentContainer.setVisibility(View.VISIBLE);
                        }
                        if (holder.actionButton != null) {
                            holder.actionButton.applyDefaultStyle();
                            holder.actionButton.setTag(feedItem);
                        }
                        if (holder.titleLabel != null) {
                            holder.titleLabel.setText(
                                    SdkDelegate.getFormattedString(R.string.x_is_calling_to_meet, new Object[]{feedActorName}));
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
                        // Otherwise 802 shows the started sentence, the due-date indicator and the
                        // task icons.
                        typeTextRes = R.string.Stared_x;
                        showRefreshIcon = true;
                        showFeedMessage = true;
                        updateAttachments = true;
                    }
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
                // This type replaces the system row with the meet row and tags its Play with the
                // item. It allows two content lines and shows no timestamp.
                case 804:
                    typeTextRes = R.string.flow_available_recording_for;
                    if (holder.systemContainer != null) {
                        holder.systemContainer.setVisibility(View.GONE);
                    }
                    if (holder.meetContainer != null) {
                        holder.meetContainer.setVisibility(View.VISIBLE);
                        // Once meetContainer exists, playButtonLayout is used unchecked. Its tag
                        // is what onClick needs to report PLAY_MEET_RECORDING.
                        holder.playButtonLayout.setTag(feedItem);
                    }
                    if (holder.systemText != null && feed.getSessionRecordingName() != null) {
                        holder.systemText.setText(feed.getSessionRecordingName());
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
                default:
                    typeTextRes = 0;
                    showTimestamp = true;
                    showFeedMessage = false;
                    showRefreshIcon = true;
                    updateAttachments = false;
                    break;
            }

            // Configured colors override the header and content text; 0 keeps whatever the view
            // had before.
            if (holder.dateHeader != null && headerTextColor != 0) {
                holder.dateHeader.setTextColor(headerTextColor);
            }

            if (holder.contentView != null && contentTextColor != 0) {
                holder.contentView.setTextColor(contentTextColor);
            }

            // The sentence is the type's resource formatted with " [ICONTAG] " plus the meet name,
            // such as " [ICONTAG] Standup". The badge covers the placeholder, and when a name
            // exists a color span runs from the end of the placeholder to the end of the text.
            if (showFeedMessage && holder.contentView != null) {
                boolean result = TextUtils.isEmpty(feedMessage);
                String text = SdkDelegate.getFormattedString(typeTextRes, new Object[]{" [ICONTAG] " + feedMessage});
                SpannableString spannString = new SpannableString(text);
                spannString.setSpan(createBadgeSpan(feedItem, ContentType.MEET), text.indexOf("[ICONTAG]"),
                        text.indexOf("[ICONTAG]") + "[ICONTAG]".length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (!result) {
                    if (messageTextColor != 0) {
                        spannString.setSpan(new ForegroundColorSpan(messageTextColor), text.indexOf("[ICONTAG]") + "[ICONTAG]".length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (method == 804 || method == 801) {
                        spannString.setSpan(GREY_SPAN, text.indexOf("[ICONTAG]") + "[ICONTAG]".length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                holder.contentView.setText(spannString);
                holder.contentView.setVisibility(View.VISIBLE);
            } else {
                if (holder.dateHeader != null) {
                    holder.dateHeader.setText(feedMessage);
                    holder.dateHeader.setVisibility(View.VISIBLE);
                }
            }

            if (showTimestamp) {
                if (holder.timeLabel != null) {
                    holder.timeLabel.setVisibility(View.VISIBLE);
                    // Scheduled rows show the scheduled start and its duration, taken from the
                    // board when there is one and from the feed otherwise. Example: a 10:00 start
                    // and an 11:30 end give 5,400,000 ms, shown as "<start> - " followed by
                    // DurationFormatter's text.
                    if (method != 802 && method != 803) {
                        String timeString;
                        long feedStart;
                        long feedEnd;

                        if (board != null) {
                            timeString = DateUtils.formatDateTime(getContext(), feed.getMeetScheduleStartTime(),
                                    AppUtils.getTimeFormatFlags(getContext()) | DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
                            feedStart = BinderUtils.getStartTime(board);
                            feedEnd = BinderUtils.getEndTime(board);
                        } else {
                            timeString = DateUtils.formatDateTime(getContext(), feed.getMeetScheduleStartTime(),
                                    AppUtils.getTimeFormatFlags(getContext()) | DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
                            feedStart = feed.getMeetScheduleStartTime();
                            feedEnd = feed.getMeetScheduleEndTime();
                        }
                        long duration = feedEnd - feedStart;
                        holder.timeLabel.setText(String.format("%s - %s", timeString,
                                DurationFormatter.format(getContext(), duration)));
                    } else {
                        String timeString = DateUtils.formatDateTime(getContext(), feed.getMeetStartedTime(),
                                AppUtils.getTimeFormatFlags(getContext()) | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
                        long feedStart = feed.getMeetStartedTime();
                        long feedEnd = feed.getMeetEndedTime();
                        // 802 shows only the actual start time; 803 shows the actual start and the
                        // ended time minus the started time.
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

            if (showTimestamp) {
                if (holder.mentionLabel != null) {
                    holder.mentionLabel.setVisibility(View.GONE);
                    if (method != 802 && method != 803) {
                        // The repeat line needs the settings holder and a board. The board's
                        // recurrence rule is parsed into a PagingState.
                        MeetContext settings = SdkDelegate.getInstance().getSettingsHolder();
                        if (settings != null && board != null) {
                            PagingState state = settings.getRruleCodec().parse(board.getRrule());
                            if (state != null) {
                                String repeatString = SdkDelegate.getString(R.string.Repeat) + " ";
                                // A rule with no repeat frequency still sets the text, but
                                // mentionLabel stays hidden because it was hidden just above.
                                if (state.getFrequency() != PagingState.FREQUENCY_NONE) {
                                    repeatString += BinderUtils.getRecurrenceSummary(state);
                                    holder.mentionLabel.setVisibility(View.VISIBLE);
                                }
                                // This uses adapterContext, so adapterContext must be non-null
                                // whenever a board has a recurrence rule. An end type of
                                // END_TYPE_NEVER shows the "Never" string in place of a date.
                                String endDate = state.getEndType() != PagingState.END_TYPE_NEVER
                                        ? DateUtils.formatDateTime(adapterContext, state.getEndDate().getTime(), 98326)
                                        : adapterContext.getString(R.string.Never);
                                String endString = repeatString + " \n" + adapterContext.getString(R.string.End_Repeat)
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

        // starIcon first gets grey40 as its filter, and a configured content color then replaces
        // it. Due-date icon rows align the icon to the top and color the time from labelTextColor;
        // meet-icon rows center it and use messageTextColor. The fallbacks when unset are the chat
        // text color and grey60.
        if (holder.starIcon != null) {
            RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int timeTextColor;
            if (showRefreshIcon) {
                holder.starIcon.setImageResource(R.drawable.ic_flow_due_date);
                holder.starIcon.setColorFilter(SdkDelegate.getColor(R.color.mxGrey40));
                iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                timeTextColor = labelTextColor == 0 ? SdkDelegate.getColor(R.color.chat_text_color) : labelTextColor;
                if (labelTextColor == 0) {
                    labelTextColor = SdkDelegate.getColor(R.color.chat_text_color);
                }
            } else {
                holder.starIcon.setImageResource(R.drawable.ic_meet);
                iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                timeTextColor = messageTextColor == 0 ? SdkDelegate.getColor(R.color.mxGrey60) : messageTextColor;
                labelTextColor = messageTextColor == 0 ? SdkDelegate.getColor(R.color.mxGrey60) : messageTextColor;
            }
            // New layout params are built each time, so any margin the layout gave starIcon is not
            // carried over.
            holder.starIcon.setLayoutParams(iconLayoutParams);
            holder.starIcon.setVisibility(View.VISIBLE);
            if (contentTextColor != 0) {
                holder.starIcon.setColorFilter(new LightingColorFilter(0xFF000000, contentTextColor));
            }

            if (holder.timeLabel != null) {
                holder.timeLabel.setTextColor(timeTextColor);
            }
            if (holder.mentionLabel != null) {
                holder.mentionLabel.setTextColor(labelTextColor);
            }
        }

        if (updateAttachments) {
            updateAttachmentIcons(holder, feedItem);
        } else {
            updateAttachmentIcons(holder, null);
        }
    }


    /**
     * Binds type 7 link rows from the feed's first page, which must have page type 60. A missing
     * page or another page type only logs, and the task icons are still updated.
     */
    private void bindBookmark(ViewHolder holder, DecoratedFeed feedItem, Context context) {
        if (feedItem == null || holder == null) {
            return;
        }

        BinderPage bookmarkPage = feedItem.getFeed().getFirstPage();
        if (bookmarkPage == null) {
            Log.w(TAG, "setFeedBookMark, BinderPage is null, SHOULD NOT BE HERE!");
        } else if (bookmarkPage.getPageType() != 60) {
            Log.w(TAG, "setFeedBookMark, page type({}) is not expected, SHOULD NOT BE HERE!",
                    bookmarkPage.getPageType());
        } else {
            String title;
            BinderFile document = bookmarkPage.getFile();
            if (document != null) {
                title = document.getName();
            } else {
                title = bookmarkPage.getName();
            }
            String subtitle = bookmarkPage.getDescription();
            String url = bookmarkPage.getUrl();

            Log.d(TAG, "setFeedBookMark, hasCover={}, title={}, description={}, url={}",
                    bookmarkPage.hasThumbnail(), title, subtitle, url);

            // The url is shown in full only when there is no cover, title or description
            boolean showUrlOnly = true;
            // A cover sizes pinIcon by the preview scale of the page's width and height and loads
            // the thumbnail at that size. Example: a 1000×500 page with a scale of 0.3 gives
            // 300×150.
            if (!bookmarkPage.hasThumbnail()) {
                holder.signContainer.setVisibility(View.GONE);
            } else {
                holder.signContainer.setVisibility(View.VISIBLE);
                holder.pinIcon.setVisibility(View.VISIBLE);

                float ratio = ImageUtils.getPreviewScale((int) bookmarkPage.getWidth(),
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

                ImageLoader.loadPageThumbnail(bookmarkPage, holder.pinIcon, w, h);
                showUrlOnly = false;
            }

            // Empty titles and abstracts are hidden; each one present means the URL is not the
            // only content.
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
                // With nothing else to show, the URL wraps fully and every link kind is
                // auto-linked. Otherwise it is one ellipsized line without auto-link.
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

        updateAttachmentIcons(holder, feedItem);
    }


    /**
     * Binds type 6 annotation rows: the uploader and picture through bindFileUploader, then the
     * feed's content text, cleared when empty.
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
     * Binds type 5 rows in the picture layout: the preview without auto download, the title, and
     * the play control. A PageVo.PLAYING extra shows the stop image and any other PageVo extra the
     * play image.
     */
    private void bindAudioItem(ViewHolder holder, DecoratedFeed feedItem, Context c) {
        bindPreview(holder, feedItem);

        bindDescription(holder, feedItem, c);

        if (holder.sendIcon != null) {
            holder.sendIcon.setVisibility(feedItem.isPending() ? View.GONE : View.VISIBLE);
            holder.sendIcon.setTag(feedItem);
        }

        Object data = feedItem.getExtra();
        if (data instanceof PageVo) {
            PageVo page = (PageVo) data;
            if (holder.sendIcon != null) {
                if (page == PageVo.PLAYING) {
                    holder.sendIcon.setImageResource(R.drawable.stop_button);
                } else {
                    holder.sendIcon.setImageResource(R.drawable.play_button);
                }
            }
        }

        // The pb_chat_sending bar shows until the page's original image exists, and sendIcon is
        // enabled only after that.
        if (holder.dividerView != null) {
            boolean show = true;
            BinderPage page = feedItem.getFeed().getFirstPage();
            if (page != null && page.isOriginalImageExist()) {
                show = false;
            }

            holder.dividerView.setVisibility(show ? View.VISIBLE : View.GONE);
            if (holder.sendIcon != null) {
                holder.sendIcon.setEnabled(!show);
            }
        }

        if (holder.attachmentIcon != null) {
            holder.attachmentIcon.setVisibility(feedItem.isPending() ? View.VISIBLE : View.GONE);
        }

        // Progress is the feed's progress cast to int.
        if (holder.downloadProgress != null) {
            holder.downloadProgress.setVisibility(feedItem.isPending() ? View.VISIBLE : View.GONE);
            holder.downloadProgress.setProgress((int) feedItem.getFeed().getProgress());
        }

        updateAttachmentIcons(holder, feedItem);
    }


    // Shows the actor name before the time when the row needs it, otherwise only the time
    private void bindTimestamp(ViewHolder holder, DecoratedFeed feedItem) {
        Feed feed = feedItem.getFeed();
        long timestamp = feed.getTimestamp();

        String actor;
        // Email rows, type 10, name the actor by display name and then by raw name. All other rows
        // go through FeedMessageUtils.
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
            // The width is forced back to wrap content on every bind, so a width set earlier does
            // not carry over to a recycled row.
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.anchorView.setLayoutParams(lp);
            if (dateTextColor != 0) {
                holder.anchorView.setTimeTextColor(dateTextColor);
            }

            // Only unlocked rows that start a run show the name, as "Name - 10:30"; every other
            // row shows just the time. anchorView is made visible in both cases.
            if (!feedItem.isMine() && needsDividerBefore(getPosition(feedItem))) {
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
     * Binds types 8 and 12, the file and picture rows. A text file whose view type is not yet
     * fixed is handed to type 28 so it can be tried as a vCard, and this bind stops there.
     */
    private void bindProgressItem(ViewHolder holder, final DecoratedFeed feedItem, Context c) {
        final Feed feed = feedItem.getFeed();
        if (FeedMessageUtils.isTextFile(feed) && !feedItem.isViewTypeFixed() && holder.downloadProgress != null) {
            // Switch the row to another view type and redraw the list
            holder.downloadProgress.post(new Runnable() {
                @Override
                public void run() {
                    // The switch runs after this bind finishes, and notifyDataSetChanged then
                    // rebuilds the row as type 28. If parsing fails, showVCard sends the item to
                    // type 8.
                    feedItem.viewType = 28;
                    notifyDataSetChanged();
                }
            });
            return;
        }

        // dividerView hides once the item reports completed.
        boolean success = feedItem.isCompleted();

        if (holder.dividerView != null) {
            holder.dividerView.setVisibility(success ? View.GONE : View.VISIBLE);
        }

        if (holder.attachmentIcon != null) {
            holder.attachmentIcon.setVisibility(feedItem.isPending() ? View.VISIBLE : View.GONE);
        }

        if (holder.downloadProgress != null) {
            holder.downloadProgress.setVisibility(feedItem.isPending() ? View.VISIBLE : View.GONE);
            holder.downloadProgress.setProgress((int) feed.getProgress());
        }

        // autoDownload is true, so the picture follows the Wi-Fi and size rule in bindFilePreview.
        bindFilePreview(holder, feedItem, true);
        bindDescription(holder, feedItem, c);
        updateAttachmentIcons(holder, feedItem);

        updateBadge(holder, feed);
    }


    /**
     * badgeView appears only for visible feed types whose first page has page type 20; every other
     * case hides it.
     */
    private void updateBadge(ViewHolder holder, Feed feed) {
        if (holder.badgeView != null && feed != null) {
            if (isItemVisible(feed)) {
                BinderPage page = feed.getFirstPage();
                if (page != null) {
                    int badgeType = page.getPageType();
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


    /**
     * Returns false for null and for the listed feed types. For 200 the answer depends on the
     * entity state, and every other type counts as visible.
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
     * Writes the feed's preview text into dateHeader, the tv_title view in the picture layouts.
     */
    private void bindDescription(ViewHolder holder, DecoratedFeed item, Context context) {
        if (holder.dateHeader != null) {
            if (item != null) {
                holder.dateHeader.setText(FeedMessageUtils.getPreviewText(item.getFeed()));
            }
        }
    }


    /**
     * Binds info rows, types 3, 20, 21 and 23. Deletion and cancellation feeds format a resource
     * with the subject and "[ICONTAG] " plus the object's name, append " - " and the time, and put
     * a badge over the placeholder. 1200 also adds a link on the signature name that reports SIGN.
     * Any other feed shows the feed source's title plus the time.
     */
    private void bindActivityText(final ViewHolder holder, final DecoratedFeed item, Context context) {
        Feed feed = item.getFeed();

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

                // 603 names the activity to-do, 742 and 628 the activity flow, and 805 the meet
                // topic, with the canceled string.
                if (type == 603) {
                    contentType = ContentType.TODO;
                    String todoName = "[ICONTAG] " + feed.getActivityTodo().getName();
                    text = SdkDelegate.getFormattedString(R.string.deleted, subject, todoName);
                } else if (type == 742 || type == 628) {
                    contentType = ContentType.TODO;
                    String todoName = "[ICONTAG] " + feed.getFeedActivityFlow().getName();
                    text = SdkDelegate.getFormattedString(R.string.deleted, subject, todoName);
                } else {
                    contentType = ContentType.MEET;
                    String meetName = "[ICONTAG] " + feed.getMeetTopic();
                    text = SdkDelegate.getFormattedString(R.string.canceled_x, subject, meetName);
                }

                // The time is appended after formatting, so the badge position comes from the
                // final text.
                String finalText = String.format("%s%s", text, timeString);
                SpannableString spannable = new SpannableString(finalText);
                spannable.setSpan(createBadgeSpan(item, contentType), finalText.indexOf("[ICONTAG]"), finalText.indexOf("[ICONTAG]") + "[ICONTAG]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (holder.contentView != null) {
                    holder.contentView.setText(spannable);
                }
                break;
            }

            case 250: {
                String subject = FeedMessageUtils.getSummaryText(feed);
                ContentType contentType = ContentType.FILE;
                List<BinderFile> files = feed.getFiles();
                List<String> fileNames = new ArrayList<>();
                // Every deleted file name is listed behind one badge, joined by " , ".
                for (BinderFile file : files) {
                    String name = file.getName();
                    fileNames.add(name);
                }

                String fileName = "[ICONTAG] " + StringUtil.join(fileNames, " , ");
                String text = SdkDelegate.getFormattedString(R.string.deleted, subject, fileName);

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
                String feedTitle = feed.getTitle();
                // A null title becomes empty so the concatenation does not produce "null".
                if (feedTitle == null) {
                    feedTitle = "";
                }
                String signatureName = "[ICONTAG] " + feedTitle;
                String text = SdkDelegate.getFormattedString(R.string.deleted, subject, signatureName);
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
                String text = SdkDelegate.getFormattedString(R.string.deleted, subject, filename);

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
                String text = SdkDelegate.getFormattedString(R.string.Signing_completed_, signatureNameWithTag);

                ContentType contentType = ContentType.FILE;
                String finalText = text + timeString;
                SpannableString spannable = new SpannableString(finalText);
                int start = finalText.indexOf("[ICONTAG]");
                spannable.setSpan(createBadgeSpan(item, contentType), start, start + "[ICONTAG]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The link click reports SIGN with this row's item and contentView.
                // LinkMovementMethod is set below so that the span receives taps.
                LinkSpan linkSpan = new LinkSpan(BrandingManager.getInstance().getBrandingColor(), new LinkSpan.OnLinkClickListener() {
                    @Override
                    public void onClick(View tv, LinkSpan span) {
                        if (listener != null)
                            listener.onItemAction(FeedAction.SIGN, item, holder.contentView, null);
                    }
                });

                // The link covers the first occurrence of the signature name in the final text.
                int linkStart = finalText.indexOf(signatureName);
                spannable.setSpan(linkSpan, linkStart, linkStart + signatureName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (holder.contentView != null) {
                    holder.contentView.setText(spannable);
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
     * Binds type 18 rows. 610 and 623 get the due-today line; every other feed gets the feed
     * source's title with no line limit, which undoes the two-line limit a recycled due-today row
     * set.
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
     * Builds the due-today string plus " [ICONTAG] " and the title. The leading string is greyed,
     * the placeholder badged, and the title struck through when done. Example: with a prefix of P
     * characters and the title "Pay", the grey span is [0,P), the badge [P+1,P+10) and the strike
     * [P+11,P+14).
     */
    private void bindDueTodayText(ViewHolder holder, DecoratedFeed item) {
        Feed feed = item.getFeed();
        int type = feed.getType();
        BinderFlow flow = null;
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
            // For 623 a missing flow leaves just the prefix, with no badge and no strike.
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
        // The grey span ends where activityText begins, so it covers exactly the resource prefix.
        spannable.setSpan(new ForegroundColorSpan(SdkDelegate.getColor(R.color.mxGrey40)), 0, todoDueToday.length() - activityText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (isDone) {
            spannable.setSpan(new StrikethroughSpan(), todoDueToday.length() - title.length(), todoDueToday.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (holder.contentView != null) {
            holder.contentView.setMaxLines(2);
            holder.contentView.setText(spannable);
        }
    }


    /**
     * Binds type 15 rows: the comment's page with its position marker, and the formatted comment
     * text with extra spans removed. Rich text gets its links applied first. createView also calls
     * this once, before initViews has found the common views. commentPreview is used unchecked.
     */
    private void bindPositionComment(ViewHolder holder, DecoratedFeed item) {
        Feed feed = item.getFeed();
        PositionComment posComment = feed.getPagePositionComment();
        if (posComment == null) {
            Log.w(TAG, "setFeedPositionComment: no position comment!");
            return;
        }

        BinderPage page = posComment.getPage();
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
            if (posComment.isRichText()) {
                holder.fileSizeLabel.setText(SpannableUtils.removeExtraSpans(SpannableUtils.applyLinks(new SpannableStringBuilder(content))));
            } else {
                holder.fileSizeLabel.setText(SpannableUtils.removeExtraSpans(new SpannableStringBuilder(content)));
            }
        }

        updateAttachmentIcons(holder, item);
    }


    /**
     * Binds type 2 comment replies. It resets the optional parts, shows the uploader and picture
     * except for link pages without a cover, then shows the preview text and quotes the page
     * comment.
     */
    private void bindCommentViews(ViewHolder holder, DecoratedFeed item) {
        if (holder.dividerView != null) {
            if (item.getFeed().isServerFeed()) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }

        if (holder.badgeView != null) {
            holder.badgeView.setVisibility(View.GONE);
        }

        if (holder.attachmentContainer != null) {
            holder.attachmentContainer.setVisibility(View.GONE);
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
        BinderPage page = item.getFeed().getFirstPage();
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


    /**
     * Writes the title with newlines removed, or clears commentView when the title is empty, so a
     * recycled row never shows stale text.
     */
    private void setCommentText(ViewHolder holder, String title, boolean boldQuote) {
        if (holder.commentView != null) {
            if (!TextUtils.isEmpty(title)) {
                holder.commentView.setText(title.replaceAll("\n", ""));
            } else {
                holder.commentView.setText("");
            }
        }
    }


    /**
     * Binds type 0 audio messages. For flow to-dos the bubble gets a minimum width equal to the
     * name-and-time line plus 40dp, so the header fits inside it; other rows reset the minimum to
     * 0.
     */
    private void bindPriceLabel(ViewHolder holder, DecoratedFeed item) {
        BinderFlow flow = item.getFeed().getFlow();
        if (flow != null && flow.isFlowTodo()) {
            if (holder.priceView != null) {
                int subjectWidth = holder.anchorView.getRealWidth() + NavigationUtils.dpToPx(adapterContext, 40.0F);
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


    /**
     * Binds type 1 text messages into the rich text view, preferring the rich text over the plain
     * text. Flow to-dos get the width of the name-and-time line plus 20dp as a minimum width;
     * other rows reset it to 0.
     */
    private void bindSubjectLabel(ViewHolder holder, DecoratedFeed item) {
        if (holder.richTextView == null) {
            return;
        }

        Feed feed = item.getFeed();
        BinderFlow flow = feed.getFlow();
        if (flow != null && flow.isFlowTodo()) {
            // For flow, set minimum width for subject.
            if (holder.anchorView != null) {
                int subjectWidth = holder.anchorView.getRealWidth() + NavigationUtils.dpToPx(adapterContext, 20.0F);
                holder.richTextView.setMinWidth(subjectWidth);
            }
        } else {
            holder.richTextView.setMinWidth(0);
        }

        FeedItem feedItem = feed.getBoardComment();
        if (feedItem != null) {
            String text;
            // An empty rich text falls back to the plain text; a row without a board comment is
            // cleared.
            if (!TextUtils.isEmpty(feedItem.getRichText())) {
                text = feedItem.getRichText();
            } else {
                text = feedItem.getText();
            }

            // Edited messages carry a marker suffix.
            if (feedItem.isModified()) {
                text += "~!@#_EDIT_TAG_~!@#";
            }

            holder.richTextView.setText(text);
        } else {
            holder.richTextView.setText("");
        }
        // Re-tagged here as well, because the rich text listeners read this tag to find the item
        // the row shows now.
        holder.richTextView.setTag(item);

        if (holder.dividerView != null) {
            holder.dividerView.setVisibility(feed.isServerFeed() ? View.GONE : View.VISIBLE);
        }

        updateAttachmentIcons(holder, item);
    }


    /**
     * Hides the four task icons, then, for a non-null item, shows them from its to-do for type 11
     * or from its flow for other types. Each icon is shown by its own condition, using the id
     * mapping set up in initPriorityViews, and all are disabled once the task is completed.
     * Passing null only hides them.
     */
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
            BinderTodo todo = feed.getTodo();
            if (todo == null) {
                return;
            }

            boolean isCompleted = false;
            if (holder.audioIcon != null) {
                isCompleted = todo.isCompleted();
                // A due date of 0 means none, so the due-date icon stays hidden.
                if (todo.getDueDate() > 0) {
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
            BinderFlow flow = feed.getFlow();
            if (flow == null) {
                return;
            }

            boolean isCompleted = false;
            isCompleted = flow.isCompleted();
            Entity baseTodo = flow.getBaseObject();
            if (holder.audioIcon != null) {
                long flowDueDate = flow.getDueDate();
                // A flow without its own due date falls back to its base to-do's due date.
                if ((flowDueDate == 0) && (baseTodo != null) && (baseTodo instanceof BinderTodo)) {
                    flowDueDate = ((BinderTodo) baseTodo).getDueDate();
                }

                if (flowDueDate > 0) {
                    holder.audioIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.audioIcon.setVisibility(View.GONE);
                }
                holder.audioIcon.setEnabled(!isCompleted);
            }

            if (holder.downloadIcon != null) {
                // The checklist icon appears when the flow has at least one checklist item.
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


    /**
     * The apply helpers run from createView, once per row view. Because getItemViewType separates
     * locked and unlocked items, later binds into the same view keep the direction these colors
     * were chosen for. This one colors fileSizeLabel with the direction's text color when
     * configured.
     */
    private void applyTitleColor(DecoratedFeed item, ViewHolder holder) {
        if (item == null || holder == null)
            return;

        // Locked rows use outgoingMessageTextColor as the color, other rows use defaultColor.
        int iColor = 0;
        if (item.isLocked()) {
            iColor = outgoingMessageTextColor;
        } else {
            iColor = defaultColor;
        }

        if (iColor != 0) {
            holder.fileSizeLabel.setTextColor(iColor);
        }
    }


    /**
     * Passes the direction's text color to the audio controller when one is configured.
     */
    private void applyTintColor(DecoratedFeed item, AudioRowController con) {
        if (item == null || con == null)
            return;

        int iColor = 0;
        if (item.isLocked()) {
            iColor = outgoingMessageTextColor;
        } else {
            iColor = defaultColor;
        }

        if (iColor != 0) {
            con.setColor(iColor);
        }
    }


    /**
     * Info rows take the configured date text color.
     */
    private void applyDetailColor(DecoratedFeed item, ViewHolder holder) {
        if (item == null || holder == null)
            return;

        if (holder.contentView != null && dateTextColor != 0) {
            holder.contentView.setTextColor(dateTextColor);
        }
    }


    /**
     * Used by type 19 rows. A configured direction color fills pillView's background, with white
     * text, and colors dateHeader; with no color nothing changes.
     */
    private void applyBadgeColors(DecoratedFeed item, ViewHolder holder) {
        if (item == null || holder == null) {
            return;
        }

        int iColor = 0;
        if (item.isLocked()) {
            iColor = outgoingMessageTextColor;
        } else {
            iColor = defaultColor;
        }

        if (iColor == 0) {
            return;
        }

        if (holder.pillView != null) {
            holder.pillView.setTextColor(adapterContext.getResources().getColor(R.color.white));
            holder.pillView.setBackgroundColor(iColor);
        }

        if (holder.dateHeader != null) {
            holder.dateHeader.setTextColor(iColor);
        }
    }


    /**
     * Bookmark rows. The title and abstract take the direction's text color, and the URL takes
     * messageTextColor for locked rows or incomingLinkColor otherwise.
     */
    private void applyTextColors(DecoratedFeed item, ViewHolder holder) {
        if (item == null || holder == null) {
            return;
        }

        int textColor = 0;
        int accentColor = 0;
        int linkColor = 0;
        if (item.isLocked()) {
            textColor = outgoingMessageTextColor;
            accentColor = outgoingMessageTextColor;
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


    /**
     * Email rows. The text color goes to the subject, and the icon color to the indicator and to
     * the file icons of the attachment rows. Only attachment rows present at call time are tinted,
     * which is why bindDetails calls this after rebuilding them.
     */
    private void applyIconColors(DecoratedFeed item, ViewHolder holder) {
        if (item == null || holder == null) {
            return;
        }

        int textColor = 0;
        int badgeColor = 0;
        if (item.isLocked()) {
            textColor = outgoingMessageTextColor;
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

        if (holder.attachmentContainer != null && badgeColor != 0) {
            int count = holder.attachmentContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                // Every child of attachmentContainer must be a ViewGroup; any other child makes
                // this cast throw ClassCastException.
                ViewGroup con = (ViewGroup) holder.attachmentContainer.getChildAt(i);
                View icon = con.findViewById(com.belrazo.sdk.R.id.iv_file_icon);
                View ext = con.findViewById(com.belrazo.sdk.R.id.tv_attachment_name);
                if (icon != null && icon instanceof BrandingStateImageView) {
                    BrandingStateImageView img = (BrandingStateImageView) icon;
                    img.setDefaultColor(badgeColor);
                    img.setColorFilter(new LightingColorFilter(Color.BLACK, badgeColor));
                }
                if (icon != null) {
                    boolean isTextLabel = ext instanceof TextView;
                }
            }
        }
    }


    /**
     * CHAT keeps only acknowledged items through matchesFilter. NONE applies an empty filter,
     * which passes everything.
     */
    public enum ChatMode {
        NONE, CHAT
    }


    /**
     * Reply rows, types 2, 24, 25 and 31. The header and file-name lines take the icon color, the
     * comment and the deleted label take the link color, and the audio controller and the quote
     * label get the direction's tint and text colors.
     */
    private void applyFlowReplyTextColors(DecoratedFeed item, ViewHolder holder) {
        if (item == null || holder == null) return;
        boolean isOutbound = item.isLocked();
        int color = isOutbound ? this.messageTextColor : this.incomingLinkColor;
        int fileNameColor = isOutbound ? this.iconColor : this.defaultIconColor;

        if (holder.replyText != null && fileNameColor != 0)
            holder.replyText.setTextColor(fileNameColor);

        if (holder.commentView != null && color != 0)
            holder.commentView.setTextColor(color);

        if (holder.fileNameLabel != null && fileNameColor != 0)
            holder.fileNameLabel.setTextColor(fileNameColor);

        if (holder.todoDueLabel != null && color != 0)
            holder.todoDueLabel.setTextColor(color);

        if (holder.flowView != null) {
            applyTintColor(item, holder.flowView);
        }

        applyLinkTextColors(item, holder.fileSizeLabel);
    }


    /**
     * Tints the four task icons with the direction's filter. Nothing happens for a null item or
     * when that direction has no configured text color.
     */
    private void applyColorFilters(DecoratedFeed item, ViewHolder holder) {
        if (item == null) return;
        boolean isOutbound = item.isLocked();
        ColorFilter colorFilter = isOutbound ? outgoingIconFilter : incomingIconFilter;
        int iconColor = isOutbound ? this.outgoingNameColor : this.activityOpenColor;

        if(colorFilter == null) return;

        if(holder.audioIcon != null){
            holder.audioIcon.setColorFilter(colorFilter);
        }
        if(holder.downloadIcon != null){
            holder.downloadIcon.setColorFilter(colorFilter);
        }
        if(holder.checkIcon != null){
            holder.checkIcon.setColorFilter(colorFilter);
        }
        if(holder.errorIcon != null){
            holder.errorIcon.setColorFilter(colorFilter);
        }
    }


    private void refreshItem(ViewHolder holder, DecoratedFeed item) {
        Feed feed = item.getFeed();
    }


    /**
     * Type 30 rows show the missed-call string with the meet's end time. Only the two-party layout
     * gets the tap handler, which onClick turns into INITIATE_AUDIO_CALL.
     */
    private void bindMissedCall(ViewHolder holder, DecoratedFeed item) {
        if (holder.actionLabel != null) {
            final String plainText = SdkDelegate.getFormattedString(R.string.Miss_Call_AT_TIME, TimeUtils.formatTime(item.getFeed().getMeetEndedTime()));
            holder.actionLabel.setText(plainText);
        }

        if (holder.placeholder != null && isTwoPartyFeed(item))
            holder.placeholder.setOnClickListener(this);
    }


    /**
     * Type 26 rows format the updated-note resource with "[TAGICON] " plus the preview text,
     * newlines removed. The badge covers the placeholder, and a color span runs from 0 to the
     * length minus the file name. That span colors exactly the text before the name only when the
     * formatted string ends with the name.
     */
    private void bindNoteUpdate(ViewHolder holder, DecoratedFeed item) {
        String fileName = "[TAGICON] " + FeedMessageUtils.getPreviewText(item.getFeed());
        fileName = fileName.replaceAll("\n", "");
        String plainText;
        plainText = SdkDelegate.getFormattedString(R.string.Updated_a_note_, fileName);

        int fileNameColor;
        int color;
        if (item.isLocked()) {
            fileNameColor = this.iconColor;
            color = this.messageTextColor;
        } else {
            fileNameColor = this.defaultIconColor;
            color = this.incomingLinkColor;
        }
        SpannableStringBuilder builderJustImage = new SpannableStringBuilder(plainText);
        builderJustImage.setSpan(createBadgeSpan(item, ContentType.FILE),
                plainText.indexOf("[TAGICON]"),
                plainText.indexOf("[TAGICON]") + "[TAGICON]".length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builderJustImage.setSpan(new ForegroundColorSpan(fileNameColor == 0 ? SdkDelegate.getColor(R.color.mxGrey40) : fileNameColor),
                0,
                builderJustImage.length() - fileName.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.dateHeader.setText(builderJustImage);
        // The new LinearLayout params assume that dateHeader's parent is a LinearLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.dateHeader.setLayoutParams(layoutParams);
        // The whole label takes the direction's link color, or grey60 when unset; the span above
        // overrides the leading part.
        holder.dateHeader.setTextColor(color == 0 ? adapterContext.getResources().getColor(R.color.mxGrey60) : color);
    }


    /**
     * Type 22 rows. Only feed 1200 produces text, chosen by the signature file's status; every
     * other feed type shows an empty header. The task icons appear only for status 20 and for a
     * self-signed 30.
     */
    private void bindSignatureStatus(ViewHolder holder, DecoratedFeed item) {
        Feed feed = item.getFeed();
        String plainText = "";
        SignatureFile signatureFile = feed.getSignatureFile();
        String fileName = SignatureUtils.getSignaturePath(feed);

        int fileNameColor;
        int color;
        if (item.isLocked()) {
            fileNameColor = this.iconColor;
            color = this.messageTextColor;
        } else {
            fileNameColor = this.defaultIconColor;
            color = this.incomingLinkColor;
        }

        fileName = "[TAGICON] " + fileName;
        fileName = fileName.replaceAll("\n", "");

        boolean shouldUpdateIcon = false;
        if (feed.getType() == 1200) {
            shouldUpdateIcon = true;
            // signatureFile must be non-null for 1200 feeds. Status 0 shows the signed string only
            // when the signee has submitted.
            switch (signatureFile.getStatus()) {
                case 20:
                    plainText = SdkDelegate.getFormattedString(R.string.Msg_Create_File_to_Sign, fileName);
                    break;
                case 30:
                    if (feed.isFeedSelfSign()) {
                        plainText = SdkDelegate.getFormattedString(R.string.Signed_, fileName);
                    } else {
                        plainText = SdkDelegate.getFormattedString(R.string.Signing_completed_, fileName);
                        shouldUpdateIcon = false;
                    }
                    break;
                case 40:
                    plainText = SdkDelegate.getFormattedString(R.string.Declined_to_sign_, fileName);
                    shouldUpdateIcon = false;
                    break;
                case 0:
                    if (feed.getSignatureSignee().isSubmitted()) {
                        plainText = SdkDelegate.getFormattedString(R.string.Signed_, fileName);
                    }
                    shouldUpdateIcon = false;
                    break;
                default:
                    shouldUpdateIcon = false;
                    break;
            }
        }

        SpannableStringBuilder builderJustImage = new SpannableStringBuilder(plainText);
        // Text without the placeholder, such as the empty string, gets neither badge nor color
        // span.
        if (plainText.contains("[TAGICON]")) {
            builderJustImage.setSpan(createBadgeSpan(item, ContentType.FILE),
                    plainText.indexOf("[TAGICON]"),
                    plainText.indexOf("[TAGICON]") + "[TAGICON]".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builderJustImage.setSpan(new ForegroundColorSpan(fileNameColor == 0 ? SdkDelegate.getColor(R.color.mxGrey40) : fileNameColor),
                    0,
                    builderJustImage.length() - fileName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.dateHeader.setText(builderJustImage);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.dateHeader.setLayoutParams(layoutParams);
        holder.dateHeader.setTextColor(color == 0 ? adapterContext.getResources().getColor(R.color.mxGrey60) : color);

        if (shouldUpdateIcon) {
            updateAttachmentIcons(holder, item);
        } else {
            updateAttachmentIcons(holder, null);
        }
    }


    /**
     * Locked rows have no avatar. Email rows use a fixed picture; other rows use the actor's
     * picture or initials. With no picture URL the avatar is loaded into a view tagged
     * "objectId/id/pictureSequence", for example "b1/f9/3", so a recycled view can be matched to
     * its load. Only rows that start a run show the avatar.
     */
    private void bindAvatar(ViewHolder holder, DecoratedFeed item) {
        if (holder.ownerAvatar == null) return;

        if (item.isLocked()) {
            holder.ownerAvatar.setVisibility(View.GONE);
            return;
        }

        holder.ownerAvatar.setTag(item);
        if (item.getType() == 10) {
            holder.ownerAvatar.setAvatarPictureResource(R.drawable.chat_feed_email_avatar);
        } else {
            BoardMember boardMember = item.getFeed().getActor();
            if (boardMember != null) {
                String userName = boardMember.getPicture();
                holder.ownerAvatar.setAvatar(userName, NameUtils.getMemberInitials(boardMember));
                if (TextUtils.isEmpty(userName)) {
                    String key = String.format("%s/%s/%s",
                            item.getFeed().getObjectId(),
                            item.getFeed().getId(),
                            boardMember.getPictureSequence());
                    holder.ownerAvatar.setTag(R.id.glide_image_view_tag, key);
                    ImageLoader.loadMemberAvatar(item, boardMember, holder.ownerAvatar);
                }
            } else {
                holder.ownerAvatar.setAvatar("", NameUtils.getRosterInitials((SessionRoster)null));
            }

            // The online dot needs both the member's presence and support for the participant
            // panel.
            if (boardMember != null)
                holder.ownerAvatar.setShowStatus(boardMember.isOnline() && MeetFeatures.canShowParticipantPanel());
        }
        holder.ownerAvatar.setVisibility(needsDividerBefore(getPosition(item)) ? View.VISIBLE : View.GONE);
    }


    /**
     * Show external indicator
     */
    private void bindExternalIndicator(ViewHolder holder, DecoratedFeed item) {
        // Shows the external mark only on unlocked, non-email rows that start a run, when the flag
        // is on, the own profile's isLocked is true, and the actor's group id differs from the
        // profile's getUrl value.
        if (holder.flowIcon == null) return;

        if (item.isLocked() || item.getType() == 10) {
            holder.flowIcon.setVisibility(View.GONE);
        } else {
            BoardMember boardMember = item.getFeed().getActor();
            if (needsDividerBefore(getPosition(item)) &&
                    FeatureFlags.getInstance().isEnabled(R.bool.enable_chat_external_indicator) &&
                    MyProfileInteractorImpl.getInstance().isLocked() &&
                    boardMember != null &&
                    !boardMember.getGroupId().equals(MyProfileInteractorImpl.getInstance().getUrl())) {
                holder.flowIcon.setVisibility(View.VISIBLE);
            } else {
                holder.flowIcon.setVisibility(View.GONE);
            }
        }
    }


    private void bindPreview(ViewHolder holder, DecoratedFeed item) {
        bindFilePreview(holder, item, false);
    }


    /**
     * Sizes and loads the first page's picture. Without a page it shows a file-type icon at
     * wrap-content size in a container at least 1.2× page_min_width wide and 1× high, so 100px
     * gives 120×100. With a page it scales the page, clamps the longer side to
     * chat_page_max_width_h keeping the aspect ratio, and shows a page-count pill above one page.
     * signContainer and pinIcon are used unchecked.
     */
    private void bindFilePreview(ViewHolder holder, DecoratedFeed item, boolean autoDownload) {
        Feed feed = item.getFeed();
        BinderFlow flow = feed.getFlow();
        int page_min_width = (int) adapterContext.getResources().getDimension(R.dimen.page_min_width);

        // Flow to-dos widen the container to the name-and-time line plus 40dp when that exceeds
        // page_min_width.
        if(flow != null && flow.isFlowTodo()) {
            if (holder.signContainer!= null) {
                int width = holder.anchorView.getRealWidth() + NavigationUtils.dpToPx(adapterContext, 40.0F);
                holder.signContainer.setMinimumWidth(width <= page_min_width ? page_min_width : width);
            }
        } else {
            holder.signContainer.setMinimumWidth(page_min_width);
        }

        if (holder.pillView!= null) {
            holder.pillView.setVisibility(View.GONE);
        }

        BinderPage thumb = feed.getFirstPage();
        if (holder.sendIcon != null) {
            holder.sendIcon.setVisibility(View.GONE);
        }
        // type 22 takes its pages from the original signature file
        BinderFile document;
        if (item.getType() == 22) {
            document = feed.getOriginalSignatureFile();
        } else {
            document = feed.getFile();
        }

        if (thumb == null) {
            holder.signContainer.setMinimumWidth((int) (page_min_width * 1.2));
            holder.signContainer.setMinimumHeight(page_min_width * 1);
            holder.pinIcon.setVisibility(View.VISIBLE);
            holder.pinIcon.setTag(R.id.glide_image_view_tag, "");
            if (holder.pinIcon != null) {
                ViewGroup.LayoutParams temp = holder.pinIcon.getLayoutParams();
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) temp;
                layoutParams.width = -2;
                layoutParams.height = -2;
                holder.pinIcon.setLayoutParams(layoutParams);
            }
            Attachment attachment = feed.getResource();
            // A feed without a file may still name one through its resource attachment, which then
            // picks the icon.
            if(null == document && attachment != null) {
                document = attachment.getResourceFile();
            }

            if(null != document) {
                holder.pinIcon.setImageResource(FileHelper.getFileTypeIcon(document, true));
            }else{
                holder.pinIcon.setImageResource(R.drawable.file_type_default_large);
            }
        } else {
            holder.signContainer.setMinimumWidth(page_min_width);
            holder.signContainer.setMinimumHeight(page_min_width);
            holder.pinIcon.setVisibility(View.VISIBLE);
            // The page-count pill needs a file with more than one page.
            int pageNum = document != null ? document.getPageCount() : 0;
            if (holder.pillView!= null && pageNum > 1) {
                holder.pillView.setVisibility(View.VISIBLE);
                holder.pillView.setText(SdkDelegate.getFormattedString(R.string._Pages, pageNum));
            }
            // Example: a 2000×1000 page scaled to 600×300 with a maximum of 400 becomes 400 wide
            // and 1000/2000 × 400 = 200 high. A zero side gives a max × max square instead.
            float scale = ImageUtils.getPreviewScale((int) thumb.getWidth(), (int) thumb.getHeight());

            int iconWidth = (int) (thumb.getWidth() * scale);
            int iconHeight = (int) (thumb.getHeight() * scale);
            int max_width = adapterContext.getResources().getDimensionPixelSize(R.dimen.chat_page_max_width_h);

            if (iconWidth == 0 || iconHeight == 0) {
                iconWidth = iconHeight = max_width;
            } else if (iconWidth > max_width || iconHeight > max_width) {
                if (iconWidth > iconHeight) {
                    iconWidth = max_width;
                    iconHeight = (int) (((float) thumb.getHeight() / (float) thumb.getWidth()) * iconWidth);
                } else {
                    iconHeight = max_width;
                    iconWidth = (int) (((float) thumb.getWidth() / (float) thumb.getHeight()) * iconHeight);
                }
            }

            if (holder.pinIcon != null) {
                ViewGroup.LayoutParams temp = holder.pinIcon.getLayoutParams();
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) temp;
                layoutParams.width = iconWidth;
                layoutParams.height = iconHeight;
                holder.pinIcon.setLayoutParams(layoutParams);
            }

            Drawable loadingDrawable = BinderItemUtils.createSizedDrawable(iconWidth, iconHeight);

            // Auto download loads the picture immediately on Wi-Fi, when the original is already
            // local, when there is no original resource, or when that resource is at most 2097152
            // bytes. Otherwise sendIcon appears carrying the page in tag_key_1 and the target view
            // in tag_key_2; the iv_video_play_btn branch of onClick reads the same two keys.
            if (autoDownload && thumb.isAutoDownloadable()) {
                if (AppUtils.isWifiConnected() || thumb.isOriginalImageExist() || thumb.getOriginalResource() == null || thumb.getOriginalResource().getContentLength() <= 2097152L) {
                    if (holder.sendIcon!= null)
                        holder.sendIcon.setVisibility(View.GONE);
                    BinderItemUtils.loadThumbnail(thumb, holder.pinIcon, loadingDrawable);
                } else {
                    if (holder.sendIcon!= null) {
                        holder.sendIcon.setVisibility(View.VISIBLE);
                        holder.sendIcon.setTag(R.id.tag_key_1, thumb);
                        holder.sendIcon.setTag(R.id.tag_key_2, holder.pinIcon);
                    }
                }
            } else {
                // Without auto download the page thumbnail loads at the computed size.
                ImageLoader.loadPageThumbnail(thumb, holder.pinIcon, iconWidth, iconHeight);
            }
        }
    }


    /**
     * Finds the first page from the feed or from its file, and the uploader from the page's
     * creator or the file's original resource. It shows "Uploaded by" when a name exists and then
     * the picture.
     */
    private void bindFileUploader(ViewHolder holder, DecoratedFeed item, boolean autoDownload) {
        Feed feed = item.getFeed();
        BinderPage thumb = feed.getFirstPage();
        BinderFile document = feed.getFile();
        if (thumb == null && document != null) {
            thumb = document.getFirstPage();
        }
        Member uploader = null;
        if (thumb != null) {
            uploader = thumb.getCreator();
        }

        if (uploader == null && document != null) {
            Attachment attachment = document.getOriginalResource();
            if (attachment != null) {
                uploader = attachment.getResource();
            }
        }

        if (holder.fileNameLabel != null) {
            String name = NameUtils.getDisplayTitle(uploader);
            holder.fileNameLabel.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(name)) {
                holder.fileNameLabel.setText(SdkDelegate.getFormattedString(R.string.Uploaded_by_, name));
            }
        }

        bindAttachment(holder, document, thumb, autoDownload);
    }


    /**
     * Draws the page with the comment's sequence number at its x,y position, using the page
     * rotation. The work is posted to the preview's queue, so it runs after the current bind. A
     * page without a thumbnail path uses a bitmap drawn from BinderItemUtils' placeholder.
     */
    private void showPositionPreview(final ViewHolder holder, final BinderPage page, final PositionComment positionComment) {
        if (page == null || page.isDeleted()) {
            Log.e(TAG, "showPositionPreview: the page is invalid!");
            return;
        }

        final String pageThumb = page.getThumbnailPath();
        if(TextUtils.isEmpty(pageThumb)) {
            holder.commentPreview.post(new Runnable() {
                @Override
                public void run() {
                    Drawable loadingDrawable = BinderItemUtils.createThumbnailDrawable(page);
                    holder.commentPreview.showPosition(AppUtils.drawableToBitmap(loadingDrawable),
                            String.valueOf(positionComment.getSequence()),
                            (int) page.getWidth(),
                            (int) page.getHeight(),
                            positionComment.getPositionX(),
                            positionComment.getPositionY(),
                            page.getRotate());
                }
            });
        } else {
            holder.commentPreview.post(new Runnable() {
                @Override
                public void run() {
                    holder.commentPreview.showPosition(pageThumb,
                            String.valueOf(positionComment.getSequence()),
                            (int) page.getWidth(),
                            (int) page.getHeight(),
                            positionComment.getPositionX(),
                            positionComment.getPositionY(),
                            page.getRotate());
                }
            });
        }
    }


    /**
     * Swaps the picture slot for the position preview and tags the preview with the item for taps.
     * commentPreview and signContainer are used unchecked.
     */
    private void bindPositionPreview(ViewHolder holder, BinderPage thumb, PositionComment positionComment, DecoratedFeed item) {
        if (holder.sendIcon != null) {
            holder.sendIcon.setVisibility(View.GONE);
        }

        holder.commentPreview.setVisibility(View.VISIBLE);
        holder.signContainer.setVisibility(View.GONE);

        holder.commentPreview.setTag(item);
        showPositionPreview(holder, thumb, positionComment);
    }


    /**
     * Reply-row picture. No page hides the slot, and a link page without a cover shows the weblink
     * icon at natural size. Otherwise the container takes the scaled size, at least
     * chat_reply_page_min_size each way, and the thumbnail loads by the same auto-download rule as
     * bindFilePreview. Example: a scaled size of 30×200 with a 48px minimum gives a 48×200
     * container.
     */
    private void bindAttachment(ViewHolder holder, BinderFile document, BinderPage thumb, boolean autoDownload) {
        if (holder.sendIcon != null) {
            holder.sendIcon.setVisibility(View.GONE);
        }
        if (holder.signContainer != null) {
            holder.signContainer.setVisibility(View.VISIBLE);
        }
        if (thumb == null) {
            if (holder.signContainer != null) {
                holder.signContainer.setVisibility(View.GONE);
            }

            holder.pinIcon.setVisibility(View.GONE);
            holder.pinIcon.setTag(R.id.glide_image_view_tag,"");
            if(null != holder.fileNameLabel){
                holder.fileNameLabel.setVisibility(View.GONE);
            }
        }else if(thumb.getPageType() == 60 && !thumb.hasThumbnail()){
            // weblink icon at its default size
            ViewGroup.LayoutParams para = holder.signContainer.getLayoutParams();
            para.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            para.width  = LinearLayout.LayoutParams.WRAP_CONTENT;
            holder.signContainer.setLayoutParams(para);

            holder.pinIcon.setImageResource(R.drawable.weblink);
            holder.pinIcon.setTag(R.id.glide_image_view_tag, "");
        } else {
            holder.pinIcon.setVisibility(View.VISIBLE);

            float scale = ImageUtils.getReplyPreviewScale((int) thumb.getWidth(), (int) thumb.getHeight());
            int iconWidth = (int) (thumb.getWidth() * scale);
            int iconHeight = (int) (thumb.getHeight() * scale);

            // A zero side falls back to the small reply width and height dimensions.
            if (iconWidth == 0 || iconHeight == 0) {
                iconWidth = adapterContext.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_max_width_s);
                iconHeight = adapterContext.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_max_height_s);
            }

            if (holder.signContainer != null) {
                int min_size = adapterContext.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_min_size);

                ViewGroup.LayoutParams temp = holder.signContainer.getLayoutParams();
                temp.width = iconWidth < min_size ? min_size : iconWidth;
                temp.height = iconHeight < min_size ? min_size : iconHeight;
                holder.signContainer.setLayoutParams(temp);
            }

            Drawable loadingDrawable = BinderItemUtils.createSizedDrawable(iconWidth, iconHeight);

            if (autoDownload && thumb.isAutoDownloadable()) {
                if (AppUtils.isWifiConnected() || thumb.isOriginalImageExist() || thumb.getOriginalResource() == null || thumb.getOriginalResource().getContentLength() <= 2097152L) {
                    if (holder.sendIcon != null)
                        holder.sendIcon.setVisibility(View.GONE);
                    BinderItemUtils.loadThumbnail(thumb, holder.pinIcon, loadingDrawable);
                } else {
                    if (holder.sendIcon != null) {
                        holder.sendIcon.setVisibility(View.VISIBLE);
                        holder.sendIcon.setTag(R.id.tag_key_1, thumb);
                        holder.sendIcon.setTag(R.id.tag_key_2, holder.pinIcon);
                    }
                }
            } else {
                ImageLoader.loadPageThumbnail(thumb, holder.pinIcon, iconWidth, iconHeight);
            }
        }
    }


    /**
     * reactionCount is the tv_timer_stamp view in the layouts, and it shows the formatted date
     * when the row's flag is true. A position without a flag, as before the first
     * updateDateHeaders call, leaves the view as it was.
     */
    private void bindDate(ViewHolder holder, int position, Feed feed) {
        // show date if necessary
        if (holder.reactionCount == null) return;
        if (position < dateHeaderFlags.size()) {
            if (this.dateTextColor != 0)
                holder.reactionCount.setTextColor(this.dateTextColor);
            if (dateHeaderFlags.get(position)) {
                // show date
                final long timeStamp = feed.getTimestamp();
                holder.reactionCount.setText(TimeUtils.formatDate(timeStamp));
                holder.reactionCount.setVisibility(View.VISIBLE);
            } else {
                holder.reactionCount.setVisibility(View.GONE);
            }
        }
    }


    private void applyLinkTextColors(DecoratedFeed item, View view) {
        if (item == null || view == null) return;
        boolean isOutbound = item.isLocked();
        // Outbound items use outgoingMessageTextColor/outgoingLinkColor and inbound items use
        // defaultColor/dimColor. Zero values are skipped.
        int textColor = isOutbound ? this.outgoingMessageTextColor : this.defaultColor;
        int linkColor = isOutbound ? this.outgoingLinkColor : this.dimColor;
        // FlexibleRichTextView is tested first so it gets its own setters; any other TextView uses
        // the platform setters, and views of other kinds are ignored.
        if (view instanceof FlexibleRichTextView) {
            if (textColor != 0)
                ((FlexibleRichTextView)view).setTextColor(textColor);
            if (linkColor != 0)
                ((FlexibleRichTextView)view).setLinkTextColor(linkColor);
        } else if (view instanceof TextView) {
            if (textColor != 0)
                ((TextView)view).setTextColor(textColor);
            if (linkColor != 0)
                ((TextView)view).setLinkTextColor(linkColor);
        }
    }


    /**
     * Type 29 rows. It hides the review button, status and expiry, then, with a transaction, sets
     * the title, progress, subtitle, expiry and body. A non-empty card string renders through
     * CardsViewFactory into transactionLayout, replacing its children on each bind; without one
     * the workflow content goes to the rich text view.
     */
    private void bindWorkflow(final ViewHolder holder, DecoratedFeed v, final Context context) {
        Workflow workflow = v.getFeed().getTransaction();
        if (holder.confirmButton != null)
            holder.confirmButton.setVisibility(View.GONE);

        if (holder.transactionStatusView != null) {
            holder.transactionStatusView.setVisibility(View.GONE);
        }

        if (holder.transactionAmount != null) {
            holder.transactionAmount.setVisibility(View.GONE);
        }
        if (workflow != null) {
            if (holder.dateHeader != null)
                holder.dateHeader.setText(workflow.getTitle());

            int status = workflow.getStatus();

            // A card selects bindTransactionProgress and no card selects bindAnswerProgress; the
            // two differ in how they decide that a step is done.
            String cardContent = workflow.getCard();
            if (TextUtils.isEmpty(cardContent)) {
                bindAnswerProgress(holder, v);
            } else {
                bindTransactionProgress(holder, v);
            }

            String subTitle = workflow.getSubTitle();
            if (TextUtils.isEmpty(subTitle)) {
                if (holder.accentView != null)
                    holder.accentView.setVisibility(View.GONE);
            } else {
                if (holder.accentView != null) {
                    holder.accentView.setVisibility(View.VISIBLE);
                    holder.accentView.setText(subTitle);
                }
            }

            long expirationDate = workflow.getExpirationDate();
            if(holder.transactionAmount!=null){
                // The expiry line shows while the workflow status is below 30 and an expiration
                // date is set.
                holder.transactionAmount.setVisibility((expirationDate > 0&&status<30) ? View.VISIBLE : View.GONE);
            }
           if ( expirationDate > 0&&holder.transactionAmount!=null) {
               holder.transactionAmount.setBackgroundDrawable(adapterContext.getResources().getDrawable(R.drawable.bg_expiring_text));
               holder.transactionAmount.setTextColor(adapterContext.getResources().getColor(R.color.mxGrey60));

                holder.transactionAmount.setText(SdkDelegate.getString(R.string.Expiry_date)+" "+TimeUtils.formatDate(expirationDate, false));
            }

            // transaction message
            if (!TextUtils.isEmpty(cardContent)) {
                holder.richTextView.setVisibility(View.GONE);
                // The branding color is set as the card layout mode before each card view is
                // built.
                CardsViewFactory.setLayoutMode(BrandingManager.getInstance().getBrandingColor());
                View cardView = CardsViewFactory.createFeedView(context, cardContent, true, null);
                holder.transactionLayout.removeAllViews();
                holder.transactionLayout.addView(cardView);
                holder.transactionLayout.setVisibility(View.VISIBLE);
            } else {
                if (holder.richTextView != null) {
                    holder.richTextView.setVisibility(View.VISIBLE);
                    String content = workflow.getContent();
                    holder.richTextView.setText(content);
                }
                holder.transactionLayout.setVisibility(View.GONE);
            }


        }
    }


    /**
     * Shows a finished state for status 30 (completed), 40 (canceled) or 50 (terminated); below 30
     * it shows a ring of step progress and a title for the current user. Steps with status 0 or 10
     * count as pending, any other status as finished.
     */
    private void bindTransactionProgress(ViewHolder holder, DecoratedFeed v) {
        Workflow workflow = v.getFeed().getTransaction();
        int status = workflow.getStatus();
        String title = "";
        String subTitle = "";

        if (status >= 30) {
            if (workflow.getStatusLabel().length() > 0) {
                holder.transactionStatusView.setVisibility(View.VISIBLE);
                holder.transactionStatusView.setStatus(workflow.getStatusLabel());
            }
            holder.transactionBar.setVisibility(View.GONE);
            holder.meetIconView.setVisibility(View.VISIBLE);
            if (holder.transactionTitle != null) {
                holder.transactionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, adapterContext.getResources().getDimension(R.dimen.chat_feed_text_size_medium));
                holder.transactionTitle.setTextColor(adapterContext.getResources().getColor(R.color.mxGrey60));
            }

            // The canceled icon is the default; only 30 switches to the completed icon.
            int pic = R.drawable.ic_trans_canceled;
            if (status == 30) {
                title = SdkDelegate.getString(R.string.Process_completed);
                subTitle = SdkDelegate.getString(R.string.No_action_required);
                pic = R.drawable.ic_trans_completed;
            } else if (status == 40) {
                title = SdkDelegate.getString(R.string.Process_canceled);
                subTitle = SdkDelegate.getString(R.string.No_action_allowed);
                holder.transactionStatusView.showCanceled();
            } else if (status == 50) {
                title = SdkDelegate.getString(R.string.Process_canceled);
                subTitle = SdkDelegate.getString(R.string.No_action_allowed);
                holder.transactionStatusView.showTerminated();
            }
            holder.meetIconView.setImageResource(pic);
        } else {
            holder.transactionStatusView.setVisibility(View.GONE);
            holder.transactionBar.setVisibility(View.VISIBLE);
            holder.meetIconView.setVisibility(View.GONE);
            if (holder.transactionTitle != null) {
                holder.transactionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, adapterContext.getResources().getDimension(R.dimen.chat_feed_text_size_large));
                holder.transactionTitle.setTextColor(adapterContext.getResources().getColor(R.color.mxGrey90));
            }

            List<Workflow.WorkflowStep> stepList = workflow.getSteps();
            // sort the list
            SortUtils.sortSteps(stepList);

            int myOrder = Integer.MIN_VALUE;
            int currentOrder = Integer.MIN_VALUE;
            int index = 0;
            int currentIndex = 0;
            boolean skipingStep = false;
            // myOrder becomes the order number of the first pending step in sorted order.
            // currentOrder starts at the current user's first assigned step and moves to a later
            // one of theirs when the step it points at has a status above 10. currentIndex is that
            // step's 1-based position.
            for (Workflow.WorkflowStep step : stepList) {
                index++;
                int stepstatus = step.getStatus();
                if (stepstatus == 0 ||
                        stepstatus == 10) {
                    if (myOrder == Integer.MIN_VALUE || myOrder == step.getOrderNumber()) {
                        myOrder = step.getOrderNumber();
                    }
                } else if (stepstatus == 30) {
                    if (!skipingStep) {
                        skipingStep = true;
                    }
                }

                BoardMember assignee = step.getAssignee();
                if (assignee != null && assignee.isMyself()) {
                    if (currentOrder == Integer.MIN_VALUE) {
                        currentOrder = step.getOrderNumber();
                        currentIndex = index;
                    } else {
                        // Because currentIndex counts from 1, currentIndex - 1 indexes the step
                        // that currentOrder came from.
                        Workflow.WorkflowStep up = stepList.get(currentIndex - 1);
                        if (up.getStatus() > 10) {
                            currentOrder = step.getOrderNumber();
                            currentIndex = index;
                        }
                    }
                }
            }

            // DONE when nothing is pending, DISABLE when no step belongs to the user, PROGRESS
            // otherwise.
            TransactionProgressView.Status progressStatus = TransactionProgressView.Status.PROGRESS;
            if (myOrder == Integer.MIN_VALUE) {
                progressStatus = TransactionProgressView.Status.DONE;
            } else if (currentOrder == Integer.MIN_VALUE) {
                progressStatus = TransactionProgressView.Status.DISABLE;
            }

            // skiped counts the pending steps ordered before the user's step.
            int finished = 0;
            int skiped = 0;
            for (Workflow.WorkflowStep step : stepList) {
                int stepstatus = step.getStatus();
                if (stepstatus == 0 ||
                        stepstatus == 10) {
                    if (currentOrder == Integer.MIN_VALUE) {

                    } else {
                        if (currentOrder > step.getOrderNumber()) {
                            skiped++;
                        } else {
                            step.getOrderNumber();
                        }
                    }
                } else {
                    finished++;
                }
            }

            // Example: orders 1, 2 and 3 with statuses 20, 10 and 0, and the user on step 2, give
            // myOrder 2, currentOrder 2 and finished 1, so the your-turn title and a ring at 1 of
            // 3. With the user on step 3, currentOrder 3 exceeds 2, giving the awaiting-input
            // title with 1 pending step before them.
            if (myOrder == Integer.MIN_VALUE) {
                title = SdkDelegate.getString(R.string.Process_completed);
                subTitle = SdkDelegate.getString(R.string.No_action_required);
            } else if (currentOrder == Integer.MIN_VALUE) {
                title = SdkDelegate.getString(R.string.In_progress_);
                subTitle = SdkDelegate.getFormattedString(R.string.remaining, (stepList.size() - finished));
            } else if (currentOrder == myOrder) {
                Workflow.WorkflowStep up = stepList.get(currentIndex - 1);
                if (up.getStatus() == 20) {
                    title = SdkDelegate.getString(R.string.Youre_done);
                    subTitle = SdkDelegate.getFormattedString(R.string.remaining, (stepList.size() - finished));
                } else if (up.getStatus() == 20) {
                    title = SdkDelegate.getString(R.string.Canceled);
                    subTitle = SdkDelegate.getString(R.string.Process_canceled);
                } else {
                    title = SdkDelegate.getString(R.string.Its_your_turn);
                    subTitle = SdkDelegate.getString(R.string.Waiting_on_your_input);
                    if (holder.confirmButton != null) {
                        // The review button shows only while the workflow status is 10; its tag
                        // lets onClick report FLOW.
                        holder.confirmButton.setVisibility(status == 10 ? View.VISIBLE : View.GONE);
                        holder.confirmButton.setTag(v);
                    }
                }
            } else if (currentOrder > myOrder) {
                title = SdkDelegate.getString(R.string.Awaiting_Input);
                subTitle = SdkDelegate.getFormattedString(R.string.before_you, skiped);
            } else if (currentOrder < myOrder) {
                title = SdkDelegate.getString(R.string.Youre_done);
                subTitle = SdkDelegate.getFormattedString(R.string.remaining, (stepList.size() - finished));
            }

            holder.transactionBar.setMaxNum(stepList.size());
            // With nothing pending the ring is full; otherwise it shows the finished steps.
            holder.transactionBar.setProgressNum(myOrder == Integer.MIN_VALUE ? stepList.size() : finished);
            holder.transactionBar.setStartAngle(-90);
            holder.transactionBar.setStatus(progressStatus);
        }

        // title string
        if (!TextUtils.isEmpty(title)) {
            if (holder.transactionTitle != null) {
                holder.transactionTitle.setText(title);
            }
        }

        // subTitle string
        if (!TextUtils.isEmpty(subTitle)) {
            if (holder.transactionStatus != null) {
                holder.transactionStatus.setVisibility(View.VISIBLE);
                holder.transactionStatus.setText(subTitle);
            }
        }
    }


    /**
     * Same display as bindTransactionProgress, but a step counts as finished when its action log
     * list is non-empty, and currentOrder stays at the user's first assigned step.
     */
    private void bindAnswerProgress(ViewHolder holder, DecoratedFeed v) {
        Workflow workflow = v.getFeed().getTransaction();
        int status = workflow.getStatus();
        String title = "";
        String subTitle = "";

        if (status >= 30) {
            if (workflow.getStatusLabel().length() > 0) {
                holder.transactionStatusView.setVisibility(View.VISIBLE);
                holder.transactionStatusView.setStatus(workflow.getStatusLabel());
            }
            holder.transactionBar.setVisibility(View.GONE);
            holder.meetIconView.setVisibility(View.VISIBLE);
            if (holder.transactionTitle != null) {
                holder.transactionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, adapterContext.getResources().getDimension(R.dimen.chat_feed_text_size_medium));
                holder.transactionTitle.setTextColor(adapterContext.getResources().getColor(R.color.mxGrey60));
            }

            int pic = R.drawable.ic_trans_canceled;
            if (status == 30) {
                title = SdkDelegate.getString(R.string.Process_completed);
                subTitle = SdkDelegate.getString(R.string.No_action_required);
                pic = R.drawable.ic_trans_completed;
            } else if (status == 40) {
                title = SdkDelegate.getString(R.string.Process_canceled);
                subTitle = SdkDelegate.getString(R.string.No_action_allowed);
                holder.transactionStatusView.showCanceled();
            } else if (status == 50) {
                title = SdkDelegate.getString(R.string.Process_canceled);
                subTitle = SdkDelegate.getString(R.string.No_action_allowed);
                holder.transactionStatusView.showTerminated();
            }
            holder.meetIconView.setImageResource(pic);
        } else {
            holder.transactionStatusView.setVisibility(View.GONE);
            holder.transactionBar.setVisibility(View.VISIBLE);
            holder.meetIconView.setVisibility(View.GONE);
            if (holder.transactionTitle != null) {
                holder.transactionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, adapterContext.getResources().getDimension(R.dimen.chat_feed_text_size_large));
                holder.transactionTitle.setTextColor(adapterContext.getResources().getColor(R.color.mxGrey90));
            }

            List<Workflow.WorkflowStep> stepList = workflow.getSteps();
            // sort the list
            SortUtils.sortSteps(stepList);

            int myOrder = Integer.MIN_VALUE;
            int currentOrder = Integer.MIN_VALUE;
            int index = 0;
            int currentIndex = 0;
            for (Workflow.WorkflowStep step : stepList) {
                index++;

                List<Workflow.ActionLog> actionLogs = step.getActionLogs();
                Workflow.ActionLog actionLog = null;
                if(actionLogs != null && actionLogs.size() > 0) {
                    // Only the last log entry is taken, and only its presence matters.
                    actionLog = actionLogs.get(actionLogs.size() - 1);
                }
                if (actionLog != null) { // step has completed
                } else { // step incompleted
                    if (myOrder == Integer.MIN_VALUE || myOrder == step.getOrderNumber()) {
                        myOrder = step.getOrderNumber();
                    }
                }

                BoardMember assignee = step.getAssignee();
                if (assignee != null && assignee.isMyself()) {
                    if (currentOrder == Integer.MIN_VALUE) {
                        currentOrder = step.getOrderNumber();
                        currentIndex = index;
                    }
                }
            }

            TransactionProgressView.Status status2 = TransactionProgressView.Status.PROGRESS;
            if (myOrder == Integer.MIN_VALUE) {
                status2 = TransactionProgressView.Status.DONE;
            } else if (currentOrder == Integer.MIN_VALUE) {
                status2 = TransactionProgressView.Status.DISABLE;
            }

            int finished = 0;
            int skiped = 0;
            for (Workflow.WorkflowStep step : stepList) {
                List<Workflow.ActionLog> actionLogs = step.getActionLogs();
                Workflow.ActionLog actionLog = null;
                if(actionLogs != null && actionLogs.size() > 0) {
                    actionLog = actionLogs.get(actionLogs.size() - 1);
                }
                if (actionLog != null) { // step has completed
                    finished++;
                } else { // step incompleted
                    if (currentOrder == Integer.MIN_VALUE) {

                    } else {
                        if (currentOrder > step.getOrderNumber()) {
                            skiped++;
                        } else {
                            step.getOrderNumber();
                        }
                    }
                }
            }

            if (myOrder == Integer.MIN_VALUE) {
                title = SdkDelegate.getString(R.string.Process_completed);
                subTitle = SdkDelegate.getString(R.string.No_action_required);
            } else if (currentOrder == Integer.MIN_VALUE) {
                title = SdkDelegate.getString(R.string.In_progress_);
                subTitle = SdkDelegate.getFormattedString(R.string.remaining, (stepList.size() - finished));
            } else if (currentOrder == myOrder) {
                Workflow.WorkflowStep up = stepList.get(currentIndex - 1);
                if (up.getStatus() == 20) {
                    title = SdkDelegate.getString(R.string.Youre_done);
                    subTitle = SdkDelegate.getFormattedString(R.string.remaining, (stepList.size() - finished));
                } else if (up.getStatus() == 20) {
                    title = SdkDelegate.getString(R.string.Canceled);
                    subTitle = SdkDelegate.getString(R.string.Process_canceled);
                } else {
                    title = SdkDelegate.getString(R.string.Its_your_turn);
                    subTitle = SdkDelegate.getString(R.string.Waiting_on_your_input);
                    if (holder.confirmButton != null) {
                        holder.confirmButton.setVisibility(status == 10 ? View.VISIBLE : View.GONE);
                        holder.confirmButton.setTag(v);
                    }
                }
            } else if (currentOrder > myOrder) {
                title = SdkDelegate.getString(R.string.Awaiting_Input);
                subTitle = SdkDelegate.getFormattedString(R.string.before_you, skiped);
            } else if (currentOrder < myOrder) {
                title = SdkDelegate.getString(R.string.Youre_done);
                subTitle = SdkDelegate.getFormattedString(R.string.remaining, (stepList.size() - finished));
            }

            holder.transactionBar.setMaxNum(stepList.size());
            holder.transactionBar.setProgressNum(myOrder == Integer.MIN_VALUE ? stepList.size() : finished);
            holder.transactionBar.setStartAngle(-90);
            holder.transactionBar.setStatus(status2);
        }

        // title string
        if (!TextUtils.isEmpty(title)) {
            if (holder.transactionTitle != null) {
                holder.transactionTitle.setText(title);
            }
        }

        // subTitle string
        if (!TextUtils.isEmpty(subTitle)) {
            if (holder.transactionStatus != null) {
                holder.transactionStatus.setVisibility(View.VISIBLE);
                holder.transactionStatus.setText(subTitle);
            }
        }
    }


    /**
     * Type 28 rows. A card already parsed for this item shows at once. Otherwise the attachment's
     * content is requested, and when the callback reports a string value a VCardLoader parses it
     * on the thread pool, tracked in pendingTasks under that value. The boolean passed to the
     * loader compares the content length with 0x0fa00.
     */
    private void bindVCard(final ViewHolder holder, final DecoratedFeed v, final Context context) {
        if (holder.emailLabel != null) {
            holder.emailLabel.setText("");
            holder.emailLabel.setVisibility(View.GONE);
        }
        if (holder.avatar != null) {
            holder.avatar.setVisibility(View.GONE);
        }
        if(holder.emailSubject!=null){
            holder.emailSubject.setTag(v);
        }

        if (v.getCard() != null) {
            showVCard(holder, v, v.getCard());
            if(holder.emailSubject!=null){
                holder.emailSubject.setTag(R.id.tag_key_2,v.getCard());
            }
        } else {
            final Attachment attachment = v.getFeed().getResource();
            attachment.uploadContent(new Entity.PropertyCallback() {
                @Override
                public void onStringPropertyChanged(String key, final String value) {
                    VCardLoader task = new VCardLoader(attachment.getContentLength() > 0x0fa00, new VCardLoader.Callback() {
                        @Override
                        public void onLoaded(VCard vCard) {
                            // The flag and the cached card let later binds take the
                            // v.getCard() path.
                            v.setFlagged(true);
                            // emailSubject's tag names the item this row shows now. If the view
                            // was rebound to another item while loading, the card is only cached
                            // on its own item for that item's next bind.
                            if (holder.emailSubject == null || holder.emailSubject.getTag() == v) {
                                showVCard(holder, v, vCard);
                            } else if (vCard != null) {
                                v.setCard(vCard);
                            }
                            // The map may already be null after releaseResources, so both the
                            // removal and the put below are guarded.
                            if (pendingTasks != null)
                                pendingTasks.remove(value);
                        }
                    });
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, value);
                    if (pendingTasks != null)
                        pendingTasks.put(value, task);
                }

                @Override
                public void onIntPropertyChanged(String key, int value, String rowid) {

                }

                @Override
                public void onLongPropertyChanged(String key, long value, long fileSize) {

                }
            });
        }
    }


    /**
     * A null card, or any exception while reading it, reclassifies the item as type 8 and
     * refreshes the list, so it is drawn as an ordinary file. Otherwise the card is cached, the
     * name comes from the formatted name, and the avatar comes from the first photo's bytes or
     * from the initials of the given and family names.
     */
    private void showVCard(final ViewHolder holder, final DecoratedFeed v, VCard vCard){
        if (vCard == null) {
            if (holder.emailLabel != null) {
                holder.emailLabel.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "setVCFInfo: VCF File cno not parse, set is as normal file.");
                        v.viewType = 8;
                        notifyDataSetChanged();
                    }
                });
            }
            return;
        }
        try {
            if(holder.emailSubject!=null){
                holder.emailSubject.setTag(R.id.tag_key_2,vCard);
            }
            v.setCard(vCard);
            // Contact Name
            String contactName = "";
            FormattedName formattedName = vCard.getFormattedName();
            if (formattedName != null) {
                contactName = formattedName.getValue();
            }
            String firstName = "";
            String lastName = "";
            StructuredName structuredName = vCard.getStructuredName();
            if (structuredName != null) {
                firstName = structuredName.getGiven();
                lastName = structuredName.getFamily();
            }
            // No photo means an initials avatar; a photo passes its raw bytes through.
            List<Photo> photos = vCard.getPhotos();
            if (photos == null || photos.isEmpty()) {
                if (holder.avatar != null) {
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.avatar.setAvatar((String)null, NameUtils.getInitials(firstName,lastName));
                }
            } else {
                Photo photo = photos.get(0);
                byte[] avatarData = photo.getData();
                if (holder.avatar != null) {
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.avatar.setAvatarData(avatarData, NameUtils.getInitials(firstName,lastName));
                }
            }
            if (holder.emailLabel != null) {
                holder.emailLabel.setText(contactName);
                holder.emailLabel.setVisibility(View.VISIBLE);
            }
            if (holder.transactionProgress != null)
                holder.transactionProgress.setVisibility(View.GONE);

        } catch (Exception ex) {
            if (holder.emailLabel != null) {
                holder.emailLabel.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "setVCFInfo: VCF File cno not parse, set is as normal file.");
                        v.viewType = 8;
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }


    /**
     * transactionIconView, the iv_chat_bookmark view, shows when the feed is pinned.
     */
    private void bindPinned(final ViewHolder holder, DecoratedFeed v) {
        if (v == null) {
            return;
        }

        if (holder.transactionIconView != null) {
            holder.transactionIconView.setVisibility(v.getFeed().isPinned() ? View.VISIBLE : View.GONE);
        }
    }

    public static Pattern matchPattern;


    /**
     * Inflates the layout for the item's type and direction, fills the holder, sets listeners and
     * applies the creation-time colors. The views given this adapter as listener are the ones
     * onClick and onLongClick dispatch by id. Every branch must leave view non-null, and the
     * holder and bubble drawable are stored for bindView.
     */
    @Override
    protected View createView(Context context, int position, ViewGroup parent, int viewType) {
        // The feed is read once here and decides the layout. The rich-text callbacks read the
        // feed from the view's tag, which each bind sets.
        DecoratedFeed feed = getItem(position);
        ViewHolder holder = new ViewHolder();
        int type = feed.getType();
        GradientDrawable gradientDrawable = null;
        View view;
        switch (type) {
            case 0:
                // Audio messages. The bubble, layout_info_container, reports FLOW_SHOW_KEYBOARD on
                // tap and CONTAINER_LONG on long press, and its background becomes the row's
                // shaped drawable.
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_audio_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_audio_from, null);
                }
                view.findViewById(R.id.iv_play_btn).setOnClickListener(this);
                holder.flowView = new AudioRowController(view);
                initPriorityViews(feed, holder, view);
                applyTintColor(feed, holder.flowView);
                initViews(holder, view);
                if (holder.priceView != null) {
                    holder.priceView.setOnLongClickListener(this);
                    holder.priceView.setOnClickListener(this);
                    gradientDrawable = (GradientDrawable) holder.priceView.getBackground();
                }
                break;
            case 1:
                {
                    // Text messages use the rich text view with a fixed maximum width and default
                    // colors, which applyLinkTextColors then overrides with any configured ones.
                    if (feed.isLocked()) {
                        view = View.inflate(parent.getContext(), R.layout.row_chat_talk_to, null);
                    } else {
                        view = View.inflate(parent.getContext(), R.layout.row_chat_talk_from, null);
                    }
                    holder.richTextView = (FlexibleRichTextView) view.findViewById(R.id.tv_talk_content_flex);
                    holder.richTextView.setMaxWidth(adapterContext.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                    holder.richTextView.setTextColor(adapterContext.getResources().getColor(R.color.chat_text_color));
                    holder.richTextView.setLinkTextColor(adapterContext.getResources().getColor(R.color.mxColorPrimary));
                    holder.richTextView.setButtonStyle(FlexibleRichTextView.BUTTON_STYLE);
                    // A new listener is built for each row. It captures this row's holder.
                    FlexibleRichTextView.OnViewClickListener viewClickListener = new FlexibleRichTextView.OnViewClickListener() {
                        @Override
                        public void onLoadImage(ImageView view) {
                            ImageLoaderUtil.loadImage(FeedAdapter.this.getContext(), view);
                        }

                        @Override
                        public void onButtonClick(View v) {
                            // Buttons inside the rich text report MXBUTTON with 0 as the extra.
                            DecoratedFeed tag = (DecoratedFeed) holder.richTextView.getTag();
                            if (FeedAdapter.this.listener != null && tag != null) {
                                FeedAdapter.this.listener.onItemAction(FeedAction.MXBUTTON, tag, v, 0);
                            }
                        }

                        @Override
                        public void onViewClick(View v) {
                            DecoratedFeed tag = (DecoratedFeed) holder.richTextView.getTag();
                            // Items that are not actionable ignore plain taps.
                            if (tag != null && !tag.isActionable()) {
                                return;
                            }
                            FeedAction action = FeedAction.FLOW_SHOW_KEYBOARD;
                            if (FeedAdapter.this.listener != null && tag != null && action != null) {
                                FeedAdapter.this.listener.onItemAction(action, tag, v, null);
                            }
                        }

                        @Override
                        public boolean onViewLongClick(View v) {
                            if (FeedAdapter.this.listener != null) {
                                // Reports the feed in the view's tag, the one the row shows now.
                                FeedAdapter.this.listener.onItemAction(FeedAction.CONTAINER_LONG,
                                        (DecoratedFeed) holder.richTextView.getTag(), holder.richTextView, null);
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
                    applyLinkTextColors(feed, holder.richTextView);
                    initPriorityViews(feed, holder, view);
                    initViews(holder, view);
                    if (holder.priceView != null) {
                        holder.priceView.setOnLongClickListener(this);
                        holder.priceView.setOnClickListener(this);
                        gradientDrawable = (GradientDrawable) holder.priceView.getBackground();
                    }
                    break;
                }
            case 2:
            case 24:
            case 25:
            case 31:
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_flow_reply_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_flow_reply_from, null);
                }
                holder.pinIcon = (ImageView) view.findViewById(R.id.iv_reply_base_object_pic_src);
                holder.pinIcon.setOnClickListener(this);
                holder.pinIcon.setOnLongClickListener(this);
                holder.replyTitle = (TextView) view.findViewById(R.id.tv_reply_title);
                holder.replyTitle.setOnClickListener(this);
                holder.replyTitle.setOnLongClickListener(this);
                holder.replyText = (TextView) view.findViewById(R.id.tv_re);
                holder.commentView = (TextView) view.findViewById(R.id.tv_comment);
                holder.ownerLabel = (TextView) view.findViewById(R.id.tv_base_object_owner);
                holder.badgeView = (LinearLayout) view.findViewById(R.id.layout_audio);
                view.findViewById(R.id.iv_play_btn).setOnClickListener(this);
                holder.attachmentContainer = (ViewGroup) view.findViewById(R.id.layout_flow_attachment);
                holder.attachmentContainer.setOnClickListener(this);
                holder.attachmentContainer.setOnLongClickListener(this);
                holder.attachmentLabel = (TextView) view.findViewById(R.id.tv_attachment_name);
                holder.todoDueLabel = (TextView) view.findViewById(R.id.tv_attachment_deleted);
                holder.fileSizeLabel = (TextView) view.findViewById(R.id.tv_delete_info);
                holder.quoteIconView = (BrandingStateImageView) view.findViewById(R.id.iv_attachment_indicator);
                holder.flowView = new AudioRowController(view);
                holder.signContainer = (ViewGroup) view.findViewById(R.id.pic_container);
                holder.commentPreview = (PositionCommentPreview) view.findViewById(R.id.iv_position_reply);
                holder.commentPreview.setOnClickListener(this);
                holder.commentPreview.setOnLongClickListener(this);
                applyFlowReplyTextColors(feed, holder);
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
                // Info rows skip initViews, so they have no bubble, avatar, date or name-and-time
                // views, and bindView skips shaping for them.
                view = View.inflate(parent.getContext(), R.layout.row_chat_info, null);
                holder.contentView = (TextView) view.findViewById(R.id.tv_text_info);
                holder.dateLabel = (TextView) view.findViewById(R.id.tv_timer_stamp);
                applyDetailColor(feed, holder);
                break;
            case 5:
            case 8:
            case 12:
                // Picture and file rows. cancelButton exists only in some layouts and reports
                // CANCEL_UPLOADING. pageCount is drawn at 60% alpha.
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_pic_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_pic_from, null);
                }
                holder.downloadProgress = (ProgressBar) view.findViewById(R.id.pb_uploading);
                holder.pinIcon = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.pinIcon.setOnClickListener(this);
                holder.pinIcon.setOnLongClickListener(this);
                holder.videoPlayButton = (ImageView) view.findViewById(R.id.iv_video_play_btn);
                holder.videoPlayButton.setOnClickListener(this);
                holder.cancelButton = (ImageView) view.findViewById(R.id.iv_cancel);
                if (holder.cancelButton != null) {
                    holder.cancelButton.setOnClickListener(this);
                }
                holder.dateHeader = (TextView) view.findViewById(R.id.tv_title);
                holder.pageCount = (TextView) view.findViewById(R.id.tv_page_count);
                holder.pageCount.setAlpha(0.6F);
                holder.signContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                initPriorityViews(feed, holder, view);
                applyTitleColor(feed, holder);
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
                holder.pinIcon = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.dateHeader = (TextView) view.findViewById(R.id.tv_annotation_title);
                holder.dateHeader.setOnClickListener(this);
                holder.signContainer = (ViewGroup) view.findViewById(R.id.pic_container);
                applyLinkTextColors(feed, holder.dateHeader);
                initViews(holder, view);
                if (holder.priceView != null) {
                    holder.priceView.setOnClickListener(this);
                    holder.priceView.setOnLongClickListener(this);
                    gradientDrawable = (GradientDrawable) holder.priceView.getBackground();
                }
                break;
            case 7:
                // Bookmark rows. accentView holds the abstract and commentText the URL.
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_book_mark_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_book_mark_from, null);
                }
                holder.pinIcon = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.pinIcon.setOnClickListener(this);
                holder.pinIcon.setOnLongClickListener(this);
                holder.signContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                holder.dateHeader = (TextView) view.findViewById(R.id.tv_weblink_title);
                holder.accentView = (TextView) view.findViewById(R.id.tv_weblink_abstract);
                holder.commentText = (TextView) view.findViewById(R.id.tv_weblink_url);

                // init priority view bar
                initPriorityViews(feed, holder, view);
                applyTextColors(feed, holder);

                initViews(holder, view);

                if (holder.priceView != null) {
                    holder.priceView.setOnClickListener(this);
                    holder.priceView.setOnLongClickListener(this);
                    gradientDrawable = (GradientDrawable) holder.priceView.getBackground();
                }
                break;
            case 9:
                // Meet rows. btn_action reports JOIN_MEET and btn_play_layout reports
                // PLAY_MEET_RECORDING. initViews runs before initPriorityViews here; the two look
                // up different ids, so their order does not matter.
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_meet_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_meet_from, null);
                }
                holder.contentView = (TextView) view.findViewById(R.id.tv_text_info);
                holder.dateHeader = (TextView) view.findViewById(R.id.tv_meet_topic);
                holder.accentView = (TextView) view.findViewById(R.id.tv_operation_info);
                holder.actionButton = (BrandingStateButton) view.findViewById(R.id.btn_action);
                holder.actionButton.setOnClickListener(this);
                holder.mentionLabel = (TextView) view.findViewById(R.id.tv_repeat);
                holder.timeLabel = (TextView) view.findViewById(R.id.tv_scheduled_time);
                holder.meetContainer = (ViewGroup) view.findViewById(R.id.layout_meet_info);
                holder.commentContainer = (ViewGroup) view.findViewById(R.id.layout_join_meet);
                holder.starIcon = (ImageView) view.findViewById(R.id.miv_indicator);
                holder.playButtonLayout = (LinearLayout) view.findViewById(R.id.btn_play_layout);
                holder.playButtonLayout.setOnClickListener(this);
                holder.systemContainer = (ViewGroup) view.findViewById(R.id.layout_meet_sub_info);
                holder.systemText = (TextView) view.findViewById(R.id.tv_record_title);
                holder.systemTag = (TextView) view.findViewById(R.id.tv_meet_cancel_info);
                holder.spacer = (Space) view.findViewById(R.id.space);
                initViews(holder, view);
                initPriorityViews(feed, holder, view);
                if (holder.priceView != null) {
                    holder.priceView.setOnClickListener(this);
                    holder.priceView.setOnLongClickListener(this);
                    gradientDrawable = (GradientDrawable) holder.priceView.getBackground();
                }
                break;
            case 10:
                // Email rows. attachment_divider is the only placeholder view, and it shows
                // together with the attachment rows.
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_email_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_email_from, null);
                }
                holder.contentView = (TextView) view.findViewById(R.id.tv_email);
                holder.pinIcon = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.pinIcon.setOnClickListener(this);
                holder.pinIcon.setOnLongClickListener(this);
                holder.iconView = (BrandingStateImageView) view.findViewById(R.id.email_indicator);
                holder.placeholderViews = new View[1];
                holder.placeholderViews[0] = view.findViewById(R.id.attachment_divider);
                holder.attachmentContainer = (LinearLayout) view.findViewById(R.id.layout_attachment_container);
                holder.signContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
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
                // To-do rows for types 11 and 27 share one layout pair.
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_todo_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_todo_from, null);
                }
                holder.thumbLabel = (TextView) view.findViewById(R.id.tv_todo_title);
                holder.thumbIcon = (BrandingStateImageView) view.findViewById(R.id.iv_todo_checkbox);
                initPriorityViews(feed, holder, view);
                initViews(holder, view);
                if (holder.priceView != null) {
                    holder.priceView.setOnClickListener(this);
                    holder.priceView.setOnLongClickListener(this);
                    gradientDrawable = (GradientDrawable) holder.priceView.getBackground();
                }
                break;
            // A bare ProgressBar with an empty holder. bindView's default branch then finds no
            // rich text view and binds nothing type-specific.
            case 13:
                view = new ProgressBar(context);
                break;
            // The conversation start row has no bubble or common views. Only the invite label is
            // tappable.
            case 14:
                view = View.inflate(parent.getContext(), R.layout.row_chat_beginning, null);
                holder.pageNumber = (TextView) view.findViewById(R.id.tv_binder_topic);
                holder.ratingLabel = (TextView) view.findViewById(R.id.tv_description);
                holder.pageTitle = (TextView) view.findViewById(R.id.tv_add_members);
                holder.ownerLabel = (TextView) view.findViewById(R.id.tv_member_count);
                holder.pageTitle.setOnClickListener(this);
                holder.divider = view.findViewById(R.id.separator);
                holder.replyContainer = (ViewGroup) view.findViewById(R.id.rootView);
                break;
            case 15:
                // bindPositionComment also runs here once, with the views found so far.
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_position_comment_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_position_comment_from, null);
                }
                holder.commentView = (TextView) view.findViewById(R.id.tv_comment);
                holder.commentPreview = (PositionCommentPreview) view.findViewById(R.id.iv_position_base);
                holder.commentPreview.setOnClickListener(this);
                holder.commentPreview.setOnLongClickListener(this);
                initPriorityViews(feed, holder, view);
                bindPositionComment(holder, feed);
                initViews(holder, view);
                if (holder.priceView != null) {
                    holder.priceView.setOnClickListener(this);
                    holder.priceView.setOnLongClickListener(this);
                    gradientDrawable = (GradientDrawable) holder.priceView.getBackground();
                }
                break;
            // The unread-line row has no holder views.
            case 16:
                view = View.inflate(parent.getContext(), R.layout.row_chat_unread_message_line, null);
                break;
            case 17:
                // Pin rows. tv_all_pinned_items reports ALL_PINNED_ITEMS, and the play button
                // belongs to the audio controller.
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_pin_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_pin_from, null);
                }
                holder.timeLabel = (TextView) view.findViewById(R.id.tv_all_pinned_items);
                holder.timeLabel.setOnClickListener(this);
                holder.titleLabel = (TextView) view.findViewById(R.id.tv_pin_title);
                holder.subtitleLabel = (TextView) view.findViewById(R.id.tv_pin_subtitle);
                holder.dateLabel = (TextView) view.findViewById(R.id.tv_pin_content);
                holder.bubbleContainer = (ViewGroup) view.findViewById(R.id.layout_audio_content);
                holder.thumbnailContainer = (ViewGroup) view.findViewById(R.id.pic_container);
                holder.pinIcon = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.sendIcon = (ImageView) view.findViewById(R.id.iv_play_btn);
                holder.sendIcon.setOnClickListener(this);
                // In pin rows, contentView points at the timer counter view, not a text-info view.
                holder.contentView = (TextView) view.findViewById(R.id.tv_timer_conter);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_audio_progressing);
                holder.flowView = new AudioRowController(view);
                initViews(holder, view);
                break;
            case 18:
                // Default-text info rows with the bubble and common views.
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_info_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_info_from, null);
                }
                holder.contentView = (TextView) view.findViewById(R.id.tv_text_info);
                applyLinkTextColors(feed, holder.contentView);
                initViews(holder, view);
                if (holder.priceView != null) {
                    holder.priceView.setOnClickListener(this);
                    holder.priceView.setOnLongClickListener(this);
                    gradientDrawable = (GradientDrawable) holder.priceView.getBackground();
                }
                break;
            case 19:
                // Call rows must have layout_info_container, because its background is read
                // without a check.
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_uc_call_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_uc_call_from, null);
                }
                holder.contentView = (TextView) view.findViewById(R.id.tv_text_info);
                initViews(holder, view);
                applyBadgeColors(feed, holder);
                gradientDrawable = (GradientDrawable) holder.priceView.getBackground();
                break;
            case 22:
            case 26:
                // Signature status and note update rows share one layout pair.
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_sign_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_sign_from, null);
                }
                holder.dateHeader = (TextView) view.findViewById(R.id.tv_title);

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
                // vCard rows. tv_save reports SAVE_CONTACT and the bubble reports
                // SHOW_CONTACT_DETAILS.
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_vcf_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_vcf_from, null);
                }
                holder.avatar = (MXAvatarImageView) view.findViewById(R.id.vcf_avatar);
                holder.emailLabel = (TextView) view.findViewById(R.id.vcf_name);
                holder.emailSubject = (TextView) view.findViewById(R.id.tv_save);
                if (holder.emailSubject != null) {
                    holder.emailSubject.setOnClickListener(this);
                }

                holder.signContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                holder.transactionProgress = (ProgressBar) view.findViewById(R.id.progress);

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
                    // Transaction rows. This branch stores no bubble drawable, so bg is null in
                    // bindView for type 29.
                    if (feed.isLocked()) {
                        view = View.inflate(parent.getContext(), R.layout.row_chat_transaction_to, null);
                    } else {
                        view = View.inflate(parent.getContext(), R.layout.row_chat_transaction_from, null);
                    }
                    holder.richTextView = (FlexibleRichTextView) view.findViewById(R.id.tv_talk_content_flex);
                    holder.richTextView.setMaxWidth(adapterContext.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                    holder.richTextView.setTextColor(adapterContext.getResources().getColor(R.color.chat_text_color));
                    holder.richTextView.setLinkTextColor(adapterContext.getResources().getColor(R.color.mxColorPrimary));
                    holder.richTextView.setButtonStyle(FlexibleRichTextView.BUTTON_STYLE);
                    FlexibleRichTextView.OnViewClickListener viewClickListener = new FlexibleRichTextView.OnViewClickListener() {
                        @Override
                        public void onLoadImage(ImageView view) {
                            ImageLoaderUtil.loadImage(FeedAdapter.this.getContext(), view);
                        }

                        @Override
                        public void onButtonClick(View v) {
                            DecoratedFeed tag = (DecoratedFeed) holder.richTextView.getTag();
                            if (FeedAdapter.this.listener != null && tag != null) {
                                FeedAdapter.this.listener.onItemAction(FeedAction.MXBUTTON, tag, v, 0);
                            }
                        }

                        @Override
                        public void onViewClick(View v) {
                            DecoratedFeed tag = (DecoratedFeed) holder.richTextView.getTag();
                            if (tag != null && !tag.isActionable()) {
                                return;
                            }
                            // Plain taps in the transaction body report FLOW, where text messages
                            // report FLOW_SHOW_KEYBOARD.
                            FeedAction action = FeedAction.FLOW;
                            if (FeedAdapter.this.listener != null && tag != null && action != null) {
                                FeedAdapter.this.listener.onItemAction(action, tag, v, null);
                            }
                        }

                        @Override
                        public boolean onViewLongClick(View v) {
                            if (FeedAdapter.this.listener != null) {
                                // As in the talk row, this reports the feed in the view's tag.
                                FeedAdapter.this.listener.onItemAction(FeedAction.CONTAINER_LONG,
                                        (DecoratedFeed) holder.richTextView.getTag(), holder.richTextView, null);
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
                    applyLinkTextColors(feed, holder.richTextView);
                    holder.dateHeader = (TextView) view.findViewById(R.id.tv_title);
                    holder.accentView = (TextView) view.findViewById(R.id.tv_subtitle);
                    holder.transactionAmount = (TextView) view.findViewById(R.id.tv_expiry_date);
                    holder.confirmButton = (Button) view.findViewById(R.id.btn_review);
                    holder.confirmButton.setOnClickListener(this);
                    holder.transactionBar = (TransactionProgressView) view.findViewById(R.id.transaction_progress);
                    holder.transactionTitle = (TextView) view.findViewById(R.id.tv_info_1);
                    holder.transactionStatus = (TextView) view.findViewById(R.id.tv_info_2);
                    holder.transactionLayout = (LinearLayout) view.findViewById(R.id.layout_card);
                    holder.meetIconView = (ImageView) view.findViewById(R.id.iv_progress);
                    holder.transactionLayout = (LinearLayout) view.findViewById(R.id.layout_card);
                    holder.transactionStatusView = (TransactionStatusView2) view.findViewById(R.id.tran_status);
                    initPriorityViews(feed, holder, view);
                    initViews(holder, view);
                    if (holder.priceView != null) {
                        holder.priceView.setOnClickListener(this);
                        holder.priceView.setOnLongClickListener(this);
                    }
                    break;
                }
            case 30:
                // Type 30 picks its layout by isTwoPartyFeed, not by isLocked. The "_to" and
                // "_from" split does not apply here.
                if (isTwoPartyFeed(feed)) {
                    // Both layouts bind through bindMissedCall.
                    view = View.inflate(parent.getContext(), R.layout.row_chat_missed_call, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_missed_meet, null);
                }
                holder.placeholder = view.findViewById(R.id.layout_missed_call);
                holder.actionLabel = (TextView) view.findViewById(R.id.tv_missed_call);
                initViews(holder, view);
                break;
            // Unknown types get the other-message layout, which shows the unsupported-message
            // text; only a long press on the bubble is wired.
            default:
                if (feed.isLocked()) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_other_to, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_other_from, null);
                }
                holder.richTextView = (FlexibleRichTextView) view.findViewById(R.id.tv_talk_content_flex);
                holder.richTextView.setMaxWidth(adapterContext.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.richTextView.setTextColor(adapterContext.getResources().getColor(R.color.chat_text_color));
                initViews(holder, view);
                if (holder.priceView != null) {
                    holder.priceView.setOnLongClickListener(this);
                    gradientDrawable = (GradientDrawable) holder.priceView.getBackground();
                }
                break;
        }

        // The bubble background and the holder travel with the row view
        view.setTag(R.id.tag_key_1, gradientDrawable);
        // bindView depends on these two keys: tag_key_1 for the bubble drawable and tag_key_2 for
        // the holder.
        view.setTag(R.id.tag_key_2, holder);

        ViewBinder.bind(this, view);

        return view;
    }


    private Context context;


    /**
     * Finds the four task icons by id and tints them for the item's direction. The field names
     * differ from the ids: errorIcon holds the priority view, audioIcon the due-date view,
     * checkIcon the assignee view and downloadIcon the checklist view.
     */
    private void initPriorityViews(DecoratedFeed node, ViewHolder mViewHolder, View view) {
        mViewHolder.errorIcon = (ImageView) view.findViewById(R.id.ic_chat_feed_priority);
        mViewHolder.audioIcon = (ImageView) view.findViewById(R.id.ic_chat_feed_due_date);
        mViewHolder.checkIcon = (ImageView) view.findViewById(R.id.ic_chat_feed_assignee);
        mViewHolder.downloadIcon = (ImageView) view.findViewById(R.id.ic_chat_feed_checklist);

        applyColorFilters(node, mViewHolder);
    }


    /**
     * Finds the views most layouts share. Any of them may be absent, so each binder checks before
     * use. The avatar gets a border of width 2 in white and both tap handlers.
     */
    private void initViews(ViewHolder mViewHolder, View view) {
        mViewHolder.flowIcon = (ImageView) view.findViewById(R.id.external_indicator);
        mViewHolder.dividerView = (ProgressBar) view
                .findViewById(R.id.pb_chat_sending);

        mViewHolder.priceView = (ViewGroup) view.findViewById(R.id.layout_info_container);
        mViewHolder.ownerAvatar = (MXAvatarImageView) view.findViewById(R.id.avatar);
        if (mViewHolder.ownerAvatar != null) {
            mViewHolder.ownerAvatar.setBorder(2,
                    this.getContext().getResources().getColor(R.color.white));
            mViewHolder.ownerAvatar.setOnClickListener(this);
            mViewHolder.ownerAvatar.setOnLongClickListener(this);
        }
        // The date label, the name-and-time line and the read icon are found by id and may be
        // null.
        mViewHolder.reactionCount = (TextView) view.findViewById(R.id.tv_timer_stamp);
        mViewHolder.anchorView
                = (NameAndTimeTextView) view.findViewById(R.id.tv_actor_name);
        mViewHolder.unreadIcon
                = (ImageView) view.findViewById(R.id.iv_read_status);
        if (mViewHolder.unreadIcon != null) {
            mViewHolder.unreadIcon.setOnClickListener(this);
        }
        mViewHolder.transactionIconView
                = (ImageView) view.findViewById(R.id.iv_chat_bookmark);
    }


    /**
     * Only views tagged with a DecoratedFeed act. Cancel is reported at once. Every other id is
     * dispatched only while node.isPending() is true, mapping the view id and item type to one
     * FeedAction that is reported at the end with a null extra.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (!(v.getTag() instanceof DecoratedFeed)) {
            return;
        }

        DecoratedFeed node = (DecoratedFeed) v.getTag();
        FeedAction action = null;
        if (viewId == R.id.iv_cancel) {
            if (listener != null) {
                listener.onItemAction(FeedAction.CANCEL_UPLOADING, node, v, v.getTag());
            }
            return;

        } else if (node == null || node.isPending()) {

            if (viewId == R.id.iv_play_btn) {
                action = FeedAction.AUDIO;

            } else if (viewId == R.id.iv_pic_src || viewId == R.id.iv_video_src
                    || viewId == R.id.tv_file_name) {
                // Picture taps on feed type 250 do nothing.
                if (node.getFeed().getType() == 250) {
                    return;
                }

                // Signature rows open signing; every other type opens the page.
                if (node.getType() == 22) {
                    action = FeedAction.SIGN;

                } else if (node.getType() == 7) {
                    action = FeedAction.PAGE;
                } else {
                    action = FeedAction.PAGE;
                }
            } else if (viewId == R.id.layout_info_container) {
                if (node == null || node.isSpecialType()) {
                    return;
                }

                if (node.getFeed().getType() == 250) {
                    return;
                } else {
                    if (node.getFeed().isTodoFeed()) {
                        BinderTodo todo = node.getFeed().getTodo();

                        if (listener != null && todo != null) {
                            listener.onItemAction(FeedAction.TODO, node, v, todo);
                        }
                        return;
                    } else {
                        if (node.getType() == 7) {
                            action = FeedAction.PAGE;
                        } else if (node.getType() == 28) {
                            action = FeedAction.SHOW_CONTACT_DETAILS;
                        } else if (node.getType() == 29
                                || node.getType() == 15
                                || node.getType() == 2
                                || node.getType() == 31
                                || node.getType() == 24) {
                            action = FeedAction.FLOW;
                        } else if (node.getType() == 22) {
                            action = FeedAction.SIGN;
                        } else if (node.getType() == 9) {
                            if (node != null && node.getFeed().isMeetDeleted()) {
                                return;
                            }
                            action = FeedAction.FLOW;
                        } else if (node.getType() == 0 || node.getType() == 1) {
                            action = FeedAction.FLOW_SHOW_KEYBOARD;
                        } else {
                            action = FeedAction.PAGE;
                        }
                    }
                }
            } else if (viewId == R.id.avatar) {
                action = FeedAction.AVATAR;
            } else if (viewId == R.id.tv_add_members) {
                if (listener != null) {
                    listener.onItemAction(FeedAction.BEGINNING_ADD_MEMBERS, null, v, null);
                }
                return;
            } else if (viewId == R.id.btn_action) {
                if (listener != null) {
                    listener.onItemAction(FeedAction.JOIN_MEET, node, v, v.getTag());
                }
                return;
            } else if (viewId == R.id.btn_play_layout) {
                if (listener != null) {
                    listener.onItemAction(FeedAction.PLAY_MEET_RECORDING, node, v, v.getTag());
                }
                return;
            } else if (viewId == R.id.tv_all_pinned_items) {
                if (node != null && !node.isSpecialType()) {
                    if (listener != null) {
                        listener.onItemAction(FeedAction.ALL_PINNED_ITEMS, null, v, v.getTag());
                    }
                }
                return;
            } else if (viewId == R.id.iv_video_play_btn) {
                // The tags set by the preview binders let a GIF load in place and hide the button;
                // any other page reports VIDEO.
                BinderPage page = (BinderPage) v.getTag(R.id.tag_key_1);
                ImageView thumbIv = (ImageView) v.getTag(R.id.tag_key_2);
                if (page != null && page.isGif()) {
                    BinderItemUtils.loadThumbnail(page, thumbIv);
                    v.setVisibility(View.GONE);
                } else {
                    action = FeedAction.VIDEO;
                }
            } else if (viewId == R.id.tv_reply_title || viewId == R.id.tv_annotation_title
                    || viewId == R.id.iv_position_base || viewId == R.id.iv_position_reply) {
                if (node.getFeed().isTodoFeed()) {
                    BinderTodo todo = node.getFeed().getTodo();

                    if (listener != null && todo != null) {
                        listener.onItemAction(FeedAction.TODO, node, v, todo);
                    }
                    return;
                }

                action = FeedAction.FLOW;

            } else if (viewId == R.id.layout_flow_attachment) {
                Feed feed = node.getFeed();

                // 606 checks the to-do reference and other types the flow reference; a deleted
                // reference reports nothing.
                if (feed.getType() == 606) {
                    if (!feed.getTodoReference().isDeleted()) {
                        action = FeedAction.TODO_ATTACHMENT;
                    }
                } else {
                    if (!feed.getFlowReference().isDeleted()) {
                        action = FeedAction.FLOW_ATTACHMENT;
                    }
                }
            } else if (viewId == R.id.iv_reply_base_object_pic_src) {
                // Transaction replies open the flow itself; other replies open the base object's
                // page.
                if (node.getType() == 31) {
                    action = FeedAction.FLOW;
                } else {
                    action = FeedAction.FLOW_BASE_OBJECT_PAGE;
                }
            } else if (viewId == R.id.iv_read_status) {
                // Opens the read status screen with the feed wrapped under "BinderFeedVO" in the
                // activity class for type 8; no listener is involved.
                DecoratedFeed feed = (DecoratedFeed) v.getTag();
                NoteItemVo wrapper = new NoteItemVo();
                wrapper.loadFrom(feed.getFeed());
                Bundle args = new Bundle();
                args.putParcelable("BinderFeedVO", Parcels.wrap(wrapper));
                NavigationUtils.startStackActivity(getContext(), FragmentTypes.getActivityClass(8),
                        ReadStatusFragment.class.getName(), args);
                return;
            } else if (viewId == R.id.tv_save) {
                action = FeedAction.SAVE_CONTACT;
            } else if (viewId == R.id.layout_missed_call) {
                action = FeedAction.INITIATE_AUDIO_CALL;
            } else if (viewId == R.id.btn_review) {
                action = FeedAction.FLOW;
            }
        }

        // Actions left null, such as a deleted attachment reference, report nothing.
        if (listener != null && node != null && action != null) {
            listener.onItemAction(action, node, v, null);
        }
    }


    /**
     * Always consumes the long press. The tag is cast without a type check, so every view wired
     * here must carry a DecoratedFeed or null. Avatars report AVATAR_LONG, the listed content
     * views CONTAINER_LONG, and any other view nothing.
     */
    @Override
    public boolean onLongClick(View v) {
        final int id = v.getId();
        DecoratedFeed node = (DecoratedFeed) v.getTag();
        if (id == R.id.avatar) {
            if (listener != null) {
                listener.onItemAction(FeedAction.AVATAR_LONG, node, v, null);
            }
            return true;
        }
        if (id == R.id.layout_info_container || id == R.id.tv_talk_content_flex
                || id == R.id.layout_audio_content
                || id == R.id.tv_reply_title
                || id == R.id.iv_reply_base_object_pic_src
                || id == R.id.iv_position_base
                || id == R.id.iv_pic_src
                || id == R.id.layout_flow_attachment
                || id == R.id.iv_position_reply) {
            if (listener != null) {
                listener.onItemAction(FeedAction.CONTAINER_LONG, node, v, null);
            }
        }
        return true;
    }


    /**
     * Finds the item by identity rather than equals, scanning from the start. It returns null for
     * the last item or for an item not in the list.
     */
    public DecoratedFeed getNextItem(DecoratedFeed node) {
        int c = getCount();
        for (int i = 0; i < c; i++) {
            if (node == getItem(i)) {
                if (i == c - 1) {
                    return null;
                } else {
                    return getItem(i + 1);
                }
            }
        }
        return null;
    }


    /**
     * Rebuilds one row per email attachment, marks the item expanded and shows the divider. The
     * index i goes to each row's open and share callbacks.
     */
    private void bindAttachments(DecoratedFeed node, ViewHolder mViewHolder) {
        if (node == null) {
            return;
        }
        List<Attachment> atts = node.getFeed().loadEmailAttachments();
        if (atts != null && atts.size() > 0) {
            clearAttachments(mViewHolder);
            node.setExpanded(true);
            for (int i = 0; i < atts.size(); i++) {
                addAttachmentRow(mViewHolder.attachmentContainer, atts.get(i), node, i);
            }
            if (mViewHolder != null && mViewHolder.placeholderViews != null
                    && mViewHolder.placeholderViews.length > 0) {
                mViewHolder.placeholderViews[0].setVisibility(View.VISIBLE);
            }
        }
    }


    //Clean attachment container
    private void clearAttachments(ViewHolder mViewHolder) {
        // Also hides the divider, so a row without attachments shows none.
        if (mViewHolder != null && mViewHolder.attachmentContainer != null) {
            mViewHolder.attachmentContainer.removeAllViews();
        }
        if (mViewHolder != null && mViewHolder.placeholderViews != null
                && mViewHolder.placeholderViews.length > 0) {
            mViewHolder.placeholderViews[0].setVisibility(View.GONE);
        }
    }


    /**
     * Direction picks the row layout. Name taps report EMAIL_RESOURCE and share taps
     * EMAIL_RESOURCE_SHARE, with the attachment's position as the extra. Sharing shows only when
     * CoverLoader allows it and, when a config exists, the config allows it too.
     */
    private void addAttachmentRow(ViewGroup container, Attachment att, final DecoratedFeed node,
                                  final int position) {
        View rowView = null;
        if (node.isLocked()) {
            rowView = View.inflate(container.getContext(), R.layout.row_attachment_to, null);
        } else {
            rowView = View.inflate(container.getContext(), R.layout.row_attachment_from, null);
        }
        if (rowView != null) {
            TextView nameView = (TextView) rowView.findViewById(R.id.tv_attachment_name);
            if (nameView != null) {
                nameView.setText(att.getResourceName());
                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAttachment(node, position);
                    }
                });
            }
            ImageView shareView = (ImageView) rowView.findViewById(R.id.iv_attachment_share);
            if (shareView != null) {
                shareView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareAttachment(node, position);
                    }
                });
                boolean shareEnabled = CoverLoader.getInstance().isShareEnabled();
                if (chatConfig != null) {
                    shareEnabled = shareEnabled && chatConfig.isShareFileEnabled();
                }
                if (!shareEnabled) {
                    shareView.setVisibility(View.GONE);
                }
            }
            // A layout pass of the container is requested once per added row.
            container.addView(rowView);
            // Requests a layout pass of the container once per added row.
            container.requestLayout();
        }
    }


    /**
     * Reports a share of the attachment at position; the view argument is null.
     */
    private void shareAttachment(final DecoratedFeed node, final Integer position) {
        if (listener != null) {
            if (node != null) {
                listener.onItemAction(FeedAction.EMAIL_RESOURCE_SHARE, node, null, position);
            }
        }
    }


    /**
     * Reports an open of the attachment at position; the view argument is null.
     */
    private void openAttachment(final DecoratedFeed node, final Integer position) {
        if (listener != null) {
            if (node != null) {
                listener.onItemAction(FeedAction.EMAIL_RESOURCE, node, null, position);
            }
        }
    }


    /**
     * Passes "chat" or an empty filter to the base adapter, and matchesFilter interprets it.
     */
    public void setFilterMode(ChatMode mode) {
        switch (mode) {
            case CHAT:
                super.applyFilter("chat");
                break;
            default:
                super.applyFilter("");
                break;
        }
    }


    /**
     * Only the "chat" filter restricts; any other string, including the empty one, keeps every
     * item. filter must not be null.
     */
    @Override
    public boolean matchesFilter(DecoratedFeed item, String filter) {
        if (filter.equals("chat")) {
            return item.isAcknowledged();
        }
        return true;
    }


    /**
     * True when this row ends a run: it is the last row, the next row is an info or missed-call
     * type (20, 21, 3, 30), or the next row has another actor or starts a new day. It reads
     * dateHeaderFlags at position + 1 and both actors' ids, so both feeds need actors.
     */
    private boolean needsDividerAfter(int position) {
        if (position < getCount() - 1) {
            final Feed nextFeed = getItem(position + 1).getFeed();
            final Feed feed = getItem(position).getFeed();

            final int nextType = getItem(position + 1).getType();
            if (nextType == 20 ||
                    nextType == 21 ||
                    nextType == 3 ||
                    nextType == 30) {
                return true;
            }
            if (TextUtils.equals(nextFeed.getActor().getId(), feed.getActor().getId())
                    && !dateHeaderFlags.get(position + 1)) {
                return false;
            }
        }
        return true;
    }


    /**
     * True when this row starts a run. Positions 0 and 1 always count as starts, as does any row
     * after an info or missed-call type; otherwise a row starts a run when the actor changes or it
     * shows a date. Example: rows 2, 3 and 4 by one actor on one day, after row 1 by someone else,
     * start a run only at row 2.
     */
    private boolean needsDividerBefore(int position) {
        if ((position > 1) && (position < getCount())) {
            final Feed prevFeed = getItem(position - 1).getFeed();
            final Feed feed = getItem(position).getFeed();

            final int prevType = getItem(position - 1).getType();
            if (prevType == 20 ||
                    prevType == 21 ||
                    prevType == 3 ||
                    prevType == 30) {
                return true;
            }
            if (TextUtils.equals(prevFeed.getActor().getId(), feed.getActor().getId())
                    && !dateHeaderFlags.get(position)) {
                return false;
            }
        }
        return true;
    }


    /**
     * Recycles the bitmaps, cancels the vCard loads and drops the cached badges. When loads were
     * pending, pendingTasks becomes null and later loads are not tracked. Badges reload on the
     * next createBadgeSpan.
     */
    public void releaseResources() {
        if (placeholderBitmap != null) {
            placeholderBitmap.recycle();
            placeholderBitmap = null;
        }
        if (mPlaceholderBitmap != null) {
            mPlaceholderBitmap.recycle();
            mPlaceholderBitmap = null;
        }
        if (avatarBitmap != null) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
        if (defaultBitmap != null) {
            defaultBitmap.recycle();
            defaultBitmap = null;
        }
        if (pendingTasks != null && !pendingTasks.isEmpty()) {
            for (Map.Entry<String, AsyncTask> entry : pendingTasks.entrySet()) {
                entry.getValue().cancel(true);
            }
            pendingTasks = null;
        }
        incomingQuoteBadge = null;
        outgoingQuoteBadge = null;
        outgoingFileBadge = null;
        incomingFileBadge = null;
        outgoingMeetBadge = null;
        incomingMeetBadge = null;
        outgoingTodoBadge = null;
        incomingTodoBadge = null;
        outgoingTransactionBadge = null;
        incomingTransactionBadge = null;
    }


    /**
     * Creates a badge ImageSpan for the given content type with dynamic color.
     */
    private ImageSpan createBadgeSpan(DecoratedFeed decoratedFeed, ContentType ct) {
        // Info rows take the date color. Reply rows color quote badges with the icon color and
        // other badges with the link color. Every other type uses the link color for its
        // direction.
        int badgeColor = 0;

        switch (decoratedFeed.getType()) {
            case 3:
            case 20:
            case 21:
            case 23:
                badgeColor = dateTextColor;
                break;
            case 2:
            case 24:
            case 25:
                if (ct == ContentType.QUOTE) {
                    if (decoratedFeed.isLocked()) {
                        badgeColor = iconColor;
                    } else {
                        badgeColor = defaultIconColor;
                    }
                } else if (decoratedFeed.isLocked()) {
                    badgeColor = messageTextColor;
                } else {
                    badgeColor = incomingLinkColor;
                }
                break;
            default:
                if (decoratedFeed.isLocked()) {
                    badgeColor = messageTextColor;
                } else {
                    badgeColor = incomingLinkColor;
                }
        }
        BitmapDrawable drawable = null;
        // 1 is ImageSpan's ALIGN_BASELINE and 0 its ALIGN_BOTTOM, so quote badges sit on the
        // bottom and all others on the baseline.
        int align = 1;
        switch (ct) {
            case QUOTE:
                if (decoratedFeed.isLocked()) {
                    // Each cached badge is recolored in place before being copied, so it carries
                    // the color of the latest call.
                    if (outgoingQuoteBadge == null) {
                        outgoingQuoteBadge = loadBadgeDrawable(R.drawable.ic_quote_badge);
                    }
                    drawable = outgoingQuoteBadge;
                    if (badgeColor != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xFF000000, badgeColor));
                    }
                } else {
                    if (incomingQuoteBadge == null) {
                        incomingQuoteBadge = loadBadgeDrawable(R.drawable.ic_quote_badge);
                    }
                    drawable = incomingQuoteBadge;
                    if (badgeColor != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xFF000000, badgeColor));
                    }
                }
                align = 0;
                break;
            case FILE:
                Feed feed = decoratedFeed.getFeed();
                SignatureFile file = feed.getSignatureFile();
                // A signature completed by others gets a new, uncached file icon with the branding
                // filter.
                if (feed.getType() == 1200 && file != null && file.getStatus() == 30 && !feed.isFeedSelfSign()) {
                    drawable = loadBadgeDrawable(R.drawable.ic_chat_file);
                    drawable.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
                } else if (decoratedFeed.isLocked()) {
                    if (outgoingFileBadge == null) {
                        outgoingFileBadge = loadBadgeDrawable(R.drawable.ic_chat_file);
                    }
                    drawable = outgoingFileBadge;
                    if (badgeColor != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xFF000000, badgeColor));
                    }
                } else {
                    if (incomingFileBadge == null) {
                        incomingFileBadge = loadBadgeDrawable(R.drawable.ic_chat_file);
                    }
                    drawable = incomingFileBadge;
                    if (badgeColor != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xFF000000, badgeColor));
                    }
                }
                break;
            case MEET:
                if (decoratedFeed.isLocked()) {
                    if (outgoingMeetBadge == null) {
                        outgoingMeetBadge = loadBadgeDrawable(R.drawable.ic_chat_meet);
                    }
                    drawable = outgoingMeetBadge;
                    if (badgeColor != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xFF000000, badgeColor));
                    }
                } else {
                    if (incomingMeetBadge == null) {
                        incomingMeetBadge = loadBadgeDrawable(R.drawable.ic_chat_meet);
                    }
                    drawable = incomingMeetBadge;
                    if (badgeColor != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xFF000000, badgeColor));
                    }
                }
                break;
            case TODO:
                if (decoratedFeed.isLocked()) {
                    if (outgoingTodoBadge == null) {
                        outgoingTodoBadge = loadBadgeDrawable(R.drawable.ic_chat_to_do);
                    }
                    drawable = outgoingTodoBadge;
                    if (badgeColor != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xFF000000, badgeColor));
                    }
                } else {
                    if (incomingTodoBadge == null) {
                        incomingTodoBadge = loadBadgeDrawable(R.drawable.ic_chat_to_do);
                    }
                    drawable = incomingTodoBadge;
                    if (badgeColor != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xFF000000, badgeColor));
                    }
                }
                break;
            case TRANSACTION:
                if (decoratedFeed.isLocked()) {
                    if (outgoingTransactionBadge == null) {
                        // Locked transaction badges are cached in outgoingTransactionBadge and
                        // unlocked ones in incomingTransactionBadge. Both use the file icon.
                        outgoingTransactionBadge = loadBadgeDrawable(R.drawable.ic_chat_file);
                    }
                    drawable = outgoingTransactionBadge;
                    if (badgeColor != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xFF000000, badgeColor));
                    }
                } else {
                    if (incomingTransactionBadge == null) {
                        incomingTransactionBadge = loadBadgeDrawable(R.drawable.ic_chat_file);
                    }
                    drawable = incomingTransactionBadge;
                    if (badgeColor != 0) {
                        drawable.setColorFilter(new LightingColorFilter(0xFF000000, badgeColor));
                    }
                }
                break;
        }
        if (drawable == null) {
            return null;
        }
        // The span gets its own mutable drawable, created from the cached badge's state and given
        // the same bounds. When no badge was chosen, null is returned.
        Drawable spanDrawable = drawable.getConstantState().newDrawable(adapterContext.getResources()).mutate();
        spanDrawable.setBounds(drawable.getBounds());
        return new ImageSpan(spanDrawable, align);
    }


    /**
     * Decodes the resource with the adapter's resources and bounds it at its intrinsic size,
     * clamping negative sizes to 0.
     */
    private BitmapDrawable loadBadgeDrawable(int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(adapterContext.getResources(), resId);
        BitmapDrawable drawable = new BitmapDrawable(adapterContext.getResources(), bitmap);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, width > 0 ? width : 0, height > 0 ? height : 0);
        return drawable;
    }


    /**
     * Locked rows with a board show a read icon colored by the non-self member who accessed the
     * board least recently. Example: members who accessed at 100 and 50, and a message created at
     * 70, give the member at 50; 50 is not after 70, so the icon is grey.
     */
    private void bindReadStatus(ViewHolder viewHolder, DecoratedFeed decoratedFeed) {
        if (!isReadReceiptEnabled()) {
            return;
        }
        Binder binder = decoratedFeed.getFeed().getBoard();
        if (binder != null && decoratedFeed.isLocked()) {
            List<BoardMember> boardMembers = binder.getMembers();
            if (boardMembers != null && boardMembers.size() > 0) {
                for (BoardMember boardMember : boardMembers) {
                    if (!boardMember.isMyself()) {
                        chatEntity = boardMember;
                        break;
                    }
                }

                for (BoardMember boardMember : boardMembers) {
                    // Each later member with an earlier access time replaces the current choice,
                    // which leaves the minimum.
                    if (!boardMember.isMyself() && chatEntity.getAccessedTime() > boardMember.getAccessedTime()) {
                        chatEntity = boardMember;
                    }
                }
            }
            // chatEntity is a field, so a board with no other members keeps the member that a
            // previous row chose.
            if (chatEntity != null && viewHolder.unreadIcon != null) {
                viewHolder.unreadIcon.setVisibility(View.VISIBLE);
                viewHolder.unreadIcon.setImageResource(R.drawable.unread_status);
                if (chatEntity.getAccessedTime() > decoratedFeed.getFeed().getCreatedTime()) {
                    viewHolder.unreadIcon.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
                } else {
                    LightingColorFilter filter = new LightingColorFilter(0xFF000000, SdkDelegate.getColor(R.color.mxGrey60));
                    viewHolder.unreadIcon.setColorFilter(filter);
                }
            }
        }
    }


    /**
     * Refreshes the list only when the event's member is the one the read icons follow.
     */
    public void onBinderEvent(BinderInteractor.BinderEvent event) {
        if (!isReadReceiptEnabled()) {
            return;
        }
        if (chatEntity != null && chatEntity.getId().equals(event.member.getId())) {
            notifyDataSetChanged();
        }
    }


    /**
     * When a config exists it overrides the feature flag, in either direction.
     */
    private boolean isReadReceiptEnabled() {
        boolean isEnabled = FeatureFlags.getInstance().isEnabled(R.bool.enable_read_unread_status);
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
            // Example: an open session with two members and an end time of 0 is two-party; three
            // members, or any end time, is not.
            return members.size() == 2 && session.getEndTime() == 0L;
        }
        return false;
    }


    /**
     * Writes the unsupported-type notice when the row has a rich text view; other rows stay blank.
     */
    private void bindUnsupportedMessage(ViewHolder viewHolder) {
        if (viewHolder.richTextView != null) {
            viewHolder.richTextView.setText(SdkDelegate.getString(R.string.Your_version_of_the_app_doesnt_support_this_message_type_Please_update_to_the_latest_version));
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


    /**
     * Ids are positions, so they change whenever items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Matches getItemViewType's type*2+1 scheme for types 0 to 31.
     */
    @Override
    public int getViewTypeCount() {
        return 64;
    }


    /**
     * Holds one row's views. Fields stay null when the row's layout lacks the view. Several names
     * have no link to their ids: reactionCount holds tv_timer_stamp, dividerView holds
     * pb_chat_sending, anchorView holds tv_actor_name, and transactionIconView holds
     * iv_chat_bookmark.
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
        public ViewGroup thumbnailContainer;
        /**
         * The bubble container, layout_info_container; its background is the GradientDrawable that
         * bindView shapes.
         */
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
        public FlexibleRichTextView richTextView;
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
        // Views that the rows' creation and binding both name this way.
        public TextView subtitleLabel;
        public TextView attachmentLabel;
        public ViewGroup attachmentContainer;
        public MXAvatarImageView avatar;
        public ImageView cancelButton;
        /**
         * The sending progress bar, shown while the feed is not yet a server feed or its picture
         * is not local.
         */
        public ProgressBar dividerView;
        public TextView pageCount;
        public LinearLayout playButtonLayout;
        public TextView replyTitle;
        public ImageView videoPlayButton;
    }


    /**
     * Actions reported to OnItemActionListener. Which view and extra accompany each one depends on
     * the call site that reports it.
     */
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
}
