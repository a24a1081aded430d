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
