package arcsoft.pssg.aplmakeupprocess.background;

import android.graphics.Bitmap;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;

import java.lang.ref.WeakReference;

/**
 * A background session on a copy of an image; its results go to the delegate (the photo session).
 */
public class APLBackgroundProcessSessionImpl implements APLBackgroundProcessPublic.APLBackgroundProcessSession {

    /** Takes a background result into the photo session. */
    public interface APLBackgroundProcessResultUpdater {
        void updateBackgroundProcessResult(RawImage resultImage, APLBackgroundProcessPublic.BackgroundProcessResultCallback callback);
    }

    private RawImage m_sourceImage;
    private RawImage m_resultImage;
    private RecycleRawImgMgr m_recycleMgr;
    private WeakReference<APLBackgroundProcessResultUpdater> m_delegate;

    private APLBackgroundProcessSessionImpl() {
    }

    public static APLBackgroundProcessSessionImpl createSessionWith(RawImage image) {
        return createSessionWith(image, null);
    }

    public static APLBackgroundProcessSessionImpl createSessionWith(Bitmap image) {
        return createSessionWith(RawImage.createBy(image), null);
    }

    public static APLBackgroundProcessSessionImpl createSessionWith(RawImage image, RecycleRawImgMgr recycleMgr) {
        if (image == null) {
            return null;
        }
        APLBackgroundProcessSessionImpl session = new APLBackgroundProcessSessionImpl();
        session.m_sourceImage = image;
        session.m_recycleMgr = recycleMgr;
        return session;
    }

    public void setDelegate(APLBackgroundProcessResultUpdater delegate) {
        m_delegate = new WeakReference<>(delegate);
    }

    /** Hands a result to the photo session. */
    public void commitResult(RawImage resultImage, APLBackgroundProcessPublic.BackgroundProcessResultCallback callback) {
        APLBackgroundProcessResultUpdater delegate = m_delegate != null ? m_delegate.get() : null;
        if (delegate != null) {
            delegate.updateBackgroundProcessResult(resultImage, callback);
        } else if (callback != null) {
            callback.completion(APLBackgroundProcessPublic.APLBackgroundProcessResultType.APLBackgroundProcessResultTypeFail, null);
        }
    }

    /** The background result shown now: the matted result when there is one, else the source. */
    public RawImage getDisplayImageResultWithoutWait() {
        return m_resultImage != null ? m_resultImage : m_sourceImage;
    }

    /** Whether a background was matted in. */
    public boolean hasMatting() {
        return m_resultImage != null;
    }

    /**
     * The large image with the background applied. Matting is the native segmentation engine's
     * work, which is not shipped, so the image comes back as it is.
     */
    public RawImage doLargeImageBackground(RawImage image) {
        return image;
    }

    @Override
    public RawImage getSourceImage() {
        return m_sourceImage;
    }

    @Override
    public void releaseBackgroundContext() {
        if (m_sourceImage != null) {
            m_sourceImage.destroyData();
            m_sourceImage = null;
        }
        m_recycleMgr = null;
    }
}
