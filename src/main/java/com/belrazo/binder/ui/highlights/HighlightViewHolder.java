package com.belrazo.binder.ui.highlights;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.bbcode.RichTextElement;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.CommentFormatter;
import com.belrazo.binder.ui.util.ExternalIndicatorUtils;
import com.belrazo.binder.ui.util.FeedMessageUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;

public class HighlightViewHolder extends BaseViewHolder implements View.OnClickListener {

    private final NameAndTimeTextView nameAndTimeView;
    private final TextView binderNameView;
    private final FlexibleRichTextView commentView;
    private final LinearLayout dismissLayout;
    private final LinearLayout replyLayout;
    private final LinearLayout mentionCommentLayout;
    private ImageView externalIndicator;
    private MentionAdapter presenter;
    private OnItemActionListener listener;
    private final ProgressBar progressBar;
    private BrandingStateImageView mentionIcon;

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public HighlightViewHolder(View v, MentionAdapter adapter) {
        super(v);
        presenter = adapter;
        mentionCommentLayout = (LinearLayout) v.findViewById(R.id.layout_mention_comment);
        mentionCommentLayout.setOnClickListener(this);
        nameAndTimeView = (NameAndTimeTextView) v.findViewById(R.id.tv_name_and_time);
        binderNameView = (TextView) v.findViewById(R.id.tv_binder_name);
        binderNameView.setOnClickListener(this);
        externalIndicator =  (ImageView)v.findViewById(R.id.external_indicator);
        commentView = (FlexibleRichTextView) v.findViewById(R.id.tv_comment);
        commentView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                if(listener != null) {
                    listener.onActionClicked(view, (Feed)commentView.getTag(), false);
                }
            }

            @Override
            public boolean onViewLongClick(View view) {
                return true;
            }

            @Override
            public void onLinkClick(RichTextElement element) {

            }

            @Override
            public void onElementClick(RichTextElement richTextElement) {

            }

            @Override
            public void onImageClick(ImageView iv) {
                NavigationUtils.hideKeyboard(SdkDelegate.getContext(), iv);
            }
        });
        commentView.setImgClickable(true);
        dismissLayout = (LinearLayout) v.findViewById(R.id.layout_dismiss);
        dismissLayout.setOnClickListener(this);
        replyLayout = (LinearLayout)v.findViewById(R.id.layout_reply);
        replyLayout.setOnClickListener(this);
        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        mentionIcon = (BrandingStateImageView) v.findViewById(R.id.iv_mention);
        if (mentionIcon != null) {
            mentionIcon.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void bind(int position) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        Feed entityFeed = presenter.getItem(position);
        if (entityFeed == null) {
            return;
        }
        if(mentionIcon != null ){
            mentionIcon.setActivated(true);
        }
        //update external logo and binder name
        UserBoard board = null;
        if (presenter.getStore() != null) {
            board = presenter.getStore().findBinder(entityFeed.getBoardId());
        }
        boolean show = ExternalIndicatorUtils.shouldShowExternalIndicator(board);
        externalIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        String boardName = BinderUtils.getDisplayName(board);
        if (TextUtils.isEmpty(boardName)) {
            boardName = BinderUtils.getDisplayName(entityFeed);
        }
        binderNameView.setText(boardName);
        String descText = FeedMessageUtils.getEntityText(entityFeed);
        commentView.setTextColor(SdkDelegate.getColor(R.color.flow_text_color_1));
        commentView.setLinkTextColor(SdkDelegate.getColor(R.color.mxColorPrimary));
        commentView.setButtonStyle(FlexibleRichTextView.BUTTON_STYLE);
        FeedItem feedItem = FeedMessageUtils.commentOf(entityFeed);
        if(feedItem != null) {
            String pureComment = CommentFormatter.format(feedItem);
            String commentText = feedItem.isModified() ? pureComment + "~!@#_EDIT_TAG_~!@#" : pureComment;
            commentView.setText(commentText);
            nameAndTimeView.setNameAndTime(descText, TimeUtils.formatTime(feedItem.getUpdatedTime()));
        } else {
            commentView.setText("");
            nameAndTimeView.setNameAndTime(descText, "");
        }

        replyLayout.setTag(entityFeed);
        dismissLayout.setTag(entityFeed);
        binderNameView.setTag(entityFeed);
        commentView.setTag(entityFeed);
        mentionCommentLayout.setTag(entityFeed);
    }

    @Override
    public void onItemClick(View v, int position) {
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if(resId == R.id.layout_dismiss) {
            if(listener != null) {
                listener.onDismissClicked(v, (Feed)v.getTag());
            }
        } else if (resId == R.id.layout_reply) {
            if(listener != null) {
                listener.onActionClicked(v, (Feed)v.getTag(), true);
            }
        } else if (resId == R.id.tv_comment || resId == R.id.layout_mention_comment) {
            if(listener != null) {
                listener.onActionClicked(v, (Feed)v.getTag(), false);
            }
        } else if(resId == R.id.tv_binder_name) {
            if (listener != null) {
                listener.onBinderNameClicked(v, (Feed) v.getTag());
            }
        }
    }

    public interface OnItemActionListener {
        void onDismissClicked(View v, Feed feed);
        void onActionClicked(View v, Feed feed, boolean byClickIcon);
        void onBinderNameClicked(View v, Feed feed);
    }
}
