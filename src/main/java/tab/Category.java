package tab;

import java.util.Objects;

/**
 * One tab of a category strip: its code (the key the item lists are filed under), the shown
 * name, an optional tracking name and its position.
 */
public class Category {
    public String code;
    public String name;
    public String trackingName;
    public int index;

    public Category(String code, String name, int index) {
        this(code, name, null, index);
    }

    public Category(String code, String name, String trackingName, int index) {
        this.code = code;
        this.name = name;
        this.trackingName = trackingName;
        this.index = index;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Category)) return false;
        return Objects.equals(code, ((Category) o).code);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(code);
    }
}
