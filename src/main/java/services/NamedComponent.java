package services;

/**
 * A component known by the name of the service it belongs to.
 */
public class NamedComponent {
    private final String name;

    public NamedComponent(String name) {
        this.name = name;
    }
}
