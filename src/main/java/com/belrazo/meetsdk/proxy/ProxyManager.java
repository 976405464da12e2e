/*
 * Finds the system HTTP proxy for a configured URL and keeps it as a NetworkProxy, together with a
 * user name and password. The credentials are stored per proxy host and port in ProxyPreferences,
 * and the password is encrypted with a PasswordCipher whose inputs come from the configured salt.
 * configure must run before reset, because reset looks up the proxy for the stored URL and then
 * reloads credentials for whatever proxy it found. Callers read the result through getProxy.
 */
package com.belrazo.meetsdk.proxy;

import android.text.TextUtils;

import com.belrazo.mxtp.NetworkProxy;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class ProxyManager {

    private static ProxyManager instance;

    private String url;
    private String salt;

    /**
     * Null when no HTTP proxy was found; the credential methods do nothing while it is null.
     */
    private NetworkProxy proxyConfig;

    public static ProxyManager getInstance() {
        if(instance == null) {
            instance = new ProxyManager();
        }
        return instance;
    }

    private ProxyManager() {
    }

    public void configure(String url, String salt) {
        this.url = url;
        this.salt = salt;
    }

    /**
     * Discards the previous proxy before the lookup, so if no proxy is found now, getProxy returns
     * null rather than a stale value.
     */
    public void reset() {
        proxyConfig = null;
        findSystemProxy();
        loadCredentials();
    }

    private void findSystemProxy() {
        try {
            // With no URL configured, the lookup is skipped and proxyConfig stays null.
            if(TextUtils.isEmpty(url)) return;

            ProxySelector ps = ProxySelector.getDefault();
            List<java.net.Proxy> proxys = ps.select(new URI(url));
            // Only the first HTTP proxy whose address is an InetSocketAddress is used. DIRECT
            // entries and SOCKS entries are skipped.
            for (int i = 0; proxys != null && i < proxys.size(); i++) {
                Proxy p = proxys.get(i);
                if (p.type().equals(Proxy.Type.HTTP)) {
                    SocketAddress sa = p.address();
                    if (sa instanceof InetSocketAddress) {
                        InetSocketAddress isa = (InetSocketAddress) sa;
                        proxyConfig = new NetworkProxy();
                        proxyConfig.proxy = isa.getHostName();
                        proxyConfig.port = isa.getPort();
                        proxyConfig.authorization = false;
                        proxyConfig.httpEnabled = true;
                        proxyConfig.httpsEnabled = false;
                        proxyConfig.socket5Enabled = false;
                        break;
                    }
                }
            }
        } catch (URISyntaxException e) {
        }
    }

    private void loadCredentials() {
        if(proxyConfig == null) return;

        String userKey = proxyConfig.proxy + ":" + proxyConfig.port + "_user:";
        String userB = ProxyPreferences.getInstance().getKey(userKey, null);
        String passKey = proxyConfig.proxy + ":" + proxyConfig.port + "_pass:";
        String passB = ProxyPreferences.getInstance().getKey(passKey, null);
        // Credentials are restored only when both keys exist. If either key is missing,
        // authorization stays false.
        if(userB != null && passB != null) {
            proxyConfig.name = userB;
            proxyConfig.authorization = true;

            // An empty password is stored without encryption by storeCredentials, so it is
            // restored as is and not decrypted.
            if (passB.isEmpty()) {
                proxyConfig.pass = passB;
            } else {
                try {
                    PasswordCipher pc = new PasswordCipher(passwordSeed(), cipherKey());
                    byte[] pass = pc.decrypt(passB);
                    proxyConfig.pass = new String(pass).trim();
                } catch (Exception e) {
                    e.printStackTrace();
                    proxyConfig.name = null;
                    proxyConfig.pass = null;
                    proxyConfig.authorization = false;
                }
            }
        }
    }

    public void setCredentials(String user, String pass) {
        if (user == null || pass == null) return;

        storeCredentials(user, pass);
    }

    /**
     * Without a detected proxy, the credentials are not stored or applied, because the keys depend
     * on its host and port.
     */
    private void storeCredentials(String user, String pass) {
        if (user == null || pass == null) return;

        if(proxyConfig == null) return;

        String userKey = proxyConfig.proxy + ":" + proxyConfig.port + "_user:";
        String passKey = proxyConfig.proxy + ":" + proxyConfig.port + "_pass:";
        // The user name is written before the password is encrypted. If encryption fails, the user
        // key stays written and the in-memory credentials stay set, but the password key is not
        // written.
        ProxyPreferences.getInstance().putKey(userKey, user);
        proxyConfig.name = user;
        proxyConfig.pass = pass;
        proxyConfig.authorization = true;

        try {
            if (pass.isEmpty()) {
                ProxyPreferences.getInstance().putKey(passKey, pass);
            } else {
                PasswordCipher pc = new PasswordCipher(passwordSeed(), cipherKey());
                byte[] passB = pc.encrypt(proxyConfig.pass);
                String p = PasswordCipher.encode(passB);
                ProxyPreferences.getInstance().putKey(passKey, p);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes both stored keys for the current proxy and turns authorization off in memory. Does
     * nothing when no proxy was detected.
     */
    public void clearCredentials() {
        if(proxyConfig == null) return;

        String userKey = proxyConfig.proxy + ":" + proxyConfig.port + "_user:";
        String passKey = proxyConfig.proxy + ":" + proxyConfig.port + "_pass:";
        ProxyPreferences.getInstance().removeKey(userKey);
        ProxyPreferences.getInstance().removeKey(passKey);

        proxyConfig.name = null;
        proxyConfig.pass = null;
        proxyConfig.authorization = false;
    }

    public NetworkProxy getProxy() {
        return proxyConfig;
    }

    /**
     * Both cipher inputs depend on salt, so changing the salt through configure means passwords
     * stored under the old salt can no longer be decrypted.
     */
    private String passwordSeed() {
        return "@Example" + salt + "16";
    }

    private String cipherKey() {
        StringBuffer b = new StringBuffer();
        b.append("@a_");
        b.append(salt);
        b.append("_2013@");
        // The assembled text is reversed before use, so the key is not the plain concatenation.
        return b.reverse().toString();
    }
}
