/*
 * Builds list view holders for judgments, each wrapping a newly created JudgmentView. Because the
 * view is made in code rather than inflated, it is given explicit layout params: full parent
 * width, and a height that wraps its content.
 */
package com.bradania.courtcontrol.view.main.judgments.list

import android.content.Context
import android.view.ViewGroup

import com.bradania.courtcontrol.api.dtos.JudgmentDto
import com.bradania.courtcontrol.view.base.BaseViewHolder

class JudgmentsViewHolderFactory : BaseViewHolder.Factory<JudgmentDto, JudgmentView> {
    override fun create(context: Context): BaseViewHolder<JudgmentDto, JudgmentView> {
        val judgmentView = JudgmentView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return JudgmentsViewHolder(judgmentView)
    }
}
