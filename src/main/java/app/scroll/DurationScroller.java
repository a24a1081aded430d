/*
 * Makes every scroll take the fixed constructor duration: both startScroll overloads pass it on,
 * so a long and a short page change last equally long.
 */
package app.scroll;

import android.content.Context;
import android.widget.Scroller;

public class DurationScroller extends Scroller {
    private final int duration;

    public DurationScroller(Context c, int duration) {
        super(c);
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }


    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The parameter shadows the field; this.duration discards the caller's value.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
