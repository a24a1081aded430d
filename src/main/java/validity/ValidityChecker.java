package validity;

/**
 * Checks whether a content item (banner, popular tool, splash) applies now and to this user.
 * Dates are epoch milliseconds; 0 leaves that end open. User range: 0 everyone, 1 users without a
 * subscription, 2 subscribers.
 */
public final class ValidityChecker {
    public static final int RANGE_ALL = 0;
    public static final int RANGE_FREE = 1;
    public static final int RANGE_SUBSCRIBER = 2;

    private ValidityChecker() {
    }

    public static boolean isWithinDates(long start, long end) {
        long now = System.currentTimeMillis();
        return (start <= 0 || now >= start) && !isExpired(end);
    }

    public static boolean isExpired(long end) {
        return end > 0 && System.currentTimeMillis() > end;
    }

    public static boolean matchesUserRange(int userRange, boolean subscriber) {
        switch (userRange) {
            case RANGE_FREE:
                return !subscriber;
            case RANGE_SUBSCRIBER:
                return subscriber;
            default:
                return true;
        }
    }
}
