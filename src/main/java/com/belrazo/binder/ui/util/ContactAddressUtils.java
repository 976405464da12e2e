package com.belrazo.binder.ui.util;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The peer address of a call, as SIP gives it: its display name, its address (the user part, a
 * phone number or an extension) and the address in full.
 */
public class ContactAddressUtils {
    private static final String TAG = "ContactAddressUtils";

    /**
     * A phone number: digits with an optional leading "+", and spaces, dots, dashes or
     * parentheses between them.
     */
    private static final String PHONE_PATTERN = "\\+?[0-9][0-9 .\\-()]*";

    public static class ContactAddress {
        public String displayName = "";
        public String address = "";
        public String host = "";

        /**
         * "address@host", or the address alone without a host.
         */
        public String getFormattedAddress() {
            return TextUtils.isEmpty(host) ? address : address + "@" + host;
        }
    }

    private ContactAddressUtils() {
    }

    public static ContactAddress parse(String rawAddress) {
        SipAddressParser.ParsedSipAddress parsed = SipAddressParser.parse(rawAddress);
        ContactAddress contact = new ContactAddress();
        contact.displayName = parsed.name;
        contact.address = parsed.username;
        contact.host = parsed.host;
        return contact;
    }

    public static boolean isPhoneNumber(String address) {
        return !TextUtils.isEmpty(address) && address.trim().matches(PHONE_PATTERN)
                && address.replaceAll("[^0-9]", "").length() > 0;
    }

    /**
     * A phone number as the user's country writes it; any other address as it is.
     */
    public static String formatAddress(ContactAddress contact) {
        if (contact == null || TextUtils.isEmpty(contact.address)) {
            return "";
        }
        if (isPhoneNumber(contact.address)) {
            String formatted = PhoneNumberUtils.formatNumber(contact.address.replaceAll("[ .\\-()]", ""),
                    Locale.getDefault().getCountry());
            return TextUtils.isEmpty(formatted) ? contact.address : formatted;
        }
        return contact.address;
    }
}
