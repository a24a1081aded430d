/*
 * File and asset helpers for recursive deletion, existence checks across assets and the file
 * system, whole-file text reads, directory listings and media-store URIs. containsAsset fills a
 * static per-directory cache of asset listings through listFiles, so later checks on that
 * directory skip the asset manager. The read helpers catch exceptions and return an empty string
 * or null instead.
 */
package app.assets;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileUtils {

    /**
     * Depth first: files are deleted directly and subdirectories recursed into before the
     * directory itself, because File.delete only removes empty directories. Results of delete are
     * ignored, so a directory that still holds a file stays in place.
     */
    public static void deleteRecursively(File src) {
        if (!src.exists()) {
            return;
        } else if (src.isFile()) {
            src.delete();
        } else {
            File[] list = src.listFiles();
            if (list != null && list.length != 0) {
                for (File temp : list) {
                    if (temp.isFile()) {
                        temp.delete();
                    } else {
                        deleteRecursively(temp);
                    }
                }
            }
            src.delete();
        }
    }

    public static void deletePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File src = new File(path);
        deleteRecursively(src);
    }

    public static boolean fileExists(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            return file.exists();
        }
        return false;
    }

    public static boolean existsInAssetsOrFile(Context context, String path, String fileName, String assetPath) {
        if (containsAsset(context, fileName, assetPath)) {
            return true;
        }
        return fileExists(path);
    }

    /**
     * Lives for the whole process and is never cleared; a cached empty listing counts as missing
     * and is listed again on the next call.
     */
    private static Map<String, List<String>> assetListCache = new HashMap<>();

    /**
     * A null or empty assetPath reaches listFiles as an empty string, which returns null, so the
     * result is false.
     */
    public static boolean containsAsset(Context context, String fileName, String assetPath) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        List<String> names = null;
        if (assetPath == null) {
            assetPath = "";
        }
        try {
            names = assetListCache.get(assetPath);
            if (names == null || names.isEmpty()) {
                String[] assets = listFiles(context, assetPath, true);
                if (assets != null) {
                    names = Arrays.asList(assets);
                    assetListCache.put(assetPath, names);
                }
            }
        } catch (Throwable error) {
            error.printStackTrace();
        }
        return names != null && names.contains(fileName);
    }

    /**
     * Joins lines without separators, because readLine drops line endings, so the lines "a" and
     * "b" become "ab". It uses the platform default charset and returns "" on any failure.
     */
    public static String readAssetText(Context context, String path) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(path)))) {
            StringBuilder builder = new StringBuilder();
            String src = null;
            while ((src = reader.readLine()) != null) {
                builder.append(src);
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Decodes with the platform default charset and returns null, not an empty string, when
     * reading fails.
     */
    public static String readFileText(String path) {
        String text = null;
        try {
            byte[] bytes = Files.readAllBytes(Paths.get(path));
            text = new String(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Appends path as-is to the external images content URI; decodeBitmap uses this when the path
     * is not an existing file.
     */
    public static Uri getMediaUri(String path) {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
    }

    /**
     * For assets, an empty result for a path ending in "/" is retried once without that slash,
     * e.g. "fonts/" then "fonts". For files, a path that isn't a directory gives null.
     */
    public static String[] listFiles(Context context, String path, boolean assets) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String[] result = null;
        if (assets) {
            try {
                result = context.getResources().getAssets().list(path);
                if ((result == null || result.length == 0) && path.endsWith("/")) {
                    // retry without the trailing slash
                    String temp = path.substring(0, path.lastIndexOf("/"));
                    result = context.getResources().getAssets().list(temp);
                }
            } catch (Throwable error) {
                error.printStackTrace();
            }
        } else {
            File src = new File(path);
            if (src.isDirectory()) {
                result = src.list();
            }
        }
        return result;
    }

    /**
     * Null and empty input are returned unchanged.
     */
    public static String withTrailingSlash(String src) {
        if (!TextUtils.isEmpty(src) && !src.endsWith("/")) {
            src = src + "/";
        }
        return src;
    }

}
