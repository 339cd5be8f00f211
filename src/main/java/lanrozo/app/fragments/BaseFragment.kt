package lanrozo.app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import lanrozo.app.activities.BaseActivity
import lanrozo.app.customview.MyProgressDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Base of the home tabs. The layout is inflated into a frame so the loading spinner can sit over
 * it, and initViews runs getRefreshDelay() ms after the view is created, only while it exists.
 */
abstract class BaseFragment : Fragment() {

  abstract fun getLayoutId(): Int

  open fun getRefreshDelay(): Long = 0L

  abstract fun initViews()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val root = FrameLayout(inflater.context)
    inflater.inflate(getLayoutId(), root, true)
    return root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    viewLifecycleOwner.lifecycleScope.launch {
      delay(getRefreshDelay())
      initViews()
    }
  }

  fun findView(id: Int): View = requireView().findViewById(id)

  fun requireBaseActivity(): BaseActivity = requireActivity() as BaseActivity

  fun showLoading() {
    (view as? ViewGroup)?.let { MyProgressDialog.showProgress(it) }
  }

  /**
   * Hides the spinner once loaded is true. Safe to call from any thread and after the view is
   * gone.
   */
  fun onDataLoaded(loaded: Boolean) {
    if (loaded) (view as? ViewGroup)?.let { MyProgressDialog.hideProgress(it) }
  }

  fun getPageSize(): Int = 20
}
