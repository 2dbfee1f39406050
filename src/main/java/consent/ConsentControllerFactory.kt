/*
 * Builds a controller backed by consent data read from the shared key-value storage.
 */
package consent

object ConsentControllerFactory {
    fun create(): ConsentController {
        return ConsentControllerImpl(ConsentDataFactory.create())
    }
}
