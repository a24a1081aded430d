package services;

import android.content.Context;

/**
 * The platform-services helper registered under {@code /servicehelper/core}.
 */
public interface ServiceHelper {
    /** Whether the platform services can be used on this device. */
    boolean isServiceAvailable(Context context);

    /** The advertising id, or null when it cannot be read. */
    String getAdvertisingId(Context context);
}
