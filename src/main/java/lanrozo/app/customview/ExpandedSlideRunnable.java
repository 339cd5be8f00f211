package lanrozo.app.customview;

import android.view.ViewGroup;

/**
 * Defers applyExpandedSlide, with the callback and view group fixed when the task is created.
 */
public final class ExpandedSlideRunnable implements Runnable {
   public final CopySummaryView.SheetCallback sheetCallback;
   public final ViewGroup root;

   public ExpandedSlideRunnable(CopySummaryView.SheetCallback sheetCallback, ViewGroup root) {
      this.sheetCallback = sheetCallback;
      this.root = root;
   }

   @Override
   public final void run() {
      CopySummaryView.applyExpandedSlide(this.sheetCallback, this.root);
   }
}
