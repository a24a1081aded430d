/*
 * Holds one segment effect setting, either a plain color with alpha or a template referenced by
 * id, plus copy and equality logic that depends on which kind it is.
 */
package com.jalsario.segment.data;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.jalsario.aplbase.data.EffectData;

@Keep
public class SegmentData extends EffectData {
    /**
     * Values for type: COLOR selects color/alpha comparison in equals, TEMPLATE selects id
     * comparison.
     */
    public static final int COLOR = 0;
    public static final int TEMPLATE = 1;
    public int type;
    public long color = 0x00000001;
    public String featureKey;

    public boolean needPush;

    public int alpha;

    public SegmentData copy() {
        return copy(type, color, alpha);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof SegmentData)) {
            return false;
        }
        SegmentData other = (SegmentData) obj;
        // data marked for pushing never counts as equal
        if(needPush || other.needPush){
            return false;
        }
        if(type!= other.type){
            return false;
        }

        // For COLOR both color and alpha must match; for TEMPLATE only id matters and a null id on
        // this side throws NullPointerException; any other type counts as equal once the types
        // match.
        if(type==COLOR){
            return (color==other.color)&&(alpha == other.alpha);
        }else if(TEMPLATE==type){
            return id.equals(other.id);
        }
        return true;
    }

    /**
     * Carries id, path and sourceType from this object, but not featureKey or needPush, so every
     * copy starts with needPush false and a null featureKey.
     */
    public SegmentData copy(int type, long color, int alpha) {
        SegmentData data = new SegmentData();
        data.type = type;
        data.color = color;
        data.alpha = alpha;
        data.id = id;
        data.path = path;
        data.sourceType = sourceType;
        return data;
    }

    public SegmentData() {
    }

    public SegmentData(String featureKey) {
        this.featureKey = featureKey;
    }
}
