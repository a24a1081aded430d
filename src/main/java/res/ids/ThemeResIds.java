package res.ids;

/**
 * Assigned in a static initializer, so it is not a compile-time constant inlined into callers.
 */
public final class ThemeResIds {
    public static final int themeResId;

    static {
        themeResId = 2131100613;
    }

    public ThemeResIds() {
    }
}
