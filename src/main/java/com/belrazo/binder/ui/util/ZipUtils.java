package com.belrazo.binder.ui.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ZipUtils {
    /**
     * A null or empty array returns before the output file is opened. Null entries are skipped.
     */
    public static void zipFiles(File[] srcFile, File dstZipFile) {
        if (srcFile == null || srcFile.length <= 0)
            return;

        org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream target = null;
        try {
            target = new org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream(dstZipFile);//输出文件
            target.setUseZip64(org.apache.commons.compress.archivers.zip.Zip64Mode.AsNeeded);
            for (File f : srcFile) {
                if (f == null)
                    continue;
                //开始这个压缩的文件
                org.apache.commons.compress.archivers.zip.ZipArchiveEntry entry = new org.apache.commons.compress.archivers.zip.ZipArchiveEntry(f, f.getName());
                target.putArchiveEntry(entry);

                //读取这个文件
                BufferedInputStream origin = null;
                try {
                    origin = new BufferedInputStream(new FileInputStream(f));
                    byte[] buffer = new byte[5 * 1024];
                    int count = -1;
                    while ((count = origin.read(buffer)) != -1) {
                        target.write(buffer, 0, count);
                    }
                    target.closeArchiveEntry();//关闭这个压缩的通路
                } catch (Exception e) {
                    // A read failure is rethrown so the outer catch ends the whole run. Later
                    // files are not added, and the output is still closed in the outer finally.
                    throw new RuntimeException(e);
                } finally {
                    if (origin != null) {
                        origin.close();
                    }
                }
            }
            target.finish();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (target != null) {
                try {
                    target.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
