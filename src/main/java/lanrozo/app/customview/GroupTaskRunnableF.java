package lanrozo.app.customview;

import android.view.ViewGroup;

/**
 * Defers runGroupTaskF, with the callback and view group fixed when the task is created.
 */
public final class GroupTaskRunnableF implements Runnable {
   public final CopySummaryView.SheetCallback taskHolder;
   public final ViewGroup original;

   public GroupTaskRunnableF(CopySummaryView.SheetCallback taskHolder, ViewGroup original) {
      this.taskHolder = taskHolder;
      this.original = original;
   }

   @Override
   public final void run() {
      CopySummaryView.runGroupTaskF(this.taskHolder, this.original);
   }
}
