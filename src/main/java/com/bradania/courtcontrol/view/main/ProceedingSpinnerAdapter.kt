package com.bradania.courtcontrol.view.main

import android.view.View
import android.widget.TextView

import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.ProceedingDto
import com.bradania.courtcontrol.view.base.BaseSpinnerAdapter

/**
 * Spinner rows that show each proceeding by its court case number, using the layout given by
 * getLayoutRes().
 */
class ProceedingSpinnerAdapter : BaseSpinnerAdapter<ProceedingDto>() {
    override fun getLayoutRes(): Int = R.layout.row_spinner_proceeding

    override fun updateView(view: View, item: ProceedingDto?) {
        // A null item shows the shared missing-data string, so the row never keeps text from an
        // earlier item.
        if (item == null) {
            view.findViewById<TextView>(R.id.tv_proceeding_number).text =
                    view.context.getString(R.string.data_missing)
        } else {
            view.findViewById<TextView>(R.id.tv_proceeding_number).text =
                    item.courtCaseNumber
        }
    }
}
