package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Todo3;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.PositionComment;
import com.belrazo.binder.model.entity.ReferenceFiles;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.Workflow;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.CommentFormatter;
import com.belrazo.binder.ui.util.EntityNameUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.SpannableUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.util.List;
import java.util.regex.Pattern;

// Binds the views of a feed row for each content type, and the helpers that fill the quote, todo,
// flow, meeting, transaction and signature parts of a row.
public class FeedAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG;

    public static Pattern pattern;

    private BitmapDrawable cachedDrawable4;

    private OnItemActionListener listener;

    private int highlightColor = 0;
    private int highlightPosition = 0;

    private int mFirstPosition = 0;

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

    private Context context2;
    private ChatConfig chatConfig;

    /**
     * Selects the badge span that createBadgeSpan puts over a marker in the text.
     */
    enum ContentType {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    }

    /**
     * Receives row actions with the feed, the view the action came from and an extra object tied
     * to the action.
     */
    public interface OnItemActionListener {
        void onItemAction(FeedAction action, DecoratedFeed feed, View anchor, Object object);
    }

    /**
     * Hides every optional part first because holders are recycled, so a row never keeps the
     * badge, quote, pin, sign box or labels of the row bound before it. It then picks a binder by
     * feed type. Unlisted types, and a missing flow, leave the row reset only.
     */
    private void resetViews(ViewHolder holder, DecoratedFeed feed, Context context) {
        holder.badgeView.setVisibility(View.GONE);
        holder.attachmentContainer2.setVisibility(View.GONE);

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
            // The background is restored here because bindTransactionFile clears it to null;
            // without this, later rows reusing the holder would lose it.
            holder.signContainer.setBackgroundDrawable(SdkDelegate.getDrawable(R.drawable.reply_feed_page_container_bg));
        }

        if (holder.commentView != null) {
            holder.commentView.setEllipsize(TextUtils.TruncateAt.END);
        }

        if (holder.actionLabel != null) {
            holder.actionLabel.setVisibility(View.GONE);
        }

        if (holder.commentPreview != null) {
            holder.commentPreview.setVisibility(View.GONE);
        }

        Feed feedEntity = feed.getFeed();
        switch (feedEntity.getType()) {
            case 102:
                Feed2 flow = feedEntity.getFlow();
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
            case 260:
                // Type 260 is bound only for a position comment reply. Any other 260 feed keeps
                // the reset state.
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
            // Both codes share one binder.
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
            // Both codes share one binder.
            case 722:
                bindFlowFileWithTodo(holder, feed, context);
                break;
            case 724:
                bindNoteWithTodo(holder, feed, context);
                break;
            case 726:
                bindSignatureWithTodo(holder, feed, context);
                break;
            default:
                break;
        }
    }

    private void bindAudioWithAttachment(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindAudioFile(holder, feed, context);
        bindSecondaryAttachment(holder, feed);
    }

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
     * Shows the flow name with its completed state. An empty name leaves the label unset.
     */
    private void bindQuoteText(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        Feed feedEntity = feed.getFeed();
        Feed2 flow = feedEntity.getFlow();
        if (flow == null) {
            return;
        }

        String text = flow.getName();
        if (!TextUtils.isEmpty(text)) {
            bindTodoLabel(feed, holder, text, flow.isCompleted(), context);
        }
    }

    private void bindAudioFile(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        Feed feedEntity = feed.getFeed();
        Feed2 flow = feedEntity.getFlow();
        if (flow == null) {
            return;
        }

        Entity obj = flow.getBaseObject();
        if (obj instanceof FeedItem) {
            FeedItem comment = (FeedItem) obj;
            if (comment.hasMedia()) {
                // A comment with media shows a bracketed audio label instead of its text.
                setCommentText(holder, "[" + SdkDelegate.getString(R.string.audio) + "]", false);
            } else {
                setCommentText(holder, comment.getText(), false);
            }
        }
    }

    /**
     * Quotes the board comment of the feed. bindSecondaryAttachment quotes the flow comment
     * instead.
     */
    private void bindPrimaryAttachment(ViewHolder holder, DecoratedFeed feed) {
        if (feed == null) {
            return;
        }

        Feed feedEntity = feed.getFeed();
        bindQuoteSpan(holder, feed, feedEntity.getBoardComment());
    }

    private void bindSecondaryAttachment(ViewHolder holder, DecoratedFeed feed) {
        if (feed == null) {
            return;
        }

        Feed feedEntity = feed.getFeed();
        bindQuoteSpan(holder, feed, feedEntity.getFlowComment());
    }

    /**
     * A null comment leaves the quote parts hidden. A media comment shows the badge and binds the
     * flow view. Any other comment is shown as quoted text in fileSizeLabel.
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
            String text = remark + CommentFormatter.format(comment);
            SpannableStringBuilder sbQuote = new SpannableStringBuilder(text);
            // The span covers only the "[QUOTE]" marker, which always starts the text, so with its
            // 7 characters the range is 0 to 7. The formatted comment after it stays plain text.
            sbQuote.setSpan(createBadgeSpan(feed, ContentType.QUOTE), text.indexOf(remark), text.indexOf(remark) + remark.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (holder.fileSizeLabel != null) {//show quote as a text
                holder.fileSizeLabel.setVisibility(View.VISIBLE);
                // Modified comments go through SpannableUtils.toSpannable before display. The link
                // spans below are still taken from the unconverted builder.
                if (comment.isModified()) {
                    holder.fileSizeLabel.setText(SpannableUtils.toSpannable(sbQuote));
                } else {
                    holder.fileSizeLabel.setText(sbQuote);
                }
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
            int labelColor = 0;
            int drawableColor = 0;
            // Locked feeds and open feeds take separate color sets. Within each set, a deleted
            // attachment gets a different label color from a live one.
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
            // Only the first reference file is shown. A null or empty list, or a null first entry,
            // leaves the attachment container hidden by the reset.
            if (files != null && !files.isEmpty()) {
                Entity entity = files.get(0);
                if (entity != null) {
                    String name = EntityNameUtils.getDisplayName(entity);
                    // A file with no display name falls back to the type name of its first page.
                    if (TextUtils.isEmpty(name) && entity instanceof Document2) {
                        Page2 page = ((Document2) entity).getFirstPage();
                        name = EntityNameUtils.getTypeName(page);
                    }
                    holder.attachmentContainer2.setVisibility(View.VISIBLE);
                    holder.attachmentLabel.setText(name);
                }
            }

            if (isDeletedAttachment) {
                holder.actionLabel.setVisibility(View.VISIBLE);
                // A color of 0 means the matching color field was never set, so a fallback is
                // used: grey for a deleted attachment, the branding color otherwise.
                if (labelColor == 0) labelColor = SdkDelegate.getColor(R.color.mxGrey20);
                holder.attachmentLabel.setTextColor(labelColor);
            } else {
                holder.actionLabel.setVisibility(View.GONE);
                if (labelColor == 0) labelColor = BrandingManager.getInstance().getBrandingColor();
                holder.attachmentLabel.setTextColor(labelColor);
            }
            // A drawable color of 0 leaves the icon untouched. When a color is set, the activated
            // state tracks whether the reference still exists.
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
     * The base object may be a file or a single page. In both cases the shown name is the name of
     * the file. If it is neither, the name stays empty.
     */
    private void bindFlowFile(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        Feed feedEntity = feed.getFeed();
        Feed2 flow = feedEntity.getFlow();
        if (flow == null) {
            return;
        }

        Entity obj = flow.getBaseObject();

        Document2 document = null;
        Page2 page = null;
        Member creator = null;

        String fileName = "";
        if (obj instanceof Document2) {
            document = (Document2) obj;
            page = document.getFirstPage();
            fileName = document.getName();
        } else if (obj instanceof Page2) {
            page = (Page2) obj;
            document = page.getDocument();
            fileName = document.getName();
        }
        if (page != null) {
            creator = page.getCreator();
        }
        // A page with no creator falls back to the resource of the original attachment of the
        // file.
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
            // The uploader line is shown only when a member name is found.
            holder.fileNameLabel.setVisibility(TextUtils.isEmpty(memberName) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(memberName)) {
                holder.fileNameLabel.setText(SdkDelegate.getFormattedString(R.string.Uploaded_by_, new Object[]{memberName}));
            }
        }

        bindAttachment(holder, document, page, true);
    }

    private void bindMeetingItem(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindMeetingTag(holder, feed, context);
        bindPrimaryAttachment(holder, feed);
    }

    private void bindMeetingWithTodo(ViewHolder holder, DecoratedFeed feed, Context context) {
        bindMeetingTag(holder, feed, context);
        bindTodoAttachment(holder, feed, context);
    }

    private void bindMeetingTag(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }
        Feed feedEntity = feed.getFeed();

        Feed2 flow = feedEntity.getFlow();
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
        // An empty meeting name leaves the comment view unchanged.
        String text = meet.getDisplayName();
        if (!TextUtils.isEmpty(text)) {
            // Newlines are removed so the meeting name appears as one line after the badge.
            text = text.replaceAll("\n", "");
            String prefix = "[ICONTAG]";
            text = prefix + " " + text;

            SpannableString spannable = new SpannableString(text);
            // The span covers only the "[ICONTAG]" marker at the start, 0 to 9 for its 9
            // characters. The space and the meeting name follow it uncovered.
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

    private void bindTransactionFile(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        Feed feedEntity = feed.getFeed();
        Feed2 flow = feedEntity.getFlow();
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

        // Transactions reuse the sign container without its background and the pin icon as their
        // logo. resetViews hides both and restores the background for the next row.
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

    private void bindSignatureFile(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        Feed feedEntity = feed.getFeed();
        Feed2 flow = feedEntity.getFlow();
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

        Document2 document = (Document2) entity;
        Page2 page = document.getFirstPage();
        BoardMember creator = signatureFile.getCreatorActor();

        if (holder.fileNameLabel != null) {
            // The creator line is always shown for signatures, even when the creator has no name,
            // unlike the uploader line in bindFlowFile.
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

    private void bindNoteText(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        Feed feedEntity = feed.getFeed();
        Feed2 flow = feedEntity.getFlow();
        if (flow == null) {
            return;
        }

        Todo3 todo = null;
        Entity entity = flow.getBaseObject();
        if (entity instanceof Todo3) {
            todo = (Todo3) entity;
        }
        if (todo == null) {
            return;
        }

        String text = todo.getName();
        if (!TextUtils.isEmpty(text)) {
            bindTodoLabel(feed, holder, text, todo.isCompleted(), context);
        }
    }

    private void bindCommentItem(ViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }

        Feed feedEntity = feed.getFeed();

        Feed2 flow = feedEntity.getFlow();
        if (flow == null) {
            return;
        }

        Entity obj = flow.getBaseObject();

        if (obj instanceof PositionComment) {
            PositionComment comment = (PositionComment) obj;

            Page2 page = comment.getPage();
            String text = CommentFormatter.format(comment);

            if (!TextUtils.isEmpty(text)) {
                setCommentText(holder, text, true);
            }

            // The position preview is bound only while its page exists and is not deleted.
            // Otherwise only the comment text is shown.
            if (null != page && !page.isDeleted()) {
                bindPositionPreview(holder, page, comment, feed);
            } else {
                Log.w(TAG, "setFlowBaseFile: the page that position comment based on is deleted!");
            }
        }
    }
}
