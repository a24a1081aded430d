/*
 * Tab data adding an icon, label and level; getCleanKey drops one leading "#" from the inherited
 * key.
 */
package app.frame.data;

import com.jalsario.video.widget.recyclerView.BaseTabData;

public class MakeupTab extends BaseTabData {
    public int iconRes;
    public String label;
    public int level = 1;

    public String getCleanKey() {
        return key.startsWith("#") ? key.substring(1) : key;
    }
}
