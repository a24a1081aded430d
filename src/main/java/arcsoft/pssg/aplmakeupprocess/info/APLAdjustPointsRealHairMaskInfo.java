package arcsoft.pssg.aplmakeupprocess.info;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLAdjustPenType;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.MaskInfoWrap;

import java.util.ArrayList;

/**
 * 
 * Adjust Points real hair mask info
 * APL修正点真实头发Mask信息
 */
public class APLAdjustPointsRealHairMaskInfo<T extends APLRealHairMaskInfo> extends APLPaintMaskInfo {
	/**
	 * adjust points
	 * 修正点
	 */
	protected int[] m_adjustPoints;

	/**
	 * adjust pen type
	 * 修正画笔类型
	 */
	protected APLAdjustPenType m_penType;

	/**
	 * pen scale
	 * 画笔缩放系数
	 */
	protected float m_penScale;

	/**
	 * dependent real hair mask info links
	 * 依赖真实头发mask信息链
	 */
	protected ArrayList<T> m_dependentMaskInfosLink;

	/**
	 * construction
	 * 初始化
	 */
	protected APLAdjustPointsRealHairMaskInfo() {
	}

	/**
	 * 
	 * @param adjustPoints adjust points      修正点
	 * @param penType pen type                画笔类型
	 * @param penScale pen scale              画笔缩放系数
	 * @param dependentMaskInfosLink dependent real hair mask info list   依赖的真实头发mask信息链
	 * @return new APLAdjustPointsRealHairMaskInfo object  新建的 APLAdjustPointsRealHairMaskInfo 对象
	 */
	public static APLAdjustPointsRealHairMaskInfo createWith(int[] adjustPoints, APLAdjustPenType penType,
			float penScale, ArrayList<? extends APLRealHairMaskInfo> dependentMaskInfosLink) {
		APLAdjustPointsRealHairMaskInfo instance = new APLAdjustPointsRealHairMaskInfo();
		instance.m_adjustPoints = adjustPoints;
		instance.m_penType = penType;
		instance.m_penScale = penScale;

		// The chain is never null after creation. A null argument leaves it empty and trips the
		// debug assertion.
		instance.m_dependentMaskInfosLink = new ArrayList<>();
		if (dependentMaskInfosLink != null)
			instance.m_dependentMaskInfosLink.addAll(dependentMaskInfosLink);
		else
			DebugAssert.debug_NSParameterAssert(false);

		return instance;
	}

	public int[] adjustPoints() {
		return m_adjustPoints;
	}

	@Override
	public boolean makeClean() {
		// While this mask is not ready, leading entries are dropped as long as the next one is
		// ready. This leaves at the head the latest ready mask or the first undone one. For
		// example, [A ready, B ready, C undone] becomes [B, C]. Once this mask is ready, the chain
		// is released and true is returned.
		synchronized (this) {
			if (!isMaskReady()) {
				ArrayList<T> mask_list = m_dependentMaskInfosLink;
				while (mask_list != null) {
					if ((mask_list.size() > 1 && mask_list.get(1).isMaskReady()))
						mask_list.remove(0);
					else
						break;
				}

				return false;
			} else
				m_dependentMaskInfosLink = null;
		}

		return true;
	}

	@Override
	public ArrayList<T> getDependentMaskInfosLink() {
		synchronized (this) {
			ArrayList<T> result = new ArrayList<T>();
			// The result lists the remaining chain followed by this info. Once this mask is ready,
			// it holds only this info.
			if (!makeClean()) {
				if (m_dependentMaskInfosLink != null)
					result.addAll(m_dependentMaskInfosLink);
			}
			result.add((T) this);
			return result;
		}
	}

	/**
	 * get earliest undone mask info 
	 * 获取最早未完成mask信息
	 * @param ready_mask_info ready_mask_info
	 * @return get earliest undone mask info
	 * 获取最早未完成mask信息
	 */
	public T getEarliestUnDoneMaskInfo(MaskInfoWrap<T> ready_mask_info) {
		DebugAssert.debug_NSParameterAssert(ready_mask_info != null);

		synchronized (this) {
			T ready_mask_info_temp = null;
			T undone_mask_info_temp = null;

			// If the head is ready, it goes into the wrapper and the entry after it is returned,
			// or this info when the head is last. Otherwise the wrapper gets null and the head is
			// returned, or this info when the chain is empty. When this mask is ready, null is
			// returned and the wrapper is left untouched.
			if (!makeClean()) {
				ArrayList<T> mask_list = m_dependentMaskInfosLink;
				T mask_info_0 = null;
				if (mask_list.size() > 0)
					mask_info_0 = mask_list.get(0);

				if (mask_info_0 != null && mask_info_0.isMaskReady()) {
					ready_mask_info_temp = mask_info_0;
					if (mask_list.size() > 1) {
						undone_mask_info_temp = mask_list.get(1);
					} else {
						undone_mask_info_temp = (T) this;
					}
				} else {
					if (mask_info_0 != null) {
						undone_mask_info_temp = mask_info_0;
					} else {
						undone_mask_info_temp = (T) this;
					}
				}

				ready_mask_info.readyMaskInfo = ready_mask_info_temp;

				return undone_mask_info_temp;
			} else
				m_dependentMaskInfosLink = null;
		}

		return null;
	}

	public float penScale() {
		return m_penScale;
	}

	public APLAdjustPenType penType() {
		return m_penType;
	}

	@Override
	public void setMaskImageModel(RawImage mask_image_model) {
		super.setMaskImageModel(mask_image_model);

		// Trims or releases the dependency chain right after the mask image is set.
		makeClean();
	}
}
