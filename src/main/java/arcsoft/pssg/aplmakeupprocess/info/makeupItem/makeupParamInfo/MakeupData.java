/*
 * Holds the input for one makeup item: either raw parameter bytes with an intensity and base
 * intensity, or a style identity with optional intensities and a cacheItems flag.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;

public class MakeupData {

    public byte[] paramData;
    public int intensity;
    public int baseIntensity;

    public APLMakeupAppProvide.APLStyleIdentity styleIdentity;
    public boolean cacheItems;
    public static int DEFAULT_INTENSITY = 80;
    public static int DEFAULT_BASE_INTENSITY = 80;


    /**
     * Byte-data form; styleIdentity stays null and cacheItems is false.
     */
    public MakeupData(byte[] data, int Intensity, int BaseIntensity){
        paramData = data;
        intensity = Intensity;
        baseIntensity = BaseIntensity;
        cacheItems = false;
    }

    /**
     * Style-only form; intensity and baseIntensity are set to -1 and paramData stays null.
     */
    public MakeupData(APLMakeupAppProvide.APLStyleIdentity sid, boolean b){
        intensity = -1;
        baseIntensity = -1;
        styleIdentity = sid;
        cacheItems = b;
    }

    public MakeupData(APLMakeupAppProvide.APLStyleIdentity styleid, int Intensity, int BaseIntensity, boolean b){
        styleIdentity = styleid;
        intensity = Intensity;
        baseIntensity = BaseIntensity;
        cacheItems = b;
    }
}
