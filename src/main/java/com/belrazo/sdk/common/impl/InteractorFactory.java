package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.service.ApiRequest;
import com.belrazo.binder.model.service.BinderFileFolderInteractor;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.UserBindersManager;
import com.belrazo.binder.model.service.UserTeamsInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.CallLogManager;
import com.belrazo.binder.model.service.CategoryManager;
import com.belrazo.binder.model.service.ContactApi;
import com.belrazo.binder.model.service.ContactApiImpl;
import com.belrazo.binder.model.service.ContactManager;
import com.belrazo.binder.model.service.ContactManagerImpl;
import com.belrazo.binder.model.service.ContentApi;
import com.belrazo.binder.model.service.FileRepositoryImpl;
import com.belrazo.binder.model.service.GroupMemberApi;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.UserTeamsManager;
import com.belrazo.binder.model.service.TodoManager;
import com.belrazo.binder.model.service.UserCapApi;
import com.belrazo.binder.model.service.UserCapManager;

/**
 * Creates the model interactors that the SDK objects work through. Each call makes a new
 * interactor that its caller owns and releases, except for the profile and user caps, which are
 * shared.
 */
public class InteractorFactory {

    private static final String TAG = "InteractorFactory";

    private static final InteractorFactory instance = new InteractorFactory();

    private InteractorFactory() {
    }

    public static InteractorFactory getInstance() {
        return instance;
    }

    public BinderInteractor makeBinderInteractor() {
        return new BinderModelImpl();
    }

    public BinderFileFolderInteractor makeBinderFileFolderInteractor() {
        return new FileRepositoryImpl();
    }

    public ApiRequest makeBinderTodoListInteractor() {
        return new TodoManager();
    }

    /**
     * The binders of the current user: their list, and the calls on one of them.
     */
    public GroupMemberApi makeUserBindersInteractor() {
        return new UserBindersManager();
    }

    public CategoryManager makeUserCategoriesInteractor() {
        return new CategoryManager();
    }

    public ContactManager makeUserContactsInteractor() {
        return new ContactManagerImpl();
    }

    /**
     * The teams of the current user (UserTeamsManager); TeamManager is the member list of one team.
     */
    public UserTeamsInteractor makeUserTeamsInteractor() {
        return new UserTeamsManager();
    }

    /**
     * The profile of another member: what the current user shares with them.
     */
    public ContactApi makeMemberProfileInteractor() {
        return new ContactApiImpl();
    }

    /**
     * The current user's own profile and settings.
     */
    public BinderInfoService makeMyProfileInteractor() {
        return MyProfileInteractorImpl.getInstance();
    }

    /**
     * The signed-in user's call logs, which it reads and updates as that user's.
     */
    public ContentApi makeUserCallLogsInteractor() {
        ContentApi callLogs = new CallLogManager();
        callLogs.attachItemListener(MyProfileInteractorImpl.getInstance().getSettings(), null);
        return callLogs;
    }

    public UserCapApi makeUserCapInteractor() {
        return UserCapManager.getInstance();
    }
}
