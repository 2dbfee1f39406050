/*
 * Runs on the UI thread after FlashResponseHandler and passes the deduplicated flash list to
 * showFlashes.
 */
package com.jaldavia.app.flash;

class FlashUpdateTask implements Runnable {

    final FlashResponseHandler handler;

    FlashUpdateTask(FlashResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.fragment.showFlashes(handler.response.flashes);
    }
}
