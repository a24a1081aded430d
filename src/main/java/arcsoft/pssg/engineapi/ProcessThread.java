/*
 * Runs queued RequestEntity jobs one at a time on its own thread. Producers call addData. The run
 * loop takes the oldest entry under the m_reqQueue lock, then calls processData outside the lock
 * and then postResult, with currentReq marking the job in flight. Subclasses supply the work
 * through the empty hooks processData, postResult, clearResult and destroyEntity. finish stops the
 * loop, drops pending entries and waits for the thread to end.
 */
package arcsoft.pssg.engineapi;

import android.graphics.Bitmap;

import arcsoft.aisg.dataprovider.RawImage;

import java.util.ArrayList;
import java.util.List;

import boundary.BoundaryPath;

public class ProcessThread extends Thread {

	public static class RequestEntity {
		public int		nDoAlgMask;
		public FaceInfo faceInfo;
		public long		nSplitPosY;

		public RawImage		rawImg;
		public long			timestamp;

		/**
		 * Defaults to -1, so clearQueue(-1) matches any entry whose presentationTime was never
		 * set.
		 */
		public long			presentationTime = -1;
		
		public long iTime;
		
		public boolean bFrontCamera;
		public boolean bNeedMakeup;
		public List<BoundaryPath> boundaryPathInfos;
		public Bitmap maskBM;
		public int segmentTextureId;
		public boolean effectDone;
		
		public long addTime;
	}
	
	/**
	 * Each constant sets one distinct bit, so several can be OR-ed into a single int and tested
	 * with AND.
	 */
	public static final	int AlG_REALHAIR_BIT = 0x00000001;
	public static final	int AlG_FACEPAINT3D_BIT = 0x00000010; // 00000000 00000000 00000000 00010000
	public static final	int AlG_RECORDING_BIT = 0x00000100; // 00000000 00000000 00000001 00000000
	public static final	int AlG_2DSTICKER_BIT = 0x00001000; // 00000000 00000000 00010000 00000000
	public static final	int AlG_GPU_EFFECT_BIT = 0x00010000;
	
	public static final	int AlG_ONLYFDOL_BIT = 0x80000000;

	/**
	 * Set by run to the entry taken from the queue and reset to null after postResult; inTaskQueue
	 * counts it as still queued while it is being processed.
	 */
	RequestEntity currentReq;
	
	
	private final List<RequestEntity> m_reqQueue = new ArrayList<RequestEntity>();
	
	private volatile boolean mStop = false;
	
	public void addData(RequestEntity reqEntity) {
		synchronized (m_reqQueue) {
			m_reqQueue.add(reqEntity);

			m_reqQueue.notifyAll();
		}
	}
	
	protected void clearResult(RequestEntity reqEntity) {
	}
	
	public	void clearQueue(long presentationTime) {
		synchronized (m_reqQueue) {

			RequestEntity reqTmp = null;
			// Linear search for the first entry with a matching presentationTime; reqTmp is nulled
			// on each miss, so after the loop it is non-null only on a hit, and at most one entry
			// is removed.
			for (int i = 0; i < m_reqQueue.size(); i++) {

				reqTmp = m_reqQueue.get(i);

				if (reqTmp.presentationTime == presentationTime) {
					break;
				}

				reqTmp = null;
			}

			if (reqTmp != null) {
				m_reqQueue.remove(reqTmp);
				clearResult(reqTmp);
			}

			m_reqQueue.notifyAll();
		}
	}
	
	public	void clearQueue() {
		synchronized (m_reqQueue) {
			while (m_reqQueue.size() > 0) {
				RequestEntity reqEntity = m_reqQueue.remove(0);
				
				clearResult(reqEntity);
			}
			
			m_reqQueue.notifyAll();
		}
	}
	
	protected void destroyEntity(RequestEntity reqEntity) {
		
	}
	
	public void finish() {
		synchronized (m_reqQueue) {
			mStop = true;
			
			// Pending entries go through destroyEntity rather than clearResult, and mStop is set
			// under the lock so that run, once woken, sees it and returns.
			while (m_reqQueue.size() > 0) {
				RequestEntity reqEntity = m_reqQueue.remove(0);
				
				destroyEntity(reqEntity);
			}
			m_reqQueue.notifyAll();
		}

		try {
			join();
		} catch (InterruptedException e) {
		}
	}
	
	final int getQueueSize() {
		return m_reqQueue.size();
	}

	public boolean inTaskQueue(RequestEntity reqEntity) {
		
		synchronized (m_reqQueue) {
			
			if (currentReq != null && reqEntity == currentReq) {
				return true;
			}
			
			for (RequestEntity reqTmp : m_reqQueue) {
				if (reqEntity == reqTmp) {
					return true;
				}
			}
			
			return false;
		}
	}

	protected void postResult(RequestEntity reqEntity) {
	}

	protected void processData(RequestEntity reqEntity) {
	}
	
	@Override
	public void run() {
		while (mStop == false) {
			RequestEntity reqEntity;
			synchronized (m_reqQueue) {
				// On an empty queue, wait until addData, a clear or finish calls notifyAll, then
				// loop back to recheck both mStop and the queue.
				if (m_reqQueue.isEmpty()) {
					if (mStop) {
						return;
					}
					try {
						m_reqQueue.wait();
					} catch (InterruptedException e) {
					}
					continue;
				}

				reqEntity = m_reqQueue.remove(0);
				currentReq = reqEntity;
			}

			processData(reqEntity);
			synchronized (m_reqQueue) {
				m_reqQueue.notifyAll();
			}

			// do some post
			postResult(currentReq);

			currentReq = null;
		}
	}

}
