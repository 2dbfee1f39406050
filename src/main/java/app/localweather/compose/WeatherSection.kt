package app.localweather.compose

/**
 * Kinds of weather section.
 */
enum class WeatherSection {
    /**
     * Constant order defines ordinal values.
     */
    WEATHER,
    SUN_AND_MOON,
    WINTER_SPORTS
}
