package com.apptimize;

final class Bootstrap {
    private Bootstrap() {}

    // Runs once the hooks are installed and probed.
    static void initialize() {
        // Logs, for example, "Method hooks ready on 7.0 (API 24)".
        Logger.info(MethodHooks.logTag, "Method hooks ready on " + PlatformSupport.versionName());
    }
}
