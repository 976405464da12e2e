/*
 * Backs the timeline list of binders, meets, invitations, public conversations and one
 * subscriptions header row, choosing a layout for each row and filling it on every bind. Rows live
 * in the base adapter's items list; the first filter run snapshots them into originalItems, and
 * each later run rebuilds items from that snapshot, then sorts with the comparator and notifies.
 * getItemViewType decides the row kind, createView inflates the matching layout into a ViewHolder,
 * and bindView fills it and stores an ActionTag on each action button. onClick reads that tag back
 * and routes the action to the presenter, or to the AdapterListener, which setListener must supply
 * for meet actions.
 */
package com.belrazo.binder.ui.timeline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.PublicBoard;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.FilterableListAdapter;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.base.TintableTextView;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.image.ImageUriScheme;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.EntityUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.binder.ui.util.ViewBinder;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.ColorLabelRelativeLayout;
import com.belrazo.util.Log;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TimelineAdapter extends FilterableListAdapter<UserBoard> implements View.OnClickListener {
    /**
     * Supplies the header row and whether to show it, and takes invitation accept and reject
     * clicks.
     */
    private TimelinePresenter presenter;
    /**
     * Source of the title, time, subtitle and meet title text shown on rows.
     */
    private TimelineItemFormatter labelProvider;

    /**
     * Subscriptions row fetched once from the presenter; sorting, row kind and filtering compare
     * against it by identity, so it must stay the same instance for the adapter's life.
     */
    private final SubscriptionTimelineItem headerItem;
    /**
     * Read only when filterType is 3; storing it through setFilter does not re-run the filter.
     */
    private BoardCategory filterCategory;
    private int filterType = 0; // 0 for all, 1 for favorite, 2 for unread, 3 for category
    /**
     * Board id of the row highlighted in two-pane mode and looked up by getSelectedBinder; null
     * means nothing is selected.
     */
    private String selectedId;
    /**
     * Starts true so the list does not report itself empty until setLoading(false) is called.
     */
    private boolean loading = true;
    /**
     * Receives meet actions; while it is null, join, start and return clicks do nothing.
     */
    private AdapterListener listener = null;
    private static final String TAG = "c";

    /**
     * Views of one row, kept as the row view's tag; each layout fills only its own subset, so any
     * field may be null and the bind code checks each one before use.
     */
    public static class ViewHolder {
        public TextView hostedBy;
        public TextView time;
        public TextView title;
        public TextView info;
        public ImageView favorite;
        public TextView badge;
        public TintableTextView acceptButton;
        public TextView rejectButton;
        public View divider;
        public ImageView notificationOff;
        public ImageView lockIcon;
        public View publicBadge;
        public BinderCoverContainer cover;
        public ImageView externalIcon;
    }

    /**
     * Set on the accept and reject buttons by bindView: action 0 accepts an invitation, 1 joins a
     * meet, 2 declines, 3 starts a scheduled meet and 4 returns to the current meet; onClick
     * dispatches on it.
     */
    private static class ActionTag {
        int action;
        UserBoard item;
        ActionTag(int action, UserBoard item) {
            this.action = action;
            this.item = item;
        }
    }

    public TimelineAdapter(Context context, TimelineItemFormatter labelProvider, TimelinePresenter presenter) {
        // Layout id 0 is passed because createView inflates its own layout per row kind; rows
        // start in an empty SizeWatchList.
        super(context, 0, new SizeWatchList<>());
        this.labelProvider = labelProvider;
        this.presenter = presenter;
        headerItem = presenter.getHeaderItem();
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Orders rows by a rank, highest first, then by sort time, newest first. A started meet ranks
     * 30, any other meet 20, and every other row uses its status; comparing a started meet with an
     * invitation of status 10 gives 10 - 30 = -20, so the meet goes first.
     */
    private final Comparator<UserBoard> comparator = new Comparator<UserBoard>() {
        @Override
        public int compare(UserBoard lhs, UserBoard rhs) {
            return compareItems(lhs, rhs);
        }

        public int compareItems(UserBoard lhs, UserBoard rhs) {
            int lhsStatus = lhs.isMeet() ? (lhs.isMeetStarted() ? 30 : 20) : lhs.getStatus();
            int rhsStatus = rhs.isMeet() ? (rhs.isMeetStarted() ? 30 : 20) : rhs.getStatus();
            if (lhsStatus != rhsStatus) {
                return rhsStatus - lhsStatus;
            }
            // then by most recent time first
            long lhsCreatedTime = getSortTime(lhs);
            long rhsCreatedTime = getSortTime(rhs);
            // Explicit comparisons instead of subtraction keep large millisecond differences from
            // overflowing the int result.
            if (lhsCreatedTime < rhsCreatedTime) {
                return 1;
            } else if (lhsCreatedTime > rhsCreatedTime) {
                return -1;
            } else {
                return 0;
            }
        }

        // A started meet sorts by its start time and a waiting meet by its creation time; the
        // header row uses getInnerBoardId, the same value bindView shows as its time; other rows
        // use the last feed timestamp, falling back to the inner board's creation time when that
        // timestamp is 0 or less.
        private long getSortTime(UserBoard item) {
            if (item.isMeet()) {
                return item.isMeetStarted() ? item.getMeetStartTime() : item.getCreatedTime();
            }
            if (item == headerItem) {
                return headerItem.getInnerBoardId();
            }
            long lastFeedTimestamp = item.getLastFeedTimestamp();
            return lastFeedTimestamp > 0 ? lastFeedTimestamp : item.getInnerBoard().getCreatedTime();
        }
    };

    /**
     * Sorts the current items with the comparator; publishResults calls it after each filter run
     * that returns results.
     */
    public void sortItems() {
        super.sort(comparator);
    }

    public int getFilterType() {
        return filterType;
    }

    /**
     * Storing the type alone would not change the rows, so filtering is re-run through
     * applyFilter.
     */
    public void setFilterType(int filterType) {
        this.filterType = filterType;
        applyFilter();
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // Fills a recycled row for its position. The title and time are set first for every kind,
        // then the switch on the row kind sets the rest; each branch sets visibility explicitly
        // for views that differ between items, because a recycled view keeps whatever the previous
        // item left.
        UserBoard item = getItem(position);
        if (item == null) {
            return;
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        int itemViewType = getItemViewType(position);

        String label = labelProvider.getTitle(item);
        if (holder.title != null) {
            holder.title.setText(TextUtils.isEmpty(label) ? "" : label);
        }
        // Skipped for the subscriptions row, whose time is set from the header's own value further
        // down.
        if (holder.time != null && itemViewType != ITEM_TYPE_SUBSCRIPTIONS) {
            holder.time.setText(TimeUtils.formatTime(labelProvider.getTime(item), true));
        }
        switch (itemViewType) {
            case ITEM_TYPE_TIMELINE:
                bindBaseFields(holder, item);
                bindCover(holder, item);
                bindUnreadBadge(holder, item);
                // The binder layout also holds the public conversation badge, so plain binder rows
                // hide it.
                if (holder.publicBadge != null) {
                    holder.publicBadge.setVisibility(View.GONE);
                }
                break;
            case ITEM_TYPE_TIMELINE_MEET:
                // A meet without a title falls back to the formatter's meet title.
                if (TextUtils.isEmpty(label)) {
                    if (holder.title != null) {
                        holder.title.setText(labelProvider.getMeetTitle(item));
                    }
                }
                // Both buttons are hidden first so a recycled row keeps none from its previous
                // meet; the checks below reveal only those that apply.
                if (holder.acceptButton != null) {
                    holder.acceptButton.setVisibility(View.GONE);
                }
                if (holder.rejectButton != null) {
                    holder.rejectButton.setVisibility(View.GONE);
                }
                // Joinable meets take precedence over meeting entries and scheduled meets and show
                // only the accept button; it reads Return when this meet's session is the current
                // one and Join otherwise.
                if (BinderUtils.isJoinable(item, false)) {
                    if (holder.acceptButton != null) {
                        holder.acceptButton.setVisibility(View.VISIBLE);
                        GradientDrawable bg = (GradientDrawable) holder.acceptButton.getBackground();
                        if (bg != null) {
                            bg.setColor(BrandingManager.getInstance().getMeetColor());
                        }
                        if (MeetManager.isCurrentMeet(item.getMeetSessionKey())) {
                            // Return
                            holder.acceptButton.setText(R.string.RETURN);
                            holder.acceptButton.setTag(new ActionTag(4, item));
                        } else {
                            // Join
                            holder.acceptButton.setText(R.string.Join);
                            holder.acceptButton.setTag(new ActionTag(1, item));
                        }
                    }
                } else if (BinderUtils.isMeetingEntry(item)) {
                    if (holder.acceptButton != null) {
                        holder.acceptButton.setVisibility(View.VISIBLE);
                        holder.acceptButton.setTag(new ActionTag(0, item));
                        GradientDrawable bg = (GradientDrawable) holder.acceptButton.getBackground();
                        if (bg != null) {
                            bg.setColor(BrandingManager.getInstance().getMeetColor());
                        }
                        holder.acceptButton.setText(R.string.Accept);
                    }
                    if (holder.rejectButton != null) {
                        holder.rejectButton.setVisibility(View.VISIBLE);
                        float dpToPx = 1.0F;
                        // The decline button is drawn white with a 1 dp grey outline, converted to
                        // pixels for the stroke.
                        GradientDrawable bg = (GradientDrawable) holder.rejectButton.getBackground();
                        if (bg != null) {
                            bg.setColor(SdkDelegate.getColor(R.color.white));
                            bg.setStroke(NavigationUtils.dpToPx(context, dpToPx), SdkDelegate.getColor(R.color.mxGrey08));
                        }
                        holder.rejectButton.setTag(new ActionTag(2, item));
                    }
                } else if (BinderUtils.isScheduled(item)) {
                    if (holder.acceptButton != null) {
                        holder.acceptButton.setVisibility(View.VISIBLE);
                        GradientDrawable bg = (GradientDrawable) holder.acceptButton.getBackground();
                        if (bg != null) {
                            bg.setColor(BrandingManager.getInstance().getMeetColor());
                        }
                        holder.acceptButton.setText(R.string.Start);
                        holder.acceptButton.setTag(new ActionTag(3, item));
                    }
                }
                if (holder.hostedBy != null) {
                    holder.hostedBy.setVisibility(View.VISIBLE);
                    // The owner's name goes into the Hosted by string; with no owner the line is
                    // blank but stays visible.
                    BoardMember owner = item.getInnerBoard().getOwner();
                    if (owner != null) {
                        String name = NameUtils.getName((Member) owner);
                        holder.hostedBy.setText(SdkDelegate.getFormattedString(R.string.Hosted_by, name));
                    } else {
                        holder.hostedBy.setText("");
                    }
                }
                if (holder.info != null) {
                    // Shows In Progress for a started meet; otherwise the start as short date and
                    // time, but only when both start and end are non-zero, so a start of 0 leaves
                    // the line blank.
                    long startTime = item.getScheduledStartTime();
                    long endTime = item.getScheduledEndTime();
                    boolean inprogress = item.isMeetStarted();
                    if (inprogress) {
                        holder.info.setText(SdkDelegate.getString(R.string.In_Progress));
                    } else if (startTime != 0 && endTime != 0) {
                        Date date = new Date(startTime);
                        String subtitle_ = String.format("%s %s", DateFormat.getDateInstance(DateFormat.SHORT).format(date), DateFormat.getTimeInstance(DateFormat.SHORT).format(date));
                        holder.info.setText(subtitle_);
                    } else {
                        holder.info.setText("");
                    }
                    holder.info.setVisibility(View.VISIBLE);
                }
                break;
            case ITEM_TYPE_TIMELINE_INVITATION:
                // Invitations tag accept with 0 and reject with 2, and colour accept with the
                // branding colour where meets use the meet colour.
                if (holder.acceptButton != null) {
                    holder.acceptButton.setTag(new ActionTag(0, item));
                    holder.acceptButton.setVisibility(View.VISIBLE);
                    GradientDrawable bg = (GradientDrawable) holder.acceptButton.getBackground();
                    if (bg != null) {
                        bg.setColor(BrandingManager.getInstance().getBrandingColor());
                    }
                }
                if (holder.rejectButton != null) {
                    holder.rejectButton.setTag(new ActionTag(2, item));
                    holder.rejectButton.setVisibility(View.VISIBLE);
                    float dpToPx = 1.0F;
                    GradientDrawable bg = (GradientDrawable) holder.rejectButton.getBackground();
                    if (bg != null) {
                        bg.setColor(SdkDelegate.getColor(R.color.white));
                        bg.setStroke(NavigationUtils.dpToPx(context, dpToPx), SdkDelegate.getColor(R.color.mxGrey08));
                    }
                }

                if (holder.externalIcon != null) {
                    holder.externalIcon.setVisibility(item.isExternal() ? View.VISIBLE : View.GONE);
                }

                if (holder.info != null) {
                    holder.info.setText(labelProvider.getSubtitle(item));
                }

                bindCover(holder, item);
                break;

            case ITEM_TYPE_SUBSCRIPTIONS:
                // The cast holds because only the header instance maps to this row kind.
                SubscriptionTimelineItem stItem = (SubscriptionTimelineItem) item;
                if (holder.info != null) {
                    holder.info.setText(stItem.getSubscriberNames());
                }
                if (holder.badge != null) {
                    // The badge shows only whether any subscriptions exist, not a count.
                    holder.badge.setVisibility(stItem.hasSubscriptions() ? View.VISIBLE : View.GONE);
                }
                if (holder.cover != null) {
                    // The cover is loaded from an android.resource URI built from the package name
                    // and the default cover's resource id.
                    holder.cover.setCoverUri(Uri.parse(ImageUriScheme.ANDROID_RESOURCE.wrap(context.getPackageName() + "/" + R.raw.default_cover)));
                }
                if (holder.time != null) {
                    // The time comes from the header's inner board id, the same value getSortTime
                    // sorts it by.
                    holder.time.setText(TimeUtils.formatTime(stItem.getInnerBoardId(), true));
                }
                break;
            case ITEM_TYPE_PUBLIC_CONVERSATION:
                // Public conversations show a textless unread marker instead of a count, keep the
                // notifications-off icon hidden and hide the info line.
                if (holder.favorite != null) {
                    holder.favorite.setTag(item);
                    // hide favorite icon.
                    holder.favorite.setVisibility(item.isFavorite() ? View.VISIBLE : View.INVISIBLE);
                }

                if (holder.time != null) {
                    holder.time.setVisibility(View.VISIBLE);
                }

                if (holder.notificationOff != null) {
                    holder.notificationOff.setVisibility(View.INVISIBLE);
                }

                bindCover(holder, item);

                // PublicBoard.of wraps the row so its unread-updates flag can be read.
                PublicBoard publicBoard = PublicBoard.of(item);
                if (holder.badge != null) {
                    holder.badge.setVisibility(publicBoard.hasUnreadUpdates() ? View.VISIBLE : View.GONE);
                    holder.badge.setText("");
                }
                if (holder.publicBadge != null) {
                    holder.publicBadge.setVisibility(View.VISIBLE);
                }
                if (holder.info != null) {
                    holder.info.setVisibility(View.INVISIBLE);
                }

                break;
        }

        // Highlight the selected binder in two-panes mode
        highlightSelected(context, view, item);
    }

    /**
     * Inflates the layout for the row kind and caches its views in a ViewHolder set as the view's
     * tag, which bindView reads back. The kind comes from getItemViewType(position), not from the
     * type argument. Buttons and the favorite icon get this adapter as click listener once here,
     * and bindView only swaps their tags. An unknown kind leaves view null.
     */
    @SuppressLint("InflateParams")
    @Override
    protected View createView(Context context, int position, ViewGroup group, int type) {
        ViewHolder holder = new ViewHolder();
        View view = null;
        switch (getItemViewType(position)) {
            case ITEM_TYPE_TIMELINE:
                view = LayoutInflater.from(context).inflate(R.layout.timeline_item_binder, null);
                holder.badge = (TextView) view.findViewById(R.id.tv_badge);
                holder.cover = (BinderCoverContainer) view.findViewById(R.id.layout_cover);
                holder.time = (TextView) view.findViewById(R.id.time);
                holder.title = (TextView) view.findViewById(R.id.text2);
                holder.info = (TextView) view.findViewById(R.id.info);
                holder.favorite = (ImageView) view.findViewById(R.id.iv_favorate);
                holder.favorite.setOnClickListener(this);
                holder.favorite.setColorFilter(BrandingManager.getInstance().getFavoriteColorFilter());
                holder.notificationOff = (ImageView) view.findViewById(R.id.iv_notification_off);
                holder.lockIcon = (ImageView) view.findViewById(R.id.icon_lock);
                holder.externalIcon = (ImageView) view.findViewById(R.id.indicator_external);
                holder.publicBadge = view.findViewById(R.id.public_conversation_badge);
                break;
            case ITEM_TYPE_TIMELINE_MEET:
                // Meet rows get the meet colour on their label stripe and both action buttons
                // wired to onClick; invitation rows below get the branding colour.
                view = LayoutInflater.from(context).inflate(R.layout.timeline_item_meet, null);
                holder.title = (TextView) view.findViewById(R.id.text2);
                holder.hostedBy = (TextView) view.findViewById(R.id.text);
                holder.info = (TextView) view.findViewById(R.id.info);
                holder.acceptButton = (TintableTextView) view.findViewById(R.id.btn_accept);
                holder.acceptButton.setOnClickListener(this);
                holder.rejectButton = (TextView) view.findViewById(R.id.btn_reject);
                holder.rejectButton.setOnClickListener(this);
                ((ColorLabelRelativeLayout)view).setLabelColor(BrandingManager.getInstance().getMeetColor());
                break;
            case ITEM_TYPE_TIMELINE_INVITATION:
                view = LayoutInflater.from(context).inflate(R.layout.timeline_item_binder_invitation, null);
                holder.externalIcon = (ImageView) view.findViewById(R.id.indicator_external);
                holder.cover = (BinderCoverContainer) view.findViewById(R.id.layout_cover);
                holder.title = (TextView) view.findViewById(R.id.text2);
                holder.info = (TextView) view.findViewById(R.id.info);
                holder.acceptButton = (TintableTextView) view.findViewById(R.id.btn_accept);
                holder.acceptButton.setOnClickListener(this);
                holder.rejectButton = (TextView) view.findViewById(R.id.btn_reject);
                holder.rejectButton.setOnClickListener(this);
                ((ColorLabelRelativeLayout)view).setLabelColor(BrandingManager.getInstance().getBrandingColor());
                break;
            case ITEM_TYPE_SUBSCRIPTIONS:
                view = LayoutInflater.from(context).inflate(R.layout.timeline_item_subscriptions, null);
                holder.badge = (TextView) view.findViewById(R.id.subscriptions_badge);
                holder.cover = (BinderCoverContainer) view.findViewById(R.id.subscriptions_cover);
                holder.time = (TextView) view.findViewById(R.id.time);
                holder.title = (TextView) view.findViewById(R.id.subscriptions_title);
                holder.info = (TextView) view.findViewById(R.id.info);
                break;
            case ITEM_TYPE_PUBLIC_CONVERSATION:
                view = LayoutInflater.from(context).inflate(R.layout.timeline_item_public_conversation, null);
                holder.badge = (TextView) view.findViewById(R.id.tv_badge);
                holder.cover = (BinderCoverContainer) view.findViewById(R.id.layout_cover);
                holder.time = (TextView) view.findViewById(R.id.time);
                holder.title = (TextView) view.findViewById(R.id.text2);
                holder.favorite = (ImageView) view.findViewById(R.id.iv_favorate);
                holder.favorite.setOnClickListener(this);
                holder.favorite.setColorFilter(BrandingManager.getInstance().getFavoriteColorFilter());
                holder.notificationOff = (ImageView) view.findViewById(R.id.iv_notification_off);
                holder.publicBadge = view.findViewById(R.id.public_conversation_badge);
                break;
            default:
                break;
        }
        // Every title is clipped to one line with an ellipsis at its end.
        if (holder.title != null) {
            holder.title.setEllipsize(TextUtils.TruncateAt.END);
            holder.title.setHorizontallyScrolling(true);
            holder.title.setLines(1);
        }
        // The null check covers unknown row kinds, which inflate nothing.
        if (view != null) {
            view.setTag(holder);
        }
        ViewBinder.bind(this, view);
        return view;
    }

    /**
     * Built once and kept in the base adapter's filter field. Android runs performFiltering on a
     * worker thread, so it reads the shared lists only through copies taken under lock.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence prefix) {
                    Log.d(TAG, "!!!!!!! filter start: " + getCount());
                    final FilterResults results = new FilterResults();
                    final List<UserBoard> matchValues = new ArrayList<>();

                    // The first run snapshots the current items as the full list; later runs start
                    // from that snapshot, so a narrowing filter does not shrink what later runs
                    // can match.
                    if (originalItems == null) {
                        synchronized (lock) {
                            originalItems = new ArrayList<>(items);
                        }
                    }

                    final List<UserBoard> values;
                    synchronized (lock) {
                        values = new ArrayList<>(originalItems);
                    }
                    values.remove(headerItem); // the header is only added back for the unfiltered list

                    // With no text, filterType picks the rows; with text, each row is tested with
                    // matches and the type is ignored.
                    if (prefix == null || prefix.length() == 0) {
                        // Only the all view re-adds the header row, and only when the presenter
                        // says it has one; sorting then places it among the others.
                        if (filterType == 0) {
                            matchValues.addAll(values);
                            if (presenter.hasHeader()) {
                                matchValues.add(headerItem);
                            }
                        } else if (filterType == 1) {
                            for (final UserBoard value : values) {
                                if (value.isFavorite()) {
                                    matchValues.add(value);
                                }
                            }
                        } else if (filterType == 2) {
                            for (final UserBoard value : values) {
                                if (value.getFeedUnreadCount() > 0) {
                                    matchValues.add(value);
                                }
                            }
                        } else if (filterType == 3 && filterCategory != null) {
                            for (final UserBoard value : values) {
                                if (value == null) {
                                    continue;
                                }
                                if (filterCategory.isTeamCategory() && BinderUtils.isHostedBy(value, filterCategory.getCategoryId())) {
                                    matchValues.add(value);
                                } else if (filterCategory.isPublicCategory() && BinderUtils.hasMemberMatching(value, filterCategory.getCategoryId())) {
                                    matchValues.add(value);
                                } else if (EntityUtils.areEntitiesEqual(value.getCategory(), filterCategory)) {
                                    // Match binders category
                                    matchValues.add(value);
                                }
                            }
                        }
                    } else {
                        for (final UserBoard value : values) {
                            if (matches(value)) {
                                matchValues.add(value);
                            }
                        }
                    }

                    // The matches go into a new SizeWatchList, the list type the adapter starts
                    // with.
                    results.values = new SizeWatchList<>(matchValues);
                    results.count = matchValues.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Holds the results of a filtering operation in values
                    if (results != null) {
                        items = (List<UserBoard>) results.values;
                        Log.d(TAG, "!!!!!!! filter after: " + getCount());
                        sortItems();
                        Log.d(TAG, "!!!!!!! sort after: " + getCount());
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
        return filter;
    }

    /**
     * Accept-button actions 1 and 3 refuse to proceed while any meet is in progress. They report
     * via showMeetError (true for join, false for start) and stop. Actions 0 and 2 go straight to
     * the presenter. All other actions do nothing when no listener is set.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_accept) {
            // The tag was set by bindView for the row the button currently shows, so a recycled
            // button acts on its present item.
            ActionTag tag = (ActionTag) v.getTag();
            if (tag != null) {
                if (tag.action == 0) {
                    // Accept invitation
                    presenter.acceptItem(tag.item);
                } else if (tag.action == 1) {
                    // Join meet
                    if (MeetManager.isMeetInProgress()) {
                        Log.w(TAG, "startScheduledMeet(), meet already started!");
                        if (listener != null) {
                            listener.showMeetError(true);
                        }
                        return;
                    }
                    if (listener != null) {
                        listener.checkPermissionAndStartCall(tag.item);
                    }
                } else if (tag.action == 3) {
                    if (MeetManager.isMeetInProgress()) {
                        Log.w(TAG, "startScheduledMeet(), meet already started!");
                        if (listener != null) {
                            listener.showMeetError(false);
                        }
                        return;
                    }
                    // Start scheduled meet
                    if (listener != null) {
                        listener.startMeetForBinder(tag.item);
                    }
                } else if (tag.action == 4) {
                    // Go back to the in progress meet
                    if (listener != null) {
                        listener.returnToMeet(tag.item);
                    }
                }
            }
        } else if (id == R.id.btn_reject) {
            ActionTag tag = (ActionTag) v.getTag();
            if (tag != null) {
                // Only action 2 is acted on from the reject button.
                if (tag.action == 2) {
                    // Decline invitation
                    presenter.rejectItem(tag.item);
                }
            }
        }
    }

    /**
     * Picks the row kind in priority order: the header instance, then any meet, then status 10 as
     * an invitation, then org public boards, else a plain binder; a null row counts as a plain
     * binder. A meet whose status is 10 therefore still shows as a meet. createView, bindView and
     * findFirstPending all rely on this mapping.
     */
    @Override
    public int getItemViewType(int position) {
        UserBoard item = getItem(position);
        if (item == null) {
            return ITEM_TYPE_TIMELINE;
        }
        if (item == headerItem) {
            return ITEM_TYPE_SUBSCRIPTIONS;
        }
        if (item.isMeet()) {
            return ITEM_TYPE_TIMELINE_MEET;
        }
        if (item.getStatus() == 10) {
            return ITEM_TYPE_TIMELINE_INVITATION;
        }
        if (item.isOrgPublicBoard()) {
            return ITEM_TYPE_PUBLIC_CONVERSATION;
        }
        return ITEM_TYPE_TIMELINE;
    }

    @Override
    public boolean isEmpty() {
        // While the first list is loading the list is not empty yet, so no empty view shows.
        return !loading && super.isEmpty();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Puts the board in the place of the row with the same board id, in the full list and in the
     * filtered one; a board not listed yet is added.
     */
    public void updateBinder(UserBoard board) {
        if (board == null) {
            return;
        }
        synchronized (lock) {
            boolean found = replaceById(originalItems, board);
            // Both lists are tried even after a hit, since the filtered list can hold the same
            // board id; putting the call before || keeps it from being skipped.
            found = replaceById(items, board) || found;
            // When neither list has the board it is appended to the full list and, only if the
            // filtered list is a separate object, to that one too, so a shared list does not get
            // it twice. Nothing is sorted or redrawn here.
            if (!found) {
                if (originalItems != null) {
                    originalItems.add(board);
                }
                if (items != null && items != originalItems) {
                    items.add(board);
                }
            }
        }
    }

    /**
     * Replaces the first row whose board id equals the given board's and reports whether one was
     * found; TextUtils.equals treats two null ids as equal, and a null list finds nothing.
     */
    private static boolean replaceById(List<UserBoard> list, UserBoard board) {
        if (list == null) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            UserBoard item = list.get(i);
            if (item != null && TextUtils.equals(item.getBoardId(), board.getBoardId())) {
                list.set(i, board);
                return true;
            }
        }
        return false;
    }

    /**
     * @return the row of the selected binder id, or null when none is selected or listed.
     */
    public UserBoard getSelectedBinder() {
        return selectedId == null ? null : findItemById(selectedId);
    }

    /**
     * Shared fields of plain binder rows; the favorite icon keeps the row as its tag for click
     * handling, and INVISIBLE keeps the icon's space so the row layout does not shift.
     */
    private void bindBaseFields(ViewHolder holder, UserBoard binderInfo) {
        // favorite
        if (holder.favorite != null) {
            holder.favorite.setTag(binderInfo);
            // hide favorite icon.
            holder.favorite.setVisibility(binderInfo.isFavorite() ? View.VISIBLE : View.INVISIBLE);
        }
        if (holder.info != null) {
            holder.info.setText(labelProvider.getSubtitle(binderInfo));
            if (holder.info.getVisibility() != View.VISIBLE) {
                holder.info.setVisibility(View.VISIBLE);
            }
        }
        // divider
        if (holder.divider != null) {
            holder.divider.setVisibility(View.GONE);
        }

        if (holder.time != null) {
            holder.time.setVisibility(View.VISIBLE);
        }
        bindStatusIcons(holder, binderInfo);
    }

    /**
     * A null row or a layout without a cover leaves the cover untouched.
     */
    private void bindCover(ViewHolder holder, UserBoard info) {
        if (info == null) {
            return;
        }
        if (holder.cover != null) {
            holder.cover.setBoardCover(info);
        }
    }

    /**
     * The notifications-off and lock icons turn INVISIBLE and keep their space, while the external
     * indicator turns GONE.
     */
    private void bindStatusIcons(ViewHolder holder, UserBoard info) {
        if (holder == null || info == null) {
            return;
        }
        if (holder.notificationOff != null) {
            holder.notificationOff.setVisibility(info.isPushNotificationOff() ?
                    View.VISIBLE : View.INVISIBLE);
        }

        if (holder.lockIcon != null) {
            holder.lockIcon.setVisibility(info.isRestricted() ? View.VISIBLE : View.INVISIBLE);
        }

        if (holder.externalIcon != null) {
            holder.externalIcon.setVisibility(info.isExternal() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Counts above 999 show as "...": 1000 unread shows "...", 999 shows 999, and 0 hides the
     * badge while still setting its text to 0.
     */
    private void bindUnreadBadge(ViewHolder holder, UserBoard info) {
        int unreadCount = info.getFeedUnreadCount();
        if (holder != null && holder.badge != null) {
            holder.badge.setVisibility(unreadCount > 0 ? View.VISIBLE : View.INVISIBLE);
            if (unreadCount > 999) {
                holder.badge.setText("...");
            } else {
                holder.badge.setText(String.valueOf(unreadCount));
            }
        }
    }

    /**
     * Only stores the category; it takes effect on the next filter run with filterType 3.
     */
    public void setFilter(BoardCategory category) {
        this.filterCategory = category;
    }

    /**
     * Returns the live current list itself, not a copy.
     */
    public List<UserBoard> getFilteredItems() {
        return items;
    }

    /**
     * The full snapshot, which stays null until the first filter run.
     */
    public List<UserBoard> getAllItems() {
        return originalItems;
    }

    /**
     * Walks the visible rows in order, skipping meets and the subscriptions row, and returns the
     * first whose status is 0 or that is a business library; returns null when none matches. A
     * plain binder with status 10, for example, is passed over.
     */
    public UserBoard findFirstPending() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            int type = getItemViewType(i);
            if (type != ITEM_TYPE_TIMELINE_MEET && type != ITEM_TYPE_SUBSCRIPTIONS) {
                UserBoard item = getItem(i);
                if (item.getStatus() != 0 && !item.isBusinessLibrary()) {
                    continue;
                }
                return item;
            }
        }
        return null;
    }

    /**
     * Searches the full list once a filter snapshot exists, so rows that are filtered out are
     * still found; before that it searches the current items.
     */
    public UserBoard findItemById(String itemId) {
        final List<UserBoard> values = originalItems != null ? originalItems : items;
        if (values == null) {
            return null;
        }
        for (UserBoard item: values) {
            if (item.getBoardId().equals(itemId)) {
                return item;
            }
        }
        return null;
    }

    public void setSelectedId(String id) {
        selectedId = id;
    }

    /**
     * Only in two-pane layouts: the selected row gets a solid background and the others the list
     * selector; both cases are set so a recycled row loses an old highlight. Single-pane rows keep
     * their background untouched.
     */
    private void highlightSelected(Context context, View view, UserBoard item) {
        if (AppUtils.isTwoPanes(context)) {
            if (item.getBoardId().equals(selectedId)) {
                view.setBackgroundColor(context.getResources().getColor(R.color.mxBg1));
            } else {
                view.setBackgroundResource(R.drawable.time_line_list_selector);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        Log.d(TAG, "!!!!!!! NOTIFIED: " + getCount());
    }

    /**
     * Row kinds used as ListView view types; each must stay below getViewTypeCount, which returns
     * 7 so the largest value, 6, fits.
     */
    private static final int ITEM_TYPE_TIMELINE = 1;
    private static final int ITEM_TYPE_TIMELINE_MEET = 0;
    private static final int ITEM_TYPE_TIMELINE_INVITATION = 2;
    private static final int ITEM_TYPE_SUBSCRIPTIONS = 5;
    private static final int ITEM_TYPE_PUBLIC_CONVERSATION = 6;

    @Override
    public int getViewTypeCount() {
        return 7;
    }

    /**
     * Receives meet actions from onClick; showMeetError gets true when a join was refused and
     * false when a start was refused.
     */
    public interface AdapterListener {
        void startMeetForBinder(UserBoard item);

        void showMeetError(boolean sameMeet);

        void checkPermissionAndStartCall(UserBoard item);

        void returnToMeet(UserBoard item);
    }
}
