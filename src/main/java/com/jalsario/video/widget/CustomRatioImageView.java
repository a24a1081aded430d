/*
 * Measures a rounded image view so its box follows a height-to-width ratio, taken either from XML
 * or from the drawable itself. The constructor calls readAttributes once to fill ratioMode,
 * aspectRatio, ratioEnabled and fitToBounds, and onMeasure reads them on each layout pass. Mode 0
 * derives the height from the available width, and any other mode derives the width from the
 * available height. With fitToBounds, when the derived side would overflow, the other side shrinks
 * instead.
 */
package com.jalsario.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

import ui.attrs.StyleableAttrs;

public class CustomRatioImageView extends RoundedImageView {
    // height divided by width; 1 means the drawable's own ratio is used when ratioEnabled is set
    private float aspectRatio = 1.0F;
    private boolean ratioEnabled;

    public CustomRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private boolean fitToBounds;
    private int ratioMode;

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        // Indices 0 to 3 of the styleable array fill ratioEnabled, ratioMode, aspectRatio and
        // fitToBounds in that order. An absent attribute keeps the getter's default: mode 0, ratio
        // 1 and both flags false.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.CustomRatioImageView);
        if (a == null) {
            return;
        }
        ratioMode = a.getInt(1, 0);
        aspectRatio = a.getFloat(2, 1.0F);
        ratioEnabled = a.getBoolean(0, false);
        fitToBounds = a.getBoolean(3, false);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With ratioEnabled the view sets its own size from the ratio and skips super.onMeasure,
        // except when there is no drawable, where it falls back to the normal measure.
        if (ratioEnabled) {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            float bitmapRatio = aspectRatio;
            // An exact 1 means no ratio was chosen, so the drawable's intrinsic height over width
            // is used instead; a drawable 200 px wide and 100 px high gives 0.5.
            if (bitmapRatio == 1) {
                bitmapRatio = (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            }
            if (ratioMode == 0) {
                int allWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
                int allHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
                // Both spec sizes lose their padding, and these padding-less sizes go to
                // setMeasuredDimension. Example: width 1080, no padding, ratio 0.5 gives drawH
                // 540. With fitToBounds and 400 of height, 540 overflows, so the width becomes
                // ceil(400 / 0.5) = 800 and the view measures 800x400.
                int drawH = (int) Math.ceil(allWidth * bitmapRatio);
                if (fitToBounds) {
                    if (drawH > allHeight) {
                        int drawW = (int) Math.ceil(allHeight / bitmapRatio);
                        setMeasuredDimension(drawW, allHeight);
                    } else {
                        setMeasuredDimension(allWidth, drawH);
                    }
                } else {
                    setMeasuredDimension(allWidth, drawH);
                }
            } else {
                int allWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
                int allHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
                // Mirror of mode 0: the width is ceil(allHeight / ratio), and fitToBounds falls
                // back to width-driven sizing when that width exceeds the space available.
                int drawW = (int) Math.ceil(allHeight / bitmapRatio);
                if (fitToBounds) {
                    if (drawW > allWidth) {
                        int drawH = (int) Math.ceil(allWidth * bitmapRatio);
                        setMeasuredDimension(allWidth, drawH);
                    } else {
                        setMeasuredDimension(drawW, allHeight);
                    }
                } else {
                    setMeasuredDimension(drawW, allHeight);
                }
            }
        } else {
            // Without ratioEnabled, only aspectRatio counts and the drawable is ignored. The other
            // side is forced EXACTLY to the content size times the ratio (or divided by it in the
            // other mode), truncated by the int cast; width 1000 with ratio 0.75 gives height 750.
            if (ratioMode == 0) {
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) ((MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft()) * aspectRatio), MeasureSpec.EXACTLY));
            } else {
                super.onMeasure(MeasureSpec.makeMeasureSpec((int) ((MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom()) / aspectRatio), MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }
    }
}
