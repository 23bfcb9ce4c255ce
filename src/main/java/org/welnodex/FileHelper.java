/*
 * Writes a string to a named file in the app's external cache directory and returns that file, or
 * null if any step throws.
 */
package org.welnodex;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;

public class FileHelper {

    static File writeCacheFile(Context context, String filename, String content) {

        // getExternalCacheDir can be null, and then the file resolves against the bare filename.
        File file = new File(context.getExternalCacheDir(), filename);

        try {
            file.getParentFile().mkdirs();
            file.createNewFile();

            FileWriter writer = new FileWriter(file);
            try {
                writer.write(content);
            } finally {
                writer.close();
            }

        } catch (Exception e) {
            DebugLog.logError("FileHelper", e);
            // Callers must treat null as failure. A partly written file may still exist on disk.
            file = null;
        }

        return file;
    }
}
