/*
 * Builds a Context that applies the materialThemeOverlay style read from the view's attributes or
 * defaults. createThemedContext wraps the given context in a ContextThemeWrapper with that style,
 * unless the style is absent or the context is already wrapped with the same style. It then
 * re-applies the view's own android:theme or app theme on top, so that theme takes precedence over
 * the overlay.
 */
package app.theme;

import com.google.android.material.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

public class ThemeOverlayHelper {

    /**
     * Index 0 reads the platform theme attribute and index 1 reads the library's theme attribute.
     */
    private static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};

    private static final int[] styleAttrs = {R.attr.materialThemeOverlay};

    private static int readThemeResId(@NonNull Context context, AttributeSet set) {
        TypedArray a = context.obtainStyledAttributes(set, themeAttrs);
        int androidTheme = a.getResourceId(0, 0);
        int appTheme = a.getResourceId(1, 0);
        a.recycle();
        // The platform theme wins; the library theme is used only when the platform one resolves
        // to 0.
        if(androidTheme == 0) {
            return appTheme;
        }
        return androidTheme;
    }

    private static int readStyleResId(@NonNull Context context, @Nullable AttributeSet set, int defStyleAttr, int defStyleRes) {
        // Defaults follow the usual precedence: the attribute set first, then the theme's
        // defStyleAttr style, then defStyleRes.
        TypedArray a = context.obtainStyledAttributes(set, styleAttrs, defStyleAttr, defStyleRes);
        int value = a.getResourceId(0, 0);
        a.recycle();
        return value;
    }

    /**
     * 获取主题
     *
     * @param context 上下文{@link Context}
     * @param attrs {@link AttributeSet}
     * @param defStyleAttr defStyleAttr
     * @param defStyleRes defStyleRes
     * @return 主题
     */
    @NonNull
    public static Context createThemedContext(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int styleRes = readStyleResId(context, attrs, defStyleAttr, defStyleRes);
        // Skips rewrapping when the context already carries this exact style, which avoids nesting
        // wrappers on repeated calls.
        boolean existStyle = context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == styleRes;
        if(styleRes != 0 && !existStyle) {
            Context themedContext = new ContextThemeWrapper(context, styleRes);
            int themeRes = readThemeResId(context, attrs);
            if(themeRes != 0) {
                // Applying with force set to true lets the view's own theme values overwrite the
                // overlay's values.
                themedContext.getTheme().applyStyle(themeRes, true);
            }
            return themedContext;
        }
        return context;
    }
}
