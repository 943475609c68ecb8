/*
 * Binds a ProceedingDto to its ProceedingItemView row; highlightParticipant reaches the same row
 * by casting itemView back to ProceedingItemView and passing the proceeding and participant along.
 */
package com.bradania.courtcontrol.view.main.proceedings.list

import com.bradania.courtcontrol.api.dtos.ProceedingDto
import com.bradania.courtcontrol.view.base.BaseViewHolder

class ProceedingsViewHolder(view: ProceedingItemView) : BaseViewHolder<ProceedingDto, ProceedingItemView>(view) {

    override fun bind(view: ProceedingItemView, item: ProceedingDto, position: Int) {
        view.setData(item)
    }

    fun highlightParticipant(proceeding: ProceedingDto, participant: String) {
        (itemView as ProceedingItemView).highlightParticipant(proceeding, participant)
    }
}
