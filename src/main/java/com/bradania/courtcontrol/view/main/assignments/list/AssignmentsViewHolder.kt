/*
 * Binds a row by passing the whole AssignmentDto to the AssignmentView's updateUi and ignores the
 * position.
 */
package com.bradania.courtcontrol.view.main.assignments.list

import com.bradania.courtcontrol.api.dtos.AssignmentDto
import com.bradania.courtcontrol.view.base.BaseViewHolder

class AssignmentsViewHolder(view: AssignmentView)
    : BaseViewHolder<AssignmentDto, AssignmentView>(view) {

    override fun bind(view: AssignmentView, item: AssignmentDto, position: Int) {
        view.updateUi(item)
    }

}
