package lanrozo.app.customview;

import lanrozo.app.activities.BaseActivity;

/**
 * The activity comes before the controller here, matching the parameter order of
 * scrollPreview.
 */
public final class ActivityControllerRunnable implements Runnable {
   public final BaseActivity activity;
   public final CopySummaryView controller;

   public ActivityControllerRunnable(BaseActivity activity, CopySummaryView controller) {
      this.activity = activity;
      this.controller = controller;
   }

   @Override
   public final void run() {
      CopySummaryView.scrollPreview(this.activity, this.controller);
   }
}
