/*
 * Binds project DTOs to list rows, starting with an empty list and building rows through
 * ProjectsViewHolderFactory.
 */
package com.bradania.courtcontrol.view.main.projects.list

import android.content.Context
import com.bradania.courtcontrol.api.dtos.ProjectDto
import com.bradania.courtcontrol.view.base.BaseRecyclerAdapter

class ProjectsAdapter(context: Context) : BaseRecyclerAdapter<ProjectDto, ProjectsItemView>(
    context, emptyList(), ProjectsViewHolderFactory()
)
