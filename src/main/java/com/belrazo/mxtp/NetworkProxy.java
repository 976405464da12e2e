package com.belrazo.mxtp;

/**
 * The HTTP proxy that the media transports connect through: its host and port, the credentials
 * it asks for, and the kinds of traffic it carries.
 */
public class NetworkProxy {
    /** the proxy host */
    public String proxy;
    public int port;
    /** the user name and password, used when authorization is set */
    public String name;
    public String pass;
    public boolean authorization;
    public boolean httpEnabled;
    public boolean httpsEnabled;
    public boolean socket5Enabled;

    /** The password is not printed. */
    @Override
    public String toString() {
        return "proxy=[" + proxy + "], port=[" + port + "], name=[" + name + "], authorization=["
                + authorization + "], http=[" + httpEnabled + "], https=[" + httpsEnabled
                + "], socket5=[" + socket5Enabled + "]";
    }
}
