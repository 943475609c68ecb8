package com.bradania.courtcontrol.api.dtos

/**
 * One Google Play purchase as the billing client reports it; purchaseToken identifies it to Google
 * Play and purchaseTime is in milliseconds since the epoch.
 */
data class RegisterPaymentDto(
    val orderId: String,
    val skus: List<String>,
    val purchaseToken: String,
    val purchaseTime: Long
)
