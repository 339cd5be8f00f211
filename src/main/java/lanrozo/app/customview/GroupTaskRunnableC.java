package lanrozo.app.customview;

import android.view.ViewGroup;

/**
 * Defers runGroupTaskC, with the callback and view group fixed when the task is created.
 */
public final class GroupTaskRunnableC implements Runnable {
   public final CopySummaryView.SheetCallback taskHolder;
   public final ViewGroup original;

   public GroupTaskRunnableC(CopySummaryView.SheetCallback taskHolder, ViewGroup original) {
      this.taskHolder = taskHolder;
      this.original = original;
   }

   @Override
   public final void run() {
      CopySummaryView.runGroupTaskC(this.taskHolder, this.original);
   }
}
