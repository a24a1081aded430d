package arcsoft.pssg.aplmakeupprocess.filter;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLConsumer;
import arcsoft.pssg.aplmakeupprocess.api.APLFilterPublic;

/**
 * The color filter of live frames: a filter type and intensity, applied to each frame while one is
 * set. Applying it is the native filter engine's work, which is not shipped: with a filter set,
 * this stand-in passes frames through unchanged.
 */
public class APLLiveFilterHandler {

    private APLFilterPublic.APLFilterType m_filterType = APLFilterPublic.APLFilterType.APLFilterType_Unknown;
    private int m_intensity;

    private APLLiveFilterHandler() {
    }

    public static APLLiveFilterHandler createLiveFilter() {
        return new APLLiveFilterHandler();
    }

    /** Whether a filter is set and has an effect. */
    public synchronized boolean isDoLiveFilter() {
        return m_filterType != APLFilterPublic.APLFilterType.APLFilterType_Unknown && m_intensity > 0;
    }

    /** Filters the frame in place; the completion (may be null) gets whether it was filtered. */
    public void processLivePixelBuffer(RawImage frame, boolean inPlace, APLConsumer<Boolean> completion) {
        boolean done = frame != null && isDoLiveFilter();
        APLConsumer.consumerCheck(completion, done);
    }
}
