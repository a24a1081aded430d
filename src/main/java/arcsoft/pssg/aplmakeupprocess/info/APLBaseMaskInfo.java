/*
 * Base mask record: each instance takes a unique id from a shared atomic counter when constructed,
 * and equals compares only those ids. A done flag is set by maskReady and read by isMaskReady. The
 * defaults report clean, return no dependent chain and recycle nothing, for subclasses to
 * override.
 */
package arcsoft.pssg.aplmakeupprocess.info;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.pssg.aplmakeupprocess.APLUndoRedoMgr;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLType;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * APL base mask info
 * APL基础Mask信息
 */
public class APLBaseMaskInfo implements APLUndoRedoMgr.APLUndoActionInfo {
	/**
	 * mask id holder
	 * Mask ID 记录器
	 */
	private static final AtomicLong g_MaskId = new AtomicLong(0);

	/**
	 * mask id
	 * Mask ID
	 */
	private String m_MaskId;

	/**
	 * is mask done
	 * 是否Mask完成
	 */
	private boolean m_MaskDone;

	private APLType mAPLType;

	/**
	 * construction
	 * 初始化
	 */
	protected APLBaseMaskInfo() {
		// incrementAndGet runs before formatting, so the first instance gets counter value 1, the
		// second 2, and so on across threads.
		m_MaskId = DataStyleParser.ENStrFormat("%d.msk", g_MaskId.incrementAndGet());
	}

	/*
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(Object anObject) {
		if (anObject != null && anObject instanceof APLBaseMaskInfo) {
			APLBaseMaskInfo maskInfo = (APLBaseMaskInfo) anObject;
			return APLMakeupItem.whetherSameObject(m_MaskId, maskInfo.m_MaskId);
		}

		return false;
	}

	/*
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() {
		// Subclass recycle runs when the object is collected; any Throwable from the superclass
		// finalizer is swallowed.
		recycle();
		try {
			super.finalize();
		} catch (Throwable e) {
		}
	}

	public void recycle() {

	}

	public <T> ArrayList<T> getDependentMaskInfosLink() {
		return null;
	}

	public boolean isMaskReady() {
		return m_MaskDone;
	}

	public boolean makeClean() {
		return true;
	}

	public String maskId() {
		return m_MaskId;
	}

	public void maskReady() {
		m_MaskDone = true;
	}

	public APLType getAPLType() {
		return mAPLType;
	}

	public void setAPLType(APLType aplType) {
		mAPLType = aplType;
	}
}
