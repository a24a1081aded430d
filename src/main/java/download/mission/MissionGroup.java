/*
 * Batches entities so that their downloads start together and their completion is detected
 * together. start() links each entity back to this group and queues its download with
 * DownloadDispatcher using the group's thread and buffer settings. Mission calls run() whenever
 * one of the URLs completes. run() finishes only when every entity is at 100; it then clears the
 * list and calls onAllComplete.
 */
package download.mission;

import dispatch.DownloadDispatcher;

import com.SelneTix.tools.Logger;

import task.BaseTask;

import java.util.ArrayList;
import java.util.List;

public class MissionGroup extends BaseTask{

    public List<MissionEntity> entities = new ArrayList<>();

    private int threadCount = 1, bufferSize = 256;

    public MissionGroup(MissionEntity missionEntity, int threadCount, int bufferSize) {
        entities.add(missionEntity);

        this.threadCount = threadCount;
        this.bufferSize = bufferSize;
    }

    /**
     * Keeps the given list itself, not a copy; clearing in run() empties the caller's list too.
     */
    public MissionGroup(List<MissionEntity> entities, int threadCount, int bufferSize) {
        this.entities = entities;

        this.threadCount = threadCount;
        this.bufferSize = bufferSize;
    }

    @Override
    public void run() {
        super.run();

        if(entities != null && entities.size() > 0){
            for (MissionEntity entity: entities
                 ) {
                // Stops at the first unfinished entity, so a group of three fires only on the
                // completion event that brings the last one to 100.
                if(entity.getProgress() != 100){
                    Logger.logError("multiDL-mission", "url = " + entity.getUrl() + ", uncomplete");
                    return;
                }else{
                    Logger.logError("multiDL-mission", "url = " + entity.getUrl() + ", complete");
                }
            }

            Logger.logError("multiDL-mission", "all compete!!");
            // Clearing makes later run() calls see an empty list and return, so onAllComplete is
            // reached once for this set of entities.
            entities.clear();

            onAllComplete();
        }else{
            return;
        }
    }

    public void start() {
        if(entities != null && entities.size() > 0) {
            for (MissionEntity entity : entities
            ) {
                // Linking happens before the download is queued, so the completion handler can
                // find this group through entity.getGroup() when the event arrives.
                entity.setGroup(this);
                String url = entity.getUrl();
                String fileName = entity.getFileName();
                String savePath = entity.getSavePath();
                DownloadDispatcher.getInstance().enqueue(url, fileName, savePath, threadCount, bufferSize);
            }
        }
    }

    private void onAllComplete(){

    }
}
