package com.belrazo.binder.ui.app;

/**
 * The servers and build values that the app connects with, as the application supplies them.
 */
public interface DataProvider {
    /**
     * The web address of the service, such as "https://www.chat.example".
     */
    String getBaseUrl();

    /**
     * The web socket address that the SDK keeps its connection on.
     */
    String getSocketUrl();

    String getAppName();

    /**
     * The name of the app as the service knows it, e.g. "Belrazo Android", or "Belrazo SDK" when
     * the screens run inside another app; the same as getAppName.
     */
    default String getName() {
        return getAppName();
    }

    int getBuildNumber();

    boolean isDebugEnabled();

    /**
     * The resource server for users in China.
     */
    String getRscnUrl();

    /**
     * The resource server for everyone else.
     */
    String getRscUrl();

    /**
     * Whether the service routes users to the data centre of their region.
     */
    boolean isCrossDCEnabled();

    /**
     * The domain of the service, which also makes the email addresses of binders.
     */
    String getDomain();
}
