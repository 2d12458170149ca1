package com.apptimize;

import android.content.Context;
import android.content.res.Resources;

/**
 * The image side of the SDK: it tracks the loads of image URIs, caches their bytes and hands out
 * placeholder drawables, and sends component envelopes.
 */
public class Core {
    static int mode;
    static final String logTag = Core.class.getSimpleName();

    private final Context context;
    final SettingsProvider settingsProvider = new SettingsProvider();
    final EventLog eventLog = new EventLog();
    final Hooks hooks = new Hooks();
    final ImageCache imageCache = new ImageCache();
    /**
     * Field initializers that pass this run before the constructor body, so context,
     * drawableProvider and componentHandler are still unset when they get it.
     */
    final LoadNotifier loadNotifier = new LoadNotifier(this);
    Monitor monitor;
    final UriLoadTracker uriLoadTracker = new UriLoadTracker(this, null);
    final ResourceDrawableProvider drawableProvider;
    private final ComponentHandler componentHandler;

    public Core(Context context) {
        this.context = context;
        // Gets this after every field initializer and after context is set; componentHandler is
        // still unset.
        drawableProvider = new ResourceDrawableProvider(this, null);
        componentHandler = new ComponentEventHandler(new EngineHost(context));
    }

    public Resources getResources() {
        return context.getResources();
    }

    // The object whose callback hears of each loaded URI: the app's context.
    Object getHookTarget() {
        return context;
    }

    public void persistPending() {
        UriLoadTracker.persistPending(uriLoadTracker);
    }

    public void send(Envelope envelope) {
        componentHandler.send(envelope, new NoOpRunnable(this));
    }
}
