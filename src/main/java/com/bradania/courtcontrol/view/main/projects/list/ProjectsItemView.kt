/*
 * A project row view that inflates its layout into itself when created; setData then fills in the
 * project name and info text.
 */
package com.bradania.courtcontrol.view.main.projects.list

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.ProjectDto
import com.bradania.courtcontrol.extension.setVisibility

class ProjectsItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.row_project, this)
    }

    fun setData(item: ProjectDto) {
        findViewById<AppCompatTextView>(R.id.tv_project_name).text = item.name
        findViewById<AppCompatTextView>(R.id.tv_project_info).apply {
            text = item.info
            // The info line is hidden when info is null or empty, so rows without info show only
            // the name.
            setVisibility(!item.info.isNullOrEmpty())
        }
    }
}
