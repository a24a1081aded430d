/*
 * Hands out ascending long ids from one lazily created shared instance; DownloadTask uses them to
 * order chunk tasks.
 */
package download;

import java.util.concurrent.atomic.AtomicLong;

public class IdGenerator {

    private static IdGenerator instance;
    private final AtomicLong counter = new AtomicLong(0);

    public static IdGenerator getInstance() {
        if (instance == null) {
            synchronized (IdGenerator.class) {
                if (instance == null) {
                    instance = new IdGenerator();
                }
            }
        }
        return instance;
    }

    public long nextId() {
        // getAndIncrement returns the old value, so the first id is 0.
        return counter.getAndIncrement();
    }

}
