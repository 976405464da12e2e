package com.belrazo.binder.ui.flow.todo2;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.flow.FlowFeedPresenter;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

/**
 * Presenter for to-do details. It runs deletion and copies or moves the to-do into another binder.
 */
public class TodoPresenter extends FlowFeedPresenter<TodoView, BinderTodo> {
	private static final String TAG5 = "b";

	/**
	 * Set in copyOrMoveTo and read later in processEvent, after the picker returns, to decide
	 * whether to delete the source.
	 */
	private boolean isMove;

	 /**
	  * Does nothing without a data interactor. Loading is hidden on success and on failure, and
	  * errors are only logged.
	  */
	 public void deleteTodo() {
        if (dataInteractor != null) {
           // show progress dialog
           showLoading();
           dataInteractor.deleteTodo(todoItem, new AsyncCallbacks.Callback<Void>() {
              @Override
              public void onCompleted(Void response) {
                 hideLoading();
              }

              @Override
              public void onError(int errorCode, String message) {
                 Log.e(TAG5, "deletePureTodo errorCode = {}, message = {}", errorCode, message);
                 hideLoading();
              }
           });
        }
    }

	public void copyOrMoveTo(boolean isMove) {
		Log.i(TAG5, "copyOrMoveTo: isMove={}", isMove);
		// Must be stored before the picker opens, because the result arrives later through
		// processEvent.
		this.isMove = isMove;
		if (view != null) {
			view.openBinderPicker(isMove);
		}
	}

	@Subscribe
	public void processEvent(BusEvent event) {
		// Matches the action id that openBinderPicker hands to the picker; other events are
		// ignored.
		if (event.getType() == 192) {
			showLoading();
			UserBoard targetBinder = (UserBoard) event.getData();
			Log.i(TAG5, "ACTION_BINDER_PURE_TODO_COPY_MOVE: targetBinder={}", targetBinder);
        	if (dataInteractor != null) {
        		dataInteractor.copyTodo(todoItem, targetBinder, new AsyncCallbacks.Callback<Void>() {
					@Override
					public void onCompleted(Void response) {
						Log.i(TAG5, "copyTodo: success");
							// A move is a copy followed by deleting the original. If the delete
							// fails, the copy stays in the target binder and an error is shown.
							if (isMove) {
								dataInteractor.deleteTodo(todoItem, new AsyncCallbacks.Callback<Void>() {
									@Override
									public void onCompleted(Void response) {
										Log.i(TAG5, "deletePureTodo onCompleted called with: response = {}", response);
										hideLoading();
										if (view != null) {
											view.showMoveSuccess();
										}
									}
									@Override
									public void onError(int errorCode, String message) {
										Log.e(TAG5, "deletePureTodo errorCode = {}, message = {}", errorCode, message);
										hideLoading();
										showErrorMessage(message);
									}
								});
							}else {
								hideLoading();
								if (view != null) {
									view.showForwardSuccess();
								}
							}

					}

					@Override
					public void onError(int errorCode, String message) {
						Log.e(TAG5, "copyTodo: errorCode = {}, message = {}", errorCode, message);
						hideLoading();
						showErrorMessage(message);
					}
				});
			}
		}
	}
}
