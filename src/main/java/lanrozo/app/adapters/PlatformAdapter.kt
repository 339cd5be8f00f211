package lanrozo.app.adapters

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.activities.BaseActivity
import lanrozo.app.enums.SocialPlatforms
import lanrozo.app.util.DisplayUtils

/**
 * Endless carousel of platform icons: positions repeat the platforms, so the view can start near
 * Int.MAX_VALUE / 2 and scroll both ways. itemSize and itemSpacing are in dp.
 */
class PlatformAdapter(
  private val activity: BaseActivity,
  private val platforms: List<SocialPlatforms>,
  private val itemSpacing: Int,
  private val itemSize: Int
) : RecyclerView.Adapter<PlatformAdapter.PlatformViewHolder>() {

  class PlatformViewHolder(val icon: ImageView) : RecyclerView.ViewHolder(icon)

  fun getItem(position: Int): SocialPlatforms = platforms[position % platforms.size]

  override fun getItemCount(): Int = Int.MAX_VALUE

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlatformViewHolder {
    val icon = activity.layoutInflater.inflate(R.layout.item_platform, parent, false) as ImageView
    val size = DisplayUtils.dpToPx(itemSize)
    val spacing = DisplayUtils.dpToPx(itemSpacing)
    val params = icon.layoutParams as RecyclerView.LayoutParams
    params.width = size
    params.height = size
    // Split on both sides, so the gap between two items is spacing and the snap stays centred.
    params.marginStart = spacing / 2
    params.marginEnd = spacing - spacing / 2
    icon.layoutParams = params
    return PlatformViewHolder(icon)
  }

  override fun onBindViewHolder(holder: PlatformViewHolder, position: Int) {
    val platform = getItem(position)
    holder.icon.setImageResource(platform.drawable)
    holder.icon.contentDescription = platform.title
  }
}
