/*
 * Decides, for each class the JVM loads or retransforms, whether to pass its bytes to
 * InstrumentationHelper and under which call-type label. The first constructor registers the
 * transformer, fills the static filter lists from exclude.props, and then retransforms a few JDK
 * classes that were loaded before the agent. transform passes back unchanged any class with no
 * name, any interface, any bytes ASM cannot parse and, when filtering is on, any class matched by
 * the exclude or lazy lists. Classes under java/, sun/net/www/ and org/apache/commons/ are
 * instrumented only on an exact map hit. Other classes are labelled by walking their superclasses
 * and interfaces, which are read through the defining loader. The filter lists are static, so
 * every instance and the static helpers such as shouldSkipClass share them.
 */
package com.eg.agent;

import com.eg.agent.measure.IcMeasureRegistry;
import com.eg.methodtrace.BtmLog;
import com.eg.methodtrace.PropsManager;
import com.eg.jtm.learning.CallEntry;
import com.eg.jtm.learning.CallGroup;
import com.eg.org.objectweb.asm.ClassReader;
import com.eg.org.objectweb.asm.Opcodes;
import com.eg.org.objectweb.asm.util.CheckClassAdapter;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

public class ExcludingClassTransformer implements ClassFileTransformer {

    /**
     * Set only from the filterEnabled argument. When false, none of the exclude, pattern or lazy
     * lists are consulted in transform.
     */
    private boolean filterEnabled = false;

    /**
     * Set to true only by the first constructor, when the runtime is below JRE 6. transform then
     * returns classes defined by the bootstrap loader (loader == null) untouched.
     */
    private boolean skipNullLoader = false;

    /**
     * Exact internal class names, such as com/acme/Foo, from exclude.class. A hit excludes the
     * class unless an include package or include class rescues it.
     */
    private static ArrayList<String> excludeClassList = null;
    private static ArrayList<String> excludePackageList = null;
    private static ArrayList<String> excludePojoList = null;
    private static ArrayList<String> excludePatternList = null;
    /**
     * Entries from lazy.retransform.packages in four shapes (/x/, /Suffix, prefix/, exact),
     * matched by isLazyRetransform. transform skips these classes, and LazyRetransformThread
     * receives the same list.
     */
    private static ArrayList<String> lazyRetransformList = null;
    private static ArrayList<String> includePackageList = null;
    private static ArrayList<String> includeClassList = null;
    private static final String THREAD_CLASS_NAME = "java/lang/Thread";

    /**
     * Raw map whose values are CallGroup, read by getClassMetadata. Within this class it is only
     * ever assigned null.
     */
    private static HashMap classInfoMap = null;

    /**
     * Keys are dotted binary names as returned by Class.getName(), not internal slash names. The
     * constructor compares them against already-loaded classes.
     */
    private static final HashMap<String, String> retransformClassNames = new HashMap<String, String>();

    /**
     * Internal class name to call-type label. transform uses it for exact lookups on JDK-namespace
     * classes, and resolveCallType uses it for the class itself and for each of its ancestors.
     */
    private static final HashMap<String, String> callTypeByClass = new HashMap<String, String>();

    static {
        // Creates empty lists before any instance exists. A transform call that arrives before
        // loadExcludeLists runs then iterates empty lists instead of null.
        try {
            excludeClassList = new ArrayList<String>();
            excludePackageList = new ArrayList<String>();
            excludePojoList = new ArrayList<String>();
            excludePatternList = new ArrayList<String>();
            lazyRetransformList = new ArrayList<String>();
            includePackageList = new ArrayList<String>();
            includeClassList = new ArrayList<String>();

            classInfoMap = null;

            callTypeByClass.put("java/net/HttpURLConnection", "HTTP");
            callTypeByClass.put("com/sun/net/ssl/internal/www/protocol/https/HttpsURLConnectionOldImpl", "HTTP");
            callTypeByClass.put("java/net/URLConnection", "HTTP");
            callTypeByClass.put("sun/net/www/protocol/http/HttpURLConnection", "HTTP");
            callTypeByClass.put("org/apache/commons/httpclient/HttpMethodDirector", "HTTP");
            callTypeByClass.put("org/apache/http/impl/client/CloseableHttpClient", "HTTP");
            callTypeByClass.put("sun/net/www/protocol/https/AbstractDelegateHttpsURLConnection", "HTTP");
            callTypeByClass.put("org/apache/struts/action/ActionServlet", "STRUTS");
            callTypeByClass.put("org/apache/struts2/dispatcher/FilterDispatcher", "STRUTS2");
            callTypeByClass.put("org/apache/struts2/dispatcher/ng/filter/StrutsPrepareAndExecuteFilter", "STRUTS2");
            callTypeByClass.put("org/apache/struts2/dispatcher/ng/filter/StrutsPrepareFilter", "STRUTS2");
            callTypeByClass.put("org/apache/struts2/dispatcher/ng/filter/StrutsExecuteFilter", "STRUTS2");
            callTypeByClass.put("org/apache/struts2/dispatcher/ActionContextCleanUp", "STRUTS2");
            callTypeByClass.put("org/springframework/web/servlet/DispatcherServlet", "SpringDispatcher");
            callTypeByClass.put("org/apache/jasper/runtime/HttpJspBase", "JSP");
            callTypeByClass.put("com/caucho/jsp/JavaPage", "JSP");
            callTypeByClass.put("org/jboss/portal/core/servlet/jsp/PortalJsp", "JSP");
            callTypeByClass.put("com/bea/portlet/jsp/PortletJspBase", "JSP");
            callTypeByClass.put("com/ibm/ws/jsp/runtime/HttpJspBase", "JSP");
            callTypeByClass.put("com/ibm/ws/webcontainer/jsp/runtime/HttpJspBase", "JSP");
            callTypeByClass.put("weblogic/servlet/jsp/JspBase", "JSP");
            callTypeByClass.put("javax/faces/webapp/FacesServlet", "JSF");
            callTypeByClass.put("javax/faces/lifecycle/Lifecycle", "JSF");
            callTypeByClass.put("com/sap/mw/jco/JCO$Client", "SAP JCO");
            callTypeByClass.put("javax/xml/soap/SOAPConnection", "WEBSERVICE");
            callTypeByClass.put(THREAD_CLASS_NAME, "THREAD");
            callTypeByClass.put("javax/servlet/http/HttpServlet", "HTTPSERVLET");
            callTypeByClass.put("javax/servlet/GenericServlet", "GENERICSERVLET");
            callTypeByClass.put("java/lang/Object", "Others");
            callTypeByClass.put("javax/mail/Transport", "EMAIL");
            callTypeByClass.put("java/lang/Runtime", "RUNTIME");
            callTypeByClass.put("java/lang/ProcessBuilder", "RUNTIME");
            callTypeByClass.put("java/lang/ProcessImpl", "WAITFOR");
            callTypeByClass.put("sun/rmi/transport/StreamRemoteCall", "RMI");
            callTypeByClass.put("com/sun/jndi/ldap/LdapClient", "LDAP");
            callTypeByClass.put("com/sun/jndi/ldap/LdapClientFactory", "LDAP");
            callTypeByClass.put("javax/naming/directory/InitialDirContext", "LDAP");
            callTypeByClass.put("com/sun/jndi/ldap/LdapNamingEnumeration", "LDAP");
            callTypeByClass.put("weblogic/rmi/internal/BasicRemoteRef", "EJB_HIDE");
            callTypeByClass.put("weblogic/rmi/cluster/ClusterableRemoteRef", "EJB_HIDE");
            callTypeByClass.put("com/ibm/ws/wlm/client/WLMClientRequestInterceptor", "EJB_HIDE");
            callTypeByClass.put("org/jboss/ejb/client/remoting/RemotingConnectionEJBReceiver", "EJB_HIDE");
            callTypeByClass.put("javax/rmi/CORBA/Stub", "EJB");
            callTypeByClass.put("org/omg/CORBA_2_3/portable/ObjectImpl", "EJB");
            callTypeByClass.put("weblogic/rmi/internal/Stub", "EJB");

            // already loaded classes that are retransformed at startup
            retransformClassNames.put("java.net.URLConnection", "HTTP");
            // Only these classes are swept in the constructor. Any other JDK class already loaded
            // at startup is never passed through transform unless something else retransforms it.
            retransformClassNames.put("java.lang.Thread", "THREAD");
            retransformClassNames.put("java.lang.Runtime", "RUNTIME");
        } catch (AgentStateException as) {
        }
    }

    /**
     * Registration happens before loadExcludeLists. Classes loaded in between are therefore
     * filtered against the empty lists from the static block.
     */
    public ExcludingClassTransformer(Instrumentation inst, boolean jre6OrAbove, boolean filterEnabled) {
        boolean retransformClassesSupported = false;
        this.filterEnabled = filterEnabled;
        // The boolean passed to addTransformer registers this transformer as retransform-capable.
        // Without it, the later retransformClasses calls would not route bytes through transform.
        if (jre6OrAbove) { retransformClassesSupported = inst.isRetransformClassesSupported();
            BtmLog.logger.info("isRetransformClassesSupported ? :" + retransformClassesSupported
                    + ". Is JRE 6 or above? :" + jre6OrAbove);
            try { inst.addTransformer(this, retransformClassesSupported);
            } catch (Exception ex) { BtmLog.logger.error("Exception occured while doing Instrumentation.addTransformer(ClassFileTransformer,boolean)");
                BtmLog.logger.exception("", ex);
            }
        } else { skipNullLoader = true;
            try { inst.addTransformer(this);
            } catch (Exception ex) { BtmLog.logger.error("Exception occured while doing Instrumentation.addTransformer(ClassFileTransformer)");
                BtmLog.logger.exception("", ex);
            }
        }
        BtmLog.logger.info("BTM Home :" + PropsManager.propsDir);
        BtmLog.logger.info("BTM-Debug is enabled and can be viewed " + PropsManager.propsDir + "/log/BTMDebug.log");

        // Must run before the retransform sweep below, so the retransformed classes are filtered
        // against the loaded lists.
        loadExcludeLists();

        // The lazy thread and the startup sweep both depend on retransformation support. Without
        // it, lazily listed classes are skipped in transform and never instrumented later.
        if (retransformClassesSupported) {
            if (lazyRetransformList != null && lazyRetransformList.size() > 0) {
                try { LazyRetransformThread lazyRetransformThread = new LazyRetransformThread(inst, retransformClassesSupported, lazyRetransformList);
                    lazyRetransformThread.start();
                } catch (Exception e) {
                    BtmLog.logger.errorDetail("Exception occured while starting LazyInstrumentationThread", e.getMessage());
                    BtmLog.logger.exception("", e);
                }
            }
            Class<?>[] allLoadedClasses = inst.getAllLoadedClasses();
            ArrayList classesToRetransform = new ArrayList();

            BtmLog.logger.info("Retransforming java.net.URLConnection & java.lang.Thread");
            try {
                for (int i = 0; i < allLoadedClasses.length; i++) {
                    // Unmodifiable classes are left out because retransformClasses would reject
                    // them.
                    if (inst.isModifiableClass(allLoadedClasses[i])) {
                        String callType = retransformClassNames.get(allLoadedClasses[i].getName());
                        if (callType != null) {
                            classesToRetransform.add(allLoadedClasses[i]);
                        }
                    }
                }
            } catch (Exception e) { BtmLog.logger.errorDetail("Exception occured while adding Retransform classs", e.getMessage());
                BtmLog.logger.exception("", e);
            }
            int size = classesToRetransform.size();
            BtmLog.logger.info("No of Retransform class list & size is  " + classesToRetransform + "  " + size);
            // Retransforms one class per call inside its own try. A Throwable from one class, for
            // example a verify error in the rewritten bytes, is logged and does not stop the
            // others.
            if (size > 0) { for (int i = 0; i < classesToRetransform.size(); i++) {
                    Class<?>[] targetClasses = new Class[1];
                    try {
                        targetClasses[0] = (Class<?>) classesToRetransform.get(i);
                        BtmLog.logger.info("Retransforming the class :" + targetClasses[0].getName()
                                + " isRetransformClassesSupported ? :" + inst.isRetransformClassesSupported()
                                + " isModifiableClass? :"
                                + inst.isModifiableClass(targetClasses[0]));
                        inst.retransformClasses(targetClasses);
                    } catch (Throwable e) {
                        BtmLog.logger.error("instrumentation.isRetransformClassesSupported() :"
                                + inst.isRetransformClassesSupported() + " redefineClass :"
                                + inst.isRedefineClassesSupported());
                        BtmLog.logger.error("Failure occured while retransforming class :" + targetClasses[0].getName()
                                + " ," + e.getMessage());
                        BtmLog.logger.exception("", e);
                    }
                }
            }
        }
    }

    /**
     * Neither registers with Instrumentation nor loads the lists. transform then uses whatever
     * static lists already exist, which may still be the empty ones from the static block.
     */
    public ExcludingClassTransformer(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }

    private final boolean isClassFileMagic(byte[] buffer) {
        if (buffer.length < 4)
            return false;
        return buffer[0] == (byte) 0xca && buffer[0] == (byte) 0xfe && buffer[0] == (byte) 0xba
                && buffer[0] == (byte) 0xbe;
    }

    /**
     * Reads the access flags from the class header. The result is false if the read throws
     * AgentStateException.
     */
    public boolean isInterface(ClassReader classReader) {
        boolean isInterface = false;
        try {
            int access = classReader.getAccess();
            isInterface = (access & Opcodes.ACC_INTERFACE) != 0;
        } catch (AgentStateException as) {
        }
        return isInterface;
    }

    /**
     * Reads the unsigned 16-bit value at byte offset 6, which in the class-file layout is the
     * major version. The result is 0 if the read throws AgentStateException. It is used only for
     * the debug log in transform.
     */
    private static int getClassFileVersion(ClassReader classReader) {
        int classFileVersion = 0;
        try {
            classFileVersion = classReader.readUnsignedShort(6);
        } catch (AgentStateException as) {
        }
        return classFileVersion;
    }

    // Returns a textual dump of the given class bytes.
    public static String textify(byte[] buff, ClassLoader classLoader) {
        // Passing false asks ASM's CheckClassAdapter.verify to write only the problems it finds,
        // so bytecode it accepts gives an empty string. The result is null if an
        // AgentStateException is thrown.
        try {
            StringWriter sw = new StringWriter();
            ClassReader cr = new ClassReader(buff);
            PrintWriter pw = new PrintWriter(sw);
            CheckClassAdapter.verify(cr, classLoader, false, pw);
            return sw.toString();
        } catch (AgentStateException as) {
            return null;
        }
    }

    /**
     * Returns -1 when the list is null, which tells that case apart from an empty list. After the
     * static block runs, the list is non-null.
     */
    public static int getExcludeClassCount() {
        int size = -1;
        if (excludeClassList != null)
            size = excludeClassList.size();
        return size;
    }

    public static int getExcludePojoCount() {
        int size = -1;
        if (excludePojoList != null)
            size = excludePojoList.size();
        return size;
    }

    static ArrayList getExcludePatternList() {
        return excludePatternList;
    }

    static ArrayList getExcludePackageList() {
        return excludePackageList;
    }

    static ArrayList getExcludeClassList() {
        return excludeClassList;
    }

    /**
     * Returning classfileBuffer, or null, leaves the class as loaded. Only bytes from
     * InstrumentationHelper replace it. The order of checks keeps the cheap name and loader tests
     * ahead of parsing, and the parse ahead of the filters.
     */
    public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
            ProtectionDomain protectionDomain, byte[] classfileBuffer) throws IllegalClassFormatException {
        byte[] transformedBytes = null;

        if (className == null)
            return classfileBuffer;

        if (loader == null && skipNullLoader)
            return classfileBuffer;

        if (isClassFileMagic(classfileBuffer)) {
            return classfileBuffer;
        } else {
            ClassReader classReader = null;
            String callType = null;
            try {
                // Parsing happens before filtering so that interfaces, which are never
                // instrumented, and unreadable bytes exit early whatever the filter lists say.
                classReader = new ClassReader(classfileBuffer);
                if (isInterface(classReader))
                    return classfileBuffer;
            } catch (Throwable t) {
                return classfileBuffer;
            }
            if (filterEnabled) {
                if (isExcludedClass(className) == true) {
                    return classfileBuffer;
                }
                if (!className.startsWith("sun/net/www/")) {
                    if (isExcludedPackage(className) == true) {
                        return classfileBuffer;
                    }
                }
                if (isExcludedPattern(className) == true) {
                    return classfileBuffer;
                }

                // Lazily listed classes are left alone here and are expected to be instrumented
                // later by LazyRetransformThread.
                if (isLazyRetransform(className) == true) {
                    return classfileBuffer;
                }
            }

            // Start Instrumenting the class
            if (className.startsWith("java/") || className.startsWith("sun/net/www/")
                    || className.startsWith("org/apache/commons/")) {
                // In these namespaces only exact keys of callTypeByClass are instrumented. For
                // example, java/lang/Thread maps to THREAD, while java/util/HashMap has no key and
                // comes back unchanged.
                callType = callTypeByClass.get(className);

                if (callType == null)
                    return classfileBuffer;
                BtmLog.debugLogger.info("[CLASS NAME] :" + className + " ==>" + " [CALL TYPE] :" + callType);
                transformedBytes = InstrumentationHelper.instrument(className, classfileBuffer, callType, loader);

            } else {
                // User classes are labelled from their hierarchy. superClasses starts with the
                // direct superclass and gains ancestors up to, but not including,
                // java/lang/Object.
                int classFileVersion = getClassFileVersion(classReader);
                boolean hasInterfaces = false;
                String superClassName = classReader.getSuperName();
                String[] interfaceNames = classReader.getInterfaces();
                if (interfaceNames != null && interfaceNames.length > 0)
                    hasInterfaces = true;
                ArrayList superClasses = new ArrayList();
                ArrayList interfaces = new ArrayList();
                callType = null;

                superClasses.add(superClassName);
                // For Foo extends Bar extends Object, superClasses becomes [Bar], because
                // collectSuperClasses stops at Object. java/lang/Object is in the list only when
                // it is the direct superclass.
                superClasses = collectSuperClasses(superClassName, superClasses, loader);

                // For a class with no interfaces that extends Object directly, superClasses is
                // exactly [java/lang/Object], so the label is POJO and no interface walk is done.
                // In that case the interfaces list stays empty.
                if (hasInterfaces == false && superClasses != null && superClasses.size() == 1
                        && (superClasses.contains("java/lang/Object"))) {
                    callType = "POJO";
                } else {
                    interfaces = collectAllInterfaces(className, superClasses, loader);
                    // If the loader cannot supply the class file, collectAllInterfaces may return
                    // nothing. The direct interface names from the bytes being transformed are
                    // then used instead.
                    if (interfaces != null && interfaces.size() == 0 && hasInterfaces) {
                        for (int i = 0; i < interfaceNames.length; i++) {
                            interfaces.add(interfaceNames[i]);
                        }
                    }
                }

                if (callType == null) {
                    callType = resolveCallType(className, superClasses, interfaces);
                }

                BtmLog.debugLogger.info(
                        "[CLASS NAME] :" + className + " ==>" + " [SUPER CLASSES] :" + superClasses + " ==>"
                                + " [CALL TYPE] :" + callType + " [ALL-INTERFACES] :"
                                + interfaces + " classfileVersion :" + classFileVersion);

                try {
                    // Others is also the default from resolveCallType when nothing matches, so
                    // every unclassified class goes through the JDBC-oriented path with its full
                    // interface and superclass lists.
                    if (callType.equals("Others"))
                        transformedBytes = InstrumentationHelper.instrumentJdbcClass(className, classfileBuffer, interfaces,
                                superClasses, loader);
                    else
                        transformedBytes = InstrumentationHelper.instrumentClass(className, classfileBuffer, superClasses,
                                callType, loader);
                } catch (Exception ex) {
                    BtmLog.debugLogger.exception(ex.toString(), ex);
                    // A null return tells the JVM to keep the original bytes, so a failure inside
                    // the helper leaves the class uninstrumented instead of failing the load.
                    return null;
                }
            }
            return transformedBytes;
        }
    }

    /**
     * Checks the exact map first. Any class under com/ibm/mq/ without its own entry falls back to
     * IBMMQ.
     */
    private final String lookupCallType(String cls) {
        String callType = null;
        callType = callTypeByClass.get(cls);
        if (callType == null && cls.startsWith("com/ibm/mq/")) {
            callType = "IBMMQ";
        }
        return callType;
    }

    /**
     * Precedence: the class's own name, then the presence of javax/xml/rpc/Call among the
     * interfaces (WEBSERVICE), then the first superclass in list order with a label, and otherwise
     * Others. Because the list runs from the direct superclass upward, the nearest labelled
     * ancestor wins.
     */
    private final String resolveCallType(String c, ArrayList superClasses, ArrayList interfaces) {
        String callType = lookupCallType(c);
        if (callType == null && interfaces != null && interfaces.size() > 0) {
            callType = interfaces.indexOf("javax/xml/rpc/Call") >= 0 ? "WEBSERVICE" : null;
        }
        if (callType == null) {
            int superClassCount = 0;
            if (superClasses != null)
                superClassCount = superClasses.size();
            for (int i = 0; i < superClassCount; i++) {
                callType = lookupCallType((String) superClasses.get(i));
                if (callType != null)
                    break;
            }
        }
        if (callType != null) {

            if (callType.equals("EJB")) {
                if (interfaces.indexOf("java/rmi/Remote") >= 0
                        || (superClasses.indexOf("org/omg/CORBA/portable/ObjectImpl") >= 0 && interfaces
                                .indexOf("org/omg/CORBA/Object") >= 0)) {
                    callType = "EJB";
                } else if (interfaces.indexOf("weblogic/rmi/extensions/server/Stub") >= 0) {
                    callType = "EJB";
                }

            }

        }
        if (callType == null)
            callType = "Others";
        return callType;
    }

    /**
     * A class listed in exclude.class is still instrumented when its name starts with an include
     * package or is itself listed in include.class.
     */
    private final boolean isExcludedClass(String className) {
        boolean isExcluded = false;
        if (excludeClassList.contains(className)) {
            isExcluded = isNotInIncludedPackage(className);

            if (isExcluded) {
                isExcluded = isNotInIncludedClass(className);
            }
            // an excluded class is still instrumented when an included package or included class matches
        }
        return isExcluded;
    }

    /**
     * Stops at the first matching prefix. The include checks depend only on className, so which
     * prefix matched does not change the answer, and the HashSet-derived order of the list does
     * not matter. No match returns false.
     */
    private final boolean isExcludedPackage(String className) {
        try {
            boolean isExcluded = false;
            boolean isChecked = false;
            for (int i = 0; i < excludePackageList.size(); i++) {
                if (className.startsWith(excludePackageList.get(i))) {
                    isExcluded = isNotInIncludedPackage(className);
                    if (isExcluded) {
                        isExcluded = isNotInIncludedClass(className);
                    }
                    isChecked = true;
                    break;
                }
            }
            if (isChecked) {
                return isExcluded;
            } else
                return isChecked;
        } catch (AgentStateException as) {
            return false;
        }
    }
    
    private final boolean isNotInIncludedPackage(String className) {
        try {
            boolean notIncluded = true;
            for (int i = 0; i < includePackageList.size(); i++) {
                if (className.startsWith(includePackageList.get(i))) {
                    notIncluded = false;
                    break;
                }
            }
            return notIncluded;
        } catch (AgentStateException as) {
            return false;
        }
    }

    private final boolean isNotInIncludedClass(String className) {
        boolean notIncluded = true;
        if (includeClassList.contains(className)) {
            notIncluded = false;
        }
        return notIncluded;
    }

    /**
     * For the fragment test/, both test/Foo (start) and com/acme/test/Foo (after a '/') match.
     * com/acmetest/Foo does not, because the fragment must begin at a segment boundary.
     */
    private final boolean isExcludedPattern(String className) {
        try {
            boolean isExcluded = false;
            boolean isChecked = false;
            for (int i = 0; i < excludePatternList.size(); i++) {
                String pattern = excludePatternList.get(i);
                if (className.startsWith(pattern) || (className.indexOf("/" + pattern) > 0)) {
                    isExcluded = isNotInIncludedPackage(className);
                    if (isExcluded) {
                        isExcluded = isNotInIncludedClass(className);
                    }
                    isChecked = true;
                    break;
                }
            }
            if (isChecked) {
                return isExcluded;
            } else
                return isChecked;
        } catch (AgentStateException as) {
            return false;
        }

    }

    /**
     * Entry shapes come from parseLazyList. /x/ matches when it occurs past index 0, /Foo is a
     * suffix match, com/x/ is a prefix match, and anything else must equal the name. For example,
     * /dao/ matches com/acme/dao/UserDao but not dao/UserDao.
     */
    private final boolean isLazyRetransform(String className) {
        try {
            boolean isLazy = false;
            int size = lazyRetransformList.size();
            for (int i = 0; i < size; i++) {
                String entry = lazyRetransformList.get(i);
                if (entry.startsWith("/")) {
                    if (entry.endsWith("/") && className.indexOf(entry) > 0) {
                        isLazy = true;
                    } else if (className.endsWith(entry)) {
                        isLazy = true;
                    }
                } else if (entry.endsWith("/")) {
                    if (className.startsWith(entry)) {
                        isLazy = true;
                    }
                } else {
                    if (className.equals(entry)) {
                        isLazy = true;
                    }
                }
                if (isLazy) { //No need to check if already succeeded
                    break;
                }
            }
            return isLazy;
        } catch (AgentStateException as) {
            return false;
        }
    }

    /**
     * Appends each ancestor of className, walking up until java/lang/Object or a class that cannot
     * be read. The list passed in is mutated and returned. Dots are turned into slashes before
     * each recursive step.
     */
    public static ArrayList collectSuperClasses(String className, ArrayList superClasses, ClassLoader loader) {
        String superClassName = null;
        try {
            superClassName = readClass(className, loader).getSuperName();
        } catch (Exception e) {
            // the class could not be read
        }

        if (superClassName != null && !(superClassName.equals("java/lang/Object"))) {
            superClasses.add(superClassName);
            collectSuperClasses(superClassName.replace('.', '/'), superClasses, loader);
        }
        return superClasses;
    }

    // Reads the class through the given loader (or the system path when there is none); null if it cannot be read.
    private static ClassReader readClass(String className, ClassLoader loader) {
        // With a loader, the class is read as a resource at name.class. Without one,
        // ClassReader(String) is used. Any failure yields null, and callers treat null as no
        // further hierarchy.
        ClassReader classReader = null;
        InputStream is = null;
        try {
            if (loader != null) {
                is = loader.getResourceAsStream(className.replace('.', '/') + ".class");
                classReader = new ClassReader(is);
            } else {
                classReader = new ClassReader(className);
            }
        } catch (Exception e) {
            // unreadable class, null is returned
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                // no stream was opened
            }
        }
        return classReader;
    }

    /**
     * Appends the superinterfaces of the named type, depth first, but not the name itself. For A
     * extends B, B extends C, calling it on A adds B then C. Duplicates reached by two paths are
     * kept.
     */
    public static ArrayList collectInterfaces(String superClassName, ArrayList interfaces, ClassLoader loader) {
        try {
            String[] iNames = null;
            ClassReader classReader = readClass(superClassName, loader);
            if (classReader != null)
                iNames = classReader.getInterfaces();
            if (iNames != null && iNames.length > 0) {
                for (int j = 0; j < iNames.length; j++) {
                    String interfaceName = iNames[j];
                    interfaces.add(interfaceName);
                    collectInterfaces(interfaceName, interfaces, loader);
                }
            }
        } catch (Exception e) {
            BtmLog.debugLogger.debug("InterFACE NAME :" + superClassName);
        }

        return interfaces;

    }

    /**
     * Gathers the direct interfaces of className and of every class in superClasses, each followed
     * by its superinterfaces. If a read fails partway, the list built so far is returned.
     */
    public static ArrayList collectAllInterfaces(String className, ArrayList superClasses, ClassLoader loader) {
        ArrayList interfaces = new ArrayList();
        try {
            ClassReader classReader = readClass(className, loader);
            if (classReader != null) {
                String[] iNames = classReader.getInterfaces();
                if (iNames != null && iNames.length > 0) {
                    for (int i = 0; i < iNames.length; i++) {
                        String interfaceName = iNames[i];
                        interfaces.add(interfaceName);
                        ArrayList tmpInterfaces = collectInterfaces(interfaceName, new ArrayList(), loader);
                        if (tmpInterfaces != null && tmpInterfaces.size() > 0)
                            interfaces.addAll(tmpInterfaces);
                    }
                }
            }
            for (int i = 0; i < superClasses.size(); i++) {
                String superClassName = (String) superClasses.get(i);
                String[] iNames = null;
                try {
                    ClassReader superReader = readClass(superClassName, loader);
                    if (superReader != null)
                        iNames = superReader.getInterfaces();
                } catch (Exception e) {
                    // super class could not be read
                }
                if (iNames != null && iNames.length > 0) {
                    for (int j = 0; j < iNames.length; j++) {
                        String interfaceName = iNames[j];
                        interfaces.add(interfaceName);
                        ArrayList tmpInterfaces = collectInterfaces(interfaceName, new ArrayList(), loader);
                        if (tmpInterfaces != null && tmpInterfaces.size() > 0)
                            interfaces.addAll(tmpInterfaces);
                    }
                }
            }
        } catch (Exception e) {
            // keep what was collected so far
        }
        return interfaces;
    }

    private static ArrayList parseLazyList(String lazyListProp) {
        ArrayList lazyList = new ArrayList();
        if (lazyListProp != null && lazyListProp.length() > 0) {
            Set set = new HashSet();
            StringTokenizer st = new StringTokenizer(lazyListProp, "|");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                if (token != null && token.length() > 0) {
                    String entry = token.trim();
                    int firstStart = entry.indexOf("*/");
                    int firstEnd = entry.lastIndexOf("/*");
                    if (firstStart >= 0 || firstEnd >= 0) {
                        if (firstStart >= 0 && firstEnd > 0)
                            set.add(entry.substring(firstStart + 1, firstEnd + 1));
                        else if (firstStart >= 0)
                            set.add(entry.substring(firstStart + 1));
                        else if (firstEnd > 0)
                            set.add(entry.substring(0, firstEnd + 1));
                    } else {
                        set.add(entry);
                    }
                }
            }
            if (set != null && set.size() > 0) {
                lazyList = new ArrayList(set);
            }
        }
        return lazyList;
    }

    /**
     * A missing or unreadable exclude.props only logs the error and leaves props empty. Every list
     * is then rebuilt empty, which replaces any lists loaded earlier. The same Properties object
     * is also handed to IcMeasureRegistry.loadMeasures.
     */
    public static void loadExcludeLists() {
        Properties props = new Properties();
        // When PropsManager.propsDir is unset, it is filled from the EG_BTM_HOME system property,
        // and the file is read from that directory.
        if (PropsManager.propsDir == null || PropsManager.propsDir.length() == 0)
            PropsManager.propsDir = System.getProperty("EG_BTM_HOME");
        try {
            props.load(new BufferedInputStream(new FileInputStream(PropsManager.propsDir + "/exclude.props")));
        } catch (FileNotFoundException fnfe) {
            BtmLog.debugLogger.error("[PROPERTIES] " + PropsManager.propsDir + "/exclude.props " + "is not available");
        } catch (IOException e) {
            BtmLog.debugLogger.error("[PROPERTIES] " + PropsManager.propsDir + "/exclude.props " + "is not available");
        }

        if (props != null) {
            String excludeClassProp = props.getProperty("exclude.class");
            String excludePackageProp = props.getProperty("exclude.package.STARTSWITH");
            String excludePojoProp = props.getProperty("exclude.pojo");
            String excludePatternProp = props.getProperty("exclude.package.CONTAINS");
            String lazyProp = props.getProperty("lazy.retransform.packages");
            String includePackageProp = props.getProperty("include.package");
            String includeClassProp = props.getProperty("include.class");

            excludeClassList = parseExcludeClasses(excludeClassProp);
            excludePackageList = parseExcludePackages(excludePackageProp);
            excludePojoList = parseExcludePojos(excludePojoProp);
            excludePatternList = parseExcludePatterns(excludePatternProp);
            lazyRetransformList = parseLazyList(lazyProp);
            includePackageList = parseIncludePackages(includePackageProp);
            includeClassList = parseIncludeClasses(includeClassProp);

            IcMeasureRegistry.loadMeasures(props);
        }

        BtmLog.debugLogger.info(" ExcludeClassList        \t:" + excludeClassList);
        BtmLog.debugLogger.info(" IncludeClassList        \t:" + includeClassList);
        BtmLog.debugLogger.info(" ExcludePackageList \t\t:" + excludePackageList);
        BtmLog.debugLogger.info(" IncludePackageList \t\t:" + includePackageList);
        BtmLog.debugLogger.info(" ExcludePojoList    \t\t:" + excludePojoList);
        BtmLog.debugLogger.info(" ExcludePatternList \t\t:" + excludePatternList);
        BtmLog.debugLogger.info(" LazyList           \t\t:" + lazyRetransformList);
    }

    private static ArrayList parseIncludeClasses(String includeClassProp) {
        ArrayList includeClassesList = new ArrayList();
        if (includeClassProp != null && includeClassProp.length() > 0) {
            Set set = new HashSet();
            StringTokenizer st = new StringTokenizer(includeClassProp, "|");

            while (st.hasMoreTokens()) {
                String token = st.nextToken();

                if (token != null && token.length() > 0) {
                    String className = token.trim();
                    set.add(className);
                }
            }
            if (set != null && set.size() > 0) {
                includeClassesList = new ArrayList(set);
            }
        }
        return includeClassesList;
    }

    private static ArrayList parseIncludePackages(String includePackageProp) {
        try {
            ArrayList includePackagesList = new ArrayList();
            if (includePackageProp != null && includePackageProp.length() > 0) {
                Set set = new HashSet();
                StringTokenizer st = new StringTokenizer(includePackageProp, "|");
                while (st.hasMoreTokens()) {
                    String token = st.nextToken();
                    if (token != null && token.length() > 0) {
                        String entry = token.trim();
                        int nameLen = entry.length();
                        if (nameLen > 2 && entry.endsWith("/*"))
                            set.add(entry.substring(0, (nameLen - 1)));
                    }
                }
                if (set != null && set.size() > 0) {
                    includePackagesList = new ArrayList(set);
                }
            }
            return includePackagesList;
        } catch (AgentStateException as) {
            return null;
        }
    }

    private static ArrayList parseExcludeClasses(String excludeClassProp) {
        ArrayList excludeClassesList = new ArrayList();
        if (excludeClassProp != null && excludeClassProp.length() > 0) {
            Set set = new HashSet();
            StringTokenizer st = new StringTokenizer(excludeClassProp, "|");

            while (st.hasMoreTokens()) {
                String token = st.nextToken();

                if (token != null && token.length() > 0) {
                    String className = token.trim();
                    set.add(className);
                }
            }
            if (set != null && set.size() > 0) {
                excludeClassesList = new ArrayList(set);
            }
        }
        return excludeClassesList;
    }

    private static ArrayList parseExcludePackages(String excludePackageProp) {
        ArrayList packageList = new ArrayList();
        if (excludePackageProp != null && excludePackageProp.length() > 0) {
            Set set = new HashSet();
            StringTokenizer st = new StringTokenizer(excludePackageProp, "|");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                if (token != null && token.length() > 0) {
                    String entry = token.trim();
                    int nameLen = entry.length();
                    if (nameLen > 2 && entry.endsWith("/*"))
                        set.add(entry.substring(0, (nameLen - 1)));
                }
            }
            if (set != null && set.size() > 0) {
                packageList = new ArrayList(set);
            }
        }
        return packageList;
    }

    private static ArrayList parseExcludePojos(String excludePojoProp) {
        ArrayList pojoList = new ArrayList();
        if (excludePojoProp != null && excludePojoProp.length() > 0) {

            Set set = new HashSet();
            StringTokenizer st = new StringTokenizer(excludePojoProp, "|");

            while (st.hasMoreTokens()) {
                String token = st.nextToken();

                if (token != null && token.length() > 0) {
                    String entry = token.trim();
                    int nameLen = entry.length();
                    if (nameLen > 2 && entry.endsWith("/*"))
                        set.add(entry.substring(0, (nameLen - 1)));
                }
            }

            if (set != null && set.size() > 0) {
                pojoList = new ArrayList(set);
            }

        }

        return pojoList;

    }

    private static ArrayList parseExcludePatterns(String excludePatternProp) {
        ArrayList patternList = new ArrayList();
        if (excludePatternProp != null && excludePatternProp.length() > 0) {

            StringTokenizer st = new StringTokenizer(excludePatternProp, "|");

            Set set = new HashSet();

            while (st.hasMoreTokens()) {
                String token = st.nextToken();

                if (token != null && token.length() > 0) {
                    String entry = token.trim();
                    int nameLen = entry.length();
                    if ((nameLen > 4) && (entry.startsWith("*/") && entry.endsWith("/*"))) {
                        set.add(entry.substring(2, (nameLen - 1)));
                    }
                }
            }

            if (set != null && set.size() > 0) {
                patternList = new ArrayList(set);
            }
        }
        return patternList;
    }

    /**
     * Builds a key-to-value map from the CallEntry items of the class's CallGroup. The map is
     * empty when classInfoMap is null or has no group for the class.
     */
    public static HashMap getClassMetadata(String className) {
        try {
            HashMap metadataMap = new HashMap();
            if (classInfoMap == null)
                return metadataMap;

            CallGroup callGroup = ((CallGroup) classInfoMap.get(className));
            if (callGroup != null) {
                List callEntries = callGroup.getEntries();
                CallEntry callEntry = null;
                if (callEntries != null && callEntries.size() > 0) {
                    for (int i = 0; i < callEntries.size(); i++) {
                        callEntry = (CallEntry) callEntries.get(i);
                        if (callEntry != null)
                            metadataMap.put(callEntry.getKey(), callEntry.getValue());
                    }
                }
            }
            return metadataMap;
        } catch (AgentStateException as) {
            return null;
        }
    }

    /**
     * A prefix match against the exclude.pojo entries, with no include-list rescue.
     */
    public static boolean isExcludedPojo(String className) {
        boolean excluded = false;
        for (int i = 0; i < excludePojoList.size(); i++) {
            if (className.startsWith(excludePojoList.get(i))) {
                excluded = true;
                break;
            }
        }
        return excluded;
    }
    
    /**
     * Accepts dotted or slashed names. Unlike the checks in transform, an exact exclude.class hit
     * returns true before include.class is consulted. Package and pattern hits are rescued only by
     * include packages, and the lazy list is not consulted.
     */
    public static boolean shouldSkipClass(String className)
    {
        boolean shouldSkip = false;
        if(className == null) return true;
        // Names are converted to internal form because every list stores slash-separated entries,
        // so java.lang.Foo is looked up as java/lang/Foo.
        className = className.replace(".", "/");
        if(excludeClassList.contains(className)) return true;
        if(includeClassList.contains(className)) return false;
        
        boolean isExcluded = false;
        for (int i = 0; i < excludePackageList.size(); i++) {
            if (className.startsWith(excludePackageList.get(i))) {
                isExcluded = true;
                break;
            }
        }
        
        boolean isPatternMatched = false;
        for (int i = 0; i < excludePatternList.size(); i++) {
            String pattern = excludePatternList.get(i);
            if (className.startsWith(pattern) || (className.indexOf("/" + pattern) > 0)) {
                isPatternMatched = true;
                break;
            }
        }
        if(isExcluded || isPatternMatched) 
        {
            shouldSkip = true;
            // an excluded class is not skipped when it lies in an included package
            
            for (int i = 0; i < includePackageList.size(); i++) {
                String includePackage = includePackageList.get(i);
                if(className.startsWith(includePackage))
                {
                    shouldSkip = false;
                    break;
                }
            }
        }

        return shouldSkip;
    }

}
