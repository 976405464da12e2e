package com.belrazo.binder.ui.tracking;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserFlow;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.flow.FeedAdapter;
import com.belrazo.binder.ui.flow.TodoItemViewHolder;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.FeedMessageUtils;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.binder.ui.widget.MXAdapterLinearLayout;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a UserFlow ViewHolder.
 */
class UserFlowViewHolder<T extends TodoItemViewHolder> extends BaseViewHolder implements View.OnClickListener {

    private static final String TAG = "i";

    public interface OnDismissClickListener {
        /**
         * Called when dismiss button is clicked
         */
        void onDismissClicked(View v, UserFlow userFlow);
    }

    public interface OnReplyClickListener {
        /**
         * Called when reply button is clicked
         */
        void onReplyClicked(View v, UserFlow userFlow, boolean keepConversations);
    }

    public interface OnBookmarkClickListener {
        /**
         * Called when flow bookmark is clicked
         */
        void onBookmarkClicked(View v, UserFlow userFlow);
    }

    public interface OnNameClickListener {
        /**
         * Called when flow binder name is clicked
         */
        void onBinderNameClicked(View v, UserFlow userFlow);
    }

    /**
     * These two interfaces declare no methods; their setters only store them in protected fields.
     */
    public interface OnEventListener {
    }

    public interface OnActionListener {

    }

    private final BrandingTextView mReplyButton;
    private final TextView mDismissButton;
    private final TextView mBinderNameView;
    private final ViewGroup mTrackingLayout;
    private final ProgressBar mProgressBar;
    private final ImageView mBookmarkIcon;

    private OnDismissClickListener mDismissListener;
    private OnReplyClickListener mReplyListener;
    private OnNameClickListener mNameClickListener;
    private OnBookmarkClickListener mBookmarkListener;

    protected OnEventListener mEventListener;
    protected OnActionListener mActionListener;

    /**
     * When set through setBinder, this board supplies the displayed name instead of each flow's
     * own board. It also sets the flow handler's editable flag.
     */
    private UserBoard mBinder;

    protected View mDetailsView;
    protected TrackingAdapter mDataSource;
    protected final ViewStub mDetailsStub;
    protected T mFlowHandler;

    //for todo
    private final LinearLayout mTodoLayout;
    private final CheckBox mTaskCheckBox;
    private final TextView mTodoNameView;
    private final TextView mTodoDueDateView;

    protected FeedAdapter mActivityAdapter;
    protected MXAdapterLinearLayout mActivitiesLayout;

    /**
     * user flow ViewHolder
     *
     * @param itemView the item view of ViewHolder
     */
    UserFlowViewHolder(final TrackingAdapter adapter, final View itemView, final int detailLayoutId, FeedAdapter feedAdapter) {
        super(itemView);

        // Text size and tail ellipsizing are set once on the FeedAdapter, so long activity text is
        // cut at its end.
        mDataSource = adapter;
        mActivityAdapter = feedAdapter;
        mActivityAdapter.setTextSize(1);
        mActivityAdapter.setEllipsize(TextUtils.TruncateAt.END);

        // The content area starts hidden and the progress bar visible, so a row shows only
        // progress until bind runs.
        mTrackingLayout = (ViewGroup) itemView.findViewById(R.id.layout_tracking_list_item);
        if (null != mTrackingLayout) {
            mTrackingLayout.setVisibility(View.GONE);
        }

        mBinderNameView = (TextView) itemView.findViewById(R.id.tv_binder_name);
        mBinderNameView.setOnClickListener(this);

        mDismissButton = (TextView) itemView.findViewById(R.id.btn_dismiss);
        mDismissButton.setOnClickListener(this);
        // Dismiss and reply stay hidden until bind receives a non-null flow.
        mDismissButton.setVisibility(View.GONE);

        mReplyButton = (BrandingTextView) itemView.findViewById(R.id.btn_reply);
        mReplyButton.setOnClickListener(this);
        mReplyButton.setVisibility(View.GONE);

        mDetailsStub = (ViewStub) itemView.findViewById(R.id.stub_flow_details);
        // A detail layout id of 0 means no details view. Otherwise the stub is inflated here,
        // once, since a ViewStub can be inflated only one time.
        mDetailsView = inflateDetails(detailLayoutId);

        mActivitiesLayout = (MXAdapterLinearLayout) itemView.findViewById(R.id.layout_flow_activities);
        mActivitiesLayout.setAdapter(feedAdapter);

        if (mDetailsView != null)
            mDetailsView.setBackgroundDrawable(null);

        mProgressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        mBookmarkIcon = (ImageView) itemView.findViewById(R.id.iv_bookmark);

        //for todo
        mTodoLayout = (LinearLayout) itemView.findViewById(R.id.layout_flow_todo_item);
        if (null != mTodoLayout) {
            mTodoLayout.setVisibility(View.GONE);
        }
        mTaskCheckBox = (CheckBox) itemView.findViewById(R.id.chk_task_completed);
        // The checkbox only mirrors completion; it is made non-clickable so it cannot be toggled
        // from the row.
        mTaskCheckBox.setClickable(false);
        mTodoNameView = (TextView) itemView.findViewById(R.id.tv_flow_todo_name);
        mTodoDueDateView = (TextView) itemView.findViewById(R.id.tv_flow_todo_due_date);
    }

    private View inflateDetails(int detailLayoutId) {
        View detailView = null;
        if (detailLayoutId != 0) {
            mDetailsStub.setLayoutResource(detailLayoutId);
            detailView = mDetailsStub.inflate();
        }
        return detailView;
    }

    public void setDismissListener(OnDismissClickListener listener) {
        this.mDismissListener = listener;
    }

    public void setReplyListener(OnReplyClickListener listener) {
        this.mReplyListener = listener;
    }

    public void setNameClickListener(OnNameClickListener listener) {
        this.mNameClickListener = listener;
    }

    public void setBookmarkListener(OnBookmarkClickListener listener) {
        this.mBookmarkListener = listener;
    }

    public void setEventListener(OnEventListener listener) {
        this.mEventListener = listener;
    }

    public void setActionListener(OnActionListener listener) {
        this.mActionListener = listener;
    }

    /**
     * Each branch passes the UserFlow found in the clicked view's tag. The reply button passes
     * true for keepConversations, while onItemClick passes false. A click with no listener set
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_dismiss) {
            if (mDismissListener != null) {
                mDismissListener.onDismissClicked(v, (UserFlow) v.getTag());
            }
        } else if (id == R.id.btn_reply) {
            if (mReplyListener != null) {
                mReplyListener.onReplyClicked(v, (UserFlow) v.getTag(), true);
            }
        } else if (id == R.id.iv_flow_book_mark) {
            if (mBookmarkListener != null) {
                mBookmarkListener.onBookmarkClicked(v, (UserFlow) v.getTag());
            }
        } else if (id == R.id.tv_binder_name && mNameClickListener != null) {
            mNameClickListener.onBinderNameClicked(v, (UserFlow) v.getTag());
        }
    }

    @Override
    public void bind(int position) {
        Log.i(TAG, "onBindViewHolder: position={}", position);
        showProgress(false);
        if (mTodoLayout != null) {
            mTodoLayout.setVisibility(View.GONE);
        }
        final UserFlow userFlow = mDataSource.getItem(position);
        if (userFlow != null) {
            if (mActivityAdapter != null) {
                mActivityAdapter.setUserFlow(userFlow);
            }
            mDismissButton.setVisibility(View.VISIBLE);
            mDismissButton.setTag(userFlow);
            mReplyButton.setVisibility(View.VISIBLE);
            mReplyButton.setTag(userFlow);
            mBinderNameView.setTag(userFlow);
            BinderFlow feed = userFlow.getFlow();
            String binderName;
            // A board set through setBinder takes priority over the flow's own board for the
            // displayed name.
            if (mBinder != null) {
                binderName = BinderUtils.getDisplayName(mBinder);
            } else {
                binderName = BinderUtils.getDisplayName(userFlow.getUserFlowBoard());
            }
            mBinderNameView.setText(binderName);
            Log.i(TAG, "onBindViewHolder: binderName={}", binderName);
            //bind activities to UI
            bindActivities(feed);

            //bind todo data to UI
            bindTodoItem(feed);

            // The icon is left as it is when the flow is null.
            if (mBookmarkIcon != null && feed != null) {
                if (feed.isBookmarked()) {
                    mBookmarkIcon.setVisibility(View.VISIBLE);
                } else {
                    mBookmarkIcon.setVisibility(View.GONE);
                }
            }
        }

        // Runs whether or not the item was null.
        if (mFlowHandler != null && mBinder != null) {
            mFlowHandler.setEditableFlag(mBinder.hasAdminAccess());
        }
    }

    private void bindTodoItem(BinderFlow feed) {
        if (null != mTodoLayout && null != feed) {
            if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_todo_option)
                    && feed.getBaseObjectType() != 0 || !feed.isFlowTodo()) {
                mTodoLayout.setVisibility(View.GONE);
            } else {
                mTodoLayout.setVisibility(View.VISIBLE);

                mTaskCheckBox.setChecked(feed.isCompleted());
                // The inactive checkbox drawable is tinted with the branding color before it
                // becomes the background.
                Drawable checkedDrawable = SdkDelegate.getDrawable(R.drawable.ic_cb_inactive);
                AppUtils.tintDrawable(checkedDrawable, BrandingManager.getInstance().getBrandingColor());
                mTaskCheckBox.setBackgroundDrawable(checkedDrawable);
                mTodoNameView.setText(feed.getName());
                long timestamp = feed.getDueDate();
                // A due date of 0 or less counts as none and clears the text. Otherwise a date
                // that is today or already past, such as yesterday, is drawn in the danger color,
                // and later dates in the normal date color.
                if (timestamp > 0) {
                    mTodoDueDateView.setText(AppUtils.formatDate(timestamp));
                    if (DateUtils.isToday(timestamp) || TimeUtils.isPast(timestamp)) {
                        mTodoDueDateView.setTextColor(SdkDelegate.getColor(R.color.mxColorDanger));
                    } else {
                        mTodoDueDateView.setTextColor(SdkDelegate.getColor(R.color.flow_date_color));
                    }
                } else {
                    mTodoDueDateView.setText("");
                }
            }
        }
    }

    /**
     * Filters the flow's own activity list in place, so removals change the model's list and not a
     * copy. It removes entries FeedMessageUtils cannot display and entries that isSignedBy matches
     * against the first activity. Only the last remaining entry is shown: with activities A, B and
     * C where B is not displayable, A and C remain and the row shows C.
     */
    private void bindActivities(BinderFlow feed) {
        if (feed == null)
            return;
        List<DecoratedFeed> allFeed = new ArrayList<>();
        List<Feed> items = feed.getActivities();
        if (items != null) {
            Feed linkedFeed = items.isEmpty() ? null : items.get(0);
            Iterator<Feed> itr = items.iterator();
            while (itr.hasNext()) {
                Feed f = itr.next();
                if (!FeedMessageUtils.isDisplayableEvent(f)) {
                    Log.w(TAG, "setActivities: not supported feed type: {}", f.getType());
                    itr.remove();
                }

                if (FeedMessageUtils.isSignedBy(linkedFeed, f)) {
                    Log.w(TAG, "setActivities: signature created feed is not supported!");
                    itr.remove();
                }
            }

            // only the latest remaining activity is shown
            int size = items.size();
            // An empty list gives pos -1, so the adapter receives an empty list and the previous
            // activity is cleared.
            int pos = size > 0 ? size - 1 : -1;
            Feed first = pos >= 0 ? items.get(pos) : null;
            if (first != null) {
                allFeed.add(DecoratedFeed.of(first));
            }
        }
        if (null != mActivityAdapter) {
            mActivityAdapter.setItems(allFeed);
            mActivityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Tapping an activity starts the reply with keepConversations false, using the flow stored on
     * the reply button by bind. Before any bind the tag is null and nothing happens.
     */
    @Override
    public void onItemClick(View v, int pos) {
        UserFlow userFlow = (UserFlow) mReplyButton.getTag();
        if (mReplyListener != null && mReplyButton != null && userFlow != null) {
            mReplyListener.onReplyClicked(v, userFlow, false);
        }
    }

    public void setBinder(UserBoard binder) {
        mBinder = binder;
    }

    /**
     * The progress bar and the content area are always set opposite to each other: true shows
     * progress and hides the content, false does the reverse. Either view may be missing from the
     * layout.
     */
    public void showProgress(boolean show){
        if (show) {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            if (mTrackingLayout != null) {
                mTrackingLayout.setVisibility(View.GONE);
            }
        } else {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
            if (mTrackingLayout != null) {
                mTrackingLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
