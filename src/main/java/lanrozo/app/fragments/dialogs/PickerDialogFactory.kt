package lanrozo.app.fragments.dialogs

/**
 * Hands a picker its pick callback; show the result with show(activity).
 */
object PickerDialogFactory {

  fun create(fragment: PickerDialogFragment, onPick: (String) -> Unit): PickerDialogFragment {
    fragment.onPick = onPick
    return fragment
  }
}
