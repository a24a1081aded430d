/*
 * Holds the photo image a filter session works on; a handler exists only for a non-null image and
 * never changes which image it holds.
 */
package arcsoft.pssg.aplmakeupprocess.filter;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLFilterPublic;

/**
 * A filter session on a photo: the image it filters.
 */
public class APLFilterHandler implements APLFilterPublic.APLFilterBaseBehavior {

    private final RawImage m_image;

    private APLFilterHandler(RawImage image) {
        m_image = image;
    }

    public static APLFilterHandler createHandler(RawImage image) {
        // A null image gives no handler.
        return image == null ? null : new APLFilterHandler(image);
    }

    public RawImage getImage() {
        return m_image;
    }
}
