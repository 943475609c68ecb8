/*
 * Binds each project to a spinner row by its name; a null item shows the data_missing string
 * instead.
 */
package com.bradania.courtcontrol.view.main

import android.view.View
import android.widget.TextView

import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.ProjectDto
import com.bradania.courtcontrol.view.base.BaseSpinnerAdapter

/**
 * Spinner rows that show each project by its name, using the layout given by getLayoutRes().
 */
class ProjectSpinnerAdapter : BaseSpinnerAdapter<ProjectDto>() {
    override fun getLayoutRes(): Int = R.layout.row_spinner_project

    override fun updateView(view: View, item: ProjectDto?) {
        // A null item still gets a row, so the spinner can show a placeholder instead of leaving
        // the text from a reused view.
        if (item == null) {
            view.findViewById<TextView>(R.id.tv_project_name).text =
                    view.context.getString(R.string.data_missing)
        } else {
            view.findViewById<TextView>(R.id.tv_project_name).text =
                    item.name
        }
    }
}
