/*
 * Forwards each checked-state change of a compound button, together with the option bound at
 * construction, to CopyPickerOptionsView.onOptionCheckedChanged; each instance serves one option.
 */
package lanrozo.app.customview;

import android.widget.CompoundButton;

import lanrozo.app.util.CopyOption;

public final class CopyPickerCheckedListener implements CompoundButton.OnCheckedChangeListener {
   public final CopyOption helper;

   public CopyPickerCheckedListener(CopyOption helper) {
      this.helper = helper;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      CopyPickerOptionsView.onOptionCheckedChanged(this.helper, button, isChecked);
   }
}
