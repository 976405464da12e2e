package app.network;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

/**
 * Opens the TLS connections of the requests to one host: the server's certificate is checked
 * against the system's trusted authorities and the host's name, and the host's name is sent (SNI)
 * even when the connection goes to one of its IP addresses.
 */
public class KeyStoreSocketFactory extends SSLSocketFactory {
    private final SSLContext sslContext = SSLContext.getInstance("TLS");
    private final String host;

    public KeyStoreSocketFactory(KeyStore keyStore, String host)
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(keyStore);
        this.host = host;
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init((KeyStore) null);
        sslContext.init(null, trust.getTrustManagers(), null);
        // The certificate must name the host, also where the connection went to one of its IP
        // addresses.
        setHostnameVerifier(new X509HostnameVerifier() {
            @Override
            public void verify(String address, SSLSocket ssl) throws IOException {
                BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(KeyStoreSocketFactory.this.host, ssl);
            }

            @Override
            public void verify(String address, X509Certificate certificate) throws SSLException {
                BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(KeyStoreSocketFactory.this.host, certificate);
            }

            @Override
            public void verify(String address, String[] cns, String[] subjectAlts) throws SSLException {
                BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(KeyStoreSocketFactory.this.host, cns, subjectAlts);
            }

            @Override
            public boolean verify(String address, SSLSession session) {
                return BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(KeyStoreSocketFactory.this.host, session);
            }
        });
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket ssl = withServerName(sslContext.getSocketFactory().createSocket(socket, this.host, port, autoClose));
        getHostnameVerifier().verify(this.host, ssl);
        return ssl;
    }

    @Override
    public Socket createSocket() throws IOException {
        return withServerName(sslContext.getSocketFactory().createSocket());
    }

    /** Sends the host's name (SNI) on the socket, whatever address it connects to. */
    private SSLSocket withServerName(Socket socket) {
        SSLSocket ssl = (SSLSocket) socket;
        SSLParameters parameters = ssl.getSSLParameters();
        parameters.setServerNames(java.util.Collections.<javax.net.ssl.SNIServerName>singletonList(
                new javax.net.ssl.SNIHostName(this.host)));
        ssl.setSSLParameters(parameters);
        return ssl;
    }
}
