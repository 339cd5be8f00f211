package lanrozo.app.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import hashtagmanager.app.R
import lanrozo.app.notification.ShownMessage
import lanrozo.app.notification.ShownMessages
import lanrozo.app.util.ActivityProvider

/**
 * Message icon with a badge counting the notifications shown so far; a click lists them. The
 * activity is the lifecycle owner, so the context must resolve to a BaseActivity.
 */
class MessageCenterIconView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
  private val activityProvider = ActivityProvider(context)
  private val tvCount: TextView
  private var messages: List<ShownMessage> = emptyList()

  init {
    inflate(context, R.layout.view_message_center_icon, this)
    tvCount = findViewById(R.id.msg_count)
    setOnClickListener(MessageIconClickListener(this))
    ShownMessages.messages().observe(activityProvider.getBaseActivity(), MessageListObserver(this))
  }

  private fun bind(list: List<ShownMessage>) {
    messages = list
    tvCount.text = list.size.toString()
    tvCount.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
  }

  /**
   * Newest first, each as its title over its body.
   */
  private fun showMessages() {
    val builder = AlertDialog.Builder(activityProvider.getBaseActivity())
      .setTitle(R.string.msg_center_title)
      .setPositiveButton(android.R.string.ok, null)
    if (messages.isEmpty()) {
      builder.setMessage(R.string.msg_center_empty)
    } else {
      builder.setItems(messages.map { "${it.title}\n${it.body}" }.toTypedArray(), null)
    }
    builder.show()
  }

  companion object {
    @JvmStatic
    fun onIconClick(iconView: MessageCenterIconView, view: View) {
      iconView.showMessages()
    }

    @JvmStatic
    fun onMessagesChanged(iconView: MessageCenterIconView, messages: List<*>) {
      iconView.bind(messages.filterIsInstance<ShownMessage>())
    }
  }
}
