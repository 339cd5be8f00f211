/*
 * Holds a CopySummaryView and an activity fixed at construction and adds no logic of its own; each
 * click passes both, plus the clicked view, to a static handler.
 */
package lanrozo.app.customview;

import android.view.View;

import lanrozo.app.activities.BaseActivity;

/**
 * Routes clicks to onPlatformRowClick. OpenPlatformClickListener takes the same pair but calls
 * onOpenPlatformClick.
 */
public final class ActivityControllerClickListener implements View.OnClickListener {
   public final CopySummaryView controller;
   public final BaseActivity activity;

   public ActivityControllerClickListener(CopySummaryView controller, BaseActivity activity) {
      this.controller = controller;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      // The argument order is controller, activity, view, which matches the constructor's
      // parameter order.
      CopySummaryView.onPlatformRowClick(this.controller, this.activity, view);
   }
}
