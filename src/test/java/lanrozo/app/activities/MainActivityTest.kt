/*
 * Starts MainActivity, selects each of the six tabs in turn and checks that each shows its screen,
 * then writes a PNG of the window for every tab into target/screenshots. GraphicsMode NATIVE makes
 * Robolectric draw real pixels, so the bitmaps hold the rendered screen. The expected list pairs
 * each tab index with a fragment class, and null marks the Settings tab, which is checked through
 * its settings view instead.
 */
package lanrozo.app.activities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.fragments.homepage.HomeCheckerFragment
import lanrozo.app.fragments.homepage.history.HistoryFragment
import lanrozo.app.fragments.homepage.tagcollection.list.HomePageMyListFragment
import lanrozo.app.fragments.homepage.toptags.top.TopTagsFragment
import lanrozo.app.fragments.homepage.toptags.trending.TrendingTagsFragment
import lanrozo.app.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The app starts through App with MainActivity; each of the six tabs shows its screen. Also the
 * README's start command: it saves a picture of each tab under target/screenshots.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {

  @Test
  fun startsWithSixTabsAndEachShowsItsScreen() {
    assertTrue(RuntimeEnvironment.getApplication() is App)
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val tabs = activity.findViewById<TabLayout>(R.id.main_tabs)
    assertEquals(6, tabs.tabCount)
    val expected = listOf(
      HomePageMyListFragment::class.java, HistoryFragment::class.java, TopTagsFragment::class.java,
      TrendingTagsFragment::class.java, HomeCheckerFragment::class.java, null
    )
    val dir = File("target/screenshots").apply { mkdirs() }
    expected.forEachIndexed { i, type ->
      tabs.getTabAt(i)!!.select()
      waitUntil {
        // A fragment tab passes once the container holds an instance of the expected class whose
        // view has been created.
        val shown = activity.supportFragmentManager.findFragmentById(R.id.main_tab_container)
        if (type == null) activity.findViewById<View>(R.id.main_settings).isShown
        else type.isInstance(shown) && shown!!.view != null
      }
      // Top and Trending show the app-start data once their delayed first load has run.
      if (i == 2 || i == 3) waitUntil {
        // Each poll advances the main clock 50 ms so the delayed first load can run.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        (activity.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: 0) > 0
      }
      // A real-time pause lets background work post back, then waitUntil { true } idles the main
      // looper once before drawing.
      Thread.sleep(300)
      waitUntil { true }
      val root = activity.window.decorView
      // The decor view is drawn into a bitmap of its laid-out size.
      val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
      root.draw(Canvas(bitmap))
      // File names use the lowercased tab label with spaces turned into dashes, numbered from 1,
      // so a label such as "Top tags" at index 2 gives tab-3-top-tags.png.
      val name = tabs.getTabAt(i)!!.text.toString().lowercase().replace(' ', '-')
      File(dir, "tab-${i + 1}-$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
  }
}
