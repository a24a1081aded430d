package model;

/**
 * State of a download task: 1 initial, 4 preparing, 6 chunks ready, 7 blocked, 8 downloading,
 * 9 complete, 11 error.
 */
public class DownloadState {
    private volatile int state;

    public DownloadState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
