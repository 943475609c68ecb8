/*
 * Builds every list row in code, with a new AssignmentView that fills the parent's width and wraps
 * its content's height. The view is wrapped in an AssignmentsViewHolder that binds items to it.
 */
package com.bradania.courtcontrol.view.main.assignments.list

import android.content.Context
import android.view.ViewGroup
import com.bradania.courtcontrol.api.dtos.AssignmentDto
import com.bradania.courtcontrol.view.base.BaseViewHolder

class AssignmentsViewHolderFactory : BaseViewHolder.Factory<AssignmentDto, AssignmentView> {

    override fun create(context: Context): BaseViewHolder<AssignmentDto, AssignmentView> {
        val view = AssignmentView(context)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return AssignmentsViewHolder(view)
    }

}
