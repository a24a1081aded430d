/*
 * Loads frame effect data from an asset or file directory and renders its layers into bitmaps of
 * the size held by FrameData. loadFrames resolves a design folder and picks the subfolder that
 * best matches the image's aspect ratio. It then builds a FrameEffectData, either from a sorted
 * image sequence with a frame rate or from a JSON list of FrameConfig layers. renderFrames calls
 * renderFrame for each layer, which decodes the layer asset, places or stretches it by its numeric
 * type, and can cut it with a mask from renderMask. renderFrame recycles each intermediate bitmap
 * that is not the result.
 */
package app.frame.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.SelneTix.tools.GsonUtil;
import com.jalsario.frame.data.ConfigBase;
import com.jalsario.frame.data.FrameConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.assets.BitmapUtils;
import app.assets.FileUtils;
import app.effects.EffectUtils;
import app.frame.effect.FrameEffectData;
import effect.FrameData;
import app.typeref.TypeToken;
import ui.geometry.AspectRatios;
import ui.geometry.Pair2;
import ui.geometry.Ratio;

import org.json.JSONObject;

/**
 * 相框渲染器
 *
 * 职责：
 * 1. 加载相框目录和配置文件
 * 2. 按相框配置类型（1~10）渲染相框并合成
 *
 */
public class FrameRenderer {

    /**
     * 渲染所有相框到最终 Bitmap
     *
     * @param context 上下文
     * @param frame 相框数据
     * @param info 目标尺寸及原图
     * @return 渲染后的 Bitmap
     */
    public static Bitmap renderFrames(Context context, FrameEffectData frame, FrameData info) {
        // Null data or an empty layer list gives null rather than an empty bitmap.
        if(null == frame || null == frame.frames || frame.frames.isEmpty()){
            return null;
        }

        Bitmap frameMerge = null;
        // A single layer is returned as rendered, skipping the merge.
        if(1 == frame.frames.size()){
            frameMerge = renderFrame(context, frame, frame.frames.get(0), info);
        } else {
            List<Bitmap> frameBitmapList = new ArrayList<>();
            for (FrameConfig fc : frame.frames) {
                Bitmap ff = renderFrame(context, frame, fc, info);
                // Layers that fail to render are dropped, so the merge sees only successful
                // layers. If none succeed, it receives an empty list.
                if (null != ff) {
                    frameBitmapList.add(ff);
                }
            }
            // 合并所有叠加层为一张 Bitmap
            frameMerge = BitmapUtils.mergeToFirstSize(frameBitmapList, true);
        }
        return frameMerge;
    }

    /**
     * The switch sets bitmap to the result and mCopy to any intermediate, and the cleanup after it
     * depends on both being set to match. A type with no case leaves bitmap null, and the decoded
     * asset is then released.
     */
    private static Bitmap renderFrame(Context context, FrameEffectData frame, FrameConfig on, FrameData info){
        // 加载当前相框素材
        Bitmap frameBitmap = null;
        // Type 10 draws from the source photo, so no frame asset is decoded for it.
        if(10 != on.type){
            frameBitmap = BitmapUtils.decodeBitmap(context, frame.folder + on.asset, frame.isLocal());
        }

        Bitmap mask = null;
        Bitmap mCopy = null;

        Bitmap bitmap = null;
        switch (on.type) {
            case 1: {
                if(null == on.mask){
                    // Type 1: 相框缩放到目标尺寸
                    bitmap = BitmapUtils.scaleTo(frameBitmap, info.width, info.height, true, true);
                    mCopy = null;
                } else {
                    // Type 1: 相框缩放到目标尺寸后用蒙版镂空
                    mask = renderMask(context, frame, on.mask, info.width, info.height);
                    mCopy = BitmapUtils.scaleTo(frameBitmap, info.width, info.height, true, true);
                    // The mask is rendered at the target size, so the blend is too. If the mask
                    // fails to load, blendOut returns null.
                    bitmap = BitmapOps.blendOut(mask, mCopy);
                }
                break;
            }
            case 2: {
                // Type 2: 相框缩放后左对齐贴到左边
                float sTo = info.height * 1.0F / frameBitmap.getHeight();
                mCopy = BitmapOps.scale(frameBitmap, sTo, true);
                bitmap = BitmapUtils.composeOnNew(mCopy, 0, 0, info.width, info.height);
                break;
            }
            case 3: {
                // Type 3: 相框缩放后右对齐贴到右边
                float sTo = info.height * 1.0F / frameBitmap.getHeight();
                mCopy = BitmapOps.scale(frameBitmap, sTo, true);
                // Setting x to the target width minus the scaled width right-aligns the frame. For
                // example, a target 1080 wide and a 200-wide scaled strip give x = 880.
                bitmap = BitmapUtils.composeOnNew(mCopy, info.width - mCopy.getWidth(), 0, info.width, info.height);
                break;
            }
            case 4: {
                // Type 4: 相框缩放后上对齐贴到顶部
                float sTo = info.width * 1.0F / frameBitmap.getWidth();
                mCopy = BitmapOps.scale(frameBitmap, sTo, true);
                bitmap = BitmapUtils.composeOnNew(mCopy, 0, 0, info.width, info.height);
                break;
            }
            case 5: {
                // Type 5: 相框缩放后下对齐贴到底部
                float sTo = info.width * 1.0F / frameBitmap.getWidth();
                mCopy = BitmapOps.scale(frameBitmap, sTo, true);
                bitmap = BitmapUtils.composeOnNew(mCopy, 0, info.height - mCopy.getHeight(), info.width, info.height);
                break;
            }
            case 6: {
                // Type 6: 相框等比缩放后居中
                mCopy = BitmapOps.fitWithin(frameBitmap, info.width, info.height, true);
                // fitWithin keeps the frame inside the target, so halving the leftover space
                // centers it with non-negative offsets.
                bitmap = BitmapUtils.composeOnNew(mCopy, (info.width - mCopy.getWidth()) / 2, (info.height - mCopy.getHeight()) / 2, info.width, info.height);
                break;
            }
            case 7: {
                // Type 7: 相框居中迭加
                bitmap = BitmapUtils.composeOnNew(frameBitmap, (info.width - frameBitmap.getWidth()) / 2, (info.height - frameBitmap.getHeight()) / 2, info.width, info.height);
                break;
            }
            case 8: {
                // Type 8: 九宫格渲染
                bitmap = BitmapOps.nineSlice(frameBitmap, on, info.width, info.height, true);
                break;
            }
            case 9: {
                if(null != on.mask) {
                    // Type 9: 宽度缩放后纵向裁剪或平铺，再用蒙版镂空
                    float sTo = info.width * 1.0F / frameBitmap.getWidth();
                    Bitmap cp = BitmapOps.scale(frameBitmap, sTo, true);
                    Bitmap dp = null;
                    // After scaling to the target width, a frame taller than the target keeps only
                    // its top part. A shorter frame is repeated downward to fill the height.
                    if (cp.getHeight() > info.height) {
                        dp = BitmapUtils.crop(cp, 0, 0, info.width, info.height);
                    } else {
                        dp = BitmapOps.tileVertically(cp, info.width, info.height, true);
                    }
                    // cp has been replaced by dp, so it is released here. dp stays in mCopy so the
                    // cleanup releases it after the blend.
                    BitmapUtils.recycle(cp);
                    mCopy = dp;

                    if (null != dp) {
                        mask = renderMask(context, frame, on.mask, info.width, info.height);
                        bitmap = BitmapOps.blendOut(mask, dp);
                    }
                } else {
                    // Type 9: 宽度缩放后纵向裁剪或平铺
                    Bitmap fp = BitmapOps.scale(frameBitmap, info.width * 1.0F / frameBitmap.getWidth(), true);
                    Bitmap rp = null;
                    if (fp.getHeight() > info.height) {
                        rp = BitmapUtils.crop(fp, 0, 0, info.width, info.height);
                    } else {
                        rp = BitmapOps.tileVertically(fp, info.width, info.height, true);
                    }

                    // rp is the result and fp the intermediate. If the crop returned fp itself,
                    // the cleanup below skips it because it is the result.
                    bitmap = rp;
                    mCopy = fp;
                }

                break;
            }
            case 10: {
                // Type 10: 背景模糊渲染
                Bitmap bCopy = info.getSourceBitmap(true);
                if (null != bCopy && !bCopy.isRecycled()) {
                    mCopy = BitmapUtils.blur(context, bCopy, 10.0F, true, true);
                    if (null == on.mask) {
                        // Without a mask, the blurred copy is itself the layer, and the cleanup
                        // leaves it alone.
                        bitmap = mCopy;
                    } else {
                        mask = renderMask(context, frame, on.mask, info.width, info.height);
                        bitmap = BitmapOps.blendOut(mask, mCopy);
                    }
                }
                break;
            }
        }

        // Inputs are released only when they did not become the result, since a helper can hand
        // back the object it was given.
        if (null != frameBitmap && bitmap != frameBitmap) {
            BitmapUtils.recycle(frameBitmap);
        }

        if (null != mCopy && bitmap != mCopy) {
            BitmapUtils.recycle(mCopy);
        }

        // The mask only erases inside blendOut and is never the returned bitmap, so it is released
        // in every case.
        BitmapUtils.recycle(mask);

        return bitmap;
    }

    /**
     * 加载相框目录和配置文件
     *
     * 目录结构（{folder}/{name}/）:
     * - 类型 3：config.json（根级配置，可按 "宽_高" 分组，含 frameRate）
     *           {宽_高}/ 下为图片序列
     * - 其它类型：{比例}/config.json 为相框配置列表
     *
     * @param folder 根目录
     * @param name 相框名称
     * @param frameType 相框类型（3 为按比例目录加载图片序列）
     * @param sourceType 资源来源（0 为 assets）
     * @param imgWidth 图片宽
     * @param imgHeight 图片高
     *
     * @return FrameEffect 或 null
     */
    public static FrameEffectData loadFrames(Context context, String folder, String name, int frameType, int sourceType, int imgWidth, int imgHeight) {
        // sourceType 0 reads listings and config.json from the app's assets. Any other value reads
        // them from the file system.
        boolean isAsset = (0 == sourceType);
        String design = FileUtils.withTrailingSlash(folder) + name + "/";

        // Type 3 is an image sequence. The image's ratio is mapped to the closest known ratio, and
        // its "first_second" subfolder holds the frames. If that subfolder lists nothing, the
        // result is null.
        if (3 == frameType) {
            Pair2 cr = AspectRatios.closestRatio(new Ratio(imgWidth, imgHeight));

            FrameEffectData ff = null;
            String fc = design + (cr.first + "_" + cr.second) + "/";

            String[] af = FileUtils.listFiles(context, fc, isAsset);
            if (null == af || 0 == af.length) {
                return null;
            }

            int speed = 15;  // 默认帧速度
            // 读取根级配置
            String ps = design + "config.json";

            String str = null;
            if (isAsset) {
                str = FileUtils.readAssetText(context, ps);
            } else {
                str = FileUtils.readFileText(ps);
            }

            if (!TextUtils.isEmpty(str)) {
                try {
                    JSONObject js = new JSONObject(str);
                    // The root config may be keyed by the same "first_second" name, and if so that
                    // object replaces the root before frameRate is read. A missing, empty or
                    // unparsable config keeps the default of 15.
                    if (js.has(cr.first + "_" + cr.second)) {
                        js = js.getJSONObject(cr.first + "_" + cr.second);
                    }

                    if (js.has("frameRate")) {
                        speed = js.getInt("frameRate");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 排序文件
            List<String> sortedFiles = EffectUtils.getSortedPngPaths(af, fc);
            ff = new FrameEffectData(name, frameType, fc, sourceType, speed, sortedFiles);

            return ff;
        } else {
            try {
                // 列出目录下的所有文件和子目录
                String[] fileList = FileUtils.listFiles(context, design, isAsset);
                if(null == fileList || fileList.length == 0){
                    return null;
                }

                String fcp = null;
                // Other types keep one subfolder per ratio. With more than one subfolder and a
                // known image size, three ratio names are ranked by height / width.
                if(fileList.length > 1){
                    if(0 == imgWidth || 0 == imgHeight){
                        fcp = fileList[0];
                    } else {
                        // Example: a 1080x1920 image gives 1920 / 1080 ≈ 1.78, above 1.3888888, so
                        // the order is 9:16, 1:1, 16:9. A 1920x1080 image gives 0.5625 and tries
                        // 16:9 first.
                        float wh = imgHeight * 1.0F / imgWidth;
                        String[] ovr = new String[3];
                        if(wh > 1.3888888F){
                            // > 1.389 -> [9:16, 1:1, 16:9]
                            ovr[0] = AspectRatios.formatRatio(AspectRatios.RATIO_9_16);
                            ovr[1] = AspectRatios.formatRatio(AspectRatios.RATIO_1_1);
                            ovr[2] = AspectRatios.formatRatio(AspectRatios.RATIO_16_9);
                        } else if(wh > 1){
                            // (1, 1.389] -> [1:1, 9:16, 16:9]
                            ovr[0] = AspectRatios.formatRatio(AspectRatios.RATIO_1_1);
                            ovr[1] = AspectRatios.formatRatio(AspectRatios.RATIO_9_16);
                            ovr[2] = AspectRatios.formatRatio(AspectRatios.RATIO_16_9);
                        } else if(wh > 0.6111111F){
                            // (0.611, 1] -> [1:1, 16:9, 9:16]
                            ovr[0] = AspectRatios.formatRatio(AspectRatios.RATIO_1_1);
                            ovr[1] = AspectRatios.formatRatio(AspectRatios.RATIO_16_9);
                            ovr[2] = AspectRatios.formatRatio(AspectRatios.RATIO_9_16);
                        } else {
                            // <= 0.611 -> [16:9, 1:1, 9:16]
                            ovr[0] = AspectRatios.formatRatio(AspectRatios.RATIO_16_9);
                            ovr[1] = AspectRatios.formatRatio(AspectRatios.RATIO_1_1);
                            ovr[2] = AspectRatios.formatRatio(AspectRatios.RATIO_9_16);
                        }

                        String ovk = "";
                        // The first ranked name that exactly matches a listed entry wins. The
                        // inner break only leaves the listing loop, and the check after it stops
                        // the ranking loop.
                        for(int i = 0; i < 3; ++i){
                            String ck = ovr[i];
                            for(String fn : fileList){
                                if(ck.equals(fn)){
                                    ovk = ck;
                                    break;
                                }
                            }

                            if(!ovk.isEmpty()){
                                break;
                            }
                        }

                        // If no ranked name is listed, the first listed entry is used, so the
                        // choice then depends on listing order.
                        fcp = ovk.isEmpty() ? fileList[0] : ovk;
                    }
                } else {
                    fcp = fileList[0];
                }

                // 加载配置文件
                String folPath = design + fcp + "/";
                String json;
                if (isAsset) {
                    json = FileUtils.readAssetText(context, folPath + "config.json");
                } else {
                    json = FileUtils.readFileText(folPath + "config.json");
                }

                if (TextUtils.isEmpty(json)) {
                    return null;
                }

                // JSON 解析
                Type listType = new TypeToken<List<FrameConfig>>(){}.getType();
                FrameEffectData ff = new FrameEffectData(name, frameType, folPath, sourceType, GsonUtil.getGson().fromJson(json, listType));
                return ff;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * 渲染蒙版
     */
    private static Bitmap renderMask(Context context, FrameEffectData fe, ConfigBase mask, int width, int height) {
        // Mask assets are resolved against the same folder as the frame. Type 1 stretches the mask
        // to width x height, and type 8 nine-slices it with isCleanup false. Any other type gives
        // null, which makes blendOut return null too.
        Bitmap mb = BitmapUtils.decodeBitmap(context, fe.folder + mask.asset, fe.isLocal());
        if (null == mb) {
            return null;
        }

        Bitmap ms = null;
        if (1 == mask.type) {
            // Type 1: 蒙版填充
            ms = BitmapUtils.scaleTo(mb, width, height, true, true);
        } else if (8 == mask.type) {
            // Type 8: 九宫缩放
            ms = BitmapOps.nineSlice(mb, mask, width, height, false);
        }

        // The decoded mask is released unless the scaling handed it back as the result.
        if(ms != mb){
            BitmapUtils.recycle(mb);
        }

        return ms;
    }
}
