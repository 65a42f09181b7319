/*
 * Static hook methods that instrumented application code calls on entry to and exit from selected
 * methods, turning those calls into trace events for the current thread's request. Most begin
 * hooks follow one pattern: they fetch the thread's RequestIdentifier from MethodEventProcessor,
 * give up when there is none or its pointcut limit is reached, build a property map for the call
 * and pass it to eventStarted. The boolean a begin hook returns comes back to the matching end
 * hook as began, and that end hook picks the failed variant when the exit opcode is ATHROW. Two
 * thread-locals switch the POJO and SQL-statement hooks on and off. Per-object caches on the
 * RequestIdentifier carry data from one hook to a later one: JMS creation details to sends and
 * receives, statement queries to execution, and thrown exceptions to the method nodes that first
 * saw them.
 */
package com.eg.agent.trace;

import com.eg.agent.ExcludingClassTransformer;
import com.eg.agent.trace.utils.DataBaseUtils;
import com.eg.agent.trace.utils.TraceUtils;
import com.eg.agent.measure.IcMeasureRegistry;
import com.eg.agent.measure.Measure;
import com.eg.methodtrace.CommonUtils;
import com.eg.methodtrace.FeatureFlag;
import com.eg.methodtrace.Loggers;
import com.eg.methodtrace.MethodEventProcessor;
import com.eg.methodtrace.MethodInfo;
import com.eg.methodtrace.PatternRegistry;
import com.eg.methodtrace.PropsManager;
import com.eg.methodtrace.RequestIdentifier;
import com.eg.methodtrace.ServiceFlag;
import com.eg.methodtrace.SharedStore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import sun.rmi.transport.StreamRemoteCall;
import sun.rmi.transport.tcp.TCPEndpoint;
import com.eg.org.objectweb.asm.Opcodes;

/**
 * Holds no instance state; every member is static, so any thread can call the hooks, and
 * per-thread context lives only in the two thread-locals and in the request object returned by
 * getThreadInfo.
 */
public class RootTracer {
    /**
     * Gate for pojoMethodBegin, which goes ahead only when this holds a flag whose isEnabled() is
     * false. A null value makes every POJO begin return false at once; pojoMethodBegin resets it
     * to null when the thread has no request info, so later POJO calls on that thread skip the
     * lookup.
     */
    public static ThreadLocal<FeatureFlag> pojoBlockLocal = new ThreadLocal<FeatureFlag>();
    /**
     * Gate for the statement-level SQL hooks, which go ahead only when this holds a flag whose
     * isEnabled() is false, the state that setSQLThreadLocal installs. Connection, batch and
     * DB-metadata work set it to null for their duration, so JDBC calls made inside them are not
     * also recorded as separate SQL events, and then set it back.
     */
    public static ThreadLocal<ServiceFlag> sqlBlockLocal = new ThreadLocal<ServiceFlag>();

    /**
     * Stores a captured argument value on the request as its user name or business context. The
     * measure is looked up by (type, id), and the value is used only if the request's root URL
     * matches the measure's URL patterns. Only element 0 of paramVal is read. Whether the username
     * or the business-context slot is written depends on conf.isTypeOne(), while the skip check
     * just below uses the separate numeric field type.
     */
    private final static void setMeasureValue(ArrayList paramVal, String id, String type, RequestIdentifier info) {
        try {
            Measure conf = IcMeasureRegistry.getMeasure(type, id);
            if (conf != null) {
                int fieldType = conf.getFieldType();
                // Field type 1 is skipped once the request already has a user name, and type 2
                // once it already has a business context, so the first captured value wins.
                // Example: fieldType 1 with username already set gives flag false and nothing is
                // written. Any other field type is never blocked here.
                boolean flag = true;
                boolean user = info.hasUsername();
                boolean business = info.hasBusinessContext();
                if (user && fieldType == 1) {
                    flag = false;
                } else if (business && fieldType == 2) {
                    flag = false;
                }
                if (flag) {
                    MethodInfo rInfo = info.getRootMethodInfo();
                    // The raw URL of the request's root method has its "@" suffix removed by the
                    // registry before the pattern match, so patterns are compared against the
                    // plain URL.
                    String url = IcMeasureRegistry.stripAtSuffix(rInfo.getRawURL());
                    if (IcMeasureRegistry.matchesUrlPattern(url, conf.getUrlPatterns())) {
                        // String concatenation turns every argument into text: a null element
                        // becomes "null", a Boolean becomes "true" or "false", and a byte[]
                        // becomes the array's identity string rather than its contents.
                        String value = paramVal.get(0) + "";
                        if (value != null) {
                            if (conf.isTypeOne()) {
                                info.setUsername(value);
                            } else {
                                info.setBusinessContext(value);
                            }
                            // The info-level log line records the measure id and the captured
                            // value for every successful set.
                            Loggers.agentLogger.info("[IC_For_APM] Measured value set successfully; {Measure id = " + conf.getId() + " ; Value = " + value + "}");
                        }
                    }
                }
            }
        } catch (Exception e) {
            Loggers.agentLogger.error("[IC_For_APM] Exception occured while setting Method Argument Measure values..." + e.getMessage());
            Loggers.agentLogger.logException("Exception : ", e);
        }
    }


    /**
     * measureId is passed to setMeasureValue as the measure id, and measureName is
     * passed as the measure type. All overloads share this body and differ only in the argument
     * type that gets boxed into the list. Nothing happens once the request's IC data is complete.
     */
    public final static void measureMethodBegin(Object value, String measureId, String measureName) {

        // The thread's request info is fetched on every call. With no request bound to this
        // thread, or with the IC data already complete, the lookup and the logging are skipped
        // entirely.
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info != null && !info.isIcDataComplete()) {
            // A one-element list is built because setMeasureValue reads only index 0; the same
            // body is repeated in each overload.
            ArrayList params = new ArrayList();
            params.add(value);
            Loggers.agentLogger.debug("[IC_for_APM] Going to set value of type Object; {Measure id = " + measureId + " ; Value = " + value + "}");
            setMeasureValue(params, measureId, measureName, info);
        }
    }


    public final static void measureMethodBegin(String value, String measureId, String measureName) {

        // A String is stored as is, so the stored value equals the argument exactly, except that a
        // null argument is stored as the text "null".
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info != null && !info.isIcDataComplete()) {
            ArrayList params = new ArrayList();
            params.add(value);
            Loggers.agentLogger.debug("[IC_for_APM] Going to set value of type String; {Measure id = " + measureId + " ; Value = " + value + "}");
            setMeasureValue(params, measureId, measureName, info);
        }
    }


    public final static void measureMethodBegin(boolean value, String measureId, String measureName) {

        // The boolean is autoboxed when added to the list, so the stored value is the text "true"
        // or "false".
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info != null && !info.isIcDataComplete()) {
            ArrayList params = new ArrayList();
            params.add(value);
            Loggers.agentLogger.debug("[IC_for_APM] Going to set value of type Boolean; {Measure id = " + measureId + " ; Value = " + value + "}");
            setMeasureValue(params, measureId, measureName, info);
        }
    }


    public final static void measureMethodBegin(byte value, String measureId, String measureName) {

        // A byte is boxed as Byte and rendered in signed decimal, so the argument (byte) 0xFF is
        // stored as "-1".
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info != null && !info.isIcDataComplete()) {
            ArrayList params = new ArrayList();
            params.add(value);
            Loggers.agentLogger.debug("[IC_for_APM] Going to set value of type Byte; {Measure id = " + measureId + " ; Value = " + value + "}");
            setMeasureValue(params, measureId, measureName, info);
        }
    }


    public final static void measureMethodBegin(byte[] value, String measureId, String measureName) {

        // The array itself, not its contents, goes into the list, so the logged and stored text is
        // the array's identity string (type prefix and hash), which differs between arrays holding
        // the same bytes.
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info != null && !info.isIcDataComplete()) {
            ArrayList params = new ArrayList();
            params.add(value);
            Loggers.agentLogger.debug("[IC_for_APM] Going to set value of type Byte Array; {Measure id = " + measureId + " ; Value = " + value + "}");
            setMeasureValue(params, measureId, measureName, info);
        }
    }


    public final static void measureMethodBegin(char value, String measureId, String measureName) {

        // A char is boxed as Character, so the stored text is that single character, for example
        // 'A' becomes "A" rather than its code 65.
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info != null && !info.isIcDataComplete()) {
            ArrayList params = new ArrayList();
            params.add(value);
            Loggers.agentLogger.debug("[IC_for_APM] Going to set value of type Char; {Measure id = " + measureId + " ; Value = " + value + "}");
            setMeasureValue(params, measureId, measureName, info);
        }
    }


    public final static void measureMethodBegin(int value, String measureId, String measureName) {

        // An int is boxed as Integer and stored in decimal, for example 42 becomes "42".
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info != null && !info.isIcDataComplete()) {
            ArrayList params = new ArrayList();
            params.add(value);
            Loggers.agentLogger.debug("[IC_for_APM] Going to set value of type Int; {Measure id = " + measureId + " ; Value = " + value + "}");
            setMeasureValue(params, measureId, measureName, info);
        }
    }


    public final static void measureMethodBegin(long value, String measureId, String measureName) {
        // A long is boxed as Long; its text carries no suffix, so 10L is stored as "10".
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info != null && !info.isIcDataComplete()) {
            ArrayList params = new ArrayList();
            params.add(value);
            Loggers.agentLogger.debug("[IC_for_APM] Going to set value of type Long; {Measure id = " + measureId + " ; Value = " + value + "}");
            setMeasureValue(params, measureId, measureName, info);
        }
    }


    public final static void measureMethodBegin(short value, String measureId, String measureName) {
        // A short is boxed as Short and stored in signed decimal, for example (short) -5 becomes
        // "-5".
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info != null && !info.isIcDataComplete()) {
            ArrayList params = new ArrayList();
            params.add(value);
            Loggers.agentLogger.debug("[IC_for_APM] Going to set value of type Short; {Measure id = " + measureId + " ; Value = " + value + "}");
            setMeasureValue(params, measureId, measureName, info);
        }
    }


    public final static void measureMethodBegin(double value, String measureId, String measureName) {
        // A double is boxed as Double and rendered by Double.toString, so 1.0 is stored as "1.0",
        // not "1", and large values may use exponent form such as "1.0E10".
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info != null && !info.isIcDataComplete()) {
            ArrayList params = new ArrayList();
            params.add(value);
            Loggers.agentLogger.debug("[IC_for_APM] Going to set value of type Double; {Measure id = " + measureId + " ; Value = " + value + "}");
            setMeasureValue(params, measureId, measureName, info);
        }

    }


    public final static void measureMethodBegin(float value, String measureId, String measureName) {
        // A float is boxed as Float and rendered by Float.toString, so 1.5f is stored as "1.5".
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info != null && !info.isIcDataComplete()) {
            ArrayList params = new ArrayList();
            params.add(value);
            Loggers.agentLogger.debug("[IC_for_APM] Going to set value of type Float; {Measure id = " + measureId + " ; Value = " + value + "}");
            setMeasureValue(params, measureId, measureName, info);
        }

    }


    /**
     * Records which instrumented method is the first to run for this request by storing class +
     * "_" + the sanitized method key as the tracer name. Only the first call per request sets it,
     * because later calls see a non-null name. autoInstrumentationEnd compares its own key with
     * this one to act only in that first method.
     */
    public static void injectMethodBegin(Object pojoObject, String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier ri = MethodEventProcessor.getThreadInfo();
        if (ri != null && ri.getTracerName() == null) {
            String id = CLASS_NAME + "_" + CommonUtils.sanitizeMethodKey(METHOD_NAME, DESC);
            Loggers.agentLogger.info("[RootTracer] [injectMethodBegin]Identifying the  FirstServlet to inject RUMScript : " + id);
            ri.setTracerName(id);
        }
    }


    /**
     * Runs the response-writer detection only when the request has thread info and the RUM flag is
     * on. The include list is checked first, so a request URI that matches both lists still goes
     * ahead. Otherwise it goes ahead unless the URI matches the exclude list, and a URI on neither
     * list also goes ahead.
     */
    public static void autoInstrumentValidator(Object pojoObject, Object resObj, String CLASS_NAME, String METHOD_NAME, String DESC, String staticFieldVar) {

        RequestIdentifier ri = MethodEventProcessor.getThreadInfo();
        if (ri != null && PropsManager.isRumFlag()) {
            // RequestURI is read from the root method's property map; the cast assumes the stored
            // value is a String.
            String ruri = (String) ri.getRootMethodInfo().getProperties().get("RequestURI");
            if (PropsManager.matchesIncludeUrl(ruri)) {
                autoInstrumentationEnd(pojoObject, resObj, CLASS_NAME, METHOD_NAME, DESC, staticFieldVar, ri);
            } else if (!PropsManager.matchesExcludeUrl(ruri)) {
                autoInstrumentationEnd(pojoObject, resObj, CLASS_NAME, METHOD_NAME, DESC, staticFieldVar, ri);
            }
        }
    }


    /**
     * Decides whether the current response writes through a PrintWriter or an OutputStream and
     * records the choice on the request with setUsesWriter. The decision is cached in an Integer
     * field named by staticFieldVar, looked up on the runtime class of pojoObject: 1 means writer
     * and 2 means stream. It returns false when the request is stopped or this is not the first
     * traced method, and true otherwise, even when a caught exception cut the work short.
     */
    public static boolean autoInstrumentationEnd(Object pojoObject, Object resObj, String CLASS_NAME, String METHOD_NAME, String DESC, String staticFieldVar, RequestIdentifier ri) {

        Loggers.agentLogger.info("[Root Tracer][autoInstrumentationEnd] CLASS_NAME: " + CLASS_NAME + "; METHOD_NAME: " + METHOD_NAME + "; DESC: " + DESC);

        try {
            if (ri.isStopped()) {
                Loggers.agentLogger.info("[Root Tracer][autoInstrumentationEnd]  RequestID returns null value or RUM not Enabled For This Url ");
                return false;
            }
            // The key is built the same way as in injectMethodBegin, so the equals test below
            // succeeds only in the method that injectMethodBegin registered first for this
            // request.
            String THIS_Servlet = CLASS_NAME + "_" + CommonUtils.sanitizeMethodKey(METHOD_NAME, DESC);
            Object returnObject = null;
            String FIRST_Servlet = ri.getTracerName();
            Loggers.agentLogger.info("[Root Tracer][autoInstrumentationEnd] THIS_Servlet : " + THIS_Servlet + " ; FIRST_Servlet : " + FIRST_Servlet);
            if (THIS_Servlet.equals(FIRST_Servlet)) {
                Integer staticFieldValue = null;
                Field staticField = null;
                try {
                    // getDeclaredField searches only the object's own runtime class, not its
                    // superclasses, so a field declared in a parent class is reported as missing.
                    staticField = pojoObject.getClass().getDeclaredField(staticFieldVar);
                    staticField.setAccessible(true);
                } catch (Exception n) {
                    Loggers.agentLogger.info("[Root Tracer] [autoInstrumentationEnd] No Such Field :" + staticFieldVar);
                }
                if (staticField != null) {
                    // For a static field, Field.get ignores the instance argument, so the cached
                    // value is shared by every instance of that class, and the cast requires the
                    // field to hold an Integer.
                    staticFieldValue = (Integer) staticField.get(pojoObject);
                }
                Class resClass = resObj.getClass();
                Loggers.agentLogger.info("[Root Tracer] [autoInstrumentationEnd] Response class Name : " + resClass + " - " + CLASS_NAME + " - " + METHOD_NAME);
                // With no cached decision yet, the response is probed: getWriter is tried first,
                // and only if that yields nothing is getOutputStream tried.
                if (staticFieldValue == null) {
                    Loggers.agentLogger.info("[Root Tracer] [autoInstrumentationEnd] STATIC FIELD VALUE : " + staticFieldValue);


                    try {

                        // Passing null as the parameter types is treated by reflection as a
                        // no-argument lookup. Under the servlet rules, getWriter throws
                        // IllegalStateException once getOutputStream has been used, and that
                        // failure is what moves control to the stream branch.
                        Method method = resClass.getMethod("getWriter", null);
                        method.setAccessible(true);
                        returnObject = method.invoke(resObj, TraceUtils.EMPTY_ARGS);
                        // Storing 1 right after a successful getWriter means later calls on this
                        // class take the cached branch at the check for value 1 and no longer
                        // invoke getWriter.
                        staticField.set(pojoObject, new Integer(1));
                        Loggers.agentLogger.info("[Root Tracer][autoInstrumentationEnd] staticFieldValue : true");
                        ri.setUsesWriter(true);
                        Loggers.agentLogger.info("[Root Tracer][autoInstrumentationEnd] This response uses PrintWriter Object  ");
                    } catch (Exception e1) {
                        Loggers.agentLogger.error("[Root Tracer][autoInstrumentationEnd] Exception while invoking getWriter Object .So TRYING for OutputStream ");
                        Loggers.agentLogger.logException("Exception : ", e1);
                    }

                    // returnObject is still null either because getWriter threw or because it
                    // returned null; both cases fall through to the OutputStream probe.
                    if (returnObject == null) {
                        try {
                            Method method = resClass.getMethod("getOutputStream", null);
                            method.setAccessible(true);
                            returnObject = method.invoke(resObj, TraceUtils.EMPTY_ARGS);
                            // Storing 2 caches the stream decision so later calls set usesWriter
                            // to false without probing.
                            staticField.set(pojoObject, new Integer(2));
                            Loggers.agentLogger.debug("[Root Tracer][autoInstrumentationEnd] staticFieldValue : false");
                            ri.setUsesWriter(false);
                            Loggers.agentLogger.info("[Root Tracer][autoInstrumentationEnd] This response uses OutputStream Object  ");

                        } catch (Exception e2) {
                            Loggers.agentLogger.error("[Root Tracer][autoInstrumentationEnd] Exception while invoking get OutputStream method ");
                            Loggers.agentLogger.logException("Exception : ", e2);
                        }
                    }
                } else if (staticFieldValue.intValue() == 1) {
                    Loggers.agentLogger.info("[Root Tracer][autoInstrumentationEnd] staticFieldValue : true");
                    ri.setUsesWriter(true);

                } else if (staticFieldValue.intValue() == 2) {
                    Loggers.agentLogger.info("[Root Tracer][autoInstrumentationEnd] staticFieldValue : false");
                    ri.setUsesWriter(false);

                }
            } else {
                Loggers.agentLogger.info("[Root Tracer] [autoInstrumentationEnd]  RETURN : This is not the First Servlet.");
                return false;
            }

        } catch (Exception e) {
            Loggers.agentLogger.error("[Root Tracer][autoInstrumentationEnd]Exception occured While setting the   staticFieldValue");
            Loggers.agentLogger.logException("Exception : ", e);
        }
        return true;
    }

    /**
     * Request details are extracted only when the thread has no request info yet, that is for the
     * outermost top component; when a request is already being traced, an empty map is returned
     * and the servlet request is not read again.
     */
    private static HashMap getRequestMap(Object request, RequestIdentifier info) {
        HashMap map = new HashMap();
        if (info == null) {
            map = TraceUtils.requestDetails(request);
        }
        return map;
    }


    /**
     * Starts the root event for an incoming request when the agent is enabled. The begin time is
     * taken here and handed to startEvent together with the request, response and component
     * object, and startEvent's result becomes began for topComponentMethodEnd.
     */
    public final static boolean topComponentMethodBegin(Object object, Object request, Object response, String CLASS_NAME, String METHOD_NAME, String DESC, String type) {
        if (!PropsManager.isEnabled()) {
            return false;
        }
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        Map map = getRequestMap(request, info);
        List urlPatterns = null;
        // A "MATCH" entry, when present, holds the matched URL patterns; it is removed from the
        // map and passed as its own argument, so it is not kept among the request properties.
        if (map != null && map.containsKey("MATCH")) {
            urlPatterns = (List) map.remove("MATCH");
        }
        return MethodEventProcessor.startEvent(info, map, type, CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), urlPatterns, response, request, object);
    }


    /**
     * End hooks do nothing unless began is true. An opcode of ATHROW selects the true variant
     * of the end call, and any other opcode selects the false variant.
     */
    public final static void topComponentMethodEnd(Object object, Object request, Object response, String CLASS_NAME, String METHOD_NAME, String DESC, boolean began, int opcode) {
        if (!began) {
            return;
        }
        // The request info is read again at exit rather than carried over from the begin hook, so
        // it reflects whatever startEvent bound to this thread; response, request and object go to
        // rootEventEnded along with the end time.
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (opcode == Opcodes.ATHROW) {
            MethodEventProcessor.rootEventEnded(info, true, CommonUtils.currentTimeMillis(), response, request, object);
        } else {
            MethodEventProcessor.rootEventEnded(info, false, CommonUtils.currentTimeMillis(), response, request, object);
        }
    }


    /**
     * Only records the HTTP status code on the current request and logs it; it always returns
     * false, so no event is opened and any paired end hook does nothing.
     */
    public final static boolean responseMethodBegin(Object object, int status_code, String CLASS_NAME, String METHOD_NAME, String DESC, String type) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info != null) {
            info.setResponseStatus(status_code);
            Loggers.agentLogger.info("[RootTracer - responseMethodBegin] - " + info.getGuid() + "  " + object + " STATUS_CODE :  " + status_code + "  " + CLASS_NAME + "  " + METHOD_NAME + "  " + DESC + "  " + type);
        }
        return false;
    }


    /**
     * Opens a generic event of the caller-given type with no properties; the pointcut-limit check
     * stops new child events once the request has recorded its maximum.
     */
    public final static boolean renderMethodBegin(String CLASS_NAME, String METHOD_NAME, String DESC, String type) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }
        return MethodEventProcessor.eventStarted(info, null, type, CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
    }


    /**
     * Shared end hook for events opened through eventStarted: the end timestamp is taken here, and
     * the failed flag is true only when the method exits by throwing.
     */
    public final static void methodEnd(String CLASS_NAME, String METHOD_NAME, String DESC, boolean began, int opcode) {
        if (began) {
            RequestIdentifier info = MethodEventProcessor.getThreadInfo();
            if (opcode == Opcodes.ATHROW) {
                MethodEventProcessor.eventEnded(info, true, CommonUtils.currentTimeMillis());
            } else {
                MethodEventProcessor.eventEnded(info, false, CommonUtils.currentTimeMillis());
            }
        }
    }

    /**
     * Email events carry only the intercepted method name under "method", so for example a call to
     * send is recorded with method = "send".
     */
    public final static boolean mailMethodBegin(Object object, String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }

        Map map = new HashMap();
        map.put("method", METHOD_NAME);
        return MethodEventProcessor.eventStarted(info, map, "EMAIL", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
    }


    /**
     * Unlike the other begin hooks, this one goes through info.onMethodStart with type "POJO"
     * instead of eventStarted, and it does not check the pointcut limit itself. When the thread
     * has no request, the gate is cleared to null so later POJO calls on this thread return at the
     * first check.
     */
    public final static boolean pojoMethodBegin(String CLASS_NAME, String METHOD_NAME, String DESC) {
        FeatureFlag processPOJO = pojoBlockLocal.get();
        if (processPOJO == null || processPOJO.isEnabled()) {
            return false;
        }
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info != null) {
            return info.onMethodStart(CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null, "POJO");
        } else {
            pojoBlockLocal.set(null);
            return false;
        }

    }


    /**
     * Code ATHROW ends through eventEnded, while other codes end through pojoEventEnded.
     */
    public final static void pojoMethodEnd(String CLASS_NAME, String METHOD_NAME, String DESC, boolean began, int opcode) {
        if (began) {
            // On a normal exit the POJO-specific pojoEventEnded is used; the generic eventEnded
            // handles the throwing exit.
            RequestIdentifier info = MethodEventProcessor.getThreadInfo();
            if (opcode == Opcodes.ATHROW) {
                MethodEventProcessor.eventEnded(info, true, CommonUtils.currentTimeMillis());
            } else {
                MethodEventProcessor.pojoEventEnded(info, false, CommonUtils.currentTimeMillis());
            }
        }
    }

    // POINTCUTS for Multi-Threading Implementation
    public final static boolean threadJoinMethodBegin(String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }
        return MethodEventProcessor.eventStarted(info, null, "THREAD_JOIN", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
    }


    /**
     * Ends a join event the same way pojoMethodEnd ends a POJO event: eventEnded with failed =
     * true on ATHROW, otherwise pojoEventEnded.
     */
    public final static void threadJoinMethodEnd(String CLASS_NAME, String METHOD_NAME, String DESC, boolean began, int opcode) {
        if (began) {
            RequestIdentifier info = MethodEventProcessor.getThreadInfo();
            if (opcode == Opcodes.ATHROW) {
                MethodEventProcessor.eventEnded(info, true, CommonUtils.currentTimeMillis());
            } else {
                MethodEventProcessor.pojoEventEnded(info, false, CommonUtils.currentTimeMillis());
            }
        }
    }


    /**
     * Clearing the SQL gate before opening a "JDBC" event keeps the statement hooks silent while
     * the connection is being obtained; jdbcConnectionMethodEnd sets the gate again when began is
     * true.
     */
    public final static boolean jdbcConnectionMethodBegin(String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }
        sqlBlockLocal.set(null);
        return MethodEventProcessor.eventStarted(info, null, "JDBC", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
    }

    /**
     * Installs a fresh flag with enabled = false, the exact state in which jtdsStatmentMethodBegin
     * and jtdsCallableOrPreparedStatmentMethodBegin are allowed to record SQL.
     */
    private static void setSQLThreadLocal() {
        ServiceFlag status = new ServiceFlag();
        status.setEnabled(false);
        sqlBlockLocal.set(status);
    }

    /**
     * On a normal exit, object is the connection that was obtained. Its database details are
     * gathered before eventEnded is called, so the end timestamp, and with it the event's
     * duration, includes that metadata lookup.
     */
    public final static void jdbcConnectionMethodEnd(Object object, String CLASS_NAME, String METHOD_NAME, String DESC, boolean began, int opcode) {
        if (began) {
            RequestIdentifier info = MethodEventProcessor.getThreadInfo();
            if (opcode == Opcodes.ATHROW) {
                MethodEventProcessor.eventEnded(info, true, CommonUtils.currentTimeMillis());
            } else {
                updateDBDetails(object);
                MethodEventProcessor.eventEnded(info, false, CommonUtils.currentTimeMillis());
            }
            // The SQL flag is set again on every logged end, including the ATHROW path where DB
            // details are skipped.
            setSQLThreadLocal();
        }
    }

    /**
     * Caches database information per JDBC URL in SharedStore the first time a connection to that
     * URL is seen; objects that are not Connections are ignored. The gate is cleared while the
     * metadata calls run, so they are not traced as SQL events. Afterwards it is always set to the
     * disabled state, even when it was null on entry, which turns the statement hooks on from then
     * on.
     */
    private static void updateDBDetails(final Object object) {
        if (object instanceof Connection) {
            sqlBlockLocal.set(null);
            try {
                final String url = ((Connection) object).getMetaData().getURL();
                // Only a URL with no cached entry triggers getDBInfo, and only a non-empty result
                // is stored, so a failed or empty lookup is tried again on the next connection to
                // the same URL.
                if (SharedStore.getStore().get(url) == null) {
                    Hashtable table = DataBaseUtils.getDBInfo((Connection) object);
                    if (table != null && table.size() > 0) {
                        SharedStore.getStore().put(url, table);
                    }
                }
            } catch (Throwable t) {
                Loggers.agentLogger.logError("Could not find DB information due to the following error", t);
            }
            setSQLThreadLocal();
        }
    }


    /**
     * The "method" property joins the class and method names with the marker "[*#*]", for example
     * "com/x/Dir[*#*]search" for a search call on com/x/Dir.
     */
    public final static boolean ldapPointCutMethodBegin(String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();

        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }
        Map map = new HashMap();
        map.put("method", CLASS_NAME + "[*#*]" + METHOD_NAME);

        return MethodEventProcessor.eventStarted(info, map, "LDAP", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);

    }


    /**
     * Returns true whenever the request is traceable, whatever eventStarted returned, so the
     * paired end hook always runs with began = true once this point is passed.
     */
    public final static boolean customPointCutMethodBegin(String CLASS_NAME, String METHOD_NAME, String DESC, String type) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }
        MethodEventProcessor.eventStarted(info, null, type, CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
        return true;
    }

    /**
     * Like customPointCutMethodBegin, this ignores eventStarted's result and returns true, using
     * the fixed event type "WAITFOR".
     */
    public final static boolean waitForPointCutMethodBegin(String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }
        MethodEventProcessor.eventStarted(info, null, "WAITFOR", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
        return true;

    }

    /**
     * Records an external process launch with its command line under "COMMAND". When the request's
     * current method belongs to java/lang/Runtime, no event is opened here, so a launch reached
     * from inside a traced Runtime call is not recorded twice.
     */
    public final static boolean processBuilderPointCutMethodBegin(ProcessBuilder prcBuilder, String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }
        if (info.getCurrentMinfo().getClassName().equals("java/lang/Runtime")) {
            return false;
        }
        // Each command element is followed by two spaces, so ["ls", "-l"] becomes "ls  -l  "; a
        // null command list leaves the text empty.
        StringBuffer sb = new StringBuffer();
        List command = prcBuilder.command();
        if (command != null) {
            for (int i = 0; i < command.size(); i++) {
                String ss = (String) command.get(i);
                sb.append(ss).append("  ");
            }
        }

        Map map = new HashMap();
        map.put("COMMAND", sb.toString());
        return MethodEventProcessor.eventStarted(info, map, "RUNTIME", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);

    }


    public final static boolean runtimePointCutMethodBegin(String[] command, String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }

        // Each array element is followed by one space, so {"ls", "-l"} becomes "ls -l ", and a
        // null array yields "".
        StringBuffer sb = new StringBuffer();
        if (command != null) {
            for (int i = 0; i < command.length; i++) {
                sb.append(command[i]);
                sb.append(" ");
            }
        }
        Map map = new HashMap();
        map.put("COMMAND", sb.toString());

        return MethodEventProcessor.eventStarted(info, map, "RUNTIME", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
    }


    public final static boolean rmiPointCutMethodBegin(Object con, String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }
        boolean isRemoteCall = con instanceof StreamRemoteCall;
        Map map = new HashMap();
        if (isRemoteCall) {
            TCPEndpoint tcpEndpoint = ((TCPEndpoint) ((StreamRemoteCall) con).getConnection().getChannel().getEndpoint());
            if (tcpEndpoint != null) {
                map = new HashMap();
                map.put("host", tcpEndpoint.toString());
                map.put("protocol", "jrmp://");
            }
        }
        return MethodEventProcessor.eventStarted(info, map, "RMI", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
    }

    /**
     * A plain "EJB" event with no properties, used where no server-specific call details are read.
     */
    public final static boolean ejbExitCommonPointCutBegin(String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }
        return MethodEventProcessor.eventStarted(info, null, "EJB", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
    }


    /**
     * Call details come from TraceUtils for this server type; the event type "EJB_HIDE" is shared
     * by all three server-specific EJB hooks, and whatever map the helper returns is passed on
     * unchecked.
     */
    public final static boolean ejbExitWebspherePointCutBegin(Object obj, Object args, String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }
        return MethodEventProcessor.eventStarted(info, TraceUtils.getWebsphereEjbCallInfo(obj, args, info), "EJB_HIDE", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
    }


    /**
     * Unlike the other two server-specific EJB hooks, a null or empty details map here means no
     * event is started and the hook returns false.
     */
    public final static boolean ejbExitWeblogicPointCutBegin(Object obj, Object args, String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }
        HashMap map = TraceUtils.getWeblogicEjbCallInfo(obj, args, info);
        if (map == null || map.size() == 0) {
            return false;
        }
        return MethodEventProcessor.eventStarted(info, map, "EJB_HIDE", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
    }


    /**
     * Context, invocation and receiver are all handed to TraceUtils to build the call details for
     * the "EJB_HIDE" event.
     */
    public final static boolean ejbExitJbossPointCutBegin(Object context, Object invocation, Object receiver, String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }
        return MethodEventProcessor.eventStarted(info, TraceUtils.getJbossEjbCallInfo(context, invocation, receiver, info), "EJB_HIDE", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
    }


    /**
     * object is the connection on which a statement is being prepared; its database details are
     * cached first, outside the event, so the metadata queries are not counted in the "JDBC"
     * event's time.
     */
    public final static boolean jdbcPrepareCallPreparedStatmentMethodBegin(Object object, String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }
        updateDBDetails(object);
        return MethodEventProcessor.eventStarted(info, null, "JDBC", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
    }


    /**
     * On exit, the statement object that was returned and the class name are passed to
     * eventEndedWithValue on both paths, and only the failed flag differs between them.
     */
    public final static void jdbcPrepareCallPreparedStatmentMethodEnd(Object object, String CLASS_NAME, String METHOD_NAME, String DESC, String query, boolean began, int opcode) {
        if (began) {
            RequestIdentifier info = MethodEventProcessor.getThreadInfo();
            if (opcode == Opcodes.ATHROW) {
                MethodEventProcessor.eventEndedWithValue(info, true, CommonUtils.currentTimeMillis(), object, CLASS_NAME);
            } else {
                MethodEventProcessor.eventEndedWithValue(info, false, CommonUtils.currentTimeMillis(), object, CLASS_NAME);
            }
        }
    }


    /**
     * Database details are refreshed for commit and rollback but skipped for close; a null method
     * name also skips the refresh.
     */
    public final static boolean jdbcCommitCloseRollbackMethodBegin(Object object, String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }
        if (METHOD_NAME != null && !METHOD_NAME.equals("close")) {
            updateDBDetails(object);
        }
        return MethodEventProcessor.eventStarted(info, null, "JDBC", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
    }


    /**
     * The value cached for this statement object is removed before the pointcut-limit check, so
     * the per-request cache is emptied on close even when no close event is recorded.
     */
    public final static boolean jdbcCloseMethodBegin(Object object, String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null) {
            return false;
        }
        info.removeObjectValue(object);
        if (info.isPointcutLimitReached()) {
            return false;
        }
        return MethodEventProcessor.eventStarted(info, null, "JDBC", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
    }


    /**
     * Clearing the SQL gate for the duration of executeBatch keeps the statement hooks from
     * recording each batched statement on its own; jdbcExecuteBatchMethodEnd sets the gate again.
     */
    public final static boolean jdbcExecuteBatchMethodBegin(Object object, String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }
        sqlBlockLocal.set(null);
        return MethodEventProcessor.eventStarted(info, null, "JDBC", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
    }


    /**
     * A "JDBC" event with no properties; the statement object is not inspected here.
     */
    public final static boolean jdbcStatmentMethodBegin(Object object, String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }
        return MethodEventProcessor.eventStarted(info, null, "JDBC", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
    }


    /**
     * Records a statement's SQL text and target URL as an "SQL" event, with "sqlError" set to "-".
     * It runs only while the SQL gate is armed and disabled, and it has no pointcut-limit check.
     * With no request on this thread, the gate is cleared, so later statement hooks stop at the
     * first check.
     */
    public final static boolean jtdsStatmentMethodBegin(Object statement, String sql, String CLASS_NAME, String METHOD_NAME, String DESC) {
        ServiceFlag status = sqlBlockLocal.get();
        if (status == null || status.isEnabled()) {
            return false;
        }

        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info != null) {
            String jdbcUrl = getJdbcUrl(statement);
            Map map = new HashMap();
            map.put("sqlStmt", sql);
            map.put("jdbcUrl", jdbcUrl);
            map.put("sqlError", "-");
            return MethodEventProcessor.eventStarted(info, map, "SQL", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
        } else
            sqlBlockLocal.set(null);
        return false;


    }

    /**
     * Returns the JDBC URL of the statement's connection, or "-" when the object is not a
     * Statement or the lookup fails. A URL not yet in SharedStore triggers updateDBDetails, which
     * as a side effect leaves the SQL gate in the disabled state.
     */
    private final static String getJdbcUrl(Object statement) {
        String jdbcUrl = "-";
        if (statement instanceof Statement) {
            try {
                final Connection connection = ((Statement) statement).getConnection();
                jdbcUrl = connection.getMetaData().getURL();
                if (!SharedStore.getStore().containsKey(jdbcUrl)) {
                    updateDBDetails(connection);
                }
            } catch (Exception e) {
                Loggers.agentLogger.error("Exception occured while getting JDBC URL from statment Object");
                Loggers.agentLogger.logThrowable("", e);
            }
        }
        return jdbcUrl;
    }


    /**
     * Ends the event with failed = false whatever the opcode, so a statement that throws is still
     * closed as a normal event by this overload.
     */
    public final static void jtdsStatmentMethodEnd(String CLASS_NAME, String METHOD_NAME, String DESC, boolean began, int opcode) {
        if (began) {
            RequestIdentifier info = MethodEventProcessor.getThreadInfo();
            MethodEventProcessor.eventEnded(info, false, CommonUtils.currentTimeMillis());
        }
    }

    /**
     * After ending the batch event, the gate cleared by jdbcExecuteBatchMethodBegin is set again
     * so individual statements can be traced once more.
     */
    public final static void jdbcExecuteBatchMethodEnd(String CLASS_NAME, String METHOD_NAME, String DESC, boolean began, int opcode) {
        if (began) {
            RequestIdentifier info = MethodEventProcessor.getThreadInfo();
            MethodEventProcessor.eventEnded(info, false, CommonUtils.currentTimeMillis());
            setSQLThreadLocal();

        }
    }


    /**
     * This overload passes the statement object to sqlEventEnded and passes true as the second
     * argument for every opcode.
     */
    public final static void jtdsStatmentMethodEnd(Object object, String CLASS_NAME, String METHOD_NAME, String DESC, boolean began, int opcode) {
        if (began) {
            RequestIdentifier info = MethodEventProcessor.getThreadInfo();
            MethodEventProcessor.sqlEventEnded(info, true, CommonUtils.currentTimeMillis(), object);
        }
    }


    /**
     * The SQL text is not an argument here: it is read from the request's per-object cache for
     * this statement, and the value "-" means no query is known, so no event is started. The rest
     * mirrors jtdsStatmentMethodBegin: same gate, same map keys and clearing of the gate when
     * there is no request.
     */
    public final static boolean jtdsCallableOrPreparedStatmentMethodBegin(Object object, String CLASS_NAME, String METHOD_NAME, String DESC) {
        ServiceFlag status = sqlBlockLocal.get();
        if (status == null || status.isEnabled()) {
            return false;
        }
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info != null) {
            String sqlQueruy = info.getObjectValue(object);
            if (sqlQueruy.equals("-")) {
                return false;
            }
            String jdbcUrl = getJdbcUrl(object);
            Map map = new HashMap();
            map.put("sqlStmt", sqlQueruy);
            map.put("jdbcUrl", jdbcUrl);
            map.put("sqlError", "-");
            return MethodEventProcessor.eventStarted(info, map, "SQL", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
        } else {
            sqlBlockLocal.set(null);
            return false;
        }
    }


    /**
     * Ends the event with failed = false regardless of the opcode, like the matching
     * plain-statement end hook.
     */
    public final static void jtdsCallableOrPreparedStatmentMethodEnd(String CLASS_NAME, String METHOD_NAME, String DESC, boolean began, int opcode) {
        if (began) {
            RequestIdentifier info = MethodEventProcessor.getThreadInfo();
            MethodEventProcessor.eventEnded(info, false, CommonUtils.currentTimeMillis());
        }
    }


    /**
     * The statement object is handed to sqlEventEnded with true as the second argument on every
     * exit path.
     */
    public final static void jtdsCallableOrPreparedStatmentMethodEnd(Object object, String CLASS_NAME, String METHOD_NAME, String DESC, boolean began, int opcode) {
        if (began) {
            RequestIdentifier info = MethodEventProcessor.getThreadInfo();
            MethodEventProcessor.sqlEventEnded(info, true, CommonUtils.currentTimeMillis(), object);
        }
    }


    /**
     * The "WEBSERVICE" event's properties come from TraceUtils.getSOAPCallInfo, built from the
     * call object and its argument.
     */
    public final static boolean soapWebServiceMethodBegin(Object object, Object var, String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }
        return MethodEventProcessor.eventStarted(info, TraceUtils.getSOAPCallInfo(object, var), "WEBSERVICE", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
    }


    /**
     * Same "WEBSERVICE" event type as the SOAP hook, but the properties are read from the single
     * call object.
     */
    public final static boolean axisWebServiceMethodBegin(Object object, String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }
        return MethodEventProcessor.eventStarted(info, TraceUtils.getAxisCallInfo(object), "WEBSERVICE", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
    }


    /**
     * An "HTTPErrorStream" event with no properties; the connection object is not inspected.
     */
    public final static boolean httpOtherMethodBegin(Object object, String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }
        return MethodEventProcessor.eventStarted(info, null, "HTTPErrorStream", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
    }


    /**
     * An outbound URL connection is recorded only when TraceUtils yields call details. The event
     * type is "HTTP" when those details contain an "HTTP" key and "HttpConn" otherwise, and a null
     * or empty map starts nothing.
     */
    public final static boolean httpUrlConnMethodBegin(Object object, String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }
        Map map = TraceUtils.getHttpCallInfo(object, info);
        if (map == null || map.isEmpty()) {
            return false;
        }
        String eventType = "HttpConn";
        if (map.containsKey("HTTP")) {
            eventType = "HTTP";
        }
        return MethodEventProcessor.eventStarted(info, map, eventType, CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
    }


    /**
     * A null details map skips the event; an empty map is still recorded as an "HTTP" event.
     */
    public final static boolean apacheHttpRequestMethodBegin(Object var, Object object, String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }
        Map map = TraceUtils.getApacheHttpCallInfo(var, object, info);
        if (map == null) {
            return false;
        }
        return MethodEventProcessor.eventStarted(info, map, "HTTP", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
    }


    /**
     * Uses the same helper as apacheHttpRequestMethodBegin with a null first argument, so the
     * details come from the request object alone.
     */
    public final static boolean apacheHttpUriMethodBegin(Object object, String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }
        Map map = TraceUtils.getApacheHttpCallInfo(null, object, info);
        if (map == null) {
            return false;
        }
        return MethodEventProcessor.eventStarted(info, map, "HTTP", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
    }


    /**
     * Same null-check rule as the other HTTP client hooks, with the details built by
     * getApacheHttpCommonCallInfo.
     */
    public final static boolean apacheCommonHttpMethodBegin(Object object, String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }
        Map map = TraceUtils.getApacheHttpCommonCallInfo(object, info);
        if (map == null) {
            return false;
        }
        return MethodEventProcessor.eventStarted(info, map, "HTTP", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
    }


    /**
     * Starts a "THREAD" event when a Thread's run method begins and the agent is enabled. The
     * thread info is not checked for null here but handed straight to eventStarted, which decides
     * whether an event starts for a thread with no request yet.
     */
    public final static boolean threadRunMethodBegin(Object object, String CLASS_NAME, String METHOD_NAME, String DESC) {
        if (!PropsManager.isEnabled()) {
            return false;
        }
        if (object instanceof java.lang.Thread) {
            return MethodEventProcessor.eventStarted(MethodEventProcessor.getThreadInfo(), null, "THREAD", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
        }
        return false;
    }


    /**
     * A thread's run is closed with rootEventEnded rather than eventEnded, so it is finished like
     * a top-level request, with no request, response or component objects.
     */
    public final static void threadRunMethodEnd(Object object, String CLASS_NAME, String METHOD_NAME, String DESC, boolean began, int opcode) {
        if (!began) {
            return;
        }
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (opcode == Opcodes.ATHROW) {
            MethodEventProcessor.rootEventEnded(info, true, CommonUtils.currentTimeMillis(), null, null, null);
        } else {
            MethodEventProcessor.rootEventEnded(info, false, CommonUtils.currentTimeMillis(), null, null, null);
        }
    }


    /**
     * Starts a "THREAD_INIT" event when the request's thread launches another thread, and stores
     * link data on the request so the child thread can be tied back to it. Threads whose class
     * name starts with "com.eg.jtm", that have no context class loader, that
     * ExcludingClassTransformer skips, or that are started from JDK-internal code are left
     * untraced.
     */
    public static final boolean threadStartMethodBegin(Object object, String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }
        if (!(object instanceof Thread)) {
            return false;
        }
        try {
            Thread t = (Thread) object;
            String className = t.getClass().getName();
            String threadName = t.getName();
            long threadId = t.getId();
            boolean result = !className.startsWith("com.eg.jtm") && t.getContextClassLoader() != null;
            if (result) {
                if (ExcludingClassTransformer.shouldSkipClass(className)) {
                    Loggers.agentLogger.info("Skipping the thread " + threadName + " id :" + threadId);
                    return false;
                }
                try {
                    // Frames 4 to 9 of the current stack are checked, skipping the innermost
                    // frames; if any of them is in "sun.", "com.sun.jndi.ldap." or "java."
                    // (java.lang.Thread itself excepted), the thread is treated as started by
                    // platform code. A stack shorter than ten frames throws, and the empty catch
                    // below lets such a thread be traced.
                    StackTraceElement[] elements = Thread.currentThread().getStackTrace();
                    if (elements != null) {
                        for (int i = 4; i < 10; i++) {
                            String callerClassName = elements[i].getClassName();
                            boolean jdkInternalCaller = (callerClassName.startsWith("sun.") || callerClassName.startsWith("com.sun.jndi.ldap.") || callerClassName.startsWith("java.")) && !callerClassName.equals("java.lang.Thread");
                            if (jdkInternalCaller) {
                                Loggers.agentLogger.debug("Skipping the thread " + threadName + " id :" + threadId + " ThreadGrandParent Class Name :" + callerClassName);
                                return false;
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // A fresh UUID identifies the new thread's work; it is stored in the link data and
                // appended to the event's description as "[ASYNC]-" + guid.
                String guid = UUID.randomUUID().toString();
                String requestGuid = info.getGuid();
                // The request GUID must contain "#~#"; otherwise no event is started. Example:
                // "h1#~#r9" gives threadHierarchy "h1" and rootGuid "r9".
                if (requestGuid.lastIndexOf("#~#") < 0) {
                    return false;
                }
                String threadHierarchy = requestGuid.substring(0, requestGuid.lastIndexOf("#~#"));
                String rootGuid = requestGuid.substring(requestGuid.lastIndexOf("#~#") + 3);
                String urlPattern = info.getUrlPattern();
                if (urlPattern != null && urlPattern.length() > 0) {
                    // The text after the last dot of the current URL pattern is taken as the last
                    // child index and incremented. Example: "r9.A.2" gives index 3 and the new
                    // pattern "r9.A.3". A non-numeric suffix throws NumberFormatException, which
                    // is logged, no link data is set, and the event still starts.
                    String lastChildIndex = urlPattern.substring(urlPattern.lastIndexOf(".") + 1);
                    try {

                        int index = Integer.parseInt(lastChildIndex) + 1;
                        info.setUrlPatternData(rootGuid + ".A." + index, threadId, guid, threadHierarchy);
                    } catch (Exception e) {
                        Loggers.agentLogger.logThrowable("[threadStartMethodBegin] Exception Occured ", e);
                    }
                } else {
                    // With no URL pattern yet, the first child thread is numbered 1, for example
                    // "r9.A.1".
                    if (rootGuid != null) {
                        info.setUrlPatternData(rootGuid + ".A.1", threadId, guid, threadHierarchy);
                    }
                }
                // The description gets the thread's name and id plus the async GUID appended, for
                // example DESC + "[#worker-12#] [ASYNC]-<guid>".
                return MethodEventProcessor.eventStarted(info, null, "THREAD_INIT", CLASS_NAME, METHOD_NAME, DESC + "[#" + threadName + "-" + threadId + "#] " + "[ASYNC]-" + guid, CommonUtils.currentTimeMillis(), null);
            } else {
                Loggers.agentLogger.info("Skipping the thread " + threadName + " id :" + threadId);
                return false;
            }
        } catch (Exception e) {
            Loggers.agentLogger.logThrowable("Exception in threadStartMethodBegin", e);
            return false;
        }
    }


    /**
     * Builds a "JMS" event for a put or get on a message queue, reading the names through
     * reflection with the object's own class loader. The queue name comes from getName (trimmed),
     * and the queue manager name from getConnectionReference followed by getName. Any reflection
     * failure returns false, so no event is started.
     */
    public static final boolean ibmMQMethodBegin(Object object, String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }

        String provider = "IBM WebSphere MQ";
        String queueName = "-";
        String dest_name = "-";


        HashMap map = new HashMap();
        ClassLoader loader = object.getClass().getClassLoader();
        Object[] params = new Object[0];
        Class clazz = null;

        try {
            clazz = loader.loadClass("com.ibm.mq.MQDestination");
            java.lang.reflect.Method method = clazz.getMethod("getName");
            method.setAccessible(true);
            Object result = method.invoke(object, params);

            if (result != null) {
                queueName = result.toString().trim();
            }
            method = clazz.getMethod("getConnectionReference");
            method.setAccessible(true);
            result = method.invoke(object, params);

            clazz = loader.loadClass("com.ibm.mq.MQQueueManager");
            method = clazz.getMethod("getName");
            method.setAccessible(true);
            result = method.invoke(result, params);
            Class objClass = object.getClass();
            Class classQueue = loader.loadClass(("com.ibm.mq.MQQueue"));
            Class classTopic = loader.loadClass(("com.ibm.mq.MQTopic"));

            if (objClass.isAssignableFrom(classQueue)) {
                dest_name = "queue://" + result + "/" + queueName;
            } else if (objClass.isAssignableFrom(classTopic)) {
                dest_name = "topic://" + result + "/" + queueName;
            }
            map.put("JMS-QUEUE", dest_name);
            // A "get" call is a consumer, and every other intercepted method is treated as a
            // producer.
            if (METHOD_NAME.equals("get")) {
                map.put("TYPE", "CONSUMER");
            } else {
                map.put("TYPE", "PRODUCER");
            }
            map.put("JMS-PROVIDER", provider);
        } catch (Exception e) {
            return false;
        }
        return MethodEventProcessor.eventStarted(info, map, "JMS", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
    }


    public static final boolean ibmMQDistributionMethodBegin(Object object, String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }

        String provider = "IBM WebSphere MQ";
        String dest_name = "-";


        HashMap map = new HashMap();
        ClassLoader loader = object.getClass().getClassLoader();
        Object[] params = new Object[0];
        Class clazz = null;

        try {
            String queueName = "*";
            clazz = loader.loadClass("com.ibm.mq.MQDestination");
            java.lang.reflect.Method method = clazz.getMethod("getConnectionReference");
            method.setAccessible(true);
            Object result = method.invoke(object, params);

            clazz = loader.loadClass("com.ibm.mq.MQQueueManager");
            method = clazz.getMethod("getName");
            method.setAccessible(true);
            result = method.invoke(result, params);
            dest_name = "queue://" + result + "/" + queueName;
            map.put("JMS-QUEUE", dest_name);
            map.put("TYPE", "PRODUCER");
            map.put("JMS-PROVIDER", provider);
        } catch (Exception e) {
            return false;
        }
        return MethodEventProcessor.eventStarted(info, map, "JMS", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
    }


    /**
     * Reads the provider name through getMetaData().getJMSProviderName(), both standard javax.jms
     * calls, by reflection so no compile-time JMS dependency is needed. A null object, a null
     * result or any failure yields "-".
     */
    private static final String getJMSProvider(Object object) {
        Class clazz = null;
        String provider = "-";
        Object result = null;
        if (object != null) {
            Class cls = object.getClass();
            Object[] params = new Object[0];
            try {
                java.lang.reflect.Method method = cls.getMethod("getMetaData");
                method.setAccessible(true);
                Object connmetaData = method.invoke(object, params);
                method = connmetaData.getClass().getMethod("getJMSProviderName");
                method.setAccessible(true);
                result = method.invoke(connmetaData, params);
                if (result != null) {
                    provider = result.toString();
                }
            } catch (Exception e) {

            }
        }
        return provider;
    }

    /**
     * Opens no event; it returns true only when the thread has a request, so that the paired
     * create-time end hooks receive began = true and run.
     */
    public static boolean jmsMethodBegin() {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info != null) {
            return true;
        }
        return false;

    }


    /**
     * This caches the provider name against the created session object. Later
     * create-producer/consumer hooks read it from there. It is skipped on ATHROW, when began is
     * false, or when either object is null.
     */
    public static final void jmsConnectionMethodEnd(final Object session, final Object conn, String className, String methodName, String desc, final boolean began, final int opcode) {

        // Skipped on opcode ATHROW, when began is false, or when either object is null.
        if (!began || opcode == Opcodes.ATHROW) {
            return;
        }
        if (conn == null || session == null) {
            return;
        }
        // The provider name is cached under the session object so that the later producer or
        // consumer creation hooks can find it when given that object as conn.
        String jmsProvider = getJMSProvider(conn);
        RequestIdentifier tInfo = MethodEventProcessor.getThreadInfo();
        if (tInfo != null) {
            tInfo.putObjectString(session, jmsProvider);
        }
    }

    /**
     * Once a producer has been created, its destination name, type and the provider name cached
     * under conn are stored as a three-element array keyed by the producer. jmsProducerMethodBegin
     * reads that array back when a message is sent. The destination may be null here, in which
     * case the name is "-".
     */
    public static final void jmsCreateProducerMethodEnd(final Object producer, final Object conn, final Object destination, String className, String methodName, String desc, final boolean began, final int opcode) {
        if (!began || opcode == Opcodes.ATHROW) {
            return;
        }
        if (conn == null || producer == null) {
            return;
        }
        RequestIdentifier tInfo = MethodEventProcessor.getThreadInfo();
        if (tInfo == null) {
            return;
        }
        // The name cached earlier for conn may be null when no provider was recorded for it; it is
        // stored as is in the array's third slot.
        String name = tInfo.getObjectString(conn);
        String[] strings = getJMSData(producer, destination, name, true);
        tInfo.putObjectStrings(producer, strings);
    }


    /**
     * Records a send as a "JMS" event using the array cached at producer creation: index 0 is the
     * destination, 1 the type and 2 the provider. A producer with no cached array is still
     * recorded, with "-" for all three values.
     */
    public static final boolean jmsProducerMethodBegin(Object object, String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }
        boolean flag = false;
        String provider = "-";
        String queueName = "-";
        String queueType = "-";
        try {
            String[] strings = info.getObjectStrings(object);
            if (strings != null) {
                queueName = strings[0];
                queueType = strings[1];
                provider = strings[2];
            }
            flag = true;
        } catch (Exception e) {
            Loggers.agentLogger.logThrowable("EXCEPTION - [jmsProducerMethodBegin]", e);
        }
        if (!flag) {
            return false;
        }
        HashMap map = new HashMap();
        map.put("JMS-PROVIDER", provider);
        map.put("JMS-QUEUE", queueName);
        map.put("TYPE", queueType);

        return MethodEventProcessor.eventStarted(info, map, "JMS", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
    }


    /**
     * Caches destination, type and provider for a created sender or receiver. createSender counts
     * as the producing side and any other method name as the consuming side. Unlike the producer
     * hook, a null destination stops the hook here.
     */
    public static final void jmsCreateSenderOrCreateReceiverMethodEnd(final Object createdObject, final Object conn, final Object destination, String className, String methodName, String desc, final boolean began, final int opcode) {
        if (!began || opcode == Opcodes.ATHROW) {
            return;
        }
        if (conn == null || destination == null || createdObject == null) {
            return;
        }
        String[] strings = null;
        RequestIdentifier tInfo = MethodEventProcessor.getThreadInfo();
        String name = null;
        if (tInfo != null) {
            name = tInfo.getObjectString(conn);
            if (methodName.equals("createSender")) {
                strings = getJMSData(createdObject, destination, name, true);
            } else {
                strings = getJMSData(createdObject, destination, name, false);
            }
            tInfo.putObjectStrings(createdObject, strings);
        }

    }

    /**
     * Same caching as for senders and receivers: createPublisher is the producing side and every
     * other method name the consuming side, which getJMSData turns into PUBLISHER or SUBSCRIBER
     * for topics.
     */
    public static final void jmsCreateSubscriberOrPublisherMethodEnd(final Object createdObject, final Object conn, final Object destination, String className, String methodName, String desc, final boolean began, final int opcode) {
        if (!began || opcode == Opcodes.ATHROW) {
            return;
        }
        if (conn == null || destination == null || createdObject == null) {
            return;
        }
        String[] strings = null;
        RequestIdentifier tInfo = MethodEventProcessor.getThreadInfo();
        String name = null;
        if (tInfo != null) {
            name = tInfo.getObjectString(conn);
            if (methodName.equals("createPublisher")) {
                strings = getJMSData(createdObject, destination, name, true);
            } else {
                strings = getJMSData(createdObject, destination, name, false);
            }
            tInfo.putObjectStrings(createdObject, strings);
        }

    }


    /**
     * Caches consumer-side JMS data under the consumer object for jmsConsumerMethodBegin. A null
     * destination, connection or consumer skips the caching, as does a missing request.
     */
    public static final void jmsCreateConsumerMethodEnd(final Object consumer, final Object conn, final Object destination, String className, String methodName, String desc, final boolean began, final int opcode) {
        if (!began || opcode == Opcodes.ATHROW) {
            return;
        }
        if (conn == null || consumer == null || destination == null) {
            return;
        }
        RequestIdentifier tInfo = MethodEventProcessor.getThreadInfo();
        if (tInfo == null) {
            return;
        }
        String name = tInfo.getObjectString(conn);
        String[] strings = getJMSData(consumer, destination, name, false);
        tInfo.putObjectStrings(consumer, strings);
    }


    /**
     * Returns {destination text, role, connection name}. The javax.jms types are loaded through
     * the created object's class loader, so the application's own JMS classes are used. Queues
     * give PRODUCER or CONSUMER, topics PUBLISHER or SUBSCRIBER, and anything else "-". Temporary
     * destinations are named "TEMP-QUEUE" or "TEMP-TOPIC" instead of their text. Example: a queue
     * whose text is "Q1" with producerFlag true and name "P1" gives {"Q1", "PRODUCER", "P1"}.
     */
    private static final String[] getJMSData(final Object createdObject, final Object destination, final String connName, boolean producerFlag) {
        ClassLoader loader = createdObject.getClass().getClassLoader();
        Object[] params = new Object[0];
        String type = "-";
        String queueName = destination == null ? "-" : destination.toString();
        Object result = null;
        Class clazz = null;
        try {
            clazz = loader.loadClass(("javax.jms.Queue"));
            if (clazz.isInstance(destination)) {
                if (producerFlag) {
                    type = "PRODUCER";
                } else {
                    type = "CONSUMER";
                }
                clazz = loader.loadClass(("javax.jms.TemporaryQueue"));
                if (clazz.isInstance(destination)) {
                    queueName = "TEMP-QUEUE";
                }
            } else {
                clazz = loader.loadClass(("javax.jms.Topic"));
                if (clazz.isInstance(destination)) {
                    if (producerFlag) {
                        type = "PUBLISHER";
                    } else {
                        type = "SUBSCRIBER";
                    }
                    clazz = loader.loadClass(("javax.jms.TemporaryTopic"));
                    if (clazz.isInstance(destination)) {
                        queueName = "TEMP-TOPIC";
                    }

                }
            }
        } catch (Throwable e) {
        }
        return new String[]{queueName, type, connName};
    }


    /**
     * Mirrors jmsProducerMethodBegin for receives: the cached array supplies destination, type and
     * provider, with "-" when nothing was cached.
     */
    public static final boolean jmsConsumerMethodBegin(Object object, String CLASS_NAME, String METHOD_NAME, String DESC) {
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null || info.isPointcutLimitReached()) {
            return false;
        }
        boolean flag = false;
        String provider = "-";
        String queueName = "-";
        String queueType = "-";
        try {
            String[] strings = info.getObjectStrings(object);
            if (strings != null) {
                queueName = strings[0];
                queueType = strings[1];
                provider = strings[2];
            }
            flag = true;
        } catch (Exception e) {
            Loggers.agentLogger.logThrowable("EXCEPTION - [jmsConsumerMethodBegin]", e);
        }
        if (!flag) {
            return false;
        }
        HashMap map = new HashMap();
        map.put("JMS-PROVIDER", provider);
        map.put("JMS-QUEUE", queueName);
        map.put("TYPE", queueType);
        return MethodEventProcessor.eventStarted(info, map, "JMS", CLASS_NAME, METHOD_NAME, DESC, CommonUtils.currentTimeMillis(), null);
    }


    /**
     * Drops the single provider string cached for this object when a JMS resource is closed; a
     * null object or a missing request does nothing.
     */
    public static final void jmsCloseMethod(Object obj) {
        if (obj == null) {
            return;
        }
        RequestIdentifier tInfo = MethodEventProcessor.getThreadInfo();
        if (tInfo != null) {
            tInfo.removeObjectString(obj);
        }
    }

    /**
     * Records a remote function call through the connector client as an event of type "SAP JCO",
     * with eleven connection properties read by reflection from the client class loaded through
     * the object's loader. The lookups are all-or-nothing: a missing getter or any failure returns
     * false and no event starts. A null getter result leaves that property as "-", and a null
     * function name is recorded as "-".
     */
    public static final boolean sapConnectMethodBegin(Object sapObj, String fName, String className, String methodName, String desc) {
        RequestIdentifier tInfo = MethodEventProcessor.getThreadInfo();
        if (tInfo == null || tInfo.isPointcutLimitReached()) {
            return false;
        }
        String ASHost = "-";
        String Client = "-";
        String GWHost = "-";
        String GWServ = "-";
        String MSHost = "-";
        String Group = "-";
        String SystemID = "-";
        String SystemNumber = "-";
        String TPName = "-";
        String User = "-";
        String URL = "-";
        ClassLoader sapLoader = sapObj.getClass().getClassLoader();
        Object[] jcoParams = new Object[0];
        Object jcoResult = null;
        Class sapcls = null;
        Map map = new HashMap();
        try {
            sapcls = sapLoader.loadClass("com.sap.mw.jco.JCO$Client");
            Loggers.debugLogger.debug(" JCO Class loaded successfully :" + sapcls);

            java.lang.reflect.Method jcoASHost_method = sapcls.getMethod("getASHost");
            jcoASHost_method.setAccessible(true);
            jcoResult = jcoASHost_method.invoke(sapObj, jcoParams);
            Loggers.debugLogger.info(" [JCO] - jcoASHost" + jcoResult);
            if (jcoResult != null) {
                ASHost = jcoResult.toString();
            }

            java.lang.reflect.Method jcoClient_method = sapcls.getMethod("getClient");
            jcoClient_method.setAccessible(true);
            jcoResult = jcoClient_method.invoke(sapObj, jcoParams);
            Loggers.debugLogger.info(" [JCO] - jcoClient" + jcoResult);
            if (jcoResult != null) {
                Client = jcoResult.toString();
            }

            java.lang.reflect.Method jcoGWHost_method = sapcls.getMethod("getGWHost");
            jcoGWHost_method.setAccessible(true);
            jcoResult = jcoGWHost_method.invoke(sapObj, jcoParams);
            Loggers.debugLogger.info(" [JCO] - jcoGWHost" + jcoResult);
            if (jcoResult != null) {
                GWHost = jcoResult.toString();
            }

            java.lang.reflect.Method jcoGWServ_method = sapcls.getMethod("getGWServ");
            jcoGWServ_method.setAccessible(true);
            jcoResult = jcoGWServ_method.invoke(sapObj, jcoParams);
            Loggers.debugLogger.info(" [JCO] - jcoGWServ" + jcoResult);
            if (jcoResult != null) {
                GWServ = jcoResult.toString();
            }

            java.lang.reflect.Method jcoMSHost_method = sapcls.getMethod("getMSHost");
            jcoMSHost_method.setAccessible(true);
            jcoResult = jcoMSHost_method.invoke(sapObj, jcoParams);
            Loggers.debugLogger.info(" [JCO] - jcoMSHost" + jcoResult);
            if (jcoResult != null) {
                MSHost = jcoResult.toString();
            }

            java.lang.reflect.Method jcoGroup_method = sapcls.getMethod("getGroup");
            jcoGroup_method.setAccessible(true);
            jcoResult = jcoGroup_method.invoke(sapObj, jcoParams);
            Loggers.debugLogger.info(" [JCO] - jcoGroup" + jcoResult);
            if (jcoResult != null) {
                Group = jcoResult.toString();
            }

            java.lang.reflect.Method jcoSystemID_method = sapcls.getMethod("getSystemID");
            jcoSystemID_method.setAccessible(true);
            jcoResult = jcoSystemID_method.invoke(sapObj, jcoParams);
            Loggers.debugLogger.info(" [JCO] - jcoSystemId" + jcoResult);
            if (jcoResult != null) {
                SystemID = jcoResult.toString();
            }

            java.lang.reflect.Method jcoSystemNumber_method = sapcls.getMethod("getSystemNumber");
            jcoSystemNumber_method.setAccessible(true);
            jcoResult = jcoSystemNumber_method.invoke(sapObj, jcoParams);
            Loggers.debugLogger.info(" [JCO] - jcoSystemNumber" + jcoResult);
            if (jcoResult != null) {
                SystemNumber = jcoResult.toString();
            }

            java.lang.reflect.Method jcoTPName_method = sapcls.getMethod("getTPName");
            jcoTPName_method.setAccessible(true);
            jcoResult = jcoTPName_method.invoke(sapObj, jcoParams);
            Loggers.debugLogger.info(" [JCO] - jcoTPName" + jcoResult);
            if (jcoResult != null) {
                TPName = jcoResult.toString();
            }

            java.lang.reflect.Method jcoURL_method = sapcls.getMethod("getURL");
            jcoURL_method.setAccessible(true);
            jcoResult = jcoURL_method.invoke(sapObj, jcoParams);
            Loggers.debugLogger.info(" [JCO] - jcoURL" + jcoResult);
            if (jcoResult != null) {
                URL = jcoResult.toString();
            }

            java.lang.reflect.Method jcoUser_method = sapcls.getMethod("getUser");
            jcoUser_method.setAccessible(true);
            jcoResult = jcoUser_method.invoke(sapObj, jcoParams);
            Loggers.debugLogger.info(" [JCO] - jcoUser" + jcoResult);
            if (jcoResult != null) {
                User = jcoResult.toString();
            }

        } catch (Throwable e) {
            Loggers.debugLogger.logThrowable("EXCEPTION - [sapConnectMethodBegin]", e);
            return false;
        }
        if (fName == null) fName = "-";
        map.put("ASHost", ASHost);
        map.put("CLIENT", Client);
        map.put("GWHost", GWHost);
        map.put("GWServ", GWServ);
        map.put("MSHost", MSHost);
        map.put("Group", Group);
        map.put("SystemID", SystemID);
        map.put("SystemNo", SystemNumber);
        map.put("TPName", TPName);
        map.put("User", User);
        map.put("URL", URL);
        map.put("JCOFunction", fName);
        return MethodEventProcessor.eventStarted(tInfo, map, "SAP JCO", className, methodName, desc, CommonUtils.currentTimeMillis(), null);
    }


    /**
     * Handles an exception seen in a POJO method, and only when began is true and the object is a
     * Throwable. Exceptions on the included list are recorded as full exception events through
     * recordSQLException. Any other throwable is mapped to the request's current method the first
     * time a frame reports it, so later reports of the same object, for example as it propagates
     * out through callers, leave that mapping alone.
     */
    public final static void recordPOJOException(Object object, String CLASS_NAME, String METHOD_NAME, String DESC, boolean began) {
        if (!began) {
            return;
        }
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null) {
            return;
        }
        if (!(object instanceof Throwable)) {
            return;
        }
        Throwable throwable = (Throwable) object;
        if (PropsManager.isIncludedException(object.getClass().getName())) {
            recordSQLException(throwable, CLASS_NAME, METHOD_NAME, DESC, began);
        } else if (isFirstPOJOThrown(throwable, info)) {
            MethodInfo mInfo = info.getCurrentMinfo();
            if (mInfo == null) {
                return;
            }
            registerPOJOException(throwable, mInfo, info);
        }
    }


    /**
     * Ignored exceptions are dropped unless they are also on the included list. Frames that are
     * not start components go through the POJO path, which runs only when began is true.
     */
    public final static void recordEntryPointException(Object object, String CLASS_NAME, String METHOD_NAME, String DESC, boolean began) {

        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null) {
            return;
        }
        // An exception that is ignored and not also included is dropped before any other work, so
        // the included list always overrides the ignored list.
        if (PropsManager.isIgnoredException(object.getClass().getName()) && !PropsManager.isIncludedException(object.getClass().getName())) {
            return;
        }
        MethodInfo mInfo = info.getCurrentMinfo();

        if (!mInfo.isStartComponent()) {
            recordPOJOException(object, CLASS_NAME, METHOD_NAME, DESC, began);
            return;
        }
        if (!(object instanceof Throwable)) {
            return;
        }
        Throwable throwable = (Throwable) object;
        if (isFirstEntryAndSqlThrown(throwable, info)) {
            MethodInfo thisPojo = null;
            // The cause is used when there is one, because the POJO mapping was made for the inner
            // exception. For example, a wrapper thrown by the start component around a SQL error
            // is matched through that SQL error; without a cause the throwable itself is used.
            Throwable t = throwable.getCause();
            if (t == null) {
                t = throwable;
            }
            thisPojo = info.getObjectMethod(t);
            Map map = new HashMap();
            // When the cause was first seen in a POJO node, that existing node is turned into the
            // exception record: its type becomes "EXCEPTION", its properties hold the formatted
            // stack trace, and the root URL is flagged as an error. Otherwise a new exception
            // event is recorded under the start component.
            if (thisPojo != null && thisPojo.getType().equals("POJO")) {

                map.put("EXCEPTION", TraceUtils.formatStackTrace(t, PropsManager.getMaxExceptionLines()));
                thisPojo.setType("EXCEPTION");
                thisPojo.setProperties(map);
                long eTime = thisPojo.getExecutionTime();

                info.getRootMethodInfo().setErrorURL(true);
                // Nodes whose execution time is at or below the method cutoff are reattached
                // under this start component. This happens only when they are not already its
                // child: a direct child is added once, and any other node is detached from its
                // children, has its time set again, and is moved here, after which its mapping is
                // dropped.
                if (eTime <= PatternRegistry.getMethodCutoff() && !mInfo.equals(thisPojo)) {
                    MethodInfo parent_pojo = thisPojo.getParent();
                    if (parent_pojo != null && mInfo.equals(parent_pojo)) {
                        if (!mInfo.getChildMinfos().contains(thisPojo.getId())) {
                            mInfo.addToChildInfo(info.getMethodInfos(), thisPojo);
                        }
                    } else {
                        thisPojo.clearAllChildInfos(info.getMethodInfos());
                        thisPojo.setExecutionTime();
                        mInfo.addToChildInfo(info.getMethodInfos(), thisPojo);
                        info.removeObjectMethod(t);
                    }
                }
            } else {
                recordEntryandSqlException(throwable, CLASS_NAME, METHOD_NAME, DESC, info);
            }
        }
    }


    /**
     * Records an exception only once per throwable for the request, and only when it is not
     * ignored (or is explicitly included) and began is true.
     */
    public final static void recordSQLException(Object object, String CLASS_NAME, String METHOD_NAME, String DESC, boolean began) {
        if (!began) {
            return;
        }
        RequestIdentifier info = MethodEventProcessor.getThreadInfo();
        if (info == null) {
            return;
        }
        if (PropsManager.isIgnoredException(object.getClass().getName()) && !PropsManager.isIncludedException(object.getClass().getName())) {
            return;
        }
        if (!(object instanceof Throwable)) {
            return;
        }
        Throwable throwable = (Throwable) object;
        // The count map is separate from the POJO mapping, so a throwable already mapped by
        // recordPOJOException can still produce one exception event here.
        if (isFirstEntryAndSqlThrown(throwable, info)) {
            MethodInfo mInfo = info.getCurrentMinfo();
            MethodInfo minfo = info.getRootMethodInfo();
            recordEntryandSqlException(throwable, CLASS_NAME, METHOD_NAME, DESC, info);
        }
    }

    /**
     * Marks the throwable as recorded before trying to start the event, so it is never recorded
     * again even if eventStarted declines. The event is opened and closed at the same timestamp,
     * giving a zero-length "EXCEPTION" node that carries the stack trace. The root URL is flagged
     * as an error only when that event actually starts.
     */
    private static void recordEntryandSqlException(Throwable throwable, String CLASS_NAME, String METHOD_NAME, String DESC, RequestIdentifier info) {
        if (info != null && !info.isPointcutLimitReached()) {
            registerEntryAndSqlException(throwable, info);
            Map map = new HashMap();
            map.put("EXCEPTION", TraceUtils.formatStackTrace(throwable, PropsManager.getMaxExceptionLines()));
            long sTime = CommonUtils.currentTimeMillis();
            if (MethodEventProcessor.eventStarted(info, map, "EXCEPTION", CLASS_NAME, METHOD_NAME, DESC, sTime, null)) {
                MethodEventProcessor.eventEnded(info, false, sTime);
                info.getRootMethodInfo().setErrorURL(true);
            }
        }
    }

    /**
     * True while this object has no method mapped in the request's per-object method cache, that
     * is until registerPOJOException has been called for it.
     */
    private static boolean isFirstPOJOThrown(Object object, RequestIdentifier info) {
        MethodInfo value = info.getObjectMethod(object);
        if (value == null) {
            return true;
        }
        return false;
    }


    /**
     * Maps the throwable to the method node where it was first seen; recordEntryPointException
     * later reads this mapping to convert that node into an exception record.
     */
    private static void registerPOJOException(Object object, MethodInfo mInfo, RequestIdentifier info) {
        info.putObjectMethod(object, mInfo);
    }


    /**
     * True while the request has no count stored for this object; registerEntryAndSqlException
     * stores one, so each throwable passes this test at most once per request.
     */
    private static boolean isFirstEntryAndSqlThrown(Object object, RequestIdentifier info) {
        Integer value = (Integer) info.getObjectCount(object);
        if (value == null) {
            return true;
        }
        return false;
    }


    /**
     * Marks the throwable in the request's per-object count map so isFirstEntryAndSqlThrown
     * returns false for it from then on.
     */
    private static void registerEntryAndSqlException(Object object, RequestIdentifier info) {
        info.setObjectCount(object);

    }


}
