/*
 * Holds SIP account settings parsed from a JSON string. parse is the only way to create an
 * instance; it copies each known key into a field. It uses the org.json opt methods, so an absent
 * key gives an empty string or false instead of an error. toString lists every field.
 */
package com.belrazo.binder.ui.call.uc;

import org.json.JSONException;
import org.json.JSONObject;

public class SipConfig {
    /**
     * Fields are package-private, so classes in this package can read them directly; only the
     * gateway address and the voicemail have getters.
     */
    String sipGatewayAddress;
    String sipProxyAddress;
    String sipProxyTransport;
    String sipProxyPort;
    String sipUserName;
    String sipPassword;
    String sipAuthName;
    String sipNumber;
    String workPhoneNumber;
    /**
     * Taken from SipMultiReg; false when the key is absent.
     */
    boolean supportsMultipleDevices;
    String sipVoiceMail;


    private SipConfig() {

    }

    /**
     * Example: the input {"SipNumber":"100"} gives sipNumber 100, an empty string in every other
     * string field and false for supportsMultipleDevices. If the text is not valid JSON, the
     * JSONObject constructor throws before any field is set, so every string stays null and the
     * flag stays false.
     */
    public static SipConfig parse(String json) {
        SipConfig config = new SipConfig();
        try {
            JSONObject jsonObject = new JSONObject(json);

            config.setSipGatewayAddress(jsonObject.optString("SipGtwyAddr"));

            config.setSipProxyAddress(jsonObject.optString("SipProxyAddr"));
            config.setSipProxyTransport(jsonObject.optString("SipProxyTran"));
            config.setSipProxyPort(jsonObject.optString("SipProxyPort"));

            config.setSipUserName(jsonObject.optString("SipUserName"));
            config.setSipPassword(jsonObject.optString("SipPassword"));
            config.setSipAuthName(jsonObject.optString("SipAuthName"));

            config.setSipNumber(jsonObject.optString("SipNumber"));
            config.setWorkPhoneNumber(jsonObject.optString("WorkPhoneNumber"));
            config.setSupportsMultipleDevices(jsonObject.optBoolean("SipMultiReg", false));

            config.setSipVoiceMail(jsonObject.optString("SipVoicemail"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return config;
    }

    public String getSipGatewayAddress() {
        return sipGatewayAddress;
    }

    public void setSipGatewayAddress(String sipGatewayAddress) {
        this.sipGatewayAddress = sipGatewayAddress;
    }

    public void setSipProxyAddress(String sipProxyAddress) {
        this.sipProxyAddress = sipProxyAddress;
    }

    public void setSipProxyTransport(String sipProxyTransport) {
        this.sipProxyTransport = sipProxyTransport;
    }

    public void setSipProxyPort(String sipProxyPort) {
        this.sipProxyPort = sipProxyPort;
    }

    public void setSipUserName(String sipUserName) {
        this.sipUserName = sipUserName;
    }

    public void setSipPassword(String sipPassword) {
        this.sipPassword = sipPassword;
    }

    public void setSipAuthName(String sipAuthName) {
        this.sipAuthName = sipAuthName;
    }

    public void setSipNumber(String sipNumber) {
        this.sipNumber = sipNumber;
    }

    public void setWorkPhoneNumber(String workPhoneNumber) {
        this.workPhoneNumber = workPhoneNumber;
    }

    public void setSupportsMultipleDevices(boolean supportsMultipleDevices) {
        this.supportsMultipleDevices = supportsMultipleDevices;
    }

    public String getSipVoiceMail() {
        return sipVoiceMail;
    }

    public void setSipVoiceMail(String sipVoiceMail) {
        this.sipVoiceMail = sipVoiceMail;
    }

    /**
     * Labels use the shortened JSON-style names rather than the field names.
     */
    @Override
    public String toString() {
        return "SipConfig{" +
                "sipGtwyAddr='" + sipGatewayAddress + '\'' +
                ", sipProxyAddr='" + sipProxyAddress + '\'' +
                ", sipProxyTran='" + sipProxyTransport + '\'' +
                ", sipProxyPort='" + sipProxyPort + '\'' +
                ", sipUserName='" + sipUserName + '\'' +
                ", sipPassword='" + sipPassword + '\'' +
                ", sipAuthName='" + sipAuthName + '\'' +
                ", sipNumber='" + sipNumber + '\'' +
                ", workPhoneNumber='" + workPhoneNumber + '\'' +
                ", supportMultipleDev=" + supportsMultipleDevices +
                ", sipVoiceMail='" + sipVoiceMail + '\'' +
                '}';
    }
}
