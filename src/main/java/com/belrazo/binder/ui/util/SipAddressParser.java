package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a SIP address such as {@code "Jane Doe" <sip:+15551234567@pbx.example;transport=tls>}
 * into its display name, user and host. The brackets, the scheme, the host and the parameters
 * are each optional, so "sip:1001@pbx.example", "1001@pbx.example" and "+1 555 1234" parse too.
 */
public class SipAddressParser {
    private static final String TAG = "SipAddressParser";

    private static final Pattern NAME_AND_ADDRESS = Pattern.compile("^\\s*(?:\"([^\"]*)\"|([^<\"]*?))\\s*<([^>]*)>\\s*$");

    /**
     * The parts of an address; a part that is absent is "".
     */
    public static class ParsedSipAddress {
        public String name = "";
        public String username = "";
        public String host = "";
    }

    private SipAddressParser() {
    }

    public static ParsedSipAddress parse(String address) {
        ParsedSipAddress parsed = new ParsedSipAddress();
        if (TextUtils.isEmpty(address)) {
            return parsed;
        }
        String uri = address.trim();
        Matcher matcher = NAME_AND_ADDRESS.matcher(uri);
        if (matcher.matches()) {
            String name = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
            parsed.name = name == null ? "" : name.trim();
            uri = matcher.group(3).trim();
        }
        int colon = uri.indexOf(':');
        if (colon > 0 && uri.substring(0, colon).toLowerCase().matches("sips?")) {
            uri = uri.substring(colon + 1);
        }
        int params = uri.indexOf(';');
        if (params >= 0) {
            uri = uri.substring(0, params);
        }
        int at = uri.lastIndexOf('@');
        if (at >= 0) {
            parsed.username = uri.substring(0, at).trim();
            parsed.host = uri.substring(at + 1).trim();
        } else {
            parsed.username = uri.trim();
        }
        return parsed;
    }
}
