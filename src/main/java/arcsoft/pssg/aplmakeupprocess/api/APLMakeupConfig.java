/*
 * Holds process-wide configuration for the makeup engine as one lazily built shared instance.
 * Loading the class runs a static block that loads native libraries in a fixed order.
 * sharedInstance builds the object and fills in default template, color, intensity and converter
 * configs before publishing it. The app then assigns the resource provider, either directly or
 * through setApplicationContext, and originalStyleIdentity; makeupFactory needs both before it
 * creates its single factory. The remaining methods are stateless helpers: a table of default
 * per-item intensities, and paired conversions between UI slider values and engine values for skin
 * soften and deblemish.
 */
package arcsoft.pssg.aplmakeupprocess.api;

import android.content.Context;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.style.APLMakeupDefaultIntensityConfigDefault;
import arcsoft.pssg.aplmakeupprocess.style.APLMakeupStyleParamConverterDefault;
import arcsoft.pssg.aplmakeupprocess.style.APLMakeupTemplateColorConfigDefault;
import arcsoft.pssg.aplmakeupprocess.style.APLMakeupTemplateIdentityConfigDefault;

import java.util.HashMap;

public class APLMakeupConfig {
    static {
        try {
            System.loadLibrary("c++_shared");
            RawImage.loadRelatedSoLib();
            System.loadLibrary("mpbase");
            System.loadLibrary("ArcSoftSpotlight");
            System.loadLibrary("arcsoft_flawless_face");
            System.loadLibrary("aplmakeupengine");
            System.loadLibrary("aplmakeupprocess");
        }
        catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Has no body; calling it still triggers class initialization, which runs the static
     * library-loading block once if it has not yet run.
     */
    public static void loadRelatedSoLib() {
    }

    /**
     * The app must assign this, together with resContentProvider, before the first makeupFactory
     * call; makeupFactory throws IllegalStateException if either is null at that point.
     */
    public APLMakeupAppProvide.APLStyleIdentity originalStyleIdentity;
    /**
     * APLMakeupFactory reads this to get the activity context and the spotlight resource data;
     * setApplicationContext replaces it with a new ResProvider built on the given context.
     */
    public APLMakeupAppProvide.APLResContentProvider resContentProvider;
    /**
     * This field and the next three are filled with default implementations by init, and the app
     * can overwrite them.
     */
    public APLMakeupAppProvide.APLMakeupTemplateIdentityConfig templateIdentityConfig;
    public APLMakeupAppProvide.APLMakeupTemplateColorConfig templateColorConfig;
    public APLMakeupAppProvide.APLMakeupDefaultIntensityConfig defaultIntensityConfig;
    public APLMakeupAppProvide.APLMakeupStyleParamCompatibleConverter styleParamCompatibleConverter;
    /**
     * Left null by init; the app may assign one.
     */
    public APLMakeupAppProvide.APLMakeupDecideValidFaceConfig decideValidFaceConfig;
    /**
     * This class never assigns it, so it stays null until the app sets it.
     */
    public HashMap<APLMakeupItemType, APLMakeupItemType> transformFeatureMap;
    /**
     * init assigns a fixed default path; the app can overwrite it.
     */
    public String realhairCachePath;
    // -------------------------  交付api  ----------------------------------------
    public static APLMakeupConfig sharedInstance() {
        if (s_instance == null) {
            synchronized (APLMakeupConfig.class) {
                if (s_instance == null) {
                    APLMakeupConfig instance = new APLMakeupConfig();
                    instance.init();
                    s_instance = instance;
                }
            }
        }
        return s_instance;
    }
    /**
     * Each call builds a fresh ResProvider from the context, discarding any provider assigned
     * before, including one set directly on the public field.
     */
    public void setApplicationContext(Context context){
        mAppContext = context;
        resContentProvider = new ResProvider(context);
    }
    public void setOutputAssertMsg(boolean bOutputAssertMsg){m_bAssertMsgOutput = bOutputAssertMsg;}
    public boolean isOutputAssertMsg() {return m_bAssertMsgOutput;}
    /**
     * Creates the factory once, under this instance's lock. The null check on the two fields runs
     * only while no factory exists, so clearing them later does not affect the cached factory.
     */
    public APLMakeupFactory makeupFactory() {
        synchronized (this) {
            if (m_makeupFactory == null) {
                if (resContentProvider == null || originalStyleIdentity == null)
                    throw new IllegalStateException("resContentProvider and originalStyleIdentity must be assigned!");
                m_makeupFactory = new APLMakeupFactory();
            }
            return m_makeupFactory;
        }
    }
    /**
     * Builds the lookup table again on every call and returns 0.9 for each listed item type. A
     * type not in the table, or a null argument, gets 0 because HashMap.get returns null for it.
     */
    public float calcStyleIntensityByFeatures(APLMakeupItemType makeupItemType) {
        HashMap<APLMakeupItemType, Float> tempIntensityMap = new HashMap<>();
        float defaultIntensity = 0.9f;
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_SkinWhiten, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_AntiShine, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_SkinSoften, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_DeBlemish, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_DePouch, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_Foundation, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_Blush, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_FaceSmile, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_TeethWhiten, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_Lipstick, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_LipLine, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_LipTattoo, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_EyeshadowUpper, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_EyeshadowLower, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_GlitterUpper, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_GlitterLower, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_ColorGlitter_Upper, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_ColorGlitter_Lower, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_Eyelash, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_Eyeline, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_Eyebrow, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_IrisColor, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_PupilBright, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_EyeBrighten, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_EyeBig, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_ColorEyeline_Upper, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_ColorEyeline_Lower, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_CatchLight, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_FaceSlender, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_CheekUp, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_NoseHigh, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_LipPlump, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_DoubleEyeLid, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_MouthLengthen, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_LyingSilkworm, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_TextureEyebrow, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_SkinGloss, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_FaceReshape, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_FaceShrink, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_CheekSlender, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_FaceWidth, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_EyeSize, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_EyeWidth, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_EyeHeight, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_EyeDistance, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_LipPlumpDiffer, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_CheekSlenderShape, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_JawSlenderShape, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_ChinSlenderShape, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_NoseLiftShape, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_EyeBrowRaiseShape, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_ForeheadWidthShape, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_SmirkShape, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_EyeWhite, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_EyeSharpe, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_EyeTiltShape, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_NoseWingShape, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_NoseTipShape, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_NoseNarrowShape, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_ForeheadLengthen, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_NoseSizeShape, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_NoseWidthShape, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_EyeBrowTiltShape, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_NoseTopWidthShape, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_EyeBrowShapeShape, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_JawLengthShape, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_EyebrowShape, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_ForeheadShrinkShape, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_Hair, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_Bronzer, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_EyebrowEnhance, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_LeftCheekSlender, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_RightCheekSlender, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_LeftChinSlender, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_RightChinSlender, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_UpperLipsSlender, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_LowerLipsSlender, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_LeftShrinkSlender, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_RightShrinkSlender, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_LipstickPeak, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_LipBeauty, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_DeBlackSpot, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_SkinColorEven, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_Contour, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_EyecolorConcealer, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_WeakenReddish, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_WrinkleReduction, defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_HeadShrink,defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_ChinLengthShape,defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_Reflection,defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_HairlineShrinkShape,defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_AppleZoneChubby,defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_AppleZone,defaultIntensity);
        tempIntensityMap.put(APLMakeupItemType.APLMakeupItemType_HairlineUpwardShape,defaultIntensity);


        Float intensity = tempIntensityMap.get(makeupItemType);
        return intensity != null ? intensity : 0;
    }

    /**
     * Converts an engine skin-soften value into a UI value. The level is scaled by m_softRatio to
     * L, then ui = (real − L) / (1 − L/100), rounded by adding 0.5 before truncating, and limited
     * to 0..100. Example: nV 70 and nLevelParam 50 give L 20 and (70 − 20) / 0.8 = 62.5, so 63.
     * The divisor reaches zero at nLevelParam 250.
     */
    public int calcUISoftByRealSkinSoft(int nV, int nLevelParam) {
        float fV = (float)nV;
        float fLevelParam = (float)nLevelParam * m_softRatio;
        int nD5 = (int)((fV - fLevelParam) / (1.0 - fLevelParam * 0.01) + 0.5);
        return clamp(nD5, 0, 100);
    }

    /**
     * Inverse of calcUISoftByRealSkinSoft: real = ui + L·(100 − ui)/100, with the same scaled L.
     * Example: nV 63 and nLevelParam 50 give 63 + 20·37/100 = 70.4, so 70, which round-trips the
     * example above.
     */
    public int calcRealSkinSoftByUISoft(int nV, int nLevelParam) {
        float fV = (float)nV;
        float fLevelParam = (float)nLevelParam * m_softRatio;
        int nD5 = (int)(fV + fLevelParam * (100 - fV) / 100.0f + 0.5);
        return clamp(nD5, 0, 100);
    }

    /**
     * Same mapping as the skin-soften one, but with a fixed ratio of 0.2: ui = (real − 0.2·level)
     * / (1 − 0.002·level). Example: nV 60 and nLevelParam 50 give 50 / 0.9 ≈ 55.6, so 56. The
     * divisor reaches zero at nLevelParam 500.
     */
    public int calcUIDeblemishByReal(int nV, int nLevelParam) {
        float fV = (float)nV;
        float one = 1.0f;
        double fLevelParam = (double)nLevelParam;
        int nD5 = ((int)((fV - 0.2 * fLevelParam)/ (one - fLevelParam * 0.002)+ 0.5));
        return clamp(nD5, 0, 100);
    }

    /**
     * Inverse of calcUIDeblemishByReal. Example: nV 56 and nLevelParam 50 give 56 + 10·44/100 =
     * 60.4, so 60.
     */
    public int calcRealDeblemishByUI(int nV, int nLevelParam) {
        float fV = (float)nV;
        float fLevelParam = (float)nLevelParam;
        int nD5 = (int)(fV + fLevelParam * 0.2 * (100 - fV)/ 100.0 + 0.5);
        return clamp(nD5, 0, 100);
    }
    // -------------------------  内部实现  ----------------------------------------
    private static volatile APLMakeupConfig s_instance;    // 全局单例
    private Context mAppContext;
    private APLMakeupFactory m_makeupFactory;
    /**
     * Called once, from sharedInstance, before the instance is published.
     */
    private void init() {
        templateIdentityConfig = new APLMakeupTemplateIdentityConfigDefault();
        templateColorConfig = new APLMakeupTemplateColorConfigDefault();
        defaultIntensityConfig = new APLMakeupDefaultIntensityConfigDefault();
        styleParamCompatibleConverter = new APLMakeupStyleParamConverterDefault();
        decideValidFaceConfig = null;
        m_bAssertMsgOutput = false;
        realhairCachePath = "/sdcard/Android/data/com.example.internal/bulkan_cache.bin";
    }
    /**
     * Every caller passes 0 and 100, so the results of the four conversions stay within 0..100; a
     * negative intermediate such as −3 becomes 0.
     */
    private int clamp(int val, int min, int max) {
        if (val > max) {
            val = 100;
        }
        else if (val < min) {
            val = min;
        }
        return val;
    }

    private boolean m_bAssertMsgOutput;
    /**
     * Both skin-soften conversions use this one constant, which keeps them inverses of each other
     * when it changes.
     */
    private static final float m_softRatio = 0.4f;
}
