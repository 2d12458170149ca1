package com.apptimize;

/**
 * A stored request to run one method of a code-block test; the experiment and variant ids are
 * not kept.
 */
public class TestRequest extends StoredValue {
    private final String testName;
    private final String methodName;

    /**
     * experimentId and variantId are accepted but not stored.
     */
    public TestRequest(String testName, String methodName, boolean usesDefault, Long experimentId, Long variantId) {
        // The method name doubles as the stored value; the type is TestRequest itself.
        super(TestRequest.class, methodName, usesDefault);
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
