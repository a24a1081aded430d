/*
 * Radio button that can tint its button with colours from the Material theme. The constructors
 * wrap the context with ThemeOverlayHelper and then read the MaterialRadioButton attributes: an
 * explicit buttonTint is applied at once, while useMaterialThemeColors is only stored. On attach,
 * if that flag is set and no tint exists yet, setUseMaterialThemeColors builds and caches a
 * four-state tint list from colorControlActivated, colorSurface and colorOnSurface.
 */
package ui.themed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import app.theme.ThemeOverlayHelper;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;

public class ThemedRadioButton extends AppCompatRadioButton {

    /**
     * Order matters because ColorStateList uses the first state set that matches, and index i
     * pairs with colors[i] in getMaterialThemeColorsTintList; a negated attribute means that state
     * must be absent.
     */
    private static final int[][] enabledStateSets = {
            new int[] {android.R.attr.state_enabled, /*On*/android.R.attr.state_checked},
            new int[] {android.R.attr.state_enabled, /*Off*/-android.R.attr.state_checked},
            new int[] {/*Disabled*/-android.R.attr.state_enabled, /*On*/android.R.attr.state_checked},
            new int[] {/*Disabled*/-android.R.attr.state_enabled, /*Off*/-android.R.attr.state_checked},
    };
    /**
     * Used both to theme the context and as the default style resource when attributes are read.
     */
    private static final int defaultStyle = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;
    private boolean useMaterialThemeColors;

    /**
     * Built on first use and then reused, so later theme changes don't rebuild it.
     */
    @Nullable
    private ColorStateList materialTintList;

    public ThemedRadioButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.radioButtonStyle);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (materialTintList == null) {
            int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
            int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);

            int[] colors = new int[enabledStateSets.length];
            // Checked and enabled uses the activated colour at full strength. Unchecked and
            // enabled lays onSurface over surface at 0.54 alpha, and both disabled states use
            // 0.38.
            colors[0] = MaterialColors.layer(colorOnSurface, colorControlActivated, 1f);
            colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
            colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
            colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);

            materialTintList = new ColorStateList(enabledStateSets, colors);
        }
        return materialTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This is where the flag read in the constructor takes effect; an existing tint, such as a
        // buttonTint from XML, is kept.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            // Turning the flag off clears any tint, including one set through buttonTint.
            CompoundButtonCompat.setButtonTintList(this, null /* tintList */);
        }
    }

    public ThemedRadioButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The superclass gets the themed context, so getContext() returns it and attributes
        // resolve against the overlay.
        super(ThemeOverlayHelper.createThemedContext(context, attrs, defStyleAttr, defaultStyle), attrs, defStyleAttr);
        context = getContext();

        TypedArray attributes =
                ThemeEnforcement.obtainStyledAttributes(
                        context,
                        attrs,
                        R.styleable.MaterialRadioButton,
                        defStyleAttr,
                        defaultStyle);

        // Set before the flag is read, so onAttachedToWindow finds this tint and keeps it.
        if (attributes.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context, attributes, R.styleable.MaterialRadioButton_buttonTint));
        }

        useMaterialThemeColors = attributes.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);
        // Recycled once both values are read; the TypedArray must not be used after this.
        attributes.recycle();
    }

}
