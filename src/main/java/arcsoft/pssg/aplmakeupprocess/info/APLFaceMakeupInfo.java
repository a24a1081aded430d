package arcsoft.pssg.aplmakeupprocess.info;

import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupHairItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupMoleRemoveItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTwiceAccessoryItem;

/**
 * 
 * APL face makeup info
 * APL 面部化妆信息
 * 
 */
public class APLFaceMakeupInfo {
	/**
	 * face outline info
	 * 面部轮廓信息
	 */
	private APLFaceOutline m_faceOutline;

	/**
	 * style identity
	 * 样式标识信息
	 */
	private APLMakeupAppProvide.APLStyleIdentity m_styleIdentity;

	/**
	 * make up items
	 * 化妆项字典
	 */
	private MakeupItemDictionary m_dictMakeupItems;

	/**
	 * real hair mask info
	 * 真实头发mask信息
	 */
	private APLRealHairMaskInfo m_realHairMaskInfo;

	/**
	 * original real hair mask info
	 * 原始真实头发mask信息
	 */
	private APLOriginalRealHairMaskInfo m_originalRealHairMaskInfo;

	/**
	 * face paint2 real hair mask info
	 * 真实头发修容大补丁的mask信息
	 */
	private APLOriginalRealHairMaskInfo m_facePaint2RealHairMaskInfo;

	private APLFaceMakeupInfo() {
	}

	/**
	 * init with parameters
	 * 由参数初始化
	 * 
	 * @param faceOutline face outline	人脸轮廓
	 * @param styleIdentity style identity info	样式标识信息
	 * @param dictMakeupItems make up items		化妆项信息
	 * @param realHairMaskInfo real hair mask imgage   真实头发Mask信息
	 * @param originalRealHairMaskInfo original real hair mask info	原始真实头发修容小补丁mask信息
	 * @param facePaint2RealHairMaskInfo face paint2 real hair mask info 真实头发修容大补丁mask信息
	 * @return face makeup info instance	人脸化妆信息实例
	 */
	private static APLFaceMakeupInfo createWith(APLFaceOutline faceOutline, APLMakeupAppProvide.APLStyleIdentity styleIdentity,
			MakeupItemDictionary dictMakeupItems, APLRealHairMaskInfo realHairMaskInfo,
			APLOriginalRealHairMaskInfo originalRealHairMaskInfo,
			APLOriginalRealHairMaskInfo facePaint2RealHairMaskInfo) {
		// Outline, item dictionary and real-hair mask are required, and without any of them the
		// result is null. Style identity and the two original masks may be null. Construction only
		// goes through here, so every instance holds a non-null outline, dictionary and real-hair
		// mask.
		DebugAssert.debug_NSParameterAssert(faceOutline != null && dictMakeupItems != null && realHairMaskInfo != null);

		if (faceOutline != null && dictMakeupItems != null && realHairMaskInfo != null) {
			APLFaceMakeupInfo info = new APLFaceMakeupInfo();

			info.m_faceOutline = faceOutline;

			info.m_styleIdentity = styleIdentity;

			info.m_dictMakeupItems = dictMakeupItems;

			info.m_realHairMaskInfo = realHairMaskInfo;

			info.m_originalRealHairMaskInfo = originalRealHairMaskInfo;

			info.m_facePaint2RealHairMaskInfo = facePaint2RealHairMaskInfo;

			return info;
		}

		return null;
	}

	/**
	 * 
	 * @param faceOutline face outline	人脸轮廓
	 * @param styleIdentity style identity info	样式标识信息
	 * @param dictMakeupItems make up items		化妆项信息
	 * @return face makeup info instance	人脸化妆信息实例
	 */
	public static APLFaceMakeupInfo createWith(APLFaceOutline faceOutline, APLMakeupAppProvide.APLStyleIdentity styleIdentity,
			MakeupItemDictionary dictMakeupItems) {
		// The mask built with hard edge false serves as both the real-hair mask and the original
		// mask. Only the face paint2 mask is built with hard edge true.
		APLOriginalRealHairMaskInfo orig_hm_info = APLOriginalRealHairMaskInfo.initWithHardEdgeMask(false);
		APLOriginalRealHairMaskInfo orig_fp2_hm_info = APLOriginalRealHairMaskInfo.initWithHardEdgeMask(true);
		return createWith(faceOutline, styleIdentity, dictMakeupItems, orig_hm_info, orig_hm_info, orig_fp2_hm_info);
	}

	/**
	 * clone itself without any make up item
	 * 用空化妆项clone自身
	 * 
	 * @return face makeup info instance face makeup信息实例
	 */
	public APLFaceMakeupInfo cloneWithNoneMakeupParameters() {
		// Drops the style identity and every item, and starts from freshly built masks instead of
		// sharing this info's masks.
		return createWith(m_faceOutline, null, new MakeupItemDictionary());
	}

	/**
	 * clone itself keeping only the real hair item
	 * 仅保留真实头发化妆项clone自身
	 * 
	 * @return face makeup info instance face makeup信息实例
	 */
	public APLFaceMakeupInfo cloneWithOnlyReserveRealHairParamItem() {
		APLMakeupItemType hair_item_type = APLMakeupItemType.APLMakeupItemType_Hair;
		APLMakeupHairItem hair_item = (APLMakeupHairItem) getMakeupItemByItemType(hair_item_type);
		MakeupItemDictionary dictMakeupItems = new MakeupItemDictionary();
		// A wig hair item is dropped along with every other item. The masks are shared with this
		// info.
		if (hair_item != null && hair_item.hairType() == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_RealHair)
			dictMakeupItems.put(hair_item_type, hair_item);

		return createWith(m_faceOutline, m_styleIdentity, dictMakeupItems, m_realHairMaskInfo, m_originalRealHairMaskInfo,
				m_facePaint2RealHairMaskInfo);
	}

	/**
	 * clone itself with replace face outline
	 * 用指定人脸轮廓clone自身
	 * 
	 * @param faceOutline face outline  人脸轮廓
	 * @return face makeup info instance face makeup信息实例
	 */
	public APLFaceMakeupInfo cloneWithReplaceFaceOutline(APLFaceOutline faceOutline) {
		DebugAssert.debug_NSParameterAssert(faceOutline != null);

		// A null outline makes the result null.
		return createWith(faceOutline, m_styleIdentity, m_dictMakeupItems, m_realHairMaskInfo, m_originalRealHairMaskInfo, m_facePaint2RealHairMaskInfo);
	}

	/**
	 * clone itself with replace real hair mask info
	 * 用真实头发修容遮罩信息替换当前的信息
	 */
	public APLFaceMakeupInfo cloneWithReplaceRealHairMaskInfo(APLRealHairMaskInfo realHairMaskInfo) {
		DebugAssert.debug_NSParameterAssert(realHairMaskInfo != null);

		// Only the real-hair mask is replaced; the original and face paint2 masks stay shared. A
		// null mask makes the result null.
		return createWith(m_faceOutline, m_styleIdentity, m_dictMakeupItems, realHairMaskInfo, m_originalRealHairMaskInfo,
				m_facePaint2RealHairMaskInfo);
	}

	/**
	 * clone itself with operable wig control points
	 * 用指定可操作的假发控制点信息clone自身
	 */
	public APLFaceMakeupInfo cloneWithReplaceWigControlPointsInfo(APLWigControlPointsInfo wigControlPointsInfo) {
		MakeupItemDictionary dictMakeupItems = new MakeupItemDictionary(m_dictMakeupItems);

		APLMakeupItemType hair_item_type = APLMakeupItemType.APLMakeupItemType_Hair;
		APLMakeupHairItem old_hair_item = (APLMakeupHairItem) getMakeupItemByItemType(hair_item_type);
		if (old_hair_item != null) {
			APLMakeupHairItem new_hair_item = old_hair_item.cloneWithReplaceWigControlPointsInfo(wigControlPointsInfo);
			// When the hair item yields no clone, the old one stays in the new dictionary.
			if (new_hair_item != null)
				dictMakeupItems.put(hair_item_type, new_hair_item);
		}

		return createWith(m_faceOutline, m_styleIdentity, dictMakeupItems, m_realHairMaskInfo, m_originalRealHairMaskInfo,
				m_facePaint2RealHairMaskInfo);
	}

	/**
	 * clone itself with reset wig control points color
	 * 重置假发控制点颜色clone自身
	 */
	public APLFaceMakeupInfo cloneWithResetWigCtrlPtsColor() {
		MakeupItemDictionary dictMakeupItems = new MakeupItemDictionary(m_dictMakeupItems);

		APLMakeupItemType hair_item_type = APLMakeupItemType.APLMakeupItemType_Hair;
		APLMakeupHairItem old_hair_item = (APLMakeupHairItem) getMakeupItemByItemType(hair_item_type);
		if (old_hair_item != null) {
			APLMakeupHairItem new_hair_item = old_hair_item.cloneWithResetWigCtrlPtsColor();
			if (new_hair_item != null)
				dictMakeupItems.put(hair_item_type, new_hair_item);
		}

		return createWith(m_faceOutline, m_styleIdentity, dictMakeupItems, m_realHairMaskInfo, m_originalRealHairMaskInfo,
				m_facePaint2RealHairMaskInfo);
	}

	/**
	 * clone itself with scale x/y
	 * 用x/y缩放系数clone自身
	 */
	public APLFaceMakeupInfo cloneWithScaleX(float x, float y) {
		// Only the hair, mole remove and earring items and the face outline are scaled. Other
		// items and all masks are carried over as they are.
		MakeupItemDictionary dictMakeupItems = new MakeupItemDictionary(m_dictMakeupItems);

		APLMakeupItemType hair_item_type = APLMakeupItemType.APLMakeupItemType_Hair;
		APLMakeupHairItem old_hair_item = (APLMakeupHairItem) getMakeupItemByItemType(hair_item_type);
		if (old_hair_item != null)
			dictMakeupItems.put(hair_item_type, old_hair_item.cloneWithScaleX(x, y));

		APLMakeupItemType moleremove_item_type = APLMakeupItemType.APLMakeupItemType_MoleRemove;
		APLMakeupMoleRemoveItem old_moleremove_item = (APLMakeupMoleRemoveItem) getMakeupItemByItemType(moleremove_item_type);
		if (old_moleremove_item != null)
			dictMakeupItems.put(moleremove_item_type, old_moleremove_item.cloneWithScale(x, y));

		APLMakeupItemType earring_item_type = APLMakeupItemType.APLMakeupItemType_Earring;
		APLMakeupTwiceAccessoryItem old_earring_item = (APLMakeupTwiceAccessoryItem) getMakeupItemByItemType(earring_item_type);
		if (old_earring_item != null)
			dictMakeupItems.put(earring_item_type, old_earring_item.cloneWidthScale(x, y));

		return createWith(m_faceOutline.cloneWith(x, y), m_styleIdentity, dictMakeupItems, m_realHairMaskInfo, m_originalRealHairMaskInfo,
				m_facePaint2RealHairMaskInfo);
	}

	/**
	 * clone itself with style identity
	 * 用样式标识clone自身
	 * 
	 * @param styleIdentity  style identity   样式标识信息
	 * @param dictMakeupItems make up item dictionary   整容字典
	 * @return face make up info     人脸整容信息
	 */
	public APLFaceMakeupInfo cloneWithStyleIdentity(APLMakeupAppProvide.APLStyleIdentity styleIdentity, MakeupItemDictionary dictMakeupItems) {
		return createWith(m_faceOutline, styleIdentity, dictMakeupItems, m_realHairMaskInfo, m_originalRealHairMaskInfo,
				m_facePaint2RealHairMaskInfo);
	}

	/**
	 * clone itself with new make up item
	 * 用新make up item克隆自身
	 * 
	 * @param makeupItem        make up item 	化妆项
	 * @param makeupItemType       make up item type	化妆项类型
	 * @return face make up info face make up 信息
	 */
	public APLFaceMakeupInfo cloneWithUpdateMakeupItem(APLMakeupItem makeupItem, APLMakeupItemType makeupItemType) {
		MakeupItemDictionary dictMakeupItems = new MakeupItemDictionary(m_dictMakeupItems);

		dictMakeupItems.pushAndAdjustExclusiveItem(makeupItem, makeupItemType);

		return createWith(m_faceOutline, m_styleIdentity, dictMakeupItems, m_realHairMaskInfo, m_originalRealHairMaskInfo,
				m_facePaint2RealHairMaskInfo);
	}

	/**
	 * create midResult change context by compare with another face makeup info
	 * 比较当前与 otherFaceMakeupInfo 的差异,创建 mid result change context
	 */
	public APLMidResultChangeContext createMidResultChangeContextByCompare(APLFaceMakeupInfo otherFaceMakeupInfo) {
		boolean keypts_modified = false;

		// compare face outline	比较人脸外轮廓
		boolean is_same_face_outline = m_faceOutline.equals(otherFaceMakeupInfo.faceOutline());
		boolean is_key_pts_modified = !is_same_face_outline;
		// Skin results can be kept only if the outline, skin soften, skin whiten and foundation
		// intensity all match. Each check runs only while the earlier ones passed.
		boolean is_skin_same = is_same_face_outline;

		// compare skin retouch	比较磨皮
		if (is_skin_same)
			is_skin_same = APLMakeupItem.whetherSameObject(m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_SkinSoften),
					otherFaceMakeupInfo.m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_SkinSoften));
		// compare skin whiteness  比较美白
		if (is_skin_same)
			is_skin_same = APLMakeupItem.whetherSameObject(m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_SkinWhiten),
					otherFaceMakeupInfo.m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_SkinWhiten));

		// compare foundation 比较粉底
		if (is_skin_same)
			is_skin_same = APLMakeupColorItem.whetherSameIntensity(
					(APLMakeupColorItem) m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_Foundation), (APLMakeupColorItem) otherFaceMakeupInfo.m_dictMakeupItems
							.get(APLMakeupItemType.APLMakeupItemType_Foundation));

		// compare real hair mask	比较真实假发mask
		APLMakeupItemType hair_item_type = APLMakeupItemType.APLMakeupItemType_Hair;
		APLMakeupHairItem my_hair_makeup_item = (APLMakeupHairItem) m_dictMakeupItems.get(hair_item_type);
		APLMakeupHairItem other_hair_makeup_item = (APLMakeupHairItem) otherFaceMakeupInfo.dictMakeupItems().get(hair_item_type);

		int compare_real_hair_mask = 0;
		// From here on, is_same_face_outline means the current wig preview result can be kept.
		// With the same real-hair item on both sides, a different real-hair mask drops it and
		// counts as a modification.
		if (APLMakeupItem.whetherSameObject(my_hair_makeup_item, other_hair_makeup_item)) {
			if (my_hair_makeup_item != null && my_hair_makeup_item.hairType() == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_RealHair) {
				compare_real_hair_mask = 0;

				if (!APLMakeupItem.whetherSameObject(m_realHairMaskInfo, otherFaceMakeupInfo.realHairMaskInfo())) {
					compare_real_hair_mask = 1;
					is_same_face_outline = false;
				}
			} else {
				// compare wig control points	比较假发控制点
				if (my_hair_makeup_item != null && my_hair_makeup_item.hairType() == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig) {
					// The same wig item with different control points counts as a key point change
					// but keeps the wig preview.
					if (!APLMakeupItem.whetherSameObject(my_hair_makeup_item.wigControlPointsInfo(), other_hair_makeup_item.wigControlPointsInfo()))
						keypts_modified = true;
				}
			}
		} else {
			// show wig	显示假发
			if (other_hair_makeup_item != null && other_hair_makeup_item.hairType() != APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_RealHair) {
				// With different hair items, the wig preview is kept only when the other side has
				// a hair item that is not real hair and this side has a wig. Every other hair
				// change drops it.
				if (my_hair_makeup_item == null || my_hair_makeup_item.hairType() != APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig)
					is_same_face_outline = false;
			} else
				is_same_face_outline = false;
		}

		if (is_same_face_outline) {
			// Hair was compared above, so it is removed from both copies. Any remaining item
			// difference drops the wig preview.
			MakeupItemDictionary dict_make_up_items1 = new MakeupItemDictionary(m_dictMakeupItems);
			MakeupItemDictionary dict_make_up_items2 = new MakeupItemDictionary(otherFaceMakeupInfo.dictMakeupItems());
			dict_make_up_items1.remove(hair_item_type);
			dict_make_up_items2.remove(hair_item_type);
			if (!dict_make_up_items1.equals(dict_make_up_items2))
				is_same_face_outline = false;
		}

		APLMidResultChangeContext midResultChangeContext = new APLMidResultChangeContext();

		midResultChangeContext.m_reserveSkinMidResult = is_skin_same;
		midResultChangeContext.m_reserveCurWigPrevImageMidResult = is_same_face_outline;
		// Set when the outline changed, the wig control points changed, or the real-hair mask
		// changed.
		midResultChangeContext.m_bKeyPtsOrRhMaskModified = is_key_pts_modified || keypts_modified || compare_real_hair_mask == 1;

		return midResultChangeContext;
	}

	public MakeupItemDictionary dictMakeupItems() {
		return m_dictMakeupItems;
	}

	public APLFaceOutline faceOutline() {
		return m_faceOutline;
	}

	public APLOriginalRealHairMaskInfo facePaint2RealHairMaskInfo() {
		return m_facePaint2RealHairMaskInfo;
	}

	/**
	 * filter flaw less items with skin enhance flag
	 * 用磨皮/美白标志过滤瑕疵处理
	 * 
	 * @param enableSkinEnhance   true: get skin soften and skin whiten; false: get other items.
	 * true: 磨皮/美白； false: 其它处理
	 */
	public MakeupItemDictionary filterFlawlessItemsWithSkinEnhanceFlag(boolean enableSkinEnhance) {
		MakeupItemDictionary new_dict_makeup_items;
		APLMakeupItemType flaw_less_items[] = { APLMakeupItemType.APLMakeupItemType_SkinSoften, APLMakeupItemType.APLMakeupItemType_SkinWhiten };
		// true keeps only skin soften and skin whiten. false keeps every other item except face
		// paint2, hair, freckle, beauty spot and beard. A null dictionary gives null.
		if (enableSkinEnhance && m_dictMakeupItems != null) {
			new_dict_makeup_items = new MakeupItemDictionary();
			for (APLMakeupItemType type : flaw_less_items) {
				APLMakeupItem item = m_dictMakeupItems.get(type);
				if (item != null)
					new_dict_makeup_items.put(type, item);
			}
		} else if (m_dictMakeupItems != null) {
			new_dict_makeup_items = new MakeupItemDictionary(m_dictMakeupItems);
			for (APLMakeupItemType type : flaw_less_items)
				new_dict_makeup_items.remove(type);

			APLMakeupItemType hair_items[] = { APLMakeupItemType.APLMakeupItemType_FacePaint2, APLMakeupItemType.APLMakeupItemType_Hair,
					APLMakeupItemType.APLMakeupItemType_ImgFreckle, APLMakeupItemType.APLMakeupItemType_ImgBeautySpot, APLMakeupItemType.APLMakeupItemType_Beard };
			for (APLMakeupItemType type : hair_items)
				new_dict_makeup_items.remove(type);
		} else
			new_dict_makeup_items = null;

		return new_dict_makeup_items;
	}

	/**
	 * finalize
	 * 
	 * @throws Throwable
	 */
	@Override
	protected void finalize() throws Throwable {
		// Only drops references; the masks are not recycled here.
		m_dictMakeupItems = null;
		m_faceOutline = null;
		m_realHairMaskInfo = null;
		m_originalRealHairMaskInfo = null;
		m_facePaint2RealHairMaskInfo = null;
		m_styleIdentity = null;

		super.finalize();
	}

	/**
	 * get make up item by make up item type
	 * 通过化妆项类型获取化妆项
	 * 
	 * @param undoItemType make up item type     化妆项类型
	 * @return make up item 化妆项
	 */
	public APLMakeupItem getMakeupItemByItemType(APLMakeupItemType undoItemType) {
		if (m_dictMakeupItems == null)
			return null;
		return (APLMakeupItem) m_dictMakeupItems.get(undoItemType);
	}

	/**
	 * get wig control points info
	 * 获取可操作假发控制点信息
	 */
	public APLWigControlPointsInfo getWigControlPointsInfo() {
		if (m_dictMakeupItems == null) {
			return null;
		}
		APLMakeupHairItem makeupItem = (APLMakeupHairItem) m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_Hair);
		if (makeupItem != null) {
			return makeupItem.wigControlPointsInfo();
		}
		return null;
	}

	/**
	 * whether it has already been made up
	 * 判断是否已经整容
	 * 
	 * @return madeup          是否已经整容
	 */
	public boolean isMakeuped() {
		if (m_dictMakeupItems == null)
			return false;

		// True as soon as any item has valid parameters. An empty dictionary gives false.
		for (APLMakeupItem item : m_dictMakeupItems.values()) {
			if (item.isValidParam())
				return true;
		}

		return false;
	}

	public boolean isMakeupedByCheckAllParam() {
		if (m_dictMakeupItems == null) {
			return false;
		}

		for (APLMakeupItem item : m_dictMakeupItems.values()) {
			if (item.isValidParam())
				return true;
		}

		return false;
	}

	public APLOriginalRealHairMaskInfo originalRealHairMaskInfo() {
		return m_originalRealHairMaskInfo;
	}

	public APLRealHairMaskInfo realHairMaskInfo() {
		return m_realHairMaskInfo;
	}

	public void recycle() {
		// The clone methods pass these masks on unchanged, so the objects recycled here may also
		// be held by clones made from this info. The real-hair and original masks may be the same
		// object, and then it is recycled twice.
		if (m_realHairMaskInfo != null)
			m_realHairMaskInfo.recycle();

		if (m_originalRealHairMaskInfo != null)
			m_originalRealHairMaskInfo.recycle();

		if (m_facePaint2RealHairMaskInfo != null)
			m_facePaint2RealHairMaskInfo.recycle();
	}

	public APLMakeupAppProvide.APLStyleIdentity styleIdentity() {
		return m_styleIdentity;
	}
}
