/*
 * Small file helpers. One formats a file's modification time in the default time zone and locale.
 * The other extracts the file name between the last slash and the last dot.
 */
package com.brinodex.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FileUtil {
    public static String formatLastModified(File file) {
        Calendar cal = Calendar.getInstance();
        // File.lastModified returns 0 for a missing file, which formats as the epoch in the local
        // zone.
        long time = file.lastModified();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        cal.setTimeInMillis(time);
        return formatter.format(cal.getTime());
    }

    public static String fileBaseName(String path) {
        int i1 = path.lastIndexOf("/");
        int i2 = path.lastIndexOf(".");
        String cut = null;
        // the extension dot must come after the last path separator
        if (i1 != -1 && i2 != -1 && i2 > i1) {
            // Example: "/a/b/trace.csv.bak" gives "trace.csv"; "trace.csv" with no slash, or
            // "/a.b/file", gives null.
            cut = path.substring(i1 + 1, i2);
        }
        return cut;
    }
}
