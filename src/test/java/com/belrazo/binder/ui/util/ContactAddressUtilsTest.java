package com.belrazo.binder.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactAddressUtilsTest {

    @Test
    public void callPeersAreReadFromTheirSipAddress() {
        ContactAddressUtils.ContactAddress peer =
                ContactAddressUtils.parse("\"Jane Doe\" <sip:+15551234567@pbx.example;transport=tls>");
        assertEquals("Jane Doe", peer.displayName);
        assertEquals("+15551234567", peer.address);
        assertEquals("+15551234567@pbx.example", peer.getFormattedAddress());
        assertTrue(ContactAddressUtils.isPhoneNumber(peer.address));

        ContactAddressUtils.ContactAddress extension = ContactAddressUtils.parse("sip:desk-12@pbx.example");
        assertEquals("", extension.displayName);
        assertEquals("desk-12", extension.address);
        assertFalse(ContactAddressUtils.isPhoneNumber(extension.address));
        assertEquals("desk-12", ContactAddressUtils.formatAddress(extension));
    }

    @Test
    public void sipParserTakesNamesWithoutQuotesAndBareUsers() {
        SipAddressParser.ParsedSipAddress parsed = SipAddressParser.parse("Bob <1001@pbx.example>");
        assertEquals("Bob", parsed.name);
        assertEquals("1001", parsed.username);
        assertEquals("pbx.example", parsed.host);
        parsed = SipAddressParser.parse("1002");
        assertEquals("", parsed.name);
        assertEquals("1002", parsed.username);
        assertEquals("", SipAddressParser.parse(null).username);
    }
}
