package lanrozo.app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import lanrozo.app.customview.ViewTagCollectionData

/**
 * A screen's collection events, shared by the activity and its TagCollectionViews.
 */
class TagViewModel : ViewModel() {
  private val deleteEvent = MutableLiveData<ViewTagCollectionData>()
  private val updateEvent = MutableLiveData<ViewTagCollectionData>()
  private val dragStartEvent = MutableLiveData<ViewTagCollectionData>()
  private val dragEndEvent = MutableLiveData<ViewTagCollectionData>()
  private val analyzeEvent = MutableLiveData<ViewTagCollectionData>()
  private val editEvent = MutableLiveData<ViewTagCollectionData>()

  /** A saved list was deleted. */
  fun getDeleteEvent(): MutableLiveData<ViewTagCollectionData> = deleteEvent

  /** A list was saved other than by add-to-list. */
  fun getUpdateEvent(): MutableLiveData<ViewTagCollectionData> = updateEvent

  /** A chip drag began. */
  fun getDragStartEvent(): MutableLiveData<ViewTagCollectionData> = dragStartEvent

  /** A chip drag ended. */
  fun getDragEndEvent(): MutableLiveData<ViewTagCollectionData> = dragEndEvent

  /** A collection is being analysed. */
  fun getAnalyzeEvent(): MutableLiveData<ViewTagCollectionData> = analyzeEvent

  /** A collection is being edited. */
  fun getEditEvent(): MutableLiveData<ViewTagCollectionData> = editEvent
}
