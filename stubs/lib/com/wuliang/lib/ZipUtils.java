/*
 * Stand-in for the zip helper com.wuliang.lib.ZipUtils, which no registry serves: unzip hands on to
 * java.util.zip.
 */
package com.wuliang.lib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Extracts the file entries whose names pass filter into dir, at their paths below it. Any
     * failure, a file that is no zip included, is a ZipException.
     */
    public static void unzip(File zip, String dir, Predicate<String> filter) throws ZipException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory() || !filter.test(entry.getName())) continue;
                File out = new File(dir, entry.getName());
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    for (int n; (n = in.read(buffer)) > 0; ) os.write(buffer, 0, n);
                }
            }
        } catch (ZipException e) {
            throw e;
        } catch (IOException e) {
            ZipException zipException = new ZipException(e.getMessage());
            zipException.initCause(e);
            throw zipException;
        }
    }
}
