package com.belrazo.binder.model.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NameFormatterTest {

    @Test
    public void joinsFirstAndLastNameInTheOrderOfTheScript() {
        assertEquals("Ann Lee", NameFormatter.format("Ann", "Lee", "ann@example.com", "A. Lee"));
        assertEquals("\u5f20\u4f1f", NameFormatter.format("\u4f1f", "\u5f20", null, null));
        assertEquals("Ann", NameFormatter.format("Ann", null, null, null));
    }

    @Test
    public void fallsBackToTheStoredNameThenTheEmail() {
        assertEquals("A. Lee", NameFormatter.format("", " ", "ann@example.com", "A. Lee"));
        assertEquals("ann@example.com", NameFormatter.format(null, null, "ann@example.com", ""));
        assertEquals("", NameFormatter.format(null, null, null, null));
    }
}
