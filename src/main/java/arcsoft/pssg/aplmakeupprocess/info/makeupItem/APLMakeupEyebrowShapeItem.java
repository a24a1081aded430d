/*
 * An eyebrow-shape item that holds three signed intensities, for width, position and lengthening,
 * each meant to lie in -100..100. Each change builds a new item through createWith and initWith,
 * and initWith always passes a null descriptor to the base. The three single-value clones force
 * the item to enabled, whereas cloneWithStyleFactor keeps the current flag. The item is valid when
 * the base checks pass and at least one intensity is non-zero and within range.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

import java.util.Objects;

public class APLMakeupEyebrowShapeItem extends APLMakeupItem{

    /**
     * A value of 0 means no change to that shape aspect, and isValidParam treats it that way.
     */
    private int shapeWidthIntensity;
    private int shapeLocateIntensity;
    private int shapeLengthenIntensity;

    APLMakeupEyebrowShapeItem() {
        super();
    }

    static public APLMakeupEyebrowShapeItem createWith(APLMakeupItemType itemType , boolean isEnabled,
                                                       int shapeWidthIntensity,
                                                       int shapeLocateIntensity,
                                                       int shapeLengthenIntensity) {
        APLMakeupEyebrowShapeItem result = new APLMakeupEyebrowShapeItem();
        result.initWith(itemType,isEnabled,shapeWidthIntensity,shapeLocateIntensity,shapeLengthenIntensity);
        return result;
    }

    /**
     * For example, -100 and 100 pass, while 0 and 101 fail.
     */
    private boolean intensityValid(int intensity){
        if(intensity >= -100 && intensity <= 100 && intensity != 0){
            return true;
        }else{
            return false;
        }
    }


    public APLMakeupEyebrowShapeItem cloneWithShapeWidthIntensity(int intensity) {
        // This creates the item as enabled, whatever the current flag is. getItemType comes from
        // the base class.
        return APLMakeupEyebrowShapeItem.createWith(this.getItemType(),true, intensity, this.shapeLocateIntensity, this.shapeLengthenIntensity);
    }

    public APLMakeupEyebrowShapeItem cloneWithShapeLocateIntensity(int intensity) {
        return APLMakeupEyebrowShapeItem.createWith(this.getItemType(),true, this.shapeWidthIntensity, intensity, this.shapeLengthenIntensity);
    }

    public APLMakeupEyebrowShapeItem cloneWithShapeLengthenIntensity(int intensity) {
        return APLMakeupEyebrowShapeItem.createWith(this.getItemType(),true, this.shapeWidthIntensity, this.shapeLocateIntensity, intensity);
    }

    @Override
    public APLMakeupItem cloneWithStyleFactor(float factor) {
        // Each value is clamped at both ends. For example, -80 with factor 1.5 gives -120, which
        // becomes -100.
        int newShapeWidthIntensity = Math.max(-100,Math.min(100, (int) Math.round(this.getShapeWidthIntensity()* factor)));
        int newShapeLocateIntensity = Math.max(-100,Math.min(100, (int) Math.round(this.getShapeLocateIntensity()* factor)));
        int newShapeLengthenIntensity = Math.max(-100,Math.min(100, (int) Math.round(this.getShapeLengthenIntensity()* factor)));
        return APLMakeupEyebrowShapeItem.createWith(this.itemType(), this.m_enabled, newShapeWidthIntensity , newShapeLocateIntensity , newShapeLengthenIntensity);
    }


    @Override
    public boolean equals(Object x) {
        if (this == x) {
            return true;
        }

        // instanceof also rejects null, so x is never null after this check.
        if(!(x instanceof APLMakeupEyebrowShapeItem)) {
            return false;
        }

        if(!super.equals(x)) {
            return false;
        }

        APLMakeupEyebrowShapeItem shapeItem = (APLMakeupEyebrowShapeItem) x;
        // Any difference in the three intensities makes the items unequal, even when the base
        // fields match.
        if(this.shapeWidthIntensity != shapeItem.shapeWidthIntensity ||
                this.shapeLocateIntensity != shapeItem.shapeLocateIntensity ||
                this.shapeLengthenIntensity != shapeItem.shapeLengthenIntensity) {
            return false;
        }
        return true;
    }

    public int getShapeLengthenIntensity() {
        return shapeLengthenIntensity;
    }

    public int getShapeLocateIntensity() {
        return shapeLocateIntensity;
    }

    public int getShapeWidthIntensity() {
        return shapeWidthIntensity;
    }

    @Override
    public int hashCode() {
        // The hash uses only the three intensities, which equals always compares, so equal items
        // get equal hashes.
        return Objects.hash(shapeWidthIntensity, shapeLocateIntensity, shapeLengthenIntensity);
    }

    void initWith(APLMakeupItemType itemType,boolean isEnabled,
                  int shapeWidthIntensity,
                  int shapeLocateIntensity,
                  int shapeLengthenIntensity) {
        // The descriptor is always null for this item type.
        this.baseInitWith(itemType, isEnabled, null);
        this.shapeWidthIntensity = shapeWidthIntensity;
        this.shapeLocateIntensity = shapeLocateIntensity;
        this.shapeLengthenIntensity = shapeLengthenIntensity;
    }

    @Override
    public boolean isValidParam() {
        // One valid intensity is enough. For example, (0, 0, 50) is valid because 50 passes.
        if(super.isValidParam() && (intensityValid(this.shapeWidthIntensity)
                || intensityValid(this.shapeLocateIntensity)
                || intensityValid(this.shapeLengthenIntensity))){
            return true;
        }else{
            return false;
        }
    }
}
