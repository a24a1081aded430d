package app.help;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Process-wide guide queue. Its head is the guide currently on screen.
 */
public class GuideQueue implements GuideCallback {

    private static GuideQueue instance;

    public static GuideQueue getInstance() {
        if (instance == null) {
            synchronized (GuideQueue.class) {
                if (instance == null) {
                    instance = new GuideQueue();
                }
            }
        }

        return instance;
    }

    Queue<BaseGuide> queue = new LinkedList<>();

    // Drops the finished guide from the head and shows the next one,
    // skipping guides that decline to show.
    @Override
    public void onGuideFinished(BaseGuide guide) {
        BaseGuide next;
        synchronized (queue) {
            if (!queue.isEmpty() && queue.peek() == guide)
                queue.poll();


            if (!queue.isEmpty())
                next = queue.peek();
            else
                next = null;
        }

        // shouldShow runs outside the lock. Each declining guide recurses once to drop it and try
        // the one behind.
        if (next != null) {
            if (!next.shouldShow()) {
                onGuideFinished(next);
            }
        }
    }

    public void enqueue(BaseGuide guide) {
        synchronized (queue) {
            // The manager is set before shouldShow, so a guide that dismisses inside shouldShow
            // can already report back.
            guide.manager = this;
            // If the queue is empty, the guide must show now to be kept. Otherwise it waits behind
            // the head.
            if (queue.isEmpty()) {
                if (guide.shouldShow()) {
                    queue.offer(guide);
                }
            } else {
                queue.offer(guide);
            }
        }
    }
}
