/*
 * Plain data holder for one makeup option, filled by MakeupItemFactory.
 */
package app.template;

public class MakeupItem {
    public String label;
    public String resourceKey;
    public int selectedIconRes;
    public int unselectedIconRes;
    public boolean visible;
    public boolean premium;
    public String group;
}
