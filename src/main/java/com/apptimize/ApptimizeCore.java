/*
 * Reads and checks configuration properties, holds the data store, engine, session handlers and
 * options supplied to it, and runs test variants and variable lookups against cached state. The
 * static helpers first check property names against a fixed allow-list and trim values, then read
 * single properties, mapping environment and region values through fixed tables. executeTest reads
 * a cached TestRequest for a test name and hands it to invokeTest, which picks a public
 * no-argument method by reflection and calls it. If no usable method is found, invokeTest calls
 * baseline() instead. getVariableValue returns a cached value only after its type and default
 * checks pass.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ApptimizeCore {

    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = ApptimizeCore.class.getSimpleName();
    /**
     * Message fragments and property names are decoded once at class load and read only by index,
     * so reordering entries changes which text each call site uses.
     */
    private static final String[] encodedStrings = new String[] {
    /* 00  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 02  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 04  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 06  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 08  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 10  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 12  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 14  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 16  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 18  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 20  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 22  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 24  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 26  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 28  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 30  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 32  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 34  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 36  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 38  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 40  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 42  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 44  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 46  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 48  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 50  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 52  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 54  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 56  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 58  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 60  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 62  */ decodeString(toXorChars("")), decodeString(toXorChars("")),
    /* 64  */ decodeString(toXorChars("")), decodeString(toXorChars(""))};

    /**
     * Set only by the constructor and never reassigned; the getters return these same references.
     */
    private final ApptimizeOptions options;

    private final Context appContext;
    private final String appKey;
    private final DataStore dataStore;
    private final ConfigStore configStore;
    private final Engine engine;
    /**
     * resetSessions resets the state of both handlers together.
     */
    private final SessionHandler sessionStart;
    private final SessionHandler sessionEnd;

    /**
     * Public and non-final, decoded when the class loads.
     */
    public static String defaultKey = decodeString(toXorChars(""));
    /**
     * allowedKeys is the whitelist checked by validateProperties; environmentMap and regionMap
     * translate raw property values in lookupMapped.
     */
    static final Set<String> allowedKeys;
    static final Map<String, String> environmentMap;
    static final Map<String, String> regionMap;

    static {
        // Built in a local set and then wrapped as unmodifiable, so callers of allowedKeys cannot
        // add or remove names; a repeated name would collapse into one entry.
        final Set<String> keys = new HashSet<>();
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        keys.add(decodeString(toXorChars("")));
        allowedKeys = Collections.unmodifiableSet(keys);

        // A repeated key in these puts overwrites the earlier value, because HashMap keeps one
        // value per key.
        final Map<String, String> environments = new HashMap<>();
        environments.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        environments.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        environments.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        environments.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        environmentMap = Collections.unmodifiableMap(environments);

        final Map<String, String> regions = new HashMap<>();
        regions.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        regions.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        regions.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        regions.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
        regionMap = Collections.unmodifiableMap(regions);
    }

    
    /**
     * Walks every name, including names inherited from a defaults list. A name is rejected with
     * ConfigException if it is outside allowedKeys or if getProperty yields null, which happens
     * for a non-String value. Accepted values are trimmed in place, so "  abc " becomes "abc". A
     * value found only in the defaults is copied into the main table by setProperty.
     */
    public static void validateProperties(final Properties _properties) {
        try {
            final Enumeration<?> propertyNames = _properties.propertyNames();
            while (propertyNames.hasMoreElements()) {
                final String propertyName = (String) propertyNames.nextElement();
                final String propertyValue = _properties.getProperty(propertyName);

                if (propertyValue == null || !allowedKeys.contains(propertyName)) {
                    throw new ConfigException(encodedStrings[6] + propertyName);
                }

                _properties.setProperty(propertyName, propertyValue.trim());
            }
        } catch (final Throwable throwable) {
            // The original throwable propagates unchanged, so a ConfigException reaches callers
            // even though this method declares no checked exception.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * An explicit property is checked first. Otherwise the named property is translated through
     * environmentMap: the result is null if that property is absent, and a ConfigException is
     * thrown if its value is not a map key.
     */
    public static String getEnvironment(final Properties _properties) {
        if (_properties.containsKey(encodedStrings[14])) {
            return _properties.getProperty(encodedStrings[15]);
        }

        return lookupMapped(_properties, encodedStrings[13] ,environmentMap);
    }

    /**
     * Same flow as getEnvironment, using regionMap for the translation.
     */
    public static String getRegion(final Properties _properties) {
        if (_properties.containsKey(encodedStrings[16])) {
            return _properties.getProperty(encodedStrings[17]);
        }

        return lookupMapped(_properties, encodedStrings[18], regionMap);
    }

    /**
     * Returns the raw value when the guard key is present in the main table, otherwise null; the
     * value is not checked.
     */
    public static String getSdkKey(final Properties _properties) {
        if (_properties.containsKey(encodedStrings[1])) {
            return _properties.getProperty(encodedStrings[0]);
        }

        return null;
    }

    /**
     * Three outcomes. If the property is absent, the result is null. If its value is a map key,
     * the mapped value is returned. If the value is unknown, a ConfigException names both the
     * property and the value. containsKey looks only at the main table, so a name set only in the
     * defaults counts as absent here.
     */
    private static String lookupMapped(
            final Properties _properties,
            final String _propertyName,
            final Map<String, String> _map
    ) {
        try {
            if (_properties.containsKey(_propertyName)) {
                final String propertyValue = _properties.getProperty(_propertyName);
                // A null value, which comes from a non-String entry, is not a key in these maps,
                // so it ends in the ConfigException with the text null.
                if (_map.containsKey(propertyValue)) {
                    return _map.get(propertyValue);
                }

                throw new ConfigException(encodedStrings[5] + _propertyName + encodedStrings[4] + propertyValue);
            }

            return null;
        } catch (final Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * An absent property gives null, and "12" gives 12L. Input such as "12.5", "" or " 12" throws
     * ConfigException, and the NumberFormatException is not attached. Running validateProperties
     * first trims the whitespace, so " 12" then parses.
     */
    public static Long getLongProperty(final Properties _properties) throws ConfigException {
        final String propertyValue = _properties.getProperty(encodedStrings[53]);
        if (propertyValue != null) {
            try {
                return Long.parseLong(propertyValue);
            } catch (final NumberFormatException exception) {
                throw new ConfigException(encodedStrings[52]);
            }
        }
        return null;
    }

    /**
     * Returns one of three values. Boolean.valueOf is true only for "true" in any letter case, so
     * "yes" gives false; an absent property gives null.
     */
    public static Boolean getOptionalBoolean(final Properties _properties) {
        final String propertyValue = _properties.getProperty(encodedStrings[19]);
        if (propertyValue != null) {
            return Boolean.valueOf(propertyValue);
        }

        return null;
    }

    /**
     * Returns null when the property is absent.
     */
    public static String getStringProperty(final Properties _properties) {
        return _properties.getProperty(encodedStrings[3]);
    }

    
    /**
     * Same parsing as getOptionalBoolean, but an absent property gives false.
     */
    public static boolean getBooleanProperty(Properties _properties) {
        final String propertyValue = _properties.getProperty(encodedStrings[2]);
        if (propertyValue != null) {
            return Boolean.valueOf(propertyValue);
        }

        return false;
    }

    /**
     * References are stored without null checks, so a null collaborator fails only when a method
     * first uses it.
     */
    public ApptimizeCore(
            final DataStore _dataStore,
            final ConfigStore _configStore,
            final Engine _engine,
            final Context _context,
            final String _key,
            final SessionHandler _sessionStart,
            final SessionHandler _sessionEnd,
            final ApptimizeOptions _options
    ) {
        dataStore = _dataStore;
        configStore = _configStore;
        engine = _engine;
        appContext = _context;
        appKey = _key;
        sessionStart = _sessionStart;
        sessionEnd = _sessionEnd;
        options = _options;
    }

    /**
     * Resets the start handler's state before the end handler's.
     */
    public void resetSessions() {
        sessionStart.getState().reset();
        sessionEnd.getState().reset();
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * Delegates to the engine; getPipeline and the error reporter used by getVariableValue also go
     * through the engine afterwards.
     */
    public void shutdown() {
        engine.shutdown();
    }

    public String getKey() {
        return appKey;
    }

    public ApptimizeOptions getOptions() {
        return options;
    }

    /**
     * Looks up a cached TestRequest for the test name. A missing or wrong-typed entry is logged,
     * testRequest stays null, and invokeTest runs with the default method name. If the lookup
     * itself throws, baseline() runs directly. The result is a RuntimeException for the caller to
     * throw, or null.
     */
    public RuntimeException executeTest(final String _testName, ApptimizeTest _testInstance) {
        TestRequest testRequest = null;
        try {
            {
                final String dataCacheKey = Messages.formatKey(encodedStrings[8], null, _testName);
                final StoredValue cachedTestRequest = dataStore.getStoredValue(dataCacheKey);

                if (cachedTestRequest == null) {
                    Logger.warn(TAG, encodedStrings[11] + _testName + encodedStrings[10]);
                } else if (cachedTestRequest instanceof TestRequest) {
                    testRequest = (TestRequest)cachedTestRequest;
                } else {
                    Logger.info(TAG, encodedStrings[7] + _testName + encodedStrings[12]);
                }
            }

        } catch (Exception e) {
            // A RuntimeException from baseline() is returned rather than thrown, matching
            // invokeTest's contract.
            Logger.errorWithException(TAG, encodedStrings[9], e);
            try {
                _testInstance.baseline();
                return null;
            } catch (RuntimeException baselineException) {
                return baselineException;
            }
        }
        return invokeTest(_testInstance, testRequest, _testName, dataStore);
    }


    /**
     * Builds the request from the given method name without a data store lookup; dataStore is
     * still passed in, so the access is recorded.
     */
    public RuntimeException executeTestNamed(ApptimizeTest _testInstance, String _testName, String _methodName) {
        final TestRequest testRequest = new TestRequest(_testName, _methodName, false, null, null);
        return invokeTest(_testInstance, testRequest, _testName, dataStore);
    }

    /**
     * Resolves the method name from the request, or from a fixed default when there is none. It
     * looks the method up by reflection and retries an alternative spelling, refuses methods that
     * declare checked exceptions, marks the test accessed, then invokes. Each rejection path runs
     * baseline() and returns null. Runtime failures, including those from baseline(), are returned
     * rather than thrown.
     */
    public static RuntimeException invokeTest(
            ApptimizeTest _testInstance,
            TestRequest _testRequest,
            String _testName,
            DataStore _dataStore
    ) {
        String methodName = encodedStrings[27];
        try {
            if (_testRequest != null) {
                methodName = _testRequest.getMethodName();
            }
            Method methodToRun;

            try {
                // getMethod finds only public methods, inherited ones included, that take no
                // parameters.
                methodToRun = _testInstance.getClass().getMethod(methodName);
            } catch (NoSuchMethodException e) {
                methodToRun = null;
                String newMethodName = null;
                String lookupName = methodName;
                // Retry the lookup under an alternative form of the method name
                if (methodName.contains(encodedStrings[37])) {
                    newMethodName = methodName.replace(encodedStrings[23], encodedStrings[49]);
                } else if (methodName.contains(encodedStrings[48])) {
                    newMethodName = methodName.replace(encodedStrings[33], encodedStrings[51]);
                    lookupName = newMethodName;
                }
                if (newMethodName != null) {
                    try {
                        methodToRun = _testInstance.getClass().getMethod(newMethodName);
                        methodName = newMethodName;
                    } catch (NoSuchMethodException ignored) {
                        methodToRun = null;
                    }
                }

                // Neither name resolved. A RuntimeException from baseline() here is caught by the
                // outer handler and returned.
                if (methodToRun == null) {
                    Logger.error(TAG, encodedStrings[38] + lookupName + encodedStrings[20] + _testName + encodedStrings[24]);
                    methodName = encodedStrings[31];
                    _testInstance.baseline();
                    return null;
                }
            }

            if (_testRequest != null) {
                Logger.info(TAG, encodedStrings[50] + _testName + encodedStrings[32] + methodName + encodedStrings[40]);
            }

            // getExceptionTypes reflects the throws clause. A method declaring only
            // RuntimeException subtypes passes; one declaring, say, IOException sends control to
            // baseline() instead.
            Class[] exceptionTypes = methodToRun.getExceptionTypes();
            for (Class exceptionClass : exceptionTypes) {
                if (!RuntimeException.class.isAssignableFrom(exceptionClass)) {
                    Logger.error(TAG, encodedStrings[25] + methodName + encodedStrings[22] + _testName + encodedStrings[44]);
                    methodName = encodedStrings[42];
                    _testInstance.baseline();
                    return null;
                }
            }

            // The access is recorded before invocation, so it counts even if the variant then
            // throws.
            if (_testRequest != null && _dataStore != null) {
                _dataStore.markAccessed(Messages.formatKey(encodedStrings[43], null, _testName));
            }

            try {
                methodToRun.invoke(_testInstance);
                return null;
            } catch (IllegalAccessException e) {
                Logger.exception(TAG, encodedStrings[46] + methodName + encodedStrings[30] + _testName + encodedStrings[41], e);
                methodName = encodedStrings[28];
                _testInstance.baseline();
                return null;
            } catch (InvocationTargetException e) {
                // A RuntimeException thrown by the variant is unwrapped and returned. Any other
                // cause, such as an Error, is logged and swallowed, and the call returns null.
                if (e.getCause() instanceof RuntimeException) {
                    Logger.exception(TAG, encodedStrings[45] + methodName + encodedStrings[29] + _testName + encodedStrings[21], e);
                    return (RuntimeException) e.getCause();
                } else {
                    Logger.exception(TAG, encodedStrings[39] + methodName + encodedStrings[34] + _testName + encodedStrings[35], e);
                    return null;
                }
            }
        } catch (RuntimeException e) {
            Logger.exception(TAG, encodedStrings[47] + methodName + encodedStrings[26] + _testName + encodedStrings[36], e);
            return e;
        }
    }

    public DataStore getStore() {
        return dataStore;
    }

    public ConfigStore getConfigStore() {
        return configStore;
    }

    /**
     * Asks the engine on each call rather than caching the pipeline.
     */
    public BatchScheduler getPipeline() {
        return engine.getPipeline();
    }

    public void clearValue(String name) {
        dataStore.clearValue(name);
    }


    /**
     * Starts from the variable's own default and replaces it only when a cached entry exists with
     * the same type and, if a default string was requested, is a StringValue with an equal default
     * string. Each mismatch logs, reports INVALID_VARIABLE and returns the default. Only the
     * success path marks the key accessed.
     */
    @SuppressWarnings("unchecked")
    public <T> T getVariableValue(ApptimizeVar<T> var) {
        T returnValue = (T) VariableAccessor.getDefaultValue(var);

        String variableKey = VariableAccessor.getKey(var);
        StoredValue variableFromCache = dataStore.getStoredValue(variableKey);

        if (variableFromCache == null) {

            Logger.warn(TAG, encodedStrings[58] + Messages.describe(variableKey) + encodedStrings[65]);

        } else if (!variableFromCache.getType().equals(VariableAccessor.getType(var))) {

            Logger.error(TAG, encodedStrings[62] + Messages.describe(variableKey) + encodedStrings[63] + variableFromCache.getType() + encodedStrings[54]);
            engine.getErrorReporter().report(ErrorCode.INVALID_VARIABLE);

        } else {
            String requestedDefaultValue = VariableAccessor.getDefaultString(var);
            if (requestedDefaultValue != null) {
                if (!(variableFromCache instanceof StringValue)) {
                    Logger.error(TAG, encodedStrings[61] + Messages.describe(variableKey) + encodedStrings[57]);
                    engine.getErrorReporter().report(ErrorCode.INVALID_VARIABLE);
                    return returnValue;
                }
                String variableDefaultValue = ((StringValue)variableFromCache).getDefaultString();
                if (!requestedDefaultValue.equals(variableDefaultValue)) {
                    Logger.error(TAG, encodedStrings[56] + Messages.describe(variableKey) + encodedStrings[60] + variableDefaultValue + encodedStrings[64]);
                    engine.getErrorReporter().report(ErrorCode.INVALID_VARIABLE);
                    return returnValue;
                }
            }

            // Marked before the value is chosen, so an entry flagged usesDefault still counts as
            // accessed.
            dataStore.markAccessed(variableKey);

            // This cast is unchecked because of erasure, and the getType comparison above is what
            // backs it; a wrong stored value would raise ClassCastException at the caller's
            // assignment.
            T variableCachedValue = variableFromCache.usesDefault() ? returnValue : (T)variableFromCache.getValue();
            Logger.info(TAG, encodedStrings[59] + Messages.describe(variableKey)  + encodedStrings[55] + variableCachedValue);

            returnValue = variableCachedValue;
        }
        return returnValue;
    }


    public void storeDouble(final String _valueName, final double _value) {
        dataStore.storeDouble(_valueName, _value);
    }

    public void putDouble(final String _valueName, final double _value) {
        dataStore.putDouble(_valueName, _value);
    }

    public void putValue(final String _valueName, final Object _value) {
        dataStore.putValue(_valueName, _value);
    }
    
    public void putScopedValue(Scope _scope, String _name, Object _value) {
        dataStore.putScopedValue(_scope, _name, _value);
    }
    
    public void putScopedValues(Scope _scope, Map<String, Object> _values) {
        dataStore.putScopedValues(_scope, _values);
    }
    
    public void clearScope(Scope _scope) {
        dataStore.clearScope(_scope);
    }
    
    public Map<String, Object> getScopedValues(Scope _scope) {
        return dataStore.getScopedValues(_scope);
    }
    
    public Map<String, ApptimizeTestInfo> getTestInfos() {
        return dataStore.getTestInfos();
    }

    public void recordEvent(String _name, EventData _eventData, Map<String, Object> _metadata) {
        // The shallow copy keeps later changes to the caller's map out of the recorded event; a
        // null _metadata throws NullPointerException in the HashMap constructor.
        HashMap<String, Object> metadata = new HashMap<String, Object>(_metadata);
        dataStore.recordEvent(_name, _eventData, metadata);
    }

    public Map<Long, Map<String, Object>> getEventsByTime() {
        return dataStore.getEventsByTime();
    }

    public String getUserId() {
        return dataStore.getUserId();
    }

    public void setExperimentListener(final Apptimize.OnExperimentRunListener _listener) {
        dataStore.setExperimentListener(_listener);
    }

    
    // Empty strings and strings of two or more characters pass through unchanged; a single character gets an extra XOR
    private static char[] toXorChars(final String string) {
        // toCharArray returns a fresh array, so the XOR steps below never alter the literal passed
        // in.
        final char[] chars = string.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length != 1) {
                return chars;
            }
        } while (length == 0);
        chars[0] = (char)(chars[0] ^ 0x5C);
        return chars;
    }

    
    // XORs each character with a five-step repeating key
    private static String decodeString(final char[] chars) {
        // Mutates the array in place, choosing the XOR value by position: index 7 gives 7 % 5 = 2,
        // so it uses 0x13. XOR undoes itself, so applying the same key twice restores the input.
        // intern makes equal results share one String instance.
        for (int i = 0; i < chars.length; ++i) {
            switch (i % 5) {
                case 0: {
                    chars[i] = (char)(chars[i] ^ 0x11);
                    break;
                }
                case 1: {
                    chars[i] = (char)(chars[i] ^ 0x72);
                    break;
                }
                case 2: {
                    chars[i] = (char)(chars[i] ^ 0x13);
                    break;
                }
                case 3: {
                    chars[i] = (char)(chars[i] ^ 0x3C);
                    break;
                }
                default: {
                    chars[i] = (char)(chars[i] ^ 0x5C);
                    break;
                }
            }
        }
        return new String(chars).intern();
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
