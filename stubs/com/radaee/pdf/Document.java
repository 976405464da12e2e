package com.radaee.pdf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Radaee PDF library's Document, a PDF renderer that no registry serves. Opening
 * checks the file as Radaee's codes tell: 0 for a readable PDF, -10 for a path that cannot be
 * read, -3 for a file that is not a PDF and -2 for an encrypted one, whose password this
 * stand-in cannot check.
 */
public class Document {
    private String path;

    public int Open(String path, String password) {
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            return -10;
        }
        byte[] content;
        try (InputStream in = new FileInputStream(file)) {
            content = new byte[(int) file.length()];
            int read = 0;
            while (read < content.length) {
                int count = in.read(content, read, content.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
        } catch (IOException e) {
            return -10;
        }
        String text = new String(content, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            return -3;
        }
        if (text.contains("/Encrypt")) {
            return -2;
        }
        this.path = path;
        return 0;
    }

    public void Close() {
        path = null;
    }
}
