/*
 * Passes every emitted message list, null included, to MessageCenterIconView.onMessagesChanged
 * together with the icon view it was built for.
 */
package lanrozo.app.customview;

import androidx.lifecycle.Observer;

import java.util.List;

public final class MessageListObserver implements Observer<List<?>> {
   public final MessageCenterIconView iconView;

   public MessageListObserver(MessageCenterIconView iconView) {
      this.iconView = iconView;
   }

   @Override
   public final void onChanged(List<?> value) {
      MessageCenterIconView.onMessagesChanged(this.iconView, value);
   }
}
