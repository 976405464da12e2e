/*
 * Binds a bookmarked comment feed. It picks the board, page or to-do comment by feed type, then
 * shows either the audio row for media comments or the formatted rich text. The constructor wires
 * the rich-text view so a tap acts as an item click and a long press goes to the row's own
 * long-click handling. The play button goes through onClick to the listener's onPlayClick.
 */
package com.belrazo.binder.ui.bookmark;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.bbcode.RichTextElement;
import com.belrazo.binder.ui.util.CommentFormatter;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;

class BookmarkTextViewHolder extends com.belrazo.binder.ui.bookmark.BookmarkViewHolder {
    private LinearLayout audioLayout;
    private FlexibleRichTextView commentView;

    BookmarkTextViewHolder(Context context, View itemView, BookmarkAdapter adapter) {
        super(context, itemView, R.layout.partial_text_message_details, adapter);
        this.commentView = (FlexibleRichTextView)itemView.findViewById(R.id.tv_comment);
        // Styling and click wiring happen once here; bind only changes text and visibility.
        this.commentView.setImgClickable(true);
        this.commentView.setTextColor(SdkDelegate.getColor(R.color.flow_text_color_1));
        this.commentView.setLinkTextColor(SdkDelegate.getColor(R.color.mxColorPrimary));
        this.commentView.setButtonStyle(FlexibleRichTextView.BUTTON_STYLE);
        this.commentView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // The adapter position is read when the click happens, so it matches the row's
                // current place. The base onItemClick ignores negative positions.
                BookmarkTextViewHolder.this.onItemClick(view, BookmarkTextViewHolder.this.getAdapterPosition());
            }

            @Override
            public void onElementClick(RichTextElement element) {
            }

            @Override
            public boolean onViewLongClick(View view) {
                // Both this callback and the plain long-click listener below forward to the row's
                // long click and return true to consume the event.
                BookmarkTextViewHolder.this.itemView.performLongClick();
                return true;
            }

            @Override
            public void onViewTap(View view) {
            }

            @Override
            public void onImageClick(ImageView view) {
                // Images inside the comment open through NavigationUtils, while element clicks and
                // taps are ignored.
                NavigationUtils.openImageLink(BookmarkTextViewHolder.this.context, view);
            }
        });
        this.commentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                BookmarkTextViewHolder.this.itemView.performLongClick();
                return true;
            }
        });
        itemView.findViewById(R.id.iv_play_btn).setOnClickListener(this);
        this.audioLayout = (LinearLayout)itemView.findViewById(R.id.layout_audio);
    }

    @Override
    public void bind(int position) {
        super.bind(position);
        DecoratedFeed holder = this.adapter.getItem(position);
        if (holder == null) {
            return;
        }

        Feed feed = holder.getFeed();
        if (feed != null) {
            int type = feed.getType();
            FeedItem feedItem = null;
            // Type 102 reads the board comment, 260 the page comment and 605 the to-do comment.
            // Any other type leaves feedItem null, so nothing below runs and the views stay as
            // last bound.
            if (type == 102) {
                feedItem = feed.getBoardComment();
            } else if (type == 260) {
                feedItem = feed.getPageComment();
            } else if (type == 605) {
                feedItem = feed.getTodoComment();
            }

            if (feedItem != null) {
                // For media comments the text is hidden and the whole item goes to the audio row
                // controller. That controller exists only if the base holder inflated a details
                // layout.
                if (feedItem.hasMedia()) {
                    this.audioLayout.setVisibility(View.VISIBLE);
                    this.commentView.setVisibility(View.GONE);
                    if (this.flowDetails != null) {
                        this.flowDetails.bind(holder);
                    }
                } else {
                    this.audioLayout.setVisibility(View.GONE);
                    this.commentView.setVisibility(View.VISIBLE);
                    String commentText = CommentFormatter.format(feedItem);
                    if (feedItem.isModified()) {
                        // An edited comment gets the fixed edit tag string appended to its
                        // formatted text before it is set.
                        commentText = commentText + "~!@#_EDIT_TAG_~!@#";
                    }

                    this.commentView.setText(commentText);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The item is read from the button's tag. If the tag is not a DecoratedFeed, holder stays
        // null and the listener still receives that null. Other ids go to the base handler for
        // dismiss, reply and binder-name clicks.
        if (id == R.id.iv_play_btn) {
            DecoratedFeed holder = null;
            Object tag = v.getTag();
            if (tag instanceof DecoratedFeed) {
                holder = (DecoratedFeed)tag;
            }

            if (this.listener != null) {
                this.listener.onPlayClick(v, holder);
            }
        } else {
            super.onClick(v);
        }

    }
}
