/*
 * Caches one intermediate image behind a dirty version. makeDirty frees the image and marks a
 * result as pending for that version, and updateImage stores at most one result per pending
 * version. After makeDirty(3), updateImage(img, 2) is refused, updateImage(img, 3) is stored, and
 * a repeat of updateImage(img, 3) is refused.
 */
package arcsoft.pssg.aplmakeupprocess.info;

import arcsoft.aisg.dataprovider.RawImage;

public class APLMidResultInfo {

    private volatile RawImage m_midResultImg;

    /**
     * This is true while a result is pending. Because it starts true with version 0, an update
     * tagged 0 is accepted before any makeDirty call.
     */
    private volatile boolean m_bCreateMidResult = true;
    private volatile int m_dirtyVersion;


    public synchronized RawImage getMidResultImage(AccessMidResultImg midResultImg) {

        RawImage ret = null;
        // Zero-sized image data is reported as null, in both the return value and the holder.
        if (m_midResultImg != null && m_midResultImg.getImageDataSize() > 0) {
            ret = m_midResultImg;
        }

        if (midResultImg != null) {
            midResultImg.rawImg = ret;
        }

        return ret;
    }


    public synchronized boolean hasCreateMidResult() {
        return !m_bCreateMidResult;
    }

    public synchronized void makeDirty(int version) {

        if (m_midResultImg != null) {
            m_midResultImg.destroyData();
        }

        m_midResultImg = null;

        m_dirtyVersion = version;
        m_bCreateMidResult = true;

    }

    public synchronized void releaseImage() {

        if (m_midResultImg != null) {
            m_midResultImg.destroyData();
        }

        m_midResultImg = null;

    }


    // Accepts the result only for the current dirty version while it is still pending
    public synchronized boolean updateImage(RawImage midResult, int version) {

        if (m_dirtyVersion != version || !m_bCreateMidResult) {
            return false;
        }

        // A null result clears the cache but still ends the pending state. A non-null result is
        // cloned the first time and later copied into the existing image.
        if (midResult != null) {

            if (m_midResultImg == null) {
                m_midResultImg = midResult.cloneRawImg();
            }
            else {
                m_midResultImg.copyDataFrom(midResult);
            }
        }
        else {

            if (m_midResultImg != null) {
                m_midResultImg.destroyData();
            }

            m_midResultImg = null;
        }

        m_bCreateMidResult = false;

        return true;
    }




    public static class AccessMidResultImg {

        public RawImage rawImg;
    }


    public static enum APLMidResultInfoType {

        APLMidResultInfoType_SkinEnhance,
        APLMidResultInfoType_CurWigPrevImage,

    }

    public interface APLMidResultInfoProvider {
        public APLMidResultInfo getMidResultInfo(APLMidResultInfoType type);
    }

}
