package com.belrazo.binder.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

    @Test
    public void aPickedFileIsCopiedIntoTheDataFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File picked = new File(context.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write("minutes".getBytes(StandardCharsets.UTF_8));
        }
        File folder = new File(context.getFilesDir(), "binder.data");
        folder.mkdirs();

        File copy = FileHelper.copyUriToFile(context, Uri.fromFile(picked), folder);

        assertEquals(new File(folder, "notes.txt"), copy);
        assertEquals("minutes", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        assertNull(FileHelper.copyUriToFile(context, Uri.fromFile(new File(folder, "gone.txt")),
                new File(folder, "out.txt")));
    }
}
