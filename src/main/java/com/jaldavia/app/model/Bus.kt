/*
 * Broadcasts locations through one shared subject; only subscribers present when
 * showSplashLocation runs receive them.
 */
package com.jaldavia.app.model

import com.jaldavia.app.location.JaldaViaLocation

import rx.subjects.PublishSubject

val splashLocationPublisher: PublishSubject<JaldaViaLocation> = PublishSubject.create()

fun showSplashLocation(location: JaldaViaLocation) {
    splashLocationPublisher.onNext(location)
}
