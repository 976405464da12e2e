/*
 * Declares asynchronous operations on UserCallLog items, each reporting through an
 * AsyncCallbacks.Callback. queryItem takes its parameters as an ItemQuery, and attachItemListener
 * registers an ItemListener for a Member that receives loaded, added and removed batches.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserCallLog;

import java.util.List;

public interface ContentApi extends AsyncCallbacks {


    void reload();
    void loadItems(Callback<List<UserCallLog>> callback);
    void queryItem(ItemQuery query, Callback<UserCallLog> callback);
    void setItemOrder(UserCallLog item, int order, Callback<Void> callback);
    void updateItemInfo(UserCallLog item, int favorite, String title, String content, Callback<Void> callback);
    void deleteItem(UserCallLog item, Callback<Void> callback);
    void attachItemListener(Member member, ItemListener listener);
    void stopLoading();
    void reloadItems(Callback<List<UserCallLog>> callback);


    /**
     * Plain holder of public fields passed to queryItem; unset int fields are zero and unset
     * strings are null.
     */
    public class ItemQuery {
        public int sortOrder;
        public int count;
        public String cursor;
        public int flags;
        public String type;
        public String filter;
        public String keyword;
        public int startIndex;
    }

    public interface ItemListener {
        void onItemsLoaded(List<UserCallLog> items);
        void onItemsAdded(List<UserCallLog> items);
        void onItemsRemoved(List<UserCallLog> items);
    }
}
