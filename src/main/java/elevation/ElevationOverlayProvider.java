/*
 * Computes surface overlay colors by elevation. computeOverlayFraction turns an elevation into a
 * fraction from 0 to 1. compositeOverlay mixes overlayColor into a background by that fraction,
 * plus accentColor when it is nonzero. applyOverlayIfSurface does this only when enabled is true
 * and the background matches surfaceColor.
 */
package elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.google.android.material.R;

import n5.b_2;

public class ElevationOverlayProvider {

  /**
   * round(255 * 0.02) = round(5.1) = 5.
   */
  public static final int OVERLAY_ALPHA = (int) Math.round(255 * 0.02);

  public final boolean enabled;
  public final int overlayColor;
  public final int accentColor;
  public final int surfaceColor;
  public final float density;

  public ElevationOverlayProvider(@NonNull Context context) {
    this(
        b_2.b(context, R.attr.elevationOverlayEnabled, false),
        b5.a_2.b(context, R.attr.elevationOverlayColor, 0),
        b5.a_2.b(context, R.attr.elevationOverlayAccentColor, 0),
        b5.a_2.b(context, R.attr.colorSurface, 0),
        context.getResources().getDisplayMetrics().density);
  }

  public ElevationOverlayProvider(
    boolean enabled, int overlayColor, int accentColor, int surfaceColor, float density) {
    this.enabled = enabled;
    this.overlayColor = overlayColor;
    this.accentColor = accentColor;
    this.surfaceColor = surfaceColor;
    this.density = density;
  }

  public float computeOverlayFraction(float elevation) {
    // A zero or negative density or elevation yields 0, which also skips the accent step in
    // compositeOverlay.
    if (density <= 0 || elevation <= 0) {
      return 0;
    }
    // Elevation is divided by density first. With elevation 4 and density 2, log1p(2) ≈ 1.0986;
    // times 4.5 plus 2 gives about 6.94, so the fraction is about 0.069. The cap at 1 only applies
    // once elevation/density exceeds about 2.9 billion.
    float fraction = (4.5f * (float) Math.log1p(elevation / density) + 2.0f) / 100.0f;
    return Math.min(fraction, 1f);
  }

  @ColorInt
  public int compositeOverlay(@ColorInt int backgroundColor, float elevation) {
    float overlayFraction = computeOverlayFraction(elevation);
    // The incoming alpha is kept here and handed back to f0.a_2.k on the return line, after the
    // mixing steps.
    int backgroundAlpha = Color.alpha(backgroundColor);
    int opaqueBackground = f0.a_2.k(backgroundColor, 255);
    int compositedColor = b5.a_2.j(opaqueBackground, overlayColor, overlayFraction);
    if (overlayFraction > 0.0f && accentColor != 0) {
      int opaqueOverlay = f0.a_2.k(accentColor, OVERLAY_ALPHA);
      compositedColor = b5.a_2.i(compositedColor, opaqueOverlay);
    }
    return f0.a_2.k(compositedColor, backgroundAlpha);
  }

  @ColorInt
  public int applyOverlayIfSurface(@ColorInt int backgroundColor, float elevation) {
    return enabled && isSurfaceColor(backgroundColor)
        ? compositeOverlay(backgroundColor, elevation)
        : backgroundColor;
  }

  @ColorInt
  public int applyOverlayToSurface(float elevation) {
    return applyOverlayIfSurface(surfaceColor, elevation);
  }

  public boolean isEnabled() {
    return enabled;
  }

  public final boolean isSurfaceColor(@ColorInt int color) {
    return f0.a_2.k(color, 255) == surfaceColor;
  }
}
