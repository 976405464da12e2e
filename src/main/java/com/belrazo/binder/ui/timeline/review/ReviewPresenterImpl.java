/*
 * Loads the review screen's data and sends invites for it. attachData stores the InviteesVO,
 * registers on the Otto bus and creates the member service; attachView must come after it, because
 * it calls that service straight away to find similar binders and also subscribes to categories,
 * passing the results to the view. createBinder sends the invites and reports through
 * onInviteesSaved, and release resets the service and unregisters from the bus. Bus events of type
 * 130 replace the shown category.
 */
package com.belrazo.binder.ui.timeline.review;

import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.UserBindersManager;
import com.belrazo.binder.model.service.CategoryManager;
import com.belrazo.binder.model.service.GroupMemberApi;
import com.belrazo.binder.model.service.CategoryService;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

public class ReviewPresenterImpl extends BasePresenter<ReviewView, InviteesVO> implements ReviewPresenter {
    private static final String TAG = "f";

    private GroupMemberApi invitationService;
    private InviteesVO invitees;

    /*****************************
     * Group invitation service
     ******************************/
    GroupMemberApi createInviteeService() {
        // Package-private factory; attachData calls it once on each attach.
        return new UserBindersManager();
    }

    /*****************************
     * Category service
     ******************************/
    CategoryService createCategoryService() {
        return new CategoryManager();
    }

    /*****************************
     * Presenter
     ******************************/
    @Override
    public void attachData(InviteesVO data) {
        // Registration here is paired with the unregister in release.
        BusProvider.getBus().register(this);
        this.invitees = data;
        this.invitationService = createInviteeService();
    }

    @Override
    public void release() {
        super.release();

        if (invitationService != null) {
            invitationService.reset();
            invitationService = null;
        }

        BusProvider.getBus().unregister(this);
    }

    /*****************************
     * ReviewPresenter
     ******************************/

    @Override
    public void createBinder() {
        // Progress is shown before the request, and the callback hides it and reports only while a
        // view is still attached.
        if (view != null) {
            view.showProgress();
        }

        if (invitationService != null) {
            invitationService.sendInvites(invitees, new GroupMemberApi.InviteListener() {
                @Override
                public void onInviteResult(boolean result, InviteesVO response) {
                    if (view != null) {
                        view.hideProgress();
                        view.onInviteesSaved(result, response);
                    }
                }
            });
        }
    }

    /*****************************
     * Presenter
     ******************************/
    @Override
    public void attachView(ReviewView view) {
        super.attachView(view);
        // The loading state started here is ended in both the success and the error callbacks.
        showLoading();
        invitationService.findMembers(invitees, new ApiCallbacks.Callback<List<UserBoard>>() {
            @Override
            public void onCompleted(List<UserBoard> response) {
                onSimilarBindersLoaded(response);
            }

            public void onSimilarBindersLoaded(List<UserBoard> response) {
                Log.i(TAG, "retrieveSimilarBinders - onCompleted called with: response = {}", response);

                hideLoading();
                // The view may have been detached before the response arrived.
                if (ReviewPresenterImpl.this.view != null) {
                    ReviewPresenterImpl.this.view.showSimilarBinders(response);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "retrieveSimilarBinders - onError called with: errorCode = {}, message = {}", errorCode, errorMessage);

                hideLoading();
                showErrorMessage(errorMessage);
            }
        });

        final CategoryService categories = createCategoryService();
        categories.addListener(null);
        categories.subscribeCategories(new ApiCallbacks.Callback<List<BoardCategory>>() {
            @Override
            public void onCompleted(List<BoardCategory> response) {
                onCategoriesLoaded(response);
            }

            public void onCategoriesLoaded(List<BoardCategory> response) {
                // Only the first personal category is shown; the loop stops there even when no
                // view is attached.
                for(BoardCategory category : response) {
                    if (!category.isPersonal())
                        continue;

                    if (ReviewPresenterImpl.this.view != null)
                        ReviewPresenterImpl.this.view.showCategory(category);
                    break;
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribeCategories(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    /*****************************
     * Bus Event
     ******************************/

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        int type = event.getType();
        // Events of type 130 carry a BoardCategory as their data; a null category or a missing
        // view is ignored.
        if(type == 130){
            BoardCategory category = (BoardCategory)event.getData();
            if(view != null && category != null){
                view.showCategory(category);
            }
        }
    }
}
