/*
 * Calls must follow the order attachData, attachView, detachView, release. attachData joins the
 * event bus and creates a UserTeamsManager with this object as its listener. attachView needs that
 * model and shows progress before subscribing. The view field is the shared state, and every
 * callback checks it, so results after detachView are dropped. The bus runs both ways: selection
 * changes post event types 102 and 103, and an incoming event type 104 asks the view to remove an
 * item.
 */
package com.belrazo.binder.ui.team;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.UserTeamsInteractor;
import com.belrazo.binder.model.service.UserTeamsManager;
import com.belrazo.binder.ui.contacts.MyContactsView;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Loads teams from UserTeamsManager and forwards create, update and delete notifications to the
 * attached view. Selection changes go out on the event bus.
 */
public class TeamPresenterImpl implements UserTeamsInteractor.BinderListener, TeamPresenter {

    private static final String TAG = "f";

    /**
     * Null until attachView and again after detachView.
     */
    private MyContactsView view;
    private UserTeamsInteractor teamModel;

    @Override
    public void attachData(Void nothing) {
        BusProvider.getBus().register(this);
        teamModel = new UserTeamsManager();
        teamModel.setListener(this);
    }

    @Override
    public void release() {
        if (teamModel != null) {
            teamModel.close();
        }
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void attachView(MyContactsView contactsView) {
        view = contactsView;
        // Checked after the view is stored, so the view stays assigned even when this throws.
        if (teamModel == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        if (view != null) {
            // Progress stays up until the first answer or an error hides it.
            view.showProgress();
        }
        // The subscription's first answer lists the teams; its pushes reach the listener methods
        // below.
        teamModel.subscribe(new ApiCallbacks.Callback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onCompleted(Object ret) {
                // The unchecked cast assumes the subscription completes with a collection of
                // UserTeam.
                Collection<UserTeam> teams = (Collection<UserTeam>)ret;
                deliverTeams(teams);
            }

            public void deliverTeams(Collection<UserTeam> teams) {
                // A view detached before the answer arrives receives nothing.
                if (view != null) {
                    List<Entity> model = new ArrayList<Entity>();
                    model.addAll(teams);
                    view.hideProgress();
                    view.showMembers(model);
                }
            }

            @Override
            public void onError(final int error, final String errorDescription) {
                // Errors only hide progress; the code and description are not passed to the view.
                if (view != null) {
                    view.hideProgress();
                }
            }

        });
    }


    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void onTeamsAdded(Collection<UserTeam> collection) {
        Log.i(TAG, "onTeamsCreated()");
        if (view != null) {
            List<Entity> model = new ArrayList<Entity>();
            model.addAll(collection);
            // Added teams go to showFirstList, which adds and sorts them, then scrolls to the
            // first one.
            view.showFirstList(model);
        }
    }

    @Override
    public void onTeamsRemoved(Collection<UserTeam> collection) {
        Log.i(TAG, "onTeamsDeleted()");
        if (view != null) {
            List<Entity> model = new ArrayList<Entity>();
            model.addAll(collection);
            // Removed teams go to showThirdList.
            view.showThirdList(model);
        }
    }

    @Override
    public void onTeamsUpdated(Collection<UserTeam> collection) {
        Log.i(TAG, "onTeamsUpdated()");
        if (view != null) {
            List<Entity> model = new ArrayList<Entity>();
            model.addAll(collection);
            // Updated teams go to showSecondList, which only redraws.
            view.showSecondList(model);
        }
    }

    @Override
    public void selectTeam(IndexedItem item){
        // The item is sent as the event data with type 102; deselectTeam sends it with 103.
        BusEvent busEvent = new BusEvent(item, 102);
        BusProvider.getBus().post(busEvent);
    }

    @Override
    public void deselectTeam(IndexedItem item){
        BusEvent busEvent = new BusEvent(item, 103);
        BusProvider.getBus().post(busEvent);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onSubscribeEvent(BusEvent event)
    {
        int eventType = event.getType();
        // Other event types are ignored. Type 104 must carry an IndexedItem as its data.
        if (eventType == 104) {
            @SuppressWarnings("unchecked")
            IndexedItem<Entity> t = (IndexedItem<Entity>)event.getData();
            if (view != null) {
                view.removeItem(t);
            }
        }

    }
}
