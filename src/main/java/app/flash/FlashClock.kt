package app.flash

/**
 * The time the flash feed's server is at, in epoch milliseconds: the device clock corrected by how
 * far it was off the server's clock at the last reply. Flash times are the server's, so their age
 * is measured against this.
 */
object FlashClock {
    @Volatile
    private var serverOffsetMillis = 0L

    /** Records the server's time of a reply just received. */
    @JvmStatic
    fun sync(serverTimeMillis: Long) {
        serverOffsetMillis = serverTimeMillis - System.currentTimeMillis()
    }

    @JvmStatic
    fun getElapsedMillis(): Long = System.currentTimeMillis() + serverOffsetMillis
}
