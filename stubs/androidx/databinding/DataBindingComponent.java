package androidx.databinding;

/**
 * Stand-in for AndroidX data binding's DataBindingComponent (androidx.databinding:databinding-runtime, which no
 * registry here serves): the component a binding is created with; the app's bindings only pass it on.
 */
public interface DataBindingComponent {
}
