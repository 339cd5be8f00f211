/*
 * Queued by MyProgressDialog.hideDialog; when run, it hides the captured spinner and does nothing
 * if that reference is null.
 */
package lanrozo.app.customview;

public final class HideProgressRunnable implements Runnable {
   public final MyProgressDialog dialog;

   public HideProgressRunnable(MyProgressDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void run() {
      MyProgressDialog.hideIfPresent(this.dialog);
   }
}
