/*
 * A custom row view that inflates row_proceeding into itself and fills it from a ProceedingDto.
 * setData writes the case number, info, fair participants and description, client and project
 * chips, and the new-judgment badge. It shows or hides each view by whether its data is present.
 * highlightParticipant is meant to run after setData, since it only replaces the participants text
 * with a copy marking the first case-insensitive match in yellow.
 */
package com.bradania.courtcontrol.view.main.proceedings.list

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.ProceedingDto
import com.bradania.courtcontrol.extension.setVisibility
import com.google.android.material.chip.Chip

class ProceedingItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.row_proceeding, this)
    }

    /**
     * Looks up every view by id on each call instead of caching references. Because it rewrites
     * the participants text as plain text, it also clears any highlight from an earlier bind.
     */
    fun setData(item: ProceedingDto) {
        findViewById<AppCompatTextView>(R.id.tv_court_case_number).text = item.courtCaseNumber
        findViewById<AppCompatTextView>(R.id.tv_proceeding_info).text = item.info
        findViewById<AppCompatTextView>(R.id.tv_proceeding_info).setVisibility(!item.info.isNullOrEmpty())
        // Fair fields are written only when fair is present, and hidden when it is absent. Each
        // view is hidden when its text is empty.
        item.fair?.let { fair ->
            findViewById<AppCompatTextView>(R.id.tv_fair_participants).text = fair.participants
            findViewById<AppCompatTextView>(R.id.tv_fair_participants).setVisibility(fair.participants.isNotEmpty())
            findViewById<AppCompatTextView>(R.id.tv_fair_description).text = fair.description
            findViewById<AppCompatTextView>(R.id.tv_fair_description).setVisibility(fair.description.isNotEmpty())
        } ?: run {
            findViewById<AppCompatTextView>(R.id.tv_fair_participants).setVisibility(false)
            findViewById<AppCompatTextView>(R.id.tv_fair_description).setVisibility(false)
        }
        findViewById<Chip>(R.id.chip_client).text = item.client?.name
        // The tag holds the client id, or null when there is no client, so code holding the chip
        // can read which client it shows.
        findViewById<Chip>(R.id.chip_client).tag = item.client?.id
        findViewById<Chip>(R.id.chip_client).setVisibility(item.client != null)
        findViewById<Chip>(R.id.chip_project).text = item.project?.name
        findViewById<Chip>(R.id.chip_project).tag = item.project?.id
        findViewById<Chip>(R.id.chip_project).setVisibility(item.project != null)

        // judgment new count
        findViewById<AppCompatTextView>(R.id.tv_count_new_judgment).text = "+${item.judgmentNewCount}"
        // The text is always set, for example "+0", but the badge is shown only for counts above
        // zero. A count of 3 shows "+3".
        findViewById<AppCompatTextView>(R.id.tv_count_new_judgment).setVisibility(item.judgmentNewCount > 0)
    }

    fun highlightParticipant(proceeding: ProceedingDto, participant: String) {
        proceeding.fair?.apply {
            val text = SpannableString(this.participants)
            // Searches from index 0 ignoring case. With participants "Ivanov, Petrenko" and search
            // "petr", the index is 8 and the span covers 8 to 12.
            val index = text.indexOf(participant, 0, true)
            // When there is no match, or fair is null, the text setData wrote stays as it is.
            if (index != -1) {
                text.setSpan(
                    BackgroundColorSpan(Color.YELLOW),
                    index,
                    index + participant.length,
                    0
                )
                findViewById<AppCompatTextView>(R.id.tv_fair_participants).text = text
            }
        }
    }
}
