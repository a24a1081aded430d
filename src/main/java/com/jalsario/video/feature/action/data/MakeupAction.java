/*
 * Holds an edit history: the actions list, a current index, and type constants for push, redo and
 * undo. The nested classes keep per-feature state: animation, enhancement, sticker, overlay and
 * text designs, and template intensity. Each has a copy method for snapshots and an equals that
 * compares only the fields chosen to decide whether a new state differs from a recorded one.
 * Action gathers these pieces; copyAction and typeAction turn one into a separate snapshot.
 */
package com.jalsario.video.feature.action.data;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.jalsario.layout.data.LayoutURAction;
import com.jalsario.segment.data.SegmentData;
import com.jalsario.sticker.data.StickerAnimation;
import com.jalsario.sticker.visual.sticker.Sticker;
import com.jalsario.sticker.visual.sticker.TextSticker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.synevia.EffectItem;

import app.makeup4.MakeupConfigHelper;

@Keep
public class MakeupAction {
  public final static int PUSH     = 1;//添加行为
  public final static int REDO     = 2;//重做
  public final static int UNDO     = 3;//撤销
  public final static int EXCHANGE = 4;

  public List<Action> actions = new ArrayList<>();
  /**
   * Starts at -1, one before the first list index, while the list is still empty.
   */
  public int curIndex = -1;

  @Keep
  public static class AniAction {
    public String featureKey;
    public String id;
    public float speedFactor;

    /**
     * id stays null and speedFactor stays 0 until they are set.
     */
    public AniAction(String featureKey) {
      this.featureKey = featureKey;

    }

    public AniAction copy() {
      AniAction action = new AniAction(featureKey);
      action.speedFactor = speedFactor;
      action.id = id;
      return action;
    }

    /**
     * featureKey must match. An empty id on the other side counts as equal only when this id is
     * also empty, and a non-empty id on the other side must equal this one. For example, ("k",
     * null, 1.0) equals ("k", "", 1.0), but ("k", null) does not equal ("k", "a"). Speed factors
     * are compared exactly.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
      if (!(obj instanceof AniAction)) {
        return false;
      }
      AniAction action = (AniAction) obj;

      //一个已经记录的key为null 另一个还没记录key
      if (TextUtils.isEmpty(featureKey) && !TextUtils.isEmpty(action.featureKey)) {
        return false;
      }
      if (!featureKey.equals(action.featureKey)) {
        return false;
      }
      if (TextUtils.isEmpty(action.id) && !TextUtils.isEmpty(this.id)) {
        return false;
      }
      if (!TextUtils.isEmpty(action.id) && !action.id.equals(this.id)) {
        return false;
      }
      if (action.speedFactor != speedFactor) {
        return false;
      }
      return true;
    }
  }

  @Keep
  public static class Enhance {
    public String  featureKey;
    public float   intensity;
    public String  mba;
    public Map<String, Integer> enhanceAdjust;

    public Enhance(String featureKey) {
      this.featureKey = featureKey;
    }

    public void assignAdjustIntensities(Map<String, Integer> intensities) {
      // Stores a copy, so later changes to the caller's map do not reach this action.
      this.enhanceAdjust = intensities == null ? null : new HashMap<>(intensities);
    }

    public Enhance copy() {
      Enhance enhance = new Enhance(featureKey);
      enhance.intensity = intensity;
      enhance.mba = mba;
      if (enhanceAdjust != null) {
        enhance.enhanceAdjust = new HashMap<>(enhanceAdjust);
      }
      return enhance;
    }

    /**
     * Only featureKey and intensity are compared; mba and enhanceAdjust are ignored, so enhances
     * that differ only in adjustments count as equal.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
      if (!(obj instanceof Enhance)) {
        return false;
      }
      Enhance action = (Enhance) obj;
      //一个已经记录的key为null 另一个还没记录key
      if (TextUtils.isEmpty(featureKey) && !TextUtils.isEmpty(action.featureKey)) {
        return false;
      }
      if (!featureKey.equals(action.featureKey)) {
        return false;
      }

      if (action.intensity != intensity) {
        return false;
      }
      return true;
    }
  }

  @Keep
  public static class DesignAction {

    public List<Sticker> stickers;
    public int intensity;
    public String mba;
    public boolean needPush = false;
    public String featureKey;

    public DesignAction(String featureKey) {
      this.featureKey = featureKey;
    }

    /**
     * A null argument sets the list to null. Otherwise this action's existing list is emptied, or
     * created, and refilled with each sticker's getOriginal().
     */
    public void assignData(List<Sticker> stickers) {
      if(stickers == null){
        this.stickers = null;
        return;
      }
      if (this.stickers != null) {
        this.stickers.clear();
      } else {
        this.stickers = new ArrayList<>();
      }
      for (Sticker sticker : stickers) {
        this.stickers.add(sticker.getOriginal());
      }
    }

    public DesignAction copy() {
      DesignAction action = new DesignAction(featureKey);
      // clears the flag on this instance, not on the copy
      needPush = false;
      action.intensity = intensity;
      action.mba = mba;
      // assignData builds the copy's own list from getOriginal() of each sticker, so the copy and
      // this action do not share a list.
      action.assignData(stickers);
      return action;
    }

    /**
     * Checks run in this order: the other's needPush, featureKey, list nullness and size, then
     * feature-specific sticker checks, then intensity. mba is never compared.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
      if (obj == null || !(obj instanceof DesignAction)) {
        return false;
      }
      DesignAction action = (DesignAction) obj;
      // an action still waiting to be pushed never counts as equal
      if(action.needPush){
        return false;
      }
      //一个已经记录的key为null 另一个还没记录key
      if (TextUtils.isEmpty(featureKey) && !TextUtils.isEmpty(action.featureKey)) {
        return false;
      }
      if (!featureKey.equals(action.featureKey)) {
        return false;
      }
      if((stickers == null && action.stickers != null) || (stickers != null && action.stickers == null)){
        return false;
      }
      if(stickers != null && stickers.size() != action.stickers.size()){
        return false;
      }

      // For overlays only the first sticker's animation label is checked. Two two-sticker overlay
      // lists whose first labels are both "a" are equal, whatever their second stickers hold.
      if(stickers != null && "overlay".equals(featureKey) && "overlay".equals(action.featureKey)
          && !stickers.isEmpty() && !action.stickers.isEmpty()){
        StickerAnimation data = stickers.get(0).getData();
        StickerAnimation other = action.stickers.get(0).getData();
        if((data == null && other != null) || (data != null && other == null)){
          return false;
        }
        // An empty label here against a non-empty one there is unequal, and a non-empty label here
        // must match the other's exactly.
        if(data != null && ((TextUtils.isEmpty(data.getLabel()) && !TextUtils.isEmpty(other.getLabel())) || (!TextUtils.isEmpty(data.getLabel()) && !data.getLabel().equals(other.getLabel())))){
          return false;
        }
      }else if(stickers != null && MakeupConfigHelper.isTextItem(featureKey) && MakeupConfigHelper.isTextItem(action.featureKey)){
        // The stored stickers are fresh getOriginal() copies, so they are compared by their text
        // style data, placement and alpha.
        for (int i = 0; i < stickers.size(); i++) {
          Sticker sticker = stickers.get(i);
          Sticker other = action.stickers.get(i);
          if (sticker instanceof TextSticker && other instanceof TextSticker) {
            if (!Objects.equals(((TextSticker) sticker).getStyleData(), ((TextSticker) other).getStyleData())
                || !sticker.getMatrix().equals(other.getMatrix()) || sticker.getAlpha() != other.getAlpha()) {
              return false;
            }
          } else if(!Objects.equals(sticker, other)){
            return false;
          }
        }
      }
      if (action.intensity != intensity) {
        return false;
      }
      return true;
    }
  }



  @Keep
  public static class LookExtra {
    /**
     * Plain data with no copy or equals.
     */
    public String lookNo;
    public int intensity;
    public boolean isMyLook;
  }

  @Keep
  public static class Action {
    /**
     * copyAction passes this Pair by reference. android.util.Pair has final fields, so neither
     * action can change the shared value.
     */
    public Pair<String, Integer> filterData = new Pair<>("0", 100);
    //表情
    public String               expressionKey = "0";
    public AniAction                       animation;
    public Enhance enhance;
    //风格化
    public String styleSets = "0";
    //美妆
    private Map<String, Integer> adjust;
    public DesignAction                    sticker;
    public DesignAction                    overlay;
    public DesignAction                    text;
    public LayoutURAction                  layoutURAction;
    public SegmentData                     segmentData;
    public com.jalsario.melrivan.data.MelriVanData melriVanData;
    //边框
    public String                          frame;
    public int                             makeupType;
    public String mba;
    public int                     type;
    public LookExtra look;
    public EffectItem    teethSparkleData;

    /**
     * Nested feature objects are copied, while the strings and filterData are shared. look, mba
     * and type are left out here, and typeAction adds them. Copying a design also clears needPush
     * on this action's design.
     */
    public Action copyAction() {
      Action action = new Action();
      action.makeupType = this.makeupType;
      action.frame = this.frame;
      action.filterData = this.filterData;
      action.expressionKey = this.expressionKey;
      action.styleSets = this.styleSets;
      if (animation != null) {
        action.animation = this.animation.copy();
      }
      if (enhance != null) {
        action.enhance = this.enhance.copy();
      }
      if (adjust != null) {
        action.adjust = new HashMap<>(this.adjust);
      }
      if (sticker != null) {
        action.sticker = this.sticker.copy();
      }
      if (overlay != null) {
        action.overlay = this.overlay.copy();
      }
      if (text != null) {
        action.text = this.text.copy();
      }
      if (layoutURAction != null) {
        action.layoutURAction = this.layoutURAction.copy();
      }
      if (segmentData != null) {
        action.segmentData = this.segmentData.copy();
      }
      if (melriVanData != null) {
        action.melriVanData = this.melriVanData.copy();
      }
      if (teethSparkleData != null) {
        action.teethSparkleData = this.teethSparkleData.copy();
      }
      return action;
    }

    public Map<String, Integer> getAdjust() {
      // Returns a new map on each call, so callers cannot change the stored adjustments; a null
      // map stays null.
      return adjust != null ? new HashMap<>(adjust) : null;
    }

    public void setAdjust(Map<String, Integer> adjust) {
      this.adjust = adjust != null ? new HashMap<>(adjust) : adjust;
    }

    /**
     * A copyAction snapshot that also carries this look by reference, this mba, and the given
     * type.
     */
    public Action typeAction(int type) {
      Action action = copyAction();
      action.look = this.look;
      action.mba = this.mba;
      action.type = type;
      return action;
    }
  }

  @Keep
  public static class TemplateIntensityData{
    public String featureKey;
    public int templateId;
    public int intensity;

    /**
     * templateId and intensity start at 0.
     */
    public TemplateIntensityData(String featureKey){
      this.featureKey = featureKey;
      this.templateId = 0;
      this.intensity = 0;
    }

    public TemplateIntensityData(String featureKey,int templateId,int intensity){
      this.featureKey = featureKey;
      this.templateId = templateId;
      this.intensity = intensity;
    }

    public TemplateIntensityData copy(){
      TemplateIntensityData data = new TemplateIntensityData(featureKey);
      data.intensity = intensity;
      data.templateId = templateId;
      return data;
    }

    /**
     * featureKey, templateId and intensity must all match for two values to be equal.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
      if(!(obj instanceof TemplateIntensityData)){
        return false;
      }
      TemplateIntensityData action = (TemplateIntensityData) obj;

      //一个已经记录的key为null 另一个还没记录key
      if(TextUtils.isEmpty(featureKey) && !TextUtils.isEmpty(action.featureKey)){
        return false;
      }
      if(!featureKey.equals(action.featureKey)){
        return false;
      }
      if(action.templateId != templateId){
        return false;
      }
      if(action.intensity != intensity){
        return false;
      }
      return true;
    }
  }
}
