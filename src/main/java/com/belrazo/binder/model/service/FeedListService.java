package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.DefaultMember;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.entity.UserBoard;

import java.util.List;

/**
 * Service to access feed list data.
 */
public interface FeedListService extends ApiCallbacks {
    /**
     * Fetch the paged entries list.
     *
     * @param feedId   feed id
     * @param page     Page number.
     * @param pageSize The size of each page.
     * @param desc     The order flag.
     */
    void fetchPagedEntries(String feedId, int page, int pageSize, boolean desc, Callback<List<UserBoard>> callback);

    /**
     * Fetch the topics.
     *
     * @param feedId   feed id
     */
    void fetchTopics(String feedId, Callback<List<DefaultMember>> callback);

    /**
     * Fetch groups.
     *
     * @param feedId   feed id
     */
    void fetchGroups(String feedId, Callback<List<UserTeam>> callback);

    /**
     * Fetch members.
     *
     * @param feedId   feed id
     */
    void fetchMembers(String feedId, Callback<List<OrderedItem>> callback);
}
