/*
 * Shows AssignmentDto items as AssignmentView rows, starting empty, with holders from
 * AssignmentsViewHolderFactory.
 */
package com.bradania.courtcontrol.view.main.assignments.list

import android.content.Context
import com.bradania.courtcontrol.api.dtos.AssignmentDto
import com.bradania.courtcontrol.view.base.BaseRecyclerAdapter

class AssignmentsAdapter(context: Context) : BaseRecyclerAdapter<AssignmentDto, AssignmentView>(
    context,
    emptyList(),
    AssignmentsViewHolderFactory()
)
