package com.jaldavia.app.model

import com.jaldavia.app.location.JaldaViaLocation

import ic.b_2

/**
 * Shared publisher; showSplashLocation pushes each location through it to its subscribers.
 */
val splashLocationPublisher: b_2<JaldaViaLocation> = b_2.n()

fun showSplashLocation(location: JaldaViaLocation) {
    splashLocationPublisher.c(location)
}
