package lanrozo.app.customview;

/**
 * Calls centerPreview, not the storeCopyIconPosition used by ControllerRunnable.
 */
public final class ControllerTaskRunnable implements Runnable {
   public final CopySummaryView controller;

   public ControllerTaskRunnable(CopySummaryView controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      CopySummaryView.centerPreview(this.controller);
   }
}
