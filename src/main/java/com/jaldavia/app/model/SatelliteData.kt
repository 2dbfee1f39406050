package com.jaldavia.app.model

import j4.c_2

/**
 * The frames are read from the "data" key; metadata holds the zoom range and the endpoint.
 */
class SatelliteData(
        @c_2("data")
        val data: Array<SatelliteFrame>,
        val metadata: MetaData
) {
    class MetaData(val maxZoom: Int, val minZoom: Int, val endpoint: String)
}
