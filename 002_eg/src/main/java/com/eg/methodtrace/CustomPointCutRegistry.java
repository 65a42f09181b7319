/*
 * Builds static lookup tables of custom pointcuts from properties and answers queries about them.
 * loadCustomPointCuts reads each key starting with POINTCUT. Each value is an optional label
 * followed by '#', then comma-separated class:method:descriptor specs. It fills three tables: the
 * label by Custom_<key suffix>, the distinct method names by class, and Custom_<key suffix> by the
 * full spec text. hasPointCut and getPointCutEntries answer from the class table, and
 * findPointCutType rebuilds a spec to look up its type. This class only adds to the tables, so
 * loading again merges with earlier entries.
 */
package com.eg.methodtrace;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

public class CustomPointCutRegistry {

    /* Mapping of Custom PointCut to corresponding label */
    private static Hashtable<String, String> customNames;

    /* Mapping of PointCut entries to type of pointcut */
    private static Hashtable<String, String> pointCutTypes;

    /* Mapping of class name to the traced method names */
    private static Hashtable<String, ArrayList<String>> methodsByClass;

    static {
        try {
            // All three tables are Hashtables, so each single get or put is synchronized, but a
            // whole load is not one atomic step.
            customNames = new Hashtable<>();
            pointCutTypes = new Hashtable<>();
            methodsByClass = new Hashtable<>();
        } catch (RegistryException ignored) {
		/* Ignore the exception */
        }
    }

    /**
     * Load the information about custom pointcuts from
     * the TT properties
     */
    public static void loadCustomPointCuts (Properties props) {
        // Only keys stored directly in props are enumerated; defaults given to a Properties
        // constructor are not seen, and key order is whatever the Hashtable yields.
        Enumeration enm = props.keys();
        while (enm.hasMoreElements()) {
            String key = (String)enm.nextElement();
            if (key == null || key.startsWith("POINTCUT")) {
                try {
                    // The part after the last underscore names the type: POINTCUT_3 gives Custom_3
                    // and POINTCUT_A_B gives Custom_B. A key with no underscore past its first
                    // character is skipped.
                    int underscoreIndex = key.lastIndexOf("_");
                    if (underscoreIndex > 0) {
                        String suffix = key.substring(underscoreIndex+1);
                        String pcvalue = props.getProperty(key);
                        String customTypeName = null;
                        if (pcvalue != null && pcvalue.length() > 0) {
                            customTypeName = "Custom_"+suffix;
                            int idx = pcvalue.indexOf("#");
                            // Example: 'Orders#com/x/A:run:()V' stores Orders under Custom_3 and
                            // leaves 'com/x/A:run:()V' to parse. A '#' at position 0 is not taken
                            // as a label separator.
                            if (idx > 0) {
					            /* Extract the name of the custom pointcut */
                                String tmp = pcvalue.substring(0, idx);
                                if (tmp != null && tmp.length() > 0)
                                    customNames.put(customTypeName, tmp);
                                pcvalue = pcvalue.substring(idx+1);
                            }
                            // A value that holds only a label keeps that label but registers no
                            // specs.
                            if (pcvalue.length() > 0) {
                                StringTokenizer tokenizer = new StringTokenizer(pcvalue, ",");
                                while (tokenizer.hasMoreTokens()) {
                                    String pcspec = tokenizer.nextToken();
						            /* Pointcut spec is expected to have three
						             * colon-separated parts
						             */
                                    if (pcspec != null && pcspec.length() > 0) {
                                        StringTokenizer st = new StringTokenizer(pcspec, ":");
                                        // Only specs with exactly three colon-separated parts are
                                        // registered. StringTokenizer skips empty parts, so
                                        // 'A::()V' counts two and is dropped without any log.
                                        if (st.countTokens() == 3) {
                                            String className = st.nextToken();
                                            String methodName = st.nextToken();
                                            if (methodsByClass.containsKey(className)) {
                                                ArrayList methodNames = (ArrayList)methodsByClass.get(className);
                                                // The stored list is changed in place, so a method
                                                // already listed for the class is not added twice,
                                                // and the put stores the same list again.
                                                if (!methodNames.contains(methodName)) {
                                                    methodNames.add(methodName);
                                                    methodsByClass.put(className, methodNames);
                                                }
                                            } else {
                                                ArrayList methodNames = new ArrayList();
                                                methodNames.add(methodName);
                                                methodsByClass.put(className, methodNames);
                                            }
                                            // The whole spec text is the key, so findPointCutType
                                            // matches only when class, method and descriptor are
                                            // written exactly as in the property. A later spec
                                            // with the same text replaces the earlier type.
                                            pointCutTypes.put(pcspec, customTypeName);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
				    // A failure on one key is logged, and the loop goes on with the next key.
				    BtmLog.logger.error("Exception while iterating custom pointcut-"+key, e);
                }
            }
        }
        logCustomPointCuts();
        // The label table is published only after every key has been parsed and logged.
        SharedStore.getStore().put("CustomPC", customNames);
    }

    /**
     * Log the list of custom pointcuts loaded
     */
    private static void logCustomPointCuts() {
        try {
            // The three tables are walked only when info logging is enabled.
            if (BtmLog.logger.isInfoEnabled()) {
                BtmLog.logger.info("********** Custom PointCut Details *****************");
                if (methodsByClass != null && methodsByClass.size() > 0) {
                    Iterator iterator = methodsByClass.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = (String)iterator.next();
                        ArrayList tmp = (ArrayList)methodsByClass.get(key);
                        BtmLog.logger.info(key + " == " + tmp);
                    }
                }

                if (pointCutTypes != null && pointCutTypes.size() > 0) {
                    Iterator iterator = pointCutTypes.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = (String)iterator.next();
                        String tmp = pointCutTypes.get(key);
                        BtmLog.logger.info(key + " == " + tmp);
                    }
                }

                if (customNames != null && customNames.size() > 0) {
                    Iterator iterator = customNames.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = (String)iterator.next();
                        String tmp = customNames.get(key);
                        BtmLog.logger.info(key + " == " + tmp);
                    }
                }
            }
        } catch (RegistryException ignored) {
        }
    }

    /**
     * Check if a class is present in the list
     * of custom pointcuts
     */
    public static boolean hasPointCut(String className) {
        try {
            // The class name must be in the same form as the one written in the spec.
            return methodsByClass.containsKey(className);
        } catch (RegistryException ignored) {
            return false;
        }
    }

    /**
     * Get the list of traced method names registered for
     * a particular class
     */
    public static ArrayList getPointCutEntries(String className) {
        try {
            // Returns the list held in the table itself, or null for a class with no pointcuts.
            return (ArrayList)methodsByClass.get(className);
        } catch (RegistryException ignored) {
            return null;
        }
    }

    public static String getCustomTypeName(String ptname) {
        try {
            // ptname is a Custom_<suffix> type name; the result is null when that property had no
            // label before '#'.
            return customNames.get(ptname);
        } catch (RegistryException ignored) {
            return null;
        }
    }



    /**
     * Get the table of custom pointcut names
     */
    public static Hashtable getCustomPointCuts() {
        // Returns the table itself, so later loads show through the returned object.
        return customNames;
    }



    /**
     * Find to which custom pointcut type the given
     * class + method name + descriptor belongs to
     */
    public static String findPointCutType(String className, String methodName, String descriptor) {
        try {
            StringBuffer spec = new StringBuffer(className);
            // Example: com/x/A, run and ()V give 'com/x/A:run:()V'; any spec that was not loaded
            // falls back to POJO.
            spec.append(":").append(methodName).append(":").append(descriptor);
            String refType = pointCutTypes.get(spec.toString());
            if (refType != null) {
                return refType;
            } else {
                return "POJO";
            }
        } catch (RegistryException ignored) {
            return null;
        }
    }
}
