/*
 * Collects open to-dos across the user's boards into one flat list. refresh must run before either
 * fetch method, because it creates the data source both of them use. Each fetch asks that source
 * for active members, sorts the boards newest first, and skips null boards and boards with status
 * 10. It then takes each inner board's to-dos, assigned to the user in fetchSharedItems and
 * created by the user in fetchPendingItems. Completed to-dos are dropped, each board's group is
 * sorted newest first, and the groups are appended in board order.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Thumbnail;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.UserBoard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BinderContentLoader implements SharedListService {
    private final static String logTag = "au";
    /**
     * Null until refresh is called. Both fetch methods dereference it straight away.
     */
    private GroupMemberApi dataSource;

    /**
     * Sorts boards in descending order of getSortTime. For times 500 and 300, it returns -1, so
     * the 500 board comes first.
     */
    private Comparator<UserBoard> itemOrder = new Comparator<UserBoard>() {

        @Override
        public int compare(UserBoard object1, UserBoard object2) {
            return compareItems(object1, object2);
        }

        public int compareItems(UserBoard object1, UserBoard object2) {
            long createdTime1 = getSortTime(object1);
            long createdTime2 = getSortTime(object2);
            // Equal times return 0. Collections.sort is stable, so such boards keep the order in
            // which the source returned them.
            if (createdTime1 == createdTime2) return 0;
            return createdTime1 > createdTime2 ? -1 : 1;
        }
    };

    /**
     * Sorts to-dos in descending order of creation time. A to-do created at 200 comes before one
     * created at 100.
     */
    private Comparator<AbsTodo> fileOrder = new Comparator<AbsTodo>() {

        @Override
        public int compare(AbsTodo object1, AbsTodo object2) {
            return compareTodos(object1, object2);
        }

        public int compareTodos(AbsTodo object1, AbsTodo object2) {
            long createdTime1 = object1.getCreatedTime();
            long createdTime2 = object2.getCreatedTime();
            if (createdTime1 == createdTime2)
                return 0;
            return createdTime1 > createdTime2 ? -1 : 1;
        }
    };

    @Override
    public void refresh() {
        // Each refresh replaces the source with a new UserBindersManager. Later fetches use the
        // newest one.
        dataSource = new UserBindersManager();
    }

    @Override
    public void fetchSharedItems(final AsyncCallbacks.Callback<List<AbsTodo>> resultCallback) {
        dataSource.listActiveMembers(true, new AsyncCallbacks.Callback<Collection<UserBoard>>() {
            @Override
            public void onCompleted(Collection<UserBoard> result) {
                onBoards(result);
            }

            @Override
            public void onError(int errorCode, String errorDescription) {
                // Source errors are passed on unchanged.
                if (resultCallback != null) {
                    resultCallback.onError(errorCode, errorDescription);
                }
            }

            public void onBoards(Collection<UserBoard> boards) {
                List<AbsTodo> items = new ArrayList<AbsTodo>();
                if (boards != null) {
                    // The boards are copied into a list because Collections.sort needs a List.
                    // Sorting the copy leaves the source's collection untouched.
                    List<UserBoard> allBoards = new ArrayList<UserBoard>(boards);
                    Collections.sort(allBoards, itemOrder);
                    for (UserBoard b: allBoards) {
                        if (b == null) continue;
                        // Boards with status 10 are skipped, together with all their to-dos.
                        if (b.getStatus() == 10) {
                            continue;
                        }
                        Thumbnail thumbnail = b.getInnerBoard();
                        if (thumbnail != null) {
                            List<AbsTodo> shares = new ArrayList<AbsTodo>();
                            List<AbsTodo> allShares = thumbnail.getAssignToMeTodo();
                            if (allShares != null && !allShares.isEmpty()) {
                                for (AbsTodo t: allShares) {
                                    // Completed to-dos never reach the result.
                                    if (t.isCompleted()) continue;
                                    shares.add(t);
                                }
                                Collections.sort(shares, fileOrder);
                            }
                            // shares is never null here. A board with no open assigned to-dos adds
                            // nothing.
                            if(shares == null || shares.isEmpty()) continue;
                            // Sorting happens only inside each board. For example, board A (time
                            // 500) has to-dos at 100 and 200, and board B (time 300) has one at
                            // 400. The result is A's 200 and 100 to-dos, then B's 400 to-do.
                            items.addAll(shares);
                        }
                    }
                }
                // The callback is completed even when the list is empty. A null board collection
                // also gives an empty list.
                if (resultCallback != null) {
                    resultCallback.onCompleted(items);
                }
            }
        });
    }

    @Override
    public void fetchPendingItems(final AsyncCallbacks.Callback<List<AbsTodo>> resultCallback) {
        dataSource.listActiveMembers(true, new AsyncCallbacks.Callback<Collection<UserBoard>>() {
            @Override
            public void onCompleted(Collection<UserBoard> result) {
                onBoards(result);
            }

            @Override
            public void onError(int errorCode, String errorDescription) {
                if (resultCallback != null) {
                    resultCallback.onError(errorCode, errorDescription);
                }
            }

            public void onBoards(Collection<UserBoard> boards) {
                List<AbsTodo> items = new ArrayList<AbsTodo>();
                if (boards != null) {
                    List<UserBoard> allBoards = new ArrayList<UserBoard>(boards);
                    // Boards are ordered by the same itemOrder, so pending to-dos are grouped by
                    // board just as the shared to-dos are.
                    Collections.sort(allBoards, itemOrder);
                    for (UserBoard b: allBoards) {
                        if (b == null) continue;
                        if (b.getStatus() == 10) {
                            continue;
                        }
                        Thumbnail thumbnail = b.getInnerBoard();
                        if (thumbnail != null) {
                            // This is the same walk as fetchSharedItems, but it draws from
                            // the to-dos created by the user instead of those assigned to them.
                            List<AbsTodo> shares = thumbnail.getCreatedByMeTodo();
                            List<AbsTodo> pendings = new ArrayList<AbsTodo>();
                            if (shares != null && !shares.isEmpty()) {
                                for (AbsTodo t: shares) {
                                    if (t.isCompleted()) continue;
                                    pendings.add(t);
                                }
                                Collections.sort(pendings, fileOrder);
                            }
                            // A board with no open to-dos of its own adds nothing to the result.
                            if(pendings == null || pendings.isEmpty()) continue;
                            items.addAll(pendings);
                        }
                    }
                }
                if (resultCallback != null) {
                    resultCallback.onCompleted(items);
                }
            }
        });
    }

    // falls back to the inner board's timestamp when no feed timestamp is set
    private long getSortTime(UserBoard item) {
        // A null board sorts as time 0. For example, a feed timestamp of 0 with an inner board
        // timestamp of 700 sorts as 700. With no inner board, the value stays at 0 or below.
        if (item == null) return 0;
        long createdTime = item.getLastFeedTimestamp();
        if (createdTime <= 0 && item.getInnerBoard() != null) {
            createdTime = item.getInnerBoard().getTimestamp();
        }
        return createdTime;
    }
}
