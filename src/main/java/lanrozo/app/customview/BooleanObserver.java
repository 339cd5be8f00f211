package lanrozo.app.customview;

/**
 * Each value is cast to Boolean before onStateChanged; null passes the cast.
 */
public final class BooleanObserver implements androidx.lifecycle.x {
   public final CopySummaryView controller;

   public BooleanObserver(CopySummaryView controller) {
      this.controller = controller;
   }

   @Override
   public final void a(Object value) {
      CopySummaryView.onStateChanged(this.controller, (Boolean) value);
   }
}
