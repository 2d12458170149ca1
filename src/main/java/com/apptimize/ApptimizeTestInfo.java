package com.apptimize;

/**
 * A test that ran, with the method that ran for it.
 */
public class ApptimizeTestInfo {
    private final String testName;
    private final String methodName;

    /**
     * Package-private: instances come from inside the SDK, as when DataStore.markAccessed records
     * a test.
     */
    ApptimizeTestInfo(String testName, String methodName) {
        this.testName = testName;
        this.methodName = methodName;
    }

    public String getTestName() {
        return testName;
    }

    public String getMethodName() {
        return methodName;
    }
}
