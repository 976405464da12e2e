package com.belrazo.binder.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import com.belrazo.binder.R;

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

    @Test
    public void pathsAndNamesFollowTheDataFolder() {
        assertEquals(new File("/data/binder.data/a/b.png"), FileHelper.toFile("a/b.png", "/data/binder.data"));
        assertEquals(new File("/tmp/b.png"), FileHelper.toFile("/tmp/b.png", "/data/binder.data"));
        assertEquals("report.final", FileHelper.stripExtension("report.final.pdf"));
        assertEquals(".profile", FileHelper.stripExtension(".profile"));
        assertEquals("folder.v2/readme", FileHelper.stripExtension("folder.v2/readme"));
    }

    @Test
    public void aPageIconFollowsTheFileType() {
        assertEquals(R.drawable.file_type_pdf, FileHelper.getFileIcon(null, "PDF", false));
        assertEquals(R.drawable.file_type_image_large, FileHelper.getFileIcon(null, "jpeg", true));
        assertEquals(R.drawable.file_type_default, FileHelper.getFileIcon(null, null, false));
    }
}
