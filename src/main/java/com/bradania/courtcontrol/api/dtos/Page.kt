/*
 * Wraps one page of generic items with paging index, size and totals.
 */
package com.bradania.courtcontrol.api.dtos

data class Page<T>(
    val pageIndex: Int,
    val pageSize: Int,
    val pageCount: Int,
    val itemsCount: Int,
    val items: List<T>
)
