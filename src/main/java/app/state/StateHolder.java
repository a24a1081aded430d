/*
 * Lazily created holder for one AppState, replaced through setState. The field is package-private,
 * so only code in app.state reads it directly.
 */
package app.state;

public class StateHolder {
    private static StateHolder instance;

    AppState state;
    private StateHolder() {}

    public static StateHolder getInstance() {
        if (instance == null) {
            synchronized (StateHolder.class) {
                if (instance == null) {
                    instance = new StateHolder();
                }
            }
        }

        return instance;
    }

    public void setState(AppState state) {
        this.state = state;
    }
}
