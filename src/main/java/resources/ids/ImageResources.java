package resources.ids;

public final class ImageResources {
    /**
     * Fixed Android resource ID, which must match the app's compiled resources.
     */
    public static final int indicatorDot = 2131231870;
}
