package arcsoft.pssg.engineapi;

import android.content.Context;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UserData;

import java.util.ArrayList;

/**
 * A face tracker for live frames: init with its model data, then process each frame into a FaceInfo.
 */
public interface APLLiveFaceTracking {

    boolean init(int nDbgMode, Context context, UserData userData);

    void uninit();

    boolean process(RawImage imgRaw, FaceInfo faceInfo);

    void setSelectedPerson(ArrayList<APLPerson> arSelectedPerson);
}
