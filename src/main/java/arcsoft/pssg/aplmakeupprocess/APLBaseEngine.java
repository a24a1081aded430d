package arcsoft.pssg.aplmakeupprocess;

/**
 * A reference-counted engine: created with one reference, freed (cleanMemory) when the last
 * reference is released.
 */
public abstract class APLBaseEngine {

    protected int m_refCount;

    /** Frees the engine's resources. */
    protected abstract void cleanMemory();

    public synchronized void retainRef() {
        m_refCount++;
    }

    public synchronized void releaseRef() {
        if (m_refCount <= 0) {
            return;
        }
        m_refCount--;
        if (m_refCount == 0) {
            cleanMemory();
        }
    }
}
