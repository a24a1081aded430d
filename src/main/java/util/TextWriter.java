package util;

import files.TextFile;

public class TextWriter {
    public static void write(String path, String content) {
        try {
            TextFile textFile = new TextFile(path);
            textFile.writeText(content);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
