/*
 * Decides whether a date falls in winter.
 */
@file:JvmName("SeasonUtils")

package app.weather

import java.util.Calendar

/**
 * True from 1 December through 15 March.
 */
fun isWinter(today: Calendar): Boolean {
    val month = today[Calendar.MONTH]
    val day = today[Calendar.DAY_OF_MONTH]
    // Calendar months start at zero, so 3..10 is April to November and 2 is March, and 16 March
    // returns false.
    val notWinter = month in 3..10 || month == 2 && day > 15
    return !notWinter
}
