/*
 * Supplies storage paths, recording limits, output sizes and locale-dependent legal page
 * addresses. Paths are fixed when the class is first initialized. The duration limit depends on
 * isHighQuality, which returns true in every case.
 */
package app.config;

import android.os.Environment;
import android.util.Size;

import com.SelneTix.tools.LocaleHelper;

public class StorageConfig {
    public static final String dcimVideoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/FaceStudio Video/";
    public static final String trimmedVideoPath = AppPaths.INSTANCE.getRootDir() + "/trimmed.mp4";
    public static final String trimmedAudioPath = AppPaths.INSTANCE.getRootDir() + "/trimmed.aac";
    public static final String trimmedTempPath = AppPaths.INSTANCE.getRootDir() + "/trimmedTemp.mp4";

    public static int maxDurationMs() {
        if (isHighQuality()) {
            return 1200000;
        } else {
            return 20000;
        }
    }


    /**
     * Integer division truncates, and with the 1200000 ms limit this gives 1200000 / 1000 / 60 =
     * 20.
     */
    public static String getMaxDurationMinutes() {
        return Integer.toString(maxDurationMs() / 1000 / 60);
    }

    /**
     * Width comes first and height second, so both sizes describe portrait frames.
     */
    public static final Size size4k = new Size(2160, 3840);
    public static final Size size2k = new Size(1440, 2560);

    public static String getPrivacyPolicyUrl() {
        String url;
        // Country codes are compared ignoring case. Anything other than CN or BR, including an
        // empty country, falls through to the default page.
        if ("CN".equalsIgnoreCase(LocaleHelper.getCountry())){
            url = "https://facestudio.example/about/privacy-policy-cn/";
        } else if ("BR".equalsIgnoreCase(LocaleHelper.getCountry())){
            url = "https://www.facestudio.example/about/privacy-policy-br/";
        } else {
            url = "https://www.facestudio.example/about/privacy-policy/";
        }
        return url;
    }

    public static String getTermsUrl() {
        String url;
        if ("CN".equalsIgnoreCase(LocaleHelper.getCountry())){
            url = "https://www.facestudio.example/about/terms-of-services-cn/";
        } else {
            url = "https://www.facestudio.example/about/terms-of-services/";
        }
        return url;
    }
    public static boolean isHighQuality(){
        return true;

    }

}
