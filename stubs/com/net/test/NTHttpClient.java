/*
 * Stand-in for the speed-test SDK's size formatter (com.net.test.NTHttpClient), which no registry
 * serves.
 */
package com.net.test;

import java.util.Locale;

public class NTHttpClient {

    /**
     * 512 gives "512 B", 1536 gives "1.50 KB", 3145728 gives "3.00 MB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) return size + " B";
        if (size < 1024 * 1024) return String.format(Locale.US, "%.2f KB", size / 1024.0);
        return String.format(Locale.US, "%.2f MB", size / (1024.0 * 1024.0));
    }
}
