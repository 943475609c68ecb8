package com.bradania.courtcontrol.view.main.proceedings.list

import androidx.lifecycle.MutableLiveData

import com.bradania.courtcontrol.api.dtos.Page
import com.bradania.courtcontrol.api.dtos.ProceedingDto
import com.bradania.courtcontrol.services.PaymentsService
import com.bradania.courtcontrol.util.CommonData
import com.bradania.courtcontrol.view.base.BaseViewModel

import org.koin.core.inject

import timber.log.Timber

/**
 * КЛАСС:    ProceedingsViewModel
 * ОПИСАНИЕ: ViewModel для экрана списка производств
 */
class ProceedingsViewModel : BaseViewModel() {
    /** МОДУЛИ */
    private val mPaymentsService: PaymentsService by inject()

    /** LIVE DATA ДЛЯ ОБНОВЛЕНИЯ СПИСКА ПРОИЗВОДСТВ В АДАПТЕРЕ */
    val isNeedShowLimitLayoutLD = MutableLiveData<Boolean>()
    val proceedingsLiveEvent = MutableLiveData<List<ProceedingDto>>()
    private val proceedings = ArrayList<ProceedingDto>()

    /**
     * Свойство для отслеживания последней загруженной страницы
     */
    private var lastPageIndex = -1


    /** СЕТЕВЫЕ ЗАПРОСЫ */

    /**
     * МЕТОД:   loadNextProceedingPage()
     * ОПИСАНИЕ: Загрузка следующей страницы производств
     */
    fun loadNextProceedingPage() {
        // Starting from -1, the first request is page 0; after page 2 arrives with items, the next
        // call asks for page 3.
        val pageIdx = lastPageIndex + 1
        Timber.i("Loading page $pageIdx...")
        mAppRepository.getProceedingsPage(pageIdx).fetchData(
            { page ->
                Timber.i("Received page: index=${page.pageIndex}, items=${page.items.size}")
                // An empty page leaves lastPageIndex unchanged, so the next call requests the same
                // index again; the list is still posted, so an empty one shows the empty view.
                if (page.items.isNotEmpty()) {
                    this.lastPageIndex = page.pageIndex
                }
                addProceedingsFromPage(page)
            },
            {
                onErrorLiveData.postValue(it.message)
            }
        )
    }

    fun removeProceedingById(proceedingId: String) {
        val proceedingForRemove = proceedings.find { it.id == proceedingId }
        proceedingForRemove ?: return
        // The live data is not posted here, so observers see the removal only on the next
        // updateProceedings call.
        proceedings.remove(proceedingForRemove)
    }

    /**
     * Метод: updateOrCreateProceeding
     * Описание: Метод обновления или создания (добавления) нового производства к текущему списку
     */
    fun updateOrCreateProceeding(proceeding: ProceedingDto, position: Int = -1) {
        // contains() matches by case number or id, while the removal below matches by id, so a copy
        // that matches only by case number is appended as a second entry.
        if(proceedings.contains(proceeding)) {
            //  Обновление существующего производства
            val existProceeding = proceedings.find { it.id == proceeding.id }
            val proceedingOldPosition =
                if(existProceeding != null) proceedings.indexOf(existProceeding) else -1
            if(proceedingOldPosition > -1) proceedings.removeAt(proceedingOldPosition)
        }

        if(position == -1) {
            //  Добавляем производство в конец списка
            proceedings.add(proceeding)
        } else {
            // Insertion at an index shifts later items; an index larger than the list size throws.
            proceedings.add(index = position, element = proceeding)
        }
    }

    /**
     * Метод: loadPremiumConditions
     * Описание: Метод загрузки информации о доступности премиум-функций приложения
     */
    fun loadPremiumConditions() {
        mAppRepository.getProceedingsCount().fetchData(
            success = {
                if(it < CommonData.MAX_PROCEEDINGS_NON_PREMIUM) {
                    isNeedShowLimitLayoutLD.postValue(false)
                } else {
                    mPaymentsService.isPremiumAccountAsync { isPremium ->
                        isNeedShowLimitLayoutLD.postValue(!isPremium)
                    }
                }
            }
        )
    }

    /** ФОРМИРОВАНИЕ/ОБНОВЛЕНИЕ LIVE-ДАННЫХ */

    /**
     * МЕТОД:   addProceedingsFromPage()
     * ОПИСАНИЕ: Добавление производств из полученной страницы в список
     */
    private fun addProceedingsFromPage(page: Page<ProceedingDto>) {
        page.items.forEach { updateOrCreateProceeding(it) }
        updateProceedings()
    }

    /**
     * МЕТОД:   updateProceedings()
     * ОПИСАНИЕ: Обновление списка производств
     */
    private fun updateProceedings() {
        // The live data gets the same mutable list instance each time, so observers see later
        // edits to it without a new post.
        proceedingsLiveEvent.postValue(proceedings)
    }

    /**
     * МЕТОД:   markProceedingAsReadUi()
     * ОПИСАНИЕ: Сброс счётчика новых решений производства в списке
     */
    fun markProceedingAsReadUi(proceedingId: String) {
        //  Обновляем производство в общем списке
        val proceeding = proceedings.find { it.id == proceedingId }
        // The counter is reset on the shared object in place; an unknown id just reposts the list
        // unchanged.
        proceeding?.judgmentNewCount = 0

        //  Обновляем список производств
        updateProceedings()
    }
}
