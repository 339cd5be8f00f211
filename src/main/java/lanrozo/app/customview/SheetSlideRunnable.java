package lanrozo.app.customview;

import android.view.ViewGroup;

/**
 * Defers SheetCallback.onSlide, with the callback, view group and slide offset fixed when the task
 * is created.
 */
public final class SheetSlideRunnable implements Runnable {
   public final CopySummaryView.SheetCallback sheetCallback;
   public final ViewGroup root;
   public final float slideOffset;

   public SheetSlideRunnable(CopySummaryView.SheetCallback sheetCallback, ViewGroup root, float slideOffset) {
      this.sheetCallback = sheetCallback;
      this.root = root;
      this.slideOffset = slideOffset;
   }

   @Override
   public final void run() {
      this.sheetCallback.onSlide(this.root, this.slideOffset);
   }
}
