/*
 * Snapshot of a photo's faces for the real hair engine: the constructor copies the model and
 * outline lists into new lists, null becoming empty, and equals compares the index and both lists
 * element by element.
 */
package arcsoft.pssg.aplmakeupprocess;

import java.util.ArrayList;

/**
 * The faces of a photo for the real hair engine: models, outlines and which face is edited.
 */
public class APLRealHairFaceInfo {

    private final ArrayList<APLFaceModel> m_faceModels;
    private final ArrayList<APLFaceOutline> m_faceOutlines;
    private final int m_curFaceIndex;

    public APLRealHairFaceInfo(ArrayList<APLFaceModel> faceModels, ArrayList<APLFaceOutline> faceOutlines, int curFaceIndex) {
        m_faceModels = faceModels != null ? new ArrayList<>(faceModels) : new ArrayList<>();
        m_faceOutlines = faceOutlines != null ? new ArrayList<>(faceOutlines) : new ArrayList<>();
        // The index is stored unchecked; nothing compares it with the list sizes.
        m_curFaceIndex = curFaceIndex;
    }

    public ArrayList<APLFaceModel> faceModels() {
        return m_faceModels;
    }

    public ArrayList<APLFaceOutline> faceOutlines() {
        return m_faceOutlines;
    }

    public int curFaceIndex() {
        return m_curFaceIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof APLRealHairFaceInfo)) {
            return false;
        }
        APLRealHairFaceInfo other = (APLRealHairFaceInfo) o;
        return m_curFaceIndex == other.m_curFaceIndex && m_faceModels.equals(other.m_faceModels)
                && m_faceOutlines.equals(other.m_faceOutlines);
    }

    @Override
    public int hashCode() {
        // Hashes only the index and the model count, which equal infos always share, so equal
        // infos hash alike; e.g. index 1 with 3 models gives 34.
        return m_curFaceIndex * 31 + m_faceModels.size();
    }
}
