/*
 * Presenter for BinderInfoEditFragment that wraps a BinderInteractor for one binder. attachData
 * must come first. It stores the binder, creates the interactor and installs a listener that
 * redraws the view when loading finishes or data is up to date. It also registers this presenter
 * on the event bus. attachView then stores the view and starts loading through switchBinder, and
 * release detaches the view, frees the interactor and unregisters from the bus. A successful
 * rename is posted on the bus as BusEvent 136 and a cover upload as BusEvent 165.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.util.Log;

import java.util.List;

public class BinderInfoEditPresenterImpl extends BasePresenter<BinderInfoEditView, UserBoard> implements
        BinderInfoEditPresenter {

    private static final String logTag = "g";

    private BinderInteractor binderInteractor;
    /**
     * Starts as an empty UserBoard and is replaced only by a non-null argument to attachData.
     */
    private UserBoard binder = new UserBoard();

    /**
     * Package-private and overridable, so another interactor can be supplied from inside the
     * package.
     */
    BinderInteractor createInteractor() {
        return new BinderModelImpl();
    }

    @Override
    public void attachData(UserBoard binder) {
        // After a null binder the interactor stays unset, so attachView and updateDescription then
        // throw IllegalStateException.
        if (binder == null) {
            Log.w(logTag, "initialize(), no data");
            return;
        }
        this.binder = binder;

        binderInteractor = createInteractor();
        // Only setLoading and onUpToDate act. Both redraw with this presenter's binder field, not
        // the interactor's copy, and only while a view is attached.
        binderInteractor.setListeners(new BinderInteractor.BinderListener() {
            @Override
            public void setLoading(boolean succeeded) {
                if (view != null) {
                    view.showBinder(BinderInfoEditPresenterImpl.this.binder);
                }
            }

            @Override
            public void onUpToDate() {
                if (view != null) {
                    view.showBinder(BinderInfoEditPresenterImpl.this.binder);
                }
            }

            @Override
            public void onMembersRemoved(List<BoardMember> members) {
            }

            @Override
            public void onError(int errCode, String errMsg) {

            }

            @Override
            public void onUserEntered(BinderInteractor.BinderEvent event) {
            }

            @Override
            public void onUserTyping(BoardMember member, long viewedPages) {

            }

            @Override
            public void onFatalError(int errCode, String errMsg) {
            }

            @Override
            public void onThumbnailUpdated() {
            }

            @Override
            public void onBoardDeleted() {
            }

            @Override
            public void onBoardUpdated() {
            }

            @Override
            public void onMembersUpdated(List<BoardMember> members) {

            }

            @Override
            public void onMembersAdded(List<BoardMember> members) {
            }
        });

        // Registration here is paired with the unregister in release.
        BusProvider.getBus().register(this);
    }

    @Override
    public void attachView(BinderInfoEditView view) {
        // The view is stored before the checks. switchBinder loads with a null callback, so
        // results come back only through the listener set in attachData.
        this.view = view;
        if (binderInteractor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        if (this.view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        binderInteractor.switchBinder(binder, null);
    }

    @Override
    public void release() {
        view = null;
        // The null check lets release run after a null attachData; the view and interactor are
        // cleared so later callbacks find no view.
        if (binderInteractor != null) {
            binderInteractor.release();
            binderInteractor = null;
        }
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void updateDescription(final String description) {
        if (binderInteractor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        // With a null callback, a failed description update is not passed on to
        // view.showUpdateError.
        binderInteractor.updateDescription(description, null);
    }

    /**
     * Needs attachData first, since there is no interactor check. On success it posts BusEvent 136
     * carrying the new name. Failures reach view.showUpdateError only while a view is attached.
     */
    @Override
    public void updateName(final String name) {
        binderInteractor.renameBinder(name, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // The event takes the binder as its source and the new name as its items.
                BusEvent event = new BusEvent(binder, 136);
                event.setItems(name);
                BusProvider.getBus().post(event);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (view != null) {
                    view.showUpdateError(errCode, errMsg);
                }
            }
        });
    }

    @Override
    public void updateCover(final String path, String imageUrl) {
        // A null or empty path does nothing. Like updateName, this has no interactor check, so
        // attachData must have run.
        if (!TextUtils.isEmpty(path)) {
            binderInteractor.uploadBoardCover(path, imageUrl, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    // The posted event carries the local file path, not the image URL.
                    BusEvent event = new BusEvent(binder, 165);
                    event.setItems(path);
                    BusProvider.getBus().post(event);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    if (view != null) {
                        view.showUpdateError(errCode, errMsg);
                    }
                }
            });
            return;
        }
    }

    /**
     * Reads from the interactor's binder, so it reflects what the interactor last loaded. Returns
     * null while no interactor exists.
     */
    @Override
    public String getDescription() {
        String description = null;
        if (binderInteractor != null) {
            description = binderInteractor.getBinder().getDescription();
        }
        return description;
    }
}
