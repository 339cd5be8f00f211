package lanrozo.app.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import lanrozo.app.App
import lanrozo.app.enums.SocialPlatforms
import lanrozo.app.util.extensions.withDiaz
import lanrozo.app.util.extensions.withoutDiaz

/**
 * Builds the text copied for a platform and puts it on the clipboard.
 */
object CopyTextUtils {

  /** Five dot lines push the tags below the caption's "more" cut. */
  private const val DOTS = ".\n.\n.\n.\n.\n"

  /** #tags laid out by the platform's copy options. */
  fun buildCopyText(tags: List<String>, platform: SocialPlatforms): String {
    var list = tags.map { it.withoutDiaz().withDiaz() }
    var layout = CopyOption.LAYOUT_ONE_LINE
    var signature = ""
    platform.copyOptions.forEach { option ->
      when (option.kind) {
        CopyOption.Kind.LAYOUT -> layout = option.selected
        CopyOption.Kind.LIMIT -> if (option.isChecked) list = list.take(platform.maxTags)
        CopyOption.Kind.SIGNATURE -> if (option.isChecked) signature = "@${option.handle}"
      }
    }
    val separator = if (layout == CopyOption.LAYOUT_NEW_LINES) "\n" else " "
    val text = (if (layout == CopyOption.LAYOUT_BELOW_DOTS) DOTS else "") + list.joinToString(separator)
    return if (signature.isEmpty()) text else "$text\n$signature"
  }

  fun copyToClipboard(label: String, text: String) {
    val clipboard = App.instance.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
  }
}
