package arcsoft.pssg.aplmakeupprocess.api;

/**
 * A callback that takes one value.
 */
public interface APLConsumer<T> {

    void accept(T t);

    /** Calls the consumer with the value when there is a consumer. */
    static <T> void consumerCheck(APLConsumer<T> consumer, T value) {
        if (consumer != null) {
            consumer.accept(value);
        }
    }
}
