/*
 * Lip-line edit record holding lip, transition and thick intensities plus a line type. It is built
 * only through createWith and changed through the update setters, which store values without range
 * checks.
 */
package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

public class APLMakeupOperationRecordLipline extends APLMakeupOperationRecord {
    private  int lipIntensity;
    private int transitionIntensity;
    private int thickIntensity;
    private APLItemsEditSessionInterface.APLLiplineType  lipType ;

    /**
     * Defaults: lip intensity 30, transition 60, thick 0, curved line type.
     */
    private APLMakeupOperationRecordLipline(){
        this.lipIntensity = 30;
        this.thickIntensity = 0;
        this.transitionIntensity = 60;
        this.lipType = APLItemsEditSessionInterface.APLLiplineType.APLLipLineTypeCurve;
    }

    //factory method
    public static APLMakeupOperationRecordLipline createWith(APLMakeupItemType itemType, APLMakeupOperationRecordType typ){
        // The caller supplies the record kind; the record set passes
        // APLMakeupOperationRecordType_Lipline.
        APLMakeupOperationRecordLipline lipline = new APLMakeupOperationRecordLipline();
        lipline.baseInitWith(itemType, typ);
        return lipline;
    }

    public int getLipIntensity()
    {
        return lipIntensity;
    }

    public APLItemsEditSessionInterface.APLLiplineType getLipType()
    {
        return lipType;
    }

    public int getThickIntensity()
    {
        return thickIntensity;
    }

    public int getTransitionIntensity()
    {
        return transitionIntensity;
    }

    /**
     * Setters replace values in place; the record set hands out the same cached record for an item
     * type, so every later lookup sees these changes.
     */
    public void updateLipIntensity(int val)
    {
        this.lipIntensity = val;
    }

    public void updateLiptype(APLItemsEditSessionInterface.APLLiplineType val)
    {
        this.lipType = val;
    }

    public void updateThickIntensity(int val)
    {
        this.thickIntensity = val;
    }

    public void updatetransitionIntensity(int val)
    {
        this.transitionIntensity = val;
    }
}
