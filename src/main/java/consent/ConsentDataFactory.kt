/*
 * Supplies consent data backed by the TCF values in key-value storage.
 */
package consent

import storage.KeyValueStorageProvider

object ConsentDataFactory {
    fun create(): ConsentData {
        return TcfConsentData(KeyValueStorageProvider.getKeyValueStorage())
    }
}
