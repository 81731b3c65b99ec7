/*
 * Resolves a typed value from an ErrandInfo by a dot-separated path, finding a getter by
 * reflection and converting its result to the requested class. getParamValue splits the path and
 * picks the source: the case itself with a fallback to its original data objects, a registered
 * data object in original, changed or added state, the latest timestamp for a bracketed id, or the
 * misc data. Getter lookup, invocation and conversion then run through the getParamValueOnSubData
 * overloads, invokeGetter and parseUnknownDataObject. The static maps are filled once in the
 * static initializer, and the errandInfo field feeds every lookup and can be replaced through
 * setErrandInfo.
 */
package com.norlelor.wms.casehandling.operations.generic;

import com.norlelor.utility.model.ErrandMiscData;
import com.norlelor.wms.casehandling.exception.BusinessLogicException;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.base.ErrandMeter;
import com.norlelor.wms.casehandling.model.base.ErrandServiceDeliveryPoint;
import com.norlelor.wms.casehandling.util.DateUtil;
import com.norlelor.wms.casehandling.util.WMSCaseLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* Loads parameter values by a dotted path from the case data, its timestamps and misc data,
 * and from original, changed or added installation and meter data.
 */
public class ErrandInfoParamValueLoader {
    
    private static final WMSCaseLogger LOGGER = WMSCaseLogger.getInstance(ErrandInfoParamValueLoader.class);
        
    /**
     * String.split takes a regex, and a bare "." would match every character and leave no
     * segments, so the dot is wrapped in a character class.
     */
    private static final String DELIMITER = "[.]";
    
    private static final String GETTER_PREFIX="get";
    private static final String CASE_DATA = "case";
    private static final String TIMESTAMP = "timestamp";
    private static final String MISC_INFO = "miscInfo";
    
    /**
     * Maps a first path segment to the data class fetched from the case; the case fallback in
     * getParamValue walks its values in HashMap order, which is not fixed.
     */
    private static final Map<String,Class<? extends ErrandInfoData>> DATA_OBJECT_CLASS_MAP = new HashMap<String, Class<? extends ErrandInfoData>>();
    /**
     * Only the names listed here carry a state, and any other first segment of a two-segment path
     * is read as original data.
     */
    private static final Map<String,DataState> DATA_STATE_MAP = new HashMap<String, DataState>();
    /**
     * Tried in this order by getStringReturningMethod, and the first public no-argument method
     * found is the one used.
     */
    private static final String[] STRING_MINING_METHOD_NAMES = new String[] {"getValue","getStringValue","toString","name"};
    
    private ErrandInfo errandInfo;
    
    /**
     * Data states, each compared by its string form to a path segment, so "installation.changed.x"
     * selects the changed data.
     */
    enum DataState {
        
        CHANGED_DATA ("changed"),
        ORIGINAL_DATA ("original"),
        ADDED_DATA ("added");
        
        private final String stringRep;
        
        private DataState (String stringRep) {
            this.stringRep = stringRep;
        }
        
        public String getStringRep() {
            return stringRep;
        }
    }
    
    static {
        // installation and meter have no entry in the state map, so two-segment paths on them read
        // the original data.
        DATA_OBJECT_CLASS_MAP.put ("installation", ErrandServiceDeliveryPoint.class);
        DATA_OBJECT_CLASS_MAP.put ("added_installation", ErrandServiceDeliveryPoint.class);
        DATA_STATE_MAP.put ("added_installation", DataState.ADDED_DATA);
        DATA_OBJECT_CLASS_MAP.put ("changed_installation", ErrandServiceDeliveryPoint.class);
        DATA_STATE_MAP.put ("changed_installation", DataState.CHANGED_DATA);
        DATA_OBJECT_CLASS_MAP.put ("meter", ErrandMeter.class);
    }
    
    public ErrandInfoParamValueLoader(ErrandInfo caseData) {
        this.errandInfo = caseData;
    }
    
    public ErrandInfo getErrandInfo () {
        return errandInfo;
    }

    public void setErrandInfo (ErrandInfo errandInfo) {
        this.errandInfo = errandInfo;
    }

    /**
     * Resolves paramNamePath against errandInfo, for example "case.timestamp[3].x" reads x from
     * the latest timestamp with id 3, and returns null when the chosen source is absent.
     */
    public <T> T getParamValue(Class<T> paramClass, String paramNamePath) throws InvocationTargetException, IllegalAccessException {
        String[] dataPath = paramNamePath.split(DELIMITER);
        // The last segment is capitalized to match a getter, for example "status" becomes
        // "Status"; an empty path makes substring throw StringIndexOutOfBoundsException.
        String paramName = dataPath[dataPath.length-1];
        paramName = paramName.replaceFirst(paramName.substring(0,1), paramName.substring(0,1).toUpperCase());
        T result = null;
        // && binds tighter than ||, so this matches a single segment or exactly "case.x".
        if (dataPath.length == 1 || dataPath.length == 2 && dataPath[0].equals (CASE_DATA)) {
            try {
                // A BusinessLogicException means ErrandInfo has no matching getter; a getter that
                // returns null does not trigger the fallback.
                result = getParamValueOnSubData(paramClass, paramName, errandInfo);
            }
            catch (BusinessLogicException businessLogicException) {
                // Every match overwrites result, so the last data object in map order that yields
                // a non-null value wins.
                for (Class<? extends ErrandInfoData> dataObjectClass : DATA_OBJECT_CLASS_MAP.values()) {
                    Object dataObject = errandInfo.getOriginalData (dataObjectClass);
                    if (dataObject != null) {
                        try {
                            result = getParamValueOnSubData(paramClass, paramName, dataObject);
                        }
                        catch (BusinessLogicException subDataException) {
                            LOGGER.error (subDataException);
                        }
                    }
                }
                // When no original data object supplies a value, the first exception from the case
                // lookup is rethrown.
                if (result == null) {
                    throw businessLogicException;
                }
            }
        }
        else if (dataPath.length == 2) {
            // For example "changed_installation.x" reads the change data of
            // ErrandServiceDeliveryPoint, "meter.x" reads original meter data, and an unregistered
            // name gives null.
            DataState dataState = DATA_STATE_MAP.get (dataPath[0]);
            if (dataState == null) {
                dataState = DataState.ORIGINAL_DATA;
            }
            return this.getParamValueOnSubData (paramClass, paramName, dataPath[0], dataState.getStringRep ());
        }
        else if (dataPath.length == 3 && dataPath[0].equals (CASE_DATA)) {
            if (dataPath[1].startsWith (TIMESTAMP)) {
                // The id is the number between the brackets, so "timestamp[7]" gives 7.
                Integer timestampId = parseTimestampId (dataPath[1]);
                // read the value from the latest timestamp with this id
                ErrandTimestampInfo latestTimestamp = errandInfo.getLatestTimestamp (timestampId);
                // Without a timestamp for that id the method falls through and returns null.
                if (latestTimestamp != null) {
                    return getParamValueOnSubData(paramClass, paramName, latestTimestamp);
                }
            }
            else if (dataPath[1].equals (MISC_INFO)) {
                // The key is the capitalized name, so "case.miscInfo.foo" looks up "Foo".
                ErrandMiscData miscInfoData = errandInfo.getMiscData ().get (paramName);
                if (miscInfoData != null) {
                    return this.parseUnknownDataObject (paramClass, miscInfoData);
                }
            }
        }
        else if (dataPath.length == 3) {
            // Here the path is name.state.param, as in "installation.added.x"; a state string
            // matching none of the states keeps the original data.
            return getParamValueOnSubData (paramClass, paramName, dataPath[0], dataPath[1]);
        }
        return result;
    }
    
    /**
     * Starts from the original data and swaps it for the change or add data when the state string
     * asks for it; unregistered names yield null.
     */
    private <T> T getParamValueOnSubData (Class<T> paramClass, String paramName, String dataName, String dataState) throws InvocationTargetException, IllegalAccessException {
        Class<? extends ErrandInfoData> infoDataClass = DATA_OBJECT_CLASS_MAP.get (dataName);
        
        if (infoDataClass == null) {
            return null;
        }
        
        Object infoDataObject = errandInfo.getOriginalData (infoDataClass);
        
        if (DataState.CHANGED_DATA.getStringRep().equals (dataState)) {
            infoDataObject = errandInfo.getChangeData (infoDataClass);
        }
        
        if (DataState.ADDED_DATA.getStringRep().equals (dataState)) {
            infoDataObject = errandInfo.getAddData (infoDataClass);
        }

        return getParamValueOnSubData(paramClass, paramName, infoDataObject);
    }
    
    /**
     * A missing data object yields null rather than an exception, which is what lets the case
     * fallback skip absent objects.
     */
    private <T> T getParamValueOnSubData (Class<T> paramClass, String paramName, Object subData) throws InvocationTargetException, IllegalAccessException {
        if (subData != null) {
            return getParamValueOnSubData(paramClass, paramName, subData, null);
        }
        return null;
    }
    
    /**
     * subDataClass is set only on the interface retry from invokeGetter; the getter is then taken
     * from that interface but still invoked on subData.
     */
    private <T> T getParamValueOnSubData (Class<T> paramClass, String paramName, Object subData, Class subDataClass)
    throws InvocationTargetException, IllegalAccessException {
        Method[] caseDataMethods;
        if (subDataClass != null) {
            caseDataMethods = subDataClass.getMethods ();
        }
        else {
            caseDataMethods = subData.getClass ().getMethods ();
        }
        List<Method> usableMethods = getUsableMethods (caseDataMethods, paramName);
        if (!usableMethods.isEmpty ()) {
            // With several matches the first one is used, and the order returned by getMethods is
            // not fixed.
            Method getter = usableMethods.get (0);
            return invokeGetter (getter, paramClass, paramName, subData, subDataClass);
        }
        else {
            throw new BusinessLogicException("Parameter " + paramName + " you are trying to find could not be found on " +
                    subData.getClass().getName() + ".");
        }
    }
    
    /**
     * Calls a static valueOf(String) declared on paramClass itself, for example
     * Integer.valueOf("42") gives 42; a missing method or an unparsable value is logged and gives
     * null.
     */
    private <T> T getValueOfStringParameter (Class<T> paramClass, Object value) {
        try {
            Method valueOfMethod = paramClass.getDeclaredMethod ("valueOf", String.class);
            return (T)valueOfMethod.invoke (paramClass, value);
        }
        catch (Exception e) {
            LOGGER.error (e);
        }
        return null;
    }
    
    /**
     * Each name that is not found is logged; NoSuchMethodException is thrown only when none of
     * them exists.
     */
    private Method getStringReturningMethod (Object value) throws NoSuchMethodException {
        for (String stringMiningMethodName : STRING_MINING_METHOD_NAMES) {
            try {
                return value.getClass().getMethod (stringMiningMethodName);
            }
            catch (NoSuchMethodException e) {
                LOGGER.error ("Method "+stringMiningMethodName+" not found in class "+value.getClass ().getName ());
            }
        }
        throw new NoSuchMethodException();
    }

    private List<Method> getUsableMethods(Method[] caseDataMethods, String paramName) {
        List<Method> usableMethods = new ArrayList<Method>();
        for (Method method : caseDataMethods) {
            String methodName = method.getName();
            // A getter matches when it starts with "get", ends with the name, and the name first
            // occurs before index 5, so for "Reason" both "getReason" (index 3) and "getXReason"
            // (index 4) match while "getOldReason" (index 6) does not.
            if (methodName.startsWith(GETTER_PREFIX) && methodName.endsWith(paramName)
                    && methodName.indexOf (paramName) < GETTER_PREFIX.length()+2) {
                usableMethods.add(method);
            }
        }
        return usableMethods;
    }

    private <T> T invokeGetter(Method getter, Class<T> paramClass, String paramName, Object subData, Class subDataClass)
            throws InvocationTargetException, IllegalAccessException {
        try {
            // Needed to invoke a public method declared on a class that is not itself public.
            if (!getter.isAccessible()) {
                getter.setAccessible(true);
            }
            // The primitive check lets an Integer request match an int getter, with invoke boxing
            // the result; getPrimitiveClass gives null for other classes, so only an exact match
            // succeeds for them.
            if (getter.getReturnType().equals(paramClass) || getter.getReturnType().equals(getPrimitiveClass(paramClass))) {
                return (T)getter.invoke(subData);
            }
            else if (getter.getReturnType().equals (String.class) && Date.class.equals (paramClass)) {
                // A String getter feeding a Date request is parsed by DateUtil.parseSimpleDate.
                return (T)DateUtil.parseSimpleDate ((String)getter.invoke (subData));
            }
            else if (getter.getReturnType().equals (String.class)) {
                String value = (String)getter.invoke (subData);
                // Any other class requested from a String getter is converted through a static
                // valueOf(String).
                return getValueOfStringParameter(paramClass, value);               
            }
            Object value = getter.invoke(subData);
            return parseUnknownDataObject(paramClass, value);
        }
        catch (IllegalAccessException iae) {
            // Retries through each directly implemented interface of the runtime class, and the
            // first one that succeeds returns its value; a BusinessLogicException from an
            // interface without a matching getter is not caught here and ends the retries.
            if (subDataClass == null && subData.getClass().getInterfaces().length != 0) {
                for (Class interFace : subData.getClass().getInterfaces()) {
                    try {
                        return getParamValueOnSubData(paramClass, paramName, subData, interFace);
                    }
                    catch (IllegalAccessException interfaceException) {
                        LOGGER.error(interfaceException);
                    }
                }
            }
            // Rethrown when there are no interfaces or none of them gave access.
            throw iae;
        }
    }
    
    /**
     * Turns an object into the requested class through its first string-returning method, for
     * example an object whose getValue returns "3" becomes 3 for an Integer request.
     */
    private <T> T parseUnknownDataObject (Class<T> paramClass, Object value) {
        try {
            if (value == null) {
                return null;
            }
            Method stringReturningMethod = getStringReturningMethod (value);
            if (stringReturningMethod == null) {
                return null;
            }
            // A null return makes getClass throw NullPointerException, which is logged below and
            // gives null.
            Object returnedValue = stringReturningMethod.invoke (value);
            if (paramClass.equals (returnedValue.getClass ())) {
                // When the method already returns the requested class, it is called a second time
                // and that second result is returned.
                return (T)stringReturningMethod.invoke (value);
            }
            // A result that is neither the requested class nor a String cannot be converted and
            // gives null.
            if (!returnedValue.getClass ().equals (String.class)) {
                return null;
            }
            return this.getValueOfStringParameter(paramClass, returnedValue);
        }
        catch (Exception e) {
            LOGGER.error (e);
        }
        return null;
    }

    /**
     * Takes the text between the first "[" and the first "]" as the id; with no brackets substring
     * throws StringIndexOutOfBoundsException, and text that is not a number makes parseInt throw
     * NumberFormatException.
     */
    public static Integer parseTimestampId(String timestampExpression) {
        String timestampId = timestampExpression.substring(timestampExpression.indexOf("[")+1,
                timestampExpression.indexOf("]"));
        return Integer.parseInt(timestampId);
    }
    
    /**
     * Covers only Integer, Long, Boolean and Float; every other class gives null.
     */
    private static Class getPrimitiveClass (Class objectClass) {
        if (Integer.class.equals (objectClass)) {
            return int.class;
        }
        if (Long.class.equals (objectClass)) {
            return long.class;
        }
        if (Boolean.class.equals (objectClass)) {
            return boolean.class;
        }
        if (Float.class.equals (objectClass)) {
            return float.class;
        }
        return null;
    }
}
