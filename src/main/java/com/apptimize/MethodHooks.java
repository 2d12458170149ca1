package com.apptimize;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class MethodHooks {
    public static final String logTag;

    private static boolean initialized;
    private static boolean loaded;

    private static volatile boolean enabled;
    private static final AtomicInteger activeCalls;

    private static Map<Method, CopyOnWriteArrayList<HookListener>> hooks;
    private static Class<?> loadedClass;
    private static HookEngine handler;

    private static boolean pending;
    private static boolean hooksProbed;

    private static final String[] strings;

    public synchronized static boolean isInitialized() {
        return initialized;
    }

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
        if (supportsDexEngine() && isDisabledPlatform()) {
            return false;
        }

        // Once a first attempt has started, later calls return its stored outcome. hooksProbed
        // stays false after any early failure, so a failed first attempt is never retried.
        if (pending) {
            return hooksProbed;
        }
        // This is set before any early return, so a failure below still counts as the single
        // attempt.
        pending = true;

        List<String> dexMakerLibraries = new ArrayList<String>();
        if (supportsDexEngine()) {
            loadedClass = loadDexClass(context, strings[16]);
            if (loadedClass == null) {
                return false;
            }
            DexHookEngine dex = new DexHookEngine(loadedClass, engine);
            handler = dex;
            // Each of the four slots picks between two fixed entries, depending on the engine's
            // alternate-library flag.
            String firstLibrary = dex.usesAlternateLibraries() ? strings[13] : strings[30];
            String secondLibrary = dex.usesAlternateLibraries() ? strings[25] : strings[31];
            String thirdLibrary = dex.usesAlternateLibraries() ? strings[18] : strings[33];
            String fourthLibrary = dex.usesAlternateLibraries() ? strings[32] : strings[23];
            if (PlatformSupport.isPrimaryVersion(engine)) {
                dexMakerLibraries.add(firstLibrary);
            } else if (PlatformSupport.isSecondaryVersion(engine)) {
                dexMakerLibraries.add(secondLibrary);
                // On the secondary version, secondLibrary is tried before firstLibrary. An empty
                // firstLibrary is left out of the list.
                if (firstLibrary.length() > 0) {
                    dexMakerLibraries.add(firstLibrary);
                }
            } else if (PlatformSupport.isBaseVersion(engine)) {
                dexMakerLibraries.add(thirdLibrary);
            } else if (PlatformSupport.isFallbackVersion(engine)) {
                // If thirdLibrary is empty, the list stays empty. The loop then never runs and the
                // method returns false at the end.
                if (thirdLibrary.length() > 0) {
                    dexMakerLibraries.add(thirdLibrary);
                }
            } else {
                engine.getLogger().log(logTag, strings[19], PlatformSupport.versionName());
                return false;
            }
        } else {
            loadedClass = loadDexClass(context, strings[29]);
            if (loadedClass == null) {
                return false;
            }
            handler = new LegacyHookEngine(loadedClass, engine);
            if (PlatformSupport.isPrimaryVersion(engine)) {
                dexMakerLibraries.add(strings[21]);
            } else if (PlatformSupport.isBaseVersion(engine)) {
                dexMakerLibraries.add(strings[26]);
            } else {
                engine.getLogger().log(logTag, strings[14], PlatformSupport.versionName());
                return false;
            }
        }

        // One file path is reused for every candidate. Each pass overwrites the file, and the
        // finally block removes it.
        File internalLibrariesDirectory = new File(context.getFilesDir().getPath(), strings[24]);

        try {
            for (int i = 0; i < dexMakerLibraries.size(); i++) {
                String libraryToTry = dexMakerLibraries.get(i);
                // The candidate's name is written to the file as bytes, and the loader receives
                // the file's path, not the name.
                OutputStream out = new BufferedOutputStream(new FileOutputStream(internalLibrariesDirectory));
                out.write(ByteConverter.toBytes(libraryToTry));
                out.close();

                // This runs again before every candidate, not once per call.
                NativeSetup.prepare(engine);
                try {
                    Method setLoader = loadedClass.getMethod(strings[20], String.class);
                    setLoader.invoke(null, internalLibrariesDirectory.getAbsolutePath());

                    // hooksProbed is set only when the loader call returns normally. Later calls
                    // will then return true without loading again.
                    hooksProbed = true;
                    return true;
                } catch (InvocationTargetException e) {
                    // a failed candidate is skipped; only the last one's failure is reported
                    boolean lastIteration = i == dexMakerLibraries.size() - 1;
                    if (lastIteration) {
                        throw e;
                    }
                }
            }
            // This is reached only when the candidate list is empty, because the last candidate's
            // failure is rethrown.
            return false;
        } catch (IOException e) {
            // The exception's class name goes between two fixed message parts, and its formatted
            // details follow.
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
            // The file is deleted on every exit, success included, so nothing after this method
            // can read it.
            internalLibrariesDirectory.delete();
        }
    }
}
