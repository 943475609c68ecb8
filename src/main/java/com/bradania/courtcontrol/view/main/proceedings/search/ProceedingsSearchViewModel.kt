/*
 * Keeps the paged results of a participants search. search resets the state and fetches page 0,
 * and loadNextPage fetches the page after the last non-empty one. Each result page is merged into
 * one list that is posted whole to proceedingsLiveEvent. Repository errors are posted as their
 * message to onErrorLiveData.
 */
package com.bradania.courtcontrol.view.main.proceedings.search

import androidx.lifecycle.MutableLiveData
import com.bradania.courtcontrol.api.dtos.Page
import com.bradania.courtcontrol.api.dtos.ProceedingDto
import com.bradania.courtcontrol.api.dtos.ProceedingsSearchDto
import com.bradania.courtcontrol.view.base.BaseViewModel
import timber.log.Timber

class ProceedingsSearchViewModel : BaseViewModel() {

    val proceedingsLiveEvent = MutableLiveData<List<ProceedingDto>>()

    private val mProceedings = mutableListOf<ProceedingDto>()
    /**
     * -1 means no page has loaded yet, so the next request is page 0.
     */
    private var mLastPageIndex: Int = -1
    private var mParticipants: String = ""

    fun search(participantsContains: String) {
        mProceedings.clear()
        mLastPageIndex = -1
        mParticipants = participantsContains
        proceedingsLiveEvent.postValue(mProceedings)
        loadNextPage()
    }

    fun loadNextPage() {
        val newPageIndex = mLastPageIndex + 1
        Timber.i("Loading page $newPageIndex...")
        // An empty page leaves mLastPageIndex unchanged, so a later call asks for the same index
        // again. For example, if page 2 held items and page 3 came back empty, the next call
        // requests 3 again.
        mAppRepository.searchProceedings(ProceedingsSearchDto(mParticipants), newPageIndex).fetchData(
                success = {
                    if (it.items.isEmpty()) return@fetchData
                    mLastPageIndex = it.pageIndex
                    addProceedingsFromPage(it)
                },
                error = {
                    onErrorLiveData.postValue(it.message)
                }
        )
    }

    private fun addProceedingsFromPage(page: Page<ProceedingDto>) {
        page.items.forEach {
            updateOrCreateProceeding(it)
        }
        // The same mutable list instance is posted each time, holding every page merged so far.
        proceedingsLiveEvent.postValue(mProceedings)
    }

    private fun updateOrCreateProceeding(proceeding: ProceedingDto) {
        if (mProceedings.contains(proceeding)) {
            // Replace the existing entry in place so the list order is kept
            val existing = mProceedings.firstOrNull { it.id == proceeding.id || it.courtCaseNumber == proceeding.courtCaseNumber }
            val index = mProceedings.indexOf(existing)
            mProceedings.removeAt(index)
            mProceedings.add(index, proceeding)
        } else {
            mProceedings.add(proceeding)
        }
    }
}
