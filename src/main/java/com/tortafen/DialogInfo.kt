package com.tortafen

/**
 * What one step dialog of the storage move shows: its message, its two buttons, and whether it
 * can be dismissed.
 */
data class DialogInfo(
    val message: String,
    val positive: Int,
    val negative: Int,
    val cancelable: Boolean
)
