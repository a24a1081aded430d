/*
 * Hands GLOffScrnProcessThread the shared EGL context and output surface it asks for through its
 * overridable getters. A null surface defers to the base class's own choice.
 */
package arcsoft.pssg.engineapi;

import android.view.Surface;

import javax.microedition.khronos.egl.EGLContext;

public class APLRawImgeContext extends GLOffScrnProcessThread {
	private EGLContext eglContext;
	public APLRawImgeContext(EGLContext sharedContext,Surface surface){
		eglContext = sharedContext;
		this.surface = surface;
	}
	private Surface surface;
	@Override
	protected EGLContext getSharedContext() {
		return eglContext;
	}
	
	@Override
	protected Surface getWndSurface() {
		if(surface != null){
			return surface;
		}
		return super.getWndSurface();
	}

}
