/*
 * Shows one project's name and info in a fragment that uses fragment_project_details. The project
 * arrives through updateData, which may run before or after the view exists. Both onViewCreated
 * and updateData call updateUi, so whichever happens last fills the text views.
 */
package com.bradania.courtcontrol.view.main.projects.details

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.ProjectDto
import com.bradania.courtcontrol.view.main.BaseMainActivityFragment

class ProjectDetailsFragment : BaseMainActivityFragment() {
    private var mProjectDetails: ProjectDto? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateUi()
    }

    /**
     * Keeps the project so a later onViewCreated can render it, and renders at once if the view
     * already exists.
     */
    fun updateData(item: ProjectDto) {
        mProjectDetails = item
        updateUi()
    }

    /**
     * Does nothing until a project is set, so a view created before updateData stays as laid out,
     * nor before the view exists, whose creation calls it again.
     */
    private fun updateUi() {
        if(mProjectDetails != null && view != null) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_project_name).apply { text = mProjectDetails?.name }
            // Null and empty info are treated the same: for example, info "" shows the
            // data_missing string instead of a blank field.
            mProjectDetails?.info.apply {
                if (isNullOrEmpty()) {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_project_info).apply { text = resources.getText(R.string.data_missing) }
                }
                else {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_project_info).apply { text = mProjectDetails?.info }
                }
            }
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_project_details
}
