package com.apptimize;

import java.net.URI;

/**
 * An image that is stored has loaded: those waiting for it are released.
 */
class LoadNotifier {
    final Core outer;

    LoadNotifier(Core outer) {
        this.outer = outer;
    }

    void onImageStored(URI uri) {
        // The tracker is read on each call, since Core sets it after this notifier.
        outer.uriLoadTracker.markLoaded(uri);
    }
}
