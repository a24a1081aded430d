/*
 * Wraps the image an image effect session works on; the image is fixed at creation and read back
 * through getImage.
 */
package arcsoft.pssg.aplmakeupprocess.imageEffectProcess;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLImageEffectProcessPublic;

/**
 * An image effect session on a photo: the image it works on.
 */
public class APLImageEffectProcessHandler implements APLImageEffectProcessPublic.APLImageEffectProcessBehavior {

    private final RawImage m_image;

    private APLImageEffectProcessHandler(RawImage image) {
        m_image = image;
    }

    public static APLImageEffectProcessHandler createProcessHandler(RawImage image) {
        // Returns null instead of a handler when the image is null, so any handler built here has
        // an image.
        return image == null ? null : new APLImageEffectProcessHandler(image);
    }

    public RawImage getImage() {
        return m_image;
    }
}
