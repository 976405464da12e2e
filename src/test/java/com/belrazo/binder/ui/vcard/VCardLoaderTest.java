package com.belrazo.binder.ui.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import ezvcard.VCard;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VCardLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String writeCard() throws IOException {
        File file = folder.newFile("ann.vcf");
        FileWriter writer = new FileWriter(file);
        writer.write("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\nEMAIL:ann@example.com\r\n"
                + "PHOTO;ENCODING=b;TYPE=JPEG:AAECAwQ=\r\nEND:VCARD\r\n");
        writer.close();
        return file.getPath();
    }

    @Test
    public void readsTheCardOfAFile() throws IOException {
        VCard card = new VCardLoader(false, null).doInBackground(writeCard());
        assertEquals("Ann Lee", card.getFormattedName().getValue());
        assertEquals("ann@example.com", card.getEmails().get(0).getValue());
        assertEquals(1, card.getPhotos().size());
    }

    @Test
    public void largeCardLosesItsPhotosAndMissingFileGivesNone() throws IOException {
        VCard card = new VCardLoader(true, null).doInBackground(writeCard());
        assertEquals("Ann Lee", card.getFormattedName().getValue());
        assertTrue(card.getPhotos().isEmpty());
        assertNull(new VCardLoader(false, null).doInBackground(new File(folder.getRoot(), "none.vcf").getPath()));
    }
}
