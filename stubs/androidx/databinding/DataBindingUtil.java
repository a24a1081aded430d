package androidx.databinding;

/**
 * Stand-in for AndroidX data binding's DataBindingUtil (androidx.databinding:databinding-runtime, which no
 * registry here serves): holds the default binding component that the app's bindings inflate with.
 */
public class DataBindingUtil {

    private static DataBindingComponent sDefaultComponent = null;

    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }

    public static void setDefaultComponent(DataBindingComponent component) {
        sDefaultComponent = component;
    }
}
