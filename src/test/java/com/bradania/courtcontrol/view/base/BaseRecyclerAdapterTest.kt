/*
 * Checks the list mutations of ProceedingsAdapter and the notifications it sends. An observer
 * records every change as a string, so both the resulting order and the exact sequence of changed,
 * inserted, moved and removed events are compared. The second test attaches the adapter to a
 * RecyclerView. Binding rows there triggers the load-more listener, and clicks set the selection.
 */
package com.bradania.courtcontrol.view.base

import android.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bradania.courtcontrol.AppTest
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.ProceedingDto
import com.bradania.courtcontrol.view.main.proceedings.list.ProceedingsAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class BaseRecyclerAdapterTest : AppTest() {

    /**
     * p(n) gives a proceeding with id "idn" and case number "n/1/26". numbers() reads the part
     * before the first slash back, so p(4) shows as 4.
     */
    private fun p(n: Int) = ProceedingDto("id$n", "$n/1/26")
    private fun ProceedingsAdapter.numbers() = items.map { it.courtCaseNumber.substringBefore('/').toInt() }

    @Test
    fun `adapter adds, moves, removes and replaces rows and tells the list each change`() {
        val adapter = ProceedingsAdapter(app)
        val events = mutableListOf<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { events += "changed" }
            override fun onItemRangeInserted(start: Int, count: Int) { events += "inserted $start" }
            override fun onItemRangeRemoved(start: Int, count: Int) { events += "removed $start" }
            override fun onItemRangeMoved(from: Int, to: Int, count: Int) { events += "moved $from $to" }
        })
        val source = mutableListOf(p(1), p(2), p(3))
        adapter.replace(source)
        // Clearing the caller's list afterwards must not change the rows, so replace is checked to
        // keep its own items.
        source.clear()
        assertEquals(listOf(1, 2, 3), adapter.numbers())
        adapter.addItem(1, p(4))
        // Trace: [1,2,3] with 4 inserted at index 1 gives [1,4,2,3]. Moving index 0 to 3 then
        // gives [4,2,3,1].
        adapter.moveItem(0, 3)
        assertEquals(listOf(4, 2, 3, 1), adapter.numbers())
        assertEquals(p(2), adapter.removeItemByPosition(1))
        // In [4,3,1] the removed p(3) sat at index 1, which is what removeItemByObj returns.
        assertEquals(1, adapter.removeItemByObj(p(3)))
        assertEquals(listOf(4, 1), adapter.numbers())
        assertEquals(listOf("changed", "inserted 1", "moved 0 3", "removed 1", "removed 1"), events)

        // p(1) with new info equals the existing row, so it is replaced in place while p(5) is
        // appended.
        adapter.addNewItems(listOf(p(1).copy(info = "new"), p(5)))
        assertEquals(listOf(4, 1, 5), adapter.numbers())
        assertEquals("new", adapter.items[1].info)
        adapter.animateTo(listOf(p(5), p(6), p(4)))
        assertEquals(listOf(5, 6, 4), adapter.numbers())
        events.clear()
        adapter.replace(listOf(p(6), p(7)), animate = true)
        assertEquals(listOf(6, 7), adapter.numbers())
        // Trace from [5,6,4]: removing index 2 gives [5,6], removing index 0 gives [6], and
        // inserting 7 at index 1 gives [6,7].
        assertEquals(listOf("removed 2", "removed 0", "inserted 1"), events)
    }

    @Test
    fun `load more fires once, when the row five from the end is bound, and a selection past the end reads as none`() {
        val context = ContextThemeWrapper(app, R.style.AppTheme)
        val adapter = ProceedingsAdapter(context)
        var asked = 0
        adapter.setLoadMoreListener { asked++ }
        val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context); this.adapter = adapter }
        adapter.replace((1..10).map(::p))
        list.laidOut()
        // With ten rows, the row five from the end is index 5, and binding it is expected to call
        // the listener once.
        assertEquals(1, asked)
        adapter.addNewItems((1..20).map(::p))
        list.laidOut()
        // p(1) to p(10) match existing rows, so only 11 to 20 are added. That gives 20 rows and
        // exactly one more call.
        assertEquals(listOf(2, 20), listOf(asked, adapter.itemCount))
        list.findViewHolderForAdapterPosition(15)!!.itemView.performClick()
        assertEquals(p(16), adapter.selectedItem)
        adapter.replace((1..3).map(::p))
        // The selection pointed at index 15, past the three new rows, so it reads as null.
        assertNull(adapter.selectedItem)
    }
}
