/*
 * Wraps one tag string, and each read of the two properties recomputes its form with or without
 * diaz.
 */
package lanrozo.app.customview

import androidx.annotation.Keep
import lanrozo.app.util.extensions.withDiaz
import lanrozo.app.util.extensions.withoutDiaz

@Keep
data class ViewTagData(val tag: String) {
	val tagWithDiaz: String
		get() = tag.withDiaz()
	val tagWithoutDiaz: String
		get() = tag.withoutDiaz()
}
