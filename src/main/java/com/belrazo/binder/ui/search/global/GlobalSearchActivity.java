package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.AppGlobalSearchController;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchActivity extends BaseActivity {
    private static final String TAG = "GlobalSearchActivity";

    private GlobalSearchControllerImpl searchController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        searchController = new AppGlobalSearchController();

        // The FragmentManager restores fragments after a configuration change, so a new fragment
        // is created and added only when none already sits in content_frame; otherwise a second
        // search fragment would be stacked on the restored one.
        SearchMemberTabsFragment fragment =
                (SearchMemberTabsFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment == null) {
            fragment = (SearchMemberTabsFragment) searchController.createSearchFragment();
            getSupportFragmentManager().beginTransaction().add(
                    R.id.content_frame, fragment).commit();
        }
        // Registration is what lets onSubscribeEvent receive bus events; it is paired with the
        // unregister in onDestroy.
        BusProvider.getBus().register(this);
        setupListeners();
    }

    private void setupListeners() {
        if (searchController == null)
            return;

        searchController.setOpenTodoActionListener(new ActionListener() {
            @Override
            public void onAction(View view, Object object) {
                openTodo(view, (Todo) object);
            }

            public void openTodo(View view, Todo todo) {
                Chat chat = todo.getChat();
                if (chat != null) {
                    Navigator.navigateToSearchResult(GlobalSearchActivity.this,
                            ((ChatImpl) chat).getUserBinder(), chat.getId(),
                            2,
                            null, (BinderTodo) ((TodoImpl) todo).getAbsTodo());
                }
            }
        });

        searchController.setOpenChatActionListener(new ActionListener() {
            @Override
            public void onAction(View view, Object object) {
                openChat(view, (Chat) object);
            }

            public void openChat(View view, Chat chat) {
                Navigator.navigateToBinderScreen(GlobalSearchActivity.this,
                        ((ChatImpl) chat).getUserBinder());
            }
        });

        searchController.setOpenFeedActionListener(new ActionListener() {
            @Override
            public void onAction(View view, Object object) {
                openFeed(view, (FeedData) object);
            }

            public void openFeed(View view, FeedData feedData) {
            }
        });

        searchController.setOnCreateChatListener(new EventListener<String[]>() {
            @Override
            public void onEvent(String[] userInfo) {
                // GlobalSearchFragment.showSearchResult builds this array as {userId, email}, so
                // indices 0 and 1 must keep that order.
                String userId = userInfo[0];
                String email = userInfo[1];
                InviteesVO member = new InviteesVO();
                List<String> userIds = new ArrayList<>();
                // TextUtils.isEmpty is true for both null and "", so userIds ends up either empty
                // or holding exactly one id.
                if (!TextUtils.isEmpty(userId)) {
                    userIds.add(userId);
                }
                member.setUserIds(userIds);
                // no user id: invite by email instead
                if (userIds.isEmpty()) {
                    List<String> emails = new ArrayList<>();
                    emails.add(email);
                    member.setEmails(emails);
                }
                Navigator.navigateToNewPrivateChat(GlobalSearchActivity.this, member);
            }
        });
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, GlobalSearchActivity.class);
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent actionEvent) {
        // Only type 156 is handled, and GlobalSearchFragment.openFeed posts it with the Feed as
        // data. Any other type falls through the switch untouched.
        switch (actionEvent.getType()) {
            // a feed was opened from the search results
            case 156:
                Feed feed = (Feed) actionEvent.getData();
                if (feed != null) {
                    Navigator.navigateToSearchResult(this, null, feed.getBoardId(),
                            0, feed, null);
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // unsubscribe Bus events
        BusProvider.getBus().unregister(this);
        // The activity is unregistered before the controller is released, so bus events stop
        // reaching it first. The controller is then cleaned up and dropped.
        if (searchController != null) {
            searchController.cleanup();
            searchController = null;
        }
        super.onDestroy();
    }
}
