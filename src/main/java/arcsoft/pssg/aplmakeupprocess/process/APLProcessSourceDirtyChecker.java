package arcsoft.pssg.aplmakeupprocess.process;

import arcsoft.pssg.aplmakeupprocess.info.APLChangeVersion;

/**
 * Tells a running process whether its source changed since it started: it keeps the change
 * version it was started for and compares it with the live one.
 */
public class APLProcessSourceDirtyChecker {

    private APLChangeVersion m_liveVersion;
    private APLChangeVersion m_doVersion;
    private APLChangeVersion m_dispVersion;
    private boolean m_checkAtBeginning;

    private APLProcessSourceDirtyChecker() {
    }

    public static APLProcessSourceDirtyChecker createWith(APLChangeVersion dirtyChangeVersion, APLChangeVersion dispResultChangeVersion) {
        APLProcessSourceDirtyChecker checker = new APLProcessSourceDirtyChecker();
        checker.m_liveVersion = dirtyChangeVersion;
        checker.m_doVersion = dirtyChangeVersion != null ? dirtyChangeVersion.copy() : new APLChangeVersion();
        checker.m_dispVersion = dispResultChangeVersion;
        return checker;
    }

    /** The version this process works for. */
    public APLChangeVersion getCurDoVersion() {
        return m_doVersion;
    }

    /** Also report dirty when the displayed result is already newer at the start. */
    public void setCheckAtProccessBeginning(boolean check) {
        m_checkAtBeginning = check;
    }

    public boolean isDirty() {
        if (m_liveVersion != null && (m_liveVersion.curVersion() != m_doVersion.curVersion() || m_liveVersion.isDeprecated())) {
            return true;
        }
        return m_checkAtBeginning && m_dispVersion != null && m_dispVersion.curVersion() > m_doVersion.curVersion();
    }
}
