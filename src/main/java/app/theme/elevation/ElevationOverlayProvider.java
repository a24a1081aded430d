package app.theme.elevation;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

/** Provides methods to apply an elevation color overlay. */
public class ElevationOverlayProvider {

  /**
   * Math.round(5.1f) = 5, an alpha of 5 out of 255.
   */
  private static final int ELEVATION_OVERLAY_ALPHA = Math.round(0.051f * 100);

  private final boolean elevationOverlayEnabled;

  /** Color blended over the surface color according to the elevation. */
  private final int elevationOverlayColor;

  /** Color composited at a fixed alpha over the elevation-blended color. */
  private final int themeSurfaceColor;

  /** The android device's screen density, which scales the elevation before the alpha is computed. */
  private final float displayDensity;

  /** Only colors equal to this one, ignoring alpha, get the overlay. */
  private final int surfaceColor;

  public ElevationOverlayProvider(@NonNull Context context) {
    this(
        MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
        MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0),
        MaterialColors.getColor(context, com.jalsario.video.R.attr.elevationOverlayAccentColor, 0),
        MaterialColors.getColor(context, R.attr.colorSurface, 0),
        context.getResources().getDisplayMetrics().density);
  }


  public ElevationOverlayProvider(
      boolean elevationOverlayEnabled,
      int elevationOverlayColor,
      int themeSurfaceColor,
      int surfaceColor,
      float displayDensity) {
    this.elevationOverlayEnabled = elevationOverlayEnabled;
    this.elevationOverlayColor = elevationOverlayColor;
    this.themeSurfaceColor = themeSurfaceColor;
    this.surfaceColor = surfaceColor;
    this.displayDensity = displayDensity;
  }

  private boolean isSurfaceColor(@ColorInt int backgroundColor) {
    // Alpha is forced to 255, so translucent variants match too; a surfaceColor that is not fully
    // opaque never matches.
    return ColorUtils.setAlphaComponent(backgroundColor, 255) == surfaceColor;
  }

  /**
   * Calculates an overlay opacity based on the elevation.
   */
  public float calculateOverlayAlpha(float elevation) {
    // Guards against dividing by a zero density and against the log of a negative value.
    if (displayDensity <= 0 || elevation <= 0) {
      return 0f;
    }
    // Example: elevation 8 px at density 2 is 4 dp, and 4.5 * ln(5) + 2 = 9.24, giving 0.0924.
    float dp = elevation / displayDensity;
    float alphaValue = (4.5f * (float) Math.log1p(dp) + 2f) / 100f;
    // Capped at 1 so very high elevations never exceed full opacity.
    return Math.min(alphaValue, 1f);
  }

  /** Overlays the given surface color with the elevation overlay color. */
  public int compositeOverlay(@ColorInt int surfaceColor, float elevation) {
    final float overlayAlphaFraction = calculateOverlayAlpha(elevation);
    // The blend works on an opaque copy, and this alpha is put back at the end.
    final int backgroundAlpha = Color.alpha(surfaceColor);
    final int opaqueBackgroundColor = ColorUtils.setAlphaComponent(surfaceColor, 255);
    int elevationBasedColor =
        MaterialColors.layer(opaqueBackgroundColor, elevationOverlayColor, overlayAlphaFraction);

    // The theme surface layer is added only when some overlay was applied and the theme color is
    // not 0.
    if (overlayAlphaFraction > 0.0f && themeSurfaceColor != Color.TRANSPARENT) {
      // If there's an alpha then we need to composite an alpha of the theme surface color over the top.
      final int themeSurfaceColorWithAlpha =
          ColorUtils.setAlphaComponent(themeSurfaceColor, ELEVATION_OVERLAY_ALPHA);
      elevationBasedColor =
          MaterialColors.layer(elevationBasedColor, themeSurfaceColorWithAlpha);
    }

    // There's still the original alpha value, so apply that over the result of
    // compositing the overlays.
    return ColorUtils.setAlphaComponent(elevationBasedColor, backgroundAlpha);
  }

  public int compositeOverlayIfEnabled(@ColorInt int backgroundColor, float elevation) {
    // When disabled, or when the color is not the surface color, the input is returned unchanged.
    return (elevationOverlayEnabled && isSurfaceColor(backgroundColor))
        ? compositeOverlay(backgroundColor, elevation)
        : backgroundColor;
  }

  /** Returns true if the theme enables the elevation overlay. */
  public boolean isElevationOverlayEnabled() {
    return elevationOverlayEnabled;
  }
}
