// Stand-in for cordova-plugin-file (not served by any registry): reads a file's bytes.
package org.apache.cordova.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtils {
    /** The whole file, or null when it cannot be read. */
    public static byte[] File2Bytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }
}
