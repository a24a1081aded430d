/*
 * Row data for the options dialog: the inherited name as title, a description line, and the id
 * reported when the row is picked.
 */
package app.dialogs;

import com.jalsario.video.widget.recyclerView.BaseTabData;

public class DialogOption extends BaseTabData {
    public String description;
    public int optionId;

    public DialogOption(String name, String description, int optionId) {
        this.name = name;
        this.description = description;
        this.optionId = optionId;
    }
}
