package com.apptimize;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The image bytes by URI, and the URIs that it tracks.
 */
class ImageCache {
    /**
     * Package-visible; put writes it under the lock, direct access does not.
     */
    final Map<URI, byte[]> images = new HashMap<>();
    private final Set<URI> tracked = new HashSet<>();

    synchronized boolean isTracked(URI uri) {
        return tracked.contains(uri);
    }

    synchronized void put(URI uri, byte[] bytes) {
        images.put(uri, bytes);
    }

    synchronized void update(Set<URI> uris) {
        // Only adds: a URI once tracked stays tracked.
        tracked.addAll(uris);
    }
}
