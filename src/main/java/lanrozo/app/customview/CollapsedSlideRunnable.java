package lanrozo.app.customview;

import android.view.ViewGroup;

/**
 * Defers applyCollapsedSlide, with the callback and view group fixed when the task is created.
 */
public final class CollapsedSlideRunnable implements Runnable {
   public final CopySummaryView.SheetCallback sheetCallback;
   public final ViewGroup root;

   public CollapsedSlideRunnable(CopySummaryView.SheetCallback sheetCallback, ViewGroup root) {
      this.sheetCallback = sheetCallback;
      this.root = root;
   }

   @Override
   public final void run() {
      CopySummaryView.applyCollapsedSlide(this.sheetCallback, this.root);
   }
}
