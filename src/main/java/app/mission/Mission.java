/*
 * A concrete mission that adds download error details; its constructor fills the error, UUID and
 * completion flag through public setters.
 */
package app.mission;

import java.util.UUID;

import model.DownloadError;

public class Mission extends BaseMission {

    private DownloadError errorInfo;

    public Mission(DownloadError errorInfo, UUID uuid, boolean completed) {
        setErrorInfo(errorInfo);
        setUuid(uuid);
        setCompleted(completed);
    }

    public void setErrorInfo(DownloadError errorInfo) {
        this.errorInfo = errorInfo;
    }
}
