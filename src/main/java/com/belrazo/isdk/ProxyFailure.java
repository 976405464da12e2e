package com.belrazo.isdk;

/**
 * the optional proxy notification interface of SdkConfig: told when the SDK connection fails
 * because of the proxy
 */
public interface ProxyFailure {
    /**
     * the callback function when the proxy refused or failed the connection
     *
     * @param error the proxy error
     */
    void onProxyFailure(SdkApi.ProxyError error);
}
