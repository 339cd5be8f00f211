package lanrozo.app.customview;

import android.view.View;
import android.view.ViewGroup;

/**
 * Carries the view, the group and the callback together, so onHeaderIconClick gets all three
 * plus the clicked view.
 */
public final class ControllerGroupClickListener implements View.OnClickListener {
   public final CopySummaryView controller;
   public final ViewGroup group;
   public final CopySummaryView.SheetCallback taskHolder;

   public ControllerGroupClickListener(CopySummaryView controller, ViewGroup group, CopySummaryView.SheetCallback taskHolder) {
      this.controller = controller;
      this.group = group;
      this.taskHolder = taskHolder;
   }

   @Override
   public final void onClick(View view) {
      CopySummaryView.onHeaderIconClick(this.controller, this.group, this.taskHolder, view);
   }
}
