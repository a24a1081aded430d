package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One thumb of a range slider: draws its drawable {@code width} px wide at the view's left edge
 * (the slider moves it with setX) and remembers the tick index it stands on.
 */
public class Thumb extends View {

    private final int width;
    private final Drawable drawable;
    /** Extra px on each side that still count as a touch on the thumb. */
    private final int touchExtra;
    private int tickIndex;

    public Thumb(Context context, int width, Drawable drawable) {
        super(context);
        this.width = width;
        this.drawable = drawable;
        this.touchExtra = (int) (12 * context.getResources().getDisplayMetrics().density);
    }

    public int getRangeIndex() {
        return tickIndex;
    }

    public void setTickIndex(int tickIndex) {
        this.tickIndex = tickIndex;
    }

    /** x and y are in the slider's coordinates. */
    public boolean isInTargetZone(float x, float y) {
        float left = getX() - touchExtra;
        float right = getX() + width + touchExtra;
        return x >= left && x <= right && y >= getTop() - touchExtra && y <= getBottom() + touchExtra;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawable.setBounds(0, 0, width, getHeight());
        drawable.draw(canvas);
    }
}
