/*
 * Backs the to-do creation box with two models: a request object bound to the binder's inner board
 * that creates to-dos, and a binder interactor that loads members and bots for mentions.
 * attachData must run before attachView, because attachView registers the interactor listener and
 * switches the interactor to the stored binder. Each loading signal starts both fetches and asks
 * the view to refresh, and release closes and drops both models.
 */
package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.ApiRequest;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.TodoManager;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.util.Log;

import java.util.List;

public class TodoCreationPresenterImpl extends BasePresenter<TodoCreationView, UserBoard> implements TodoCreationPresenter {
    private static final String TAG = "c";

    private UserBoard binder;
    private BinderInteractor todoListModel;
    private ApiRequest todoCreateModel;

    /**
     * Called once each from attachData; package-private, so a subclass in this package can supply
     * other models.
     */
    BinderInteractor createTodoListModel() {
        return new BinderModelImpl();
    }

    ApiRequest createTodoCreateModel() {
        return new TodoManager();
    }

    @Override
    public void attachData(UserBoard binder) {
        this.binder = binder;

        todoCreateModel = createTodoCreateModel();
        todoCreateModel.bind(binder.getInnerBoard(), null);

        todoListModel = createTodoListModel();
    }

    @Override
    public void attachView(TodoCreationView view) {
        super.attachView(view);
        // load participant list.
        todoListModel.setListeners(new BinderInteractor.BinderListener() {
            @Override
            public void setLoading(boolean fromCache) {
                if (todoListModel != null) {
                    todoListModel.loadMembers(new ApiCallbacks.Callback<List<BoardMember>>() {
                        @Override
                        public void onCompleted(List<BoardMember> mentions) {
                            handleMentions(mentions);
                        }

                        public void handleMentions(List<BoardMember> mentions) {
                            // The view may be detached by the time a fetch completes, and the
                            // result is then dropped.
                            if (TodoCreationPresenterImpl.this.view != null) {
                                TodoCreationPresenterImpl.this.view.onMentionsLoaded(mentions);
                            }
                        }

                        // Fetch errors are ignored, so the adapter keeps whatever items it had.
                        @Override
                        public void onError(int errorCode, String errorMessage) {

                        }
                    });
                    todoListModel.fetchBots(new ApiCallbacks.Callback<List<Bot>>() {
                        @Override
                        public void onCompleted(List<Bot> participants) {
                            handleMembers(participants);
                        }

                        public void handleMembers(List<Bot> participants) {
                            if (TodoCreationPresenterImpl.this.view != null) {
                                TodoCreationPresenterImpl.this.view.onMembersLoaded(participants);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {

                        }
                    });
                }

                // Runs right after the fetches are started rather than when they finish.
                if (TodoCreationPresenterImpl.this.view != null) {
                    TodoCreationPresenterImpl.this.view.onStateChanged();
                }
            }

            @Override
            public void onMembersUpdated(List<BoardMember> list) {
                if (TodoCreationPresenterImpl.this.view != null) {
                    TodoCreationPresenterImpl.this.view.onDataReady();
                }
            }

            @Override
            public void onMembersRemoved(List<BoardMember> list) {

            }

            @Override
            public void onFatalError(int errorCode, String errorMessage) {

            }

            @Override
            public void onUserEntered(BinderInteractor.BinderEvent binderEvent) {

            }

            @Override
            public void onUserTyping(BoardMember member, long value) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }

            @Override
            public void onBoardUpdated() {

            }

            @Override
            public void onBoardDeleted() {

            }

            @Override
            public void onThumbnailUpdated() {

            }

            @Override
            public void onUpToDate() {

            }

            @Override
            public void onMembersAdded(List<BoardMember> list) {

            }
        });

        // Uses the binder stored by attachData, so attachData has to have run first.
        todoListModel.switchBinder(binder, null);
    }

    @Override
    public void release() {
        super.release();
        // Both models are nulled after release, so isLoading then returns false and later loading
        // signals skip the fetches.
        if (todoCreateModel != null) {
            todoCreateModel.close();
            todoCreateModel = null;
        }
        if (todoListModel != null) {
            todoListModel.release();
            todoListModel = null;
        }
    }

    @Override
    public void addTodo(String title, List<String> mentions) {
        // The {} placeholders are filled from the trailing arguments in order.
        Log.i(TAG, "addTodo called with: name = {}", title);

        // The description is passed as null; on success the result is only logged and not handed
        // to the view.
        todoCreateModel.createTodo(title, null, mentions, new ApiCallbacks.Callback<BinderTodo>() {
            @Override
            public void onCompleted(BinderTodo response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                // Failures reach the user through the base presenter's error display.
                showErrorMessage(errorMessage);
            }
        });
    }

    @Override
    public boolean isLoading() {
        // False before attachData and after release, when no interactor exists.
        if (todoListModel != null) {
            return todoListModel.isBinderActive();
        }
        return false;
    }
}
