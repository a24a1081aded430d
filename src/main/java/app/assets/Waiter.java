package app.assets;

import java.util.function.Predicate;

/**
 * Blocks the calling thread until a condition holds or a timeout passes.
 */
public final class Waiter {

    private static final long POLL_INTERVAL_MS = 5L;

    private Waiter() {
    }

    /**
     * Tests the condition (given the milliseconds waited so far) every few milliseconds until it
     * holds or timeoutMs have passed; returns whether it held.
     */
    public static boolean pollUntil(Predicate<Long> condition, long timeoutMs) {
        long start = System.currentTimeMillis();
        while (true) {
            long elapsed = System.currentTimeMillis() - start;
            if (condition.test(elapsed)) {
                return true;
            }
            if (elapsed >= timeoutMs) {
                return false;
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return condition.test(System.currentTimeMillis() - start);
            }
        }
    }
}
