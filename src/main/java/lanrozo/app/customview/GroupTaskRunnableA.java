package lanrozo.app.customview;

import android.view.ViewGroup;

/**
 * Defers runGroupTaskA, with the callback and view group fixed when the task is created.
 */
public final class GroupTaskRunnableA implements Runnable {
   public final CopySummaryView.SheetCallback taskHolder;
   public final ViewGroup original;

   public GroupTaskRunnableA(CopySummaryView.SheetCallback taskHolder, ViewGroup original) {
      this.taskHolder = taskHolder;
      this.original = original;
   }

   @Override
   public final void run() {
      CopySummaryView.runGroupTaskA(this.taskHolder, this.original);
   }
}
