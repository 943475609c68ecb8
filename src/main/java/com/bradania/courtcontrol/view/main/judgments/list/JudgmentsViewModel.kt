/*
 * Loads judgments for a list screen and exposes them through two LiveData fields: either one
 * proceeding's whole judgment list, or a paged feed where each call fetches the page after the
 * last posted one. Failures post their message to onErrorLiveData from BaseViewModel, and every
 * request here passes loading = false.
 */
package com.bradania.courtcontrol.view.main.judgments.list

import androidx.lifecycle.MutableLiveData

import com.bradania.courtcontrol.api.dtos.JudgmentDto
import com.bradania.courtcontrol.api.dtos.Page
import com.bradania.courtcontrol.view.base.BaseViewModel

import timber.log.Timber

class JudgmentsViewModel : BaseViewModel() {

    val judgmentsPageLiveData = MutableLiveData<Page<JudgmentDto>>()
    val judgmentsLiveData = MutableLiveData<List<JudgmentDto>>()

    fun markJudgmentAsRead(id: String, onMarked: () -> Unit = {}) {
        // Errors are ignored, so a failed mark-as-read is silent to the user; onMarked runs once
        // the server has it.
        mAppRepository.markJudgmentAsRead(id).fetchData(
            error = {},
            success = { onMarked() },
            loading = false
        )
    }

    /**
     * An empty proceedingId selects the paged feed; any other value fetches only that proceeding's
     * judgments into judgmentsLiveData.
     */
    fun loadJudgmentsPage(proceedingId: String) {
        if (proceedingId.isNotEmpty()) {
            loadProceedingJudgments(proceedingId)
        } else {
            loadJudgmentsPage()
        }
    }

    private fun loadProceedingJudgments(proceedingId: String) {
        mAppRepository.getProceedingJudgments(proceedingId).fetchData(
            success = {
                judgmentsLiveData.postValue(it)
            },
            error = {
                onErrorLiveData.postValue(it.message)
            },
            loading = false
        )
    }

    private fun loadJudgmentsPage() {
        val currentPageValue: Page<JudgmentDto>? = judgmentsPageLiveData.value
        // The next index comes from the last posted page, so after page 2 of 5 it is 3; before any
        // page has been posted, the elvis yields 0.
        val currentPage = currentPageValue?.run {
            val nextPageIndex = this.pageIndex + 1
            if (nextPageIndex == this.pageCount) {
                Timber.w(
                    "Nothing to load. Current page index: $nextPageIndex. Page count: ${this.pageCount}"
                )
                // run is inline, so this return leaves loadJudgmentsPage itself: with pageIndex 4
                // and pageCount 5, the next index 5 equals the count and no request is made.
                return
            }
            nextPageIndex
        } ?: 0

        Timber.i("Loading page $currentPage...")
        mAppRepository.getJudgmentsPage(currentPage).fetchData(
            success = {
                judgmentsPageLiveData.postValue(it)
            },
            error = {
                onErrorLiveData.postValue(it.message)
            },
            loading = false
        )
    }
}
