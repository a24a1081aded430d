/*
 * Groups the source image, its size, the list of faces and the index of the face being edited.
 * createWith copies the face list, and each clone method builds a new list in which only the
 * current face's entry is replaced, so earlier objects keep their own faces. An out-of-range
 * current index makes the current-face getters return null and makes the clone methods return an
 * unchanged copy.
 */
package arcsoft.pssg.aplmakeupprocess.process;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;
import arcsoft.pssg.aplmakeupprocess.APLRealHairFaceInfo;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.CGSize;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceMakeupInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLPaintFaceInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;

import java.util.ArrayList;

/**
 * Everything one photo process works on: the source image, its size, every face with its makeup
 * and which face is being edited. Immutable; the clone methods return changed copies.
 */
public class APLProcessParamInfo {

    private RawImage m_sourceReferImage;
    private CGSize m_srcImageSize;
    private ArrayList<APLProcessFaceParamInfo> m_faceParamInfos;
    private int m_curFaceIndex;

    private APLProcessParamInfo() {
    }

    public static APLProcessParamInfo createWith(RawImage sourceReferImage, CGSize srcImageSize,
                                                 ArrayList<APLProcessFaceParamInfo> faceParamInfos, int curFaceIndex) {
        APLProcessParamInfo info = new APLProcessParamInfo();
        info.m_sourceReferImage = sourceReferImage;
        info.m_srcImageSize = srcImageSize;
        // A null list becomes an empty one, so getCurFaceParamInfo and the loop below can call
        // size and iterate without a null check.
        info.m_faceParamInfos = faceParamInfos != null ? new ArrayList<>(faceParamInfos) : new ArrayList<>();
        info.m_curFaceIndex = curFaceIndex;
        return info;
    }

    public RawImage sourceReferImageModel() {
        return m_sourceReferImage;
    }

    public CGSize srcImageSize() {
        return m_srcImageSize;
    }

    public ArrayList<APLProcessFaceParamInfo> faceParamInfos() {
        return m_faceParamInfos;
    }

    public int curFaceIndex() {
        return m_curFaceIndex;
    }

    public APLProcessFaceParamInfo getCurFaceParamInfo() {
        // Range check: with 3 faces, an index of 3 or -1 gives null instead of throwing.
        return (m_curFaceIndex >= 0 && m_curFaceIndex < m_faceParamInfos.size()) ? m_faceParamInfos.get(m_curFaceIndex) : null;
    }

    public APLFaceMakeupInfo getCurFaceMakeupInfo() {
        APLProcessFaceParamInfo face = getCurFaceParamInfo();
        return face != null ? face.faceMakeupInfo() : null;
    }

    private APLProcessParamInfo cloneWithCurFaceMakeupInfo(APLFaceMakeupInfo faceMakeupInfo) {
        ArrayList<APLProcessFaceParamInfo> faces = new ArrayList<>(m_faceParamInfos);
        APLProcessFaceParamInfo cur = getCurFaceParamInfo();
        // When there is no current face or the new makeup is null, the copy keeps every face as it
        // was.
        if (cur != null && faceMakeupInfo != null) {
            faces.set(m_curFaceIndex, cur.cloneWithFaceMakeupInfo(faceMakeupInfo));
        }
        // Goes through createWith, which copies the already copied list once more.
        return createWith(m_sourceReferImage, m_srcImageSize, faces, m_curFaceIndex);
    }

    public APLProcessParamInfo cloneWithReplaceCurFaceMakeupItem(APLMakeupItem makeupItem, APLMakeupItemType itemType) {
        APLFaceMakeupInfo cur = getCurFaceMakeupInfo();
        // Builds the current face's makeup with the item of itemType updated, then swaps it in,
        // and every other face keeps its makeup.
        return cloneWithCurFaceMakeupInfo(cur != null ? cur.cloneWithUpdateMakeupItem(makeupItem, itemType) : null);
    }

    /** Only the current face, keeping only its real hair item. */
    public APLProcessParamInfo cloneWithOnlyReserveCurFaceRealHairParamItem() {
        APLFaceMakeupInfo cur = getCurFaceMakeupInfo();
        return cloneWithCurFaceMakeupInfo(cur != null ? cur.cloneWithOnlyReserveRealHairParamItem() : null);
    }

    public APLRealHairFaceInfo createRealHairFaceInfoWithFaceIndex(int faceIndex) {
        ArrayList<APLFaceModel> models = new ArrayList<>();
        ArrayList<APLFaceOutline> outlines = new ArrayList<>();
        // The two lists stay aligned by position: entry i of models and of outlines comes from
        // face i, with a null outline where a face has no makeup info, so faceIndex selects the
        // same face in both.
        for (APLProcessFaceParamInfo face : m_faceParamInfos) {
            models.add(face.faceModel());
            outlines.add(face.faceMakeupInfo() != null ? face.faceMakeupInfo().faceOutline() : null);
        }
        return new APLRealHairFaceInfo(models, outlines, faceIndex);
    }

    public APLRealHairFaceInfo createRealHairFaceInfo() {
        return createRealHairFaceInfoWithFaceIndex(m_curFaceIndex);
    }

    public APLPaintFaceInfo createPaintFaceInfo() {
        APLProcessFaceParamInfo cur = getCurFaceParamInfo();
        // Null when there is no current face or it has no makeup info, because the outline is read
        // from that info.
        if (cur == null || cur.faceMakeupInfo() == null) {
            return null;
        }
        return APLPaintFaceInfo.createWith(cur.faceModel(), cur.faceMakeupInfo().faceOutline());
    }
}
