package shadows;

import com.jalsario.video.app.Flawless;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Flawless native library, which is not served: under Robolectric (robolectric.properties names
 * this shadow) the key getters answer an empty key instead of null, so that AppPaths, which holds them as non-null
 * strings, can load. The keys themselves stay hidden.
 */
@Implements(Flawless.class)
public class ShadowFlawless {

    @Implementation protected static String guestMMA() { return ""; }
    @Implementation protected static String guestAMMA() { return ""; }
    @Implementation protected static String guestCMMA() { return ""; }
    @Implementation protected static String guestMMB() { return ""; }
    @Implementation protected static String guestAMMB() { return ""; }
    @Implementation protected static String guestCMMB() { return ""; }
    @Implementation protected static String guestYSA() { return ""; }
    @Implementation protected static String guestAYSA() { return ""; }
    @Implementation protected static String guestCYSA() { return ""; }
    @Implementation protected static String guestYSB() { return ""; }
    @Implementation protected static String guestAYSB() { return ""; }
    @Implementation protected static String guestCYSB() { return ""; }
    @Implementation protected static String printFormativeLog() { return ""; }
}
