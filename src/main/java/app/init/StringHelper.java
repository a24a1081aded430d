package app.init;

import app.registry.RegKeys;

public final class StringHelper {

    /**
     * Delegates to RegKeys with the arguments in the same order.
     */
    public static String combine(String a, String b) {
        return RegKeys.combine(a, b);
    }
}
