/*
 * Coordinates image loads between threads. awaitLoad blocks on a per-URI CountDownLatch until
 * markLoaded counts it down, and markLoaded also adds the URI to the pending set and fires a hook.
 * store saves image bytes to the outer Core's image cache, and persistPending pushes the pending
 * set into that cache. The map and the set are guarded by the tracker's lock, while waiting and
 * hook calls happen outside it.
 */
package com.apptimize;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class UriLoadTracker {
    private final Map<URI, CountDownLatch> latches;
    private final Set<URI> pendingUris;
    final Core outer;

    private UriLoadTracker(Core outer) {
        this.outer = outer;
        this.latches = new HashMap<URI, CountDownLatch>();
        this.pendingUris = new HashSet<URI>();
    }

    /**
     * The URI argument is ignored; the answer depends only on the current online setting.
     */
    public boolean isOffline(URI uri) {
        return !outer.settingsProvider.getSettings().isOnline();
    }

    public void awaitLoad(URI uri) {
        int mode = Core.mode;
        CountDownLatch latch;

        // Waiters on the same URI share one latch and all wake on one markLoaded. A markLoaded
        // that runs before the latch exists releases nobody.
        synchronized(this) {
            latch = latches.get(uri);
            if (latch == null) {
                latch = new CountDownLatch(1);
                latches.put(uri, latch);
            }
        }

        outer.eventLog.record(strings[2], uri.toString());

        // An interrupt is logged and the wait resumes until the count reaches zero. When Core.mode
        // is nonzero, the first interrupt ends the wait instead.
        while (latch.getCount() != 0L) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Counters.error(Core.logTag, strings[1], e);
                if (mode != 0) {
                    break;
                }
            }
        }
    }

    public void markLoaded(URI uri) {
        int mode = Core.mode;
        CountDownLatch latch;

        synchronized(this) {
            pendingUris.add(uri);
            latch = latches.get(uri);
            // Removing the latch means the next awaitLoad for this URI creates a fresh one and
            // waits for another markLoaded.
            latches.remove(uri);
        }

        if (latch != null) {
            latch.countDown();
        }

        outer.hooks.invoke(strings[0], outer.getHookTarget(), new Object[] { uri.toString() });

        if (mode != 0) {
            Counters.count += 1;
        }
    }

    void store(URI imageUri, byte[] imgData) {
        // Bytes are stored only for URIs the cache already tracks, unless settings say to cache
        // everything. The notifier fires only after a store.
        if (outer.imageCache.isTracked(imageUri) || outer.settingsProvider.getSettings().isCacheAll()) {
            outer.imageCache.put(imageUri, imgData);
            outer.loadNotifier.onImageStored(imageUri);
        }
    }

    private void persistPending() {
        // A null monitor counts as inactive.
        if (outer.settingsProvider.getSettings().isOnline() || (outer.monitor != null && outer.monitor.isActive())) {
            outer.imageCache.update(pendingUris);
        }
    }

    UriLoadTracker(Core outer, AccessMarker marker) {
        this(outer);
    }

    static void persistPending(UriLoadTracker tracker) {
        tracker.persistPending();
    }

    /**
     * Index 0 names the hook fired by markLoaded, index 1 is the interrupt log message, and index
     * 2 is the event recorded by awaitLoad.
     */
    private static final String[] strings;
    static {
        // At class load, each entry is built by XORing every character with a five-character key
        // cycled by position, then interning the result.
        String[] parts = new String[] {"", "", ""};
        {
            char[] obf = "".toCharArray();
            int xorLen = obf.length;
            int xorPos = 0;
            while (xorPos < xorLen) {
                char c = obf[xorPos];
                char k = "M\u0018X\b ".charAt(xorPos % 5);
                obf[xorPos++] = (char) (c ^ k);
                if (xorLen == xorPos) {
                    parts[0] = new String(obf).intern();
                    break;
                }
            }
        }
        {
            char[] obf = "".toCharArray();
            int xorLen = obf.length;
            int xorPos = 0;
            while (xorPos < xorLen) {
                char c = obf[xorPos];
                char k = "M\u0018X\b ".charAt(xorPos % 5);
                obf[xorPos++] = (char) (c ^ k);
                if (xorLen == xorPos) {
                    parts[1] = new String(obf).intern();
                    break;
                }
            }
        }
        {
            char[] obf = "".toCharArray();
            int xorLen = obf.length;
            int xorPos = 0;
            while (xorPos < xorLen) {
                char c = obf[xorPos];
                char k = "M\u0018X\b ".charAt(xorPos % 5);
                obf[xorPos++] = (char) (c ^ k);
                if (xorLen == xorPos) {
                    parts[2] = new String(obf).intern();
                    break;
                }
            }
        }
        strings = parts;
    }
}
