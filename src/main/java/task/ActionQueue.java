package task;

import java.util.ArrayList;
import java.util.List;

/**
 * Tasks posted from any thread and run later, in order, by the thread that owns the queue (e.g. a
 * GL thread before it draws).
 */
public class ActionQueue {

    private final List<Runnable> m_pending = new ArrayList<>();

    public void post(Runnable action) {
        if (action == null) {
            return;
        }
        synchronized (m_pending) {
            m_pending.add(action);
        }
    }

    /** Runs the tasks posted so far; tasks they post run on the next flush. */
    public void flush() {
        List<Runnable> actions;
        synchronized (m_pending) {
            if (m_pending.isEmpty()) {
                return;
            }
            actions = new ArrayList<>(m_pending);
            m_pending.clear();
        }
        for (Runnable action : actions) {
            action.run();
        }
    }
}
