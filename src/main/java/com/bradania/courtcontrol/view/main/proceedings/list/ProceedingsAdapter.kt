/*
 * Binds ProceedingDto items into ProceedingItemView rows through BaseRecyclerAdapter, with holders
 * made by ProceedingsViewHolderFactory. After each normal bind, it highlights searchText in that
 * row's participants.
 */
package com.bradania.courtcontrol.view.main.proceedings.list

import android.content.Context
import com.bradania.courtcontrol.api.dtos.ProceedingDto
import com.bradania.courtcontrol.view.base.BaseRecyclerAdapter
import com.bradania.courtcontrol.view.base.BaseViewHolder

class ProceedingsAdapter(context: Context) : BaseRecyclerAdapter<ProceedingDto, ProceedingItemView>(context, emptyList(), ProceedingsViewHolderFactory()) {

    /**
     * Empty by default. A change shows in a row only when that row is next bound.
     */
    var searchText: String = ""

    override fun onBindViewHolder(holder: BaseViewHolder<ProceedingDto, ProceedingItemView>, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        (holder as ProceedingsViewHolder).highlightParticipant(items[position], searchText)
    }

}
