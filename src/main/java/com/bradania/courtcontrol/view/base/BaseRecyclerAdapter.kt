/*
 * A generic RecyclerView adapter that keeps its own mutable item list, builds holders through a
 * supplied factory and binds each item into its view. Each bound item is stored as the view's tag,
 * which is how the click and long-click handlers get it back. Callers plug in callbacks for
 * clicks, long clicks, binds, paging and two chip taps. The list can be swapped whole, merged, or
 * edited one item at a time, and animateTo reaches a target list through the single-item
 * operations so each change gets its own notification.
 */
package com.bradania.courtcontrol.view.base

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bradania.courtcontrol.R
import com.google.android.material.chip.Chip

open class BaseRecyclerAdapter<T, V : View>(
    private val context: Context,
    items: List<T>?,
    private val factory: BaseViewHolder.Factory<T, V>
) : RecyclerView.Adapter<BaseViewHolder<T, V>>() {

    /**
     * replace(list, animate = false) swaps this reference; every other edit changes the list in
     * place.
     */
    private var mItems: MutableList<T> = mutableListOf()
    private val prefetchDistance = 5

    private var onItemClickListener: ((view: View, item: T, position: Int, previousPosition: Int) -> Unit)? = null
    private var onItemLongClickListener: ((item: T) -> Unit)? = null
    private var onBindListener: ((holder: BaseViewHolder<T, V>, item: T, position: Int) -> Unit)? = null
    private var loadMoreListener: (() -> Unit)? = null
    private var onClientClickedListener: ((clientId: String) -> Unit)? = null
    private var onProjectClickedListener: ((projectId: String) -> Unit)? = null
    protected var lastClickStamp: Long = 0
    /**
     * Set to the clicked holder's adapter position before the click callback runs, and set back to
     * -1 by resetSelection.
     */
    private var selectedPosition = -1

    val items: List<T>
        get() = mItems

    /**
     * Index -1 means nothing is selected; an index left past the end by removals gives null too.
     */
    val selectedItem: T?
        get() = if (selectedPosition < 0 || selectedPosition >= mItems.size) {
            null
        } else mItems[selectedPosition]


    init {
        if (items != null) {
            mItems.addAll(items)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T, V> {
        return factory.create(context).also {
            initClickListener(it)
        }
    }

    protected fun initClickListener(vh: BaseViewHolder<T, V>) {
        vh.itemView.setOnClickListener { view ->
            val position = vh.adapterPosition
            val previousSelectedPosition = selectedPosition
            selectedPosition = position
            debounceClick(view, view.tag as T, position, previousSelectedPosition)
        }
        vh.itemView.setOnLongClickListener { v ->
            onItemLongClickListener?.invoke(v.tag as T)
            true
        }
    }

    private fun debounceClick(
        view: View,
        item: T,
        position: Int,
        previousSelectedPosition: Int
    ) {
        // lastClickStamp is updated even for ignored clicks. Taps at 0, 300 and 700 ms therefore
        // fire only the first, since 700 - 300 = 400 is not over 500.
        val currentClickStamp = SystemClock.uptimeMillis()
        val previousClickStamp = lastClickStamp
        lastClickStamp = currentClickStamp
        // Ignore clicks that follow the previous one within 500 ms
        if (currentClickStamp - previousClickStamp > 500) {
            onItemClickListener?.invoke(view, item, position, previousSelectedPosition)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<T, V>, position: Int) {
        // The tag set here is what the click and long-click listeners cast back to T.
        mItems[position]?.let {
            holder.bind(holder.itemView as V, it, position)
            holder.itemView.tag = it
        }
        onBindListener?.invoke(holder, mItems[position], position)
        // This fires when one exact position is bound. With 20 items, binding position 15 asks for
        // more. With fewer than 5 items the target is negative and it never fires.
        if (position == itemCount - prefetchDistance) {
            loadMoreListener?.invoke()
        }
        // A chip tap is passed on only when the chip's own tag is a String. A layout without the
        // chip gives null here, and no listener is set.
        val chip = holder.itemView.findViewById<Chip?>(R.id.chip_client)
        chip?.setOnClickListener {
            val itemId = it.tag as? String
            if (itemId != null) {
                onClientClickedListener?.invoke(itemId)
            }
        }
        val chipProject = holder.itemView.findViewById<Chip?>(R.id.chip_project)
        chipProject?.setOnClickListener {
            val itemId = it.tag as? String
            if (itemId != null) {
                onProjectClickedListener?.invoke(itemId)
            }
        }
    }

    override fun getItemCount() = mItems.size

    fun resetSelection() {
        selectedPosition = -1
    }

    fun replace(list: List<T>?, animate: Boolean = false) {
        // A fresh copy is taken; when animating, animateTo moves mItems to it step by step and
        // notifies each change.
        val newItems = if (list != null) ArrayList(list) else mutableListOf()
        if (animate) {
            animateTo(newItems)
        } else {
            mItems = newItems
            notifyDataSetChanged()
        }
    }

    /**
     * Unlike the overload above, this keeps the same list object and refills it.
     */
    fun replace(list: List<T>) {
        mItems.clear()
        mItems.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * An item already present (by equals) overwrites its equal entry in place. The other items are
     * appended in the order given.
     */
    fun addNewItems(list: List<T>?, animate: Boolean = false) {
        val newItems = mutableListOf<T>()
        list?.forEach {
            if (mItems.contains(it) == false) {
                newItems.add(it)
            } else {
                mItems[mItems.indexOf(it)] = it
            }
        }
        mItems.addAll(newItems)
        if (animate) {
            animateTo(mItems)
        } else {
            notifyDataSetChanged()
        }
    }

    fun addItem(position: Int, e: T) {
        mItems.add(position, e)
        notifyItemInserted(position)
    }

    fun moveItem(fromPosition: Int, toPosition: Int) {
        val model = mItems.removeAt(fromPosition)
        mItems.add(toPosition, model)
        notifyItemMoved(fromPosition, toPosition)
    }

    fun removeItemByPosition(position: Int): T {
        val model = mItems.removeAt(position)
        notifyItemRemoved(position)
        return model
    }

    /**
     * The whole list is scanned, so with duplicates the last equal index is the one removed and
     * returned.
     */
    fun removeItemByObj(obj: T): Int {
        var position = -1
        for (i in mItems.indices)
            if (mItems[i] == obj) {
                position = i
            }
        mItems.removeAt(position)
        notifyItemRemoved(position)
        return position
    }

    fun setOnItemClickListener(onItemClickListener: ((view: View, item: T, position: Int, previousSelectedPosition: Int) -> Unit)?) {
        this.onItemClickListener = onItemClickListener
    }

    fun setOnBindListener(onBindListener: ((holder: BaseViewHolder<T, V>, item: T, position: Int) -> Unit)?) {
        this.onBindListener = onBindListener
    }

    fun setLoadMoreListener(loadMoreListener: () -> Unit) {
        this.loadMoreListener = loadMoreListener
    }

    /**
     * The order matters: first removals, so only wanted items remain, then insertions at their
     * target index, then moves into final order. For example, [A,B,C] to [C,A] removes B to give
     * [A,C], adds nothing, then moves A from 0 to 1 to give [C,A].
     */
    fun animateTo(inList: List<T>) {
        applyAndAnimateRemovals(inList)
        applyAndAnimateAdditions(inList)
        applyAndAnimateMovedItems(inList)
    }

    private fun applyAndAnimateRemovals(inList: List<T>) {
        // Walking backwards means removing index i leaves the indices still to visit unchanged.
        for (i in mItems.size - 1 downTo 0) {
            if (!inList.contains(mItems[i]))
                removeItemByPosition(i)
        }
    }

    private fun applyAndAnimateAdditions(inList: List<T>) {
        for (i in 0 until inList.size) {
            val item = inList.get(i)
            if (!mItems.contains(item))
                addItem(i, item)
        }
    }

    private fun applyAndAnimateMovedItems(inList: List<T>) {
        for (toPosition in inList.size - 1 downTo 0) {
            val item = inList.get(toPosition)
            val fromPosition = mItems.indexOf(item)
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition)
            }
        }
    }

    fun setOnClientClickedListener(listener: (clientId: String) -> Unit) {
        onClientClickedListener = listener
    }

    fun setOnProjectClickedListener(listener: (projectId: String) -> Unit) {
        onProjectClickedListener = listener
    }

    fun setOnItemLongClickListener(listener: (item: T) -> Unit) {
        onItemLongClickListener = listener
    }
}
