package app.weather

import java.util.Locale

object LocaleDates {
    /** A formatted date as it starts a line in the locale: "zaterdag 14 juni" becomes "Zaterdag 14 juni". */
    fun localize(date: String, locale: Locale): String =
        date.replaceFirstChar { if (it.isLowerCase()) it.titlecase(locale) else it.toString() }
}
