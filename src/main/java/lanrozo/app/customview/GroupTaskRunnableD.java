package lanrozo.app.customview;

import android.view.ViewGroup;

/**
 * Defers runGroupTaskD, with the callback and view group fixed when the task is created.
 */
public final class GroupTaskRunnableD implements Runnable {
   public final CopySummaryView.SheetCallback taskHolder;
   public final ViewGroup original;

   public GroupTaskRunnableD(CopySummaryView.SheetCallback taskHolder, ViewGroup original) {
      this.taskHolder = taskHolder;
      this.original = original;
   }

   @Override
   public final void run() {
      CopySummaryView.runGroupTaskD(this.taskHolder, this.original);
   }
}
