/*
 * Shows a bottom sheet of tags decoded from JSON arguments: the normal tags with add, copy and
 * edit actions, and the banned tags, shown as banned and only when there are any. checkerTab
 * chooses the titles, the status line, the user actions and the place passed to both collections.
 * While its view exists, the dialog sits in a static slot, so other code can reach it through
 * currentInstance and hand it edited tags.
 */
package lanrozo.app.fragments.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import hashtagmanager.app.R
import lanrozo.app.activities.BaseActivity
import lanrozo.app.appdata.room.tables.ETagPlace
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.customview.TagCollectionView
import lanrozo.app.customview.ViewTagCollectionData
import lanrozo.app.customview.ViewTagData
import lanrozo.app.enums.EUserActions
import lanrozo.app.enums.TagListActions
import lanrozo.app.util.JsonUtils

/**
 * Bottom sheet with the tag pool, or the tags of a checked text and the banned ones among them.
 * EDIT opens the editor with this place; the editor hands the edited tags back through setTags.
 */
class BannedTagsDialog : BottomSheetDialogFragment() {

  private lateinit var args: BannedTagsDialogArgs
  private lateinit var normalTagsView: TagCollectionView

  /**
   * Computed from args on each read, so it needs onCreate to have run first; both tag collections
   * get it as their current place.
   */
  private val place: ETagPlace
    get() = if (args.checkerTab) ETagPlace.BAN_CHECKER else ETagPlace.TAG_POOL

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Decoded on every creation, including a system recreation, so the dialog shows whatever the
    // arguments hold at that moment.
    args = JsonUtils.gson.fromJson(requireArguments().getString(ARGS), BannedTagsDialogArgs::class.java)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    inflater.inflate(R.layout.dialog_banned_tags, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    current = this
    normalTagsView = view.findViewById(R.id.tags_normal)
    val bannedTagsView: TagCollectionView = view.findViewById(R.id.tags_banned)
    val tvStatus: TextView = view.findViewById(R.id.tv_banned_status)

    bindNormalTags()

    // Only the checker reports what it found.
    tvStatus.visibility = if (args.checkerTab) View.VISIBLE else View.GONE
    // With no banned tags the status shows the none text; with three it shows the found text
    // filled in with 3.
    tvStatus.text = if (args.bannedTags.isEmpty()) getString(R.string.copy_banned_none)
    else getString(R.string.copy_banned_found, args.bannedTags.size)

    if (args.bannedTags.isEmpty()) {
      bannedTagsView.visibility = View.GONE
    } else {
      bannedTagsView.bind(
        ViewTagCollectionData(
          title = getString(R.string.copy_banned_title),
          list = args.bannedTags.map { ViewTagData(it) }.toMutableList(),
          source = ETagSetSource.TAG_POOL,
          currentPlace = place
        ),
        emptyList(),
        showBanned = true
      )
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Cleared only when this instance is still the registered one, so an older dialog destroyed
    // after a newer one was shown leaves the newer one reachable.
    if (current === this) current = null
  }

  private fun bindNormalTags() {
    // An empty list is hidden but still bound, and visibility is reset on each call, so a later
    // setTags with tags shows it again.
    normalTagsView.visibility = if (args.normalTags.isEmpty()) View.GONE else View.VISIBLE
    normalTagsView.bind(
      ViewTagCollectionData(
        title = getString(if (args.checkerTab) R.string.copy_banned_checked_title else R.string.copy_banned_pool_title),
        list = args.normalTags.map { ViewTagData(it) }.toMutableList(),
        actions = listOf(TagListActions.ADD_TO_LIST, TagListActions.COPY, TagListActions.EDIT),
        source = ETagSetSource.TAG_POOL,
        currentPlace = place
      ),
      if (args.checkerTab) listOf(EUserActions.COPY_BAN_CHECK, EUserActions.SAVE_BAN_CHECK)
      else listOf(EUserActions.COPY_TAG_POOL, EUserActions.SAVE_TAG_POOL),
      // The copy sheet opens on the activity, under this dialog, so the dialog makes way.
      actionListener = { if (it == TagListActions.COPY) dismiss() }
    )
  }

  /** The edited tags from the editor; the arguments keep them for a recreated dialog. */
  fun setTags(tags: List<String>) {
    args = args.copy(normalTags = tags)
    requireArguments().putString(ARGS, JsonUtils.gson.toJson(args))
    // Without a view, the next onViewCreated binds from the updated args instead.
    if (view != null) bindNormalTags()
  }

  fun show(activity: BaseActivity) {
    show(activity.supportFragmentManager, TAG)
  }

  companion object {
    private const val ARGS = "args"
    private const val TAG = "BannedTagsDialog"

    /**
     * Static and shared by all instances; it holds at most one dialog, the one whose view was
     * created last and still lives.
     */
    private var current: BannedTagsDialog? = null

    fun newInstance(args: BannedTagsDialogArgs): BannedTagsDialog =
      BannedTagsDialog().apply { arguments = bundleOf(ARGS to JsonUtils.gson.toJson(args)) }

    /** The dialog showing now, or null. */
    fun currentInstance(): BannedTagsDialog? = current
  }
}
