package app.location

/**
 * The foreground device-location updates. They run through [LocationLiveData], observed with the
 * screen's lifecycle, so they end with it: stopping needs no further call.
 */
object LocationUpdates {
    @JvmStatic
    fun stop() {
    }
}
