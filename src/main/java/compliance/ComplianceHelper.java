package compliance;

import android.content.Context;

import com.SelneTix.tools.RegionDetector;
import com.jalsario.video.app.VideoApplication;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.common.PrivacyConsent;

/**
 * Decides which privacy law applies (GDPR in the EEA, UK and Switzerland; CCPA in the US) from the
 * phone's region, and hands the user's CCPA "sale" choice to the ad SDKs.
 */
public class ComplianceHelper {
    private static final Set<String> GDPR_REGIONS = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
            "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH"));

    private static boolean ccpaSellAllowed = true;

    private static String region() {
        String region = "";
        VideoApplication app = VideoApplication.getInstance();
        if (app != null) {
            region = RegionDetector.getPhoneRegion(app);
        }
        if (region.isEmpty()) {
            region = RegionDetector.getDeviceCountry();
        }
        return region.toUpperCase(Locale.US);
    }

    public static boolean isGdprApplicable() {
        return GDPR_REGIONS.contains(region());
    }

    public static boolean isCcpaApplicable() {
        return "US".equals(region());
    }

    public static void setCcpaSellAllowed(boolean allowed) {
        ccpaSellAllowed = allowed;
    }

    public static void applyCcpaSetting(Context context) {
        PrivacyConsent.setCcpaConsent(context, ccpaSellAllowed);
    }
}
