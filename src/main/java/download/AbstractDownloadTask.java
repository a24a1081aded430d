/*
 * Orders download tasks by priority, then by a sequence value, and holds the thread-count policy
 * each task runs under. The policy is created on first use: getPolicy fills in defaults, and
 * configurePolicy fills in the given bounds.
 */
package download;

import model.DownloadConfig;

import androidx.annotation.NonNull;

public class AbstractDownloadTask implements Comparable<AbstractDownloadTask> {
    private DownloadConfig policy;
    private long order;

    protected AbstractDownloadTask(DownloadConfig policy) {
        this(policy, -1);
    }

    protected AbstractDownloadTask(DownloadConfig policy, long order) {
        this.policy = policy;
        this.order = order;
    }

    /**
     * Higher priority sorts first: priorities 5 and 3 give 3 - 5 = -2, so this task comes before
     * the other. At equal priority, orders 7 and 2 give Long.compare(2, 7) = -1, so the task with
     * order 7 comes first.
     */
    @Override
    public int compareTo(@NonNull AbstractDownloadTask another) {
        int priority = this.getPolicy().getPriority();
        int otherPriority = another.getPolicy().getPriority();
        long order = this.getOrder();
        long otherOrder = another.getOrder();

        if (priority == otherPriority) {
            // Equal priority: the larger order comes first.
            return Long.compare(otherOrder, order);
        }

        // Higher priority comes first.
        return otherPriority - priority;
    }

    public DownloadConfig getPolicy() {
        if (this.policy == null) this.policy = new DownloadConfig(1, 256);
        return this.policy;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    /**
     * An existing policy is changed in place rather than replaced, so anything holding that policy
     * sees the new bounds.
     */
    public void configurePolicy(int minThreads, int maxThreads) {
        if (this.policy == null) {
            this.policy = new DownloadConfig(minThreads, maxThreads);
        } else {
            this.policy.setMinThreads(minThreads);
            this.policy.setMaxThreads(maxThreads);
        }
    }
}
