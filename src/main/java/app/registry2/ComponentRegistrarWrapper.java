package app.registry2;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import r4.c_2;
import r4.d_2;
import r4.i_2;

public class ComponentRegistrarWrapper implements i_2 {
    // Runs the original factory inside a named trace section
    private static Object traceCall(String str, c_2 router, d_2 container) {
        // end() sits in finally, so the section is closed even when the call throws.
        try {
            TraceSection.begin(str);
            return router.h().a(container);
        } finally {
            TraceSection.end();
        }
    }

    @Override
    public List<c_2<?>> a(ComponentRegistrar componentRegistrar) {
        ArrayList arrayList = new ArrayList();
        for (c_2<?> router : componentRegistrar.getComponents()) {
            // Entries with a null name are passed through unchanged; the output keeps input order,
            // one entry per component.
            String name = router.i();
            if (name != null) {
                // The loop variable is reassigned below, so the lambda must capture this separate,
                // effectively final copy of the unwrapped entry.
                c_2 original = router;
                router = original.t(container -> traceCall(name, original, container));
            }
            arrayList.add(router);
        }
        return arrayList;
    }
}
