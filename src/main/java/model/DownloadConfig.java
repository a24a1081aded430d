/*
 * Holds the settings of one download task as plain mutable fields, set through the constructor and
 * setters.
 */
package model;

/**
 * Settings of one download task: thread bounds and its queue priority (higher runs first).
 */
public class DownloadConfig {
    private int minThreads;
    private int maxThreads;
    /**
     * Starts at 0 when setPriority is never called, since the constructor sets only the thread
     * bounds.
     */
    private int priority;

    public DownloadConfig(int minThreads, int maxThreads) {
        this.minThreads = minThreads;
        this.maxThreads = maxThreads;
    }

    public int getMinThreads() {
        return minThreads;
    }

    public void setMinThreads(int minThreads) {
        this.minThreads = minThreads;
    }

    public int getMaxThreads() {
        return maxThreads;
    }

    public void setMaxThreads(int maxThreads) {
        this.maxThreads = maxThreads;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
