package lanrozo.app.customview;

import androidx.lifecycle.Observer;

/**
 * Each value, null included, is passed on to onCopiedChanged.
 */
public final class BooleanObserver implements Observer<Boolean> {
   public final CopySummaryView controller;

   public BooleanObserver(CopySummaryView controller) {
      this.controller = controller;
   }

   @Override
   public final void onChanged(Boolean value) {
      CopySummaryView.onCopiedChanged(this.controller, value);
   }
}
