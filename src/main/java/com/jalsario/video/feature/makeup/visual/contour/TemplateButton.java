/*
 * A LinearLayout button that inflates a child layout holding an image and a title, and behaves by
 * btnType. Selector mode starts when both a normal and a checked image id are known, from XML
 * attributes or setResIds. In that mode the children's state-list drawables and colors follow the
 * view's selected state, and onDraw paints nothing itself. In the other modes onDraw paints a
 * background bitmap, then a foreground chosen by checked, then a selection overlay when an
 * image-mode button is checked. setChecked routes each change to one of these paths.
 */
package com.jalsario.video.feature.makeup.visual.contour;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.SelneTix.tools.BitmapUtils;
import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.ViewStyleUtils;
import me.grantland.widget.AutofitTextView;
import com.jalsario.video.R;

import ui.attrs.StyleableAttrs;

public class TemplateButton extends LinearLayout {

    /**
     * Only TYPE_SELECTOR skips the bitmap painting in onDraw.
     */
    public static int TYPE_NONE = 0;
    public static int TYPE_SWITCH = 1;
    public static int TYPE_IMAGE = 2;
    public static int TYPE_SELECTOR = 3;


    int btnType = TYPE_NONE;
    private boolean checked;

    /**
     * foreBitmap is painted in image mode, and in switch mode only while checked; in every other
     * case normalBitmap is painted.
     */
    Bitmap foreBitmap = null;
    Bitmap overlayBitmap;
    Bitmap normalBitmap = null;

    String templateName = "";
    private String text, subText;
    int inset = 4;

    Bitmap backgroundBitmap = null;

    boolean newStyle = false;

    /**
     * Top-right badge rectangle, computed once on the first layout pass.
     */
    Rect bounds = null;

    int rightInset = 20;
    int badgeHeight = 20;

    private Context context;

    Paint paint = null;

    private int backgroundColor;

    public TemplateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // A ViewGroup skips onDraw by default, and the bitmap modes rely on it being called.
        setWillNotDraw(false);
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.templateButtonAttrs);

        // These indexes are positions in StyleableAttrs.templateButtonAttrs. normalResId falls
        // back to a real drawable, so whether selector mode starts here depends only on the
        // checked image attribute.
        normalResId = ta.getResourceId(4, R.drawable.ic_button_login_reg_normal);
        checkedResId = ta.getResourceId(0, -1);
        normalTextColorId = ta.getResourceId(5, -1);
        checkedTextColorId = ta.getResourceId(1, -1);
        subText = ta.getString(2);
        text = ta.getString(3);

        View v = View.inflate(context, R.layout.contour_view_template_button, null);
        imageView = (ImageView) v.findViewById(R.id.image);
        // Duplicating parent state lets setSelected on this view reach the children's state-list
        // image and text color.
        imageView.setDuplicateParentStateEnabled(true);
        textView = (AutofitTextView) v.findViewById(R.id.title);
        textView.setDuplicateParentStateEnabled(true);
        applyStyle();
        v.setDuplicateParentStateEnabled(true);
        addView(v);

        if (normalResId != -1 && checkedResId != -1) {
            setBtnType(TYPE_SELECTOR);
            // With btnType already set to selector, this shows the attribute text and clears the
            // selected state.
            setNormalState(normalResId);
        }
        ta.recycle();

        // initDefaults must run exactly once, because it converts inset from dp to pixels in
        // place.
        initDefaults();
    }

    private void drawBackground(Canvas canvas) {
        if ((backgroundBitmap != null) && (!backgroundBitmap.isRecycled())) {
            Paint bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
        }
    }

    private void drawForeground(Canvas canvas) {
        Bitmap bitmapToDraw = null;
        if (btnType == TYPE_IMAGE) {
            bitmapToDraw = foreBitmap;
        } else if (btnType == TYPE_SWITCH && checked)
            bitmapToDraw = foreBitmap;
        else
            bitmapToDraw = normalBitmap;

        if ((bitmapToDraw != null) && (!bitmapToDraw.isRecycled())) {
            Paint bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setFilterBitmap(true);
            canvas.drawBitmap(bitmapToDraw, 0, 0, bitmapPaint);
        }
    }

    private void drawOverlay(Canvas canvas) {
        if (checked && btnType == TYPE_IMAGE) {
            // The overlay is scaled to the view size at the first checked draw and kept
            // afterwards, so a later size change still draws the old bitmap.
            if (overlayBitmap == null)
                overlayBitmap = BitmapUtils.createScaledBitmap(getResources().getDrawable(R.drawable.contour_bg_makeup_select), getWidth(), getHeight());
            canvas.drawBitmap(overlayBitmap, 0, 0, null);
        }
    }

    private void prepareDraw() {
    }


    private void initDefaults() {
        rightInset = context.getResources().getDimensionPixelOffset(R.dimen.makeup_off_template_badge_rightInset);
        badgeHeight = context.getResources().getDimensionPixelOffset(R.dimen.makeup_off_template_badge_height);

        inset = DensityUtils.dip2px(context, inset);
        if (backgroundBitmap == null || backgroundBitmap.isRecycled())
            backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_button_login_reg_normal);

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private int normalResId;
    private int checkedResId;
    private AutofitTextView textView;
    private int normalTextColorId;
    private int checkedTextColorId;
    private ImageView imageView;

    private boolean hasTextColors() {
        // A value of -1 means the id is absent.
        return normalTextColorId != -1 && checkedTextColorId != -1;
    }

    private boolean hasImages() {
        return normalResId != -1 && checkedResId != -1;
    }

    private void applyTextColor() {
        if (hasTextColors()) {
            // The checked color id is passed for both of the last two arguments, so those two
            // states share one color.
            textView.setTextColor(ViewStyleUtils.createColorStateList(context,
                    normalTextColorId,
                    checkedTextColorId,
                    checkedTextColorId));
        }
    }

    private void applyImage() {
        if (hasImages()) {
            imageView.setImageDrawable(ViewStyleUtils.createStateDrawable(context,
                    normalResId,
                    checkedResId,
                    checkedResId));
        }
    }

    private void applyStyle() {
        applyImage();
        applyTextColor();
    }


    //getters

    public int getBackgroundColor() {
        return backgroundColor;
    }


    public int getBtnType() {
        return btnType;
    }

    public Bitmap getForeBitmap() {
        return foreBitmap;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getTextString() {
        return text;
    }

    public AutofitTextView getTextView() {
        return textView;
    }

    //setters

    public void setResIds(int normalTextColorId, int normalResId, int checkedTextColorId, int checkedResId) {
        this.normalTextColorId = normalTextColorId;
        this.normalResId = normalResId;
        this.checkedTextColorId = checkedTextColorId;
        this.checkedResId = checkedResId;
        // btnType changes only when both image ids are valid; otherwise the current type stays.
        if (normalResId != -1 && checkedResId != -1) {
            setBtnType(TYPE_SELECTOR);
            setNormalState(normalResId);
        }
        // checked is reset directly rather than through setChecked, so no state change or redraw
        // is triggered here.
        checked = false;
        applyStyle();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        // The badge spans from width minus rightInset to width, and from 0 to badgeHeight. For
        // example, width 100 with both values 20 gives (80, 0, 100, 20). A later size change keeps
        // the first rectangle.
        if (bounds == null)
            bounds = new Rect(this.getWidth() - rightInset, 0, width, badgeHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChild(imageView, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        prepareDraw();
        // Selector buttons get their look from the children's state lists, so no bitmaps are
        // painted.
        if (btnType == TYPE_SELECTOR) {
            return;
        }
        drawBackground(canvas);

        drawForeground(canvas);

        drawOverlay(canvas);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Kept so getBackgroundColor can return it.
        this.backgroundColor = color;
        super.setBackgroundColor(color);
    }


    public void setBtnType(int btnType) {
        this.btnType = btnType;
    }

    public void setChecked(boolean checked) {
        // Selector mode ignores a repeat of the current value. Image and switch modes always store
        // the value and redraw. TYPE_NONE ignores the call, leaving checked unchanged.
        if (TemplateButton.TYPE_SELECTOR == btnType) {
            if (this.checked == checked) {
                return;
            }
            this.checked = checked;
            if (checked) {
                setCheckedState(checkedResId);
            } else {
                setNormalState(normalResId);
            }
        } else if (TemplateButton.TYPE_IMAGE == btnType) {
            this.checked = checked;
            this.invalidate();
        } else if (TemplateButton.TYPE_SWITCH == btnType) {
            this.checked = checked;
            this.invalidate();
        }
    }

    public void setCheckedState(int checkedResIds) {
        // In selector mode the argument is ignored, since the checked image comes from the state
        // list.
        if (getBtnType() == TYPE_SELECTOR) {
            setSelected(true);
        } else {
            imageView.setImageResource(checkedResIds);
            if (checkedTextColorId != -1) {
                textView.setTextColor(getResources().getColor(checkedTextColorId));
            }
        }
    }

    public void setNewStyle(boolean isNewStyle) {
        this.newStyle = isNewStyle;
        this.invalidate();
    }


    public void setNormalState(int normalResIds) {
        // The stored text is reapplied on each switch to the normal state, so text saved with
        // setTextString shows up here.
        if (text != null) {
            textView.setText(text);
        }
        if (getBtnType() == TYPE_SELECTOR) {
            setSelected(false);
        } else {
            // Outside selector mode, -1 keeps the current image.
            if (-1 != normalResIds) {
                imageView.setImageResource(normalResIds);
            }
            if (normalTextColorId != -1) {
                textView.setTextColor(getResources().getColor(normalTextColorId));
            }
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        if (imageView != null) {
            imageView.setScaleType(scaleType);
        }
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    /**
     * Only stores the text, which is shown at the next setNormalState; setTextStringAtOnce shows
     * it immediately.
     */
    public void setTextString(String text) {
        this.text = text;
    }

    public void setTextStringAtOnce(String text) {
        this.text = text;
        // A null text leaves the current title on screen.
        if (text != null) {
            textView.setText(text);
        }
    }

    public void setTextView(AutofitTextView textView) {
        // Later text setters act on the new view, while the inflated title stays in the layout.
        this.textView = textView;
    }

    public void setTextViewVisible(int visibility) {
        textView.setVisibility(visibility);
    }

}
