package com.belrazo.binder.model.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Member;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The lists that a subscription keeps up to date: favorites, mentions, call logs, categories,
 * teams, to-dos and contacts. Each hands its first list to the callback and its later changes to its listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListSubscriptionsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> calls = new ArrayList<>();
    private final Binder binder = new Binder();
    private Set<String> before;

    @Before
    public void setUp() throws Exception {
        SdkSession.start(folder.getRoot());
        binder.setObjectId("b1");
        before = SdkSession.subscriptions();
    }

    private ApiCallbacks.Callback callback() {
        return SdkSession.recorder(ApiCallbacks.Callback.class, calls);
    }

    private static String changes(String property, String... idsAndOperations) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < idsAndOperations.length; i += 2) {
            items.append(i == 0 ? "" : ", ").append("{\"id\": \"").append(idsAndOperations[i])
                    .append("\", \"operation\": \"").append(idsAndOperations[i + 1]).append("\"}");
        }
        return "{\"code\": \"RESPONSE_SUCCESS\", \"data\": {\"" + property + "\": [" + items + "]}}";
    }

    @Test
    public void favoriteChangesReachTheTeamListener() throws Exception {
        FavoritesLoader favorites = new FavoritesLoader();
        favorites.subscribeChanges(binder, SdkSession.recorder(TeamService.TeamChangeListener.class, calls));
        favorites.retrieveTeams(callback());
        SdkSession.answer(SdkSession.newSubscription(before), changes("favorites", "u1", "ADD"));
        assertEquals("[onCompleted([]), onTeamsAdded([u1])]", calls.toString());
    }

    @Test
    public void mentionChangesReachTheListListener() throws Exception {
        MentionManager mentions = new MentionManager();
        mentions.loadItems(binder, SdkSession.recorder(EntityListApi.ListListener.class, calls));
        mentions.loadEntities(callback());
        SdkSession.answer(SdkSession.newSubscription(before), changes("mentionmes", "u1", "ADD", "u2", "UPDATE"));
        assertEquals("[onCompleted([]), onItemsAdded([u1]), onItemsUpdated([u2])]", calls.toString());
    }

    @Test
    public void callLogChangesReachTheItemListener() throws Exception {
        ContentApi callLogs = new CallLogManager();
        Member me = new Member();
        me.setObjectId("me");
        callLogs.attachItemListener(me, SdkSession.recorder(ContentApi.ItemListener.class, calls));
        callLogs.loadItems(callback());
        String id = SdkSession.newSubscription(before);
        SdkSession.answer(id, changes("call_logs", "c1", "ADD"));
        SdkSession.answer(id, changes("call_logs", "c1", "DELETE"));
        assertEquals("[onCompleted(null), onItemsLoaded([c1]), onItemsRemoved([c1])]", calls.toString());
    }

    @Test
    public void toDoCommentChangesReachTheListenerAsTheirOperation() throws Exception {
        TodoModel todo = new TodoModel();
        com.belrazo.binder.model.entity.BinderTodo item = new com.belrazo.binder.model.entity.BinderTodo();
        item.setObjectId("b1");
        item.setId("t1");
        todo.attachListener(item, SdkSession.recorder(BinderApi.BinderListener.class, calls));
        Set<String> attached = SdkSession.subscriptions();
        todo.listItems(callback());
        String id = SdkSession.newSubscription(attached);
        calls.clear();
        SdkSession.answer(id, changes("todo_activities", "a1", "ADD", "a2", "ADD"));
        SdkSession.answer(id, changes("todo_activities", "a1", "UPDATE", "a2", "DELETE"));
        assertEquals("[onItemsAdded([a1, a2]), onItemsUpdated([a1]), onItemsRemoved([a2])]", calls.toString());
    }

    /** Subscribes through subscribe, answers with one ADD of "x1", and gives the calls after the first list. */
    private List<String> afterFirstList(Runnable subscribe, String property) throws Exception {
        subscribe.run();
        SdkSession.answer(SdkSession.newSubscription(before), changes(property, "x1", "ADD"));
        return calls.subList(1, calls.size());
    }

    @Test
    public void categoryChangesReachTheListener() throws Exception {
        final CategoryManager categories = new CategoryManager();
        categories.addListener(SdkSession.recorder(CategoryService.Listener.class, calls));
        assertEquals("[onAdded([x1])]", afterFirstList(new Runnable() {
            public void run() {
                categories.subscribeCategories(callback());
            }
        }, "categories").toString());
    }

    @Test
    public void teamChangesReachTheListener() throws Exception {
        final UserTeamsInteractor teams = new UserTeamsManager();
        teams.setListener(SdkSession.recorder(UserTeamsInteractor.BinderListener.class, calls));
        assertEquals("[onTeamsAdded([x1])]", afterFirstList(new Runnable() {
            public void run() {
                teams.subscribe(callback());
            }
        }, "groups").toString());
    }

    @Test
    public void todoChangesReachTheListener() throws Exception {
        final ApiRequest todos = new TodoManager();
        todos.bind(binder, SdkSession.recorder(ApiRequest.TodoListListener.class, calls));
        assertEquals("[onAdded([x1])]", afterFirstList(new Runnable() {
            public void run() {
                todos.subscribeTodos(callback());
            }
        }, "todos").toString());
    }

    @Test
    public void contactChangesReachTheListener() throws Exception {
        final ContactManager contacts = new ContactManagerImpl();
        contacts.init(com.belrazo.binder.model.BinderSdk.getSdk(), SdkSession.recorder(ContactManager.ContactListener.class, calls));
        assertEquals("[onContactsAdded([x1])]", afterFirstList(new Runnable() {
            public void run() {
                contacts.loadContacts(callback());
            }
        }, "contacts").toString());
    }
}
