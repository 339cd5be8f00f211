/*
 * Stateless touch listener shared through INSTANCE; each touch goes to
 * CopySummaryView.onPreviewTouch, whose boolean result reports whether the event was consumed.
 */
package lanrozo.app.customview;

import android.view.MotionEvent;
import android.view.View;

public final class TouchDelegateListener implements View.OnTouchListener {
   public static final TouchDelegateListener INSTANCE = new TouchDelegateListener();

   private TouchDelegateListener() {
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      return CopySummaryView.onPreviewTouch(view, event);
   }
}
