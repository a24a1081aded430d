package app.config;

/**
 * The store channel this build is made for.
 */
public final class ChannelConfig {
    /** Channel name sent with every request (see BaseSysParams). */
    public static final String CHANNEL = "googlePlay";

    private ChannelConfig() {
    }

    public static boolean isGooglePlayChannel() {
        return "googlePlay".equals(CHANNEL);
    }
}
