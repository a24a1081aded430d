package arcsoft.pssg.aplmakeupprocess.info;

/**
 * A change counter: each change increases the version; a version can be marked deprecated so that
 * work started for it is dropped.
 */
public class APLChangeVersion {

    private int m_version;
    private boolean m_deprecated;

    public APLChangeVersion() {
    }

    public synchronized int curVersion() {
        return m_version;
    }

    public synchronized void increaseVersion() {
        m_version++;
        m_deprecated = false;
    }

    public synchronized void markDeprecated() {
        m_deprecated = true;
    }

    public synchronized boolean isDeprecated() {
        return m_deprecated;
    }

    /** Takes over the other's version (not its deprecated mark). */
    public synchronized void updateChangeVersion(APLChangeVersion other) {
        if (other != null) {
            m_version = other.curVersion();
        }
    }

    public synchronized APLChangeVersion copy() {
        APLChangeVersion version = new APLChangeVersion();
        version.m_version = m_version;
        version.m_deprecated = m_deprecated;
        return version;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof APLChangeVersion && ((APLChangeVersion) o).curVersion() == curVersion();
    }

    @Override
    public int hashCode() {
        return curVersion();
    }
}
