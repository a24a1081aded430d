package arcsoft.pssg.aplmakeupprocess.session;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;

import java.lang.ref.WeakReference;

/**
 * The "paint pro" editor on a photo's result (e.g. matte): it keeps the image it edits and applies
 * its paint to result images; a new paint result goes back to the photo session.
 */
public class APLPaintProSessionImpl implements APLMakeupPublic.APLPaintProSession {

    /** Takes a new paint result into the photo session. */
    public interface APLMakeupPaintProSessionImplParamReceiver {
        void reprocessEditor(APLPaintProSessionImpl paintProSession, RawImage paintResult);
    }

    private RawImage m_imageSrc;
    private APLMakeupPublic.APLPaintProRenderType m_renderType;
    private RawImage m_paintResult;
    private WeakReference<APLMakeupPaintProSessionImplParamReceiver> m_receiver;

    private APLPaintProSessionImpl() {
    }

    public static APLPaintProSessionImpl createWith(RawImage imageSrc, APLMakeupPublic.APLPaintProRenderType renderType) {
        APLPaintProSessionImpl session = new APLPaintProSessionImpl();
        session.m_imageSrc = imageSrc;
        session.m_renderType = renderType;
        return session;
    }

    public void setParamReceiver(APLMakeupPaintProSessionImplParamReceiver receiver) {
        m_receiver = new WeakReference<>(receiver);
    }

    public void updateImageSrc(RawImage imageSrc) {
        m_imageSrc = imageSrc;
    }

    /** Hands a finished paint result to the photo session. */
    public void commitPaintResult(RawImage paintResult) {
        m_paintResult = paintResult;
        APLMakeupPaintProSessionImplParamReceiver receiver = m_receiver != null ? m_receiver.get() : null;
        if (receiver != null) {
            receiver.reprocessEditor(this, paintResult);
        }
    }

    /**
     * The image with the paint applied: the committed paint result when it matches the image's size,
     * else the image itself.
     */
    public RawImage applyPaintPro(RawImage image, boolean needFixImageSize) {
        if (image != null && m_paintResult != null && m_paintResult.imageWidth() == image.imageWidth()
                && m_paintResult.imageHeight() == image.imageHeight()) {
            return m_paintResult.cloneRawImg();
        }
        return image;
    }

    public void releaseData() {
        m_imageSrc = null;
        m_paintResult = null;
    }
}
