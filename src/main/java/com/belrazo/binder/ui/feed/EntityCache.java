/*
 * Looks up a UserBoard by id, answering from an in-memory map when it can and otherwise asking the
 * user binders manager. A fetched board is used and cached only if the callback has already run by
 * the time fetchUserBinder returns. Otherwise, and on error, null is returned and nothing is
 * stored, so the next call for that id fetches again. reset empties the map.
 */
package com.belrazo.binder.ui.feed;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.UserBindersManager;
import com.belrazo.binder.model.service.GroupMemberApi;
import com.belrazo.binder.ui.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class EntityCache implements BinderProvider {
    private GroupMemberApi store = new UserBindersManager();
    private Map<String, UserBoard> cache = new HashMap<>();

    @Override
    public UserBoard findBinder(String id) {
        UserBoard binder = null;
        // Ids that StringUtils.isEmpty treats as empty return null without any lookup.
        if (!StringUtils.isEmpty(id)) {
            binder = cache.get(id);
            if (binder == null && store != null) {
                final AtomicReference<UserBoard> result = new AtomicReference<>();
                store.fetchUserBinder(id, new ApiCallbacks.Callback<UserBoard>() {
                    @Override
                    public void onCompleted(UserBoard u) {
                        setResult(u);
                    }

                    public void setResult(UserBoard user) {
                        result.set(user);
                    }

                    @Override
                    public void onError(int code, String message) {

                    }
                });
                // only set if the callback completed synchronously
                binder = result.get();
                if (binder != null) {
                    cache.put(id, binder);
                }
            }
        }
        return binder;
    }

    @Override
    public void reset() {
        cache.clear();
    }
}
