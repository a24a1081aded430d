package app.frame.data;

import android.view.View;

import com.jalsario.video.feature.server.respnse.LookCategory;

public class LookSelection {
    public LookCategory.LookInfo lookInfo;
    public String title;
    public int position = 1;
    public View view;

    /**
     * position keeps its default of 1 on this path.
     */
    public LookSelection(LookCategory.LookInfo item, String str) {
        lookInfo = item;
        title = str;
    }

    /**
     * The view's tag must hold a LookInfo, or the cast throws ClassCastException.
     */
    public LookSelection(View view, String str, int i) {
        this.view = view;
        this.lookInfo = (LookCategory.LookInfo) view.getTag();
        this.title = str;
        this.position = i;
    }
}
