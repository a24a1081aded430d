/*
 * Maps a resource type string to a download folder under the app root and builds folder, archive
 * and image paths from ids and file URLs. It also checks whether a resource is ready to use. The
 * availability checks first look for an extracted folder named by the id. If only the downloaded
 * archive exists, they unzip it into that folder and delete the archive. Failing both, they look
 * for bundled assets under "type/id/". The class also creates ItemData entries with id 0 and id
 * -1.
 */
package download2;

import android.text.TextUtils;

import com.SelneTix.tools.FileUtil;
import com.SelneTix.tools.ZipUtils;
import com.jalsario.video.R;
import com.jalsario.video.app.VideoApplication;
import com.jalsario.video.feature.common.bean.ItemData;

import java.io.File;
import java.io.IOException;

import app.config.AppPaths;

public class DownloadPaths {

    /**
     * Same as createDefaultItemNamed(true).
     */
    public static ItemData createDefaultItem() {
        return createDefaultItemNamed(true);
    }

    /**
     * Builds an entry with id 0 and key "0", with name and title both read from the item_none
     * string resource; showName is passed through unchanged.
     */
    public static ItemData createDefaultItemNamed(boolean showName) {
        ItemData item = new ItemData();
        item.id=0;
        item.key="0";
        item.name = VideoApplication.getInstance().getResources().getString(R.string.item_none);
        item.title=VideoApplication.getInstance().getResources().getString(R.string.item_none);
        item.showName = showName;
        return item;

    }
    /**
     * Builds an entry with id -1 and key "clearState"; name, title and fileUrl are left at their
     * defaults.
     */
    public static ItemData createClearItem() {
        ItemData data = new ItemData();
        data.id=-1;
        data.key="clearState";
        return data;
    }

    /**
     * Each directory is computed once, at class load, from the AppPaths root, and ends in a slash
     * so an id or file name can be appended directly.
     */
    public static final String frameDir = AppPaths.instance.getRootDir()
            + "/download/frame/";
    public static final String animationDir = AppPaths.instance.getRootDir()
            + "/download/animation/";
    public static final String filterDir = AppPaths.instance.getRootDir()
            + "/download/filter/";
    public static final String overlayDir = AppPaths.instance.getRootDir()
            + "/download/overlay/";
    public static final String stickersDir = AppPaths.instance.getRootDir()
            + "/download/stickers/";
    public static final String backgroundDir = AppPaths.instance.getRootDir()
            + "/download/background/";
    public static final String quavivikDir = AppPaths.instance.getRootDir()
            + "/download/quavivik/";
    public static final String presetDir = AppPaths.instance.getRootDir()
            + "/download/preset/";
    public static final String teethSparkleDir = AppPaths.instance.getRootDir()
            + "/download/TeethSparkle/";

    /**
     * A null, empty or unlisted type yields "", so the path builders below then return a bare
     * relative name such as "12.zip". The type "ReplaceBackground" maps to the "background"
     * folder, so a type name and its folder name need not match.
     */
    public static String getDirForType(String type) {
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "filter":
                    return filterDir;
                case "overlay":
                    return overlayDir;
                case "frame":
                    return frameDir;
                case "preset":
                    return presetDir;
                case "stickers":
                    return stickersDir;
                case "animation":
                    return animationDir;
                case "ReplaceBackground":
                    return backgroundDir;
                case "quavivik":
                    return quavivikDir;
                case "TeethSparkle":
                    return teethSparkleDir;
            }
        }
        return "";
    }

    /**
     * Example: type "filter", id 12 and fileUrl "x/a.zip" give filterDir + "12.zip", the
     * downloaded archive before extraction.
     */
    public static String getItemFilePath(ItemData item, String type) {
        return getDirForType(type) + getItemFileName(item);
    }

    public static String getFilePathForName(String id, String fileUrl, String type) {
        return getDirForType(type) + getFileNameWithExt(id, fileUrl);
    }

    public static String getItemFolderPath(ItemData item, String type) {
        return getDirForType(type) + item.id;
    }

    public static String getPathByName(String id, String type) {
        return getDirForType(type) + id;
    }

    public static String getItemFolderWithSlash(ItemData item, String type) {
        return getDirForType(type) + item.id + "/";
    }

    /**
     * Builds the relative asset path used by the bundled-asset fallback, e.g. ("frame", 7) gives
     * "frame/7/". "ReplaceBackground" is not listed, so background items return "" and never match
     * bundled assets.
     */
    public static String getTypeSubPath(String type, int id) {
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "filter":
                case "overlay":
                case "frame":
                case "preset":
                case "stickers":
                case "animation":
                case "quavivik":
                case "TeethSparkle":
                    return type + "/" + id + "/";
            }
        }
        return "";
    }

    public static String getPngPath(String folderPath, String id) {
        return buildPath(folderPath, ".png", id);
    }

    /**
     * An empty folderPath yields "" rather than a path starting with "/"; ("dir", ".png", "3")
     * gives "dir/3.png".
     */
    public static String buildPath(String folderPath, String suffix, String id) {
        if (!TextUtils.isEmpty(folderPath)) {
            return folderPath + "/" + id + suffix;
        }
        return "";
    }

    /**
     * The extension is everything from the last "." in the URL, so "x/pack.v2.zip" with id 5 gives
     * "5.zip".
     */
    public static String getItemFileName(ItemData item) {
        if (TextUtils.isEmpty(item.fileUrl)) {
            return "";
        }
        return item.id + item.fileUrl.substring(item.fileUrl.lastIndexOf("."));
    }

    public static String getFileNameWithExt(String id, String fileUrl) {
        if (TextUtils.isEmpty(fileUrl)) {
            return "";
        }
        return id + fileUrl.substring(fileUrl.lastIndexOf("."));
    }

    /**
     * Local storage is checked first and may trigger extraction. If that fails, any non-empty
     * asset listing under "type/id/" counts as present. An IOException from the asset lookup
     * yields false.
     */
    public static boolean isItemDownloaded(ItemData item, String type) {
        if (isItemAvailable(item, type)) {
            return true;
        }
        try {
            String typePath = getTypeSubPath(type, item.id);
            if (TextUtils.isEmpty(typePath)) {
                return false;
            }

            String[] list = VideoApplication.getInstance().getAssets().list(typePath);
            if (list == null || list.length <= 0) {
                return false;
            } else {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
    public static boolean isDownloadedByName(String id, String fileUrl, String type) {
        if (ensureFileAvailable(id, fileUrl, type)) {
            return true;
        }
        try {
            // The id must parse as an int; a NumberFormatException is not caught here, since only
            // IOException is handled.
            String typePath = getTypeSubPath(type, Integer.parseInt(id));
            if (TextUtils.isEmpty(typePath)) {
                return false;
            }

            String[] list = VideoApplication.getInstance().getAssets().list(typePath);
            if (list == null || list.length <= 0) {
                return false;
            } else {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * An existing folder wins immediately. Otherwise the archive, if present, is extracted into
     * the folder named by the id and then deleted whatever the unzip result was, and that result
     * is returned. The second existence check only succeeds if the folder appeared after the first
     * check.
     */
    public static boolean isItemAvailable(ItemData item, String type) {
        File folder = new File(getItemFolderPath(item, type));
        if (folder.exists()) {
            return true;
        }

        File file = new File(getItemFilePath(item, type));
        if (file.exists()) {
            boolean unzip = false;
            if (!new File(getItemFolderPath(item, type)).exists()) {
                unzip = ZipUtils.unzipFile(getItemFilePath(item, type), getItemFolderPath(item, type));
                FileUtil.deleteFile(getItemFilePath(item, type));
            } else {
                unzip = true;
            }
            return unzip;
        }
        return false;
    }
    /**
     * Same steps as isItemAvailable, keyed by a string id and a file URL instead of an ItemData.
     */
    public static boolean ensureFileAvailable(String id, String fileUrl, String type) {
        File folder = new File(getPathByName(id, type));
        if (folder.exists()) {
            return true;
        }

        File file = new File(getFilePathForName(id, fileUrl, type));
        if (file.exists()) {
            boolean unzip = false;
            if (!new File(getPathByName(id, type)).exists()) {
                unzip = ZipUtils.unzipFile(getFilePathForName(id, fileUrl, type), getPathByName(id, type));
                FileUtil.deleteFile(getFilePathForName(id, fileUrl, type));
            } else {
                unzip = true;
            }
            return unzip;
        }
        return false;
    }

}
