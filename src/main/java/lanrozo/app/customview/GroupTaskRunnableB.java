package lanrozo.app.customview;

import android.view.ViewGroup;

/**
 * Defers runGroupTaskB, with the callback and view group fixed when the task is created.
 */
public final class GroupTaskRunnableB implements Runnable {
   public final CopySummaryView.SheetCallback taskHolder;
   public final ViewGroup original;

   public GroupTaskRunnableB(CopySummaryView.SheetCallback taskHolder, ViewGroup original) {
      this.taskHolder = taskHolder;
      this.original = original;
   }

   @Override
   public final void run() {
      CopySummaryView.runGroupTaskB(this.taskHolder, this.original);
   }
}
