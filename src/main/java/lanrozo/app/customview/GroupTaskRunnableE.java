package lanrozo.app.customview;

import android.view.ViewGroup;

/**
 * Defers runGroupTaskE, with the callback and view group fixed when the task is created.
 */
public final class GroupTaskRunnableE implements Runnable {
   public final CopySummaryView.SheetCallback taskHolder;
   public final ViewGroup original;

   public GroupTaskRunnableE(CopySummaryView.SheetCallback taskHolder, ViewGroup original) {
      this.taskHolder = taskHolder;
      this.original = original;
   }

   @Override
   public final void run() {
      CopySummaryView.runGroupTaskE(this.taskHolder, this.original);
   }
}
