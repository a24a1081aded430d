/*
 * Face tracking backed by native code: the constructor creates the native object and finalize
 * destroys it, while init, uninit and process forward to native functions.
 */
package arcsoft.pssg.engineapi;

import android.content.Context;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UserData;

import java.util.ArrayList;

public class Spotlight implements APLLiveFaceTracking {

	private long mNativeInstance = 0;

	public Spotlight() {
		nativeCreate();
	}

	private void recycle() {
		nativeDestroy();
	}

	@Override
	protected void finalize() {
		// Any Throwable from the superclass finalize is printed rather than rethrown.
		recycle();
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean init(int nDbgMode, Context context, UserData userData) {
		// Native calls report success as 0, so init and process return true only for that value.
		long retVal = nativeInit(nDbgMode, context, userData);
		return (retVal == 0);
	}

	@Override
	public void uninit() {
		nativeUninit();
	}

	@Override
	public boolean process(RawImage imgRaw, FaceInfo faceInfo) {
		long retVal = nativeProcess(imgRaw, faceInfo);
		return (retVal == 0);
	}

	@Override
	public void setSelectedPerson(ArrayList<APLPerson> arSelectedPerson) {

	}

	private final native void nativeCreate();

	private final native void nativeDestroy();

	private final native long nativeInit(int nDbgMode, Context context,
			UserData userData);

	private final native void nativeUninit();

	private native long nativeProcess(RawImage imgRaw, FaceInfo faceInfo);
}
