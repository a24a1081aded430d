/*
 * Wraps a native renderer that draws RawImage data into GL textures through an EGL context object.
 * prepareContext builds the APLRawImgeContext and then the native instance from it. The other
 * calls use those two: rendering uses the native handle, and glCurrent, swapBuffers and
 * presentation time go to the context object. recycle tears both down and finalize calls it. So
 * prepareContext must run before any context call, and again after recycle.
 */
package arcsoft.pssg.engineapi;

import android.view.Surface;

import arcsoft.aisg.dataprovider.RawImage;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class APLRawImageWrap {

	/**
	 * Owns the EGL state; null before prepareContext and again after recycle.
	 */
	private APLRawImgeContext contextObj;
	public APLRawImageWrap() {
	}
	/**
	 * Handle returned by createContext; 0 means no native instance exists yet or it was destroyed.
	 */
	private long nativeInstance = 0;
	
	@Override
	protected void finalize()  {
		recycle();
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void glCurrent() {
		contextObj.glCurrent();
	}
	
	public void prepareContext(EGLContext sharedContext, Surface surface,int width, int height)
	{
		// Does nothing while a native instance exists. If createContext returned 0 earlier, the
		// kept contextObj is reused and creation is tried again.
		if(nativeInstance == 0)
		{
			if(contextObj == null){
				contextObj = new APLRawImgeContext(sharedContext, surface);
			}
			nativeInstance = createContext(width, height, contextObj);
		}
	}
	
	public void prepareContext(EGLContext sharedContext, int width, int height) {
		// A null surface makes APLRawImgeContext fall back to the base thread's own window
		// surface.
		prepareContext(sharedContext, null, width, height);
	}
	
	public void recycle() {
		// Native state is destroyed before the EGL resources it was created with. Resetting the
		// handle to 0 keeps a later recycle, such as the one from finalize, from destroying it
		// twice.
		if (nativeInstance != 0) {
            nativeDestroy(nativeInstance);
        }
		if(contextObj != null)
		{
			contextObj.destroyResources();
			contextObj = null;
		}
		nativeInstance = 0; 
	}

	public boolean renderRawImage2Texture(RawImage rawImage,int texId)
	{
		// Texture id 0 is rejected without calling native code.
		if(texId == 0) return false;
		return nativeRenderRawImage(rawImage, nativeInstance, texId);
	}
	
	public void swapBuffers()
	{
		contextObj.swapBuffers();
	}
	
	public void updateEGLPresentationTime(long time)
	{
		setEGLPresentationTime(contextObj.getEglDisplay(), contextObj.getEglSurface(), time);
	}
	public native void takeTexData(RawImage inRawImg, int canvasFboTex);

	public native void drawToSurface(int texture, RawImage texWdith, boolean shaderParamLinearFilt);
	
	public native void drawData(int texture, RawImage[] dst_textures, boolean shaderParamLinearFilt);
	
	public native void rgbaToYUV420(byte[] i420,int srcWidth,int srcHeight,byte[] yuv,int inPattern);
	
	
	private static native long createContext(int width,int height,APLRawImgeContext oCtx);
	
	private native boolean nativeRenderRawImage(RawImage inputRawImg,long nativeInstance,int canvasFboTex);
	
	private native void setEGLPresentationTime(EGLDisplay display,EGLSurface surface,long time);
	
	private native void nativeDestroy(long nativeInstance);
	
	public native void translateRawData(byte[] rawData,int imgWidth,int imgHeight,int outputPattern,byte[] buffer,int inpuPattern);
	
	public static final int YUV420SP = 0;
	public static final int YUV420P  = 1;
	public static final int YUV420PP = 2;
}
