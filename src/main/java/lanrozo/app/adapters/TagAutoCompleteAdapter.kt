/*
 * Supplies hashtag suggestions to an auto-complete field, each with its media count when known.
 * TagFilter clears the list for input shorter than two characters. For longer input it schedules a
 * remote tag search after a 650 ms pause and cancels any search still waiting. The search callback
 * replaces tagResults on the UI thread and publishes it itself, so getCount, getItem and getView
 * read the list left by the last completed search or clear.
 */
package lanrozo.app.adapters

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import hashtagmanager.app.R

import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.callTagSearchWithCollectAndSave
import lanrozo.app.util.JsonUtils

class TagAutoCompleteAdapter(val baseActivity: BaseActivity) :
    ArrayAdapter<TagAutoCompleteData>(baseActivity, R.layout.item_search_auto_complete),
    Filterable {
    /**
     * The list the adapter actually serves; the ArrayAdapter is built without items, which is why
     * getItem and getCount are overridden.
     */
    private var tagResults: List<TagAutoCompleteData> = ArrayList()
    /**
     * Tied to the looper of the thread that builds the adapter; delayed searches run there, and
     * clearing its callbacks cancels a pending one.
     */
    private val handler = Handler()

    private fun bindView(holder: ViewHolder, position: Int) {
        // Skips binding when the position is past the end of the current tagResults.
        if (count > position) {
            val item = getItem(position)
            holder.titleView.text = item.tag
            // A negative count marks a tag whose media_count was null (mapped to -1 in runSearch),
            // so the count line is hidden.
            if (item.count < 0L) {
                holder.countView.visibility = View.GONE
                return
            }
            holder.countView.visibility = View.VISIBLE
            holder.countView.text = baseActivity.getString(
                R.string.media_count, JsonUtils.formatCount(item.count)
            )
        }
    }

    override fun getItem(position: Int): TagAutoCompleteData {
        return tagResults[position]
    }

    override fun getCount(): Int {
        return tagResults.size
    }

    override fun getFilter(): Filter {
        // A new filter is returned on each call; every filter shares the adapter's handler and
        // tagResults.
        return TagFilter()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = (convertView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.item_search_auto_complete, parent, false))
        bindView(ViewHolder(view), position)
        return view
    }

    class ViewHolder (v: View) : RecyclerView.ViewHolder(v) {
        val titleView: TextView = v.findViewById(R.id.tv_1)
        val countView: TextView = v.findViewById(R.id.tv_2)
    }

    inner class TagFilter : Filter() {
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // performFiltering always returns a count of 0, so it ends here in
            // notifyDataSetInvalidated; runSearch calls this again with the real size.
            if (results?.count ?: 0 > 0) {
                notifyDataSetChanged()
            } else {
                notifyDataSetInvalidated()
            }
        }

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            // Drops any search still waiting, so only input left unchanged for 650 ms is searched.
            handler.removeCallbacksAndMessages(null)
            if (constraint == null || constraint.length < 2) {
                tagResults = ArrayList()
                results.values = tagResults
                results.count = 0
            } else {
                // Wait for typing to pause before querying; results are published asynchronously
                handler.postDelayed({ runSearch(constraint) }, 650L)
            }
            return results
        }

        private fun runSearch(constraint: CharSequence) {
            // On a response, maps each result to its name and media count on the UI thread, then
            // publishes; e.g. three results give count 3 and notifyDataSetChanged.
            App.instance.falconApi.getService().callTagSearchWithCollectAndSave(constraint.toString(), {
                baseActivity.runOnUiThread {
                    val body = it.body()!!
                    val mapped = body.results.map { item ->
                        TagAutoCompleteData(
                            item.name,
                            item.media_count?.toLong() ?: -1L
                        )
                    }.toList()
                    tagResults = mapped
                    val results = FilterResults()
                    results.values = tagResults
                    results.count = tagResults.size
                    publishResults(constraint, results)
                }
            })
        }
    }
}
