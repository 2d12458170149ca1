/*
 * Installs runtime method hooks and routes hooked calls to registered listeners or handlers.
 * loadNativeLibrary loads a helper class from a jar it writes into the cache directory, picks a
 * hook engine, and loads a native library through that class. tryInitialize then prepares the
 * engine, probes two hooks, installs the engine and marks the class initialized, stopping at the
 * first failed step. Listeners and direct handlers live in two static maps keyed by Method and
 * guarded by the class lock. dispatch (reached through dispatchCall) prefers a method's handler
 * over its listeners, while invokeHooked counts calls in progress and passes each to HookInvoker.
 */
package com.apptimize;

import android.content.Context;
import android.os.Build;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

public class MethodHooks {
    /**
     * Simple class name, used as the tag for every log call here and passed to HookInvoker.
     */
    public static final String logTag;

    private static boolean initialized;
    private static boolean loaded;

    /**
     * Read without a lock in invokeHooked; pause sets it true and resume sets it false, and while
     * it is true calls whose receiver is a View skip the hook path.
     */
    private static volatile boolean enabled;
    /**
     * Number of calls currently inside invokeHooked; hasActiveCalls reports whether it is above
     * zero.
     */
    private static final AtomicInteger activeCalls;

    /**
     * Listener list per hooked method; CopyOnWriteArrayList lets dispatch iterate a snapshot
     * outside the lock while registerListener appends under it.
     */
    private static Map<Method, CopyOnWriteArrayList<HookListener>> hooks;
    private static Class<?> loadedClass;
    /**
     * Chosen in loadNativeLibrary, so tryInitialize uses it only after that call has succeeded.
     */
    private static HookEngine hookEngine;

    private static boolean loadAttempted;
    private static boolean libraryLoaded;

    /**
     * Text table indexed across the class for library names, reflected member names, file name
     * parts and log messages; it is filled once in the static block below.
     */
    private static final String[] strings;
    static boolean hooksReady;
    static boolean probeResult;
    private static boolean started;
    /**
     * Direct handlers per method; dispatch runs a method's handler instead of its listeners when
     * both exist.
     */
    private static Map<Method, HookHandler> handlers;

    static {
        strings = new String[36];
        Arrays.fill(strings, "");
        logTag = MethodHooks.class.getSimpleName();
        activeCalls = new AtomicInteger();
        hooks = new HashMap<Method, CopyOnWriteArrayList<HookListener>>();
        handlers = new HashMap<Method, HookHandler>();
    }

    /**
     * Synchronized so the read sees the write made under the same lock in tryInitialize.
     */
    public synchronized static boolean isInitialized() {
        return initialized;
    }

    /**
     * Holds verifyPath's result from start; false until start has run past its early returns.
     */
    public static boolean isLoaded() {
        return loaded;
    }

    public static void pause() {
        enabled = true;
    }

    public static void resume() {
        enabled = false;
    }

    public static boolean hasActiveCalls() {
        return activeCalls.get() > 0;
    }

    /**
     * Picks the native libraries that fit this platform and hands them to the loaded
     * class's library loader, one after another, until one of them loads.
     * The outcome of the first attempt is remembered and returned on later calls.
     *
     * @param context the app's Context
     * @param engine the Engine invoking this method
     * @return whether a library was loaded
     */
    private static boolean loadNativeLibrary(Context context, Engine engine) {
        // This check comes before loadAttempted is set, so a call refused here does not use up the
        // single load attempt.
        if (hasApi20() && Flags.hooksDisabled) {
            return false;
        }

        // Once a first attempt has started, later calls return its stored outcome. libraryLoaded
        // stays false after any early failure, so a failed first attempt is never retried.
        if (loadAttempted) {
            return libraryLoaded;
        }
        // Set before any work, so a false return from any branch below also counts as the one
        // attempt.
        loadAttempted = true;

        // Candidate library names, tried in list order by the loop below.
        List<String> dexMakerLibraries = new ArrayList<String>();
        if (hasApi20()) {
            loadedClass = loadDexClass(context, strings[16]);
            if (loadedClass == null) {
                return false;
            }
            DexHookEngine dex = new DexHookEngine(loadedClass, engine);
            hookEngine = dex;
            // Each of the four names comes from one of two sets, chosen by whether the dex engine
            // uses alternate libraries.
            String firstLibrary = dex.usesAlternateLibraries() ? strings[13] : strings[30];
            String secondLibrary = dex.usesAlternateLibraries() ? strings[25] : strings[31];
            String thirdLibrary = dex.usesAlternateLibraries() ? strings[18] : strings[33];
            String fourthLibrary = dex.usesAlternateLibraries() ? strings[32] : strings[23];
            if (PlatformSupport.isPrimaryVersion(engine)) {
                dexMakerLibraries.add(firstLibrary);
            } else if (PlatformSupport.isSecondaryVersion(engine)) {
                dexMakerLibraries.add(secondLibrary);
                if (firstLibrary.length() > 0) {
                    dexMakerLibraries.add(firstLibrary);
                }
            } else if (PlatformSupport.isBaseVersion(engine)) {
                dexMakerLibraries.add(thirdLibrary);
            } else if (PlatformSupport.isFallbackVersion(engine)) {
                // If the third name is empty the list stays empty, the loop below never runs, and
                // the method returns false.
                if (thirdLibrary.length() > 0) {
                    dexMakerLibraries.add(thirdLibrary);
                }
            } else {
                engine.getLogger().log(logTag, strings[19], PlatformSupport.versionName());
                return false;
            }
        } else {
            // Below API 20 a different class is loaded and wrapped in LegacyHookEngine, with one
            // candidate for primary and one for base versions.
            loadedClass = loadDexClass(context, strings[29]);
            if (loadedClass == null) {
                return false;
            }
            hookEngine = new LegacyHookEngine(loadedClass, engine);
            if (PlatformSupport.isPrimaryVersion(engine)) {
                dexMakerLibraries.add(strings[21]);
            } else if (PlatformSupport.isBaseVersion(engine)) {
                dexMakerLibraries.add(strings[26]);
            } else {
                engine.getLogger().log(logTag, strings[14], PlatformSupport.versionName());
                return false;
            }
        }

        // The loader receives the path of this file, not the library name; the name is written
        // into it for each candidate.
        File libraryNameFile = new File(context.getFilesDir().getPath(), strings[24]);

        try {
            for (int i = 0; i < dexMakerLibraries.size(); i++) {
                String libraryToTry = dexMakerLibraries.get(i);
                // FileOutputStream truncates the file, so it holds only the current candidate's
                // bytes.
                OutputStream out = new BufferedOutputStream(new FileOutputStream(libraryNameFile));
                try {
                    out.write(ByteConverter.toBytes(libraryToTry));
                } finally {
                    out.close();
                }

                NativeSetup.prepare(engine);
                try {
                    // Looked up as a public static method taking one String, hence the null
                    // receiver on invoke.
                    Method setLoader = loadedClass.getMethod(strings[20], String.class);
                    setLoader.invoke(null, libraryNameFile.getAbsolutePath());

                    // libraryLoaded is set only when the loader call returns normally. Later calls
                    // will then return true without loading again.
                    libraryLoaded = true;
                    return true;
                } catch (InvocationTargetException e) {
                    // a failed candidate is skipped; only the last one's failure is reported
                    boolean lastIteration = i == dexMakerLibraries.size() - 1;
                    if (lastIteration) {
                        throw e;
                    }
                }
            }
            // Reached only when the candidate list is empty.
            return false;
        } catch (IOException e) {
            // An IOException comes from writing the name file; its class name is put into the
            // message itself.
            engine.getLogger().log(logTag, strings[22] + e.getClass().getName() + strings[15], ErrorFormatter.format(e));
            return false;
        } catch (NoSuchMethodException e) {
            engine.getLogger().log(logTag, strings[28], ErrorFormatter.format(e));
            return false;
        } catch (IllegalAccessException e) {
            engine.getLogger().log(logTag, strings[17], ErrorFormatter.format(e));
            return false;
        } catch (InvocationTargetException e) {
            engine.getLogger().log(logTag, strings[27], ErrorFormatter.format(e));
            return false;
        } finally {
            // Runs on every exit, including the successful return, so the name file never outlives
            // the attempt.
            libraryNameFile.delete();
        }
    }

    /**
     * Each step runs only if the previous one succeeded, and any failure leaves initialized false.
     * Because loadNativeLibrary keeps its first outcome, a later retry reuses the already chosen
     * hookEngine and does not load again.
     */
    public synchronized static boolean tryInitialize(final Context context, final Engine engine) {
        if (hasApi20() && Flags.hooksDisabled) return false;
        if (!loadNativeLibrary(context, engine)) return false;
        if (!hookEngine.prepare()) return false;
        // Runs before install; it registers listeners directly, since addHook would ignore them
        // while initialized is still false.
        if (!checkHookSupport()) return false;
        if (!hookEngine.install()) return false;
        // Bootstrap runs before initialized becomes true, so isInitialized, which takes the same
        // lock, cannot report true before it has finished.
        Bootstrap.initialize();
        initialized = true;
        return true;
    }

    static void cleanup() {
        try {
            // When not initialized, the thrown exception is caught at once, so the catch block
            // runs: API 20 and above request a GC, and hooksReady is cleared. When initialized,
            // nothing happens.
            if (!isInitialized()) {
                throw new Exception();
            }
        } catch (Exception e) {
            if (hasApi20()) {
                Runtime.getRuntime().gc();
            }

            hooksReady = false;
        }
    }

    private static boolean checkHookSupport() {
        try {
            // Register test hooks and trigger them
            registerListener(ProbeTarget.class.getDeclaredMethod("a",
                            String.class),
                    new ProbeHandler(),
                    1,
                    false);

            // Calls the probed method through ProbeTarget, so the hook just registered on it is
            // exercised.
            ProbeTarget.callProbe(strings[34]);

            registerListener(GregorianCalendar.class.getDeclaredMethod(strings[35]),
                    new CalendarProbeHandler(),
                    0,
                    false);
            // A fresh calendar is used only to make this call and fire the second probe hook.
            new GregorianCalendar().setGregorianChange(new Date());

            // True only when both flags are true after the two probe calls; a missing probe method
            // gives false.
            return hooksReady && probeResult;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    public synchronized static void start(final Engine engine, final Context context) {
        // started is set before the version and load checks, so any later call returns here even
        // if the first one gave up.
        if (started) return;
        started = true;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            // We don't support hooking on versions 1.0-2.2.
            return;
        }

        if (!loadNativeLibrary(context, engine)) {
            return;
        }

        // loaded reflects only the native check of the storage directory path, run after the
        // library has loaded.
        loaded = verifyPath(engine, StorageLocator.getDirectory(context).getAbsolutePath());
    }

    private static boolean verifyPath(final Engine engine, final String cacheDirPath) {
        try {
            Method stringMethod = loadedClass.getMethod(strings[10], String.class);
            // Calls a static String method on the loaded class and unboxes its Boolean result;
            // each reflective failure below is logged and yields false.
            return (Boolean) stringMethod.invoke(null, cacheDirPath);
        } catch (final NoSuchMethodException e) {
            engine.getLogger().log(logTag, strings[8], ErrorFormatter.format(e));
            return false;
        } catch (final IllegalAccessException e) {
            engine.getLogger().log(logTag, strings[11], ErrorFormatter.format(e));
            return false;
        } catch (final InvocationTargetException e) {
            engine.getLogger().log(logTag, strings[9], ErrorFormatter.format(e));
            return false;
        }
    }

    static synchronized void registerListener(final Method method,
                                              final HookListener listener,
                                              final int paramCount,
                                              final boolean createHandler) {
        // When HookListener.flag is set, nothing is registered and only Logger.count is
        // incremented.
        boolean skip = HookListener.flag;
        if (!skip) {
            if (!hooks.containsKey(method)) {
                // A method that already has a handler already has a replacement from setHandler,
                // so none is created. paramCount and createHandler matter only on this first
                // registration.
                if (!handlers.containsKey(method)) {
                    // Create a replacement method
                    hookEngine.createReplacement(method, paramCount, createHandler);
                }

                hooks.put(method,
                        new CopyOnWriteArrayList<HookListener>());
            }

            // Attach our hook to the method's listener list.
            hooks.get(method).add(listener);
        }

        if (skip) {
            Logger.count++;
        }
    }

    public synchronized static void addHook(final Method method, final HookListener listener) {
        // Before initialization the request is dropped silently and nothing is recorded.
        if (!isInitialized()) return;
        registerListener(method, listener, 0, false);
    }

    public synchronized static void addHookChecked(final Method method, final HookListener listener) {
        if (!isInitialized()) return;
        // The real parameter count goes to the engine; for example (String, int) gives 2, while
        // four or more parameters throw IllegalArgumentException.
        int paramsLen = method.getParameterTypes().length;
        if (paramsLen > 3) {
            throw new IllegalArgumentException(strings[12]);
        }

        registerListener(method, listener, paramsLen, false);
    }

    public synchronized static void addHookOnce(final Method method, final HookListener listener) {
        // Checks the listener map only; since addHook records nothing before initialization, a
        // call made then does not block a later one.
        if (!hooks.containsKey(method)) {
            addHook(method, listener);
        }
    }

    public synchronized static void addHookOnceChecked(final Method method, final HookListener listener) {
        if (!hooks.containsKey(method)) {
            addHookChecked(method, listener);
        }
    }

    public static void hookMethod(final HookListener hook,
                                  final Class<?> cls,
                                  final String name,
                                  final Class<?>... types) {
        try {
            Method method = MethodFinder.find(cls, name, types);
            // An IllegalArgumentException for methods with more than three parameters still
            // propagates; only lookup failures are swallowed.
            MethodHooks.addHookChecked(method, hook);
        } catch (final NoSuchMethodException e) {
            // Method not found; nothing to hook.
        }
    }

    public static void hookAllNamed(final Class<?> cls,
                                    final String name,
                                    final HookListener listener) {
        // A non-zero mode stops the loop after the first declared method, whatever its name.
        int mode = HookListener.mode;
        if (cls == null) return;
        for (final Method method : cls.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                // addHookOnce skips methods that already have listeners, and registers with
                // parameter count 0.
                addHookOnce(method, listener);
            }
            if (mode != 0) {
                break;
            }
        }

        // Recurses up the superclass chain until getSuperclass returns null, which the null check
        // at the top ends.
        hookAllNamed(cls.getSuperclass(), name, listener);
    }

    static synchronized void setHandler(final Method method, final HookHandler handler) {
        boolean skip = HookListener.flag;
        // A replacement is created only when the method has neither a handler nor listeners; the
        // handler itself is stored regardless of the flag, replacing any earlier one.
        if (!skip && !handlers.containsKey(method) && !hooks.containsKey(method)) {
            hookEngine.createReplacement(method, 0, false);
        }

        handlers.put(method, handler);
        if (Logger.count == 0) {
            return;
        }
        // Runs only when Logger.count is non-zero and sets the flag to the opposite of the value
        // read at entry; for example false with count 2 becomes true.
        HookListener.flag = !skip;
    }

    @SuppressWarnings("unused")
    public static Object invokeHooked(final Object self,
                                      final Method method,
                                      final Object result,
                                      final Object... args) {
        // Calls on View instances are passed through unchanged while enabled.
        if (enabled && (self instanceof View)) {
            return result;
        }

        try {
            // Incremented inside the try and decremented in finally, so the count stays balanced
            // even when HookInvoker throws.
            activeCalls.incrementAndGet();
            return HookInvoker.invoke(logTag, result, new InvocationCall(self,
                    method, result, args));
        } finally {
            activeCalls.decrementAndGet();
        }
    }

    /**
     * Runs the handler registered for the method, or else its listeners.
     */
    @SuppressWarnings("unused")
    private static Object dispatch(final Object self,
                                   final Method method,
                                   final Object returnValue,
                                   final Object[] args) {
        // Read once, so a change to the mode during the loop does not affect this dispatch.
        int mode = HookListener.mode;
        final HookHandler directHandler;
        final CopyOnWriteArrayList<HookListener> methodHooks;

        // Both maps are read under one lock for a consistent pair, while the callbacks below run
        // without holding it.
        synchronized (MethodHooks.class) {
            directHandler = handlers.get(method);
            methodHooks = hooks.get(method);
        }

        if (directHandler != null) {
            // The handler's result becomes the call's result, and the listeners are not run.
            return directHandler.handle(method, self, returnValue);
        }

        if (methodHooks != null) {
            Iterator<HookListener> iterator = methodHooks.iterator();
            while (iterator.hasNext()) {
                // Listener results are ignored and each sees the same returnValue; listeners added
                // during iteration are not in this snapshot. A non-zero mode runs only the first
                // listener.
                iterator.next().onCall(method, self, args, returnValue);
                if (mode != 0) {
                    break;
                }
            }
        }

        return returnValue;
    }

    static Object dispatchCall(Object self, Method method, Object returnValue, Object[] args) {
        // Package-level entry to the private dispatch, with the same arguments and result.
        return dispatch(self, method, returnValue, args);
    }

    static boolean hasApi20() {
        // KITKAT_WATCH is API level 20, which gives the method its name.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    }
    /**
     * Same as SDK_INT >= N.
     */
    static boolean hasApi24() { return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;}

    private static Class<?> loadDexClass(final Context context, final String encodedJar) {
        try {
            // The cache file name includes the hash of the decoded bytes, so a changed payload
            // gets a new file and an unchanged one reuses the existing jar.
            byte[] bytes = ByteConverter.decode(encodedJar);
            String sha1 = HashFormatter.hash(bytes);
            File jarCache = new File(context.getCacheDir(), strings[7] + sha1 + strings[6]);
            Object dexLoader;
            if (HookListener.flag) {
                // When HookListener.flag is set, no jar is written and the File itself is the
                // object whose strings[1] method is invoked below.
                dexLoader = jarCache;
            } else {
                if (!jarCache.exists()) {
                    // Written to a temp file and then renamed, so the final name appears only
                    // after the jar is complete.
                    File jarTempCache = File.createTempFile(strings[5], strings[4], context.getCacheDir());
                    JarOutputStream jarOutputStream = new JarOutputStream(new FileOutputStream(jarTempCache));
                    try {
                        JarEntry entry = new JarEntry(strings[3]);
                        jarOutputStream.putNextEntry(entry);
                        jarOutputStream.write(bytes);
                        jarOutputStream.closeEntry();
                    } finally {
                        jarOutputStream.close();
                    }
                    jarTempCache.renameTo(jarCache);
                }

                Class<?> loaderClass = Class.forName(strings[2]);
                Constructor<?> loaderConstructor = loaderClass.getConstructor(String.class,
                        String.class,
                        String.class,
                        ClassLoader.class);
                // The loader class is constructed reflectively with the jar path, the cache
                // directory, null, and this class's loader as parent.
                dexLoader = loaderConstructor.newInstance(jarCache.getPath(),
                        context.getCacheDir().getAbsolutePath(),
                        null,
                        MethodHooks.class.getClassLoader());
            }
            Class<?> cls = dexLoader.getClass();
            Method method = cls.getMethod(strings[1], String.class);
            // The named class is loaded through the loader; every checked reflective or IO failure
            // below returns null, which loadNativeLibrary treats as failure.
            return (Class<?>) method.invoke(dexLoader, strings[0]);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        } catch (InstantiationException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }
}
