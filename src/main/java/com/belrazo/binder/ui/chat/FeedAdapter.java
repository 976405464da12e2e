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

public class FeedAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed>
        implements View.OnClickListener, View.OnLongClickListener {

    public interface OnItemActionListener {

        void onItemAction(FeedAction action, DecoratedFeed item, View view, Object obj);
    }

    private static final String TAG = "h";

    /**
     * Matches the SDK scheme followed by "://" and everything up to the next whitespace. For
     * example, in "<scheme>://a/b c" the match stops before " c".
     */
    public static Pattern pattern = Pattern.compile(String.format("%s://\\S*", SDKConstant.scheme));

    private ColorFilter grayFilter;

    private ColorFilter grayFilter2;

    /**
     * The color is resolved once, when the class loads, and this single span instance is shared by
     * every use.
     */
    private static final ForegroundColorSpan GREY_SPAN =
            new ForegroundColorSpan(SdkDelegate.getColor(R.color.mxGrey60));

    private int highlightColor = 0;

    private int highlightPosition = 0;

    private int messageTextColor = 0;

    private int iconColor = 0;

    private int activityTintColor = 0;

    private int outgoingNameColor = 0;

    private int attachmentColor = 0;

    private int iconColor2 = 0;

    private int accentColor = 0;

    private int defaultColor = 0;

    private int incomingLinkColor = 0;

    private int defaultIconColor = 0;

    private int activityDoneColor = 0;

    private int activityOpenColor = 0;

    private int incomingMetaColor = 0;

    private int dimColor = 0;

    private int detailColor = 0;

    private int dateTextColor = 0;

    private int actorNameColor = 0;

    private BoardMember chatEntity;

    private Bitmap mPlaceholderBitmap;

    private Bitmap avatarBitmap;

    private Bitmap defaultBitmap;

    private BitmapDrawable cachedDrawable1, cachedDrawable2, cachedDrawable3, cachedDrawable4,
            cachedDrawable5, cachedDrawable6, cachedDrawable7, cachedDrawable8, cachedDrawable9;

    private BitmapDrawable backgroundDrawable;

    private OnItemActionListener listener;

    private Context context2;

    protected FeedCallback feedSource;

    private List<Boolean> dateHeaderFlags;

    private Bitmap placeholderBitmap;

    HashMap<String, AsyncTask> pendingTasks = new HashMap<>();

    protected ChatControllerImpl chatController;

    private ChatConfig chatConfig;

    private int mFirstPosition = 0;

    /**
     * Copies chat config colors into fields. A field left at 0 means no color was configured, and
     * later code checks for 0 before applying it.
     */
    private void loadColorsFromConfig() {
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

            // mFirstPosition holds the outgoing text color here, not a position, and grayFilter is
            // built from it below.
            mFirstPosition = chatConfig.getOutgoingChatMessageTextColor();
            messageTextColor = chatConfig.getOutgoingChatMessageTextColor();
            iconColor = chatConfig.getOutgoingChatMessageTextColor();
            activityTintColor = chatConfig.getOutgoingChatMessageTextColor();
            outgoingNameColor = chatConfig.getOutgoingChatMessageTextColor();
            attachmentColor = chatConfig.getOutgoingChatMessageTextColor();
            iconColor2 = chatConfig.getOutgoingChatMessageTextColor();
            accentColor = chatConfig.getOutgoingChatMessageBackgroundColor();

            if (mFirstPosition != 0) {
                // LightingColorFilter multiplies RGB by the first color and then adds the second.
                // A multiplier of 0xFF000000 has zero RGB factors, so every pixel takes the
                // configured color's RGB and keeps its own alpha.
                grayFilter = new LightingColorFilter(0xFF000000, mFirstPosition);
            }

            if (defaultColor != 0) {
                grayFilter2 = new LightingColorFilter(0xFF000000, defaultColor);
            }
        }

        //Check feature flag: custom outgoing message text color

        if (FeatureFlags.getInstance()
                .isEnabled(R.bool.enable_chat_feed_outgoing_text_color_config)) {
            // This runs after the config block, so when the flag is on the resource color replaces
            // the config's outgoing text color in these fields. grayFilter was built earlier from
            // the config value and is not rebuilt here.
            mFirstPosition = SdkDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
            messageTextColor = SdkDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
            iconColor = SdkDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
            activityTintColor = SdkDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
            outgoingNameColor = SdkDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
            attachmentColor = SdkDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
            iconColor2 = SdkDelegate.getColor(R.color.mx_chat_feed_outgoing_text_color);
        }
    }

    /**
     * Bubble colors are recomputed on every data change. A non-zero config accent overrides the
     * resource color, and highlightPosition changes only when the config gives an incoming
     * background.
     */
    @Override public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (feedSource.isEnabled()) {
            highlightColor = SdkDelegate.getColor(R.color.mx_chat_feed_external_bg);
        } else {
            highlightColor = SdkDelegate.getColor(R.color.mx_chat_feed_to_bg);
        }

        if (accentColor != 0) {
            highlightColor = accentColor;
        }

        if (detailColor != 0) {
            highlightPosition = detailColor;
        }
    }

    /**
     * Config colors are loaded only when a controller is registered under feedSource's tag with
     * the key "ChatController". Otherwise every color field stays 0.
     */
    public FeedAdapter(Context context, FeedCallback feedSource) {
        super(context);

        context2 = context;

        this.feedSource = feedSource;

        dateHeaderFlags = new ArrayList<>();

        if (feedSource != null) {
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance()
                    .getObject(feedSource.getTag(), "ChatController");
            if (chatController != null) {
                chatConfig = chatController.getChatConfig();
                loadColorsFromConfig();
            }
        }
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * Walks from the second-to-last item toward the first, inserting each flag at the front, then
     * puts true at the front. The list ends with getCount() entries, index 0 is always true, and
     * an empty adapter leaves it empty.
     */
    public void updateDateHeaders() {
        dateHeaderFlags.clear();

        Feed lastFeed = null;
        long lastTime = Long.MAX_VALUE;

        if (getCount() > 0) {
            lastFeed = getItem(getCount() - 1).getFeed();
            if (lastFeed != null) {
                lastTime = lastFeed.getTimestamp();
            }

            for (int position = getCount() - 2; position >= 0; position--) {
                DecoratedFeed srcItem = getItem(position);

                Feed feed = srcItem.getFeed();
                if (feed != null && srcItem != null) {
                    // Items of kind 16 or 14 always get true and do not move lastTime. An item
                    // with no feed gets false.
                    if (srcItem.getType() == 16) {
                        dateHeaderFlags.add(0, true);
                    } else if (srcItem.getType() == 14) {
                        dateHeaderFlags.add(0, true);
                    } else {
                        long time = feed.getTimestamp();
                        if (TimeUtils.isSameDay(lastTime, time)) {
                            dateHeaderFlags.add(0, false);
                        } else {
                            dateHeaderFlags.add(0, true);
                            // lastTime moves only when a new day starts, so each item is compared
                            // with the latest item that opened a day, not with its neighbour.
                            lastTime = time;
                        }
                    }
                } else {
                    dateHeaderFlags.add(0, false);
                }
            }
            // 第一个 Item 要显示分割线
            dateHeaderFlags.add(0, true);
        }
    }

    /**
     * Gives each item kind two view types, selected by the lock or pending-signature flag. For
     * example, kind 5 gives 10 when locked and 11 when not, kind 16 always gives 32, and kind 31
     * gives 62 or 63. A null item returns -1.
     */
    @Override public int getItemViewType(int position) {
        int type;
        DecoratedFeed srcItem = getItem(position);
        if (srcItem == null) {
            return -1;
        }
        int type2;
        if (srcItem.getType() == 16) {
            type = 0;
        } else if (srcItem.getType() == 30) {
            type = (isPendingSignature(srcItem) ? 0 : 1);
        } else {
            type = srcItem.isLocked() ? 0 : 1;  // even|odd
        }

        // Each item type owns two view types
        type2 = srcItem.getType() * 2 + type;
        return type2;
    }


    @Override protected void bindView(View view, Context context, int position) {
        boolean changed = false;

        // holder is used without a null check, so every row view must carry a ViewHolder under
        // tag_key_2. bg may be null, and the corner code below then does nothing.
        final ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_key_2);

        GradientDrawable bg = (GradientDrawable) view.getTag(R.id.tag_key_1);

        DecoratedFeed srcItem = getItem(position);
        if (srcItem == null) {
            return;
        }

        // Rows are recycled, so each child's tag is pointed at the current item on every bind. A
        // handler that reads a child's tag then gets this row's item.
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

        if(holder.messageText != null) {
            holder.messageText.setTag(srcItem);
        }

        if(holder.attachmentContainer2 != null) {
            holder.attachmentContainer2.setTag(srcItem);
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

        bindDate(holder, position, srcItem.getFeed());
        bindAvatar(holder, srcItem);
        bindExternalIndicator(holder, srcItem);
        bindTimestamp(holder, srcItem);
        bindReadStatus(holder, srcItem);
        bindPinned(holder, srcItem);

        // changed marks item kinds whose header pieces (signContainer, pinIcon) get top corners
        // that match the bubble below.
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
                bindDefaultText(holder, srcItem, context);
                changed = true;
                break;
            case 6:
                bindPin(holder, srcItem, context);
                break;
            case 7:
                bindVCard(holder, srcItem, context);
                changed = true;
                break;
            case 8:
            case 12:
                bindFile(holder, srcItem, context);
                changed = true;
                break;
            case 9:
                bindDetails(holder, srcItem, context);
                break;
            case 10:
                bindNote(holder, srcItem, context);
                changed = true;
                break;
            case 11:
                bindFlowItem(holder, srcItem, context);
                break;
            case 14:
                bindPositionComment(holder, srcItem);
                break;
            case 15:
                bindMembers(holder, srcItem);
                break;
            case 17:
                bindTitle(holder, srcItem, context);
                break;
            case 18:
                bindBookmark(holder, srcItem, context);
                break;
            case 19:
                bindNoteUpdate(holder, srcItem);
                break;
            case 22:
                bindSignatureStatus(holder, srcItem);
                break;
            case 24:
                bindAudioItem(holder, srcItem, context);
                break;
            case 25:
                bindActivity(holder, srcItem, context);
                break;
            case 26:
                refreshItem(holder, srcItem);
                break;
            case 27:
                bindTodoItem(holder, srcItem, context);
                break;
            case 28:
                bindPage(holder, srcItem, context);
                changed = true;
                break;
            case 29:
                bindDetails2(holder, srcItem, context);
                break;
            case 30:
                bindMissedCall(holder, srcItem);
                break;
            case 31:
                bindTransaction(holder,srcItem);
                break;
            default:
                showUnsupportedMessage(holder);
                break;
        }

        final Resources res = context2.getResources();
        float radius = res.getDimension(R.dimen.chat_bubble_radius);
        // radius1: left corners of the header, radius2: right corners of the header
        float radius1 = 0, radius2 = 0;
        float[] radii;

        // setCornerRadii takes x and y for top-left, top-right, bottom-right and bottom-left, in
        // that order.
        if (bg != null) {
            // For locked rows, no divider on either side rounds only the left corners. A divider
            // before rounds all corners except bottom-right. A divider only after rounds all
            // corners except top-right.
            if (srcItem.isLocked()) {
                bg.setColor(highlightColor);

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
                // Unlocked rows mirror this. No divider on either side rounds only the right
                // corners. A divider before leaves bottom-left square, and a divider only after
                // leaves top-left square. The color is set only when the config supplied one.
                if (highlightPosition != 0) {
                    bg.setColor(highlightPosition);
                }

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

        if (changed) {
            if (holder.signContainer != null && holder.signContainer.getBackground() != null) {
                GradientDrawable bg2 = (GradientDrawable) holder.signContainer.getBackground();
                // Top corners follow radius1 (left) and radius2 (right), and the bottom stays
                // square. For example, an unlocked row with no dividers gives {0,0,r,r,0,0,0,0},
                // so only top-right is rounded.
                radii = new float[] { radius1, radius1, radius2, radius2, 0, 0, 0, 0 };
                bg2.setCornerRadii(radii);
            }
            if (holder.pinIcon != null) {
                ((RoundImageView) holder.pinIcon).setRadii(radius1, radius2, 0, 0);
            }
        }
        if (srcItem.getType() == 29 && holder.dateHeader != null &&
                holder.dateHeader.getBackground() != null) {
            // A new drawable replaces the header background on each bind. It is filled with the
            // branding color and uses the same top corners as above.
            GradientDrawable bg2 = new GradientDrawable();
            int color =
                    BrandingManager.getInstance().getBrandingColor();
            bg2.setColor(color);
            float[] radii2 = { radius1, radius1, radius2, radius2, 0, 0, 0, 0 };
            bg2.setCornerRadii(radii2);
            holder.dateHeader.setBackgroundDrawable(bg2);
        }
    }

    static enum ContentType {
        QUOTE, FILE, MEET, TODO, TRANSACTION
    }

    /**
     * The layout for item kind 31 must supply badgeView, attachmentContainer2 and fileSizeLabel,
     * because they are used without a null check. fileSizeLabel starts hidden and is shown only
     * when a feed type below produces a status line.
     */
    private void bindTransaction(ViewHolder holder, DecoratedFeed srcItem) {

        holder.badgeView.setVisibility(View.GONE);
        holder.attachmentContainer2.setVisibility(View.GONE);
        holder.fileSizeLabel.setVisibility(View.GONE);

        if (holder.dividerView != null) {
            if (srcItem.getFeed().isServerFeed()) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }

        Workflow transaction = srcItem.getFeed().getTransaction();
        if (holder.fileNameLabel != null) {
            holder.fileNameLabel.setVisibility(transaction != null ? View.VISIBLE : View.GONE);
            if (transaction != null) {
                String name = NameUtils.getDisplayName(transaction.getCreator());
                holder.fileNameLabel.setText(
                        SdkDelegate.getString(R.string.Created_by_, new Object[] { name }));
            }
        }

        if (holder.signContainer != null) {
            holder.signContainer.setVisibility(View.VISIBLE);
            // With no background, the corner update in bindView skips this container, because that
            // update runs only when a background exists.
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
            case 1222:
                if (transaction != null) {
                    bindTransactionTitle(holder, srcItem, transaction);
                    List<Workflow.Step> steps = feed.getTransactionSteps();
                    // Lists each step assignee as "@name". When the transaction is not in
                    // progress, or steps is null, the display status is shown instead.
                    if (feed.isTransactionInProgress() && steps != null) {

                        String[] names = new String[steps.size()];
                        int index = 0;
                        for (Workflow.Step step : steps) {
                            names[index] =
                                    String.format("@%s", NameUtils.getDisplayName(step.getAssignee
                                            ()));
                            index++;
                        }

                        String text = "[QUOTE]" + SdkDelegate.getString(R.string
                                .Main_Chat_Transaction_Action_Required, new Object[] { org.apache
                                .commons.d.g.a(names, " ") });
                        SpannableStringBuilder ssb = new SpannableStringBuilder(text);

                        // "[QUOTE]" is prepended, so indexOf finds it at 0. The badge span covers
                        // characters 0 to 7, exactly the placeholder.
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
                        // A null display status leaves the label hidden. optString returns "" when
                        // "text" is absent.
                        if (response != null) {
                            String text2 = "[QUOTE]" + SdkDelegate.getString(R.string.Transaction_Updated,
                                            new Object[] { response.optString("text") });
                            SpannableStringBuilder ssb = new SpannableStringBuilder(text2);
                            ssb.setSpan(createBadgeSpan(srcItem, ContentType.QUOTE),
                                    text2.indexOf("[QUOTE]"),
                                    text2.indexOf("[QUOTE]") + "[QUOTE]".length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (holder.fileSizeLabel != null) {
                                holder.fileSizeLabel.setVisibility(View.VISIBLE);
                                holder.fileSizeLabel.setText(ssb);
                            }
                        }
                    }
                }
                break;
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

    private void bindTransactionTitle(ViewHolder holder, DecoratedFeed srcItem, Workflow transaction) {

        if (holder.commentView != null) {
            holder.commentView.setVisibility(View.VISIBLE);
            String subtitle = transaction.getTitle();
            // Setting "" clears text left by a recycled row when the title is null or empty.
            if (!TextUtils.isEmpty(subtitle)) {
                holder.commentView.setText(subtitle);
            } else {
                holder.commentView.setText("");
            }
        }

    }

}
