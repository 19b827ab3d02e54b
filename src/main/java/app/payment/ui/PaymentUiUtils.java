/*
 * Holds static UI flags and a corner-radius helper; setEnabled also sets
 * PaymentSessionState.current to null, so each call drops the current session state.
 */
package app.payment.ui;

import android.graphics.drawable.GradientDrawable;

import app.payment.sdk.session.PaymentSessionState;

public class PaymentUiUtils {

  public static boolean animated = true;
  public static boolean enabled;

  public static boolean getAnimated() {
    return animated;
  }

  public static boolean getEnabled() {
    return enabled;
  }

  public static void setEnabled(boolean enabled) {
    PaymentUiUtils.enabled = enabled;
    PaymentSessionState.current = null;
  }

  // The radius is capped at half the width
  public static GradientDrawable applyCornerRadius(GradientDrawable drawable, int width,
      int cornerRadiusInPixels) {
    // Example: width 100 with radius 80 gives 50; integer division makes an odd width of 101 give
    // 50 as well.
    if (cornerRadiusInPixels >= width / 2) {
      drawable.setCornerRadius(width / 2);
    } else {
      drawable.setCornerRadius(cornerRadiusInPixels);
    }
    return drawable;
  }
}
