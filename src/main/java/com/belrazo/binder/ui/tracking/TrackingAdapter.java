/*
 * Feeds the tracking list's RecyclerView. It maps each UserFlow in items to a view type from its
 * BinderFlow, creates the matching holder, and binds it together with the board found through the
 * BinderProvider. A footer row can follow the items when hasFooter is set. Holders report name,
 * bookmark, dismiss and reply clicks back here. The adapter forwards these to the
 * UserFlowListPresenter, except that dismiss and reply on a flow already in dismissedItems ask the
 * UserFlowListView to refresh instead.
 */
package com.belrazo.binder.ui.tracking;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserFlow;
import com.belrazo.binder.ui.feed.BinderProvider;
import com.belrazo.binder.ui.feed.EmptyHighlightsHolder;
import com.belrazo.binder.ui.flow.FeedAdapter;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrackingAdapter extends RecyclerView.Adapter
        implements UserFlowViewHolder.OnNameClickListener,
        UserFlowViewHolder.OnBookmarkClickListener,
        UserFlowViewHolder.OnActionListener,
        UserFlowViewHolder.OnDismissClickListener,
        UserFlowViewHolder.OnEventListener,
        UserFlowViewHolder.OnReplyClickListener {
    private static final String TAG = "f";
    private List<UserFlow> items = new ArrayList<>();
    /**
     * Flows already dismissed, keyed by UserFlow id; isDismissed checks membership here.
     */
    private Map<String, UserFlow> dismissedItems;
    /**
     * Base objects of flows, keyed by UserFlow id and filled the first time each non-dismissed row
     * binds.
     */
    private Map<String, Entity> cachedFlows;
    private UserFlowListPresenter listener;
    private BinderProvider profileProvider;
    private FeedAdapter.OnItemActionListener flowListener;
    private UserFlowListView dismissHandler;
    /**
     * When true, one extra footer row follows the items, but only if items is not empty.
     */
    private boolean hasFooter;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public UserFlow getItem(int position) {
        UserFlow item = null;

        // The footer position has no UserFlow. For example, with 3 items and a footer, getItem(3)
        // returns null instead of reading past the list.
        if (hasFooter && position == getItemCount() - 1) {
            return item;
        }
        item = items.get(position);
        return item;
    }

    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        UserFlowViewHolder holder = null;
        // 7 is the footer view type
        if (viewType == 7) {
            return createFooterViewHolder(parent);
        }

        // Every row type shares the common list item layout; each holder passes its own details
        // layout id to the base class.
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.mx_tracking_list_item_common, parent, false);
        // Each holder gets its own FeedAdapter wrapping the shared flowListener.
        FeedAdapter flowDataSource = new FeedAdapter(flowListener, true);
        switch (viewType) {
            case 0:
                Log.i(TAG, "onCreateViewHolder: ITEM_VIEW_TYPE_COMMENT");
                holder = new TextMessageHolder(this, parent.getContext(),
                        itemView, flowDataSource);
                break;
            case 2:
                Log.i(TAG, "onCreateViewHolder: ITEM_VIEW_TYPE_FILE");
                holder = new FileHolder(this, parent.getContext(),
                        itemView, flowDataSource);
                break;
            case 1:
                Log.i(TAG, "onCreateViewHolder: ITEM_VIEW_TYPE_PAGE");
                holder = new PageHolder(this, parent.getContext(),
                        itemView, flowDataSource);
                break;
             case 5:
                Log.i(TAG, "onCreateViewHolder: ITEM_VIEW_TYPE_SIGNATURE");
                 holder = new SignatureHolder(this, parent.getContext(),
                        itemView, flowDataSource, flowListener);
                 break;
            case 6:
                Log.i(TAG, "onCreateViewHolder: ITEM_VIEW_TYPE_PAGE_POSITION");
                holder = new PagePositionHolder(this, parent.getContext(),
                        itemView, flowDataSource, flowListener);
                break;
            default:
                holder = new UserFlowViewHolder<>(this, itemView, 0,
                        flowDataSource);
                break;
        }
        // The footer returned earlier, so only flow rows get these callbacks.
        if (holder != null) {
            holder.setDismissListener(this);
            holder.setReplyListener(this);
            holder.setNameClickListener(this);
            holder.setBookmarkListener(this);
            holder.setEventListener(this);
            holder.setActionListener(this);
        }

        return holder;
    }

    @Override
    public void onDismissClicked(View v, UserFlow flow) {
        Log.i(TAG, "onDismissClick");
        // A flow that is already dismissed is not dismissed twice; the list is refreshed instead.
        if (isDismissed(flow)) {
            if (dismissHandler != null) {
                dismissHandler.refreshFlows();
            }
        } else {
            if (listener != null) {
                listener.dismiss(flow);
            }
        }
    }

    @Override
    public void onReplyClicked(View v, UserFlow flow, boolean read) {
        Log.i(TAG, "onReplyClick");
        // Same guard as dismiss: a dismissed flow only triggers a refresh. Otherwise the
        // presenter's deleteFlow receives the flow and the read flag.
        if (isDismissed(flow)) {
            if (dismissHandler != null) {
                dismissHandler.refreshFlows();
            }
        } else {
            if (listener != null) {
                listener.deleteFlow(flow, read);
            }
        }
    }

    @Override
    public void onBookmarkClicked(View v, UserFlow flow) {
        Log.i(TAG, "onBookmarkClick");
        if (listener != null) {
            listener.toggleBookmark(flow);
        }
    }

    @Override
    public void onBinderNameClicked(View v, UserFlow flow) {
        if (listener != null) {
            listener.openBinder(flow);
        }
    }

    protected BaseViewHolder createFooterViewHolder(ViewGroup parent) {
        EmptyHighlightsHolder holder = null;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_highlights_footer,
                parent, false);
        holder = new EmptyHighlightsHolder(itemView, this, 0);
        return holder;
    }

    // View types: 0 comment, 1 page, 2 file, 3 todo, 5 signature, 6 page position, 7 footer, -1 invalid
    @Override
    public int getItemViewType(int position) {
        // Checked before items.get, so the footer position, one past the last item, never indexes
        // the list.
        if (hasFooter && position == getItemCount() - 1) {
            return 7;
        }
        int type = -1;
        BinderFlow flow = items.get(position).getFlow();
        if (flow != null) {
            if (flow.isPureFlowTodo()) {
                return 3;
            }
            int activityType = flow.getBaseObjectType();
            if (activityType == 10) {
                return 0;
            } else if (activityType == 20) {
                return 1;
            } else if (activityType == 50) {
                return 5;
            } else if (activityType == 70) {
                return 2;
            } else if (activityType == 30) {
                return 6;
            }
        } else {
            Log.e(TAG, "getItemViewType: no binder flow object!");
        }
        // -1 covers both a missing BinderFlow and an unlisted base object type, for example 40.
        return type;
    }

    public void bindItemViewHolder(BaseViewHolder holder, int position) {
        // Invalid rows only show the holder's progress indicator. The cast holds because type -1
        // gets the default UserFlowViewHolder.
        if (getItemViewType(position) == -1) {
            ((UserFlowViewHolder) holder).showProgress(true);
            return;
        }
        if (getItemViewType(position) == 7) {
            EmptyHighlightsHolder emptyHighlightsHolder = (EmptyHighlightsHolder) holder;
            emptyHighlightsHolder.bindViewHolder(position);
            return;
        }
        UserFlow user_flow = getItem(position);
        if (user_flow == null) {
            return;
        }
        // Dismissed flows are not bound at all.
        boolean isDismissed = isDismissed(user_flow);
        if (!isDismissed) {
            Entity entity = cachedFlows.get(user_flow.getId());
            if (entity == null) {
                BinderFlow flow = user_flow.getFlow();
                if (flow != null) {
                    entity = flow.getBaseObject();
                    cachedFlows.put(user_flow.getId(), entity);
                }
            }
            // The board is looked up by the flow's board id on every bind; with no provider, the
            // holder gets null.
            UserBoard binder = profileProvider != null ? profileProvider.findBinder(user_flow.getBoardId()) : null;
            ((UserFlowViewHolder) holder).setBinder(binder);
            holder.bindViewHolder(position);
        }
    }

    @Override
    public int getItemCount() {
        int count = items.size();
        // An empty list reports no rows, so the footer never shows on its own.
        if (count == 0) {
            return 0;
        }
        return hasFooter ? count + 1 : count;
    }

    public boolean isDismissed(UserFlow flow) {
        // A null flow counts as not dismissed.
        if (flow != null) {
            return dismissedItems.containsKey(flow.getId());
        }
        return false;
    }

}
