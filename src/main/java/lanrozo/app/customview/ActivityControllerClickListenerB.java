package lanrozo.app.customview;

import android.view.View;

import lanrozo.app.activities.BaseActivity;

/**
 * Same fields as ActivityControllerClickListener, but clicks go to onActivityControllerAltClick
 * instead.
 */
public final class ActivityControllerClickListenerB implements View.OnClickListener {
   public final CopySummaryView controller;
   public final BaseActivity activity;

   public ActivityControllerClickListenerB(CopySummaryView controller, BaseActivity activity) {
      this.controller = controller;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      CopySummaryView.onActivityControllerAltClick(this.controller, this.activity, view);
   }
}
