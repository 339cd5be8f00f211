/*
 * Forwards each click to MessageCenterIconView.onIconClick, along with the icon view captured at
 * construction and the clicked view.
 */
package lanrozo.app.customview;

import android.view.View;

public final class MessageIconClickListener implements View.OnClickListener {
   public final MessageCenterIconView iconView;

   public MessageIconClickListener(MessageCenterIconView iconView) {
      this.iconView = iconView;
   }

   @Override
   public final void onClick(View view) {
      MessageCenterIconView.onIconClick(this.iconView, view);
   }
}
