package app.event;

/**
 * Posted on the default EventBus when home content changed: type 1 banners, 2 popular tools,
 * 3 splashes.
 */
public class ContentUpdatedEvent {
    public final int type;

    public ContentUpdatedEvent(int type) {
        this.type = type;
    }
}
