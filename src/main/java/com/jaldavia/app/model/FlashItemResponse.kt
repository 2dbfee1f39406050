/*
 * Carries a batch of FlashItem strikes in pulse, which stays empty unless set, plus the batch's
 * status, publish date, count and type.
 */
package com.jaldavia.app.model

import androidx.annotation.Keep

@Keep
class FlashItemResponse internal constructor() {
    var status: String? = null
    var publishDate: Long? = null
    var count = 0
    var type: String? = null
    var pulse: List<FlashItem> = emptyList()
}
