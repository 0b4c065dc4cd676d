/*
 * Walks the cache directory recursively, either deleting its contents or summing file lengths into
 * a readable size.
 */
package lib.android.common.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/** Measures and clears the app's cache directory. */
public class CacheUtils {
    public static void clearCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    public static String getCacheSize(Context context) {
        double size = sizeOf(context.getCacheDir());
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is GB. For example, 1536 bytes
        // gives 1.5 at KB, printed "1.5KB", while 500 bytes stays "500B" with no decimals.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, unit == 0 ? "%.0f%s" : "%.1f%s", size, units[unit]);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children go first because a directory is only deleted once it is empty; the cache
        // directory itself is kept, since clearCache deletes only its entries.
        file.delete();
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
