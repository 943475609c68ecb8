/*
 * A view holder typed by its item and view, whose bind fills the view for one item. The nested
 * Factory lets BaseRecyclerAdapter create holders from a context alone.
 */
package com.bradania.courtcontrol.view.base

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T, V : View>(itemView: V) :
    RecyclerView.ViewHolder(itemView) {

    protected val context: Context
        get() = itemView.context

    abstract fun bind(view: V, item: T, position: Int)

    interface Factory<T, V : View> {
        fun create(context: Context): BaseViewHolder<T, V>
    }
}
