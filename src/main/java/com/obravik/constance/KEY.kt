package com.obravik.constance

/**
 * Setting keys, plus the donation product ids and subscription ids used for billing.
 */
object KEY {
    const val STRONG = "STRONG"
    const val REPEAT = "REPEAT"
    const val COUNTER = "COUNTER"
    const val STARTED = "STARTED"
    const val RATED = "RATED"
    const val THEME = "THEME"

    val PRODUCTS = arrayListOf(
        "com.obravik.donate.1",
        "com.obravik.donate.2",
        "com.obravik.donate.3"
    )

    val SUBSCRIPTIONS = arrayListOf("com.obravik.monthly",
        "com.obravik.yearly",
        "com.obravik.semiannual")
}
