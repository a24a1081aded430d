/*
 * Centers a TextView's text and its left and right compound drawables as one block by shifting the
 * canvas before TextView draws. setCanvasCoord adds each present drawable's intrinsic width plus
 * the drawable padding to the measured text width, then translates by half of what is left. For
 * example: width 400, padding 20 on each side, a 24-wide left icon with padding 8, and text 100
 * wide give a body of 132 and a shift of (400 - 132 - 40) / 2 = 114. With no drawables the canvas
 * is left alone.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableOffsetTextView extends TextView {

    public DrawableOffsetTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setCanvasCoord(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        float drawableWidth = 0;
        if (drawables != null) {
            int drawablePadding = getCompoundDrawablePadding();
            int drawableLeft = 0;
            int drawableRight = 0;
            // getCompoundDrawables orders the drawables left, top, right, bottom, so index 0 is
            // the left one and index 2 the right one.
            Drawable left = drawables[0];
            int leftWidth;
            if (left != null) {
                leftWidth = left.getIntrinsicWidth();
            } else {
                leftWidth = drawableLeft;
            }
            Drawable right = drawables[2];
            if (right != null) {
                drawableRight = right.getIntrinsicWidth();
            }
            if (leftWidth > 0) {
                drawableWidth += leftWidth + drawablePadding;
            }
            if (drawableRight > 0) {
                drawableWidth += drawableRight + drawablePadding;
            }
            if (drawableWidth > 0) {
                // The text is measured as a single line; wrapped text is not taken into account.
                float textWidth = getPaint().measureText(getText().toString());
                float bodyWidth = drawableWidth + textWidth;
                canvas.translate((((getWidth() - bodyWidth) - getPaddingRight()) - getPaddingLeft()) / 2f, 0f);
            }
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // The shift must happen before super.onDraw so that TextView's text and drawables are all
        // drawn offset.
        setCanvasCoord(canvas);
        super.onDraw(canvas);
    }
}
