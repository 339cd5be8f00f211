package lanrozo.app.customview;

import java.util.List;

public final class MessageListObserver implements androidx.lifecycle.x {
   public final MessageCenterIconView iconView;

   public MessageListObserver(MessageCenterIconView iconView) {
      this.iconView = iconView;
   }

   @Override
   public final void a(Object value) {
      // Each value is cast to a raw List; any other type throws ClassCastException.
      MessageCenterIconView.onMessagesChanged(this.iconView, (List) value);
   }
}
