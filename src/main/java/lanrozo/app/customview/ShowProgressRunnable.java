/*
 * Queued by MyProgressDialog.showDialog; when run, it makes the captured spinner visible and skips
 * a null reference.
 */
package lanrozo.app.customview;

public final class ShowProgressRunnable implements Runnable {
   public final MyProgressDialog dialog;

   public ShowProgressRunnable(MyProgressDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void run() {
      MyProgressDialog.showIfPresent(this.dialog);
   }
}
