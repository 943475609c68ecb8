/*
 * Shows one assignment as an inflated row. updateUi is called on each bind and sets every text,
 * tag and visibility, so a reused row keeps nothing from the item it showed before. Tapping the
 * date opens or closes the lt_expand section and swaps the arrow icon beside the date to match.
 */
package com.bradania.courtcontrol.view.main.assignments.list

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.AssignmentDto
import com.bradania.courtcontrol.extension.setVisibility
import com.bradania.courtcontrol.extension.toggle
import com.bradania.courtcontrol.util.DATE_FORMAT
import com.bradania.courtcontrol.util.TIME_FORMAT
import com.google.android.material.chip.Chip
import kotlinx.android.synthetic.main.row_assignment.view.*
import java.text.SimpleDateFormat

class AssignmentView(context: Context) : FrameLayout(context) {

    init {
        inflate(context, R.layout.row_assignment, this)
    }

    fun updateUi(item: AssignmentDto) {
        // A new SimpleDateFormat is made on every call, and both date and time use the device's
        // default time zone.
        tv_date.text = SimpleDateFormat(DATE_FORMAT).format(item.date)
        tv_time.text = SimpleDateFormat(TIME_FORMAT).format(item.date)
        // joinToString separates the names with ", ".
        tv_judges.text = item.judges.joinToString()
        tv_court_case_number.text = item.courtCaseNumber
        tv_court_name.text = item.courtName
        tv_court_room.text = "Зал судових засідань: ${item.courtRoom}"
        tv_case_involved.text = item.caseInvolved.joinToString()
        tv_case_description.text = "Предмет спору: ${item.caseDescription}"
        iv_new.setVisibility(!item.isRead)

        // Visibility is set on every bind, so an empty room hides the line that would otherwise
        // show only the label, and a recycled row shows it again for an item that has one.
        tv_court_room.setVisibility(!item.courtRoom.isNullOrEmpty())

        tv_case_involved.setVisibility(!item.caseInvolved.isNullOrEmpty())

        tv_case_description.setVisibility(!item.caseDescription.isNullOrEmpty())

        // When client is null, both text and tag become null and the chip is hidden.
        chip_client.text = item.client?.name
        chip_client.tag = item.client?.id
        chip_client.setVisibility(item.client != null)

        chip_project.text = item.project?.name
        chip_project.tag = item.project?.id
        chip_project.setVisibility(item.project != null)

        // Each bind replaces the previous click listener on the date.
        tv_date.setOnClickListener {
            initDateClickListener()
        }
    }

    private fun initDateClickListener() {
        lt_expand?.toggle()
        // The icon follows the visibility after the toggle: open shows the collapse arrow, closed
        // the expand arrow, drawn at the end of the text.
        val drawable = if (lt_expand.visibility == View.VISIBLE) {
            R.drawable.ic_baseline_expand_less_24
        } else {
            R.drawable.ic_baseline_expand_more_24
        }
        tv_date.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0)
    }

}
