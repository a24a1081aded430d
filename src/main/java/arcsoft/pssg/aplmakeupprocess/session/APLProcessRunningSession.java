package arcsoft.pssg.aplmakeupprocess.session;

/**
 * Counts the processes running for a session: enterProcess is true for the first of overlapping
 * processes, leaveProcess for the last, so begin/end are announced once.
 */
public class APLProcessRunningSession {

    private int m_runningCount;

    public synchronized boolean enterProcess() {
        m_runningCount++;
        return m_runningCount == 1;
    }

    public synchronized boolean leaveProcess() {
        if (m_runningCount == 0) {
            return false;
        }
        m_runningCount--;
        return m_runningCount == 0;
    }

    public synchronized boolean isRunning() {
        return m_runningCount > 0;
    }
}
