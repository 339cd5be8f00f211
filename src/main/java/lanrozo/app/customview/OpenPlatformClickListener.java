/*
 * Click listener that forwards each click to CopySummaryView.onOpenPlatformClick, together with
 * the CopySummaryView and activity it was built with. Both fields are public and final, so they
 * are fixed at construction.
 */
package lanrozo.app.customview;

import android.view.View;

import lanrozo.app.activities.BaseActivity;

/**
 * Same fields as ActivityControllerClickListener, but clicks go to onOpenPlatformClick instead.
 */
public final class OpenPlatformClickListener implements View.OnClickListener {
   public final CopySummaryView controller;
   public final BaseActivity activity;

   public OpenPlatformClickListener(CopySummaryView controller, BaseActivity activity) {
      this.controller = controller;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      CopySummaryView.onOpenPlatformClick(this.controller, this.activity, view);
   }
}
