/*
 * Value state for one item slot; createDefault sets isDefault with value 0, while createWithValue
 * stores the value and clears isDefault.
 */
package app.frame.data;

public class ItemState {
    public static ItemState createDefault() {
        ItemState state = new ItemState();
        state.isDefault = true;
        return state;
    }

    public static ItemState createWithValue(int value) {
        ItemState state = new ItemState();
        state.value = value;
        state.isDefault = false;
        return state;
    }

    public int value, index, extra;
    public boolean active, isDefault;
}
