package com.bradania.courtcontrol.view.main.judgments.overview

import androidx.lifecycle.MutableLiveData

import com.bradania.courtcontrol.api.dtos.JudgmentDto
import com.bradania.courtcontrol.view.base.BaseViewModel

class JudgmentOverviewViewModel : BaseViewModel() {
    val mJudgment = MutableLiveData<JudgmentDto>()

    /**
     * The loading indicator is not toggled for this request; errors surface only as a message on
     * onErrorLiveData.
     */
    fun getJudgment(judgmentId: String) {
        fetchData(
            mAppRepository.getJudgment(judgmentId),
            onSuccess = {
                mJudgment.postValue(it)
            },
            onError = {
                onErrorLiveData.postValue(it.message)
            },
            showLoadingStatus = false
        )
    }

    /**
     * The repository call's result is not observed here, so neither success nor failure reaches
     * the UI.
     */
    fun sendToEmailDocument(judgmentId: String) {
        mAppRepository.sendJudgmentPdfDocumentToEmail(judgmentId)
    }
}
