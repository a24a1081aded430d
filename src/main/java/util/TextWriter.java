/*
 * Writes a string to a file as UTF-8 with Kotlin's writeText, replacing any existing content, and
 * returns false instead of throwing on failure.
 */
package util;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public class TextWriter {
    public static boolean write(String path, String content) {
        try {
            File textFile = new File(path);
            FilesKt.writeText(textFile, content, Charsets.UTF_8);
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }
}
