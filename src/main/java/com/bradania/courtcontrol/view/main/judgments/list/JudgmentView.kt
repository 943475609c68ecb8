/*
 * Row view for one judgment: it inflates the row layout into itself once, and then updateUi fills
 * the texts, date, unread marker and client and project chips from a JudgmentDto each time the row
 * is bound. Tapping the date opens or closes an expandable section and changes the arrow icon to
 * match.
 */
package com.bradania.courtcontrol.view.main.judgments.list

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.JudgmentDto
import com.bradania.courtcontrol.extension.setVisibility
import com.bradania.courtcontrol.extension.toggle
import com.bradania.courtcontrol.util.DATE_FORMAT
import kotlinx.android.synthetic.main.row_judgment.view.*
import java.text.SimpleDateFormat

class JudgmentView(context: Context) : FrameLayout(context) {

    init {
        inflate(context, R.layout.row_judgment, this)
    }

    fun updateUi(item: JudgmentDto) {
        tv_court_case_number.text = item.courtCaseNumber
        tv_court_name.text = item.court
        tv_judges.text = resources.getString(R.string.judgment_item_court_judge_name_template, item.judge)
        tv_judgment_form.text = item.judgmentForm
        // The date is formatted with DATE_FORMAT and a fixed suffix is added; a new formatter is
        // built on every bind.
        tv_date.text = SimpleDateFormat(DATE_FORMAT).format(item.adjDate) + " року"
        iv_new.setVisibility(!item.isRead)

        chip_client.text = item.client?.name
        chip_client.tag = item.client?.id
        // Hiding a chip when its entity is null keeps a reused row from showing the chip of the
        // previous judgment.
        chip_client.setVisibility(item.client != null)

        chip_project.text = item.project?.name
        chip_project.tag = item.project?.id
        chip_project.setVisibility(item.project != null)

        tv_date.setOnClickListener {
            onDateClicked()
        }
    }

    private fun onDateClicked() {
        lt_expand?.toggle()
        // The icon is chosen after the toggle, so it shows the new state: a visible section gets
        // the collapse arrow, and a hidden one gets the expand arrow.
        val drawableRes = if (lt_expand.visibility == View.VISIBLE) {
            R.drawable.ic_baseline_expand_less_24
        } else {
            R.drawable.ic_baseline_expand_more_24
        }
        tv_date.setCompoundDrawablesWithIntrinsicBounds(0,0, drawableRes, 0)
    }
}
