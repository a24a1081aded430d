package util;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public class TextWriter {
    public static void write(String path, String content) {
        try {
            File textFile = new File(path);
            FilesKt.writeText(textFile, content, Charsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
