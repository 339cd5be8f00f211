/*
 * Stores one handle per social platform and returns the handle that matches a SocialPlatforms
 * value. Instagram defaults to "lanrozo" and every other handle is empty unless supplied. @Keep
 * stops code shrinking from removing or renaming the class.
 */
package lanrozo.app.models

import androidx.annotation.Keep

import lanrozo.app.enums.SocialPlatforms

@Keep
data class SocialPlatformHandles(
    private val instagram: String = "lanrozo",
    private val igStories: String = "",
    private val tiktok: String = "",
    private val twitter: String = "",
    private val youtube: String = "",
    private val facebook: String = "",
    private val linkedin: String = "",
    private val pintereset: String = "",
    private val tumblr: String = "",
){
    fun getValueForPlatform(platforms: SocialPlatforms): String {
        // The when has no else branch, so adding a SocialPlatforms constant stops compilation
        // until a matching branch is added here.
        return when (platforms) {
            SocialPlatforms.FACEBOOK -> facebook
            SocialPlatforms.INSTA_STORIES -> igStories
            SocialPlatforms.INSTA -> instagram
            SocialPlatforms.LINKEDIN -> linkedin
            SocialPlatforms.PINTEREST -> pintereset
            SocialPlatforms.TIKTOK -> tiktok
            SocialPlatforms.TUMBLR -> tumblr
            SocialPlatforms.TWITTER -> twitter
            SocialPlatforms.YOUTUBE -> youtube
        }
    }
}
