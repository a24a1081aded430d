package shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's EGL under Robolectric (robolectric.properties names this shadow):
 * EGL10 is implemented natively and its classes load outside Robolectric's sandbox, so they cannot
 * be loaded here at all. The engine's GL worker threads therefore run as on a device whose EGL
 * setup fails: no context is made, and frames are passed on without GL work.
 */
@Implements(className = "arcsoft.pssg.engineapi.GLOffScrnProcessThread", isInAndroidSdk = false)
public class ShadowGLOffScrnProcessThread {

    /** The EGL handles stay unset instead of EGL's "none" values. */
    @Implementation protected void __constructor__() { }

    @Implementation protected boolean createContext() { return false; }

    @Implementation protected void uninitEGLContext() { }
}
