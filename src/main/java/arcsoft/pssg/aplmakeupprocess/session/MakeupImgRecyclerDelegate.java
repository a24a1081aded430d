package arcsoft.pssg.aplmakeupprocess.session;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;

/**
 * The photo session's image reuse: result images handed back, the recycler for new processes and
 * the final result of an image.
 */
public interface MakeupImgRecyclerDelegate {
    void recycleImage(RawImage image);

    RecycleRawImgMgr getImgRecyclerProvider();

    RawImage getPerfectResult(RawImage image);
}
