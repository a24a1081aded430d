/*
 * Reports a selected item as an Object with an integer type.
 */
package graphics.shape;

public interface ItemListener {
    void onItemSelected(Object item,int type);
}
