/*
 * Manages banner items on top of BaseAssistant. It checks whether a banner's cover image is on
 * disk, reads the banner list back from the JSON file at getPromotionPath, and saves a first-frame
 * cover for file-type-1 banners. It filters banners by availability, date window and user range,
 * and falls back to the configured default banner when none pass. For the base class it supplies
 * each item's URL and id, the files still to download and whether a path is still in use.
 */
package com.jalsario.extra.generalui.bga.work;

import validity.ValidityChecker;

import callback.ResultCallback;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.FileUtil;
import com.SelneTix.tools.ImageUtil;
import com.google.gson.JsonSyntaxException;
import com.jalsario.extra.generalui.work.BaseAssistant;
import com.jalsario.openapi.response.BannerResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BGAAssistant extends BaseAssistant<BannerResponse.BannerBean> {

    public BGAAssistant(Context context) {
        super(context);
        type = 1;
    }

    /**
     * A banner counts as cached when its cover file exists; generateVideoThumbnail writes to this
     * same cover path.
     */
    public boolean isCached(BannerResponse.BannerBean banner) {
        File file = new File(getCoverPath(banner));
        return file.exists();
    }

    public boolean needsVideoThumbnail(BannerResponse.BannerBean banner) {
        // Only file-type-1 items without a cover file yet need a frame extracted, so calling
        // generateVideoThumbnail again after a successful save does nothing.
        return banner.getFileType() == 1 && !isCached(banner);
    }

    /**
     * Returns null, not an empty list, when the file is missing, empty or not valid JSON, or when
     * parsing yields null, so callers must check for null.
     */
    public List<BannerResponse.BannerBean> loadCachedBanners() {
        List<BannerResponse.BannerBean> banners = null;
        String bannerPath = getPromotionPath();
        if (new File(bannerPath).exists()) {
            String content = FileUtil.read(bannerPath);
            if (!TextUtils.isEmpty(content)) {
                try {
                    BannerResponse response = GsonUtil.getGson().fromJson(content, BannerResponse.class);
                    if (response != null)
                        banners = response.getResult();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        return banners;
    }

    /**
     * Works on the caller's thread. The callback gets true when no thumbnail is needed or the
     * frame was saved, and false when the retriever throws or finds no frame. A null callback is
     * allowed.
     */
    public void generateVideoThumbnail(BannerResponse.BannerBean banner, ResultCallback<Boolean> callback) {
        if (!needsVideoThumbnail(banner)) {
            if (null != callback)
                callback.accept(true);
            return;
        }
        boolean result = false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.parse(getFilePath(banner)));
            // OPTION_CLOSEST_SYNC takes the sync frame nearest to time 0, which is cheaper to
            // decode than an exact frame.
            Bitmap bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (bitmap != null) {
                ImageUtil.saveBitmap(bitmap, getCoverPath(banner));
                result = true;
            }
            // The bitmap is only needed long enough to be written to the cover path, so its memory
            // is freed here.
            if (bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Release runs in finally so the retriever is freed even when setDataSource throws;
            // its own exception is caught so the callback below is still reached.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null != callback)
            callback.accept(result);
    }

    /**
     * Never returns an empty list: a null input, or one where every banner fails a check, yields a
     * list holding only getDefaultBanner().
     */
    public List<BannerResponse.BannerBean> filterAvailable(List<BannerResponse.BannerBean> list) {
        List<BannerResponse.BannerBean> banners = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (BannerResponse.BannerBean banner : list) {
                if (!isAvailable(banner)) continue;
                if (!ValidityChecker.isWithinDates(banner.getDateStart(), banner.getDateEnd())) continue;
                if (!ValidityChecker.matchesUserRange(banner.getUserRange(), isEnabled())) continue;
                banners.add(banner);
            }
        }
        if (banners.isEmpty()) {
            banners.add(getDefaultBanner());
        }
        return banners;
    }

    @Override
    protected Map<String, File> collectMissingFiles(List<BannerResponse.BannerBean> beans) {
        Map<String, File> map = new HashMap<>();
        if (beans != null) {
            for (BannerResponse.BannerBean bean : beans) {
                if (TextUtils.isEmpty(bean.getFileUrl())) continue;
                if (!ValidityChecker.matchesUserRange(bean.getUserRange(), isEnabled())) continue;
                if (ValidityChecker.isExpired(bean.getDateEnd())) continue;
                File file = new File(getFilePath(bean));
                if (!file.exists())
                    map.put(bean.getFileUrl(), file);
            }
        }
        return map;
    }

    @Override
    protected boolean containsPath(List<BannerResponse.BannerBean> beans, String path) {
        if (beans == null) return false;
        for (int i = 0; i < beans.size(); i++) {
            BannerResponse.BannerBean bean = beans.get(i);
            if (getFilePath(bean).contains(path))
                return true;
            if (getCoverPath(bean).contains(path))
                return true;
        }
        return false;
    }

    @Override
    protected String getUrl(BannerResponse.BannerBean bannerBean) {
        return bannerBean.getFileUrl();
    }

    public BannerResponse.BannerBean getDefaultBanner() {
        return getConfig().getBannerConfig().getBannerBean();
    }

    @Override
    protected int getItemId(BannerResponse.BannerBean bannerBean) {
        return bannerBean.getId();
    }
}
