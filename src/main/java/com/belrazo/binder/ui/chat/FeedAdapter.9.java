package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Todo3;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.config.CoverLoader;
import com.belrazo.binder.ui.util.BinderItemUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.NoteItemVo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.parceler.Parcels;

/**
 * Adapter for chat feed rows; it also listens for clicks and long clicks on row subviews and turns
 * them into FeedAction calls on the OnItemActionListener.
 */
public class FeedAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements
        View.OnClickListener, View.OnLongClickListener {

    private static final String TAG;

    private Context context;

    private Bitmap avatarBitmap;
    private Bitmap defaultBitmap;
    private Bitmap placeholderBitmap;
    private Bitmap mPlaceholderBitmap;
    private BitmapDrawable cachedDrawable1;
    private BitmapDrawable cachedDrawable2;
    private BitmapDrawable cachedDrawable3;
    private BitmapDrawable cachedDrawable4;
    private BitmapDrawable cachedDrawable5;
    private BitmapDrawable cachedDrawable6;
    private BitmapDrawable cachedDrawable7;
    private BitmapDrawable cachedDrawable8;
    private BitmapDrawable cachedDrawable9;
    private BitmapDrawable backgroundDrawable;

    /**
     * One flag per adapter position; the divider checks read the entry at the later of two
     * neighbouring positions.
     */
    private List<Boolean> dateHeaderFlags;
    private OnItemActionListener listener;
    private int highlightPosition = 0;
    private int mFirstPosition = 0;

    /**
     * Tasks still running for rows, cancelled in releaseResources.
     */
    HashMap<String, AsyncTask> pendingTasks = new HashMap<>();
    private ChatConfig chatConfig;
    
    enum ContentType {
        QUOTE, FILE, MEET, TODO, TRANSACTION
    }

    public static enum ChatMode {
        NONE, CHAT
    }

    /**
     * Looks up the four status icons, then colours them for this node.
     */
    private void initPriorityViews(DecoratedFeed node, ViewHolder mViewHolder, View view) {
        mViewHolder.errorIcon = (ImageView) view.findViewById(R.id.ic_chat_feed_priority);
        mViewHolder.audioIcon = (ImageView) view.findViewById(R.id.ic_chat_feed_due_date);
        mViewHolder.checkIcon = (ImageView) view.findViewById(R.id.ic_chat_feed_assignee);
        mViewHolder.downloadIcon = (ImageView) view.findViewById(R.id.ic_chat_feed_checklist);

        applyColorFilters(node, mViewHolder);
    }

    /**
     * Every lookup can return null for layouts without that view, so listeners are attached only
     * after a null check. Only the avatar also gets a long-click listener.
     */
    private void initViews(ViewHolder mViewHolder, View view) {
        mViewHolder.flowIcon = (ImageView) view.findViewById(R.id.external_indicator);
        mViewHolder.dividerView = (ProgressBar) view
                .findViewById(R.id.pb_chat_sending);

        mViewHolder.priceView = (ViewGroup) view.findViewById(R.id.layout_info_container);
        mViewHolder.ownerAvatar = (MXAvatarImageView) view.findViewById(R.id.avatar);
        if (mViewHolder.ownerAvatar != null) {
            mViewHolder.ownerAvatar.setBorder(2,
                    this.getContext().getResources().getColor(R.color.white));
            mViewHolder.ownerAvatar.setOnClickListener(this);
            mViewHolder.ownerAvatar.setOnLongClickListener(this);
        }
        mViewHolder.reactionCount = (TextView) view.findViewById(R.id.tv_timer_stamp);
        mViewHolder.anchorView
                = (NameAndTimeTextView) view.findViewById(R.id.tv_actor_name);
        mViewHolder.unreadIcon
                = (ImageView) view.findViewById(R.id.iv_read_status);
        if (mViewHolder.unreadIcon != null) {
            mViewHolder.unreadIcon.setOnClickListener(this);
        }
        mViewHolder.transactionIconView
                = (ImageView) view.findViewById(R.id.iv_chat_bookmark);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Every handled view carries its DecoratedFeed as the tag, so after this check node is
        // never null.
        if (!(v.getTag() instanceof DecoratedFeed)) {
            return;
        }

        DecoratedFeed node = (DecoratedFeed) v.getTag();
        FeedAction action = null;
        // Cancel is handled for any node and passes the tag itself as the payload.
        if (viewId == R.id.iv_cancel) {
            if (listener != null) {
                listener.onItemAction(FeedAction.CANCEL_UPLOADING, node, v, v.getTag());
            }
            return;

        } else if (node == null || node.isPending()) {

            if (viewId == R.id.iv_play_btn) {
                action = FeedAction.AUDIO;

            } else if (viewId == R.id.iv_pic_src || viewId == R.id.iv_video_src
                    || viewId == R.id.tv_file_name) {
                // Feeds of type 250 ignore media and file taps.
                if (node.getFeed().getType() == 250) {
                    return;
                }

                if (node.getType() == 22) {
                    action = FeedAction.SIGN;

                } else if (node.getType() == 7) {
                    action = FeedAction.PAGE;
                } else {
                    action = FeedAction.PAGE;
                }
            } else if (viewId == R.id.layout_info_container) {
                if (node == null || node.isSpecialType()) {
                    return;
                }

                if (node.getFeed().getType() == 250) {
                    return;
                } else {
                    if (node.getFeed().isTodoFeed()) {
                        Todo3 todo = node.getFeed().getTodo();

                        if (listener != null && todo != null) {
                            listener.onItemAction(FeedAction.TODO, node, v, todo);
                        }
                        return;
                    } else {
                        if (node.getType() == 7) {
                            action = FeedAction.PAGE;
                        } else if (node.getType() == 28) {
                            action = FeedAction.SHOW_CONTACT_DETAILS;
                        } else if (node.getType() == 29
                                || node.getType() == 15
                                || node.getType() == 2
                                || node.getType() == 31
                                || node.getType() == 24) {
                            action = FeedAction.FLOW;
                        } else if (node.getType() == 22) {
                            action = FeedAction.SIGN;
                        } else if (node.getType() == 9) {
                            // Meet rows whose meet is deleted are ignored instead of opening the
                            // flow.
                            if (node != null && node.getFeed().isMeetDeleted()) {
                                return;
                            }
                            action = FeedAction.FLOW;
                        } else if (node.getType() == 0 || node.getType() == 1) {
                            action = FeedAction.FLOW_SHOW_KEYBOARD;
                        } else {
                            action = FeedAction.PAGE;
                        }
                    }
                }
            } else if (viewId == R.id.avatar) {
                action = FeedAction.AVATAR;
            } else if (viewId == R.id.tv_add_members) {
                if (listener != null) {
                    listener.onItemAction(FeedAction.BEGINNING_ADD_MEMBERS, null, v, null);
                }
                return;
            } else if (viewId == R.id.btn_action) {
                if (listener != null) {
                    listener.onItemAction(FeedAction.JOIN_MEET, node, v, v.getTag());
                }
                return;
            } else if (viewId == R.id.btn_play_layout) {
                if (listener != null) {
                    listener.onItemAction(FeedAction.PLAY_MEET_RECORDING, node, v, v.getTag());
                }
                return;
            } else if (viewId == R.id.tv_all_pinned_items) {
                if (node != null && !node.isSpecialType()) {
                    if (listener != null) {
                        listener.onItemAction(FeedAction.ALL_PINNED_ITEMS, null, v, v.getTag());
                    }
                }
                return;
            } else if (viewId == R.id.iv_video_play_btn) {
                // The play button carries its page and thumbnail view in keyed tags. A GIF plays
                // inline by loading into that thumbnail and hiding the button, with no listener
                // call.
                Page2 page = (Page2) v.getTag(R.id.tag_key_1);
                ImageView thumbIv = (ImageView) v.getTag(R.id.tag_key_2);
                if (page != null && page.isGif()) {
                    BinderItemUtils.loadThumbnail(page, thumbIv);
                    v.setVisibility(View.GONE);
                } else {
                    action = FeedAction.VIDEO;
                }
            } else if (viewId == R.id.tv_reply_title || viewId == R.id.tv_annotation_title
                    || viewId == R.id.iv_position_base || viewId == R.id.iv_position_reply) {
                if (node.getFeed().isTodoFeed()) {
                    Todo3 todo = node.getFeed().getTodo();

                    if (listener != null && todo != null) {
                        listener.onItemAction(FeedAction.TODO, node, v, todo);
                    }
                    return;
                }

                action = FeedAction.FLOW;

            } else if (viewId == R.id.layout_flow_attachment) {
                Feed feed = node.getFeed();

                if (feed.getType() == 606) {
                    if (!feed.getTodoReference().isDeleted()) {
                        action = FeedAction.TODO_ATTACHMENT;
                    }
                } else {
                    if (!feed.getFlowReference().isDeleted()) {
                        action = FeedAction.FLOW_ATTACHMENT;
                    }
                }
            } else if (viewId == R.id.iv_reply_base_object_pic_src) {
                if (node.getType() == 31) {
                    action = FeedAction.FLOW;
                } else {
                    action = FeedAction.FLOW_BASE_OBJECT_PAGE;
                }
            } else if (viewId == R.id.iv_read_status) {
                // Opens the read-status screen directly rather than through the listener.
                DecoratedFeed feed = (DecoratedFeed) v.getTag();
                NoteItemVo wrapper = new NoteItemVo();
                wrapper.loadFrom(feed.getFeed());
                Bundle args = new Bundle();
                args.putParcelable("BinderFeedVO", Parcels.wrap(wrapper));
                NavigationUtils.startStackActivity(getContext(), FragmentTypes.getType(8),
                        ReadStatusFragment.class.getName(), args);
                return;
            } else if (viewId == R.id.tv_save) {
                action = FeedAction.SAVE_CONTACT;
            } else if (viewId == R.id.layout_missed_call) {
                action = FeedAction.INITIATE_AUDIO_CALL;
            } else if (viewId == R.id.btn_review) {
                action = FeedAction.FLOW;
            }
        }

        // Branches that only set action end here; the payload is always null.
        if (listener != null && node != null && action != null) {
            listener.onItemAction(action, node, v, null);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        final int id = v.getId();
        // The tag must be a DecoratedFeed or null, or this cast throws.
        DecoratedFeed node = (DecoratedFeed) v.getTag();
        if (id == R.id.avatar) {
            if (listener != null) {
                listener.onItemAction(FeedAction.AVATAR_LONG, node, v, null);
            }
            return true;
        }
        if (id == R.id.layout_info_container || id == R.id.tv_talk_content_flex
                || id == R.id.layout_audio_content
                || id == R.id.tv_reply_title
                || id == R.id.iv_reply_base_object_pic_src
                || id == R.id.iv_position_base
                || id == R.id.iv_pic_src
                || id == R.id.layout_flow_attachment
                || id == R.id.iv_position_reply) {
            if (listener != null) {
                listener.onItemAction(FeedAction.CONTAINER_LONG, node, v, null);
            }
        }
        // Always consumes the long press, even for views that send no action.
        return true;
    }

    /**
     * Matches by reference, not equals. Returns null for the last item or a node not in the
     * adapter; scans all items, so cost grows with the count.
     */
    public DecoratedFeed getNextItem(DecoratedFeed node) {
        int c = getCount();
        for (int i = 0; i < c; i++) {
            if (node == getItem(i)) {
                if (i == c - 1) {
                    return null;
                } else {
                    return getItem(i + 1);
                }
            }
        }
        return null;
    }

    private void bindAttachments(DecoratedFeed node, ViewHolder mViewHolder) {
        if (node == null) {
            return;
        }
        // An empty or null list returns without clearing, so rows from an earlier bind stay in the
        // container.
        List<Attachment> atts = node.getFeed().loadEmailAttachments();
        if (atts != null && atts.size() > 0) {
            clearAttachments(mViewHolder);
            // Rebuilds the rows from scratch and marks the node expanded before adding them.
            node.setExpanded(true);
            for (int i = 0; i < atts.size(); i++) {
                addAttachmentRow(mViewHolder.attachmentContainer2, atts.get(i), node, i);
            }
            // The first placeholder shows only when at least one attachment row was added;
            // clearAttachments hides it again.
            if (mViewHolder != null && mViewHolder.placeholderViews != null
                    && mViewHolder.placeholderViews.length > 0) {
                mViewHolder.placeholderViews[0].setVisibility(View.VISIBLE);
            }
        }
    }

    //Clean attachment container
    private void clearAttachments(ViewHolder mViewHolder) {
        if (mViewHolder != null && mViewHolder.attachmentContainer2 != null) {
            mViewHolder.attachmentContainer2.removeAllViews();
        }
        if (mViewHolder != null && mViewHolder.placeholderViews != null
                && mViewHolder.placeholderViews.length > 0) {
            mViewHolder.placeholderViews[0].setVisibility(View.GONE);
        }
    }

    private void addAttachmentRow(ViewGroup container, Attachment att, final DecoratedFeed node,
                                  final int position) {
        View rowView = null;
        // Locked nodes use the "to" row layout, others the "from" layout.
        if (node.isLocked()) {
            rowView = View.inflate(container.getContext(), R.layout.row_attachment_to, null);
        } else {
            rowView = View.inflate(container.getContext(), R.layout.row_attachment_from, null);
        }
        if (rowView != null) {
            TextView nameView = (TextView) rowView.findViewById(R.id.tv_attachment_name);
            if (nameView != null) {
                nameView.setText(att.getResourceName());
                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's index is captured so the listener receives which attachment
                        // was tapped as the payload.
                        openAttachment(node, position);
                    }
                });
            }
            ImageView shareView = (ImageView) rowView.findViewById(R.id.iv_attachment_share);
            if (shareView != null) {
                shareView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareAttachment(node, position);
                    }
                });
                boolean shareEnabled = CoverLoader.getInstance().isShareEnabled();
                if (chatConfig != null && chatConfig.isShareFileEnabled()) {
                    shareEnabled = shareEnabled && chatConfig.isShareFileEnabled();
                }
                // Hidden whenever the combined flag is false; the view is never made visible again
                // here.
                if (!shareEnabled) {
                    shareView.setVisibility(View.GONE);
                }
            }
            container.addView(rowView);
            // Refreshes the list once per added row.
            notifyDataSetChanged();
        }
    }

    private void shareAttachment(final DecoratedFeed node, final Integer position) {
        if (listener != null) {
            if (node != null) {
                listener.onItemAction(FeedAction.EMAIL_RESOURCE_SHARE, node, null, position);
            }
        }
    }

    private void openAttachment(final DecoratedFeed node, final Integer position) {
        if (listener != null) {
            if (node != null) {
                listener.onItemAction(FeedAction.EMAIL_RESOURCE, node, null, position);
            }
        }
    }

    /**
     * CHAT applies the "chat" filter; any other mode applies an empty filter, which keeps every
     * item.
     */
    public void setFilterMode(ChatMode mode) {
        switch (mode) {
            case CHAT:
                super.applyFilter("chat");
                break;
            default:
                super.applyFilter("");
                break;
        }
    }

    @Override
    public boolean matchesFilter(DecoratedFeed item, String filter) {
        // filter must be non-null. Only the "chat" filter removes items, keeping the acknowledged
        // ones.
        if (filter.equals("chat")) {
            return item.isAcknowledged();
        }
        return true;
    }

    /**
     * True for the last item. Otherwise a next item of type 20, 21, 3 or 30 always forces a
     * divider. Two rows by the same actor share no divider unless the next row starts a date
     * header: positions 4 and 5 by one actor with dateHeaderFlags[5] false give false.
     */
    private boolean needsDividerAfter(int position) {
        if (position < getCount() - 1) {
            final Feed nextFeed = getItem(position + 1).getFeed();
            final Feed feed = getItem(position).getFeed();

            final int nextType = getItem(position + 1).getType();
            if (nextType == 20 ||
                    nextType == 21 ||
                    nextType == 3 ||
                    nextType == 30) {
                return true;
            }
            // dateHeaderFlags must hold an entry for position + 1, or get throws.
            if (TextUtils.equals(nextFeed.getActor2().getId(), feed.getActor2().getId())
                    && !dateHeaderFlags.get(position + 1)) {
                return false;
            }
        }
        return true;
    }

    private boolean needsDividerBefore(int position) {
        // Positions 0 and 1 and any position past the end always return true.
        if ((position > 1) && (position < getCount())) {
            final Feed prevFeed = getItem(position - 1).getFeed();
            final Feed feed = getItem(position).getFeed();

            final int prevType = getItem(position - 1).getType();
            if (prevType == 20 ||
                    prevType == 21 ||
                    prevType == 3 ||
                    prevType == 30) {
                return true;
            }
            // The date header flag is read at the current position, the later of the two rows.
            if (TextUtils.equals(prevFeed.getActor2().getId(), feed.getActor2().getId())
                    && !dateHeaderFlags.get(position)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each bitmap is nulled right after recycle so a second call does not recycle it again.
     */
    public void releaseResources() {
        if (placeholderBitmap != null) {
            placeholderBitmap.recycle();
            placeholderBitmap = null;
        }
        if (mPlaceholderBitmap != null) {
            mPlaceholderBitmap.recycle();
            mPlaceholderBitmap = null;
        }
        if (avatarBitmap != null) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
        if (defaultBitmap != null) {
            defaultBitmap.recycle();
            defaultBitmap = null;
        }
        // Tasks are cancelled with interruption. The map becomes null only when it held tasks; an
        // empty map is kept, so later code must not assume either state.
        if (pendingTasks != null && !pendingTasks.isEmpty()) {
            for (Map.Entry<String, AsyncTask> entry : pendingTasks.entrySet()) {
                entry.getValue().cancel(true);
            }
            pendingTasks = null;
        }
        cachedDrawable1 = null;
        cachedDrawable2 = null;
        cachedDrawable4 = null;
        cachedDrawable3 = null;
        cachedDrawable6 = null;
        cachedDrawable5 = null;
        cachedDrawable8 = null;
        cachedDrawable7 = null;
        backgroundDrawable = null;
        cachedDrawable9 = null;
    }
}
