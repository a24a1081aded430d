package subscriber;

/**
 * Hands a subscriber's events and session reports on, each as JSON with the time it was made.
 */
public interface EventPublisher {
    void publishEvent(String eventJson, long timestamp);

    void publishReport(String reportJson, long timestamp);
}
