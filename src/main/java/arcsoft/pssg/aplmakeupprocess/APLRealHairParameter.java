/*
 * Mutable recolor settings with public fields: copyFrom copies them field by field, a null source
 * clearing them, clear resets to no color and zero intensities, and the two convert methods map
 * the 0..100 integers to 0..1 floats for the engine.
 */
package arcsoft.pssg.aplmakeupprocess;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLHairColor;

/**
 * Real hair recolor parameters: color type, color image (and alpha image for rainbow colors),
 * intensity and light intensity (0..100).
 */
public class APLRealHairParameter {

    public APLHairColor.APLHairColorType hairColorType = APLHairColor.APLHairColorType.APLHairColorType_None;
    public RawImage colorImage;
    public RawImage colorAlphaImage;
    public int intensity;
    public int lightIntensity;

    public APLRealHairParameter() {
    }

    /** The engine's shade: intensity as 0..1. */
    public float convert2UIShade() {
        // Clamps to 0..100 before dividing, so 150 gives 1.0, -5 gives 0.0 and 40 gives 0.4; the
        // light strength conversion below works the same way.
        return Math.max(0, Math.min(100, intensity)) / 100f;
    }

    /** The engine's light strength: light intensity as 0..1. */
    public float convert2AlgLightStrength() {
        return Math.max(0, Math.min(100, lightIntensity)) / 100f;
    }

    public void clear() {
        hairColorType = APLHairColor.APLHairColorType.APLHairColorType_None;
        colorImage = null;
        colorAlphaImage = null;
        intensity = 0;
        lightIntensity = 0;
    }

    public void copyFrom(APLRealHairParameter other) {
        if (other == null) {
            clear();
            return;
        }
        hairColorType = other.hairColorType;
        // Images are shared by reference, so both parameters then point at the same RawImage
        // objects.
        colorImage = other.colorImage;
        colorAlphaImage = other.colorAlphaImage;
        intensity = other.intensity;
        lightIntensity = other.lightIntensity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof APLRealHairParameter)) {
            return false;
        }
        APLRealHairParameter other = (APLRealHairParameter) o;
        // Images are compared by identity, so two separately loaded images with the same content
        // make the parameters unequal.
        return hairColorType == other.hairColorType && colorImage == other.colorImage
                && colorAlphaImage == other.colorAlphaImage && intensity == other.intensity
                && lightIntensity == other.lightIntensity;
    }

    @Override
    public int hashCode() {
        // Leaves out the images; equal parameters still hash alike since they share type and both
        // intensities. A type with ordinal 2, intensity 50 and light 20 gives (62 + 50) * 31 + 20
        // = 3492.
        return (hairColorType.ordinal() * 31 + intensity) * 31 + lightIntensity;
    }
}
