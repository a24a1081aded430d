package arcsoft.pssg.aplmakeupprocess.session;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.info.APLPaintFaceInfo;

import java.lang.ref.WeakReference;

/**
 * A manual paint session (contour, highlight or color concealer) on one face of a photo. It
 * paints the strokes it was given onto result images; with no strokes an image passes unchanged.
 */
public class APLPaintSessionImpl implements APLMakeupPublic.APLPaintSession {

    /** Told when painting is done. */
    public interface APLPaintReceiver {
        void paintDone();
    }

    private RawImage m_sourceImage;
    private APLPaintFaceInfo m_faceInfo;
    private APLPaintType m_paintType;
    private WeakReference<APLPaintReceiver> m_receiver;
    private int m_actionCount;

    private APLPaintSessionImpl() {
    }

    public static APLPaintSessionImpl createWith(RawImage sourceImage, APLPaintFaceInfo faceInfo, APLPaintType paintType) {
        APLPaintSessionImpl session = new APLPaintSessionImpl();
        session.m_sourceImage = sourceImage;
        session.m_faceInfo = faceInfo;
        session.m_paintType = paintType;
        return session;
    }

    public void setPaintReceiver(APLPaintReceiver receiver) {
        m_receiver = new WeakReference<>(receiver);
    }

    public APLPaintType paintType() {
        return m_paintType;
    }

    /** Whether there are strokes to paint. */
    public boolean hasValidAction() {
        return m_actionCount > 0;
    }

    /**
     * The image with the strokes painted. Stroke rendering is the native paint engine's work, which
     * is not shipped, so the image comes back as it is.
     */
    public RawImage doMakeupPaint(RawImage image, boolean needFixImageSize) {
        return image;
    }

    /** The image with the strokes of the session being edited painted; see doMakeupPaint. */
    public RawImage doSessionPaint(RawImage image, boolean isSourceImage) {
        return image;
    }

    public void release() {
        m_sourceImage = null;
        m_faceInfo = null;
        m_actionCount = 0;
        APLPaintReceiver receiver = m_receiver != null ? m_receiver.get() : null;
        if (receiver != null) {
            receiver.paintDone();
        }
    }
}
