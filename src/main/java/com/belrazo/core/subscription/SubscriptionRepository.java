package com.belrazo.core.subscription;

/**
 * Where the screens find the services of the signed-in user: the list of binders to subscribe
 * to, and the web app, whose page the user may have.
 */
public class SubscriptionRepository {
    private static SubscriptionRepository instance;

    private final SortedSubscriptionList subscriptionList = new SortedSubscriptionList();
    private final ServiceBase featureCheck = new ServiceBase("web_app_url") {
    };

    public static synchronized SubscriptionRepository getInstance() {
        if (instance == null) {
            instance = new SubscriptionRepository();
        }
        return instance;
    }

    public SortedSubscriptionList getSubscriptionList() {
        return subscriptionList;
    }

    /**
     * @return the web app of the user, enabled when the user has its page
     */
    public ServiceBase getFeatureCheck() {
        return featureCheck;
    }
}
