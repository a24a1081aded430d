/*
 * Holds one download's URL, target directory and file name, plus the mutable state that Mission
 * and MissionGroup share for it: its percent weight, last progress, the group to run on completion
 * and a DownloadTask that Mission reconfigures.
 */
package download.mission;

import download.DownloadTask;

import androidx.annotation.NonNull;

import java.math.BigDecimal;

import task.BaseTask;

public class MissionEntity {
    private String fileName, savePath, url;
    private DownloadTask task;
    /**
     * Null until setPercent; Mission multiplies by it for every entity in its sums, so it must be
     * set before events arrive.
     */
    private BigDecimal percent;
    /**
     * Progress on a 0-100 scale; MissionGroup treats exactly 100 as finished.
     */
    private int progress = 0;

    private BaseTask group;

    public MissionEntity(@NonNull String url, @NonNull String savePath, @NonNull String fileName) {
        this.url = url;
        this.fileName = fileName;
        this.savePath = savePath;
    }

    public BaseTask getGroup() {
        return group;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSavePath() {
        return savePath;
    }

    public DownloadTask getTask() {
        return task;
    }

    public String getUrl() {
        return url;
    }

    public BigDecimal getPercent() {
        return percent;
    }

    public int getProgress() {
        return progress;
    }

    public void setGroup(BaseTask group) {
        this.group = group;
    }

    public void setPercent(BigDecimal percent) {
        this.percent = percent;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
