/*
 * Static helpers that build and fill in text sticker styles. They work out local file paths for
 * downloaded style, font and texture items, apply font and texture choices to a TextStyleData, and
 * read style or fill configurations from JSON. Local paths come from a per-tab folder plus the
 * item key and the extension of its file URL, and isDownloaded checks that same path.
 * parseTextStyle reads a style file, then re-applies its font and texture through applyFont and
 * applyTexture, looking the items up in TextTemplateManager.
 */
package textstyle;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.sticker.text.TextStyleUtils;
import com.SelneTix.tools.FileUtil;
import com.SelneTix.tools.GsonUtil;
import com.google.gson.JsonSyntaxException;
import com.jalsario.sticker.data.text.TextFillConfig;
import com.jalsario.sticker.data.text.TextStyleData;
import com.jalsario.video.R;
import com.jalsario.video.feature.common.bean.ItemData;
import makeup.text.TextTemplateManager;

/**
 * 文字样式工具类
 */
public class TextStyleHelper {
    /**
     * 应用字体到 TextStyleData
     */
    public static void applyFont(TextStyleData textStyleData, @Nullable ItemData itemData) {
        if (textStyleData == null || textStyleData.getTextFont() == null) {
            return;
        }

        // With no itemData the font already on the style is kept, and only the two built-in keys
        // below are then rewritten. Any other font stays untouched.
        String font = itemData == null ? textStyleData.getTextFont().getFont() : itemData.getKey();
        if ("font_01".equals(font) || "font_06".equals(font)) {
            // The built-in fonts use type 0 and a path under text/font; for example, key font_06
            // gives text/font/font_06.ttf. All other fonts need itemData and use type 2 with the
            // downloaded file path.
            textStyleData.getTextFont().setFont(font, 0, "text/font/" + font + ".ttf");
        } else if (itemData != null) {
            textStyleData.getTextFont().setFont(
                    font,
                    2,
                    TextStyleHelper.resolvePath(itemData, "textFont")
            );
        }
    }

    /**
     * 应用纹理到 TextStyleData
     */
    public static void applyTexture(TextStyleData textStyleData, ItemData itemData) {
        if (textStyleData == null || textStyleData.getTextTexture() == null) return;
        if (itemData != null) {
            textStyleData.getTextTexture().setTexture(itemData.getKey());
            textStyleData.getTextTexture().setType(2);
            textStyleData.getTextTexture().setAbsolutePath(TextStyleHelper.resolvePath(itemData, "textTexture"));
            // Choosing a texture also switches the color mode to texture. A null itemData changes
            // nothing.
            textStyleData.setColorMode("texture");
        }
    }

    /**
     * 创建默认文字样式
     */
    public static TextStyleData createDefaultTextStyle(Context context) {
        TextStyleData textStyleData = new TextStyleData();
        textStyleData.tempFeatureKey = "textStyle";
        textStyleData.id = "0";
        textStyleData.setExample(true);
        textStyleData.setTextContent(context.getString(R.string.makeup_text_example));
        return textStyleData;
    }

    /**
     * 统一解析本地路径（仅本地路径解析）
     */
    public static String resolvePath(ItemData item, String tab) {
        // For tab textFont, key k1 and a fileUrl ending in a.ttf, this gives TEXT_FONT_DIR
        // followed by k1.ttf. An unknown tab contributes an empty folder, and an empty fileUrl an
        // empty file name.
        return getFolderForFeature(tab) + buildFileName(item.getKey(), item.fileUrl);
    }

    /**
     * 根据 key 获取对应的本地文件夹路径
     */
    public static String getFolderForFeature(String tab) {
        if ("textStyle".equals(tab)) {
            return TextStyleConstants.TEXT_STYLE_DIR;
        }
        if ("textFont".equals(tab)) {
            return TextStyleConstants.TEXT_FONT_DIR;
        }
        if ("textTexture".equals(tab)) {
            return TextStyleConstants.TEXT_TEXTURE_DIR;
        }
        return "";
    }

    /**
     * 构建本地文件名
     */
    public static String buildFileName(String key, String fileUrl) {
        if (TextUtils.isEmpty(fileUrl)) return "";
        // Takes the extension from the last dot anywhere in fileUrl. With no dot, lastIndexOf
        // gives -1 and substring throws StringIndexOutOfBoundsException.
        return key + fileUrl.substring(fileUrl.lastIndexOf("."));
    }


    @Nullable
    public static TextFillConfig loadTextFillConfig(Context context, String key) {
        String path = "text/fill/configs/" + key + ".json";
        String json = FileUtil.readAssetText(context, path);
        TextFillConfig fillConfig = null;
        // Returns null both when the asset text is empty and when the JSON is malformed.
        if (!TextUtils.isEmpty(json)) {
            try {
                fillConfig = GsonUtil.getGson().fromJson(json, TextFillConfig.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return fillConfig;
    }

    public static boolean isDownloaded(ItemData itemData, String tab) {
        // Only http URLs need a local copy. Empty or non-http URLs are treated as already
        // available.
        if (!TextUtils.isEmpty(itemData.fileUrl) && itemData.fileUrl.startsWith("http")) {
            return FileUtil.isFileExists(resolvePath(itemData, tab));
        }
        return true;
    }

    /**
     * 解析文字风格数据
     */
    @Nullable
    public static TextStyleData parseTextStyle(ItemData itemData) {
        if (itemData == null) return null;

        TextStyleData data = null;
        String json = null;
        try {
            String fileUrl = itemData.fileUrl;
            // Files already under LOCAL_FILE_DIR are read from fileUrl directly. Anything else is
            // read from the place where resolvePath puts a downloaded style.
            if (fileUrl.contains(TextStyleConstants.LOCAL_FILE_DIR)) {
                json = FileUtil.readFileText(fileUrl);
            } else {
                String stylePath = TextStyleHelper.resolvePath(itemData, "textStyle");
                json = FileUtil.readFileText(stylePath);
            }
            data = GsonUtil.getGson().fromJson(json, TextStyleData.class);
            if (data != null) {
                // Saved before the font and texture steps because applyTexture sets the color mode
                // to texture. A non-empty original mode is restored afterwards.
                String colorMode = data.getColorMode();
                if (data.getTextFill() != null && !TextStyleUtils.isDarkText(data)) {
                    // When the fill is not dark text, its adjust color is forced to opaque black,
                    // #FF000000.
                    data.getTextFill().getAdjust().setColor("#FF000000");
                }
                if (data.getTextFont() != null) {
                    ItemData font = TextTemplateManager.getInstance().getItemData(data.getTextFont().getFont(), "textFont");
                    TextStyleHelper.applyFont(data, font);
                }
                if (data.getTextTexture() != null) {
                    ItemData texture = TextTemplateManager.getInstance().getItemData(data.getTextTexture().getTexture(), "textTexture");
                    TextStyleHelper.applyTexture(data, texture);
                }
                if (!TextUtils.isEmpty(colorMode)) {
                    data.setColorMode(colorMode);
                }
            }
        } catch (Exception e) {
            // Any failure, including a null fileUrl, is only printed. data is returned as far as
            // it got: an error after parsing yields partly adjusted data, and an error before
            // parsing yields null.
            e.printStackTrace();
        }
        return data;
    }
}
