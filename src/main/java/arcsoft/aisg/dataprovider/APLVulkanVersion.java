/*
 * Exposes the string returned by a native static method through a public accessor.
 */
package arcsoft.aisg.dataprovider;

public class APLVulkanVersion {

    public static String getVulkanVersion() {
        return vulkanVersionString();
    }

    private native static String vulkanVersionString();
}
