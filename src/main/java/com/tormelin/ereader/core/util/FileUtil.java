/*
 * Small file helpers: close releases any Closeable while logging rather than throwing on failure,
 * and hasExtension matches the text after a name's last dot against a list of extensions.
 */
package com.tormelin.ereader.core.util;

import java.io.Closeable;

public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Closes quietly; a null stream or a failing close is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception e) {
            // Only the stack trace is kept; the caller never learns that the close failed.
            e.printStackTrace();
        }
    }

    /**
     * True when the file name's extension, case ignored, is one of extensions (given with or
     * without the leading dot).
     */
    public static boolean hasExtension(String fileName, String[] extensions) {
        if (fileName == null || extensions == null) return false;
        // The last dot in the whole string is used, so "a.tar.gz" gives "gz", and "Book.EPUB"
        // matches ".epub".
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) return false;
        String ext = fileName.substring(dot + 1);
        for (String candidate : extensions) {
            if (candidate == null) continue;
            String plain = candidate.startsWith(".") ? candidate.substring(1) : candidate;
            if (plain.equalsIgnoreCase(ext)) return true;
        }
        return false;
    }
}
