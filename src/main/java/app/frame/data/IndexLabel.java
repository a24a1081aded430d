/*
 * Label for an indexed tab or list cell; the constructor sets label to the index's decimal text
 * and leaves every other field at its default.
 */
package app.frame.data;

public class IndexLabel {
    public int index;
    public String label;
    public boolean enabled;
    public int unselectedIconRes;
    public String code;
    public int selectedIconRes;
    public String name;
    public boolean selected;

    public IndexLabel(int index) {
        this.index = index;
        this.label = Integer.toString(index);
    }
}
