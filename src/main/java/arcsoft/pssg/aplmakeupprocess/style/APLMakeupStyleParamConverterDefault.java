/*
 * Provides the default style-parameter conversion. It offers a lazily built table that swaps
 * certain wig hair-color hex strings for replacement strings, and it stores a split callback. A
 * static routine uses such a callback to break a style's Eyeshadow and Glitter items into separate
 * items and write them back into the style's dictionary. APLStyleParamItemMgr reads the stored
 * callback through getSplitMakeupItemCallback and passes it to that static routine. The static
 * routine touches only the callback and dictionary it is given, not the instance fields.
 */
package arcsoft.pssg.aplmakeupprocess.style;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLSeparationOfMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateMultiColorItem;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * default style param compatible converter
 */
public class APLMakeupStyleParamConverterDefault implements APLMakeupAppProvide.APLMakeupStyleParamCompatibleConverter {

    private static final int AHS_HAIR_COLOR_EFFECT_ASH_BLONDE = 10075358;
    private static final int AHS_HAIR_COLOR_EFFECT_GOLDEN_BLONDE = 11061477;
    private static final int AHS_HAIR_COLOR_EFFECT_STRAWBERRY_BLONDE = 3627645;
    private static final int AHS_HAIR_COLOR_EFFECT_PLATINUM = 11257037;
    private static final int AHS_HAIR_COLOR_EFFECT_AUBURN = 2502513;
    private static final int AHS_HAIR_COLOR_EFFECT_RED = 255; /*0xFF*/
    private static final int AHS_HAIR_COLOR_EFFECT_BLACK = 527628;
    private static final int AHS_HAIR_COLOR_EFFECT_ASH_BROWN = 3096393;
    private static final int AHS_HAIR_COLOR_EFFECT_REDDISH_BROWN = 2763429;

    /**
     * Null until the first getWigColorMap call. Both keys and values are the strings produced by
     * DataStyleParser.convertIntColorToHexString, apart from the two literal pairs added
     * afterwards.
     */
    private HashMap<String, String> m_dictWigColorMap;
    /**
     * Stays null until setSplitMakeupItemCallback is called. While it is null,
     * separationForStyle2MakeupItems returns at once and no items are split.
     */
    private APLMakeupAppProvide.APLSplitMakeupItemForStyle m_separationCallback = null;

    private static String convertHairColorToHexString(int color)
    {
        return DataStyleParser.convertIntColorToHexString(color);
    }

    public HashMap<String, String> getWigColorMap()
    {
        // Built once and then reused, so later calls return the same map instance.
        if (m_dictWigColorMap == null)
        {
            m_dictWigColorMap = new HashMap<>();

            // This array and replacedHcArray are parallel: entry i of one maps to entry i of the
            // other. The loop bound of 9 matches their length, so both must change together.
            int[] hairColorArr = {AHS_HAIR_COLOR_EFFECT_BLACK, AHS_HAIR_COLOR_EFFECT_STRAWBERRY_BLONDE, AHS_HAIR_COLOR_EFFECT_PLATINUM, AHS_HAIR_COLOR_EFFECT_GOLDEN_BLONDE, AHS_HAIR_COLOR_EFFECT_ASH_BLONDE, AHS_HAIR_COLOR_EFFECT_RED, AHS_HAIR_COLOR_EFFECT_AUBURN, AHS_HAIR_COLOR_EFFECT_ASH_BROWN, AHS_HAIR_COLOR_EFFECT_REDDISH_BROWN};
            int[] replacedHcArray = {0x00, 0xAD9072, 0x4599DF, 0xA351A3, 0xA9885F, 0x8F4019, 0x7F3A2A, 0x574016, 0x5B371F};

            for (int i = 0; i < 9; i++)
            {
                String hexStr_key = convertHairColorToHexString(hairColorArr[i]);
                String hexStr_value = convertHairColorToHexString(replacedHcArray[i]);
                m_dictWigColorMap.put(hexStr_key, hexStr_value);
            }

            // These two pairs are written as literal strings rather than converted. They only
            // match templates that use exactly this lowercase six-character form.
            m_dictWigColorMap.put("484848", "bcbcbc");
            m_dictWigColorMap.put("6e4650", "dfaeb4");
        }
        return m_dictWigColorMap;
    }

    @Override
    public String convertHairColorTemplate(String template, int hairColor) {
        // The lookup is by exact string. A template with no entry, including null, comes back
        // unchanged. hairColor plays no part in the result.
        String ret = (String)getWigColorMap().get(template);
        if (ret != null)
            return ret;
        else
            return template;
    }

    @Override
    public APLMakeupAppProvide.APLSplitMakeupItemForStyle getSplitMakeupItemCallback() {
        return m_separationCallback;
    }

    @Override
    public void setSplitMakeupItemCallback(APLMakeupAppProvide.APLSplitMakeupItemForStyle separationCallback) {
        m_separationCallback = separationCallback;
    }

    /**
     * Splits the Eyeshadow and Glitter items of a style through the callback
     * and pushes the resulting items into the dictionary.
     */
    public static void separationForStyle2MakeupItems(APLMakeupAppProvide.APLSplitMakeupItemForStyle callback,
                                                             APLMakeupAppProvide.APLStyleIdentity objStyleIdentity,
                                                             MakeupItemDictionary dictStyleItems)
    {
        // With no callback or no dictionary there is nothing to split, and the dictionary is left
        // as is.
        if (callback == null || dictStyleItems == null)
            return;

        // The cast requires the Eyeshadow entry to be a multicolor item; any other class stored
        // under that key throws ClassCastException.
        APLMakeupTemplateMultiColorItem objItem1 = (APLMakeupTemplateMultiColorItem)dictStyleItems.get(APLMakeupItemType.APLMakeupItemType_Eyeshadow);
        if (objItem1 != null && objItem1.isValidParam())
        {
            // The request carries the item's type, template identity and extra tag, plus a copy of
            // its color parameters, so the callback can split it by color.
            APLSeparationOfMakeupItem objSmi = new APLSeparationOfMakeupItem(objItem1.itemType(), objItem1.getTemplateIdentity(), objItem1.extraTag());
            objSmi.copyColorParams(objItem1.getColorParamItems());

            ArrayList<APLSeparationOfMakeupItem> arrSmis = new ArrayList<>();
            // The callback fills arrSmis and returns true on success. Each result becomes a
            // multicolor item with its own type, tag, template and colors. A result the factory
            // cannot build (null) is skipped, and the rest are pushed under their own type. When
            // the callback returns false, nothing is pushed.
            if (callback.splitMakeupItem(objStyleIdentity, objSmi, arrSmis))
            {
                APLMakeupParamFactory objFactory = APLMakeupParamFactory.sharedInstance();
                for (APLSeparationOfMakeupItem objIter : arrSmis)
                {
                    APLMakeupTemplateMultiColorItem objTempItem = objFactory.createMakeupTemplateMultiColorItem(objIter.itemType(), true, objIter.tagString(), objIter.template(), objIter.getColorParams());
                    if (objTempItem != null)
                    {
                        dictStyleItems.pushAndAdjustExclusiveItem(objTempItem, objIter.itemType());
                    }
                }
            }

            arrSmis.clear();
        }

        APLMakeupTemplateIntensityItem objItem2 = (APLMakeupTemplateIntensityItem)dictStyleItems.get(APLMakeupItemType.APLMakeupItemType_Glitter);
        if (objItem2 != null && objItem2.isValidParam())
        {
            // Unlike eyeshadow, no color parameters are copied for glitter. Every resulting item
            // instead takes the original glitter item's intensity.
            APLSeparationOfMakeupItem objSmi = new APLSeparationOfMakeupItem(objItem2.itemType(), objItem2.getTemplateIdentity(), objItem2.extraTag());

            ArrayList<APLSeparationOfMakeupItem> arrSmis = new ArrayList<>();
            if (callback.splitMakeupItem(objStyleIdentity, objSmi, arrSmis))
            {
                APLMakeupParamFactory objFactory = APLMakeupParamFactory.sharedInstance();
                for (APLSeparationOfMakeupItem objIter: arrSmis)
                {
                    APLMakeupTemplateIntensityItem objTempItem = objFactory.createMakeupTemplateIntensityItem(objIter.itemType(), true, objIter.tagString(), objIter.template(), objItem2.intensity());
                    if (objTempItem != null)
                    {
                        dictStyleItems.pushAndAdjustExclusiveItem(objTempItem, objIter.itemType());
                    }
                }
            }

            arrSmis.clear();
        }

    }
}
