/*
 * Creates project rows for the shared recycler adapter, where each holder wraps a new
 * ProjectsItemView and passes the project to it on bind.
 */
package com.bradania.courtcontrol.view.main.projects.list

import android.content.Context
import android.view.ViewGroup
import com.bradania.courtcontrol.api.dtos.ProjectDto
import com.bradania.courtcontrol.view.base.BaseViewHolder

class ProjectsViewHolderFactory : BaseViewHolder.Factory<ProjectDto, ProjectsItemView> {
    override fun create(context: Context): BaseViewHolder<ProjectDto, ProjectsItemView> {
        val view = ProjectsItemView(context)
        // Rows span the list width and grow to fit their text.
        view.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return ProjectsViewHolder(view)
    }

    inner class ProjectsViewHolder(view: ProjectsItemView) : BaseViewHolder<ProjectDto, ProjectsItemView>(view) {
        /**
         * The position is unused, and only the item is shown.
         */
        override fun bind(view: ProjectsItemView, item: ProjectDto, position: Int) {
            view.setData(item)
        }
    }
}
