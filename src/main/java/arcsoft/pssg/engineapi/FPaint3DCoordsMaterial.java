package arcsoft.pssg.engineapi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import arcsoft.aisg.dataprovider.RawImage;

/**
 * One material of a 3D face paint model: its name (the "newmtl" entry of its .mtl file, else the
 * file's base name), its texture image and whether that is a cube texture.
 */
public class FPaint3DCoordsMaterial {

    private final String m_mtlPath;
    private String m_mtlName;
    private RawImage m_mtlRawData;
    private boolean m_asCubeTex;

    public FPaint3DCoordsMaterial(String mtlPath) {
        m_mtlPath = mtlPath;
        m_mtlName = readMtlName(mtlPath);
    }

    private static String readMtlName(String mtlPath) {
        if (mtlPath == null) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(mtlPath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("newmtl ")) {
                    return line.substring(7).trim();
                }
            }
        } catch (Exception e) {
            // no readable file: fall back to the file name
        }
        String name = new File(mtlPath).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public String getMtlPath() {
        return m_mtlPath;
    }

    public String getMtlName() {
        return m_mtlName;
    }

    public RawImage getMtlRawData() {
        return m_mtlRawData;
    }

    public void setMtlImgData(RawImage rawImage) {
        m_mtlRawData = rawImage;
    }

    public void asCubeTex(boolean cube) {
        m_asCubeTex = cube;
    }

    public boolean isCubeTex() {
        return m_asCubeTex;
    }

    /** Drops the vertex data the engine built; the Java side keeps none. */
    public void cleanVertex() {
    }

    public void recycle() {
        m_mtlRawData = null;
    }
}
