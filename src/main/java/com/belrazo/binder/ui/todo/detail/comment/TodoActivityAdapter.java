package com.belrazo.binder.ui.todo.detail.comment;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.emoji.EmojiconTextView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This adapter can display todo feeds(include activity && comment)
 */
public class TodoActivityAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Both the constructor and setActivities copy feeds in with addAll, so the caller's list is
     * not held.
     */
    private List<Feed> activities = new ArrayList<>();
    /**
     * Shared by every row; bindItem hands it to each holder before binding.
     */
    private final View.OnLongClickListener commentLongClickListener;

    private Comparator<Feed> activityComparator = new Comparator<Feed>() {

        @Override
        public int compare(Feed feed, Feed other) {
            return compareByCreatedTime(feed, other);
        }

        // Orders by created time, ascending: 100 sorts before 200, and equal times give 0. The
        // explicit comparisons avoid the overflow that casting a difference of two longs to int
        // could give.
        public int compareByCreatedTime(Feed lhs, Feed rhs) {
            if (lhs == null || rhs == null) {
                return 1;
            }
            long lcreatedTime = lhs.getCreatedTime();
            long rcreatedTime = rhs.getCreatedTime();
            return (lcreatedTime == rcreatedTime ? 0 : (lcreatedTime < rcreatedTime ? -1 : 1));
        }
    };

    /**
     * Holds the child views of one row; any of them is null when the inflated layout lacks that
     * id, so each bind checks before use.
     */
    public static class ViewHolder {
        public View commentContainer;
        public MXAvatarImageView avatarView;
        public EmojiconTextView commentView;
        public TextView dateView;
        private final ImageView indicatorView;
        /**
         * Set by bindItem before each bind; bindComment attaches it to the comment container.
         */
        private View.OnLongClickListener longClickListener;

        public ViewHolder(View view) {
            indicatorView = (ImageView) view.findViewById(R.id.iv_indicator);
            avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_sender_avatar);
            dateView = (TextView) view.findViewById(R.id.tv_create_date);
            commentView = (EmojiconTextView) view.findViewById(R.id.tv_comment_content);
            commentContainer = view.findViewById(R.id.last_comment_container);
        }

        void bindActivity(Feed activity) {
            if (activity == null) {
                return;
            }
            String name = NameUtils.getActorFullNameFromFeed(activity);
            String text = BinderUtils.getTodoEventText(activity);

            if (commentView != null) {
                // Only the actor name is HTML-escaped; the event text goes in as is and is parsed
                // by Html.fromHtml together with the bold name.
                String HTMLText = String.format("<b>%s</b> %s", name == null ? null : TextUtils.htmlEncode(name), text);
                commentView.setText(android.text.Html.fromHtml(HTMLText));
            }

            if (dateView != null) {
                // Activity rows take their date from the feed's timestamp, while comment rows use
                // the comment's updated time.
                dateView.setText(AppUtils.formatRelativeDate(SdkDelegate.getContext(), activity.getTimestamp()));
            }

            int iconId = getActivityIcon(activity);
            if (indicatorView != null) {
                indicatorView.setImageResource(iconId);
            }
        }

        void bindComment(Feed feed) {
            if (feed == null) {
                return;
            }
            // Nothing is bound when the feed carries no comment item.
            FeedItem lastComment = feed.getTodoComment();
            if (lastComment != null) {
                BoardMember member = lastComment.getActor();
                String picture = null;
                if (member != null) {
                    picture = member.getPicture();
                }
                if (avatarView != null) {
                    // The picture comes from the comment's actor, but the display name comes from
                    // the feed's actor.
                    avatarView.setAvatar(picture, IndexedItem.displayNameOf(feed.getActor()));
                }

                String text = lastComment.getText();
                String actorName = NameUtils.getActorFullNameFromFeed(feed);
                // The text is set only when both the comment text and the actor name are
                // non-empty; both are HTML-escaped, so markup typed in a comment shows as literal
                // text.
                if (commentView != null && !TextUtils.isEmpty(text) && !TextUtils.isEmpty(actorName)) {
                    String HTMLText = String.format("<b>%s</b> %s", TextUtils.htmlEncode(actorName), TextUtils.htmlEncode(text));
                    commentView.setText(Html.fromHtml(HTMLText));
                }

                if (dateView != null) {
                    dateView.setText(AppUtils.formatRelativeDate(SdkDelegate.getContext(), lastComment.getUpdatedTime()));
                }

                // comments stay editable for 30 minutes after creation
                if (commentContainer != null && System.currentTimeMillis() - lastComment.getCreatedTime() <= 30 * 60 * 1000) {
                    commentContainer.setTag(lastComment);
                    commentContainer.setLongClickable(true);
                    commentContainer.setOnLongClickListener(longClickListener);
                } else {
                    commentContainer.setLongClickable(false);
                }
            }
        }
    }

    /**
     * The constructor copies the feeds without sorting; only setActivities applies the order.
     */
    public TodoActivityAdapter(List<Feed> feeds, Context context, View.OnLongClickListener longClickListener) {
        this.context = context;
        this.activities.addAll(feeds);
        commentLongClickListener = longClickListener;
    }

    public void setActivities(List<Feed> feeds) {
        activities.clear();
        activities.addAll(feeds);
        // Caching is switched on only for the sort, during which the comparator reads each feed's
        // created time many times, and switched off again after it.
        for (Feed feed : feeds) {
            feed.setCacheEnabled(true);
        }
        Collections.sort(activities, activityComparator);
        for (Feed feed : feeds) {
            feed.setCacheEnabled(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Two row kinds, 0 for activity rows and 1 for comment rows, matching getItemViewType.
        return 2;
    }

    @Override
    public int getCount() {
        return activities == null ? 0 : activities.size();
    }

    @Override
    public Object getItem(int i) {
        if (activities == null) {
            return null;
        }
        // An out-of-range position gives null rather than throwing.
        return i < activities.size() ? activities.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Every row has id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);
        if (obj instanceof Feed) {
            int type = ((Feed) obj).getType();
            // feed type 605 is shown with the comment row
            return (type == 605 ? 1 : 0);
        } else {
            // A position with no Feed, such as one past the end, falls back to the comment row
            // kind.
            return 1;
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled row is reused only when its tag is a ViewHolder; ListView passes back rows of
        // the same view type, so the reused layout matches.
        if (view == null || !(view.getTag() instanceof ViewHolder)) {
            LayoutInflater inflater = LayoutInflater.from(context);
            if (getItemViewType(position) == 0) {
                // Inflated with a null parent, so the root's layout params from the XML are not
                // applied.
                view = inflater.inflate(R.layout.row_todo_activity, null);
            } else {
                view = inflater.inflate(R.layout.row_todo_comment, null);
            }
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        bindItem(holder, position);
        return view;
    }

    private void bindItem(ViewHolder holder, int position) {
        // Reads activities.get directly, so the position must be below getCount.
        Object obj = activities.get(position);
        if (obj instanceof Feed) {
            Feed feed = (Feed) obj;
            // Set before binding, because bindComment reads it when it wires the long click.
            holder.longClickListener = commentLongClickListener;
            if (feed.getType() == 605) {
                holder.bindComment(feed);
            } else {
                holder.bindActivity(feed);
            }
        }
    }

    /**
     * Types not listed, including the comment type 605, return 0.
     */
    static int getActivityIcon(Feed activity) {
        int icon = 0;

        // maps feed type codes to their indicator icons
        switch (activity.getType()) {
            case 600:
            case 601:
            case 609:
                icon = R.drawable.todo_activity_create;
                break;
            case 602:
                icon = R.drawable.todo_activity_annotation;
                break;
            case 606:
                icon = R.drawable.todo_activity_attachment;
                break;
            case 607:
                icon = R.drawable.todo_activity_due;
                break;
            case 608:
                icon = R.drawable.todo_activity_completed;
                break;
            case 604:
                icon = R.drawable.todo_activity_assign;
                break;
        }

        return icon;
    }
}
