package app.billing.core;

/**
 * Values of the {@code from_where} extra: where a screen was opened from.
 */
public final class PageState {
    /** Opened over a running home screen: the splash then must not open home again. */
    public static final int HOME = 1;
    /** A container's request flags that block its click routing; the splash reads the same state as {@link #HOME}. */
    public static final int BLOCKED = HOME;
    /** The splash shown again after a long stay in the background; home is still running below it. */
    public static final int BACKGROUND_RESUME = HOME;
    public static final int SPLASH = 2;
    public static final int POPUP_VIDEO = 3;
    /** Links opened from the home screen's banners and tools. */
    public static final int HOME_LINK = 4;
    public static final int NOTIFICATION = 5;
    /** Opened from outside the app; such screens never show the background-resume splash. */
    public static final int EXTERNAL_ENTRY = 6;
    public static final int FROM_WHERE_DEFAULT = 0;

    private PageState() {
    }
}
