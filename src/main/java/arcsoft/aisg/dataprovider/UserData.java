package arcsoft.aisg.dataprovider;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * A block of model or template data read from a file or an asset, handed to the engine.
 */
public class UserData {

    private byte[] m_data;

    public UserData() {
    }

    public UserData(byte[] data) {
        m_data = data;
    }

    /**
     * Reads the whole file: from the asset manager when it is given, else from the file path.
     */
    public boolean readFileData(AssetManager am, String path) {
        m_data = null;
        if (path == null) {
            return false;
        }
        try (InputStream in = (am != null) ? am.open(path) : new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            m_data = out.toByteArray();
            return m_data.length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public byte[] getData() {
        return m_data;
    }

    public int length() {
        return m_data == null ? 0 : m_data.length;
    }

    public long getDataSize() {
        return length();
    }

    /** Engine-side handle of the data; the data stays in Java, so there is none. */
    public long getHandle() {
        return 0;
    }

    public void recycle() {
        m_data = null;
    }
}
