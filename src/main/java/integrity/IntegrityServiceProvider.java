/*
 * Implements ServiceFactory by returning a new NamedComponent labeled "IntegrityService" on every
 * call.
 */
package integrity;

import services.NamedComponent;
import services.ServiceFactory;

public final class IntegrityServiceProvider implements ServiceFactory {
    @Override
    public final Object createService() {
        return new NamedComponent("IntegrityService");
    }
}
