package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.belrazo.binder.ui.app.SdkDelegate;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * What the requests need to know of the device's network: whether it is up, how fast its kind
 * is (Wi-Fi and 4G or better are fast, 3G is medium, 2G is slow), and the HTTP proxy that the
 * system sets, which the requests then go through.
 */
public final class NetworkState {
    /**
     * Whether the requests go through the system's proxy, and so name their host in an
     * X-Online-Host header too.
     */
    public static volatile boolean useOnlineHost;

    private NetworkState() {
    }

    /**
     * Points the client at the system's HTTP proxy, or at none.
     */
    public static void configureClient(DefaultHttpClient client) {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        if (host != null && !host.isEmpty()) {
            int proxyPort = 80;
            try {
                proxyPort = Integer.parseInt(port);
            } catch (NumberFormatException e) {
                NetworkLogger.warn();
            }
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, proxyPort));
            useOnlineHost = true;
        } else {
            client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            useOnlineHost = false;
        }
    }

    /** The active network, or null when there is none or no app context to ask. */
    private static NetworkInfo activeNetwork() {
        if (!SdkDelegate.isInitialized()) {
            return null;
        }
        ConnectivityManager connectivity = (ConnectivityManager) SdkDelegate.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity != null ? connectivity.getActiveNetworkInfo() : null;
    }

    /**
     * @return whether a network is up; true when the app can't tell yet
     */
    public static boolean isNetworkAvailable() {
        if (!SdkDelegate.isInitialized()) {
            return true;
        }
        NetworkInfo network = activeNetwork();
        return network != null && network.isConnected();
    }

    public static boolean isFastNetwork() {
        NetworkInfo network = activeNetwork();
        if (network == null) {
            return false;
        }
        if (network.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        int subtype = network.getSubtype();
        return subtype == TelephonyManager.NETWORK_TYPE_LTE || subtype == TelephonyManager.NETWORK_TYPE_NR;
    }

    public static boolean isMediumNetwork() {
        NetworkInfo network = activeNetwork();
        return network != null && network.getType() == ConnectivityManager.TYPE_MOBILE
                && !isFastNetwork() && !isSlowNetwork();
    }

    public static boolean isSlowNetwork() {
        NetworkInfo network = activeNetwork();
        if (network == null || network.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        switch (network.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return true;
            default:
                return false;
        }
    }
}
