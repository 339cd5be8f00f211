package lanrozo.app.customview;

import android.view.View;

import lanrozo.app.util.CopyOption;

/**
 * Binds one option to its picker, so onToggleClick knows which option was tapped.
 */
public final class CopyPickerHelperClickListener implements View.OnClickListener {
   public final CopyOption helper;
   public final CopyPickerOptionsView picker;

   public CopyPickerHelperClickListener(CopyOption helper, CopyPickerOptionsView picker) {
      this.helper = helper;
      this.picker = picker;
   }

   @Override
   public final void onClick(View view) {
      CopyPickerOptionsView.onToggleClick(this.helper, this.picker, view);
   }
}
