/*
 * Forwards each click and the clicked view, together with the picker captured at construction, to
 * CopyPickerOptionsView.onPickerClick.
 */
package lanrozo.app.customview;

import android.view.View;

public final class CopyPickerClickListener implements View.OnClickListener {
   public final CopyPickerOptionsView picker;

   public CopyPickerClickListener(CopyPickerOptionsView picker) {
      this.picker = picker;
   }

   @Override
   public final void onClick(View view) {
      CopyPickerOptionsView.onPickerClick(this.picker, view);
   }
}
