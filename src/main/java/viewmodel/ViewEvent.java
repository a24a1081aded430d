package viewmodel;

/**
 * One event a view model sends to its screen; action tells which (see the view model).
 */
public class ViewEvent {
    public final int action;

    public ViewEvent(int action) {
        this.action = action;
    }
}
