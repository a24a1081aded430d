/*
 * Wraps a native real-hair recoloring engine. The constructor initializes native state from the
 * configured cache path and loads hair resource data. Each processing call forwards the image, the
 * FaceInfo, that data and m_rhEngineNativePtr to a static native function. Calls return false
 * without reaching native code while the pointer is zero or, where the data is needed, while the
 * hair data is missing. videoSetParam caches the last accepted parameter, and destroy releases the
 * native object, the data and that cache.
 */
package arcsoft.pssg.engineapi;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.APLRealHairParameter;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;

public class RealHairEngine {

	private UDWrapper m_hairData = null;

	/**
	 * Handle to native engine state; Java code here only ever resets it to zero, and every
	 * processing method treats zero as not ready.
	 */
	private long m_rhEngineNativePtr = 0;
	private APLRealHairParameter m_usingRHParam = null;

	public RealHairEngine() {

		objInit(APLMakeupConfig.sharedInstance().realhairCachePath);

		// load hair data
		loadHairData();
	}

	private void loadHairData() {

		// Loads only once; a null from the provider leaves m_hairData null, which disables the
		// methods that need hair data.
		if (m_hairData == null) {
			m_hairData = APLMakeupConfig.sharedInstance().resContentProvider
					.loadResContentByType(APLMakeupAppProvide.APLResContentType.APLResContentType_RealHairData);
		}
	}

	public boolean VideoGLProcess(RawImage rawImg, FaceInfo faceInfo, int ddwOutputTextureIdx) {

		if (m_hairData == null || m_rhEngineNativePtr == 0) {
			return false;
		}

		// The native call signals success with 0, and any other code maps to false.
		int ret = glProcess(rawImg, faceInfo, ddwOutputTextureIdx, m_hairData.getUserData(), m_rhEngineNativePtr);

		if (ret == 0) {
			return true;
		}

		return false;
	}

	public void destroy() {
		if (m_rhEngineNativePtr != 0) {
			objFree();
			m_rhEngineNativePtr = 0;
		}

		// Each resource is nulled after release, so calling destroy again, including from
		// finalize, releases nothing twice.
		if (m_hairData != null) {
			m_hairData.recycle();
			m_hairData = null;
		}

		if (m_usingRHParam != null) {
			m_usingRHParam.clear();
			m_usingRHParam = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {

		destroy();

		super.finalize();
	}

	public boolean handleRealhairResult(RawImage rawImg, int ddwOutputTextureIdx) {

		if (m_rhEngineNativePtr == 0) {
			return false;
		}

		int ret = handleRealhairResult(rawImg, ddwOutputTextureIdx, m_rhEngineNativePtr);

		if (ret == 0) {
			return true;
		}

		return false;
	}

	public boolean saveMask2FaceInfo(RawImage rawImg, FaceInfo faceInfo) {

		boolean bCreateMask = false;

		if (m_hairData != null && m_rhEngineNativePtr != 0) {

			bCreateMask = createMask(rawImg, faceInfo, m_hairData.getUserData(), m_rhEngineNativePtr);
			// The head flag on faceInfo is written only when the engine is ready; otherwise
			// faceInfo is left unchanged and false is returned.
			faceInfo.setbHasHead(bCreateMask);
		}

		return bCreateMask;
	}

	public boolean videoProcessWith(RawImage rawImg, FaceInfo faceInfo) {

		boolean bSucc = (m_hairData != null && m_rhEngineNativePtr != 0);

		if (bSucc) {
			bSucc = process(rawImg, faceInfo, m_hairData.getUserData(), m_rhEngineNativePtr);
		}

		return bSucc;
	}

	public boolean videoResetRecolor() {
		if (m_rhEngineNativePtr == 0) {
			return false;
		}
		return resetRecolor(m_rhEngineNativePtr);
	}

	public boolean videoSetParam(APLRealHairParameter param) {
		if (null == param || m_rhEngineNativePtr == 0) {
			return false;
		}

		// An unchanged parameter skips the native call and reports success.
		if (APLMakeupItem.whetherSameObject(m_usingRHParam, param)) {
			return true;
		}

		if (m_usingRHParam != null) {
			m_usingRHParam.clear();
		}

		// Maps the UI color type to the native code: Rainbow 1, Rainbow_Bright 2, HighLights 4,
		// and every other type 0.
		int colorType = 0;
		switch (param.hairColorType) {
		case APLHairColorType_Rainbow:
			colorType = 1;
			break;
		case APLHairColorType_Rainbow_Bright:
			colorType = 2;
			break;
		case APLHairColorType_HighLights:
			colorType = 4;
			break;
		default:
			colorType = 0;
			break;
		}

		float fVal1 = param.convert2UIShade();
		float fVal2 = param.convert2AlgLightStrength();

		boolean bRet = setParam(colorType, param.colorImage, param.colorAlphaImage, fVal1, fVal2, m_rhEngineNativePtr);
		// The cached copy is updated only when native setParam accepts the values.
		if (bRet) {
			if (m_usingRHParam == null) {
				m_usingRHParam = new APLRealHairParameter();
			}

			m_usingRHParam.copyFrom(param);
		}

		return bRet;
	}

	private native void objInit(String cachePath);

	private native void objFree();

	private static native boolean createMask(RawImage imgRaw, FaceInfo faceInfo, UserData userData, long nativePtr);

	private static native boolean process(RawImage imgRaw, FaceInfo faceInfo, UserData userData, long nativePtr);

	private static native boolean resetRecolor(long nativePtr);

	private static native boolean setParam(int hairColorType, RawImage colorImage, RawImage colorAlphaImage,
			float fShade, float fLightStrength, long nativePtr);

	private static native int glProcess(RawImage imgRaw, FaceInfo faceInfo, int ddwOutputTextureIdx, UserData userData,
			long nativePtr);

	private static native int handleRealhairResult(RawImage imgRaw, int ddwOutputTextureIdx, long nativePtr);
}
