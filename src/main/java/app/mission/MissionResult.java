/*
 * Outcome of a mission: a message, a success flag, and an optional error attached through a
 * chainable setError.
 */
package app.mission;

import model.DownloadError;

public class MissionResult {

    public String message;
    public boolean success;
    public DownloadError error;

    public MissionResult(String message, boolean success) {
        this.message = message;
        this.success = success;
    }

    public MissionResult setError(DownloadError error) {
        this.error = error;
        return this;
    }

    @Override
    public String toString() {

        // success takes priority over any error. For example, code 5 with message "x" gives
        // "errorCode : 5errorMsg :x".
        return success ? "this mission has completed success!!" : error == null ? "this mission failed, but not set error!!" : "errorCode : " + error.getCode() + "errorMsg :" + error.getMessage();
    }
}
