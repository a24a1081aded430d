package app.makeup4;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.FileUtil;
import com.google.gson.JsonSyntaxException;
import com.jalsario.video.app.VideoApplication;
import com.jalsario.video.feature.makeup.bean.SplitFeature;
import com.jalsario.video.feature.makeup.bean.TemplateInner;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.BufferedSource;
import okio.Okio;

import app.assets.ColorUtils;
import callback.ResultCallback;
import executor.BackgroundExecutor;
import app.frame.data.MakeupTemplate;
import app.frame.data.ValueSelector;
import app.home.HomeContentManager;
import app.template.MakeupConfig;
import app.template.MakeupResources;

public class MakeupConfigLoader {
    public static final List<String> irisGrayNames = Arrays.asList("iris_gray_21", "iris_gray_22", "iris_gray_23");
    public static final List<String> glitterNames = Arrays.asList("glitter_upper_63", "glitter_upper_64", "glitter_upper_65", "glitter_lower_47", "glitter_lower_48", "glitter_lower_49");
    public static final List<String> shadowNames = Arrays.asList("shadow16", "shadow17", "shadow18", "shadow23", "shadow24", "shadow25", "shadow26");
    public static final List<String> reflectionNames = Arrays.asList("reflection_1", "reflection_4", "reflection_5", "reflection_6", "reflection_7", "reflection_8", "reflection_9", "reflection_10", "reflection_11", "reflection_12", "reflection_13", "reflection_14", "reflection_15", "reflection_16", "reflection_17", "reflection_18", "reflection_19", "reflection_20", "reflection_21");
    /**
     * Singleton created on the first getInstance call.
     */
    private static MakeupConfigLoader instance;
    /**
     * Parsed JSON results, null until a load succeeds; each request method skips loading once its
     * field is set.
     */
    private static SplitFeature splitFeature;
    private static TemplateInner templateInner;
    /**
     * Keyed by the path passed to loadRecommendColors. Only non-empty lists are stored, and a
     * later hit returns the same list object that was stored.
     */
    private static final Map<String, List<ValueSelector>> colorCache = new HashMap<>();
    /**
     * Monitor shared by getSplitFeature, which waits on it, and by the split-feature load paths,
     * which call notifyAll when they finish.
     */
    private final Object lock = new Object();
    Context context;

    private MakeupConfigLoader() {
        // Holds the application context, which the JSON loaders use for asset reads.
        context = VideoApplication.getInstance();
    }

    /**
     * Scans the list for a template whose key equals key. A null or empty key returns false
     * without touching the list.
     */
    public static boolean containsFeatureKey(List<MakeupTemplate> features, String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        } else {
            for (MakeupTemplate feature : features) {
                if (feature.key.equals(key)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Double-checked creation: the outer check skips the lock after the first call, and the inner
     * check stops two threads from both constructing.
     */
    public static MakeupConfigLoader getInstance() {
        if (instance == null) {
            synchronized (MakeupConfigLoader.class) {
                if (instance == null) {
                    instance = new MakeupConfigLoader();
                }
            }
        }
        return instance;
    }

    /**
     * On a cache miss, maps path to an asset name and two flags, parses the file and puts
     * selectors in front. Returns null for an empty path, for an unmapped non-lipstick path, or
     * when the read fails. An empty parse result is returned uncached, so it is read again on the
     * next call.
     */
    public static List<ValueSelector> loadRecommendColors(AssetManager assetManager, String path) {
        String fileName = "";
        boolean needAppendLipstickColor = false;
        boolean needAppendNone = false;
        if (TextUtils.isEmpty(path)) {
            return null;
        } else if (colorCache.get(path) != null && !colorCache.get(path).isEmpty()) {
            return colorCache.get(path);
        } else {
            // The first switch turns the path into an index and the second picks the file and
            // flags, so several paths can share one file. Unmatched paths keep -1.
            int caseIndex = -1;
            switch (path) {
                case "Lashes":
                    caseIndex = 0;
                    break;
                case "Liners":
                    caseIndex = 1;
                    break;
                case "Shadow":
                    caseIndex = 2;
                    break;
                case "ReplaceBackground":
                    caseIndex = 3;
                    break;
                case "Foundation_matte":
                    caseIndex = 4;
                    break;
                case "layout":
                    caseIndex = 5;
                    break;
                case "textColor":
                    caseIndex = 6;
                    break;
                case "textFill":
                    caseIndex = 7;
                    break;
                case "RealHair":
                    caseIndex = 8;
                    break;
                case "highlight":
                    caseIndex = 9;
                    break;
                case "textBorderThickness":
                    caseIndex = 10;
                    break;
                case "countour":
                    caseIndex = 11;
                    break;
                case "Foundation":
                    caseIndex = 12;
                    break;
                case "Blush":
                    caseIndex = 13;
                    break;
                case "Color":
                    caseIndex = 14;
                    break;
                case "Foundation_dewy":
                    caseIndex = 15;
                    break;
                case "Foundation_cushion":
                    caseIndex = 16;
                    break;
                case "Eyebrow":
                    caseIndex = 17;
                    break;
                case "Lipliner_shaded":
                    caseIndex = 18;
                    break;
                case "Lipliner_lined":
                    caseIndex = 19;
                    break;
                case "EyeColorConcealer":
                    caseIndex = 20;
                    break;
                case "Lipliner":
                    caseIndex = 21;
                    break;
                case "quavivik":
                    caseIndex = 22;
                    break;
                case "Bronzer":
                    caseIndex = 23;
                    break;
                default:
                    break;
            }

            List<ValueSelector> colors = null;
            boolean paramNeedLoadRecommendFile = true;
            // Example: "Foundation_dewy" gives index 15, file Foundation.ini and both selectors in
            // front. "Bronzer" gets only the none selector, and "layout" only the lipstick one.
            switch (caseIndex) {
                case 0:
                    fileName = "Lashes";
                    needAppendNone = true;
                    needAppendLipstickColor = true;
                    break;
                case 1:
                    fileName = "Liners";
                    needAppendNone = true;
                    needAppendLipstickColor = true;
                    break;
                case 2:
                    fileName = "Shadow";
                    needAppendNone = true;
                    needAppendLipstickColor = true;
                    break;
                case 3:
                case 22:
                    fileName = "ReplaceBackground";
                    needAppendNone = true;
                    needAppendLipstickColor = true;
                    break;
                case 4:
                case 12:
                case 15:
                case 16:
                    fileName = "Foundation";
                    needAppendNone = true;
                    needAppendLipstickColor = true;
                    break;
                case 5:
                    fileName = "ReplaceBackground";
                    needAppendLipstickColor = true;
                    break;
                case 6:
                case 7:
                    fileName = "Text";
                    needAppendLipstickColor = true;
                    break;
                case 8:
                    fileName = "RealHair";
                    needAppendNone = true;
                    needAppendLipstickColor = true;
                    // RealHair entries are kept as raw text: parseColorLines skips numeric
                    // decoding and gives each selector colour 1.
                    paramNeedLoadRecommendFile = false;
                    break;
                case 9:
                    fileName = "contour_lighting";
                    needAppendLipstickColor = true;
                    break;
                case 10:
                    fileName = "Text";
                    needAppendNone = true;
                    needAppendLipstickColor = true;
                    break;
                case 11:
                    fileName = "contour_shadow";
                    needAppendLipstickColor = true;
                    break;
                case 13:
                    fileName = "Blush";
                    needAppendNone = true;
                    needAppendLipstickColor = true;
                    break;
                case 14:
                    fileName = "Color";
                    needAppendLipstickColor = true;
                    break;
                case 17:
                    fileName = "Eyebrow";
                    needAppendLipstickColor = true;
                    break;
                case 18:
                case 19:
                case 21:
                    fileName = "Lipliner";
                    needAppendNone = true;
                    needAppendLipstickColor = true;
                    break;
                case 20:
                    fileName = "EyeColorConcealer";
                    needAppendLipstickColor = true;
                    break;
                case 23:
                    fileName = "Bronzer";
                    needAppendNone = true;
                    break;
                // Unmatched paths leave fileName empty, so they return null below unless the
                // lipstick check supplies a file.
                default:
                    needAppendLipstickColor = true;
                    break;
            }

            // Runs after the switch, so a lipstick path always reads Lipstick.ini with the none
            // selector. It keeps whatever needAppendLipstickColor the switch set.
            if (MakeupConfigHelper.isLipstick(path)) {
                fileName = "Lipstick";
                needAppendNone = true;
            }

            if (TextUtils.isEmpty(fileName)) {
                return null;
            } else {
                try {
                    // A failure while opening, reading or closing is printed by the outer catch
                    // and leaves colors null, so null is returned and nothing is cached.
                    InputStream is = assetManager.open("recommendColor/" + fileName + ".ini");
                    Throwable primaryError = null;

                    try {
                        BufferedSource source = Okio.buffer(Okio.source(is));

                        // On a parse error the buffered source is closed first, with any close
                        // failure attached as suppressed, and then the error is rethrown.
                        try {
                            colors = MakeupConfigLoader.parseColorLines(source.readByteString().utf8(), paramNeedLoadRecommendFile);
                        } catch (Throwable parseError) {
                            if (source != null) {
                                try {
                                    source.close();
                                } catch (Throwable closeError) {
                                    parseError.addSuppressed(closeError);
                                }
                            }

                            throw parseError;
                        }

                        source.close();
                    } catch (Throwable readError) {
                        primaryError = readError;
                        throw readError;
                    } finally {
                        if (is != null) {
                            if (primaryError != null) {
                                try {
                                    is.close();
                                } catch (Throwable streamCloseError) {
                                    primaryError.addSuppressed(streamCloseError);
                                }
                            } else {
                                is.close();
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (colors != null && !colors.isEmpty()) {
                    // offset puts lipstick after none: with both flags the list starts [none,
                    // lipstick, ...], and with only one flag that selector goes to index 0.
                    int offset = 0;
                    if (needAppendNone) {
                        colors.add(offset++, ValueSelector.ofMode3());
                    }

                    if (needAppendLipstickColor) {
                        colors.add(offset, ValueSelector.ofMode1());
                    }

                    colorCache.put(path, colors);
                }

                return colors;
            }
        }
    }

    /**
     * True for null or empty, "none" or "0", either as given or after
     * MakeupResources.stripExtension.
     */
    public static boolean isNoneValue(String key) {
        return TextUtils.isEmpty(key) || "none".equals(key) || "none".equals(MakeupResources.stripExtension(key)) || "0".equals(key) || "0".equals(MakeupResources.stripExtension(key));
    }

    /**
     * Runs on a background thread started by requestSplitFeature. A JSON syntax error is
     * swallowed, so the callback may receive null, and with empty asset text the callback is
     * skipped. notifyAll runs in every case, so a waiting getSplitFeature wakes even when loading
     * failed.
     */
    private void loadSplitFeature(ResultCallback<SplitFeature> callback) {
        String dat = FileUtil.readAssetString(this.context, "json/featureSplit.json");
        if (!TextUtils.isEmpty(dat)) {
            try {
                splitFeature = GsonUtil.getGson().fromJson(dat, SplitFeature.class);
            } catch (JsonSyntaxException e) {
            }

            if (callback != null) {
                callback.accept(splitFeature);
            }
        }

        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }

    /**
     * Loads synchronously, then hands the result, possibly null, to the callback. This is the
     * background task of requestTemplateInner.
     */
    private void loadTemplateInnerThen(ResultCallback<TemplateInner> callback) {
        loadTemplateInner();
        if (callback != null) {
            callback.accept(templateInner);
        }

    }

    /**
     * Reads every line, and each line containing ColorList replaces the previous result, so the
     * last such line wins. Any exception, including a colour parse failure, is swallowed and
     * leaves feature.selector unchanged, as does a file with no ColorList line.
     */
    private static void readColorList(InputStream is, MakeupTemplate feature) {
        if (is != null) {
            ValueSelector selector = null;

            try {
                BufferedSource source = Okio.buffer(Okio.source(is));
                ValueSelector parsed = null;
                Throwable primaryError = null;

                try {
                    while (true) {
                        String line = source.readUtf8Line();
                        if (line == null) {
                            break;
                        }

                        if (line.contains("ColorList")) {
                            // Everything after the first '#' is split on '#'; e.g.
                            // "ColorList=#FF0000#00FF00" gives the two entries FF0000 and 00FF00.
                            line = line.substring(line.indexOf("#") + 1);
                            String[] colorStrArr = line.split("#");
                            int[] colors = new int[colorStrArr.length];

                            for(int i = 0; i < colorStrArr.length; ++i) {
                                colorStrArr[i] = colorStrArr[i].trim();
                                colors[i] = ColorUtils.parseColor("" + colorStrArr[i]);
                            }

                            parsed = new ValueSelector(colors);
                            parsed.flag = feature.isUpper();
                        }
                    }
                } catch (Throwable readError) {
                    primaryError = readError;
                    throw readError;
                } finally {
                    // Closes the source on both paths. A close failure after a read error is
                    // suppressed into that error rather than hiding it.
                    if (source != null) {
                        if (primaryError != null) {
                            try {
                                source.close();
                            } catch (Throwable closeError) {
                                primaryError.addSuppressed(closeError);
                            }
                        } else {
                            source.close();
                        }
                    }

                }
                selector = parsed;
            } catch (Exception e) {
            }

            if (selector != null) {
                feature.selector = selector;
            }

        }
    }

    /**
     * Reads templateDir + type + "/" + key + ".ini" when that file exists, and otherwise the
     * bundled asset at type + "/" + key + ".ini". An empty type does nothing, and a null stream
     * skips parsing.
     */
    public static void loadColorFile(MakeupTemplate feature, String type) {
        if (!TextUtils.isEmpty(type)) {
            InputStream is;
            if (FileUtil.exists(MakeupConfig.getInstance().getConfig().getTemplateDir() + type + "/" + feature.key + ".ini")) {
                is = FileUtil.openFile(MakeupConfig.getInstance().getConfig().getTemplateDir() + type + "/" + feature.key + ".ini");
            } else {
                is = FileUtil.openAsset(MakeupConfig.getInstance().getConfig().getContext(), type + "/" + feature.key + ".ini");
            }

            if (is != null) {
                readColorList(is, feature);
            }

        }
    }

    /**
     * If the split feature is already loaded, answers and notifies at once on the calling thread.
     * Otherwise it schedules loadSplitFeature, which notifies when finished; each uncached call
     * schedules its own load.
     */
    private void requestSplitFeature(ResultCallback<SplitFeature> callback) {
        if (splitFeature != null) {
            if (callback != null) {
                callback.accept(splitFeature);
            }

            synchronized (this.lock) {
                this.lock.notifyAll();
            }
        } else {
            BackgroundExecutor.getInstance().execute(() -> loadSplitFeature(callback));
        }
    }

    /**
     * Runs synchronously. A syntax error is printed and leaves templateInner as it was, and empty
     * asset text changes nothing.
     */
    private void loadTemplateInner() {
        String dat = FileUtil.readAssetString(this.context, "json/templateInner.dat");
        if (!TextUtils.isEmpty(dat)) {
            try {
                templateInner = GsonUtil.getGson().fromJson(dat, TemplateInner.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like requestSplitFeature but without notification, because getTemplateInner loads on its own
     * thread instead of waiting.
     */
    private void requestTemplateInner(ResultCallback<TemplateInner> callback) {
        if (templateInner != null) {
            if (callback != null) {
                callback.accept(templateInner);
            }
        } else {
            BackgroundExecutor.getInstance().execute(() -> loadTemplateInnerThen(callback));
        }
    }

    /**
     * Splits on \r\n when any \r is present, otherwise on \n. Lines that mention Color, except
     * those containing [ or nRecommendColor, become selectors whose text is the part after the
     * first '=' (the whole line if there is none). Returns null for empty content and an empty
     * list when no line qualifies.
     */
    private static List<ValueSelector> parseColorLines(String content, boolean paramNeedLoadRecommendFile) {
        if (TextUtils.isEmpty(content)) {
            return null;
        } else {
            String[] lines = !content.contains("\r") ? content.split("\n") : content.split("\r\n");
            List<ValueSelector> colors = new ArrayList<>();
            String[] lineArr = lines;
            int lineCount = lines.length;

            for(int i = 0; i < lineCount; ++i) {
                String line = lineArr[i];
                if (line.contains("Color") && !line.contains("[") && !line.contains("nRecommendColor")) {
                    line = line.substring(line.indexOf("=") + 1);
                    int showColor = 1;
                    // Integer.decode accepts decimal, 0x or # hex, and a rejected value drops the
                    // line after printing. E.g. "-0x1" decodes to -1 and masks to 0xFFFFFF, while
                    // "0xFF336699" exceeds int range and is skipped.
                    if (paramNeedLoadRecommendFile) {
                        try {
                            int black = Integer.decode(line);
                            // keep only the RGB channels
                            black = (black >> 16 & 255) << 16 | (black >> 8 & 255) << 8 | (black >> 0 & 255);
                            showColor = black;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            continue;
                        }
                    }

                    ValueSelector selector = new ValueSelector(showColor);
                    selector.text = line;
                    colors.add(selector);
                }
            }

            return colors;
        }
    }

    // Pulls non-pro items forward so that each of the first ten positions is preceded by the listed number of non-pro entries.
    public static List<MakeupTemplate> reorderByPro(List<MakeupTemplate> features) {
        // Mutates the given list, which must support remove and add, and returns the same object.
        // A null or empty list is returned unchanged.
        if (features != null && !features.isEmpty()) {
            int[] nonProLimit = new int[]{1, 2, 2, 2, 3, 4, 4, 4, 5, 6};
            int total = Math.min(10, features.size());
            int nonProCount = 0;
            int pos = 0;

            // Only the first ten slots are adjusted. A pro item at idx is replaced by the next
            // non-pro item after it when fewer than nonProLimit[idx] non-pro items precede it;
            // otherwise it stays and nonProCount does not change. Example: [P,P,N,N] becomes
            // [N,P,P,N] at idx 0 and [N,N,P,P] at idx 1; at idx 2 and 3 the count of 2 meets the
            // limits, so the pro items stay.
            for(int idx = 0; idx < total; ++idx) {
                if (features.get(idx).pro) {
                    if (nonProCount >= nonProLimit[idx]) {
                        continue;
                    }

                    // pos only moves forward because every item it has passed is pro, and shifting
                    // by the insert keeps those items behind it.
                    pos = Math.max(pos, idx + 1);

                    while(pos < features.size() && features.get(pos).pro) {
                        ++pos;
                    }

                    // No non-pro item remains later in the list, so nothing more can be moved
                    // forward.
                    if (pos >= features.size()) {
                        break;
                    }

                    MakeupTemplate swap = features.remove(pos);
                    features.add(idx, swap);
                }

                ++nonProCount;
            }

            return features;
        } else {
            return features;
        }
    }

    /**
     * Blocks until the split feature is available. The request is made while holding lock, so the
     * background notifyAll cannot run before wait() releases the lock, and the signal is not
     * missed. Returns null when loading fails or the wait is interrupted.
     */
    public SplitFeature getSplitFeature() {
        if (splitFeature != null) {
            return splitFeature;
        } else {
            synchronized (this.lock) {
                this.requestSplitFeature(null);
                try {
                    if (splitFeature == null) {
                        this.lock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return splitFeature;
        }
    }

    /**
     * Loads on the caller's thread when nothing is cached, and returns null if the asset is empty
     * or invalid.
     */
    public TemplateInner getTemplateInner() {
        if (templateInner != null) {
            return templateInner;
        } else {
            loadTemplateInner();
            return templateInner;
        }
    }

    /**
     * Schedules background loads only for what is not yet cached, and returns without waiting for
     * them.
     */
    public void reloadConfig() {
        requestSplitFeature(null);
        requestTemplateInner(null);
        ProTemplateCache.preload();
        HomeContentManager.getInstance().loadAll();
    }
}
