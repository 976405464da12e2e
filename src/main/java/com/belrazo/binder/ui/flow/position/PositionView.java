package com.belrazo.binder.ui.flow.position;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.PositionComment;
import com.belrazo.binder.ui.flow.TodoItemViewHolder;
import com.belrazo.binder.ui.util.BinderItemUtils;
import com.belrazo.sdk.R;

/**
 * The header of a flow about a comment pinned on a page: the page's thumbnail, the comment's text
 * with its number on the page, and who made it when.
 */
public class PositionView extends TodoItemViewHolder<PositionComment> {

    private final ImageView pageView;
    private final TextView commentText;
    private final TextView positionText;

    public PositionView(Context context, View itemView, TodoItemListener listener, boolean readOnly) {
        super(context, itemView, listener, readOnly);
        pageView = (ImageView) itemView.findViewById(R.id.iv_position_page);
        commentText = (TextView) itemView.findViewById(R.id.tv_position_comment);
        positionText = (TextView) itemView.findViewById(R.id.tv_position_label);
    }

    @Override
    public void bind(int position) {
        super.bind(position);
        PositionComment comment = entity;
        if (comment == null) {
            return;
        }
        BinderPage page = comment.getPage();
        if (page != null && pageView != null) {
            BinderItemUtils.loadThumbnail(page, pageView);
        }
        if (commentText != null) {
            commentText.setText(comment.getText());
        }
        if (positionText != null) {
            positionText.setText(String.valueOf(comment.getSequence()));
        }
        bindNameAndTime(comment.getCreator(), comment.getCreatedTime());
    }
}
