/*
 * Static helpers that read and write the contour and highlight settings of a makeup edit session.
 * Each one does nothing, or returns a default, unless the session is of the
 * twice-multi-template-color type, which it casts to the contour session. Every call first selects
 * the context for highlightMode, so the reads and writes that follow go to that context. Setters
 * can ask EffectManager to refresh the "highlight" or "countour" category, the same names
 * ContourFragment uses.
 */
package com.jalsario.video.feature.makeup.visual.contour;

import androidx.annotation.Nullable;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;

import app.frame.data.ValueSelector;
import app.makeup4.EffectManager;
import app.makeup4.MakeupConfigLoader;

public class ContourSessionHelper {

   /**
    * Sets the area to edit in the chosen context. With a null area only the context changes, and
    * no refresh happens even when one is asked for.
    */
   public static void setArea(@Nullable APLMakeupItemEditSession beautyEditSession, boolean highlightMode, @Nullable APLItemsEditSessionInterface.APLMakeupContourAreaType contour, boolean refresh) {
      if (beautyEditSession == null) {
         return;
      }
      if (beautyEditSession.getSessionType() == APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_TwiceMultiTemplateColor) {
         APLItemsEditSessionInterface.APLContourTemplateColorEditSession edit = (APLItemsEditSessionInterface.APLContourTemplateColorEditSession) beautyEditSession;
         edit.selectCurOperateContext(highlightMode);
         if (contour != null) {
            edit.setCurOperateAreaType(contour);
            if (refresh) EffectManager.getInstance().refreshCategory(highlightMode ? "highlight" : "countour");
         }
      }
   }

   /**
    * A null selector also clears the color, which matches getColor reporting 1 when the session
    * holds no normal color.
    */
   public static void setColor(@Nullable APLMakeupItemEditSession beautyEditSession, boolean highlightMode, @Nullable ValueSelector color, boolean refresh) {
      if (beautyEditSession == null) {
         return;
      }
      if (beautyEditSession.getSessionType() == APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_TwiceMultiTemplateColor) {
         APLItemsEditSessionInterface.APLContourTemplateColorEditSession edit = (APLItemsEditSessionInterface.APLContourTemplateColorEditSession) beautyEditSession;
         edit.selectCurOperateContext(highlightMode);
         // a value of 1 means no color
         if (color != null && 1 != color.currentValue()) {
            edit.setColorValue(color.currentValue());
         } else {
            edit.clearColor();
         }
         if (refresh) EffectManager.getInstance().refreshCategory(highlightMode ? "highlight" : "countour");
      }
   }

   /**
    * Takes no refresh flag, so the effect is not refreshed here.
    */
   public static void setIntensity(@Nullable APLMakeupItemEditSession beautyEditSession, boolean highlightMode, int percent) {
      if (beautyEditSession == null) {
         return;
      }
      if (beautyEditSession.getSessionType() == APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_TwiceMultiTemplateColor) {
         APLItemsEditSessionInterface.APLContourTemplateColorEditSession edit = (APLItemsEditSessionInterface.APLContourTemplateColorEditSession) beautyEditSession;
         edit.selectCurOperateContext(highlightMode);
         edit.setIntensity(percent);
      }
   }

   /**
    * Names that MakeupConfigLoader treats as none clear the template; any other name is set as the
    * template identity.
    */
   public static void setTemplate(@Nullable APLMakeupItemEditSession beautyEditSession, boolean highlightMode, String template, boolean refresh) {
      if (beautyEditSession == null) {
         return;
      }
      if (beautyEditSession.getSessionType() == APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_TwiceMultiTemplateColor) {
         APLItemsEditSessionInterface.APLContourTemplateColorEditSession s = (APLItemsEditSessionInterface.APLContourTemplateColorEditSession) beautyEditSession;
         s.selectCurOperateContext(highlightMode);
         if (MakeupConfigLoader.isNoneValue(template)) {
            s.clearTemplate();
         } else {
            s.setTemplateIdentity(template);
         }
         if (refresh) EffectManager.getInstance().refreshCategory(highlightMode ? "highlight" : "countour");
      }
   }

   /**
    * Returns 1, the no-color value setColor clears on, when there is no session, when the session
    * type differs, or when the color is not a normal one.
    */
   public static int getColor(@Nullable APLMakeupItemEditSession beautyEditSession, boolean highlightMode) {
      if (beautyEditSession == null) {
         return 1;
      }
      if (beautyEditSession.getSessionType() == APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_TwiceMultiTemplateColor) {
         APLItemsEditSessionInterface.APLContourTemplateColorEditSession s = (APLItemsEditSessionInterface.APLContourTemplateColorEditSession) beautyEditSession;
         s.selectCurOperateContext(highlightMode);
         return s.isNormalColor() ? s.getColorValue() : 1;
      }
      return 1;
   }

   /**
    * Returns 0 when there is no session or when the session type differs.
    */
   public static int getIntensity(@Nullable APLMakeupItemEditSession beautyEditSession, boolean highlightMode) {
      if (beautyEditSession == null) {
         return 0;
      }
      if (beautyEditSession.getSessionType() == APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_TwiceMultiTemplateColor) {
         APLItemsEditSessionInterface.APLContourTemplateColorEditSession s = (APLItemsEditSessionInterface.APLContourTemplateColorEditSession) beautyEditSession;
         s.selectCurOperateContext(highlightMode);
         return s.getIntensity();
      }
      return 0;
   }

   @Nullable
   public static String getTemplate(@Nullable APLMakeupItemEditSession beautyEditSession, boolean highlightMode) {
      if (beautyEditSession == null) {
         return "";
      }
      if (beautyEditSession.getSessionType() == APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_TwiceMultiTemplateColor) {
         APLItemsEditSessionInterface.APLContourTemplateColorEditSession s = (APLItemsEditSessionInterface.APLContourTemplateColorEditSession) beautyEditSession;
         s.selectCurOperateContext(highlightMode);
         return s.isNormalTemplate() ? s.getTemplateIdentity() : "";
      }
      return "";
   }
}
