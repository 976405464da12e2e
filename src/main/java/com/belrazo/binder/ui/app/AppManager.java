/*
 * Holds process-wide app objects behind a lazily built singleton: the home and chat screen
 * providers and the binder service. getInstance and getBinderService use double-checked locking on
 * volatile fields, so one instance is created even when several threads call at once.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.BinderServiceImpl;
import com.belrazo.binder.ui.contract.BinderServiceContract;
import com.belrazo.binder.ui.home.HomeScreenProviderImpl;

public class AppManager {
    private static final String TAG = "x";
    private static volatile AppManager instance;
    private HomeScreenProvider homeScreenProvider;
    private ChatScreenProvider chatScreenProvider;
    private volatile BinderServiceImpl binderService;

    private AppManager() {
    }

    public static AppManager getInstance() {
        // The unlocked check avoids synchronizing once the instance exists; the second check
        // inside the lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the home part's HomeScreenProviderImpl on first use unless a provider was set before.
     */
    public HomeScreenProvider getHomeScreenProvider() {
        // A provider passed to setHomeScreenProvider before the first call is kept; setting null
        // makes the next call build a fresh default.
        if (homeScreenProvider == null) {
            homeScreenProvider = new HomeScreenProviderImpl();
        }
        return homeScreenProvider;
    }

    public void setHomeScreenProvider(HomeScreenProvider provider) {
        this.homeScreenProvider = provider;
    }

    public ChatScreenProvider getChatScreenProvider() {
        return chatScreenProvider;
    }

    public BinderServiceContract getBinderService() {
        if (binderService == null) {
            // Locks on the BinderServiceImpl class rather than AppManager.class, so this creation
            // does not contend with getInstance.
            synchronized (BinderServiceImpl.class) {
                if (binderService == null) {
                    binderService = new BinderServiceImpl();
                }
            }
        }
        return binderService;
    }
}
