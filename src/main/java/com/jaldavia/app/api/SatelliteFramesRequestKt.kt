/*
 * Builds the satellite frames URL for a geo id and layer.
 */
@file:JvmName("SatelliteFramesRequestKt")

package com.jaldavia.app.api

fun formatUrl(
    geoId: String,
    layer: String
): String
{
    // Layer "satellite" gives usehd=1, and any other value gives usehd=0.
    return String.format(
        "https://api.forecast-service.example/v2/splash/%1\$s/satellite?usehd=%2\$d",
        geoId,
        if (layer == "satellite") 1 else 0
    )
}
