package lanrozo.app.customview;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import lanrozo.app.activities.BaseActivity;

/**
 * Holds no CopySummaryView. onCloseClick receives only the activity, the coordinator layout
 * and the clicked view.
 */
public final class CoordinatorClickListener implements View.OnClickListener {
   public final BaseActivity activity;
   public final CoordinatorLayout coordinator;

   public CoordinatorClickListener(BaseActivity activity, CoordinatorLayout coordinator) {
      this.activity = activity;
      this.coordinator = coordinator;
   }

   @Override
   public final void onClick(View view) {
      CopySummaryView.onCloseClick(this.activity, this.coordinator, view);
   }
}
