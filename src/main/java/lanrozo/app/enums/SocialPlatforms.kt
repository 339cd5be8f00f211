package lanrozo.app.enums

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.util.CopyOption

/**
 * Platforms the tags can be copied for. value is the id saved as the chosen platform and compared
 * with the picker result; orderInPickerView is the 1-based place in the carousel; maxTags is the
 * platform's hashtag limit (0 = none).
 */
enum class SocialPlatforms(
  val value: String,
  val title: String,
  private val descriptionRes: Int,
  val drawable: Int,
  val orderInPickerView: Int,
  val maxTags: Int,
  private val url: String
) {
  FACEBOOK("facebook", "Facebook", R.string.copy_desc_facebook, R.drawable.ic_platform_facebook, 5, 0, "https://www.facebook.com/"),
  INSTA_STORIES("insta_stories", "Instagram Stories", R.string.copy_desc_insta_stories, R.drawable.ic_platform_insta_stories, 2, 10, "https://www.instagram.com/"),
  INSTA("insta", "Instagram", R.string.copy_desc_insta, R.drawable.ic_platform_insta, 1, 30, "https://www.instagram.com/"),
  LINKEDIN("linkedin", "LinkedIn", R.string.copy_desc_linkedin, R.drawable.ic_platform_linkedin, 7, 0, "https://www.linkedin.com/"),
  PINTEREST("pinterest", "Pinterest", R.string.copy_desc_pinterest, R.drawable.ic_platform_pinterest, 8, 20, "https://www.pinterest.com/"),
  TIKTOK("tiktok", "TikTok", R.string.copy_desc_tiktok, R.drawable.ic_platform_tiktok, 3, 0, "https://www.tiktok.com/"),
  TUMBLR("tumblr", "Tumblr", R.string.copy_desc_tumblr, R.drawable.ic_platform_tumblr, 9, 30, "https://www.tumblr.com/"),
  TWITTER("twitter", "Twitter", R.string.copy_desc_twitter, R.drawable.ic_platform_twitter, 4, 0, "https://twitter.com/"),
  YOUTUBE("youtube", "YouTube", R.string.copy_desc_youtube, R.drawable.ic_platform_youtube, 6, 15, "https://www.youtube.com/");

  val description: String
    get() = App.instance.getString(descriptionRes)

  /** Built once; each option keeps its state in prefs. */
  val copyOptions: List<CopyOption> by lazy { CopyOption.forPlatform(this) }

  /** Opens the platform's app or site; tells the user when nothing can open it. */
  fun openPlatform(activity: BaseActivity) {
    try {
      activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
      activity.showMessage(activity.getString(R.string.copy_open_failed, title))
    }
  }

  companion object {
    fun getAll(): List<SocialPlatforms> = values().toList()

    /** Carousel order. */
    fun getPickerPlatforms(): List<SocialPlatforms> = values().sortedBy { it.orderInPickerView }
  }
}
