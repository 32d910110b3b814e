package com.cyvevio.absendriverastra.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView

/**
 * Inflates layoutId for each shown item and binds it with bind. The filter narrows the shown
 * items to those whose toString contains the text, ignoring case; an empty text shows all again.
 */
class CustomRecyclerViewAdapter<T>(
    private val layoutId: Int,
    private val bind: (View, T, Int) -> Unit
) : RecyclerView.Adapter<CustomRecyclerViewAdapter.ViewHolder>(), Filterable {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private val allItems = ArrayList<T>()
    private var shownItems: List<T> = allItems

    fun addItems(items: List<T>) {
        allItems.addAll(items)
        shownItems = allItems
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        bind(holder.itemView, shownItems[position], position)

    override fun getItemCount() = shownItems.size

    override fun getFilter() = object : Filter() {
        override fun performFiltering(text: CharSequence?) = FilterResults().apply {
            values = allItems.filter { text.isNullOrEmpty() || it.toString().contains(text, true) }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(text: CharSequence?, results: FilterResults) {
            shownItems = results.values as List<T>
            notifyDataSetChanged()
        }
    }
}
