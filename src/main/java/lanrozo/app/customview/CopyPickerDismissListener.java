/*
 * When the dialog it is registered on is dismissed, passes the picker, the option bound at
 * construction and the dismissed dialog to CopyPickerOptionsView.onPickerDismiss, in that order.
 */
package lanrozo.app.customview;

import android.content.DialogInterface;

import lanrozo.app.util.CopyOption;

public final class CopyPickerDismissListener implements DialogInterface.OnDismissListener {
   public final CopyPickerOptionsView picker;
   public final CopyOption helper;

   public CopyPickerDismissListener(CopyPickerOptionsView picker, CopyOption helper) {
      this.picker = picker;
      this.helper = helper;
   }

   @Override
   public final void onDismiss(DialogInterface dialogInterface) {
      CopyPickerOptionsView.onPickerDismiss(this.picker, this.helper, dialogInterface);
   }
}
