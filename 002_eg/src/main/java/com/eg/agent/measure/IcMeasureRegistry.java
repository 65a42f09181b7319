/*
 * Reads measure definitions from a Properties object, checks each one, and files the valid ones
 * into three static tables chosen by fetch type. Fetch type 1 entries are keyed by class, method
 * and JVM argument descriptor, and the other two are keyed by measure id. While classes are being
 * transformed, wrapMethodVisitor looks up only the scope-one table by internal class name, method
 * name and descriptor, and wraps the visitor in a MeasureAdviceAdapter on a match. loadMeasures
 * must run before any lookup can match. The tables are shared static state that later calls read
 * or shrink through removeMeasure and getMeasure.
 */
package com.eg.agent.measure;

import com.eg.agent.adapter.MeasureAdviceAdapter;
import com.eg.methodtrace.BtmLog;
import com.eg.methodtrace.CommonUtils;
import com.eg.org.objectweb.asm.MethodVisitor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

public class IcMeasureRegistry {

	/**
	 * Fetch type 1 measures keyed "class.method.argDescriptor", e.g.
	 * "com/x/Svc.handle.Ljava/lang/String;[La/B;".
	 */
	private static Hashtable measuresScopeOne;
	/**
	 * Fetch type 2 and 3 measures keyed by measure id, so a later definition with the same id
	 * replaces the earlier one.
	 */
	private static Hashtable measuresScopeTwo;
	private static Hashtable measuresScopeThree;
	/**
	 * Set as soon as IC_IDS yields at least one entry, even if no measure later passes validation.
	 */
	private static boolean measuresLoaded;

	static {
		try {
			measuresScopeOne = new Hashtable();
			measuresScopeTwo = new Hashtable();
			measuresScopeThree = new Hashtable();
			measuresLoaded = false;
		} catch (MeasureRuntimeException ex) {
			// Do nothing.
		}
	}

	/**
	 * Reads IC_IDS and then IC_<id> for each id, splitting both on the literal "~|~". Each
	 * definition has up to twelve positional fields: name, field type, fetch type, class, method,
	 * descriptor, argument index, capture-first, pass-request, execute-at-begin, session name and
	 * URL patterns. A missing trailing field throws an index exception that its own catch absorbs,
	 * so the default stays; any other failure ends the loop through the outer catch.
	 */
	public static void loadMeasures(Properties excludeProps) {

		BtmLog.logger.info("[IC_for_APM] Entering to add the IC Measure...");

		try {
			String ids = excludeProps.getProperty("IC_IDS", null);
			String idArray[] = null;
			int idLength = 0;

			if (ids != null) {
				// The escapes make "~|~" a literal three-character separator, e.g. "7~|~9" gives
				// ids "7" and "9". An empty IC_IDS gives one empty id, whose definition key is
				// then just "IC_".
				idArray = ids.split("\\~\\|\\~");
				if (idArray == null) {
					idArray = new String[] { ids };
				}
				idLength = idArray.length;
				if (idLength > 0) {
					measuresLoaded = true;
				}
			}

			if (BtmLog.logger.isDebugEnabled()) {
				BtmLog.logger.debug("[IC_for_APM] IC Measure IDs: " + Arrays.toString(idArray));
			}

			for (int i = 0; i < idLength; ++i) {
				String id = idArray[i];
				String param = excludeProps.getProperty("IC_" + id, null);
				if (param != null) {
					// E.g. "Login~|~1~|~1~|~com/x/Svc~|~handle~|~(java/lang/String)~|~1" fills the
					// first seven fields, and the last five keep their defaults.
					String paramArray[] = param.split("\\~\\|\\~");
					String name = null;
					try {
						name = paramArray[0];
					} catch (Exception e) {
						BtmLog.logger.warn("[IC_For_APM] Exception while reading Measure Description from props!!.. Setting the default value..{Measure id = " + id + "}");
					}
					int fieldType = -1;
					try {
						fieldType = parseIntOrDefault(paramArray[1], -1);
					} catch (Exception e) {
						BtmLog.logger.warn("[IC_For_APM] Exception while reading Field Type from props!!.. Setting the default value..{Measure id = " + id + "}");
					}
					int fetchType = -1;
					try {
						fetchType = parseIntOrDefault(paramArray[2], -1);
					} catch (Exception e) {
						BtmLog.logger.warn("[IC_For_APM] Exception while reading Fetch Type from props!!.. Setting the default value..{Measure id = " + id + "}");
					}
					String className = null;
					try {
						className = paramArray[3];
						// Only fetch type 2 class names turn slashes into dots; type 1 keeps the
						// slash form because its table key must equal the internal class name that
						// wrapMethodVisitor receives.
						if ((2 == fetchType) && (null != className)) {
							className = className.replaceAll("/", ".");
						}
					} catch (Exception e) {
						BtmLog.logger.warn("[IC_For_APM] Exception while reading Classname from props!!.. Setting the default value..{Measure id = " + id + "}");
					}
					String methodName = null;
					try {
						methodName = paramArray[4];
					} catch (Exception e) {
						BtmLog.logger.warn("[IC_For_APM] Exception while reading Methodname from props!!.. Setting the default value..{Measure id = " + id + "}");
					}
					String methodDesc = null;
					try {
						methodDesc = paramArray[5];
					} catch (Exception e) {
						BtmLog.logger.warn("[IC_For_APM] Exception while reading Method Signature from props!!.. Setting the default value..{Measure id = " + id + "}");
					}
					int argumentIndex = -1;
					try {
						argumentIndex = parseIntOrDefault(paramArray[6], -1);
					} catch (Exception e) {
						BtmLog.logger.warn("[IC_For_APM] Exception while reading Method Argument Index from props!!.. Setting the default value..{Measure id = " + id + "}");
					}
					boolean captureFirst = true;
					try {
						captureFirst = parseBooleanOrDefault(paramArray[7], true);
					} catch (Exception e) {
						BtmLog.logger.warn("[IC_For_APM] Exception while reading FetchOnce from props!!.. Setting the default value..{Measure id = " + id + "}");
					}
					boolean passRequest = false;
					try {
						passRequest = parseBooleanOrDefault(paramArray[8], false);
					} catch (Exception e) {
						BtmLog.logger.warn("[IC_For_APM] Exception while reading Request Object from props!!.. Setting the default value..{Measure id = " + id + "}");
					}
					boolean executeAtBegin = false;
					try {
						executeAtBegin = parseBooleanOrDefault(paramArray[9], false);
					} catch (Exception e) {
						BtmLog.logger.warn("[IC_For_APM] Exception while reading Execute at Begin or End from props!!.. Setting the default value..{Measure id = " + id + "}");
					}
					String sessionName = null;
					try {
						sessionName = paramArray[10];
					} catch (Exception e) {
						BtmLog.logger.warn("[IC_For_APM] Exception while reading Session attribute name from props!!.. Setting the default value..{Measure id = " + id + "}");
					}
					String urlPatterns = "*";
					try {
						urlPatterns = paramArray[11];
					} catch (Exception e) {
						BtmLog.logger.warn("[IC_For_APM] Exception while reading URL patterns from props!!.. Setting the default value..{Measure id = " + id + "}");
					}

					// An invalid definition is only logged, not registered; the three boolean
					// flags, session name and URL patterns are never checked.
					boolean valid = isValidMeasure(id, fieldType, fetchType, className, methodName, methodDesc, argumentIndex, captureFirst, passRequest, executeAtBegin);
					if (valid) {
						Measure measure = new Measure();
						measure.setId(id);
						measure.setName(name);
						measure.setFieldType(fieldType);
						measure.setCacheScope(fetchType);
						measure.setClassName(className);
						measure.setMethodName(methodName);
						measure.setMethodDesc(methodDesc);
						measure.setArgumentIndex(argumentIndex);
						measure.setCaptureFirst(captureFirst);
						measure.setPassRequest(passRequest);
						measure.setExecuteAtBegin(executeAtBegin);
						measure.setSessionName(sessionName);
						measure.setUrlPatterns(urlPatterns);
						registerMeasure(measure);
					}
					BtmLog.logger.debug("_MEASURE_ID= " + id + "; _MEASURE_NAME= " + name + "; _MEASURE_METHOD_TYPE= " + fetchType + "; _MEASURE_CLASS_NAME= " + className + "; _MEASURE_METHOD_NAME= "
							+ methodName + "; _MEASURE_METHOD_DESC= " + methodDesc + "; _MEASURE_ARGUMENT_INDEX= " + argumentIndex + "; _MEASURE_CAPTURE_FIRST_EXECUTION= " + captureFirst
							+ "; _MEASURE_PASS_REQUEST_OBJ= " + passRequest + "; _MEASURE_EXECUTE_AT_BEGIN= " + executeAtBegin + "; _MEASURE_SESSION_NAME= " + sessionName + "; _MEASURE_URL_PATTERN= "
							+ urlPatterns);
				}
			}
		} catch (Exception e) {
			BtmLog.logger.error("[IC_For_APM] Error while setting the IC Measures :", e);
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so only that one reason is
	 * logged.
	 */
	private static boolean isValidMeasure(String id, int fieldType, int fetchType, String className, String methodName, String methodDesc, int argumentIndex, boolean captureFirst, boolean passRequest,
			boolean executeAtBegin) {

		boolean result = true;

		if (!isValidFieldType(fieldType)) {
			result = false;
			BtmLog.logger.warn(" Invalid Measure, you have entered invalid FieldType.. {Measure id=" + id + "}");
		} else if (!isValidFetchType(fetchType)) {
			result = false;
			BtmLog.logger.warn(" Invalid Measure, you have entered invalid FetchType.. {Measure id=" + id + "}");
		} else if (!isValidIdentifierPath(fetchType, className, true)) {
			result = false;
			BtmLog.logger.warn(" Invalid Measure, you have entered invalid ClassName.. {Measure id=" + id + "}");
		} else if (!isValidIdentifierPath(fetchType, methodName, false)) {
			result = false;
			BtmLog.logger.warn(" Invalid Measure, you have entered invalid MethodName.. {Measure id=" + id + "}");
		} else if (!isValidMethodDesc(fetchType, methodDesc)) {
			result = false;
			BtmLog.logger.warn(" Invalid Measure, you have entered invalid MethodDesc.. {Measure id=" + id + "}");
		} else if (!isValidArgumentIndex(fetchType, argumentIndex)) {
			result = false;
			BtmLog.logger.warn(" Invalid Measure, you have entered invalid MethodArgumentIndex.. {Measure id=" + id + "}");
		}

		return result;
	}

	private static boolean isValidFieldType(int fieldType) {

		boolean result = false;

		if ((1 == fieldType) || (2 == fieldType)) {
			result = true;
		}

		return result;
	}

	private static boolean isValidFetchType(int fetchType) {

		boolean result = false;

		if ((1 == fetchType) || (2 == fetchType) || (3 == fetchType)) {
			result = true;
		}

		return result;
	}

	/**
	 * For fetch types 1 and 2 each dotted part must match the identifier pattern and must not be a
	 * reserved word. With modify set, slashes count as dots first. Fetch type 3 accepts any value.
	 * A null value under type 1 or 2 is rejected.
	 */
	private static boolean isValidIdentifierPath(int fetchType, String value, boolean modify) {

		boolean result = false;

		try {

			if ((1 == fetchType) || (2 == fetchType)) {
				// A part must start with a letter, "_" or "$"; "Svc$1" passes, while "2abc" and
				// the empty part between "a..b" fail.
				Pattern rule = Pattern.compile("[A-Za-z_$]+[a-zA-Z0-9_$]*");
				if (value == null) {
					return false;
				}
				// Only the class name is given modify, so a method name containing "/" is
				// rejected.
				if (modify && value.contains("/")) {
					value = value.replaceAll("/", ".");
				}
				// Every dotted part must be a plain identifier and not a reserved word
				String vArry[] = value.split("\\.");
				for (int i = 0; i < vArry.length; i++) {
					String str = vArry[i];
					if (com.eg.methodtrace.AgentConstants.reservedWords.contains(str) || !rule.matcher(str).matches()) {
						return false;
					}
				}
				result = true;
			} else if (3 == fetchType) {
				result = true;
			}
		} catch (MeasureRuntimeException er) {
			result = false;
		}
		return result;
	}

	/**
	 * Type 1 needs both parentheses somewhere in the text. A null descriptor under type 1 is rejected.
	 */
	private static boolean isValidMethodDesc(int getType, String methodDesc) {

		boolean result = false;

		if ((1 == getType) && (methodDesc != null) && ((methodDesc.indexOf("(") > -1) && (methodDesc.indexOf(")") > -1))) {
			result = true;
		} else if ((2 == getType) || (3 == getType)) {
			result = true;
		}

		return result;
	}

	/**
	 * Type 1 needs an index of at least 1, so the loader's default of -1 and a value of 0 both
	 * reject the measure; types 2 and 3 ignore the index.
	 */
	private static boolean isValidArgumentIndex(int getType, int argIndex) {

		boolean result = false;

		try {
			if ((1 == getType) && (argIndex > 0)) {
				result = true;

			} else if ((2 == getType) || (3 == getType)) {
				result = true;
			}
		} catch (MeasureRuntimeException er) {
			result = false;
		}

		return result;
	}

	/**
	 * Type 1 is stored under the derived key; types 2 and 3 are stored under the id. A scope
	 * outside 1 to 3 is dropped without a log.
	 */
	private static void registerMeasure(Measure m) {

		try {
			String id = m.getId();
			BtmLog.logger.info("[IC_For_APM] Started to add the Measure... {Measure id=" + id + "}");

			int cacheScope = m.getCacheScope();
			if (cacheScope == 1) {
				// Turns the readable list into argument descriptors, e.g.
				// "(java/lang/String,a/B[])" into "Ljava/lang/String;[La/B;", and saves that form
				// back into the measure so lookups compare like with like.
				String argumentTypes = toJvmDescriptor(m.getMethodDesc());
				String key = buildKey(m.getClassName(), m.getMethodName(), argumentTypes);
				if (key != null) {
					m.setMethodDesc(argumentTypes);
					measuresScopeOne.put(key, m);
				}
			} else if (2 == cacheScope) {
				measuresScopeTwo.put(id, m);
			} else if (3 == cacheScope) {
				measuresScopeThree.put(id, m);
			}
		} catch (MeasureRuntimeException er) {
			// Do nothing.
		}
	}

	/**
	 * Returns a two-element array of the scope-one measure and its key, or null when the
	 * descriptor yields no argument part or nothing matches.
	 */
	private static Object[] lookupMeasure(String className, String methodName, String methodDesc) {

		try {
			Object[] measure = null;
			// E.g. "(Ljava/lang/String;[La/B;)V" yields "Ljava/lang/String;[La/B;", the same text
			// registration stored.
			String argTypes = extractArgumentTypes(methodDesc);
			if (argTypes != null) {
				String key = buildKey(className, methodName, argTypes);
				if (measuresScopeOne.containsKey(key)) {
					Measure m = (Measure) measuresScopeOne.get(key);
					measure = new Object[2];
					measure[0] = m;
					measure[1] = key;

				}
			}
			return measure;
		} catch (MeasureRuntimeException er) {
			return null;
		}
	}

	/**
	 * Yields null when any part is null.
	 */
	private static String buildKey(String className, String methodName, String methodDesc) {

		try {
			String key = null;
			if ((className != null) && (methodName != null) && (methodDesc != null)) {
				key = className + "." + methodName + "." + methodDesc;
			}
			return key;
		} catch (MeasureRuntimeException er) {
			return null;
		}
	}

	public static Hashtable getMeasuresScopeOne() {
		return measuresScopeOne;
	}

	public static Hashtable getMeasuresScopeTwo() {
		return measuresScopeTwo;
	}

	public static Hashtable getMeasuresScopeThree() {
		return measuresScopeThree;
	}

	/**
	 * Returns the text before the last "@", trimmed, e.g. "Login @ 3" gives "Login"; null input or
	 * text with no "@" gives null.
	 */
	public static String stripAtSuffix(String perVal) {
		try {
			String mname = null;
			if (perVal != null && perVal.lastIndexOf("@") > -1) {
				mname = perVal.substring(0, perVal.lastIndexOf("@")).trim();
			}
			return mname;
		} catch (MeasureRuntimeException er) {
			return null;
		}
	}

	/**
	 * Returns true on the first pattern that wildcard-matches; an empty list, a null resource or
	 * only null patterns give false.
	 */
	public static boolean matchesUrlPattern(String resource, ArrayList urlPatterns) {

		boolean result = false;

		for (int i = 0; i < urlPatterns.size(); i++) {
			String pattern = (String) urlPatterns.get(i);
			if ((resource != null) && (pattern != null)) {
				result = CommonUtils.wildcardMatch(resource, pattern);
				if (result) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Removes by key from scope 1 or 2 only; the scope-two table is keyed by id, so the key passed
	 * must be the id there. Scope 3 or an unknown scope removes nothing yet still logs success,
	 * and a null id or key does nothing.
	 */
	public static void removeMeasure(String mId, String key, int scope) {

		Hashtable scopeTable = null;

		if (mId != null && key != null) {
			try {

				if (1 == scope) {
					scopeTable = getMeasuresScopeOne();
				} else if (2 == scope) {
					scopeTable = getMeasuresScopeTwo();
				}
				if (scopeTable != null) {
					scopeTable.remove(key);
				}
				BtmLog.logger.debug("[IC_For_APM] Successfully removed the measure.. {Measure id =" + mId + "}");

			} catch (Exception e) {
				BtmLog.logger.warn("[IC_For_APM] Couldnt able to remove the measure.. {Measure id =" + mId + "}");
				BtmLog.logger.trace("Exception : ", e);
			}
		}
	}

	/**
	 * Reads only the scope-one table; the id serves just the log. A null key makes Hashtable
	 * throw, which is caught, so the result is null.
	 */
	public static Measure getMeasure(String key, String id) {

		Measure m = null;
		try {
			m = (Measure) measuresScopeOne.get(key);
		} catch (Exception e) {
			BtmLog.logger.warn("Exception while retrieving Method Argument Measures by its key...{Measure id = " + id + "}");
		}
		return m;
	}

	/**
	 * Returns the visitor unchanged unless a scope-one measure matches. On a match the adapter
	 * gets the measure id, its argument index and its table key.
	 */
	public static MethodVisitor wrapMethodVisitor(int access, MethodVisitor v,
			final String methodName, final String methodDesc,
			final String internalClassName) {

		Object[] measure = lookupMeasure(internalClassName, methodName,
				methodDesc);

		if ((measure != null) && (measure.length == 2)) {

			Measure m = (Measure) measure[0];
			String key = (String) measure[1];
			String id = m.getId();
			int argIndex = m.getArgumentIndex();

			v = new MeasureAdviceAdapter(access, v, methodName, methodDesc,
					internalClassName, id, argIndex, key);
		}

		return v;
	}

	/**
	 * Tries getMethod on the given class first. Only when that throws and deepTrace is set does it
	 * retry on each superclass, stopping at the first hit or on reaching java.lang.Object. An
	 * interface has a null superclass, so its walk ends in the outer catch and the result stays
	 * null.
	 */
	public static Method findMethod(Class clazz, String methodName,
			Class parameters[], boolean deepTrace) {
		Method m = null;
		// Find the method
		int maxDepth = 0;
		if (clazz != null) {
			Class paramTypes[] = parameters;
			try {
				m = clazz.getMethod(methodName, paramTypes);
			} catch (Exception e) {
				try {
					if (deepTrace) {
						// Walk up the superclass chain until the method is found
						while ((m == null)
								&& !(clazz.getName()
										.equals("java.lang.Object"))) {

							if (m == null) {
								clazz = clazz.getSuperclass();
							}
							try {
								m = clazz.getMethod(methodName, paramTypes);
							} catch (Exception me1) {
								// Do nothing.
							}
						}
					}
				} catch (Exception e1) {
					BtmLog.logger
							.warn("[IC_For_APM] Exception while getting Method from available class.");
					BtmLog.logger.trace("Exception : ", e1);
				}
			}
		}
		return m;
	}

	public static boolean isMeasuresLoaded() {
		return measuresLoaded;
	}

	/**
	 * Null or blank text gives the default; surrounding spaces are trimmed, so " 2 " gives 2,
	 * while "x" logs a warning and gives the default.
	 */
	private static Integer parseIntOrDefault(String key, int defaultValue) {
		Integer value = defaultValue;
		try {
			if (key != null) {
				key = key.trim();
				if (key.length() > 0) {
					value = Integer.parseInt(key);
				}
			}
		} catch (Exception e) {
			BtmLog.logger
					.warn("Exception while parsing String to int, so default value has set..");
		}
		return value;
	}

	/**
	 * Boolean.parseBoolean does not throw, so any non-blank text other than "true" in any case
	 * gives false, not the default; "yes" gives false.
	 */
	private static Boolean parseBooleanOrDefault(String key,
			boolean defaultValue) {
		Boolean value = defaultValue;
		try {
			if (key != null) {
				key = key.trim();
				if (key.length() > 0) {
					value = Boolean.parseBoolean(key);
				}
			}
		} catch (Exception e) {
			BtmLog.logger
					.warn("Exception while parsing String to boolean, so default value has set..");
		}
		return value;
	}
	
	/**
	 * Turns "(int,a/B,c/D[])" into a descriptor argument list, giving a primitive letter, "La/B;"
	 * and "[Lc/D;". Only one array level is handled, two for a primitive type ("int[][]" gives
	 * "[[I"). The first and last characters are dropped as
	 * parentheses. An error returns the text built so far.
	 */
	private static String toJvmDescriptor(String methodDesc) {
		String methodDescr = "";
		try {
			String parsedDesc = null;
			if (methodDesc != null) {
				parsedDesc = methodDesc.replaceAll("\\s", "");
			}
			if (parsedDesc != null && parsedDesc.indexOf("(") > -1) {
				// Strip the surrounding parentheses
				parsedDesc = parsedDesc.substring(1, parsedDesc.length() - 1);
				// "()" splits to one empty entry, which the length check skips, so the result is
				// empty.
				List list = Arrays.asList(parsedDesc.split(","));
				ArrayList argumentList = new ArrayList(list);
				if (argumentList != null) {
					for (int i = 0; i < argumentList.size(); i++) {
						String desc = (String) argumentList.get(i);
						if (desc != null && desc.length() > 0) {
							if (CommonUtils.primitiveTypes.containsKey(desc)) {
								desc = CommonUtils.primitiveTypes.get(desc)
										.toString();
								methodDescr += "" + desc;
							} else if (desc != null
									&& desc.lastIndexOf("[") > -1) {
								String arrayType = desc.substring(0,
										desc.lastIndexOf("["));
								desc = "";
								// An entry of just "[]" has an empty element type and adds
								// nothing.
								if (arrayType.length() > 0) {
									desc = CommonUtils.primitiveTypes.containsKey(arrayType)
											? "[" + CommonUtils.primitiveTypes.get(arrayType)
											: "[L" + arrayType + ";";
								}
								methodDescr += "" + desc;
							} else {
								desc = "L" + desc + ";";
								methodDescr += "" + desc;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			BtmLog.logger.warn("[IC_For_APM] Error while parsing the method description.. ");
			BtmLog.logger.trace("Exception : ", e);
		}

		return methodDescr;
	}

	/**
	 * Takes the text between the first character and the last ")"; without a ")" the substring
	 * throws, which is logged, and the result is null.
	 */
	private static String extractArgumentTypes(String methodDesc) {
		String argTypes = null;
		try {
			if (methodDesc != null) {
				argTypes = methodDesc.substring(1,
						methodDesc.lastIndexOf(")"));
			}
		} catch (Exception e) {
			BtmLog.logger
					.warn("[IC_For_APM] Exception while getting Method signature from Method description");
		}
		return argTypes;
	}
} // end of class
