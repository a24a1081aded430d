/*
 * Pairs a look with a title and a list position, given directly with position 1 or read from a
 * view.
 */
package app.frame.data;

import android.view.View;

import com.jalsario.video.feature.server.respnse.LookCategory;

public class LookSelection {
    public LookCategory.LookInfo lookInfo;
    public String title;
    public int position = 1;
    public View view;

    public LookSelection(LookCategory.LookInfo item, String title) {
        lookInfo = item;
        this.title = title;
    }

    public LookSelection(View view, String title, int position) {
        this.view = view;
        // The view's tag must hold a LookCategory.LookInfo or the cast throws ClassCastException;
        // a null tag gives a null lookInfo.
        this.lookInfo = (LookCategory.LookInfo) view.getTag();
        this.title = title;
        this.position = position;
    }
}
