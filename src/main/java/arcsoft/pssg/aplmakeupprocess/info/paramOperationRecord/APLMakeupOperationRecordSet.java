/*
 * Caches one edit record per makeup item type in a SparseArray keyed by the enum ordinal.
 * getOperationRecordByItemType returns the cached record, or asks APLMakeupParamFactory for the
 * item's format type, builds the matching subclass and caches it. clear drops all records, so the
 * next lookup creates fresh ones with their default values.
 */
package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import android.util.SparseArray;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

public class APLMakeupOperationRecordSet {
    /**
     * Key is the APLMakeupItemType ordinal, so there is at most one record per item type.
     */
    private SparseArray<APLMakeupOperationRecord> m_dictOperationRecords = new SparseArray<>();

    // 清空密表
    public void  clear(){
        // The field is set at declaration and never reassigned here; after clearing, edits made on
        // the dropped records no longer reach later lookups.
        if (m_dictOperationRecords != null){
            m_dictOperationRecords.clear();
        }
    }

     // 根据密表，获取已经缓存的 记录体
     // 如果没有 ，则新建，然后 put
     public APLMakeupOperationRecord getOperationRecordByItemType(APLMakeupItemType typ){
         // A null typ throws here at ordinal().
         APLMakeupOperationRecord opeRecord = m_dictOperationRecords.get(typ.ordinal());
         if (opeRecord == null){
             // create 工厂
             switch (APLMakeupParamFactory.getItemFormatTypeByItemType(typ)){
                 //获取的类型时单色，则用APLMakeupOperationRecordIntensity
                 case  APLMakeupItemFormatType_Color:
                 // Color and Lip formats share one branch: Foundation gets its own record class,
                 // and every other type gets an intensity record.
                 case APLMakeupItemFormatType_Lip:
                     //遮瑕特殊处理
                     if(typ == APLMakeupItemType.APLMakeupItemType_Foundation)
                     {
                         opeRecord = APLFoundationOperationRecord.createWith(typ);
                     }
                     else
                     {
                         opeRecord = APLMakeupOperationRecordIntensity.createWith(typ);
                     }

                     break;

                 case  APLMakeupItemFormatType_TemplateMultiColor: {
                     opeRecord = APLMakeupOperationRecordTemplateMultiColor.createWith(typ);
                     break;
                 }

                 // Template-intensity items reuse the same intensity record class as plain color
                 // items.
                 case  APLMakeupItemFormatType_TemplateIntensity: {
                     opeRecord = APLMakeupOperationRecordIntensity.createWith(typ);
                     break;
                 }

                 case  APLMakeupItemFormatType_TemplateColor: {
                     opeRecord = APLMakeupOperationRecordColor.createWith(typ);
                     break;
                 }

                 case  APLMakeupItemFormatType_TwiceTemplateColor: {
                     opeRecord = APLMakeupOperationRecordTwiceTemplateColor.createWith(typ);
                     break;
                 }

                 case  APLMakeupItemFormatType_TemplateColorTwoIntensity: {
                     opeRecord= APLMakeupOperationRecordColorTwoIntensity.createWith(typ, APLMakeupOperationRecord.APLMakeupOperationRecordType.APLMakeupOperationRecordType_TemplateColorTwoIntensity);
                     break;
                 }

                 // Unlike the other branches, the hair factory is given neither the item type nor
                 // the record kind.
                 case  APLMakeupItemFormatType_Hair: {
                     opeRecord= APLMakeupOperationRecordHair.createWith() ;
                     break;
                 }

                 case APLMakeupItemFormatType_TwiceMultiTemplateColor:
                 {
                     opeRecord = APLOpeRecordTwiceMultiTemplateColor.createWith(typ);
                     break;
                 }

                 case APLMakeupItemFormatType_Lipline:
                 {
                     opeRecord = APLMakeupOperationRecordLipline.createWith(typ,APLMakeupOperationRecord.APLMakeupOperationRecordType.APLMakeupOperationRecordType_Lipline);
                     break;
                 }

                 case APLMakeupItemFormatType_TwiceTemplateMultiColor:
                 {
                     opeRecord = APLOpeRecordTwiceTemplateMultiColor.createWith(typ);
                     break;
                 }

                 // Formats not listed above yield a record only for LipstickUnion and
                 // GlitterUpLow; any other type leaves opeRecord null.
                 default: {
                     // 处理唇膏照片小心机
                     if(typ == APLMakeupItemType.APLMakeupItemType_LipstickUnion)
                     {
                         opeRecord = APLMakeupOperationRecordLipstickUnion.createWith();
                     }else if(typ == APLMakeupItemType.APLMakeupItemType_GlitterUpLow){
                         // 亮粉上下眼影创建operationRecord
                         opeRecord = APLOpeRecordGlitterUpLow.createWith();
                     }
                 }
                 break;
             }
             // Null results are not cached, so an unsupported type goes through the factory again
             // on each call and the caller gets null each time.
             if (opeRecord != null){
                 m_dictOperationRecords.put(typ.ordinal(), opeRecord);
             }
         }

         return opeRecord;
     }

}
