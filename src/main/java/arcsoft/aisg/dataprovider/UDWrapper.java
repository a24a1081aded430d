package arcsoft.aisg.dataprovider;

import android.content.res.AssetManager;

/**
 * Owns a UserData read from an asset (or a file when no asset manager is given) until recycled.
 */
public class UDWrapper {

    private UserData m_userData;

    private UDWrapper(UserData userData) {
        m_userData = userData;
    }

    /** Null when the data cannot be read. */
    public static UDWrapper createWith(AssetManager am, String path) {
        UserData data = new UserData();
        if (!data.readFileData(am, path)) {
            return null;
        }
        return new UDWrapper(data);
    }

    public static UDWrapper createWith(UserData userData) {
        return userData == null ? null : new UDWrapper(userData);
    }

    public UserData getUserData() {
        return m_userData;
    }

    public void recycle() {
        if (m_userData != null) {
            m_userData.recycle();
            m_userData = null;
        }
    }
}
