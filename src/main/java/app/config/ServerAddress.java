package app.config;

/**
 * The one setting that moves the app's server addresses: the system property {@code app.server}
 * (for example {@code http://127.0.0.1:8080}), set where the app runs beside a replacement server.
 * Unset, as on a device, every address stays as written. Set, an address keeps its host as the first
 * path segment under the given base, so https://content-service.example/getBanner becomes
 * http://127.0.0.1:8080/content-service.example/getBanner.
 */
public final class ServerAddress {

    public static final String PROPERTY = "app.server";

    private ServerAddress() {
    }

    public static String of(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        return base + "/" + url.substring(url.indexOf("://") + 3);
    }
}
