package com.belrazo.isdk;

/**
 * Plain settings holder with public mutable fields and no validation; any field may be left null
 * or false.
 */
public class SdkConfig {
    /**
     * the application name
     */
    public String appName;
    /**
     * the application cache path
     */
    public String cachePath;
    /**
     * websocket server address
     */
    public String domainWss;
    /**
     * HTTP server address
     */
    public String domainUrl;
    /**
     * if enable cross data center function
     */
    public boolean isCrossDCEnable;
    /**
     * resource URL for CN
     */
    public String domainResourceUrlCn;
    /**
     * resource URL for US
     */
    public String domainResourceUrlUs;
    /**
     * the domain of an email address
     */
    public String domainEmail;
    /**
     * Both flags default to false. When true, they ask the SDK to turn off the long-connection
     * push notification and data subscription functions.
     */
    public boolean isLongConnectionPushNotificationOff;
    public boolean isSubscriptionDataOff;
    /**
     * the native library dir
     */
    public String nativeLibraryDir;
    /**
     * If the device has proxy enabled
     */
    public boolean hasProxy;
    /**
     * optional proxy configure information
     */
    public ProxyConfig proxyConfig;
    /**
     * optional sslcert configure information
     */
    public SslCertConfig sslCertConfig;
    /**
     * optional proxy notification interface
     */
    public ProxyFailure proxyFailure;

    /**
     * A null proxyConfig or sslCertConfig prints as "n/a". proxyFailure is not printed.
     */
    @Override
    public String toString() {
        return "appName=[" + appName
                + "], cachePath=[" + cachePath
                + "], domainWss=[" + domainWss
                + "], domainUrl=[" + domainUrl
                + "], isCrossDCEnable=[" + isCrossDCEnable
                + "], domainResourceURL_CN=[" + domainResourceUrlCn
                + "], domainResourceURL_US=[" + domainResourceUrlUs
                + "], isLongConnectionPushNotificationOff=[" + isLongConnectionPushNotificationOff
                + "], isSubscriptionDataOff=[" + isSubscriptionDataOff
                + "], domainEmail=[" + domainEmail
                + "], hasProxy=[" + hasProxy
                + "], proxy config=[" + ((proxyConfig == null) ? "n/a" : proxyConfig.toString())
                + "]" + "nativeLibraryDir=[" + nativeLibraryDir
                + "]" + "sslCertConfig=[" + ((sslCertConfig == null) ? "n/a" : sslCertConfig.toString())
                + "]";
    }
}
