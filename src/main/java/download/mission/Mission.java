/*
 * Tracks a set of URL downloads under one tag and turns their per-URL events into one weighted
 * progress figure. createTask or createGroupTask gives each entity a percent share, stores it by
 * URL, registers the URL with DownloadCanceller under the tag, and returns a MissionGroup for the
 * caller to start. Handlers on the default EventBus receive completion, error and progress events
 * for those URLs. They update the entities and post DownloadProgress or DownloadResult for the
 * tag. Reaching a weighted total of 100, or any error for a known URL, ends in stop(), which
 * unregisters from the bus and cancels everything under the tag.
 */
package download.mission;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.SelneTix.tools.Logger;

import download.DownloadTask;
import download.TaskUrl;
import download.UrlError;
import download.UrlProgress;

import control.DownloadCanceller;

import task.BaseTask;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import events.DownloadErrorEvent;
import events.DownloadProgress;
import events.DownloadResult;

public class Mission {
    /**
     * Keyed by exact URL, so a repeated URL replaces the earlier entity. A concurrent map because
     * the subscribers run on EventBus background threads while create methods may add entries.
     */
    private final ConcurrentHashMap<String, MissionEntity> entities = new ConcurrentHashMap<>();
    private final String tag;
    private UUID uuid;
    private int threadCount = 1, bufferSize = 256;
    private boolean running = false;

    /**
     * Four significant digits for shares and weighted terms; for example 100 split three ways
     * gives 33.33.
     */
    private final MathContext mathContext = new MathContext(4);
    private final BigDecimal hundred = new BigDecimal("100.00");
    /**
     * Held only by the completion handler, so two completion events cannot interleave their
     * mark-and-sum passes; the progress handler does not take it.
     */
    private final Object lock = new Object();

    /**
     * When false, results and error events are not posted and progress events are ignored, though
     * completion and errors still call stop().
     */
    private boolean notifyOnComplete = true;

    public Mission(@NonNull String tag, int threadCount, int bufferSize) {
        this.tag = tag;
        this.threadCount = threadCount;
        this.bufferSize = bufferSize;
    }

    /**
     * Both create methods call this; the isRegistered check keeps repeated creates from registering twice.
     */
    private void registerBus() {
        running = true;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public UUID getUuid() {
        return uuid;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * The single entity's progress is scaled by percent/100 in the totals, so percent 100 maps its
     * progress one to one. Entities from earlier create calls stay in the map and count in the
     * same sum.
     */
    public MissionGroup createTask(String url, String savePath, String fileName, int percent) {
        registerBus();
        MissionEntity entity = new MissionEntity(url, savePath, fileName);
        entity.setPercent(new BigDecimal(Integer.toString(percent), mathContext));
        entities.put(url, entity);
        DownloadCanceller.getInstance().register(tag, url);

        return new MissionGroup(entity, threadCount, bufferSize);
    }

    public MissionGroup createGroupTask(List<MissionEntity> entityCollection, int percent) {

        registerBus();

        List<MissionEntity> entityCol = new ArrayList<>();

        if (entityCollection != null) {
            int size = entityCollection.size();
            if (size > 0) {
                // The whole percent is divided evenly by entity count; for example 100 over 3
                // entities gives 33.33 each.
                BigDecimal totalPercent = new BigDecimal(Float.toString(percent), mathContext);
                BigDecimal singlePercent = totalPercent.divide(new BigDecimal(Integer.toString(size)), mathContext);
                Logger.logError("multiDL-mission", "size = " + size + "总百分比 = " + percent + ", 每个百分比 = " + singlePercent);
                for (int i = 0; i < size; i++) {
                    MissionEntity entity = entityCollection.get(i);
                    // the last entity takes the remainder so that the shares add up to the total
                    if (i == (size - 1)) {
                        // With 3 entities of 33.33, i is 2, so extra is 66.66 and the last share
                        // becomes 100 - 66.66 = 33.34.
                        BigDecimal extraPercent = new BigDecimal(Integer.toString(i)).multiply(singlePercent);
                        singlePercent = totalPercent.subtract(extraPercent);
                    }

                    entity.setPercent(singlePercent);

                    entityCol.add(entity);

                    entities.put(entity.getUrl(), entity);
                    DownloadCanceller.getInstance().register(tag, entity.getUrl());

                    Logger.logError("multiDL-mission", "url = " + entity.getUrl() + ", 百分比 = " + singlePercent);
                }
            }
        }

        // A null or empty input yields a group with an empty list, whose start() enqueues nothing.
        return new MissionGroup(entityCol, threadCount, bufferSize);
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public void stop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        DownloadCanceller.getInstance().cancel(tag);
        running = false;
    }

    /**
     * New values apply to later create calls and are pushed to each stored entity that already
     * holds a DownloadTask; entities without one are skipped.
     */
    public void setThreadConfig(int threadCount, int bufferSize){
        this.threadCount = threadCount;
        this.bufferSize = bufferSize;
        if(entities!=null && !entities.isEmpty()){
            for (MissionEntity entity: entities.values()
                 ) {
                DownloadTask task = entity.getTask();
                if(task != null){
                    task.configurePolicy(threadCount, bufferSize);
                }
            }
        }
    }

    /**
     * URLs are matched case-insensitively. The matching entity is set to 100 and its group's run()
     * checks whether that whole group is done, while the lock is still held. The loop then sums
     * progress * percent / 100 over every entity. Example: two entities at 50 each, one completing
     * while the other is at 40, gives 50 + 20 = 70, posted as progress.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onReceiveCompleteEvent(TaskUrl taskUrl) {
        if (taskUrl != null && !TextUtils.isEmpty(taskUrl.url)) {
            if (entities != null && !entities.isEmpty()) {
                BigDecimal sumProgress = new BigDecimal("0");

                synchronized (lock) {
                    for (MissionEntity entity : entities.values()
                    ) {
                        if(taskUrl.url.equalsIgnoreCase(entity.getUrl())){
                            entity.setProgress(100);
                            BaseTask group = entity.getGroup();
                            if(group != null){
                                group.run();
                            }
                        }

                        // weighted progress: progress * percent / 100
                        sumProgress = sumProgress.add(new BigDecimal(Integer.toString(entity.getProgress())).multiply(entity.getPercent(), mathContext).divide(hundred, mathContext));

                        Logger.logError("multiDL-mission", "complete : sumProgress = " + sumProgress + ",entity =" + entity.getUrl() + ",entity.getProgress = " + entity.getProgress() + ",entity.getPercent = " + entity.getPercent());
                    }
                }

                // intValue truncates, so 99.99 still counts as in progress. Completion needs the
                // rounded shares to reach 100, as 33.33 + 33.33 + 33.34 do.
                int sumProgressInt = sumProgress.intValue();
                if (sumProgressInt < 100) {
                    EventBus.getDefault().post(new DownloadProgress(getUuid(), tag, sumProgressInt));
                } else {
                    if (notifyOnComplete) {
                        EventBus.getDefault().post(new DownloadResult(tag, true));
                    }
                    stop();
                }
            }
        }
    }

    /**
     * Ignores URLs this mission never stored. Any error for a stored URL fails the whole mission:
     * the failure is posted once, plus a DownloadErrorEvent when a uuid was set.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onReceiveErrorEvent(UrlError urlError) {
        if (urlError != null && !TextUtils.isEmpty(urlError.url)) {
            if (entities != null && entities.containsKey(urlError.url)) {
                if (notifyOnComplete) {
                    EventBus.getDefault().post(new DownloadResult(tag, false).withError(urlError.error));
                    if (getUuid() != null) {
                        EventBus.getDefault().post(new DownloadErrorEvent(urlError.error, getUuid(), false));
                    }
                }
                stop();
            }
        }
    }

    /**
     * Only updates and reports progress; completion is left to onReceiveCompleteEvent.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onReceiveProgressEvent(UrlProgress progress) {
        if (progress != null && !TextUtils.isEmpty(progress.url) && notifyOnComplete) {
            int currProgress = progress.progress.getValue();

            if (entities != null && !entities.isEmpty()) {
                int sumProgress = 0;

                for (MissionEntity entity : entities.values()
                ) {

                    if(progress.url.equalsIgnoreCase(entity.getUrl())){
                        entity.setProgress(currProgress);
                    }

                    // weighted progress: progress * percent / 100
                    sumProgress = sumProgress + new BigDecimal(Integer.toString(entity.getProgress())).multiply(entity.getPercent(), mathContext).divide(hundred, mathContext).intValue();
                }

                EventBus.getDefault().post(new DownloadProgress(getUuid(), tag, sumProgress));
            }
        }
    }
}
