/*
 * Holds the app's file and directory paths as string constants, all built from
 * AppPaths.INSTANCE.getRootDir() when the class is first initialized, so a later change to the
 * root is not seen here. Directory constants end in a slash so names can be appended directly, and
 * nested ones are built from their parents.
 */
package app.config;

public class PathConfig {
    public static final String recordVideoPath = AppPaths.INSTANCE.getRootDir() + "/record.mp4";
    public static final String saveVideoPath = AppPaths.INSTANCE.getRootDir() + "/saveVideo.mp4";

    public static final String elmeToDir = AppPaths.INSTANCE.getRootDir() + "/ai_enhance/";

    public static final String downloadDir        = AppPaths.INSTANCE.getRootDir() + "/.com.facestudio.video/download/";
    public static final String templateDir        = downloadDir + "template/";
    public static final String favesDir        = downloadDir + "faves/";
    public static final String stickerDir         = templateDir + "2dsticker/";
    /**
     * Format patterns fill %1$s through String.format; for example, an argument of en turns
     * configFileFormat into downloadDir followed by config_en.data.
     */
    public static final String configFileFormat   = downloadDir + "config_%1$s.data";
    public static final String featureFileFormat  = downloadDir + "feature_%1$s.dat";
    public static final String templateFileFormat = downloadDir + "template_%1$s.dat";
    public static final String popupVideoFileFormat = downloadDir + "popup_video_%1$s.dat";
    public static final String popupDir = downloadDir + "popup/";
    public static final String lookFileFormat     = downloadDir + "look_%1$s.data";
    public static final String lookDir     = downloadDir + "look/";
    public static final String bannerDir          = downloadDir + "banner/";
    public static final String popularToolDir     = downloadDir + "popular_tool/";
    public static final String splashDir          = downloadDir + "splash/";
    public static final String favesFilePath      = favesDir + "faves.txt";
    public static final String favesNewFilePath = favesDir + "favesNew.txt";
    public static final String helpDir          = downloadDir + "help/";

}
