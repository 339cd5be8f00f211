package lanrozo.app.customview;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import lanrozo.app.activities.BaseActivity;

/**
 * Holds activity, view and callback until run, then passes all three to runDoneAnimation in
 * that order.
 */
public final class ActivityCallbackRunnable implements Runnable {
   public final BaseActivity activity;
   public final CopySummaryView controller;
   public final AnimatedVectorDrawableCompat callback;

   public ActivityCallbackRunnable(BaseActivity activity, CopySummaryView controller, AnimatedVectorDrawableCompat callback) {
      this.activity = activity;
      this.controller = controller;
      this.callback = callback;
   }

   @Override
   public final void run() {
      CopySummaryView.runDoneAnimation(this.activity, this.controller, this.callback);
   }
}
