package net.filebrowser;

import java.io.File;

/**
 * Part of the stand-in for the local file browser library (see {@link Storage}): one file or
 * folder.
 */
public class FileEntry {
    public final String name;
    public final String path;
    public final boolean directory;

    public FileEntry(File file) {
        name = file.getName();
        path = file.getAbsolutePath();
        directory = file.isDirectory();
    }
}
