/*
 * Renders a bookmark row for a feed that carries a to-do: a read-only completion checkbox, the
 * to-do's name and its due date. After the base bind, bind looks up the DecoratedFeed, shows the
 * item layout and, when a Feed is present, copies the to-do's state into the views, colouring the
 * due date by how near it is.
 */
package com.belrazo.binder.ui.bookmark;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;

class TodoDetailHolder extends BookmarkViewHolder {

    private final CheckBox checkBox;
    private final TextView nameView;
    private final TextView dueDateView;
    private final LinearLayout itemLayout;

    TodoDetailHolder(final Context context, final View view, final BookmarkAdapter adapter) {
        super(context, view, R.layout.partial_todo_details, adapter);
        checkBox = view.findViewById(R.id.chk_task_completed);
        // Not clickable, so taps never toggle it; its checked state only mirrors isCompleted as
        // set in bind.
        checkBox.setClickable(false);
        nameView = view.findViewById(R.id.tv_flow_todo_name);
        dueDateView = view.findViewById(R.id.tv_flow_todo_due_date);
        itemLayout = view.findViewById(R.id.layout_flow_todo_item);
    }

    @Override
    public void bind(final int position) {
        super.bind(position);
        final DecoratedFeed feed = this.adapter.getItem(position);
        if (feed == null) {
            return;
        }
        if (itemLayout != null) {
            itemLayout.setVisibility(View.VISIBLE);
        }
        Feed feedItem = feed.getFeed();
        if (feedItem != null) {
            BinderTodo todo = feedItem.getTodo();
            checkBox.setChecked(todo.isCompleted());
            // The inactive checkbox drawable is tinted with the branding colour and set as the
            // checkbox background on every bind.
            final Drawable cbImage = SdkDelegate.getDrawable(R.drawable.ic_cb_inactive);
            AppUtils.tintDrawable(cbImage, BrandingManager.getInstance().getBrandingColor());
            checkBox.setBackgroundDrawable(cbImage);
            nameView.setText(todo.getName());
            long time = todo.getDueDate();

            // A due date of zero or less means none is set, so the text is cleared and the colour
            // left as it was. A date due today or tomorrow takes the danger colour, any other date
            // the regular flow date colour; for example a to-do due tomorrow shows its formatted
            // date in the danger colour.
            if (time > 0) {
                dueDateView.setText(AppUtils.formatDate(time));
                if (!DateUtils.isToday(time) && !TimeUtils.isTomorrow(time)) {
                    dueDateView.setTextColor(SdkDelegate.getColor(R.color.flow_date_color));
                } else {
                    dueDateView.setTextColor(SdkDelegate.getColor(R.color.mxColorDanger));
                }
            } else {
                dueDateView.setText("");
            }
        }
    }
}
