package arcsoft.pssg.aplmakeupprocess.api;

import arcsoft.aisg.dataprovider.RawImage;

/**
 * Background replacement on a photo session's image.
 */
public interface APLBackgroundProcessPublic {

    enum APLBackgroundProcessResultType {
        APLBackgroundProcessResultTypeSucess,
        APLBackgroundProcessResultTypeFail
    }

    interface BackgroundProcessResultCallback {
        void completion(APLBackgroundProcessResultType resultType, RawImage resultImage);
    }

    /** Works on its own copy of the image; release frees it. */
    interface APLBackgroundProcessSession {
        RawImage getSourceImage();

        void releaseBackgroundContext();
    }
}
