package com.jalsario.video.feature.server.respnse;

import androidx.annotation.Keep;

import com.arcsoft.perfect365.common.beans.CommonResult;

/**
 * The remote config answer (op 30002): the current version of each server-side data set.
 */
@Keep
public class Config extends CommonResult {
    public Data data;

    @Keep
    public static class Data {
        public String VideoLookTemplateWithCategory;
        public String VideoLookTemplate;
        public String VideoSystemLooks;
        public String VideoPopupVideo;
    }
}
