package textstyle;

import app.config.AppPaths;

/**
 * Where the text panel's downloaded files live: styles, fonts and textures, each in its own
 * folder under the local text folder.
 */
public class TextStyleConstants {
    public static final String LOCAL_FILE_DIR = AppPaths.instance.getRootDir() + "/download/text/";
    public static final String TEXT_STYLE_DIR = LOCAL_FILE_DIR + "style/";
    public static final String TEXT_FONT_DIR = LOCAL_FILE_DIR + "font/";
    public static final String TEXT_TEXTURE_DIR = LOCAL_FILE_DIR + "texture/";
}
