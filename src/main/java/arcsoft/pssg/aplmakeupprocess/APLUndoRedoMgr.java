package arcsoft.pssg.aplmakeupprocess;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Keeps the steps of an edit session (the first one is the base) and the current position; an
 * undo or redo moves the position and tells the delegate which steps to apply. At most maxStep
 * steps are kept after the base.
 */
public class APLUndoRedoMgr implements APLUndoRedo {

    /** One step's state. */
    public interface APLUndoActionInfo {
    }

    /** Applies the steps the manager moves to. */
    public interface APLUndoRedoDelegate {
        void resetWithCurActionInfo(APLUndoRedoMgr manager, APLUndoActionInfo baseActionInfo);

        /** actionInfo: the step now current; undoneActionInfo: the step undone; onlyBase: back at the base. */
        void undoWithCurActionInfo(APLUndoRedoMgr manager, APLUndoActionInfo actionInfo, APLUndoActionInfo undoneActionInfo, boolean onlyBase);

        /** actionInfo: the step redone, now current; previousActionInfo: the step before it. */
        void redoWithCurActionInfo(APLUndoRedoMgr manager, APLUndoActionInfo actionInfo, APLUndoActionInfo previousActionInfo, boolean onlyBase);
    }

    private final ArrayList<APLUndoActionInfo> m_actions = new ArrayList<>();
    private int m_curIndex;
    private int m_maxStep;
    private WeakReference<APLUndoRedoDelegate> m_delegate;

    private APLUndoRedoMgr() {
    }

    public static APLUndoRedoMgr createWith(APLUndoActionInfo baseActionInfo, int maxStep) {
        APLUndoRedoMgr mgr = new APLUndoRedoMgr();
        mgr.m_actions.add(baseActionInfo);
        mgr.m_maxStep = maxStep;
        return mgr;
    }

    public void setDelegate(APLUndoRedoDelegate delegate) {
        m_delegate = delegate != null ? new WeakReference<>(delegate) : null;
    }

    private APLUndoRedoDelegate delegate() {
        return m_delegate != null ? m_delegate.get() : null;
    }

    public synchronized APLUndoActionInfo getCurrentActionInfo() {
        return m_actions.isEmpty() ? null : m_actions.get(m_curIndex);
    }

    /** Adds a step after the current one, dropping the steps that could have been redone. */
    public synchronized void pushActionInfo(APLUndoActionInfo actionInfo) {
        while (m_actions.size() > m_curIndex + 1) {
            m_actions.remove(m_actions.size() - 1);
        }
        m_actions.add(actionInfo);
        if (m_maxStep > 0) {
            while (m_actions.size() - 1 > m_maxStep) {
                m_actions.remove(1);
            }
        }
        m_curIndex = m_actions.size() - 1;
    }

    @Override
    public synchronized boolean canUndo() {
        return m_curIndex > 0;
    }

    @Override
    public synchronized boolean canRedo() {
        return m_curIndex < m_actions.size() - 1;
    }

    @Override
    public synchronized boolean canReset() {
        return m_actions.size() > 1;
    }

    @Override
    public void undo() {
        APLUndoActionInfo cur;
        APLUndoActionInfo undone;
        boolean atBase;
        synchronized (this) {
            if (!canUndo()) {
                return;
            }
            undone = m_actions.get(m_curIndex);
            m_curIndex--;
            cur = m_actions.get(m_curIndex);
            atBase = m_curIndex == 0;
        }
        APLUndoRedoDelegate d = delegate();
        if (d != null) {
            d.undoWithCurActionInfo(this, cur, undone, atBase);
        }
    }

    @Override
    public void redo() {
        APLUndoActionInfo cur;
        APLUndoActionInfo previous;
        synchronized (this) {
            if (!canRedo()) {
                return;
            }
            previous = m_actions.get(m_curIndex);
            m_curIndex++;
            cur = m_actions.get(m_curIndex);
        }
        APLUndoRedoDelegate d = delegate();
        if (d != null) {
            d.redoWithCurActionInfo(this, cur, previous, false);
        }
    }

    @Override
    public void reset() {
        APLUndoActionInfo base;
        synchronized (this) {
            if (m_actions.isEmpty()) {
                return;
            }
            base = m_actions.get(0);
            m_actions.subList(1, m_actions.size()).clear();
            m_curIndex = 0;
        }
        APLUndoRedoDelegate d = delegate();
        if (d != null) {
            d.resetWithCurActionInfo(this, base);
        }
    }

    /** Drops every step and the delegate. */
    public synchronized void clearAllRef() {
        m_actions.clear();
        m_curIndex = 0;
        m_delegate = null;
    }
}
