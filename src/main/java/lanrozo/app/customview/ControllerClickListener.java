package lanrozo.app.customview;

import android.view.View;

/**
 * Forwards each click and the clicked view to onOverlayClick.
 */
public final class ControllerClickListener implements View.OnClickListener {
   public final CopySummaryView controller;

   public ControllerClickListener(CopySummaryView controller) {
      this.controller = controller;
   }

   @Override
   public final void onClick(View view) {
      CopySummaryView.onOverlayClick(this.controller, view);
   }
}
