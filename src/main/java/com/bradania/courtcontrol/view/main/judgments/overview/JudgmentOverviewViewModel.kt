/*
 * Fetches a single judgment by id into mJudgment and asks the server to e-mail a judgment's PDF
 * document. Both requests post a failure's message to onErrorLiveData, inherited from
 * BaseViewModel.
 */
package com.bradania.courtcontrol.view.main.judgments.overview

import androidx.lifecycle.MutableLiveData

import com.bradania.courtcontrol.api.dtos.JudgmentDetailsDto
import com.bradania.courtcontrol.api.dtos.JudgmentDto
import com.bradania.courtcontrol.view.base.BaseViewModel
import com.hadilq.liveevent.LiveEvent

class JudgmentOverviewViewModel : BaseViewModel() {
    val mJudgment = MutableLiveData<JudgmentDto>()
    /**
     * LiveEvent delivers each posted result to its observers once instead of replaying it, so a
     * sent notice is not shown again.
     */
    val onSentToEmailLiveData = LiveEvent<JudgmentDetailsDto>()

    fun getJudgment(judgmentId: String) {
        mAppRepository.getJudgment(judgmentId).fetchData(
            success = {
                mJudgment.postValue(it)
            },
            error = {
                onErrorLiveData.postValue(it.message)
            },
            loading = false
        )
    }

    /**
     * The server mails the document to the account's e-mail; success is posted to
     * onSentToEmailLiveData and a failure's message to onErrorLiveData.
     */
    fun sendToEmailDocument(judgmentId: String) {
        // Unlike getJudgment, this call passes no loading argument, so fetchData's own default
        // applies.
        mAppRepository.sendJudgmentPdfDocumentToEmail(judgmentId).fetchData(
            success = { onSentToEmailLiveData.postValue(it) },
            error = { onErrorLiveData.postValue(it.message) }
        )
    }
}
