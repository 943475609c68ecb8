/*
 * Judgment list adapter that starts empty and builds rows through JudgmentsViewHolderFactory.
 * markJudgmentAsRead sets isRead on the first item with that id and then redraws all rows.
 */
package com.bradania.courtcontrol.view.main.judgments.list

import android.content.Context
import com.bradania.courtcontrol.api.dtos.JudgmentDto
import com.bradania.courtcontrol.view.base.BaseRecyclerAdapter

class JudgmentsAdapter(context: Context)
    : BaseRecyclerAdapter<JudgmentDto, JudgmentView>(
        context,
        emptyList(),
        JudgmentsViewHolderFactory()
    ) {

    fun markJudgmentAsRead(id: String) {
        items.find { it.id == id }?.isRead = true
        notifyDataSetChanged()
    }

}
