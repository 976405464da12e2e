package com.belrazo.binder.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MimeTypeResolverTest {

    @Test
    public void filesAreTypedByTheirExtension() {
        assertEquals("pdf", MimeTypeResolver.getExtension("/a.b/report.v2.pdf"));
        assertEquals("", MimeTypeResolver.getExtension("/a.b/README"));
        assertEquals("", MimeTypeResolver.getExtension("name."));
        assertTrue(MimeTypeResolver.isDocumentFile("Plan.DOCX"));
        assertTrue(MimeTypeResolver.isImageExtension("JPG"));
        assertTrue(MimeTypeResolver.isVideoExtension("mov"));
        assertTrue(MimeTypeResolver.isSupported("m4a"));
        assertFalse(MimeTypeResolver.isSupported("exe"));
        assertFalse(MimeTypeResolver.isSupported(null));
        assertTrue(MimeTypeResolver.isSupportedMimeType("image/png"));
        assertFalse(MimeTypeResolver.isSupportedMimeType(""));
    }
}
