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
    private static Object traceCall(String str, Component router, ComponentContainer container) {
        // end() sits in finally, so the section is closed even when the call throws.
        try {
            FirebaseTrace.pushTrace(str);
            return router.getFactory().create(container);
        } finally {
            FirebaseTrace.popTrace();
        }
    }

    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar componentRegistrar) {
        ArrayList arrayList = new ArrayList();
        for (Component<?> router : componentRegistrar.getComponents()) {
            // Entries with a null name are passed through unchanged; the output keeps input order,
            // one entry per component.
            String name = router.getName();
            if (name != null) {
                // The loop variable is reassigned below, so the lambda must capture this separate,
                // effectively final copy of the unwrapped entry.
                Component original = router;
                router = original.withFactory(container -> traceCall(name, original, container));
            }
            arrayList.add(router);
        }
        return arrayList;
    }
}
