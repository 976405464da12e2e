package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.core.MeetFeatures;
import com.belrazo.binder.model.api.FileHelper;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Feed2;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.PositionComment;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.page.signature.SignatureUtils;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderItemUtils;
import com.belrazo.binder.ui.util.FeedMessageUtils;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.util.List;

// Helpers that bind feed items to their row views: colour and filter application,
// signature and avatar binding, attachment and page preview binding, and date headers.
public class FeedAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed>
        implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = FeedAdapter.class.getSimpleName();

    private ColorFilter grayFilter;
    private ColorFilter grayFilter2;
    private Bitmap avatarBitmap;

    private Bitmap defaultBitmap;
    private BitmapDrawable cachedDrawable1;
    private BitmapDrawable cachedDrawable2;
    private int highlightColor = 0;
    private int highlightPosition = 0;
    private int mFirstPosition = 0;
    private int messageTextColor = 0;
    private int iconColor = 0;
    private int outgoingNameColor = 0;
    private int iconColor2 = 0;
    private int defaultColor = 0;
    private int incomingLinkColor = 0;
    private int defaultIconColor = 0;
    private int activityOpenColor = 0;
    private int dimColor = 0;
    private int dateTextColor = 0;
    private Context context2;
    private List<Boolean> dateHeaderFlags;
    private ChatConfig chatConfig;

    enum ContentType {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    }

    /**
     * Outbound items (isLocked) use the messageTextColor/iconColor pair and inbound items use the
     * incomingLinkColor/defaultIconColor pair. A colour of 0 counts as unset, so the view keeps
     * its current colour instead of being painted transparent.
     */
    private void applyTextColors2(DecoratedFeed item, ViewHolder holder) {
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
            applyLinkTextColors(item, holder.flowView);
        }

        // fileSizeLabel always gets link colours, with or without a flowView; applyLinkTextColors
        // ignores a null view.
        applyLinkTextColors(item, holder.fileSizeLabel);
    }

    /**
     * Only icon views get the filter. With no filter for the item's direction, the method returns
     * and the icons keep their previous filter.
     */
    private void applyColorFilters(DecoratedFeed item, ViewHolder holder) {
        if (item == null) return;
        boolean isOutbound = item.isLocked();
        ColorFilter colorFilter = isOutbound ? grayFilter : grayFilter2;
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
     * Missed-call text shows the meet end time. The placeholder click listener is set only for
     * items isPendingSignature accepts.
     */
    private void bindMissedCall(ViewHolder holder, DecoratedFeed item) {
        if (holder.actionLabel != null) {
            final String plainText = SdkDelegate.getString(R.string.Miss_Call_AT_TIME, TimeUtils.formatTime(item.getFeed().getMeetEndedTime()));
            holder.actionLabel.setText(plainText);
        }

        if (holder.placeholder != null && isPendingSignature(item))
            holder.placeholder.setOnClickListener(this);
    }

    /**
     * The "[TAGICON] " marker is replaced in the text by a file badge span. Newlines are removed
     * from the note name so the line stays single.
     */
    private void bindNoteUpdate(ViewHolder holder, DecoratedFeed item) {
        String fileName = "[TAGICON] " + FeedMessageUtils.getNoteName(item.getFeed());
        fileName = fileName.replaceAll("\n", "");
        String plainText;
        plainText = SdkDelegate.getString(R.string.Updated_a_note_, fileName);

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
        // The badge span covers exactly the marker text, found again in the formatted string
        // rather than in the name.
        builderJustImage.setSpan(createBadgeSpan(item, ContentType.FILE),
                plainText.indexOf("[TAGICON]"),
                plainText.indexOf("[TAGICON]") + "[TAGICON]".length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span ends at length minus the name length, so it colours everything before the name
        // only when the formatted string ends with the name. For example, a 30-character text with
        // a 15-character "[TAGICON] name" colours characters 0 to 15. A zero colour falls back to
        // mxGrey40.
        builderJustImage.setSpan(new ForegroundColorSpan(fileNameColor == 0 ? SdkDelegate.getColor(R.color.mxGrey40) : fileNameColor),
                0,
                builderJustImage.length() - fileName.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.dateHeader.setText(builderJustImage);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.dateHeader.setLayoutParams(layoutParams);
        // A zero direction colour falls back to mxGrey60 for the rest of the text.
        holder.dateHeader.setTextColor(color == 0 ? context2.getResources().getColor(R.color.mxGrey60) : color);
    }

    /**
     * Builds the signature status line for type 1200 feeds from the signature file status. 20
     * means a file to sign was created. 30 means signed when the feed is self-signed, otherwise
     * signing completed. 40 means declined. 0 shows "signed" only if the signee has signed.
     */
    private void bindSignatureStatus(ViewHolder holder, DecoratedFeed item) {
        Feed feed = item.getFeed();
        String plainText = "";
        SignatureFile signatureFile = feed.getSignatureFile();
        String fileName = SignatureUtils.getFileName(feed);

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

        // The attachment icons are refreshed only for a created file or a self-signed one. Every
        // other case passes null to updateAttachmentIcons.
        boolean shouldUpdateIcon = false;
        if (feed.getType() == 1200) {
            shouldUpdateIcon = true;
            switch (signatureFile.getStatus()) {
                case 20:
                    plainText = SdkDelegate.getString(R.string.Msg_Create_File_to_Sign, fileName);
                    break;
                case 30:
                    if (feed.isFeedSelfSign()) {
                        plainText = SdkDelegate.getString(R.string.Signed_, fileName);
                    } else {
                        plainText = SdkDelegate.getString(R.string.Signing_completed_, fileName);
                        shouldUpdateIcon = false;
                    }
                    break;
                case 40:
                    plainText = SdkDelegate.getString(R.string.Declined_to_sign_, fileName);
                    shouldUpdateIcon = false;
                    break;
                case 0:
                    if (feed.getSignatureSignee().isSigned()) {
                        plainText = SdkDelegate.getString(R.string.Signed_, fileName);
                    }
                    shouldUpdateIcon = false;
                    break;
                default:
                    shouldUpdateIcon = false;
                    break;
            }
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
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.dateHeader.setLayoutParams(layoutParams);
        holder.dateHeader.setTextColor(color == 0 ? context2.getResources().getColor(R.color.mxGrey60) : color);

        // This runs after the text is set, so both the text and the icons reflect the same status.
        if (shouldUpdateIcon) {
            updateAttachmentIcons(holder, item);
        } else {
            updateAttachmentIcons(holder, null);
        }
    }

    /**
     * Outbound items never show an avatar. Type 10 items use the fixed email avatar instead of a
     * member picture.
     */
    private void bindAvatar(ViewHolder holder, DecoratedFeed item) {
        if (holder.ownerAvatar == null) return;

        if (item.isLocked()) {
            holder.ownerAvatar.setVisibility(View.GONE);
            return;
        }

        // The item is stored on the avatar view before binding, so handlers on the view can reach
        // the item it currently shows.
        holder.ownerAvatar.setTag(item);
        if (item.getType() == 10) {
            holder.ownerAvatar.setAvatarPictureResource(R.drawable.chat_feed_email_avatar);
        } else {
            BoardMember boardMember = item.getFeed().getActor2();
            if (boardMember != null) {
                String userName = boardMember.getAvatarPath();
                holder.ownerAvatar.setAvatar(userName, NameUtils.getMemberInitials(boardMember));
                // With no avatar path, the initials set above stay until the image loader replaces
                // them. The key "objectId/feedId/sequence" is stored on the view before loading,
                // so the load is tied to this feed and actor. For example, it could read
                // "b1/42/7".
                if (TextUtils.isEmpty(userName)) {
                    String key = String.format("%s/%s/%s",
                            item.getFeed().getObjectId(),
                            item.getFeed().getId(),
                            boardMember.getSequence());
                    holder.ownerAvatar.setTag(R.id.glide_image_view_tag, key);
                    ImageLoader.loadAvatar(item, boardMember, holder.ownerAvatar);
                }
            } else {
                // With no actor, the view gets an empty path and initials from a null roster.
                holder.ownerAvatar.setAvatar("", NameUtils.getRosterInitials((SessionRoster)null));
            }

            if (boardMember != null)
                holder.ownerAvatar.setOnlineIndicatorVisible(boardMember.isOnline() && MeetFeatures.canShowParticipantPanel());
        }
        // Whether a visible avatar is shown is decided by the item's position in the list, not by
        // the item alone.
        holder.ownerAvatar.setVisibility(shouldShowAvatar(getItemPosition(item)) ? View.VISIBLE : View.GONE);
    }

    /**
     * Show external indicator
     */
    private void bindExternalIndicator(ViewHolder holder, DecoratedFeed item) {
        if (holder.flowIcon == null) return;

        if (item.isLocked() || item.getType() == 10) {
            holder.flowIcon.setVisibility(View.GONE);
        } else {
            BoardMember boardMember = item.getFeed().getActor2();
            if (shouldShowAvatar(getItemPosition(item)) &&
                    FeatureFlags.getInstance().getBoolean(R.bool.enable_chat_external_indicator) &&
                    MyProfileInteractorImpl.getInstance().isLocked() &&
                    !boardMember.getUrl().equals(MyProfileInteractorImpl.getInstance().getUrl())) {
                holder.flowIcon.setVisibility(View.VISIBLE);
            } else {
                holder.flowIcon.setVisibility(View.GONE);
            }
        }
    }

    private void bindPreview(ViewHolder holder, DecoratedFeed item) {
        bindFilePreview(holder, item, false);
    }

    private void bindFilePreview(ViewHolder holder, DecoratedFeed item, boolean autoDownload) {
        Feed feed = item.getFeed();
        Feed2 flow = feed.getFlow();
        int page_min_width = (int) context2.getResources().getDimension(R.dimen.page_min_width);

        if(flow != null && flow.isFlowTodo()) {
            if (holder.signContainer!= null) {
                int width = holder.anchorView.getRealWidth() + NavigationUtils.dpToPx(context2, 40.0F);
                holder.signContainer.setMinimumWidth(width <= page_min_width ? page_min_width : width);
            }
        } else {
            holder.signContainer.setMinimumWidth(page_min_width);
        }

        if (holder.pillView!= null) {
            holder.pillView.setVisibility(View.GONE);
        }

        Page2 thumb = feed.getFirstPage();
        if (holder.sendIcon != null) {
            holder.sendIcon.setVisibility(View.GONE);
        }
        // type 22 takes its pages from the original signature file
        Document2 document;
        if (item.getType() == 22) {
            document = feed.getOriginalSignatureFile();
        } else {
            document = feed.getFile();
        }

        // With no first page, a type icon is shown in a 1.2 × page_min_width by page_min_width
        // box. The image is sized -2, which is WRAP_CONTENT, so the icon keeps its natural size.
        if (thumb == null) {
            holder.signContainer.setMinimumWidth((int) (page_min_width * 1.2));
            holder.signContainer.setMinimumHeight((int) (page_min_width * 1));
            holder.pinIcon.setVisibility(View.VISIBLE);
            // The image tag is cleared to an empty key so the view no longer carries an earlier
            // page's key.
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
            // If the feed has no document, the attached resource's file is used to pick the type
            // icon.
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
            int pageNum = document != null ? document.getPageCount() : 0;
            // The page count pill appears only for documents with more than one page. It was
            // hidden at the start of the method so recycled rows don't keep a stale count.
            if (holder.pillView!= null && pageNum > 1) {
                holder.pillView.setVisibility(View.VISIBLE);
                holder.pillView.setText(SdkDelegate.getString(R.string._Pages, pageNum));
            }
            float scale = ImageUtils.getPreviewScale((int) thumb.getWidth(), (int) thumb.getHeight());

            int iconWidth = (int) (thumb.getWidth() * scale);
            int iconHeight = (int) (thumb.getHeight() * scale);
            int max_width = context2.getResources().getDimensionPixelSize(R.dimen.chat_page_max_width_h);

            // A zero scaled size falls back to a max_width square. Otherwise the longer side is
            // clamped to max_width and the other side keeps the page's aspect ratio. For example,
            // 600x300 with a max of 300 becomes 300x150.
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

            Drawable loadingDrawable = BinderItemUtils.createLoadingDrawable(iconWidth, iconHeight);

            if (autoDownload && thumb.isAutoDownloadable()) {
                // The page loads at once if auto-download is allowed, the page is cached, the size
                // is unknown, or the size is at most 2097152 bytes (2 MiB). Otherwise the send
                // icon is shown instead.
                if (AppUtils.isAutoDownloadAllowed() || thumb.isCached() || thumb.getFileInfo() == null || thumb.getFileInfo().getSize() <= 2097152L) {
                    if (holder.sendIcon!= null)
                        holder.sendIcon.setVisibility(View.GONE);
                    BinderItemUtils.loadPage(thumb, holder.pinIcon, loadingDrawable);
                } else {
                    if (holder.sendIcon!= null) {
                        holder.sendIcon.setVisibility(View.VISIBLE);
                        // The page and its target image view are stored on the send icon, so a
                        // later action on that icon has what it needs to load the page.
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
     * The uploader is found in this order: the feed's first page creator, the document's first
     * page creator, then the document's original resource. An empty display name hides the label.
     */
    private void bindFileUploader(ViewHolder holder, DecoratedFeed item, boolean autoDownload) {
        Feed feed = item.getFeed();
        Page2 thumb = feed.getFirstPage();
        Document2 document = feed.getFile();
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
            String name = NameUtils.getDisplayName(uploader);
            holder.fileNameLabel.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(name)) {
                holder.fileNameLabel.setText(SdkDelegate.getString(R.string.Uploaded_by_, name));
            }
        }

        bindAttachment(holder, document, thumb, autoDownload);
    }

    /**
     * A null or deleted page is logged and skipped, so the preview keeps whatever it showed
     * before.
     */
    private void showPositionPreview(final ViewHolder holder, final Page2 page, final PositionComment positionComment) {
        if (page == null || page.isDeleted()) {
            Log.e(TAG, "showPositionPreview: the page is invalid!");
            return;
        }

        final String pageThumb = page.getThumbnailPath();
        if(TextUtils.isEmpty(pageThumb)) {
            // The draw is posted to the view's queue, so it runs later on the UI thread, after the
            // current bind returns. With no thumbnail path, a page-sized loading bitmap stands in
            // for the image.
            holder.commentPreview.post(new Runnable() {
                @Override
                public void run() {
                    Drawable loadingDrawable = BinderItemUtils.createPageLoadingDrawable(page);
                    holder.commentPreview.showPosition(AppUtils.toBitmap(loadingDrawable),
                            positionComment.getLabel(),
                            (int) page.getWidth(),
                            (int) page.getHeight(),
                            positionComment.getX(),
                            positionComment.getY(),
                            page.getRotation());
                }
            });
        } else {
            holder.commentPreview.post(new Runnable() {
                @Override
                public void run() {
                    holder.commentPreview.showPosition(pageThumb,
                            positionComment.getLabel(),
                            (int) page.getWidth(),
                            (int) page.getHeight(),
                            positionComment.getX(),
                            positionComment.getY(),
                            page.getRotation());
                }
            });
        }
    }

    private void bindPositionPreview(ViewHolder holder, Page2 thumb, PositionComment positionComment, DecoratedFeed item) {
        if (holder.sendIcon != null) {
            holder.sendIcon.setVisibility(View.GONE);
        }

        // A position comment replaces the file preview container in the same row.
        holder.commentPreview.setVisibility(View.VISIBLE);
        holder.signContainer.setVisibility(View.GONE);

        holder.commentPreview.setTag(item);
        showPositionPreview(holder, thumb, positionComment);
    }

    /**
     * The send icon is hidden and the container shown first, so a recycled row never keeps the
     * previous item's state.
     */
    private void bindAttachment(ViewHolder holder, Document2 document, Page2 thumb, boolean autoDownload) {
        if (holder.sendIcon != null) {
            holder.sendIcon.setVisibility(View.GONE);
        }
        if (holder.signContainer != null) {
            holder.signContainer.setVisibility(View.VISIBLE);
        }
        // With no page, the container, image and file name label are all hidden. The image key is
        // cleared.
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

            // A zero scaled size falls back to the small reply page dimensions.
            if (iconWidth == 0 || iconHeight == 0) {
                iconWidth = context2.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_max_width_s);
                iconHeight = context2.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_max_height_s);
            }

            if (holder.signContainer != null) {
                int min_size = context2.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_min_size);

                ViewGroup.LayoutParams temp = holder.signContainer.getLayoutParams();
                // The container is at least chat_reply_page_min_size on each side. The image
                // itself keeps the computed size.
                temp.width = iconWidth < min_size ? min_size : iconWidth;
                temp.height = iconHeight < min_size ? min_size : iconHeight;
                holder.signContainer.setLayoutParams(temp);
            }

            Drawable loadingDrawable = BinderItemUtils.createLoadingDrawable(iconWidth, iconHeight);

            // The same rules as the file preview apply here: load immediately, or show the send
            // icon for pages larger than 2 MiB.
            if (autoDownload && thumb.isAutoDownloadable()) {
                if (AppUtils.isAutoDownloadAllowed() || thumb.isCached() || thumb.getFileInfo() == null || thumb.getFileInfo().getSize() <= 2097152L) {
                    if (holder.sendIcon != null)
                        holder.sendIcon.setVisibility(View.GONE);
                    BinderItemUtils.loadPage(thumb, holder.pinIcon, loadingDrawable);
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
     * Positions past the end of dateHeaderFlags leave the header as it was, including visibility
     * from earlier binds of the view.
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
        // Outbound items use mFirstPosition/iconColor2 and inbound items use
        // defaultColor/dimColor. Zero values are skipped.
        int textColor = isOutbound ? this.mFirstPosition : this.defaultColor;
        int linkColor = isOutbound ? this.iconColor2 : this.dimColor;
        // FlexibleRichTextView is tested before TextView, so rich text views go through their own
        // setters. Other view types are left unchanged.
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
}
