/*
 * Keeps the chat's feeds in an ordered list, entities, alongside FeedAdapter's items, and decides
 * which feeds become visible rows. Each feed is checked by shouldHide. On loads, feeds older than
 * the UsageLimits history age get no row, and a one-time notice fires when that happens. When a
 * since time is set, one shared separator feed is placed into an incoming list before it is shown.
 * setEntitiesWithTime replaces everything, appendEntities and addEntities add at the end,
 * insertEntities adds at the front, and each refreshes the date headers.
 */
package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.core.MeetState;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.vo.PermissionFlags;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChatFeedAdapter extends FeedAdapter {

    /**
     * This single instance marks the separator and is compared by identity everywhere. It is
     * rendered as a DecoratedFeed of type 16 and, being static, is shared by every adapter.
     */
    public static Feed separatorEntity = new Feed();

    private long sinceTime = 0L;
    private PermissionFlags headerInfo;
    private boolean hasChatCreated = false;
    private boolean initialLoad = false;
    /**
     * Set when an initial-load page has no feed before the cutoff, so a later page may place the
     * separator at its end. separatorInserted is never reset here, so at most one separator is
     * placed per adapter.
     */
    private boolean pendingSeparator = false;
    private boolean separatorInserted = false;
    /**
     * Makes the history-beyond-permission notice fire at most once for this adapter's lifetime.
     */
    private boolean permissionNoticeSent = false;

    private List<Feed> entities = new ArrayList<Feed>();

    public ChatFeedAdapter(Context context, FeedCallback callback) {
        super(context, callback);
    }

    /**
     * Ignores a null list. Otherwise it empties the old list and items, keeps the given list
     * itself as entities (so the separator may be inserted into the caller's list), and rebuilds
     * all rows from it.
     */
    public void setEntitiesWithTime(List<Feed> list, long t) {
        if (list == null) {
            return;
        }
        hasChatCreated = false;
        loadColorsFromConfig();
        entities = list;
        sinceTime = t;
        initialLoad = true;
        if (sinceTime > 0L) {
            insertSeparator(entities);
        }
        rebuildItems();
    }

    /**
     * Handled as a later page, so the separator goes at index 0 when every feed in it is at or
     * after the cutoff and from someone else.
     */
    public void appendEntities(List<Feed> list) {
        if (list == null) {
            return;
        }
        initialLoad = false;
        if (sinceTime > 0) {
            insertSeparator(list);
        }
        addEntities(list);
    }

    public void addEntities(List<Feed> list) {
        if (list == null) {
            return;
        }

        // Feeds already in entities are skipped by equals, so repeated deliveries are not
        // duplicated. The overridden add records each new feed in entities.
        for (Feed e : list) {
            if (!shouldHide(e) && !containsEntity(e)) {
                add(toFeedItem(e));
            }
        }
    }

    public void removeFeed(Feed v) {
        if (v == null) {
            return;
        }

        entities.remove(v);
        for (int position = 0; position < getCount(); ++position) {
            DecoratedFeed item = getItem(position);
            if (item != null && item.getFeed().equals(v)) {
                super.remove(item);
                break;
            }
        }
        super.updateDateHeaders();
    }

    /**
     * Empties both the entity list and the adapter items, then refreshes the date headers.
     * setEntitiesWithTime relies on this to start from nothing.
     */
    public void loadColorsFromConfig() {
        if (entities != null) {
            entities.clear();
        }
        super.clear();
        super.updateDateHeaders();
    }

    public boolean containsEntity(Feed v) {
        if (entities != null) {
            return entities.contains(v);
        }

        return false;
    }

    /**
     * Returns the distance from the end of entities, not the index: with 10 entities and a match
     * at index 2 it returns 8. The scan stops with -1 at the first null entry.
     */
    public int findPositionById(String id) {
        if (entities != null) {
            for (int position = 0; position < entities.size(); ++position) {
                Feed v = entities.get(position);
                if (v == null) {
                    return -1;
                }
                if (v != null && TextUtils.equals(v.getId(), id)) {
                    return entities.size() - position;
                }
            }

            return -1;
        }

        return -1;
    }

    public int findIndexById(String id) {
        for (int position = 0; position < getCount(); ++position) {
            Feed e = getItem(position).getFeed();
            if (e != null && TextUtils.equals(e.getId(), id)) {
                return position;
            }
        }

        return -1;
    }

    /**
     * Returns the adapter position of the separator row, or -1 when that row is not shown.
     */
    public int isReadReceiptEnabled() {
        for (int position = 0; position < getCount(); ++position) {
            Feed e = getItem(position).getFeed();
            if (e == separatorEntity) {
                return position;
            }
        }

        return -1;
    }

    /**
     * The feeds go to the front of entities in their given order, and the visible ones go to the
     * top of the adapter. insertPos counts only shown rows, so they stay contiguous: [a, hidden b,
     * c] puts a at 0 and c at 1, ahead of the existing rows.
     */
    public void insertEntities(List<Feed> list) {
        int startPos = entities.size();
        long historyAge = UsageLimits.getHistoryAge();
        initialLoad = true;
        if (sinceTime > 0L) {
            insertSeparator(list);
        }

        // only advanced for feeds that are actually shown
        int insertPos = 0;
        for (int position = 0; position < list.size(); ++position) {
            Feed v = list.get(position);
            entities.add(position, v);
            if (!shouldHide(v)) {
                // Feeds older than the history age stay in entities but get no row.
                if (!isOutdated(v, historyAge)) {
                    if (v.getType() == 100) {
                        hasChatCreated = true;
                    }
                    super.insert(toFeedItem(v), insertPos);
                    insertPos++;
                } else {
                    long boardHistoryMax = UsageLimits.getBoardHistoryMax();
                    if (!permissionNoticeSent) {
                        if (chatController != null
                                && chatController.getOnMessageHistoryBeyondPermissionEventListener() != null
                                ) {
                            // The listener gets boardHistoryMax divided by 86400, so 2592000
                            // becomes 30. The session callback gets the raw value.
                            chatController.getOnMessageHistoryBeyondPermissionEventListener()
                                    .onEvent(boardHistoryMax / (60 * 60 * 24));
                        }
                        if (MeetState.getSessionCallback() != null) {
                            MeetState.getSessionCallback().onMessageHistoryBeyondPermission(boardHistoryMax);
                        }
                        permissionNoticeSent = true;
                    }
                }
            }
        }

        super.updateDateHeaders();
    }

    private DecoratedFeed toFeedItem(Feed e) {
        if (e == separatorEntity) {
            return DecoratedFeed.ofType(separatorEntity, 16);
        } else {
            return DecoratedFeed.of(e);
        }
    }

    private void rebuildItems() {
        // Uses super.add rather than add, because entities already holds these feeds and add would
        // append them a second time.
        super.clear();
        super.updateDateHeaders();
        int startPos = entities.size();
        long historyAge = UsageLimits.getHistoryAge();

        for (Feed v : entities) {
            if (!shouldHide(v)) {
                if (!isOutdated(v, historyAge)) {
                    if (v.getType() == 100) {
                        hasChatCreated = true;
                    }

                    super.add(toFeedItem(v));
                } else {
                    long boardHistoryMax = UsageLimits.getBoardHistoryMax();
                    if (!permissionNoticeSent) {
                        if (chatController != null
                                && chatController.getOnMessageHistoryBeyondPermissionEventListener() != null
                                ) {
                            chatController.getOnMessageHistoryBeyondPermissionEventListener()
                                    .onEvent(boardHistoryMax / (60 * 60 * 24));
                        }

                        if (MeetState.getSessionCallback() != null) {
                            MeetState.getSessionCallback().onMessageHistoryBeyondPermission(boardHistoryMax);
                        }
                        permissionNoticeSent = true;
                    }
                }
            }
        }
        super.updateDateHeaders();
    }

    /**
     * Null feeds are always hidden, and the separator never is. When the feed source is
     * selectable, types 1100, 1110 and 500 to 506 are hidden. Type 100 is hidden when the chat
     * config disables the creation feed, and type 804 when the recording-feed flag is off. Types
     * 800 to 806 are hidden when the other-meet flag is off, unless DecoratedFeed.isSigningPending
     * reports true.
     */
    private boolean shouldHide(Feed v) {
        if (v == null) {
            return true;
        }

        if (v == separatorEntity) {
            return false;
        }

        int type = v.getType();
        if (feedSource.isSelectable() && (type == 1100 || type == 1110 || type == 500 || type == 501 ||
                type == 502 || type == 503 || type == 504 || type == 505 || type == 506)) {
            return true;
        }

        if (type == 100 ||
                type == 804 ||
                type >= 800 && type <= 806) {

            boolean enabled = true;
            if (chatController != null) {
                ChatConfig cfg = chatController.getChatConfig();
                if (cfg != null) {
                    enabled = cfg.isChatCreationFeedEnabled();
                }
            }

            if (!enabled && type == 100) {
                return true;
            }
            if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_meet_recording_feed) && type == 804) {
                return true;
            }
            if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_other_meet_feeds) && type >= 800
                    && type <= 806 && !DecoratedFeed.isSigningPending(v)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Feeds without a positive timestamp never count as before t, so the history age never cuts
     * them.
     */
    private boolean isBeforeTime(Feed v, long t) {
        return v != null && v != separatorEntity && v.getTimestamp() > 0L && v.getTimestamp() < t;
    }

    private boolean isOutdated(Feed v, long h) {
        return isBeforeTime(v, h);
    }

    @Override
    public void add(DecoratedFeed item) {
        if (item != null) {
            entities.add(item.getFeed());
        }
        super.add(item);
        super.updateDateHeaders();
    }

    /**
     * The cutoff t is the later of sinceTime and the history age. Scanning from the end, pos stops
     * at the newest feed that is before t or sent by the current user, and the separator goes
     * right after it. Example: timestamps [10, 20, 30, 40, 50] from others with t = 35 stop at
     * index 2, so the separator lands at index 3, before 40.
     */
    private void insertSeparator(List<Feed> list) {
        if (separatorInserted) {
            return;
        }

        if (sinceTime == 0L) {
            return;
        }

        long historyAge = UsageLimits.getHistoryAge();
        long t = sinceTime > historyAge ? sinceTime : historyAge;
        int pos;

        // pos ends at the newest feed that is older than t or sent by myself, -1 if none
        for (pos = list.size() - 1; pos >= 0; --pos) {
            Feed v = list.get(pos);
            if (v == null) {
                break;
            }

            if (v.getTimestamp() < t) {
                break;
            } else if (v.getActor().isMyself()) {
                break;
            }
        }

        // On an initial load, pos -1 defers the separator through pendingSeparator. A pos at the
        // last index inserts at the end only if an earlier page deferred it. On later pages, pos
        // -1 inserts at index 0, and a pos at the last index inserts nothing.
        if (initialLoad) {
            if (pos == -1) {
                pendingSeparator = true;
            } else if (pos == list.size() - 1 && pendingSeparator) {
                if (separatorInserted) {
                    return;
                }
                list.add(pos + 1, separatorEntity);
                pendingSeparator = false;
                separatorInserted = true;
            } else if (pos >= 0 && pos < list.size() - 1) {
                if (separatorInserted) {
                    return;
                }
                list.add(pos + 1, separatorEntity);
                pendingSeparator = false;
                separatorInserted = true;
            }
        } else if (pos >= -1 && pos < list.size() - 1) {
            if (separatorInserted) {
                return;
            }
            list.add(pos + 1, separatorEntity);
            separatorInserted = true;
        }
    }

    /**
     * Returns how many entities follow the separator, for example 3 for a separator at index 6 of
     * 10, or -1 when it is absent.
     */
    public int getSeparatorOffset() {
        int offset = entities.indexOf(separatorEntity);
        if (offset < 0) {
            return offset;
        } else {
            offset = entities.size() - entities.indexOf(separatorEntity) - 1;
            return offset;
        }
    }

    /**
     * Runs shouldHide again on every item in allItems and leaves entities untouched, then
     * refreshes the visible items.
     */
    void removeHiddenItems() {
        for (Iterator<DecoratedFeed> it = allItems.iterator(); it.hasNext(); ) {
            DecoratedFeed item = it.next();
            if (shouldHide(item.getFeed())) {
                it.remove();
            }
        }
        refreshVisibleItems();
    }

    public void setPermissionFlags(PermissionFlags flags) {
        headerInfo = flags;
        if (headerInfo != null) {
            headerInfo.isFlag0010();
        }
    }
}
