package com.belrazo.binder;

/**
 * Values that the SDK and the app share: the URL scheme of the app's own links, which the
 * application sets at its start, and the domain of the service.
 */
public class SDKConstant {
    /**
     * The scheme of the app's links ("scheme://..."). BaseApplication sets it in initApp.
     */
    public static String scheme;

    /**
     * The domain of the service, the same that ProviderFactory gives as the base URL.
     */
    public static final String BOARD_DOMAIN_URL = "https://www.chat.example";
}
