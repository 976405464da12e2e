/*
 * Links the settings screen to the board services. attachData stores the board, registers on the
 * event bus and installs a listener on the board interactor. attachView then asks that interactor
 * to switch to the board, and the listener redraws the view from the stored board. Delete and
 * unfollow go through a separate member API: they show progress and, on success, close the screen
 * and post a removal event. Cover-update bus events for the same board refresh the cover, and
 * release drops both interactors and the view.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.ParticipantEnums;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.PublicBoard;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.UserBindersManager;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.GroupMemberApi;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

final class ConversationSettingsPresenterImpl extends BasePresenter<ConversationSettingsView, PublicBoard> implements ConversationSettingsPresenter {
    private final static String TAG = "t";

    /**
     * Set by attachData and may be null when the fragment had no usable arguments. Delete,
     * unfollow, the name lookup, event matching and every redraw use it.
     */
    private PublicBoard binder;
    /**
     * In four callbacks (load, up-to-date, thumbnail and board update) the view is redrawn from
     * the stored board field, not from anything the callback supplies. The remaining callbacks
     * only log or do nothing.
     */
    private BinderInteractor.BinderListener binderListener = new BinderInteractor.BinderListener() {
        @Override
        public void setLoading(boolean shouldSync) {
            Log.d(TAG, "onBinderLoadSuccess");
            view.showBinder(binder);
        }

        @Override
        public void onError(int errCode, String errMsg) {
            Log.i(TAG, "onBinderLoadFailed");
        }

        @Override
        public void onUpToDate() {
            Log.d(TAG, "onBinderUpToDate");
            view.showBinder(binder);
        }

        @Override
        public void onThumbnailUpdated() {
            Log.d(TAG, "onBinderThumbnailUpdated");
            view.showBinder(binder);
        }

        @Override
        public void onBoardUpdated() {
            Log.d(TAG, "onBinderUpdated");
            view.showBinder(binder);
        }

        @Override
        public void onMembersUpdated(List<BoardMember> members) {
        }

        @Override
        public void onBoardDeleted() {
            Log.d(TAG, "onBinderDeleted");
        }

        @Override
        public void onUserEntered(BinderInteractor.BinderEvent binderEvent) {
        }

        @Override
        public void onFatalError(int errCode, String errMsg) {
        }

        @Override
        public void onUserTyping(BoardMember member, long sequence) {
        }

        @Override
        public void onMembersAdded(List<BoardMember> users) {

        }

        @Override
        public void onMembersRemoved(List<BoardMember> users) {

        }
    };


    /**
     * Loads the board's details. Email and description are read from the board this interactor
     * holds, not from the binder field.
     */
    private BinderInteractor binderInteractor = new BinderModelImpl();


    /**
     * Carries out delete and unfollow. release resets it and sets it to null.
     */
    private GroupMemberApi interactor = new UserBindersManager();
    private BinderInfoService binderRepository = MyProfileInteractorImpl.getInstance();

    @Override
    public void attachData(PublicBoard binder) {
        this.binder = binder;
        BusProvider.getBus().register(this);
        binderInteractor.setListeners(binderListener);
    }

    @Override
    public void attachView(ConversationSettingsView view) {
        super.attachView(view);
        this.view = view;
        // With no board, no switch is requested, so no load is started for this screen.
        if (binder != null) {
            binderInteractor.switchBinder(binder, new ApiCallbacks.Callback() {
                @Override
                public void onCompleted(Object result) {
                    // The completion result is cast to BinderDetail and only logged; drawing
                    // happens through the listener callbacks instead.
                    ParticipantEnums.BinderDetail bd = (ParticipantEnums.BinderDetail) result;
                    handleBinderDetail(bd);
                }

                public void handleBinderDetail(ParticipantEnums.BinderDetail binderDetail) {
                    Log.d(TAG, "load binder complete " + binderDetail);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.d(TAG, "load binder error " + errorCode);
                }
            });
        }
    }

    @Override
    public void release() {
        // Base state goes first, then each interactor is released and set to null. After this the
        // email and description lookups return null, and delete or unfollow throw
        // IllegalStateException.
        super.release();

        if (binderInteractor != null) {
            binderInteractor.release();
            binderInteractor = null;
        }

        if (interactor != null) {
            interactor.reset();
            interactor = null;
        }

        if (view != null) {
            view = null;
        }
    }

    @Override
    public void deleteBinder() {
        // Precondition: a view must be attached, because progress is shown on it before the
        // request is sent.
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        view.showProgress();
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        // The callbacks check view again because release may already have cleared it when they
        // run.
        interactor.deleteBinder(binder, new ApiCallbacks.Callback() {
            @Override
            public void onCompleted(Object result) {
                Void u = (Void) result;
                handleDeleted(u);
            }

            public void handleDeleted(Void result) {
                // The screen is closed only if still attached, but the removal event is posted
                // either way, carrying the stored board as its data.
                if (view != null) {
                    view.hideProgress();
                    view.close();
                }

                // event type 132: binder removed
                BusEvent deleteBinderEvent = new BusEvent(binder, 132);
                BusProvider.getBus().post(deleteBinderEvent);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // On failure the screen stays open and only the progress indicator is removed.
                Log.e(TAG, "Error when delete binder with error code: " + errCode + ", message: " + errMsg);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void unfollowBinder() {
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        view.showProgress();
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        // Same flow as deleteBinder but through the unfollow call. Success posts the same removal
        // event type, so subscribers cannot tell an unfollow from a delete by type alone.
        interactor.unfollowOrgPublicBinder(binder, new ApiCallbacks.Callback() {
            @Override
            public void onCompleted(Object result) {
                Void u = (Void) result;
                handleUnfollowed(u);
            }

            public void handleUnfollowed(Void result) {
                if (view != null) {
                    view.hideProgress();
                    view.close();
                }

                // event type 132: binder removed
                BusEvent deleteBinderEvent = new BusEvent(binder, 132);
                BusProvider.getBus().post(deleteBinderEvent);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "Error when unfollow binder with error code: " + errCode + ", message: " + errMsg);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public String getBinderName() {
        // Derived from the stored board, unlike email and description, which come from the
        // interactor's loaded board.
        return BinderUtils.getDisplayName(binder);
    }

    @Override
    public String getBinderEmail() {
        // Null when the interactor has been released or holds no board yet; the same rule applies
        // to the description below.
        return binderInteractor != null && binderInteractor.getBinder() != null ? binderInteractor.getBinder().getEmailAddress() : null;
    }

    @Override
    public String getBinderDescription() {
        return binderInteractor != null && binderInteractor.getBinder() != null ? binderInteractor.getBinder().getDescription() : null;
    }

    /**
     * Called through the bus registration made in attachData. Only the cover-update type is
     * handled; any other event type passes through with no effect.
     */
    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        // event type 165: cover update completed
        if (event.getType() == 165) {
            UserBoard binder = (UserBoard) event.getData();
            // The event data must be a UserBoard. Handling ends on null data or on a board that
            // isSameItem does not match to the stored one.
            if (binder == null || !BinderUtils.isSameItem(binder, this.binder)) {
                return;
            }
            Log.d(TAG, "cover updated success");
            // The item holds the new cover location as a String, which the view wraps as a file
            // URI.
            String coverUrl = (String) event.getItem();
            if (view != null) {
                view.showCover(coverUrl);
            }
        }
    }
}
