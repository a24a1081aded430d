/*
 * Wraps the components a Firebase registrar returns so that each named component's factory runs
 * inside a trace section carrying its name. processRegistrar walks the registrar's components in
 * order. It swaps the factory of each named one for a lambda that calls traceCall, and passes
 * unnamed ones through unchanged.
 */
package app.registry2;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.tracing.FirebaseTrace;

import java.util.ArrayList;
import java.util.List;

public class ComponentRegistrarWrapper implements ComponentRegistrarProcessor {
    // Runs the original factory inside a named trace section
    private static Object traceCall(String name, Component component, ComponentContainer container) {
        // popTrace sits in finally so the trace stack stays balanced even when the factory throws.
        try {
            FirebaseTrace.pushTrace(name);
            return component.getFactory().create(container);
        } finally {
            FirebaseTrace.popTrace();
        }
    }

    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar componentRegistrar) {
        ArrayList arrayList = new ArrayList();
        for (Component<?> component : componentRegistrar.getComponents()) {
            String name = component.getName();
            if (name != null) {
                // The loop variable is reassigned below, so the lambda captures this separate,
                // effectively final copy of the original component.
                Component original = component;
                component = original.withFactory(container -> traceCall(name, original, container));
            }
            arrayList.add(component);
        }
        return arrayList;
    }
}
