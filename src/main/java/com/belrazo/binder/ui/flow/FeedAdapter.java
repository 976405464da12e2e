/*
 * Shows a flow's activity feeds in a RecyclerView, each wrapped as a DecoratedFeed, optionally
 * below one header holder at position 0. Every conversion between list index and adapter position
 * adds or subtracts headerCount. getItemViewType picks a layout code per feed through
 * getDataViewType, and onCreateViewHolder inflates that layout into a FlowViewHolder. Attachment
 * and play clicks come back through this adapter to OnItemActionListener together with the
 * adapter's tag. setItems alone does not redraw; setUserFlow and the add, change and remove
 * methods notify the RecyclerView themselves.
 */
package com.belrazo.binder.ui.flow;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.UserFlow;
import com.belrazo.binder.ui.util.FeedMessageUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<BaseViewHolder> implements FlowViewHolder.FeedClickListener {
    protected static final String TAG = "o";
    /**
     * Fixed at construction and passed to every FlowViewHolder.
     */
    private final boolean compact;
    private boolean hasHeader = false;
    private boolean showActions = true;
    /**
     * 1 with a header, otherwise 0. Example: with a header, list index 3 is adapter position 4.
     */
    private int headerCount = 0;
    private OnItemActionListener listener;
    // Underlying dataset
    private List<DecoratedFeed> items;
    /**
     * Opaque value passed back with every item action.
     */
    private Object tag;
    private BaseViewHolder header;
    /**
     * Passed to setMaxLines on each bind; 0 means not set, and holders are left unchanged.
     */
    private int textSize;
    private TextUtils.TruncateAt ellipsize;

    public FeedAdapter(OnItemActionListener listener) {
        this(listener, false);
    }

    public FeedAdapter(OnItemActionListener listener, boolean compact) {
        super.setHasStableIds(false);
        this.listener = listener;
        this.compact = compact;
    }

    public <T> void setTag(T tag) {
        this.tag = tag;
    }

    /**
     * A null header removes the header slot. Nothing is redrawn here.
     */
    public void setHeader(TodoItemViewHolder header) {
        this.hasHeader = header != null;
        this.headerCount = hasHeader? 1: 0;
        this.header = header;
    }

    public void setShowActions(boolean showActions) {
        this.showActions = showActions;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;

        // 101 is the header view type
        if (viewType == 101) {
            return header;
        }

        View view = null;

        // 102 and 107 share the text layout; 103 inflates audio, 104 attachment, 105 operation and
        // 106 clip. The viewType itself is also passed to the holder.
        switch (viewType) {
            case 102:
            case 107:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_flow_text_message, parent, false);
                break;
            case 103:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_flow_audio_message, parent, false);
                break;
            case 104:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_flow_attachment, parent, false);
                break;
            case 105:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_flow_operation, parent, false);
                break;
            case 106:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_flow_clip, parent, false);
                break;
            default:
                break;
        }

        // Passes this adapter twice, the viewType, headerCount (or 0 when actions are hidden) and
        // the compact flag.
        holder = new FlowViewHolder(view, this, this, viewType, showActions? headerCount: 0, compact);

        return holder;
    }

    @Override
    public void onAttachmentClick(View view, DecoratedFeed data) {
        if (listener != null) {
            listener.onItemAction(ActionType.ATTACHMENT, data, view, tag);
        }
    }

    @Override
    public void onPlayClick(View view, DecoratedFeed data) {
        if (listener != null) {
            listener.onItemAction(ActionType.AUDIO, data, view, tag);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Max lines and ellipsize are applied before binding, and only when they have been set.
        if (textSize != 0) {
            ((FlowViewHolder)holder).setMaxLines(textSize);
        }

        if (ellipsize != null) {
            ((FlowViewHolder)holder).setEllipsize(ellipsize);
        }

        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return getItemCountInternal();
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader && position == 0) {
            return 101;
        } else {
            // Positions without a data item fall back to layout 102.
            return getItem(position) != null ? getDataViewType(getItem(position).getFeed()) : 102;
        }
    }

    protected DecoratedFeed getItem(int pos) {
        // Returns null for the header slot and for out-of-range positions. Example: with a header
        // and 5 items, positions 1 to 5 map to indexes 0 to 4, and positions 0 and 6 give null.
        if (items == null || items.isEmpty() || pos < headerCount || pos >= (items.size() + headerCount)) {
            return null;
        }
        return items.get(pos - headerCount);
    }

    public static int getDataViewType(Feed feed) {
        int viewType = 102;
        int feedType = feed.getType();
        Log.i(TAG,"getDataViewType: feedType = " + feedType);
        switch (feedType) {
            case 102:
                viewType = isValidEntity(feed.getBoardComment()) ? 103 : 102;
                break;
            case 260:
                viewType = isValidEntity(feed.getPageComment()) ? 103 : 102;
                break;
            case 605:
                viewType = isValidEntity(feed.getTodoComment()) ? 103 : 102;
                break;
            case 630:
            case 632:
            case 635:
            case 636:
            case 637:
                viewType = isValidEntity(feed.getFlowComment()) ? 103 : 102;
                break;
            case 606:
                viewType = feed.isTodoAttachmentDeleted() ? 105 : 104;
                break;
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647:
                viewType = feed.isFlowAttachmentDeleted() ? 105 : 104;
                break;
            case 720:
            case 721:
            case 722:
            case 724:
            case 726:
                viewType = 106;
                break;
            case 1222:
            case 1225:
            case 1227:
                viewType = 107;
                break;
            case 104:
            case 230:
            case 240:
            case 250:
            case 262:
            case 270:
            case 271:
            case 272:
            case 600:
            case 601:
            case 602:
            case 603:
            case 604:
            case 607:
            case 608:
            case 609:
            case 610:
            case 622:
            case 623:
            case 624:
            case 625:
            case 626:
            case 627:
            case 628:
            case 638:
            case 650:
            case 651:
            case 652:
            case 656:
            case 657:
            case 660:
            case 661:
            case 662:
            case 666:
            case 667:
            case 670:
            case 671:
            case 672:
            case 676:
            case 677:
            case 680:
            case 681:
            case 682:
            case 684:
            case 687:
            case 690:
            case 691:
            case 692:
            case 694:
            case 697:
            case 710:
            case 711:
            case 712:
            case 714:
            case 717:
            case 780:
            case 781:
            case 800:
            case 801:
            case 802:
            case 803:
            case 804:
            case 805:
            case 806:
            case 1200:
            case 1201:
            case 1202:
                viewType = 105;
                break;
            default:
                break;
        }

        return viewType;
    }

    protected int getItemCountInternal() {
        // Counts the header even when items is null, so a header-only list still has one row.
        return items != null ? items.size() + headerCount : headerCount;
    }

    /**
     * Keeps the given list as the dataset without notifying; callers redraw afterwards, as
     * setUserFlow does.
     */
    public void setItems(List<DecoratedFeed> items) {
        this.items = items;
    }

    /**
     * Shows the activities of the tracked flow, and draws the list again.
     */
    public void setUserFlow(UserFlow userFlow) {
        BinderFlow flow = userFlow.getFlow();
        List<Feed> activities = flow != null ? flow.getActivities() : null;
        // A flow without activities gets an empty list rather than null.
        setItems(activities != null ? DecoratedFeed.wrapAll(activities) : new ArrayList<DecoratedFeed>());
        notifyDataSetChanged();
    }

    /**
     * Appends feeds one at a time and notifies each insert. Feeds that are not displayable, or
     * that isSignedBy reports for the batch's first feed, are logged and skipped.
     */
    public void addAll(List<Feed> data) {
        if (items == null) {
            items = new ArrayList<>();
        }

        if (data != null) {
            Feed first = null;
            if (!data.isEmpty()) {
                first = data.get(0);
            }
            for (Feed item : data) {
                if (FeedMessageUtils.isDisplayableEvent(item)) {
                    if (FeedMessageUtils.isSignedBy(first, item)) {
                        Log.w(TAG, "addAll: signature created feed is not supported!");
                        continue;
                    }

                    int pos = items.size();
                    items.add(pos, DecoratedFeed.of(item));
                    // Example: with a header and 4 items, the new item lands at index 4 and is
                    // announced at position 5.
                    notifyItemInserted(pos + headerCount);
                } else {
                    Log.w(TAG, "addAll: not supported feed type: {}", item.getType());
                }
            }
        }
    }

    /**
     * Redraws the first item with the same feed id. The do-while(false) runs once, and an unknown
     * feed changes nothing.
     */
    public void notifyFeedChanged(Feed feed) {
        if (items == null) {
            items = new ArrayList<>();
        }

        if (feed != null) {
            do {
                for (int index = 0; index < items.size(); index++) {
                    DecoratedFeed item = items.get(index);
                    if (item.getFeed().getId().equals(feed.getId())) {
                        notifyItemChanged(index + headerCount);
                        return;
                    }
                }
            } while (false);
        }
    }

    /**
     * Removes the first item with the same feed id and announces the index found before removal,
     * shifted by headerCount.
     */
    public void removeFeed(Feed feed) {
        if (items == null) {
            items = new ArrayList<>();
        }

        if (feed != null) {
            do {
                for (int index = 0; index < items.size(); index++) {
                    DecoratedFeed item = items.get(index);
                    if (item.getFeed().getId().equals(feed.getId())) {
                        items.remove(item);
                        notifyItemRemoved(index + headerCount);
                        return;
                    }
                }
            } while (false);
        }
    }

    /**
     * True only for a non-null entity that has media.
     */
    private static boolean isValidEntity(FeedItem entity) {
        return entity != null && entity.hasMedia();
    }

    /**
     * Matches by identity, not by id. Returns null for the last item or when data is not in the
     * list.
     */
    public DecoratedFeed getNextItem(DecoratedFeed data) {
        if (items == null || items.size() == 0 || data == null)
            return null;

        int i = 0;
        for (int size = items.size(); i < size; ++i) {
            if (data == items.get(i)) {
                if (i == size - 1) {
                    return null;
                } else {
                    return items.get(i + 1);
                }
            }
        }

        return null;
    }

    /**
     * Matches by identity or by equal feed id. Returns the adapter position (list index plus
     * headerCount), or -1 when no item matches.
     */
    public int indexOfItem(DecoratedFeed data) {
        if (data != null && items != null) {
            for (int i = 0; i < items.size(); ++i) {
                if (items.get(i) == data || TextUtils.equals(items.get(i).getFeed().getId(), data.getFeed().getId())) {
                    return i + headerCount;
                }
            }
        }
        return -1;
    }

    public void setTextSize(int size) {
        this.textSize = size;
    }

    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        this.ellipsize = ellipsize;
    }

    public interface OnItemActionListener {
        void onItemAction(ActionType type, DecoratedFeed data, View view, Object tag);
    }

    /**
     * This adapter only sends ATTACHMENT and AUDIO, from onAttachmentClick and onPlayClick.
     */
    public enum ActionType {
        AUDIO, MXBUTTON, ATTACHMENT, DECLINE_SIGN, SIGN
    }
}
