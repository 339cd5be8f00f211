/*
 * Bundles an option, a list of items and the picker, and on each click hands all three plus the
 * clicked view to CopyPickerOptionsView.onOptionListClick.
 */
package lanrozo.app.customview;

import android.view.View;

import java.util.List;

import lanrozo.app.util.CopyOption;

public final class CopyPickerListClickListener implements View.OnClickListener {
   public final CopyOption helper;
   public final List items;
   public final CopyPickerOptionsView picker;

   public CopyPickerListClickListener(CopyOption helper, List items, CopyPickerOptionsView picker) {
      this.helper = helper;
      // The caller's list reference is stored as given, so changes the caller makes later are seen
      // at click time.
      this.items = items;
      this.picker = picker;
   }

   @Override
   public final void onClick(View view) {
      CopyPickerOptionsView.onOptionListClick(this.helper, this.items, this.picker, view);
   }
}
