/*
 * Exercises image handling in Core: the tracker that lets threads wait for URI loads, the
 * conditions under which loaded bytes reach the image cache, and the provider that hands out
 * placeholder drawables while recording the URIs asked for.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
    private final Core core = new Core(RuntimeEnvironment.getApplication());
    private final byte[] bytes = {1, 2, 3};

    @Test
    public void loadsAreAwaitedStoredAndPersisted() throws Exception {
        final UriLoadTracker tracker = core.uriLoadTracker;
        final URI logo = URI.create("https://example.test/logo.png");
        final URI banner = URI.create("https://example.test/banner.png");
        // The waiter blocks in awaitLoad until markLoaded releases it; join with a timeout then
        // checks that it ended.
        Thread waiter = awaitInBackground(tracker, logo);
        tracker.markLoaded(logo);
        waiter.join(2000);
        assertFalse(waiter.isAlive());

        tracker.store(logo, bytes);
        // A store alone does not cache the bytes, and the test expects none while offline either,
        // even after persistPending.
        assertNull(core.imageCache.images.get(logo));

        Settings settings = core.settingsProvider.getSettings();
        settings.online = false;
        assertTrue(tracker.isOffline(logo));
        core.persistPending();
        tracker.store(logo, bytes);
        assertNull(core.imageCache.images.get(logo));

        // Only with an active Monitor set and persistPending run again does the next store land in
        // the cache.
        core.monitor = new Monitor();
        core.monitor.active = true;
        core.persistPending();
        tracker.store(logo, bytes);
        assertSame(bytes, core.imageCache.images.get(logo));

        // With cache-all, an untracked image is stored and those waiting for it are released.
        settings.cacheAll = true;
        waiter = awaitInBackground(tracker, banner);
        tracker.store(banner, bytes);
        waiter.join(2000);
        assertFalse(waiter.isAlive());
        assertSame(bytes, core.imageCache.images.get(banner));
    }

    @Test
    public void drawableProviderGivesThePlaceholderAndRecordsTheUri() {
        ResourceDrawableProvider provider = core.drawableProvider;
        URI uri = URI.create("https://example.test/icon.png");
        // An unseen URI gives a 1 by 1 placeholder, and a repeat request returns that same
        // drawable while logging the URI again.
        BitmapDrawable drawable = (BitmapDrawable) provider.getDrawable(uri);
        assertEquals(1, drawable.getBitmap().getWidth());
        assertEquals(1, drawable.getBitmap().getHeight());
        assertSame(drawable, provider.getDrawable(uri));
        assertEquals(Collections.nCopies(2, uri), provider.getUris());
        provider.clearUris();
        assertTrue(provider.getUris().isEmpty());
        assertThrows(UnsupportedOperationException.class, () -> provider.unsupportedSet(drawable));
        assertThrows(UnsupportedOperationException.class, () -> provider.unsupportedGet(drawable));
    }

    /**
     * Polls until the thread is in an untimed wait, so the release that follows comes after
     * awaitLoad has started waiting.
     */
    private static Thread awaitInBackground(final UriLoadTracker tracker, final URI uri) throws InterruptedException {
        Thread waiter = new Thread(new Runnable() {
            @Override
            public void run() {
                tracker.awaitLoad(uri);
            }
        });
        waiter.start();
        while (waiter.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        return waiter;
    }
}
