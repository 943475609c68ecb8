/*
 * Base for spinner adapters. It keeps a nullable item list whose first slot is a null placeholder
 * after updateItems, so list item i appears at position i + 1. Subclasses supply the layout and
 * fill each row, and every row is freshly inflated.
 */
package com.bradania.courtcontrol.view.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

abstract class BaseSpinnerAdapter<T> : BaseAdapter() {

    val items = ArrayList<T?>()

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): T? {
        return items[position]
    }

    /**
     * Every position reports the same id.
     */
    override fun getItemId(position: Int): Long {
        return -1
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = LayoutInflater.from(parent?.context).inflate(getLayoutRes(), parent, false)
        updateView(view, items[position])
        return view
    }

    abstract fun getLayoutRes(): Int

    abstract fun updateView(view: View, item: T?)

    fun updateItems(items: List<T>) {
        this.items.clear()
        // Position 0 holds an empty placeholder entry
        this.items.add(0, null)
        this.items.addAll(1, items)
        notifyDataSetChanged()
    }
}
