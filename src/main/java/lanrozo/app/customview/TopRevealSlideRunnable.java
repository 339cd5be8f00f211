package lanrozo.app.customview;

import android.view.ViewGroup;

/**
 * Defers applyTopRevealSlide, with the callback and view group fixed when the task is created.
 */
public final class TopRevealSlideRunnable implements Runnable {
   public final CopySummaryView.SheetCallback sheetCallback;
   public final ViewGroup root;

   public TopRevealSlideRunnable(CopySummaryView.SheetCallback sheetCallback, ViewGroup root) {
      this.sheetCallback = sheetCallback;
      this.root = root;
   }

   @Override
   public final void run() {
      CopySummaryView.applyTopRevealSlide(this.sheetCallback, this.root);
   }
}
