/*
 * Feeds the profile screen from the shared profile interactor and keeps it current by listening
 * for the interactor's events. attachView pushes the profile, registers as a listener and pushes
 * the joined units. A change event redraws the whole profile, delete and upgrade events redraw
 * only the title line, and the other events are ignored.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.ConversationEvent;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;

public class ReadOnlyProfilePresenter implements BinderInfoService.BinderEventListener,
        ProfileContract.ProfilePresenter {
    private ProfileContract.ProfileView view;
    private BinderInfoService interactor;

    @Override
    public void attachData(Void extra) {
        interactor = MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void release() {
        interactor = null;
    }

    @Override
    public void attachView(ProfileContract.ProfileView view) {
        // attachData must have run first, because interactor and view are both dereferenced here
        // without checks.
        this.view = view;
        this.view.showProfile(interactor.getSettings());
        interactor.addListener(this);
        this.loadUnits();
    }

    @Override
    public void detachView() {
        this.view = null;
        if (this.interactor != null) {
            this.interactor.removeListener(this);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLocked() {

    }

    @Override
    public void onUnlocked() {

    }

    @Override
    public void onChanged() {
        if (this.view != null) {
            this.view.showProfile(this.interactor.getSettings());
        }

    }

    @Override
    public void onDeleted() {
        this.showCurrentUser();
    }

    @Override
    public void onBinderChanged(Binder binder) {

    }

    @Override
    public void onMemberAdded(ConversationEvent conversationEvent) {

    }

    @Override
    public void onUpgraded() {
        this.showCurrentUser();
    }

    private void loadUnits() {
        Member settings = this.interactor.getSettings();
        if (settings != null && this.view != null) {
            // Units are joined with a comma and a space, so North and East become North, East. A
            // null unit list joins to null, which the view treats as empty.
            this.view.showUnits(org.apache.commons.lang3.StringUtils.join(settings.getAllUnits(), ", "));
        }
    }

    private void showCurrentUser() {
        if (this.view != null) {
            this.view.showUserTitle(MyProfileInteractorImpl.getInstance().getSettings());
        }
    }

}
