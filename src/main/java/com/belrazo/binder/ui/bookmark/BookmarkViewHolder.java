/*
 * Base row holder for the bookmark list. It finds the shared row views, inflates a type-specific
 * details layout into a ViewStub, and binds the common feed parts: binder name, author and
 * bookmark time, and the dismiss and reply actions. Subclasses pass their layout id to the
 * constructor and call super.bind before filling their own details. bind stores the Feed in each
 * action view's tag, and onClick reads it back to report dismiss, reply and binder-name clicks to
 * a BookmarkActionListener.
 */
package com.belrazo.binder.ui.bookmark;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.flow.AudioRowController;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.ExternalIndicatorUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;

public class BookmarkViewHolder extends BaseViewHolder implements View.OnClickListener {
    /**
     * Receives the subclass's details layout; detailsView holds the inflated result, or null when
     * layout id 0 is passed.
     */
    protected ViewStub detailsStub;
    protected View detailsView;
    protected BookmarkAdapter adapter;
    protected Context context;
    private TextView binderName;
    private LinearLayout dismissLayout;
    private LinearLayout replyLayout;
    private TextView dismissButton;
    private ProgressBar progress;
    /**
     * Controller over the details view, used by the comment holder for media rows; null when no
     * details layout was inflated.
     */
    public AudioRowController flowDetails;
    private ImageView externalIndicator;
    protected NameAndTimeTextView nameAndTime;
    private ImageView bookmarkIcon;
    private ViewGroup bookmarkLayout;
    /**
     * Set after construction. Every handler checks it for null, so clicks before setListener do
     * nothing.
     */
    protected BookmarkViewHolder.BookmarkActionListener listener;

    public void setListener(BookmarkViewHolder.BookmarkActionListener listener) {
        this.listener = listener;
    }

    public BookmarkViewHolder(Context context, View itemView, int layoutId, BookmarkAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        this.context = context;
        this.initViews(layoutId);
    }

    /**
     * Constructor with no details layout: passing 0 skips stub inflation, so detailsView,
     * nameAndTime and flowDetails stay null.
     */
    public BookmarkViewHolder(Context context, View row, BookmarkAdapter adapter) {
        super(row);
        this.adapter = adapter;
        this.context = context;
        this.initViews(0);
    }

    private void initViews(int layoutId) {
        // Each lookup is null-checked because a row layout may omit the view. The bookmark content
        // starts hidden and the progress bar visible until bind calls showLoading(false).
        this.bookmarkLayout = (ViewGroup)this.itemView.findViewById(R.id.layout_bookmark_list_item);
        if (this.bookmarkLayout != null) {
            this.bookmarkLayout.setVisibility(View.GONE);
        }

        this.externalIndicator = (ImageView)this.itemView.findViewById(R.id.external_indicator);
        this.binderName = (TextView)this.itemView.findViewById(R.id.tv_binder_name);
        if (this.binderName != null) {
            this.binderName.setOnClickListener(this);
        }

        this.dismissButton = (TextView)this.itemView.findViewById(R.id.btn_dismiss);
        this.dismissLayout = (LinearLayout)this.itemView.findViewById(R.id.layout_dismiss);
        if (this.dismissLayout != null) {
            this.dismissLayout.setOnClickListener(this);
            this.dismissLayout.setVisibility(View.GONE);
        }

        this.replyLayout = (LinearLayout)this.itemView.findViewById(R.id.layout_reply);
        if (this.replyLayout != null) {
            this.replyLayout.setOnClickListener(this);
            this.replyLayout.setVisibility(View.GONE);
        }

        this.bookmarkIcon = (ImageView)this.itemView.findViewById(R.id.iv_bookmark);
        if (this.bookmarkIcon != null) {
            this.bookmarkIcon.setVisibility(View.VISIBLE);
        }

        // The stub must be found before inflateDetails uses it. nameAndTime and the audio
        // controller are then looked up inside the inflated details view.
        this.detailsStub = (ViewStub)this.itemView.findViewById(R.id.stub_flow_details);
        this.detailsView = this.inflateDetails(layoutId);
        this.progress = (ProgressBar)this.itemView.findViewById(R.id.progress);
        if (this.progress != null) {
            this.progress.setVisibility(View.VISIBLE);
        }

        if (this.detailsView != null) {
            this.nameAndTime = (NameAndTimeTextView)this.detailsView.findViewById(R.id.tv_name_and_time);
            this.flowDetails = new AudioRowController(this.detailsView);
        }

    }

    private View inflateDetails(int layoutId) {
        View v = null;
        if (layoutId != 0) {
            // A ViewStub can be inflated only once, which holds here because this runs only from
            // the constructor.
            this.detailsStub.setLayoutResource(layoutId);
            v = this.detailsStub.inflate();
        }

        return v;
    }

    @Override
    public void bind(int position) {
        // Every bind switches the row from its progress state to the bookmark content.
        this.showLoading(false);
        DecoratedFeed holder = this.adapter.getItem(position);
        Feed feed = holder.getFeed();
        if (feed != null) {
            this.dismissLayout.setVisibility(View.VISIBLE);
            // Each action view carries the feed in its tag, and onClick casts it back to Feed.
            this.dismissLayout.setTag(feed);
            this.replyLayout.setVisibility(View.VISIBLE);
            this.replyLayout.setTag(feed);
            this.dismissButton.setText(this.context.getString(R.string.Remove));
            Drawable topDrawable = this.context.getResources().getDrawable(R.drawable.ic_remove_bookmark);
            // setCompoundDrawables draws with bounds that are already set, so they are set to the
            // drawable's minimum size first. The icon goes in the left slot.
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            this.dismissButton.setCompoundDrawables(topDrawable, null, null, null);
            if (this.externalIndicator != null) {
                boolean show = ExternalIndicatorUtils.shouldShowExternalIndicator(feed);
                // 0 and 8 are View.VISIBLE and View.GONE.
                this.externalIndicator.setVisibility(show ? 0 : 8);
            }

            this.binderName.setTag(feed);
            String displayName = BinderUtils.getDisplayName(feed);
            this.binderName.setText(displayName);
            String authorName = NameUtils.getDisplayName(feed.getActor());
            if (this.nameAndTime != null) {
                // Shows the actor's display name with the formatted bookmark timestamp. It is
                // skipped when the details layout has no such view.
                this.nameAndTime.setNameAndTime(authorName, TimeUtils.formatTime(feed.getFavoriteTimestamp()));
            }
        }

    }

    @Override
    public void onItemClick(View v, int position) {
        // Negative positions, such as a row no longer in the adapter, are ignored. The flag is
        // always passed as false here.
        if (this.listener != null && position >= 0) {
            DecoratedFeed item = this.adapter.getItem(position);
            if (item != null) {
                this.listener.onItemClick(v, item.getFeed(), false);
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches on the view id; the reply path passes true as its flag.
        if (id == R.id.layout_dismiss) {
            if (this.listener != null) {
                this.listener.onDismissClick(v, (Feed)v.getTag());
            }
        } else if (id == R.id.layout_reply) {
            if (this.listener != null) {
                this.listener.onReplyClick(v, (Feed)v.getTag(), true);
            }
        } else if (id == R.id.tv_binder_name && this.listener != null) {
            this.listener.onNameClick(v, (Feed)v.getTag());
        }

    }

    /**
     * true shows the progress bar and hides the bookmark content; false does the reverse.
     */
    public void showLoading(boolean show) {
        if (show) {
            if (this.progress != null) {
                this.progress.setVisibility(View.VISIBLE);
            }

            if (this.bookmarkLayout != null) {
                this.bookmarkLayout.setVisibility(View.GONE);
            }
        } else {
            if (this.progress != null) {
                this.progress.setVisibility(View.GONE);
            }

            if (this.bookmarkLayout != null) {
                this.bookmarkLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Receives the row actions from every bookmark holder type, along with the feed or item they
     * act on.
     */
    public interface BookmarkActionListener {
        void onDismissClick(View view, Feed feed);

        void onReplyClick(View view, Feed feed, boolean reply);

        void onPlayClick(View view, DecoratedFeed item);

        void onNameClick(View view, Feed feed);

        void onItemClick(View view, Feed feed, boolean flag);
    }
}
