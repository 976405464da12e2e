package com.belrazo.isdk;

/**
 * the class to hold sslcert configure information
 *
 */
public class SslCertConfig {
    /**
     * The content of ssl certificate file
     */
    public String pemString;
    /**
     * The flag to ignor ssl certificate verification
     */
    public boolean ignoreSslCert;

    /**
     * Called from SdkConfig.toString when sslCertConfig is set; prints both fields as they are.
     */
    @Override
    public String toString() {
        return "PemString =[ "+pemString+"], ignorSslCert=["+ignoreSslCert +"]";
    }
}
