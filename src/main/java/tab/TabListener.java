package tab;

/** Told when a tab of a category strip is tapped. */
public interface TabListener {
    void onTabSelect(Category category);

    void onTabReselect(Category category);
}
