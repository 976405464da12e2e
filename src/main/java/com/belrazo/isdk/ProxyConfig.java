package com.belrazo.isdk;

/**
 * the class to hold proxy configure information
 */
public class ProxyConfig {
    /**
     * the proxy host name
     */
    public String host;
    /**
     * the proxy port
     */
    public int port;
    /**
     * the proxy user name and password, used when authorization is set
     */
    public String userName;
    public String password;
    /**
     * the kinds of traffic the proxy carries
     */
    public boolean httpEnabled;
    public boolean httpsEnabled;
    public boolean socket5Enabled;
    /**
     * if the proxy asks for authorization
     */
    public boolean authorization;

    /**
     * The password is not printed.
     */
    @Override
    public String toString() {
        return "host=[" + host + "], port=[" + port + "], userName=[" + userName
                + "], http=[" + httpEnabled + "], https=[" + httpsEnabled
                + "], socket5=[" + socket5Enabled + "], authorization=[" + authorization + "]";
    }
}
