package lanrozo.app.customview;

/**
 * Calls storeCopyIconPosition for the view captured at construction.
 */
public final class ControllerRunnable implements Runnable {
   public final CopySummaryView controller;

   public ControllerRunnable(CopySummaryView controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      CopySummaryView.storeCopyIconPosition(this.controller);
   }
}
