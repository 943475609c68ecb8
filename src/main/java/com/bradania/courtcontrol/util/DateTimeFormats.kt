/*
 * Date and time pattern strings; MMMM spells out the month name and HH is 24-hour.
 */
package com.bradania.courtcontrol.util

const val DATE_TIME_FORMAT = "yyyyMMdd_HHmmss"
const val DATE_TIME_FORMAT_V2 = "dd.MM.yyyy HH:mm:ss"
const val DATE_FORMAT = "dd MMMM yyyy"
const val TIME_FORMAT = "HH:mm"
