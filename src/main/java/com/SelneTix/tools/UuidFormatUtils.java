package com.SelneTix.tools;

import java.util.Locale;
import java.util.UUID;

/**
 * Returns random UUIDs and fills a format pattern with a language code, returning an empty string
 * when formatting throws.
 */
public class UuidFormatUtils {
    public static UUID randomUuid() {
        return UUID.randomUUID();
    }

    public static String formatSafely(String format, String languageCode) {
        try {
            // Locale.ENGLISH keeps any numbers in the output as ASCII digits regardless of the
            // device locale.
            return String.format(Locale.ENGLISH, format, languageCode);
        } catch (Exception e) {
        }
        return "";
    }

    public static String formatWithLanguage(String url) {
        try {
            // The URL is the pattern itself; with "/help/%s" and language ID 2, the result is
            // "/help/jp".
            return String.format(Locale.ENGLISH, url, LocaleHelper.getLanguageCode());
        } catch (Exception e) {
        }
        return "";
    }
}
