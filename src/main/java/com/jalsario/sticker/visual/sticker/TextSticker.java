/*
 * Renders a styled text sticker onto a Canvas. applyStyle measures the text in an off-screen
 * TextView to get the base rectangle, then pushes format, blend, font, border, shadow, fill,
 * spacing, gradient and texture settings into four TextPaints (main, stroke, border, shadow). It
 * rebuilds one StaticLayout per paint over the same text and width, so their lines line up when
 * drawn. draw stacks per-line fill shapes, then border, stroke, the optional shadow layout, and
 * finally the main text in its own layer, where a texture can be composited with SRC_IN.
 * computeTextBounds and getLineRects derive the box used for the touch corners, the texture
 * destination and the fill backgrounds. initPaints must run before any style is applied, and most
 * measuring methods read mainLayout, so a layout must already be built.
 */
package com.jalsario.sticker.visual.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.text.Layout.Alignment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ScaleXSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.assets.BitmapUtils;
import com.SelneTix.tools.DensityUtils;
import app.sticker.text.TextStyleUtils;
import com.jalsario.sticker.data.text.TextFillConfig;
import com.jalsario.sticker.data.text.TextStyleData;
import com.jalsario.sticker.visual.justify.JustifyUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A {@link Sticker} implementation that renders styled text using Android's {@link StaticLayout}
 * engine, supporting multiline alignment, justification, letter/line spacing, borders, shadows,
 * fills, gradients, textures, and blend modes.
 */
public class TextSticker extends Sticker implements Serializable {


    /**
     * Width used for justified multi-line text that contains a space; setSizes fills it from the
     * measuring TextView's max width less padding.
     */
    private int maxWidth;
    /**
     * Measured TextView content size without horizontal padding; setMultiLine switches baseRect
     * back to these when justification does not apply.
     */
    private int baseWidth;
    private int baseHeight;
    /**
     * Width of the last layout build. setMultiLine skips rebuilding when it is unchanged,
     * setLetterSpacing overwrites it with the bounds width, and setAlignment and setLineSpacing
     * rebuild at it.
     */
    private int lastWidth;
    /**
     * Acts only once a TextView exists and only for a new maxWidth. It caps the TextView at
     * maxWidth minus a margin on each side (1000 with a 40 px margin gives 920), then re-applies
     * the stored style with base width and height overwritten. maxAllowedWidth is assigned after
     * applyStyle returns, so the first call never triggers the re-centring shift in applyStyle;
     * later calls with a different width can.
     */
    public void updateMaxWidth(int maxWidth,int baseWidth,int baseHeight) {
        if (textView != null&&measuredMaxWidth!= maxWidth) {
            textView.setMaxWidth(maxWidth - margin*2);
            measuredMaxWidth = maxWidth;
            if (styleData!=null){
                styleData.width=baseWidth;
                styleData.height=baseHeight;
                this.applyStyle(styleData,true);
            }
            this.maxAllowedWidth=maxWidth-margin*2;
        }
    }

    /**
     * Last maxWidth accepted by updateMaxWidth; it stays 0 until then, and getMaxWidth(true)
     * prefers it when positive.
     */
    int measuredMaxWidth;
    int margin = (int) DensityUtils.dpToPx(20);
    /**
     * Stays at Integer.MAX_VALUE until updateMaxWidth runs; applyStyle only shifts the sticker to
     * keep it centred once this is below that value.
     */
    int maxAllowedWidth = Integer.MAX_VALUE;
    private final Context context;
    private TextPaint textPaint;
    private TextPaint strokePaint;
    private Paint bitmapPaint;
    private TextPaint shadowPaint;

    /**
     * Key for the per-font tables in updateFontLineSpacing and getLineRects; applyFont replaces it
     * on each style.
     */
    private String fontName = "font_01";
    /**
     * Bounds for the shrink loop in updateTextSize; initPaints sets them from 10 sp and 40 sp.
     */
    private float minTextSize;
    private float maxTextSize;
    /**
     * Null means no background shape is drawn, and computeTextBounds then measures text instead of
     * unioning the line rectangles.
     */
    private TextFillConfig fillConfig;
    /**
     * Reused for each skewed fill shape; drawFillShapes creates it lazily before the first
     * drawSkewedRect call.
     */
    private Path cornerPath;

    private String text;
    private boolean multiLine = false;
    /**
     * Extra pixels between lines passed to every layout; updateFontLineSpacing overwrites it per
     * font.
     */
    private float lineSpacingExtra = 16;
    private float lineSpacingMultiplier = 1.0f;
    private Alignment alignment;
    /**
     * Local area of the sticker; getWidth and getHeight read it, setSizes replaces it and
     * setMultiLine resizes it.
     */
    private Rect baseRect;
    /**
     * Four layouts over the same text, width, alignment and spacing, one per paint. shadowLayout
     * is non-null only when the text holds combining marks.
     */
    private StaticLayout strokeLayout;
    private StaticLayout mainLayout;
    private StaticLayout shadowLayout;

    private int blendMode;
    private Xfermode blendXfermode;
    private boolean bold = false;

    /**
     * SRC_IN mode used in draw so the texture shows only where the main text was painted in the
     * layer.
     */
    private Xfermode textureXfermode;
    private Bitmap textureBitmap;
    private Rect textureRect;

    /**
     * Created on the first setFillConfig call; setFillColor and setFillAlpha do nothing before
     * that.
     */
    private Paint fillPaint;

    /**
     * Stroke width added for faux bold to the main, stroke and border paints.
     */
    private final float baseStroke = 4;
    /**
     * Outline width from applyBorder; bold adds baseStroke on top of it when the paints are
     * updated.
     */
    private float strokeWidth = 0;

    /**
     * Holds the negated gradient angle; updateGradientShader rotates the gradient by it.
     */
    private int rotation = 0;
    private int gradientStart = 0xFF000000;
    private int gradientEnd = 0xffffffff;
    /**
     * Adds 15% of its value to the border paint's stroke width.
     */
    private int borderThickness;
    private TextPaint borderPaint;
    private StaticLayout borderLayout;

    /**
     * Border stroke is outline width, plus baseStroke when bold, plus 15% of the thickness. For
     * example, outline 10, bold and thickness 40 give 10 + 4 + 6 = 20. Color 0 is fully
     * transparent, so the border glyphs carry no colour of their own.
     */
    public void setBorderThickness(int thickness) {
        borderThickness = thickness;
        borderPaint.setColor(0);
        if (bold) {
            borderPaint.setStrokeWidth(strokeWidth + baseStroke + borderThickness * 15f / 100f);
        } else {
            borderPaint.setStrokeWidth(strokeWidth + borderThickness * 15f / 100f);
        }
    }

    /**
     * The blur value sets both the shadow radius and the border thickness, so a stronger blur also
     * widens the border stroke. For example, blur 50 gives a 10 px radius and adds 7.5 px to the
     * border width. The same shadow layer goes on the border and shadow paints.
     */
    public void setShadow(int blur, float dx, float dy, int color) {
        float maxPx = 20f * blur / 100f;
        setBorderThickness(blur);
        borderPaint.setColor(0);
        borderPaint.setShadowLayer(maxPx, dx, dy, color);
        shadowPaint.setShadowLayer(maxPx, dx, dy, color);
    }

    /**
     * Last applied style; updateMaxWidth re-applies it and getOriginal copies it.
     */
    TextStyleData styleData;

    /**
     * Justified mode widens the rect to maxWidth only when the trimmed text contains an inner
     * space, so "hello world" gets maxWidth while "hello" keeps the measured width. Layouts are
     * rebuilt only when that width differs from the last build. baseRect must already exist, so
     * setSizes has to run first.
     */
    public void setMultiLine(boolean multiLine) {
        this.multiLine = multiLine;
        boolean hasTwolineText = !TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim()) && text.trim().contains(" ");
        if (multiLine && hasTwolineText) {
            baseRect.set(0, 0, maxWidth, baseHeight);
        }else {
            baseRect.set(0, 0, baseWidth, baseHeight);
        }
        if (lastWidth != baseRect.width())
        {
            rebuildLayouts(baseRect.width());
            lastWidth = baseRect.width();
        }
    }


    /**
     * Off-screen view that is only configured and measured; its measured size drives baseRect.
     */
    TextView textView;

    private float spToPx(float sp) {
        // scaledDensity includes the user's font scale, so min and max text sizes follow the
        // system text size setting.
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * 绘制多行文字框
     * @param canvas
     */
    private void drawFillShapes(Canvas canvas) {
        // Blank lines arrive as zero-width rects and are skipped. Shape type 1 draws plain or
        // rounded rects with a dp-converted radius. Shape type 2 draws skewed shapes only when the
        // radius is 0. Any other combination draws nothing.
        ArrayList<RectF> lineRects = getLineRects();

        if (fillConfig.getShapeType() == 1) {
            if (fillConfig.getRadius() == 0) {
                for (int i = 0; i < lineRects.size(); i++) {
                    if (lineRects.get(i).width() != 0) {
                        canvas.drawRect(lineRects.get(i), fillPaint);
                    }
                }
            } else {
                for (int i = 0; i < lineRects.size(); i++) {
                    if (lineRects.get(i).width() != 0) {
                        canvas.drawRoundRect(lineRects.get(i), DensityUtils.dpToPx(fillConfig.getRadius()), DensityUtils.dpToPx(fillConfig.getRadius()), fillPaint);
                    }
                }
            }
        } else if (fillConfig.getRadius() == 0 && fillConfig.getShapeType() == 2) {

            if (cornerPath == null) {
                cornerPath = new Path();
            }

            TextFillConfig.SecondLayout secondLayout = fillConfig.getSecondLayout();
            // The alpha is saved first because setColor also replaces alpha with the parsed
            // colour's own; restoring it keeps the opacity set through setFillAlpha.
            int alpha = fillPaint.getAlpha();

            for (int i = 0; i < lineRects.size(); i++) {
                if (lineRects.get(i).width() != 0) {
                    // The offset second layer is drawn before the first layer of the same line, so
                    // it sits behind it.
                    if (secondLayout != null) {
                        // 绘制第二层
                        RectF rectF = new RectF(lineRects.get(i));
                        rectF.offset(secondLayout.getDx(), secondLayout.getDy());
                        fillPaint.setColor(Color.parseColor(secondLayout.getColor()));
                        fillPaint.setAlpha(alpha);
                        drawSkewedRect(canvas, rectF);
                    }
                    // 第一层
                    fillPaint.setColor(Color.parseColor(fillConfig.getColor()));
                    fillPaint.setAlpha(alpha);
                    drawSkewedRect(canvas, lineRects.get(i));
                }
            }
        }
    }

    /**
     * Needs cornerPath, which drawFillShapes creates first.
     */
    private void drawSkewedRect(Canvas canvas, RectF rectF) {

        cornerPath.reset();
        // Horizontal slant is height times tan(cornerOffset). For a 50 px tall rect at 45°, dx is
        // 50. The top edge then runs from left to right+50 and the bottom edge from left-50 to
        // right. Both edges keep the same length, so the shape is a parallelogram leaning right.
        float dx = (float) (rectF.height() * Math.tan(Math.toRadians(fillConfig.getCornerOffset())));

        PointF topLeft = new PointF(rectF.left, rectF.top);
        PointF topRight = new PointF(rectF.right + dx, rectF.top);
        PointF bottomRight = new PointF(rectF.right, rectF.bottom);
        PointF bottomLeft = new PointF(rectF.left - dx, rectF.bottom);

        cornerPath.moveTo(topLeft.x, topLeft.y);
        cornerPath.lineTo(topRight.x, topRight.y);
        cornerPath.lineTo(bottomRight.x, bottomRight.y);
        cornerPath.lineTo(bottomLeft.x, bottomLeft.y);
        cornerPath.close();

        canvas.drawPath(cornerPath, fillPaint);
    }

    /**
     * Caps a layer opacity at the text blend opacity; for example, 200 against a blend opacity of
     * 128 returns 128.
     */
    private int clampOpacity(TextStyleData textStyleData,int opacity){
        int computeOpacity = textStyleData.getTextBlend().getComputeOpacity();
        if (opacity>computeOpacity){
            return computeOpacity;
        }
        return opacity;
    }
    /**
     * Full re-style pipeline, also run by the constructor and updateMaxWidth. The text is first
     * set on the measuring TextView and measured, the sizes are taken from it, and then every
     * style aspect is pushed into the paints and layouts. A style is locked when it is an example
     * that has not been changed.
     */
    public void applyStyle(TextStyleData textStyleData, boolean ignoreFont) {
        this.styleData = textStyleData;

        // Example贴纸 不可操作
        this.locked = textStyleData.isExample() && !textStyleData.isChanged();

        // Sizes are captured before setSizes replaces baseRect so a change can be detected at the
        // end; both are 0 on the first apply because baseRect is still null.
        int oldWidth = getWidth();
        int oldHeight = getHeight();

        getTextView().setLetterSpacing(getLetterSpacing(textStyleData));
        // Keeps the TextView's current extra spacing and changes only its multiplier, matching
        // what applySpacing later sets on the paints.
        getTextView().setLineSpacing(getTextView().getLineSpacingExtra(), getLineSpacing(textStyleData));
        getTextView().setTextSize(TextStyleUtils.getFontOffset(textStyleData.getTextFont()));
        getTextView().setTypeface(textStyleData.getTextFont().getCurrentTypeFace(context));
        getTextView().setText(textStyleData.getTextContent());
        // Both specs are UNSPECIFIED, so wrapping is limited only by the max width that
        // updateMaxWidth set on the TextView.
        getTextView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        setSizes(getViewWidth(false), getViewHeight(false), getMaxWidth(false));

        setText(textStyleData.getTextContent());
        // setTextColor also clears any shader and texture, so it has to run before applyGradient
        // and applyTexture rebuild them.
        setTextColor(android.graphics.Color.parseColor(textStyleData.getTextColor()));

        // The order matters. setText must run before applyFormat, which rebuilds layouts from
        // text. applyFormat's setBold sets border width without thickness, then applyBorder and
        // applyShadow's setBorderThickness add outline and thickness on top.
        applyFormat(textStyleData);
        applyTextBlend(textStyleData);
        // Passing true keeps applyFont from resizing; updateTextSize at the end sizes the text
        // once for the final paints.
        applyFont(textStyleData, true);
        applyBorder(textStyleData);
        applyShadow(textStyleData);
        applyFill(textStyleData);
        applySpacing(textStyleData);
        // applyGradient reads computeLayoutRect, which depends on mainLayout already being rebuilt
        // by the earlier steps.
        applyGradient(textStyleData);
        applyTexture(textStyleData);
        setAlpha(textStyleData.getTextBlend().getComputeOpacity());
        // Shrinks the text to fit baseRect and rebuilds all layouts with the final paint settings.
        updateTextSize();

        // 调整位置
        if (maxAllowedWidth<Integer.MAX_VALUE&&(oldWidth>0&&oldWidth!=getWidth()||oldHeight>0&&oldHeight!=getHeight())) {
            // Half the size change is passed to shift. For example, old width 300 and new width 200
            // give dx = 50. This only happens once updateMaxWidth has set maxAllowedWidth and a
            // positive old size changed; the first apply from the constructor has old sizes of 0.
            int dx = (oldWidth - getWidth()) / 2;
            int dy = (oldHeight - getHeight()) / 2;
            shift(dx, dy);
        }
    }

    /**
     * The new baseRect and lastWidth let setMultiLine compare against the measured width.
     * updateFontLineSpacing here uses the font name from the previous apply, and applyFont
     * refreshes it later in the same pipeline.
     */
    private void setSizes(int width, int height, int maxWidth) {
        baseRect = new Rect(0, 0, width, height);
        this.maxWidth = maxWidth;
        baseWidth = width;
        baseHeight = height;
        lastWidth = width;
        updateFontLineSpacing();
    }

    /**
     * Only colour mode "texture" keeps a texture; any other mode drops it. With an empty path the
     * bitmap stays cleared by setTextColor, and type 0 asks the decoder for a fit-to-size bitmap.
     */
    private void applyTexture(TextStyleData textStyleData) {
        if (!"texture".equals(textStyleData.getColorMode())) {
            setTextureBitmap(null);
            return;
        }

        if (!TextUtils.isEmpty(textStyleData.getTextTexture().getAbsolutePath())) {
            boolean fitXY = (textStyleData.getTextTexture().getType() == 0);
            Bitmap bitmap = BitmapUtils.decodeBitmap(context, textStyleData.getTextTexture().getAbsolutePath(), fitXY);
            setTextureBitmap(bitmap);
        }

    }

    /**
     * Subtracts the horizontal padding from both sides unless includePadding is true; without a
     * TextView it falls back to the current rect width. getViewHeight works the same way.
     */
    private int getViewWidth(boolean includePadding) {
        if (textView != null) {
            return textView.getMeasuredWidth() - (includePadding ? 0 : 2 * padding);
        }
        return getWidth();
    }

    private int getViewHeight(boolean includePadding) {

        if (textView != null) {
            return textView.getMeasuredHeight() - (includePadding ? 0 : 2 * padding);
        }
        return getHeight();
    }

    /**
     * Maps the line slider to a multiplier: 0 gives 1.0 and 50 gives 2.5.
     */
    private float getLineSpacing(TextStyleData textStyleData) {
        float lineSpacingMultiplierNew = textStyleData.getTextSpacing().getLine();
        return lineSpacingMultiplierNew * 3 / 100f + 1f;
    }

    /**
     * Maps the character slider to letter spacing in ems, so 25 gives 0.25.
     */
    private float getLetterSpacing(TextStyleData textStyleData) {
        int characterSpacing = textStyleData.getTextSpacing().getCharacter();
        return characterSpacing * 1f / 100f;
    }

    /**
     * setLetterSpacing resets lastWidth to the bounds width. setLineSpacing then rebuilds at that
     * width, but only when the layout has more than one line.
     */
    private void applySpacing(TextStyleData textStyleData) {
        float letterSpacingNew = getLetterSpacing(textStyleData);
        setLetterSpacing(letterSpacingNew);

        float lineSpacingMultiplierNew = getLineSpacing(textStyleData);
        setLineSpacing(lineSpacingMultiplierNew);
    }

    /**
     * The fill config receives the raw colour, and the second layer gets the colour from
     * TextStyleUtils.getColor. A nine-character value (# plus eight hex digits) is cut to # plus
     * its last six, dropping the alpha pair. That normalised value is written back to the style
     * and used for the paint, whose alpha then comes from the fill opacity capped by the blend
     * opacity.
     */
    private void applyFill(TextStyleData textStyleData) {
        String fillColor = textStyleData.getTextFill().getAdjust().getColor();
        TextFillConfig textFillConfig = textStyleData.getTextFill().getTextFillConfig();
        if (textFillConfig != null) {
            if (textFillConfig.getSecondLayout() != null) {
                textFillConfig.getSecondLayout().setColor(TextStyleUtils.getColor(textStyleData));
            }
            textFillConfig.setColor(fillColor);

            if (fillColor.length() == 9) {
                fillColor = "#" + fillColor.substring(3);
            }

            // 修正颜色
            textStyleData.getTextFill().getAdjust().setColor(fillColor);
        }

        // A null config is stored too, which turns the background shapes off in draw.
        setFillConfig(textFillConfig);
        setFillColor(TextStyleUtils.toColorInt(fillColor));
        int alpha = clampOpacity(textStyleData, textStyleData.getTextFill().getAdjust().getComputeOpacity());

        setFillAlpha(alpha);
    }

    private void applyShadow(TextStyleData textStyleData) {
        // 用透明度作为掩码保留颜色的 RGB
        int alphaMask = (clampOpacity(textStyleData,textStyleData.getTextShadow().getComputeOpacity()) << 24) + 0xFFFFFF;
        int shadowColor = (alphaMask == -1 ? 0xFEFFFFFF : alphaMask) & Color.parseColor(textStyleData.getTextShadow().getColor());

        // Offsets are percentages of two fifths of the rect size; with width 500, scaleX is 200
        // and a horizontal value of 10 gives dx 20 px.
        float scaleX = getWidth() *2.0f /5f;
        float scaleY = getHeight() *2.0f / 5f;
        setShadow(textStyleData.getTextShadow().getBlur(), textStyleData.getTextShadow().getHorizontal() * scaleX / 100f, textStyleData.getTextShadow().getVertical() * scaleY / 100f, shadowColor);
    }

    private void applyGradient(TextStyleData textStyleData) {
        // Only gradient mode sets a shader; otherwise the text keeps the plain colour because
        // setTextColor cleared any earlier shader.
        if (textStyleData.getColorMode().equals("gradient")) {
            int degree = textStyleData.getTextGradient().getDegree();
            int startColor = TextStyleUtils.toColorInt(textStyleData.getTextGradient().getStartColor());
            int endColor = TextStyleUtils.toColorInt(textStyleData.getTextGradient().getEndColor());
            setGradient(degree, startColor, endColor);
        }
    }

    private void applyFont(TextStyleData textStyleData, boolean ignoreFont) {
        // Compares with the previous font before overwriting fontName, so fontChanged reflects
        // this style only.
        boolean fontChanged = TextUtils.isEmpty(fontName) || !fontName.equals(textStyleData.getTextFont().getFont());
        fontName = textStyleData.getTextFont().getFont();
        textPaint.setTypeface(textStyleData.getTextFont().getCurrentTypeFace(context));
        strokePaint.setTypeface(textStyleData.getTextFont().getCurrentTypeFace(context));
        borderPaint.setTypeface(textStyleData.getTextFont().getCurrentTypeFace(context));
        shadowPaint.setTypeface(textStyleData.getTextFont().getCurrentTypeFace(context));

        // Only changes lineSpacingExtra; the new value reaches the layouts at their next rebuild,
        // which updateTextSize performs inside applyStyle.
        updateFontLineSpacing();

        if (fontChanged && !ignoreFont) {
            updateTextSize();
        }
    }

    /**
     * Extra pixels between lines for each known font; any name not listed keeps the current value.
     */
    private void updateFontLineSpacing() {
        switch (fontName) {

            case "font_01":
            case "font_03":
            case "font_10":

                lineSpacingExtra = 16;
                break;
            case "font_02":

                lineSpacingExtra = 28;
                break;
            case "font_04":

                lineSpacingExtra = 8;
                break;
            case "font_05":

                lineSpacingExtra = 12;
                break;
            case "font_06":

                lineSpacingExtra = 44;
                break;
            case "font_07":

                lineSpacingExtra = 6;
                break;
            case "font_08":
            case "font_11":

                lineSpacingExtra = 0;
                break;
            case "font_09":

                lineSpacingExtra = 30;
                break;
            case "font_12":

                lineSpacingExtra = 18;
                break;
        }
    }

    private void applyFormat(TextStyleData textStyleData) {
        // Types 1 and 4 align left, 3 aligns right and every other value centres; type 4 also
        // turns on justified multi-line layout. setAlignment rebuilds at lastWidth before
        // setMultiLine can change the width.
        int alignType = textStyleData.getTextFormat().getAlignType();
        switch (alignType) {
            case 1:
            case 4:
                setAlignment(Alignment.ALIGN_NORMAL);
                break;
            case 3:
                setAlignment(Alignment.ALIGN_OPPOSITE);
                break;
            default:
                setAlignment(Alignment.ALIGN_CENTER);
                break;
        }

        setMultiLine(alignType == 4);
        // Bold, italic, underline and strike-through only change paint state; the layouts hold
        // these paints and pick up the changes when drawn.
        setBold(textStyleData.getTextFormat().getIsBold() == 1);
        setItalic(textStyleData.getTextFormat().getIsItalic() == 1);
        setUnderline(textStyleData.getTextFormat().getIsUnderLine() == 1);
        setStrikeThrough(textStyleData.getTextFormat().getIsStrikeout() == 1);
    }

    private void applyBorder(TextStyleData textStyleData) {
        try {
            // No colour means a transparent stroke of width 0, which also drops the bold
            // baseStroke from the stroke paint.
            if (TextStyleUtils.isNoColor(textStyleData.getTextBorderThickness().getCompletionColor())) {
                setStrokeColor(0);
                strokePaint.setStrokeWidth(0);
            } else {
                setStrokeColor(android.graphics.Color.parseColor(textStyleData.getTextBorderThickness().getCompletionColor()));

                // 特殊处理 文本边框 开始
                boolean isSpecialFont = TextStyleUtils.isSpecialFont(textStyleData.getTextFont().getFont());
                // The outline is half the size value, or a fifth for special fonts; size 20 gives
                // 10 px normally and 4 px for a special font.
                float strokeRatio = 50.0f;
                if (isSpecialFont) {
                    strokeRatio = 20.0f;
                }

                setOutlineWidth(textStyleData.getTextBorderThickness().getSize() * strokeRatio / 100f);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void applyTextBlend(TextStyleData textStyleData) {
        setBlendMode(textStyleData.getTextBlend().getBlendMode());
    }

    /**
     * Horizontal padding of the measuring TextView; measured sizes subtract it on both sides.
     */
    int padding = (int) DensityUtils.dpToPx(2);

    private TextView getTextView() {
        // Created once and reused across styles. Only its measured size is read here, so its
        // colours and gravity do not affect what draw renders.
        if (textView == null) {
            textView = new TextView(context);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setTextColor(Color.parseColor("#FF000000"));
            textView.setBackgroundColor(Color.parseColor("#55ff0000"));
            textView.setSingleLine(false);
            textView.setPadding(padding, 0, padding, 0);

            // 默认居中
            textView.setGravity(Gravity.CENTER);
        }
        return textView;
    }

    private Rect computeLayoutRect() {
        // Used only for gradient endpoints. Its height is the sum of the line heights minus the
        // bottom padding and the first line's gap above its glyphs, anchored at the last line's
        // bottom. For two 60 px lines, first-line glyph height 40 and bottom padding 5, the height
        // is 120 - 5 - 20 = 95, the bottom is 115 and the top is 20.
        int lineCount = mainLayout.getLineCount();
        Rect rect = new Rect(0, 0, 0, 0);

        int borderHeight = 0;
        for (int i = 0; i < lineCount; i++) {
            //字符串所在矩形(含空格)
            Rect borderBound = new Rect();
            int lineStart = mainLayout.getLineStart(i);
            int lineEnd = mainLayout.getLineEnd(i);
            textPaint.getTextBounds(text, lineStart, lineEnd, borderBound);

            if (i == 0) {
                // 第一行特殊处理
                borderHeight = mainLayout.getLineBottom(i) - mainLayout.getLineTop(i) - borderBound.height();
            }
            rect.bottom += (mainLayout.getLineBottom(i) - mainLayout.getLineTop(i));
        }

        rect.bottom = rect.bottom - mainLayout.getBottomPadding() - borderHeight;

        int lineBottom = mainLayout.getLineBottom(lineCount - 1) - mainLayout.getBottomPadding();
        rect.top = lineBottom - rect.height();
        rect.bottom = lineBottom;

        // The horizontal extent comes from computeTextBounds, so it includes that method's
        // padding.
        Rect textBounds = computeTextBounds();

        rect.left = textBounds.left;
        rect.right = textBounds.right;

        return rect;
    }

    /************************************************************文字框************************************************************************/

    /**
     * 获取每一行的矩形框，注意可能出现top为负数的情况
     * @return
     */
    private ArrayList<RectF> getLineRects() {
        // One rect per line in layout coordinates. Each non-blank rect is widened on both sides by
        // changeQuantity converted from dp; blank lines keep zero width so drawFillShapes skips
        // them.
        ArrayList<RectF> rectList = new ArrayList<>();

        int lineCount = mainLayout.getLineCount();
        int textMaxWidth = mainLayout.getWidth();
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float lineHeight;

        // font_06 leaves the font leading out of the line height.
        if (!fontName.equals("font_06")) {
            lineHeight = metrics.bottom - metrics.top + metrics.leading;
        } else {
            lineHeight = metrics.bottom - metrics.top;
        }

        // Per-font extra height added to the line bottoms; only the non-justified branch uses it.
        float heightExtra = 0;
        switch (fontName) {
            case "font_02":
            case "font_05":
            case "font_11":
                heightExtra = DensityUtils.dpToPx(3);
                break;
            case "font_04":
                heightExtra = DensityUtils.dpToPx(4);
                break;
            case "font_08":
            case "font_12":
                heightExtra = DensityUtils.dpToPx(2);
                break;
        }

        int changeQuantity = 10;
        // The justified branch runs only when multi-line is on and some line has an inner space. A
        // rect is added only when the layout text is a SpannableString.
        if (multiLine && hasSpaces()) {
            for (int i = 0; i < lineCount; i++) {

                if (mainLayout.getText() instanceof SpannableString) {


                    int lineStart = mainLayout.getLineStart(i);
                    int lineEnd = mainLayout.getLineVisibleEnd(i);
                    // 计算空格数
                    ScaleXSpan[] scaleXSpans = ((SpannableString) mainLayout.getText()).getSpans(lineStart, lineEnd, ScaleXSpan.class);

                    int spacing = 0;
                    float percent = 0;
                    for (ScaleXSpan scaleXSpan : scaleXSpans) {
                        // Counts the positive ScaleXSpans on the line and keeps the last scale, so
                        // every stretched space on the line is taken to use the same scale.
                        if (scaleXSpan.getScaleX() > 0) {
                            spacing += 1;
                            percent = scaleXSpan.getScaleX();
                        }
                    }

                    if (spacing > 0) {// 出现空格才单独为这行设置矩形框

                        Rect bounds = new Rect();
                        textPaint.getTextBounds(text, lineStart, lineEnd, bounds);

                        // Width is space width × scale × count plus the glyph bounds. A 10 px
                        // space scaled 3 on two spans plus 200 px of glyphs gives 260; centred in
                        // a 600 px layout, that spans 170 to 430 before widening.
                        float spacingWidth = textPaint.measureText(" ", 0, 1) * percent * spacing + bounds.width();
                        RectF rectF = new RectF();
                        rectF.top = mainLayout.getLineTop(i);
                        rectF.bottom = rectF.top + lineHeight;
                        rectF.left = (textMaxWidth - spacingWidth) / 2f;//居中
                        rectF.right = rectF.left + spacingWidth;
                        rectF.left = rectF.left - DensityUtils.dpToPx(changeQuantity);
                        rectF.right = rectF.right + DensityUtils.dpToPx(changeQuantity);
                        rectList.add(rectF);
                    } else {
                        float spacingWidth = textPaint.measureText(text, lineStart, lineEnd);
                        if (text.substring(lineStart, lineEnd).trim().isEmpty()) {
                            spacingWidth = 0;
                        }

                        RectF rectF = new RectF();
                        rectF.top = mainLayout.getLineTop(i);
                        rectF.bottom = rectF.top + lineHeight;
                        rectF.left = 0;
                        rectF.right = rectF.left + spacingWidth;

                        if (rectF.width() != 0) {
                            rectF.left = rectF.left - DensityUtils.dpToPx(changeQuantity);
                            rectF.right = rectF.right + DensityUtils.dpToPx(changeQuantity);
                        }
                        rectList.add(rectF);
                    }
                }
            }
        } else {
            for (int i = 0; i < lineCount; i++) {
                int lineStart = mainLayout.getLineStart(i);
                int lineEnd = mainLayout.getLineVisibleEnd(i);
                float lineWidth = textPaint.measureText(text, lineStart, lineEnd);
                if (text.substring(lineStart, lineEnd).trim().isEmpty()) {
                    lineWidth = 0;
                }

                RectF rectF = new RectF();
                // The bottom is the baseline plus the larger of the bottom and descent metrics
                // plus the font extra, and the top is one line height above it. The top can go
                // negative for the first line.
                rectF.bottom = mainLayout.getLineBaseline(i) + Math.max(metrics.bottom, metrics.descent) + heightExtra;
                rectF.top = rectF.bottom - lineHeight;
                // Placement follows alignment: centred, left, or any other value treated as right.
                // A 200 px line in a 600 px layout is centred at 200 to 400.
                if (alignment == Alignment.ALIGN_CENTER) {
                    rectF.left = (textMaxWidth - lineWidth) / 2f;//居中
                } else if (alignment == Alignment.ALIGN_NORMAL) {
                    rectF.left = 0;//居左
                } else {
                    rectF.left = textMaxWidth - lineWidth;//居右
                }
                rectF.right = rectF.left + lineWidth;
                if (rectF.width() != 0) {
                    rectF.left = rectF.left - DensityUtils.dpToPx(changeQuantity);
                    rectF.right = rectF.right + DensityUtils.dpToPx(changeQuantity);
                }
                rectList.add(rectF);
            }
        }
        return rectList;
    }

    /**
     * Two modes. Without a fill config it finds the widest line, never narrower than the base
     * rect, and offsets it for alignment. With a fill config it unions the line rects. Both pad
     * the result, and draw, the texture and the corners all depend on it.
     */
    private Rect computeTextBounds() {

        if (fillConfig == null) {
            int lineCount = mainLayout.getLineCount();
            int textWidth = getWidth();
            // This branch measures with getLineEnd, which counts trailing whitespace, while
            // getLineRects uses the visible end.
            if (multiLine && hasSpaces()) {
                for (int i = 0; i < lineCount; i++) {
                    if (mainLayout.getText() instanceof SpannableString) {


                        int lineStart = mainLayout.getLineStart(i);
                        int lineEnd = mainLayout.getLineEnd(i);
                        // 计算空格数
                        ScaleXSpan[] scaleXSpans = ((SpannableString) mainLayout.getText()).getSpans(lineStart, lineEnd, ScaleXSpan.class);

                        int spacing = 0;
                        float percent = 0;
                        for (ScaleXSpan scaleXSpan : scaleXSpans) {
                            if (scaleXSpan.getScaleX() > 0) {
                                spacing += 1;
                                percent = scaleXSpan.getScaleX();
                            }
                        }

                        // 出现空格
                        if (spacing > 0) {

                            Rect bounds = new Rect();
                            textPaint.getTextBounds(text, lineStart, lineEnd, bounds);

                            int lineWidth = (int) (percent * textPaint.measureText(" ", 0, 1) * spacing) + bounds.width();
                            if (textWidth < lineWidth) {
                                textWidth = lineWidth;
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < lineCount; i++) {
                    int lineStart = mainLayout.getLineStart(i);
                    int lineEnd = mainLayout.getLineEnd(i);

                    float lineWidth = textPaint.measureText(text, lineStart, lineEnd);
                    if (textWidth < lineWidth) {
                        textWidth = (int) lineWidth;
                    }
                }
            }

            int errorL = 0;

            if (textWidth != mainLayout.getWidth()) {

                if (alignment == Alignment.ALIGN_CENTER) {
                    // errorL is the left edge of the text block. For layout width 400 and textWidth 300
                    // centred, it is 50, and textWidth becomes the right edge at 350.
                    errorL = (mainLayout.getWidth() - textWidth) / 2;
                } else if (alignment != Alignment.ALIGN_NORMAL) {
                    // 居右
                    errorL = mainLayout.getWidth() - textWidth;
                }
                // textWidth becomes the right edge after the alignment offset is added.
                textWidth += errorL;
            }

            // For multipliers of 1 or less the box spans from 5 px above the base rect to 5 px
            // below it. Otherwise it is the layout height centred in the base rect: base 300 and
            // layout 200 give a top of 50 - 5 = 45.
            if (lineSpacingMultiplier <= 1) {
                int top = (int) (-DensityUtils.dpToPx(5));
                return new Rect(
                        (int) (errorL - DensityUtils.dpToPx(10)),
                        top
                        , (int) (textWidth + DensityUtils.dpToPx(10)),
                        (int) (baseRect.height() + top + DensityUtils.dpToPx(10))
                );

            } else {
                int top = (int) ((baseRect.height() - mainLayout.getHeight()) / 2 - DensityUtils.dpToPx(5));
                return new Rect(
                        (int) (errorL - DensityUtils.dpToPx(10)),
                        top
                        , (int) (textWidth + DensityUtils.dpToPx(10)),
                        (int) (mainLayout.getHeight() + top + DensityUtils.dpToPx(10))
                );

            }

        }

        // Needs at least one line rect. The top comes from the first rect and the bottom from the
        // last, each padded by 10.
        ArrayList<RectF> rectFs = getLineRects();


        int left = (int) (rectFs.get(0).left);
        int right = (int) (rectFs.get(0).right);
        int top = (int) (rectFs.get(0).top - DensityUtils.dpToPx(10));
        int bottom = (int) (rectFs.get(rectFs.size() - 1).bottom + DensityUtils.dpToPx(10));

        for (int i = 1; i < rectFs.size(); i++) {
            RectF r = rectFs.get(i);
            if (left > (int) (r.left)) {
                left = (int) (r.left);
            }

            if (right < (int) (r.right)) {
                right = (int) (r.right);
            }
        }

        // Adds 20 on each side on top of the 10 that getLineRects already added.
        left = (int) (left - DensityUtils.dpToPx(20));
        right = (int) (right + DensityUtils.dpToPx(20));
        return new Rect(
                left,
                top,
                right,
                bottom

        );
    }

    private Rect getClampedBounds() {
        // Shifts the box down so its top is not negative while keeping its height; -5..105 becomes
        // 0..110. draw uses it as the texture destination.
        Rect textBounds = computeTextBounds();
        if (textBounds.top < 0) {
            textBounds.bottom = textBounds.height();
            textBounds.top = 0;
        }
        return textBounds;
    }

    private boolean hasSpaces() {
        boolean hasSpaces = false;

        // True when any layout line, trimmed, has an inner space. The line ranges index into the
        // text field, so the layout text must have the same character positions.
        int lineCount = mainLayout.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            int lineStart = mainLayout.getLineStart(i);
            int lineEnd = mainLayout.getLineEnd(i);
            if (text.substring(lineStart, lineEnd).trim().contains(" ")) {
                hasSpaces = true;
                break;
            }
        }
        return hasSpaces;
    }

    public TextSticker(@NonNull Context context, TextStyleData textStyleData) {
        // The paints must exist before applyStyle writes into them, and applyStyle builds the
        // sizes and layouts.
        this.context=context;
        initPaints();
        applyStyle(textStyleData, true);

    }

    private void initPaints() {
        // The main paint fills by default. The stroke, shadow and border paints use
        // FILL_AND_STROKE, so their stroke width thickens the glyphs. Stroke and border start
        // transparent, and all four start at the maximum text size.
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setStrokeWidth(0);
        strokePaint.setColor(0);

        shadowPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        shadowPaint.setStrokeWidth(0);

        bitmapPaint = new Paint();

        minTextSize = spToPx(10);
        maxTextSize = spToPx(40);

        alignment = Alignment.ALIGN_CENTER;
        textPaint.setTextSize(maxTextSize);
        strokePaint.setTextSize(maxTextSize);
        shadowPaint.setTextSize(maxTextSize);

        borderPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        borderPaint.setStrokeWidth(0);
        borderPaint.setColor(0);
        borderPaint.setTextSize(maxTextSize);
    }

    private void rebuildLayouts(float layoutWidth) {

        // Widths of 0 or less become 1, so the layout always gets a positive width.
        if (layoutWidth <= 0) {
            // 避免异常
            layoutWidth = 1;
        }

        // Resets the border to transparent before rebuilding; its visible effect comes from the
        // shadow layer.
        borderPaint.setColor(0);
        // With combining marks, main, stroke and border draw a copy where the marks are
        // transparent. The shadow layout draws a copy where everything except the marks is
        // transparent. The marks are therefore painted only by the shadow paint, which carries the
        // text colour.
        if (image.BitmapUtils.containsCombiningMark(text)) {
            // 找出变音符号，将变音符号设置为透明显示出来
            SpannableString textComb  = new SpannableString(text);
            SpannableString textShadow  = new SpannableString(text);

            for (int index = 0; index < text.length(); index++) {
                boolean isCombString = image.BitmapUtils.isCombiningCodePoint(text.codePointAt(index)) || image.BitmapUtils.isInvalidXmlChar(text.charAt(index));

                if (isCombString) {
                    textComb.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), index, index + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    textShadow.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), index, index + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
            StaticLayout.Builder borderLayoutBuilder ;
            StaticLayout.Builder strokeLayoutBuilder;
            StaticLayout.Builder mainLayoutBuilder ;
            StaticLayout.Builder shadowLayoutBuilder ;

            if (multiLine) {
                // Both copies are justified with the main paint and the same width, so the shadow
                // lines break where the main lines do.
                SpannableString justifyText = JustifyUtils.justify(textComb, textPaint, (int) layoutWidth);

                mainLayoutBuilder = StaticLayout.Builder.obtain(justifyText, 0, justifyText.length(), textPaint, (int) layoutWidth);
                strokeLayoutBuilder = StaticLayout.Builder.obtain(justifyText, 0, justifyText.length(), strokePaint, (int) layoutWidth);
                borderLayoutBuilder = StaticLayout.Builder.obtain(justifyText, 0, justifyText.length(), borderPaint, (int) layoutWidth);
            } else {
                mainLayoutBuilder = StaticLayout.Builder.obtain(textComb, 0, textComb.length(), textPaint, (int) layoutWidth);
                strokeLayoutBuilder = StaticLayout.Builder.obtain(textComb, 0, textComb.length(), strokePaint, (int) layoutWidth);
                borderLayoutBuilder = StaticLayout.Builder.obtain(textComb, 0, textComb.length(), borderPaint, (int) layoutWidth);
            }

            if (multiLine) {
                SpannableString justifyText = JustifyUtils.justify(textShadow, textPaint, (int) layoutWidth);

                shadowLayoutBuilder = StaticLayout.Builder.obtain(justifyText, 0, justifyText.length(), shadowPaint, (int) layoutWidth);
            } else {
                shadowLayoutBuilder = StaticLayout.Builder.obtain(textShadow, 0, textShadow.length(), shadowPaint, (int) layoutWidth);
            }
            // Every layout gets the same alignment, padding and spacing so the stacked layers
            // coincide on the canvas.
            shadowLayoutBuilder.setAlignment(alignment);
            shadowLayoutBuilder.setIncludePad(true);
            shadowLayoutBuilder.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
            shadowLayout = shadowLayoutBuilder.build();

            mainLayoutBuilder.setAlignment(alignment);
            mainLayoutBuilder.setIncludePad(true);
            mainLayoutBuilder.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
            mainLayout = mainLayoutBuilder.build();

            strokeLayoutBuilder.setAlignment(alignment);
            strokeLayoutBuilder.setIncludePad(true);
            strokeLayoutBuilder.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
            strokeLayout = strokeLayoutBuilder.build();

            borderLayoutBuilder.setAlignment(alignment);
            borderLayoutBuilder.setIncludePad(true);
            borderLayoutBuilder.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
            borderLayout = borderLayoutBuilder.build();
        } else {
            StaticLayout.Builder mainLayoutBuilder;
            StaticLayout.Builder strokeLayoutBuilder;
            StaticLayout.Builder borderLayoutBuilder;
            if (multiLine) {
                SpannableString justifyText = JustifyUtils.justify(text, textPaint, (int) layoutWidth);

                mainLayoutBuilder = StaticLayout.Builder.obtain(justifyText, 0, justifyText.length(), textPaint, (int) layoutWidth);
                strokeLayoutBuilder = StaticLayout.Builder.obtain(justifyText, 0, justifyText.length(), strokePaint, (int) layoutWidth);
                borderLayoutBuilder = StaticLayout.Builder.obtain(justifyText, 0, justifyText.length(), borderPaint, (int) layoutWidth);
            } else {
                mainLayoutBuilder = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, (int) layoutWidth);
                strokeLayoutBuilder = StaticLayout.Builder.obtain(text, 0, text.length(), strokePaint, (int) layoutWidth);
                borderLayoutBuilder = StaticLayout.Builder.obtain(text, 0, text.length(), borderPaint, (int) layoutWidth);
            }

            mainLayoutBuilder.setAlignment(alignment);
            mainLayoutBuilder.setIncludePad(true);
            mainLayoutBuilder.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
            mainLayout = mainLayoutBuilder.build();

            strokeLayoutBuilder.setAlignment(alignment);
            strokeLayoutBuilder.setIncludePad(true);
            strokeLayoutBuilder.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
            strokeLayout = strokeLayoutBuilder.build();
            // Without combining marks there is no shadow layout, and draw skips that layer.
            shadowLayout = null;

            borderLayoutBuilder.setAlignment(alignment);
            borderLayoutBuilder.setIncludePad(true);
            borderLayoutBuilder.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
            borderLayout = borderLayoutBuilder.build();
        }

    }

    /**
     * Sets text alignment
     *
     * @param alignment as {@link StaticLayout.Builder#setAlignment(Alignment)}
     */
    public void setAlignment(@NonNull Alignment alignment) {
        // Rebuilds at lastWidth, which may be the bounds width set by setLetterSpacing rather than
        // the base width.
        this.alignment = alignment;
        rebuildLayouts(lastWidth);
    }

    /**
     * Returns text content
     */
    @Nullable
    public String getText() {
        return this.text;
    }

    /**
     * Measure bounds of text. Can be used to calculate sticker height
     *
     * @param source    text source to measure
     * @param maxWidth  text width
     * @param textSize  expected text size
     * @return precalculated text sticker height
     */
    protected int measureTextHeight(@NonNull CharSequence source, int maxWidth, float textSize) {
        // Side effect: leaves the main paint at this size. updateTextSize sets the final size on
        // every paint afterwards. The plain source is measured without justification or combining
        // spans.
        textPaint.setTextSize(textSize);

        StaticLayout.Builder layoutBuilder = StaticLayout.Builder.obtain(source, 0, source.length(), textPaint, maxWidth);
        // Alignment does not change the height, so left alignment is enough for measuring.
        layoutBuilder.setAlignment(Alignment.ALIGN_NORMAL);
        layoutBuilder.setIncludePad(true);
        layoutBuilder.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);

        StaticLayout layout = layoutBuilder.build();

        return layout.getHeight();
    }

    /**
     * @return a deep copy of this object
     */
    @Override
    public TextSticker getOriginal() {
        // Rebuilt from a copy of the style, then given a copy of the matrix and the inherited
        // alpha.
        TextSticker original = new TextSticker(this.context, styleData.copy());
        original.setMatrix(new Matrix(getMatrix()));
        original.setAlpha(alpha);
        // 恢复可移动状态
        original.locked = locked;
        return original;
    }


    public void setText(@Nullable String text) {
        // Only stores the text; layouts stay as they are until a later rebuild.
        this.text = text;
    }

    public void setTextColor(@ColorInt int color) {
        textPaint.setColor(color);
        //因为渐变是修改shader
        textPaint.setShader(null);
        // The shadow paint follows the text colour, so combining marks drawn through the shadow
        // layout match the text.
        shadowPaint.setColor(color);

        // 重置纹理
        BitmapUtils.recycle(textureBitmap);
        textureBitmap = null;
    }

    public void setStrokeColor(@ColorInt int color) {
        strokePaint.setColor(color);
    }

    public void setOutlineWidth(float strokeWidth) {
        // Bold adds baseStroke to the stroke paint, and the border adds 15% of the thickness.
        // Outline 10, bold and thickness 40 give stroke 14 and border 20.
        this.strokeWidth = strokeWidth;

        if (bold) {
            strokePaint.setStrokeWidth(strokeWidth + baseStroke);
            borderPaint.setStrokeWidth(this.strokeWidth + baseStroke + borderThickness * 15f / 100f);
        } else {
            strokePaint.setStrokeWidth(strokeWidth);
            borderPaint.setStrokeWidth(this.strokeWidth + borderThickness * 15f / 100f);
        }
    }

    public void setTextureBitmap(Bitmap textureBitmap) {
        // The previous bitmap is recycled before it is replaced, so callers must not keep using
        // it.
        BitmapUtils.recycle(this.textureBitmap);
        this.textureBitmap = textureBitmap;

        if (textureXfermode == null) {
            textureXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        }

        // The crop source rect is computed for the size at the time of the call and is not
        // recomputed on later resizes.
        if (this.textureBitmap != null && !textureBitmap.isRecycled()) {
            this.textureRect = image.BitmapUtils.getCenterCropRect(textureBitmap, getWidth(), getHeight());
        }
    }

    /**
     * 释放图片资源
     */
    @Override
    public void release() {
        // 释放纹理
        BitmapUtils.recycle(textureBitmap);
        super.release();
    }

    public int getBlendMode() {
        return blendMode;
    }

    public Xfermode getBlendXfermode() {
        return blendXfermode;
    }

    /**
     * 实际区域
     */
    @Override
    public int getWidth() {
        // 0 before the first setSizes, because baseRect is still null.
        return baseRect == null ? 0 : baseRect.width();
    }

    /**
     * 实际区域
     */
    @Override
    public int getHeight() {
        return baseRect == null ? 0 : baseRect.height();
    }

    public void setLineSpacing(float mult) {
        // Single-line layouts ignore the call and keep the old multiplier.
        if (mainLayout.getLineCount() <= 1) return;
        lineSpacingMultiplier = mult;
        rebuildLayouts(lastWidth);
    }

    public void setGradient(int angle, int startColor, int endColor) {
        //重置纹理
        BitmapUtils.recycle(textureBitmap);
        textureBitmap = null;

        // The angle is stored negated; the shader is rebuilt at once from the current layout, so
        // the text and layouts must already be set.
        this.rotation = -angle;
        this.gradientStart = startColor;
        this.gradientEnd = endColor;

        updateGradientShader();
    }

    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;

        // 0 clears the mode and 1 to 6 pick a Porter-Duff mode; any other value keeps the previous
        // xfermode. draw here does not apply it; it is only exposed through getBlendXfermode.
        if (this.blendMode == 0) {
            this.blendXfermode = null;
        } else if (this.blendMode == 1) {
            this.blendXfermode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
        } else if (this.blendMode == 2) {
            this.blendXfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        } else if (this.blendMode == 3) {
            this.blendXfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
        } else if (this.blendMode == 4) {
            this.blendXfermode = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
        } else if (this.blendMode == 5) {
            this.blendXfermode = new PorterDuffXfermode(PorterDuff.Mode.OVERLAY);
        } else if (this.blendMode == 6) {
            this.blendXfermode = new PorterDuffXfermode(PorterDuff.Mode.ADD);
        }
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        // Faux bold strokes the main paint at baseStroke with FILL_AND_STROKE. The stroke and
        // border paints get the outline plus baseStroke.
        if (bold) {
            textPaint.setStrokeWidth(baseStroke);
            strokePaint.setStrokeWidth(strokeWidth + baseStroke);
            borderPaint.setStrokeWidth(strokeWidth + baseStroke);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else {
            textPaint.setStrokeWidth(0);
            strokePaint.setStrokeWidth(strokeWidth);
            borderPaint.setStrokeWidth(strokeWidth);
            textPaint.setStyle(Paint.Style.FILL);
        }
    }

    public void setItalic(boolean italic) {
        if (italic) {
            // The same skew on all four paints keeps outlines, border and shadow aligned with the
            // slanted glyphs.
            textPaint.setTextSkewX(-0.25f);
            strokePaint.setTextSkewX(-0.25f);
            borderPaint.setTextSkewX(-0.25f);
            shadowPaint.setTextSkewX(-0.25f);
        } else {
            textPaint.setTextSkewX(0);
            strokePaint.setTextSkewX(0);
            borderPaint.setTextSkewX(0);
            shadowPaint.setTextSkewX(0);
        }
    }

    public void setStrikeThrough(boolean strike) {
        // The shadow paint is left out, so the combining-mark layer draws no line; the same holds
        // for underline.
        textPaint.setStrikeThruText(strike);
        strokePaint.setStrikeThruText(strike);
        borderPaint.setStrikeThruText(strike);
    }

    public void setUnderline(boolean underline) {
        textPaint.setUnderlineText(underline);
        strokePaint.setUnderlineText(underline);
        borderPaint.setUnderlineText(underline);
    }

    public void setLetterSpacing(float letterSpacing) {
        textPaint.setLetterSpacing(letterSpacing);
        strokePaint.setLetterSpacing(letterSpacing);
        borderPaint.setLetterSpacing(letterSpacing);
        shadowPaint.setLetterSpacing(letterSpacing);
        // 更新左，右限制
        lastWidth = computeTextBounds().width();
    }

    public void setFillColor(int color) {
        if (fillPaint != null) {
            fillPaint.setColor(color);
        }
    }

    public void setFillAlpha(int alpha) {
        if (fillPaint != null) {
            fillPaint.setAlpha(alpha);
        }
    }

    public void setFillConfig(TextFillConfig fillConfig) {
        this.fillConfig = fillConfig;
        if (fillPaint == null) {
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
    }

    private void updateGradientShader() {

        // The base vector runs vertically through the rect centre from top to bottom. For tilted
        // angles it is scaled about the centre so the rotated vector spans the rect, then rotated.
        Rect textRect = computeLayoutRect();
        // 先描点
        float[] points = new float[]{
                textRect.centerX(),
                textRect.top,

                textRect.centerX(),
                textRect.bottom,
        };

        Matrix matrix = new Matrix();

        if (rotation != 0 && rotation != 180 && rotation != -180) {

            double θ = (float) Math.abs(rotation * Math.PI / 180);
            // Between atan(w/h) and π minus that, the scale is w / (sin θ · h): a 200×100 rect at
            // 90° gives 2, turning the 100 px vector into 200 across the width. Otherwise it is
            // 1/|cos θ|: at 30°, 100 becomes about 115.5.
            if (θ < Math.PI - Math.atan(textRect.width() * 1.0f / textRect.height()) &&
                    θ > Math.atan(textRect.width() * 1.0f / textRect.height())) {

                float scaleX = textRect.width() / ((float) Math.sin(θ) * textRect.height());
                matrix.postScale(scaleX, scaleX, textRect.centerX(), textRect.centerY());

            } else {
                // 补矩形
                float scaleX = Math.abs(1 / (float) Math.cos(θ));
                matrix.postScale(scaleX, scaleX, textRect.centerX(), textRect.centerY());
            }
        }

        matrix.postRotate(rotation, textRect.centerX(), textRect.centerY());
        matrix.mapPoints(points);

        // CLAMP keeps the end colours beyond the vector's ends. Only the main paint receives the
        // shader.
        Shader shader = new LinearGradient(
                points[0], points[1], points[2], points[3], gradientStart, gradientEnd, Shader.TileMode.CLAMP
        );

        textPaint.setShader(shader);
    }

    public TextStyleData getStyleData() {
        return this.styleData;
    }

    /**
     * Draw sticker content on given {@link Canvas}
     *
     * @param canvas drawing target
     */
    @Override
    public void draw(@NonNull Canvas canvas) {
        // The sticker matrix is concatenated first, so all layers draw in local coordinates.
        Matrix matrix = getMatrix();
        canvas.save();
        canvas.concat(matrix);
        // 使文字居中
        if (getWidth() == baseRect.width()) {
            // Centres the layout vertically in the base rect; base height 200 and layout 150 move
            // it down 25 px, with integer division.
            canvas.translate(0, getHeight() / 2 - mainLayout.getHeight() / 2);
        }
        //绘制文字背景
        if (fillPaint != null && fillConfig != null) {
            drawFillShapes(canvas);
        }
        //draw border
        borderLayout.draw(canvas);
        //draw stroke
        strokeLayout.draw(canvas);

        if (shadowLayout != null) {
            shadowLayout.draw(canvas);
        }

        // The separate layer lets SRC_IN clip the texture to the main glyphs only, leaving the
        // border and stroke untextured.
        int saveCount = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        mainLayout.draw(canvas);
        if (textureBitmap != null) {
            bitmapPaint.setXfermode(textureXfermode);

            canvas.drawBitmap(textureBitmap, textureRect, getClampedBounds(), bitmapPaint);
        }
        canvas.restoreToCount(saveCount);

        // Undoes the matrix and translation from the first save.
        canvas.restore();
    }

    /**
     * Rectangle with this text on it bounds
     * Please do not add or remove values from returning array
     */
    @Override
    public void getLocalCorners(@NonNull float[] corners) {
        // Corners use the same padded box as the fills and texture, so the touch area includes
        // that padding. The array needs at least 8 slots.
        Rect bounds = computeTextBounds();
        int left = bounds.left;
        int right = bounds.right;
        int top = bounds.top;
        int bottom = bounds.bottom;


        // 左上角 右上角 左下角 右下角
        corners[0] = left;
        corners[1] = top;
        corners[2] = right;
        corners[3] = top;
        corners[4] = left;
        corners[5] = bottom;
        corners[6] = right;
        corners[7] = bottom;
    }

    /**
     * 按可用区域缩小字号并重建布局
     */
    public void updateTextSize() {
        // Starts at the maximum size and steps down 2 px until the text fits the base height at
        // the base width or reaches the minimum. Max 80 and min 20 try 80, 78, and so on; at the
        // minimum, taller text is kept. Nothing happens for empty text or a zero-size rect.
        int maxTextHeight = baseRect.height();
        int maxTextWidth = baseRect.width();

        CharSequence text = getText();
        if (text != null && text.length() > 0 && maxTextHeight > 0 && maxTextWidth > 0
                && maxTextSize > 0) {

            float bestSize = maxTextSize;
            float textHeight = measureTextHeight(text, maxTextWidth, bestSize);

            while (textHeight > maxTextHeight && bestSize > minTextSize) {
                bestSize = Math.max(bestSize - 2, minTextSize);
                textHeight = measureTextHeight(text, maxTextWidth, bestSize);
            }
            textPaint.setTextSize(bestSize);
            strokePaint.setTextSize(bestSize);
            borderPaint.setTextSize(bestSize);
            shadowPaint.setTextSize(bestSize);

            // Rebuilds at the base width with the chosen size on all four paints.
            rebuildLayouts(maxTextWidth);
        }
    }

    public void matchMaxWidth(TextSticker sticker) {
        // Takes the other sticker's accepted max width, or its TextView's, and re-applies this
        // sticker's own stored style with it. styleData must not be null.
        int width = sticker.getMaxWidth(true);
        updateMaxWidth(width,styleData.width,styleData.height);
    }

    private int getMaxWidth(boolean changePaddingAndMargin) {
        if (textView!=null){
            // With true, returns the accepted max width when positive, else the TextView's max
            // width. With false, returns the TextView's max width minus both paddings. Without a
            // TextView it returns the current width.
            return changePaddingAndMargin?(measuredMaxWidth>0?measuredMaxWidth:textView.getMaxWidth()):textView.getMaxWidth() - 2* padding;
        }else {
            return getWidth();
        }
    }

    /**
     * Sets alpha value for text layer
     *
     * @param alpha alpha value
     */
    @NonNull
    @Override
    public TextSticker setAlpha(int alpha) {
        // Applies to every paint except fillPaint, which keeps the opacity from applyFill. The
        // sticker itself is returned for chaining.
        textPaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        bitmapPaint.setAlpha(alpha);
        shadowPaint.setAlpha(alpha);
        return this;
    }

}
