package threadpool;

/** Order in which queued tasks of a {@link PriorityThreadPool} run: HIGH first. */
public enum TaskPriority {
    HIGH,
    NORMAL,
    LOW
}
