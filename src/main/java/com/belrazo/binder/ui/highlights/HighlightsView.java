package com.belrazo.binder.ui.highlights;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

public interface HighlightsView extends ProgressView {

    void showEntity(Feed feed, boolean needRefresh);

    void showTopic(BinderTodo todo);

    void openFlow(BinderFlow flow, Feed feed);

    void showEntityList(List<Feed> feeds);

    void showEntityListWithFlag(List<Feed> feeds, boolean isDeletion);

    void setLoading(boolean isLoading);

    void hideEntities(List<Feed> items);

    void markEntitiesRead(List<Feed> items);

    void showEmptyState();
}
