package com.SelneTix.tools;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Holds process-wide locale state. Each field keeps its initial value until the matching init
 * method runs, which AppInitializer.init does.
 */
public class LocaleHelper {
    private static String localCountry = "";
    private static String regionCode = "";
    /**
     * Starts as 1, the English id, until initLanguage runs. Ids 4 and 5 are never assigned below.
     */
    private static int languageId = 1; // 0 zh, 1 en, 2 ja, 3 ko, 6 pt, 7 de, 8 it, 9 ru, 10 es, 11 fr, 12 zh_TW, 13 in, 14 hi

    /**
     * Prefers the phone-reported region and falls back to getDefaultCountry when that is null or
     * empty, so regionCode is non-empty afterwards. The phone value keeps its own case, while the
     * fallback is lower case.
     */
    public static void initRegion(Context context) {
        String regionFromPhone = RegionDetector.getPhoneRegion(context);
        if (TextUtils.isEmpty(regionFromPhone)) {
            regionCode = getDefaultCountry();
        } else {
            regionCode = regionFromPhone;
        }
    }

    /**
     * The context is not used; the value comes only from getDefaultCountry.
     */
    public static void initCountry(Context context) {
        localCountry = getDefaultCountry();
    }

    /**
     * Any language not listed below gives 1, the same id as English.
     */
    public static void initLanguage() {
        Locale locale = Locale.getDefault();
        // Locale.US makes lower-casing independent of the default locale, such as Turkish dotless
        // i.
        String language = locale.getLanguage().toLowerCase(Locale.US);
        if (language != null) {
            Logger.logError("FlurryEvent", language);
            if (language.compareTo("zh") == 0) {
                // Matches on the full locale string, so "zh_TW_#Hant" also gives 12, while "zh_HK"
                // gives 0.
                if (locale.toString().startsWith("zh_TW")) {
                    languageId = 12;
                } else {
                    languageId = 0;
                }
            } else if (language.compareTo("en") == 0) {
                languageId = 1;
            } else if (language.compareTo("ja") == 0) {
                languageId = 2;
            } else if (language.compareTo("ko") == 0) {
                languageId = 3;
            } else if (language.compareTo("pt") == 0) {
                languageId = 6;
            } else if (language.compareTo("de") == 0) {
                languageId = 7;
            } else if (language.compareTo("it") == 0) {
                languageId = 8;
            } else if (language.compareTo("ru") == 0) {
                languageId = 9;
            } else if (language.compareTo("es") == 0) {
                languageId = 10;
            } else if (language.compareTo("fr") == 0) {
                languageId = 11;
            } else if (language.compareTo("in") == 0) {
                languageId = 13;
            } else if (language.compareTo("hi") == 0) {
                languageId = 14;
            } else {
                languageId = 1;
            }
        }
    }

    public static String getRegion() {
        return regionCode;
    }

    public static String getCountry() {
        return localCountry;
    }

    public static int getLanguageId() {
        return languageId;
    }

    /**
     * Example: "US" becomes "us". When no country is reported it returns "GB" in upper case.
     */
    public static String getDefaultCountry() {
        String country = RegionDetector.getDeviceCountry();
        return TextUtils.isEmpty(country) ? "GB" : country.toLowerCase(Locale.US);
    }

    /**
     * Ids 1 and 4, 5 or any other id without a case return "en". The codes here are not always the
     * locale language, for example 2 gives "jp" and 12 gives "ct".
     */
    public static String getLanguageCode() {
        String languageCode = "en";
        switch (getLanguageId()) {
            case 0:
                languageCode = "cs";
                break;
            case 2:
                languageCode = "jp";
                break;
            case 3:
                languageCode = "kr";
                break;
            case 6:
                languageCode = "pt";
                break;
            case 7:
                languageCode = "de";
                break;
            case 8:
                languageCode = "it";
                break;
            case 9:
                languageCode = "ru";
                break;
            case 10:
                languageCode = "es";
                break;
            case 11:
                languageCode = "fr";
                break;
            case 12:
                languageCode = "ct";
                break;
            case 13:
                languageCode = "id";
                break;
            case 14:
                languageCode = "hi";
                break;
        }
        return languageCode;
    }

    /**
     * The match ignores case, so "gb" and "GB" both count. Before initRegion, regionCode is "" and
     * this returns false.
     */
    public static boolean isEuropeanRegion() {
        for (String str : europeanCountryCodes) {
            if (str.equalsIgnoreCase(regionCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Read only by isEuropeanRegion. The order of entries does not matter.
     */
    private static String[] europeanCountryCodes = {
            "AT",// Austria, 奥地利
            "ES",// Spain
            "IT",// Italy
            "FR",// France, 法国
            "DE",// Germany
            "GB", // Great Britain , 英国
            "BE", // 比利时
            "BG", // Bulgaria, 保加利亚
            "CY", // Cyprus
            "CZ", // Czech
            "DK", // Denmark, 丹麦
            "EE", // Estonia,爱沙尼亚
            "FI", // Finland, 芬兰
            "GR", // Greece, 希腊
            "HU", // Hungary, 匈牙利
            "IE", // Ireland, 爱尔兰
            "LV", // Latvia 拉脱维亚
            "LT", // Lithuania 立陶宛
            "LU", // Luxembourg 卢森堡
            "MT", // Malta 马耳他
            "NL", // Netherlands, 荷兰
            "PL", // Poland, 波兰
            "PT", // Portugal 葡萄牙
            "RO", // Romania 罗马尼亚
            "SK", // Slovakia 斯洛伐克
            "SI", // Slovenia , 斯洛文尼亚
            "SE", // Sweden, 瑞典
            "HR", // Croatia,克罗地亚
            "IS", // Iceland 冰岛
            "NO", // Norway 挪威
            "GF",//	French Guiana	法属圭亚那
            "MQ",//	Martinique	马提尼克
            "LI",//	Liechtenstein	列支敦士登
            "GP",//	Guadeloupe	瓜德罗普岛
            "YT",//	Mayotte	马约特岛
            "RE",//	Reunion	法属留尼汪岛
            "MF",//	St Martin	老圣马丁
            "SH",//	St Helena	圣赫勒拿
            "AC",//	Ascension Island	阿森松岛
            "TA",//	Tristan da Cunha	特里斯坦·达库尼亚岛
            "BV",//	Bouvet Island	布韦岛
            "TF",//	TAAF	法属南半球和南极领地 （TAAF）
            "GS",//	South Georgia & the South Sandwich Is	南乔治亚岛和南桑威奇群岛
            "IO",//	BIOT	英属印度洋领地 （BIOT）
            "AD",//	Andorra	安道尔
            "FO",//	Faroe Islands	法罗群岛
            "GI",//	Gibraltar	直布罗陀
            "GG",//	Guernsey	根西岛
            "VA",//	Holy See (Vatican City)	梵蒂冈
            "IM",//	Isle of Man	马恩岛
            "JE",//	Jersey	泽西岛
            "MC",//	Monaco	摩纳哥
            "SM",//	San Marino	圣马力诺
            "SJ",//	Svalbard and Jan Mayen Islands	斯瓦尔巴群岛与扬马延岛
            "CH",//	Switzerland	瑞士
            "AI",//	Anguilla	安圭拉岛
            "AW",//	Aruba	阿鲁巴岛
            "BM",//	Bermuda	百慕大
            "VG",//	British Virgin Islands	英属维京群岛
            "KY",//	Cayman Islands	开曼群岛
            "GL",//	Greenland	格陵兰岛
            "MS",//	Montserrat	蒙塞拉特岛
            "BL",//	St Barthélemy	圣巴泰勒米岛
            "PM",//	St Pierre & Miquelon	圣皮埃尔和密克隆岛
            "SX",//	Sint Maarten	荷兰属圣马丁岛
            "TC",//	Turks & Caicos Islands	特克斯和凯克特斯岛
            "PF",//	French Polynesia	法属波利尼西亚
            "NC",//	New Caledonia	新喀里多尼亚
            "PN",//	Pitcairn Island	皮特凯恩群岛
            "WF",//	Wallis and Futuna Islands	瓦利斯和富图纳群岛
            "CW",//	Curacao	古拉索
            "FK",//	The Falkland Islands	福克兰群岛
            "AX",//	Aland Islands	奥兰群岛
            "BQ",//	Bonaire, Sint Eustatius and Saba	荷兰属加勒比区
    };
}
