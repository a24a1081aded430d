package arcsoft.pssg.aplmakeupprocess;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A worker thread that processes queued data one by one with its listener and posts each result
 * back to the main thread.
 */
public class ProcessThread extends Thread {

    /** Works on one item on the worker thread, then gets it back on the main thread. */
    public abstract static class ProcessListener {
        public abstract void processData(Object data);

        public abstract void postResult(Object data);
    }

    private final ProcessListener m_listener;
    private final LinkedBlockingQueue<Object> m_queue = new LinkedBlockingQueue<>();
    private final Handler m_mainHandler = new Handler(Looper.getMainLooper());

    public ProcessThread(ProcessListener listener) {
        super("APLProcessThread");
        m_listener = listener;
        setDaemon(true);
    }

    public void addData(Object data) {
        if (data != null) {
            m_queue.offer(data);
        }
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            final Object data;
            try {
                data = m_queue.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                m_listener.processData(data);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            m_mainHandler.post(() -> m_listener.postResult(data));
        }
    }
}
