package app.init;

public final class StringHelper {

    /**
     * Delegates to StringCombiner with the arguments in the same order.
     */
    public static String combine(String a, String b) {
        return StringCombiner.combine(a, b);
    }
}
