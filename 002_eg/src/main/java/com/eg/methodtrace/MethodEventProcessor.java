/*
 * Traces one monitored request per thread, holding its RequestIdentifier in two thread-locals next
 * to two flag thread-locals owned by RootTracer. startEvent opens a root for a front-end component
 * that matched URL patterns. It also opens a child root for a THREAD event on a thread that
 * inherited a parent's identifier, and it hands any other event to the identifier passed in. The
 * eventEnded variants close nested methods. rootEventEnded closes the root and runs the rest in
 * order: timing, end-of-request IC measures read by reflection, optional script injection into
 * HTML responses, removal of the thread-locals, per-pattern statistics and asynchronous learning.
 * Callers are expected to pair each start with an end so the thread-locals are removed before the
 * thread serves another request.
 */
package com.eg.methodtrace;

import com.eg.agent.trace.RootTracer;
import com.eg.agent.trace.utils.TraceUtils;
import com.eg.agent.measure.IcMeasureRegistry;
import com.eg.agent.measure.Measure;
import com.eg.jtm.learning.LearningExecutor;
import com.eg.jtm.learning.LearningTask;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MethodEventProcessor {

	/**
	 * Identifier of the request traced on the current thread; startEvent sets it and
	 * rootEventEnded or clearThreadLocals removes it, and getGuid and getThreadInfo read it.
	 */
	private static ThreadLocal<RequestIdentifier> threadInfo = null;
	/**
	 * Same identifier in an inheritable local: a thread constructed while it is set starts with
	 * the parent's value, which is how startEvent recognises a THREAD event that belongs to a
	 * running request.
	 */
	private static InheritableThreadLocal<RequestIdentifier> inheritableThreadInfo = null;

	static {
		// Both locals are built once at class load; if construction throws StatsException the
		// handler leaves the fields null.
		try {
			threadInfo = new ThreadLocal<RequestIdentifier>();
			inheritableThreadInfo = new InheritableThreadLocal<RequestIdentifier>();
		} catch (StatsException ex) {
		}
	}

	/**
	 * Null when no request is being traced on this thread, or when the identifier carries no GUID.
	 */
	public static String getGuid() {
		RequestIdentifier currentThreadInfo = threadInfo
				.get();
		String guid = null;

		if (currentThreadInfo != null) {
			guid = currentThreadInfo.getGuid();
		}

		return guid;
	}

	/**
	 * Returns the current thread's identifier, or null when none is set or reading it throws
	 * StatsException.
	 */
	public static RequestIdentifier getThreadInfo() {
		try {
			return threadInfo.get();
		} catch (StatsException ex) {
		}

		return null;
	}

	/**
	 * Resets all four per-thread values used by tracing; the two RootTracer locals are set to null
	 * here rather than removed as rootEventEnded does.
	 */
	static void clearThreadLocals() {
		try {
			threadInfo.remove();
			inheritableThreadInfo.remove();
			RootTracer.pojoBlockLocal.set(null);
			RootTracer.sqlBlockLocal.set(null);
			
		} catch (StatsException ex) {
		}
	}

	/**
	 * Clears the identifier's own state first, while it is still reachable from this thread, then
	 * drops the thread-locals.
	 */
	static void finishCurrent() {
		RequestIdentifier ri = threadInfo.get();

		if (ri != null)
			ri.clear();

		clearThreadLocals();
	}

	/**
	 * Starts an event without response, request or app objects, so processIcMeasures never runs
	 * from this entry point because it needs both request and app.
	 */
	public static boolean eventStarted(RequestIdentifier requestID,
			Map properties, String type, String className,
			String methodName, String desc, long time, List patternsToMatch) {
		try {
			return startEvent(requestID, properties, type, className,
					methodName, desc, time, patternsToMatch, null, null, null);
		} catch (StatsException ex) {
		}

		return false;
	}

	/**
	 * Picks one of three paths: with a non-null requestID the event is a nested method of that
	 * request; with none and nothing inherited it may open a Web root; with none but an inherited
	 * identifier and type THREAD it opens a child root for an asynchronous thread. Returns what
	 * rootMethodStart or onMethodStart reports, and false when no root is opened or an exception
	 * occurs, in which case the thread-locals are also cleared.
	 */
	public static boolean startEvent(RequestIdentifier requestID,
			Map properties, String type, String className,
			String methodName, String desc, long time, List patternsToMatch,
			Object response, Object request, Object app) {
		boolean result = false;

		try {
			if (requestID == null) {
				RequestIdentifier inheritedRequestID = inheritableThreadInfo
						.get();

				// A front-end component on a thread that already inherited a request does not open
				// a second Web root; only the THREAD branch below handles inherited identifiers.
				if (inheritedRequestID == null) {
					// A null pattern list or a type that isMethodInfo.isFrontEndComponent rejects
					// leaves result false and sets nothing.
					if ((patternsToMatch != null)
							&& (MethodInfo.isFrontEndComponent(type))) {
						String requestGuid = null;
						boolean keyTransaction = false;

						// eG-GUID, when given, supplies the request's GUID, and the presence of
						// KEY_TRANSACTION alone marks it as a key transaction.
						if (properties != null) {
							if (properties.containsKey("eG-GUID"))
								requestGuid = (String) properties.get("eG-GUID");

							if (properties.containsKey("KEY_TRANSACTION")) {
								keyTransaction = true;
							}
						}

						// requestGuid stays null when the properties carry no GUID key, and the
						// identifier is created with request kind "Web".
						RequestIdentifier rid = new RequestIdentifier(
								new MethodInfo(), "Web", requestGuid, time, keyTransaction);

						// Setting the inheritable copy as well lets threads started by this
						// request find it later through the THREAD branch.
						threadInfo.set(rid);
						inheritableThreadInfo.set(rid);

						// monitoring mode 2 keeps no POJO block flag
						if (PropsManager.getMonitoringMode() == 2) {
							RootTracer.pojoBlockLocal.set(null);
						} else {
							// Outside monitoring mode 2 a fresh disabled flag is installed, so
							// nothing left from an earlier request on a reused thread stays in
							// effect.
							FeatureFlag ff = new FeatureFlag();
							ff.setEnabled(false);
							RootTracer.pojoBlockLocal.set(ff);
						}

						// The SQL flag is installed disabled for every new root, whatever the
						// monitoring mode.
						ServiceFlag sf = new ServiceFlag();
						sf.setEnabled(false);
						RootTracer.sqlBlockLocal.set(sf);

						result = rid.rootMethodStart(className, methodName,
								desc, time, properties, type, patternsToMatch);

						BtmLog.logger.debug(type+"    EventStarted    "+rid.getGuid()+"    "+ ((String)properties.get("requestID"))+ "    "+className+"."+methodName);
						
						// start=true means only measures marked executeAtBegin are captured here;
						// the others wait for rootEventEnded.
						if ((request != null) && (app != null)) {
							if (IcMeasureRegistry.isMeasuresLoaded()) {
								processIcMeasures(response, request, app, rid,
										true);
							}
						}
					}
				}
				else if((inheritedRequestID != null)){
					
					// Only THREAD events are handled on an inherited identifier; any other type
					// falls through and returns false.
					if(type.equals("THREAD")){ // ASYNC FLOW FOUND
						
						long threadid = Thread.currentThread().getId();
						String threadName = Thread.currentThread().getName();
						
						BtmLog.logger.debug("NEW THREAD CALL found "+threadName+" & ID "+threadid+". Is RequestIdentifier Object ( from inheritReqIdTL ) Presents? "+(inheritedRequestID!=null) );
						
						// The parent keyed per-thread data by thread id; element 0 is used as the
						// parent GUID and element 1 as this thread's GUID. Null means the parent
						// recorded nothing for this thread, so no root is opened.
						String[] threadDetails = inheritedRequestID.getUrlPatternData(threadid);
						
						if(threadDetails==null){ 
							BtmLog.logger.debug("Parent Details Not Found for THREAD CALL "+threadName+" & ID "+threadid);
							return result; // == false
						}
						
						MethodInfo parentMInfo = inheritedRequestID.getRootMethodInfo();
						boolean keyTransaction = inheritedRequestID.isKeyTransaction();
						
						List<String> threadMatchedPatterns = null;
						
						// Without the parent's root MethodInfo there are no patterns or properties
						// to copy, so false is returned.
						if(parentMInfo!=null){
							threadMatchedPatterns=parentMInfo.getUrlPatternsMatched();
						}else{
							return result;
						}
						
						if(threadMatchedPatterns!=null){
							Map parentProps = parentMInfo.getProperties();
							String threadDetail=threadName+"["+threadid+"]";
							String parentGuid = threadDetails[0];
							String threadguid = threadDetails[1];
							
								// The child's properties are rebuilt from the parent's with "-"
								// for missing values, plus the thread name, thread id and parent
								// GUID.
								HashMap<String, Object>  props = buildThreadProperties(parentProps, threadDetail,parentGuid);
								String parentMatchedPattern = threadMatchedPatterns.get(0);
								
								List<String> matchedPatternsList = new ArrayList<String>();
								matchedPatternsList.add(parentMatchedPattern);
								
								BtmLog.logger.debug("NEW ASYNC CALL FOUND FOR PATTERN :"+parentMatchedPattern+" & THREAD DETAILS :" +threadDetail +" isKeyTransaction? "+keyTransaction);
							
								// The child root gets kind "Thread", the GUID the parent assigned
								// to this thread and the parent's key-transaction flag.
								RequestIdentifier rid = new RequestIdentifier(
										new MethodInfo(), "Thread", threadguid, time, keyTransaction);
								
								// Overwrites the inherited value, so threads started from this
								// child inherit the child's identifier rather than the parent's.
								threadInfo.set(rid);
								inheritableThreadInfo.set(rid);

								// monitoring mode 2 keeps no POJO block flag
								if (PropsManager.getMonitoringMode() == 2) {
									RootTracer.pojoBlockLocal.set(null);
								} else {
									FeatureFlag ff = new FeatureFlag();
									ff.setEnabled(false);
									RootTracer.pojoBlockLocal.set(ff);
								}

								ServiceFlag sf = new ServiceFlag();
								sf.setEnabled(false);
								RootTracer.sqlBlockLocal.set(sf);

								result = rid.rootMethodStart(className, methodName,
										desc, time, props, type, matchedPatternsList);

								BtmLog.logger.debug(type+"    EventStarted    "+rid.getGuid()+"    "+ ((String)props.get("requestID"))+ "    "+className+"."+methodName);
						}
					}
				}

			} else {
				// Nested path: an exception from onMethodStart is swallowed and false returned
				// without clearing thread-locals, unlike the outer handler.
				boolean pojo = false;

				try {
					pojo = requestID.onMethodStart(className, methodName, desc,
							time, properties, type);
					BtmLog.logger.debug(type+"    EventStarted    "+requestID.getGuid()+"    "+className+"."+methodName);
					return pojo;
				} catch (Exception ex) {
				}

				return pojo;
			}

			return result;
		} catch (Exception ex) {
			BtmLog.logger
					.errorWithException(
							"[MethodEventProcessor - eventStarted ] Exception while recording an event start",
							ex);
		}
		// Reached only after the outer catch, since every normal path returns earlier; clearing
		// leaves no half-built request on the thread.
		result = false;
		clearThreadLocals();
		return result;
	}

	/**
	 * Ends a SQL method through endSqlMethod after logging the current method; a null identifier
	 * does nothing.
	 */
	public static void sqlEventEnded(RequestIdentifier requestID,
			boolean exceptionOccured, long time, Object qry) {
		try {
			if (requestID != null) {
				BtmLog.logger.debug(requestID.getCurrentMinfo().getType()+"    EventEnded    "+requestID.getGuid()+"    "+requestID.getCurrentMinfo().getClassName()+"."+requestID.getCurrentMinfo().getMethodName());
				boolean sf = requestID.endSqlMethod(exceptionOccured, time, qry);
				if (sf) {
				}
			}
		} catch (Exception ex) {
			BtmLog.logger.errorWithException(
					"[MethodEventProcessor - sqlEventEnded ] Exception ", ex);
		}
	}

	/**
	 * The URL used for matching is the root's raw URL after IcMeasureRegistry.stripAtSuffix.
	 * Static measures run before session measures, so a static measure that sets the username
	 * makes the session pass skip username measures.
	 */
	private static void processIcMeasures(Object response, Object request,
			Object app, RequestIdentifier requestID, boolean start) {
		String url = null;
		try {
			String rawURL = requestID.getRootMethodInfo().getRawURL();
			url = IcMeasureRegistry.stripAtSuffix(rawURL);
			processStaticMeasures(response, request, app, start, url, requestID);
			processSessionMeasures(response, request, app, start, url,
					requestID, rawURL);
		} catch (Exception ex) {
			BtmLog.logger
					.error("[IC_for_APM] Exception occured while processing IC Measures !!!.. ");
			BtmLog.logger.debugException("Exception : ", ex);
		}
	}

	private static void processStaticMeasures(Object response, Object request,
			Object app, boolean start, String url, RequestIdentifier requestID) {

		try {
			// Returns at once when the identifier already holds all IC data.
			if (requestID.isIcDataComplete()) {
				return;
			}
			Hashtable<String, Measure> measures = IcMeasureRegistry
					.getMeasuresScopeTwo();
			if (measures != null) {
				// Hashtable enumeration order is not defined, so when two measures target the same
				// field, which one fills it first is not fixed.
				Enumeration<Measure> measureElements = measures.elements();
				while (measureElements.hasMoreElements()) {
					Measure measureData = measureElements
							.nextElement();
					if (measureData != null) {

						// Checked again per measure because the previous capture may have
						// completed the data.
						if (requestID.isIcDataComplete()) {
							return;
						}

						int fieldType = measureData.getFieldType();
						boolean hasUsername = requestID.hasUsername();
						boolean hasBusinessContext = requestID
								.hasBusinessContext();

						// field type 1 is the username, 2 the business context; skip the ones already set
						if (!((hasUsername && fieldType == 1) || (hasBusinessContext && fieldType == 2))) {
							ArrayList<String> urlPatterns = measureData
									.getUrlPatterns();

							for (int index = 0; index < urlPatterns.size(); index++) {
								String sPattern = urlPatterns
										.get(index);
								if (url != null && sPattern != null) {
									if (CommonUtils.wildcardMatch(url, sPattern)) {
										boolean executeAtBegin = measureData
												.isExecuteAtBegin();
										String measureID = measureData.getId();
										if (start && executeAtBegin) {
											BtmLog.logger
													.info("[IC_for_APM] Started to process IC static measure in the Start of the transaction {Measure id = "
															+ measureID + "}");
											captureStaticMethodValue(request,
													app, measureData, requestID);
											BtmLog.logger
													.info("[IC_for_APM] Processed the IC static Measure in the Start of the transaction {Measure id = "
															+ measureID + "}");
										} else if (!start && !executeAtBegin) {
											BtmLog.logger
													.info("[IC_for_APM] Started to process IC static measure in the End of the transaction {Measure id = "
															+ measureID + "}");
											captureStaticMethodValue(request,
													app, measureData, requestID);
											BtmLog.logger
													.info("[IC_for_APM] Processed the IC static Measure in the End of the transaction {Measure id = "
															+ measureID + "}");
										}
										// The break ends the pattern scan after the first match
										// even when the phase did not fit, so later patterns of
										// this measure are never tried.
										break;
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			BtmLog.logger.error("Exception while processing Static method measure.."
					+ ex.getMessage());
			BtmLog.logger.debugException("Exception : ", ex);
		}
	}

	/**
	 * Same selection rules as processStaticMeasures over scope-three measures, except that a
	 * response reporting isCommitted true skips every session measure and logs the URL.
	 */
	private static void processSessionMeasures(Object response, Object request,
			Object app, boolean start, String url, RequestIdentifier requestID,
			String urlValue) {
		try {
			if (requestID.isIcDataComplete()) {
				return;
			}
			Hashtable<String, Measure> measures = IcMeasureRegistry
					.getMeasuresScopeThree();
			// An empty or missing table returns without looking at the response.
			if (measures != null && measures.size() > 0) {
				boolean committed = false;

				if (response != null) {
					// A response class with no public isCommitted makes getMethod throw, which the
					// handler below catches, so no session measure runs for it.
					Method committedField = response.getClass().getMethod(
							"isCommitted", null);
					if (committedField != null) {
						Object committedObject = committedField.invoke(
								response, TraceUtils.EMPTY_ARGS);
						if (committedObject != null) {
							committed = (Boolean) committedObject;
						}
					}
				}

				if (!committed) {
					Enumeration<Measure> measureElements = measures.elements();
					while (measureElements.hasMoreElements()) {
						Measure measureData = measureElements
								.nextElement();
						if (measureData != null) {
							if (requestID.isIcDataComplete()) {
								return;
							}
							int fieldType = measureData.getFieldType();
							boolean hasUsername = requestID.hasUsername();
							boolean hasBusinessContext = requestID
									.hasBusinessContext();

							// field type 1 is the username, 2 the business context; skip the ones already set
							if (!((hasUsername && fieldType == 1) || (hasBusinessContext && fieldType == 2))) {
								ArrayList<String> urlPatterns = measureData
										.getUrlPatterns();

								for (int index = 0; index < urlPatterns.size(); index++) {
									String sPattern = urlPatterns
											.get(index);
									if (url != null && sPattern != null) {
										if (CommonUtils.wildcardMatch(url,
												sPattern)) {
											boolean executeAtBegin = measureData
													.isExecuteAtBegin();
											String measureID = measureData
													.getId();
											if (start && executeAtBegin) {
												BtmLog.logger
														.info("[IC_for_APM] Started to process IC Session Measure in the Start of the transaction {Measure id = "
																+ measureID + "}");
												captureSessionValue(response,
														request, measureData,
														requestID);
												BtmLog.logger
														.info("[IC_for_APM] Processed the IC Session Measure in the Start of the transaction {Measure id = "
																+ measureID + "}");
											} else if (!start
													&& !executeAtBegin) {
												BtmLog.logger
														.info("[IC_for_APM] Started to process IC Session Measure in the End of the transaction {Measure id = "
																+ measureID + "}");
												captureSessionValue(response,
														request, measureData,
														requestID);
												BtmLog.logger
														.info("[IC_for_APM] Processed the IC Session Measure in the End of the transaction {Measure id = "
																+ measureID + "}");
											}
											break;
										}
									}
								}
							}
						}
					}
				} else {
					BtmLog.logger
							.error("[IC_for_APM] Response has been committed for the URL : "
									+ urlValue
									+ ", Couldnt possible to capture Session value for it!!.. ");
				}
			}
		} catch (Exception ex) {
			BtmLog.logger
					.error("Exception while processing Session Attribute measure.."
							+ ex.getMessage());
			BtmLog.logger.debugException("Exception : ", ex);
		}

	}

	/**
	 * Calls getSession() on the request and then getAttribute(sessionName) on the session's
	 * runtime class, both found through IcMeasureRegistry.findMethod. The attribute's toString
	 * becomes the username when the measure isTypeOne, otherwise the business context. A missing
	 * session, method or attribute leaves both unset, and the debug line then logs null.
	 */
	private static void captureSessionValue(Object response, Object request,
			Measure measureData, RequestIdentifier requestID) {
		try {
			BtmLog.logger
					.info("[IC_for_APM] Started to get the Session value {Measure id = "
							+ measureData.getId() + "}");

			String sessionName = measureData.getSessionName();
			String sessionValue = null;
			if (request != null) {
				Method getSessionMethod = IcMeasureRegistry.findMethod(
						request.getClass(), "getSession", null, true);
				if (getSessionMethod != null) {
					// Made accessible so a public method declared on a non-public implementation
					// class can still be invoked reflectively.
					getSessionMethod.setAccessible(true);
					Object sessionObject = getSessionMethod.invoke(request,
							TraceUtils.EMPTY_ARGS);
					if (sessionObject != null) {
						Class<? extends Object> sessionClazz = sessionObject
								.getClass();
						if (sessionClazz != null) {
							Method getAttributeMethod = IcMeasureRegistry
									.findMethod(sessionClazz, "getAttribute",
											new Class[] { String.class }, true);
							if (getAttributeMethod != null) {
								Object value = getAttributeMethod.invoke(
										sessionObject, sessionName);
								if (value != null) {
									sessionValue = value.toString();
									boolean isUsername = measureData
											.isTypeOne();
									if (sessionValue != null) {
										if (isUsername) {
											requestID.setUsername(sessionValue);
										} else {
											requestID.setBusinessContext(sessionValue);
										}
									}
								}
							}
						}
					}
				}

				BtmLog.logger
						.debug("[IC_for_APM] Set the Session value for the Measure; {Measure id= "
								+ measureData.getId()
								+ " ; Value = "
								+ sessionValue
								+ "}");
			}
		} catch (Exception ex) {
			BtmLog.logger
					.error("[IC_for_APM] Exception while getting Session values.. "
							+ ex.getMessage());
			BtmLog.logger.debugException("Exception : ", ex);
		}
	}

	/**
	 * Loads the measure's class through the app object's class loader and looks up its named
	 * method. That method takes no arguments, or a single Object that receives the request when
	 * isPassRequest is set. The method is invoked with a null receiver, so only a static method
	 * can return a value. The value's toString is stored as username or business context. Without
	 * an app object the loader stays null and no class is loaded.
	 */
	private static void captureStaticMethodValue(Object request, Object app,
			Measure measureData, RequestIdentifier requestID) {
		try {
			BtmLog.logger
					.info("[IC_for_APM] Started to get the Static method return value {Measure id = "
							+ measureData.getId() + "}");
			String measureID = measureData.getId();
			Class<?>[] paramType = new Class[0];
			Object[] paramValue = new Object[0];
			if (measureData.isPassRequest()) {
				paramType = new Class[] { Object.class };
				paramValue = new Object[] { request };
			}
			ClassLoader clazzLoader = null;
			if (app != null) {
				try {
					Class<? extends Object> appClazz = app.getClass();
					if (appClazz != null) {
						clazzLoader = appClazz.getClassLoader();
					}
				} catch (Exception ex) {
					clazzLoader = null;
					BtmLog.logger
							.error("[IC_for_APM] Exception occured while getting the Classloader, so it is set to null!!...");
					BtmLog.logger.debugException("Exception : ", ex);
				}
			}
			Class<?> clazz = null;
			try {
				if (clazzLoader != null) {
					clazz = clazzLoader.loadClass(measureData.getClassName());
				}
			} catch (Exception ex) {
				BtmLog.logger
						.error("[IC_for_APM] Couldn't able to load the configured class.. {Measure id = "
								+ measureID + "} : " + ex.getMessage());
				BtmLog.logger.debugException("Exception : ", ex);
			}

			Method method = IcMeasureRegistry.findMethod(clazz,
					measureData.getMethodName(), paramType, false);
			Object returnValue = null;
			if (method != null) {
				try {
					method.setAccessible(true);
					// A void method gets its measure removed from the registry, but the invoke
					// below still runs; Method.invoke returns null for void, so nothing is stored.
					if ("void".equalsIgnoreCase(method.getReturnType()
							.toString())) {
						BtmLog.logger
								.error("[IC_For_APM] Invalid Measure; Method return type is VOID type {Measure id = "
										+ measureID + "}");
						IcMeasureRegistry.removeMeasure(measureID, measureID,
								2);
					}
					// Null receiver: an instance method throws here and the handler logs it
					// without storing a value.
					returnValue = method.invoke(null, paramValue);
				} catch (Exception ex) {
					BtmLog.logger
							.error("[IC_for_APM] Couldn't possible to invoke the declared Method.. {Measure = "
									+ measureID + "}" + ex.getMessage());
					BtmLog.logger.debugException("Exception : ", ex);
				}
			}
			String returnValStr = null;
			if (returnValue != null) {
				try {
					returnValStr = returnValue.toString();
				} catch (Exception ex) {
					returnValStr = null;
					BtmLog.logger
							.error("[IC_for_APM] Exception occured while performing type conversion; {Measure id = "
									+ measureID + "}" + ex.getMessage());
					BtmLog.logger.debugException("Exception : ", ex);
				}
				boolean isUsername = measureData.isTypeOne();
				if (returnValStr != null) {
					if (isUsername) {
						requestID.setUsername(returnValStr);
					} else {
						requestID.setBusinessContext(returnValStr);
					}
				}
			}
			BtmLog.logger
					.debug("[IC_for_APM] Static Value for the configured method; {Measure id = "
							+ measureID + ", Value = " + returnValStr + "}");

		} catch (Exception ex) {
			BtmLog.logger
					.error("[IC_for_APM] Exception while getting getStaticMeasure values : "
							+ ex.getMessage());
			BtmLog.logger.debugException("Exception : ", ex);
		}
	}

	/**
	 * Writes PropsManager.rumScript into the response only for HTML content. The identifier's
	 * getUsesWriter picks getWriter (true) or getOutputStream (false), and a tracer name
	 * containing "_jspService" forces the writer. A null choice or an empty script injects
	 * nothing. Example: content type "text/html;charset=UTF-8" qualifies, "application/json" does
	 * not.
	 */
	private static void injectRumScript(Object response, RequestIdentifier requestID) {
		Boolean usesWriter = null;
		try {
			Class<?> cls = response.getClass();
			usesWriter = requestID.getUsesWriter();
			if (requestID.getTracerName() != null
					&& requestID.getTracerName().contains("_jspService")) {
				usesWriter = true;
			}
			String script = PropsManager.rumScript;
			BtmLog.logger
					.debug("[MethodEventProcessor] [injectRumScript] Response object class for which script to be injected : "
							+ cls.getName() + "; static field value :" + usesWriter);
			BtmLog.logger
					.debug("[MethodEventProcessor] [injectRumScript] Getting the static field value for Response object class  "
							+ usesWriter);
			if (usesWriter != null && script != null && script.length() > 0) {
				try {
					// A null parameter list asks for the no-argument getContentType.
					Method m = cls.getMethod("getContentType", null);
					if (m != null) {
						m.setAccessible(true);
					}
					String contentType = (String) m.invoke(response,
							TraceUtils.EMPTY_ARGS);
					if (contentType != null
							&& contentType.indexOf("text/html") != -1) {
						// true writes through getWriter, false through getOutputStream
						if (usesWriter) {
							injectScriptInto(response, script, "getWriter",
									"println", new Class[] { String.class },
									false);
						} else if (!usesWriter) {
							injectScriptInto(response, script,
									"getOutputStream", "write",
									new Class[] { byte[].class }, true);
						}
					}
				} catch (NoSuchMethodException ex) {
					BtmLog.logger
							.error("[MethodEventProcessor] [injectRumScript] Cannot Find method getContentType script will not be injected  ");
					BtmLog.logger.debugException("Exception :  ", ex);
				}
			}
		}  catch (Exception ex) {
			BtmLog.logger
					.error("[MethodEventProcessor] [injectRumScript] Error occured while injecting script : ");
			BtmLog.logger.warn("Exceprion :" + ex);
		}
	}

	/**
	 * Gets the writer or stream from the response and looks up the write method on PrintWriter or
	 * OutputStream rather than on the runtime class, so the invoke works even when the
	 * implementation class is not public. argsClazz is only used on the writer path. The byte path
	 * encodes with String.getBytes, that is, the platform default charset.
	 */
	private static void injectScriptInto(Object response, String script,
			String streamGetter, String writeMethod, Class[] argsClazz,
			boolean bWriteOutputStream) {
		try {
			Method methodGetOutBuffer = response.getClass().getMethod(streamGetter,
					null);
			if (methodGetOutBuffer != null) {
				methodGetOutBuffer.setAccessible(true);
			}
			Object outputObject = methodGetOutBuffer.invoke(response,
					TraceUtils.EMPTY_ARGS);
			Class<? extends Object> outClass = outputObject.getClass();

			Method methodWriteBuffer = null;
			Object[] values = null;
			if (bWriteOutputStream) {
				methodWriteBuffer = OutputStream.class.getMethod(writeMethod,
						new Class[] { byte[].class });
				values = new Object[] { script.getBytes() };
			} else {
				methodWriteBuffer = PrintWriter.class.getMethod(writeMethod,
						argsClazz);
				values = new Object[] { script };
			}

			if (methodWriteBuffer != null) {
				methodWriteBuffer.setAccessible(true);
			}
			methodWriteBuffer.invoke(outputObject, values);
			BtmLog.logger
					.info("[MethodEventProcessor][injectRumScript] ExampleRum Script Injection Success using "
							+ streamGetter);
		} catch (Exception ex) {
			BtmLog.logger
					.error("[MethodEventProcessor][injectRumScript] Exception occured   when using "
							+ streamGetter);
			BtmLog.logger.debugException("Exception ", ex);
		}
	}

	/**
	 * Adds up CPU, blocked and waited times, skipping negative CPU and skipping blocked and waited
	 * when blocked is negative. If the sum exceeds the root's execution time, the excess is taken
	 * off CPU, but only when CPU covers all of it. Example: cpu 80, blocked 30, waited 10,
	 * execution 100 gives sum 120, excess 20, stored and returned CPU 60. With cpu 15 and excess
	 * 20, CPU stays 15. Blocked and waited are stored unadjusted.
	 */
	public static long recordTimings(RequestIdentifier rid, MethodInfo minfo) {
		long cpu = rid.getCpuTime();
		long blocked = rid.getBlockedTime();
		long waited = rid.getWaitedTime();

		long diag = 0;

		// A negative reading is left out of the sum; waited time is added only when blocked time is
		// non-negative.
		if (cpu >= 0)
			diag += cpu;

		if (blocked >= 0) {
			diag += blocked;
			diag += waited;
		}

		// take the excess over the response time off the CPU time
		if (diag > minfo.getExecutionTime()) {
			BtmLog.logger
					.info("Thread diagnosis time is higher than response time !!!! for the GUID "
							+ rid.getGuid());
			long tdiff = diag - minfo.getExecutionTime();

			if (cpu >= tdiff) {
				cpu -= tdiff;
			}
		}

		Map props = minfo.getProperties();

		props.put("CPU_TIME", cpu);
		props.put("BLOCK_TIME", blocked);
		props.put("WAIT_TIME", waited);

		return cpu;
	}

	/**
	 * Closes a root request in a fixed order: end the method, stop timing, record timings, capture
	 * end-phase IC measures, inject the script, remove the thread-locals, assemble properties,
	 * compute the MethodInfo, record pattern statistics and submit learning. A null identifier
	 * does nothing.
	 */
	public static void rootEventEnded(RequestIdentifier requestId,
			boolean exceptionOccured, long time, Object response,
			Object request, Object app) {
		long cpu;
		long blocked;
		long waited;
		try {
			if (requestId == null) {
				return;
			}
			
			BtmLog.logger.debug(requestId.getCurrentMinfo().getType()+"    EventEnded    "+requestId.getGuid()+"    "+requestId.getCurrentMinfo().getClassName()+"."+requestId.getCurrentMinfo().getMethodName());
			
			
			// A false result from endMethod returns before any root processing and leaves the
			// thread-locals in place.
			if (!requestId.endMethod(exceptionOccured, time)) {
				return;
			}

			MethodInfo minfo = requestId.getRootMethodInfo();

			// An unfinished root leaves statistics and thread-locals for a later end event.
			if (!minfo.isCompleted()) {
				return;
			}

			requestId.stopTimingStats();

			cpu = recordTimings(requestId, minfo);

			// The notify methods receive the adjusted CPU from recordTimings but the raw blocked
			// and waited times.
			blocked = requestId.getBlockedTime();
			waited = requestId.getWaitedTime();

			if ((request != null) && (app != null)) {
				if (IcMeasureRegistry.isMeasuresLoaded()) {
					processIcMeasures(response, request, app, requestId, false);
				}
			}

			if (response != null) {
				if (PropsManager.isRumFlag()) {
					// No script goes into responses that ended with an exception or into ajax
					// requests.
					if (!exceptionOccured && !requestId.isAjaxRequest()) {
						String urlString = (String) (requestId.getRootMethodInfo()
								.getProperties()).get("RequestURI");
						// An included URL is injected; otherwise any URL not excluded is injected
						// too, so a URL on neither list is injected. A null URI is never injected.
						if (urlString != null
								&& PropsManager.matchesIncludeUrl(urlString)) {
							injectRumScript(response,requestId);
						}
						else if(urlString != null&& !PropsManager.matchesExcludeUrl(urlString)){
							injectRumScript(response,requestId);						
						}  else {
							BtmLog.logger.info("Specified URL : " + urlString
									+ " is Not Eligble For Auto-Instrumentation ");
						}
					} else {
						BtmLog.logger
								.info("RUM Script Will Not be Injected For Call Type : EXCEPTION or Request is a AjaxRequest");
					}
				}
			}          		


			// Removed only after IC capture and injection, which read the identifier, and before
			// statistics, so later code on this thread sees no active request.
			threadInfo.remove();
			inheritableThreadInfo.remove();

			RootTracer.pojoBlockLocal.remove();
			RootTracer.sqlBlockLocal.remove();

			String requestKind = requestId.getRequestKind();
			boolean guidGenerated = requestId.isGuidGenerated();
			boolean keyTransaction = requestId.isKeyTransaction();

			HashMap<Long, MethodInfo> childMethodInfos = requestId.getMethodInfos();
			HashMap<String, HashMap<String, Object>> fastMethodInfos = requestId.getFastSqlTimings();
			Map props = minfo.getProperties();
			// The child method map travels with the root's properties under CHILD_MAP for
			// calculateMinfo and the pattern statistics.
			props.put("CHILD_MAP", childMethodInfos);
			
			Hashtable<String,Object> icValues = requestId.getIcMeasureData();

			// "-" stands for a value no IC measure captured, whether the IC table is absent or
			// only the key is missing.
			String username = "-";
			String businessContext = "-";

			try {
				if (icValues != null) {
					username = (String) icValues.get("Username");
					if (username == null) {
						username = "-";
					}
					businessContext = (String) icValues
							.get("BusinessContext");
					if (businessContext == null) {
						businessContext = "-";
					}
				}
				props.put("Username", username);
				props.put("BusinessContext", businessContext);
			} catch (Exception ex) {
				BtmLog.logger
						.errorWithException("[IC_For_APM] Error while setting IC values.., so set the default value.. ",
								ex);
			}

			if (fastMethodInfos != null) {
				props.put("Fast_Method_Map", fastMethodInfos);
			}

			// STATUS keeps "-" unless HTTP status capture is enabled, the request's CONTEXT is
			// reported as cached and a response object exists.
			props.put("STATUS", "-");
			boolean cachingStatus = resolveStatusFlag((String) props.get("CONTEXT"));
			if (PropsManager.isHttpStatusEnabled() && cachingStatus && response != null) {
				Object hCode = TraceUtils.getResponseStatus(response);
				if (hCode != null) {
					props.put("STATUS", hCode);
				}
			}
       		
			minfo.calculateMinfo(requestId, true);
			
			// A request flagged not found skips statistics and learning; it is only logged with
			// its GUID and cleared.
			if (requestId.isNotFound() == false){
				// first request seen for this pattern: make sure stats exist for all patterns
				if (keyTransaction == false) {
					// The root's first matched pattern is the key; a pattern not yet in
					// otherValues triggers ensureAllPatternStats once.
					String pat = (String) minfo.getUrlPatternsMatched().get(0);

					if (PropsManager.otherValues.get(pat) == null) {
						PropsManager.otherValues.put(pat, pat);
						PatternRegistry.ensureAllPatternStats();
					}
				}
				
				// Error or slow takes precedence over stalled, and a request that is neither is
				// recorded as normal.
				if (minfo.isErrorURL() || minfo.isSlowURL()) 
					notifyErrorUrls(minfo, guidGenerated, keyTransaction, requestKind, cpu, blocked, waited);
				else if (minfo.isStalled())
					notifyStalledUrls(minfo, guidGenerated, keyTransaction, requestKind, cpu, blocked, waited);
				else
					notifyNormalUrls(minfo, guidGenerated, keyTransaction, requestKind, cpu, blocked, waited);
				
				MethodEventProcessor.submitLearning(requestId.getLearnedCounts(),
						requestId.getLearnedKeys());
				
				requestId.clear();
			}else{ //URL is not found
				String urlVal = (String)props.get("requestID");
				BtmLog.logger.error("Status code 404 Found for the URL :" + urlVal.toString()+"  GUID :"+requestId.getGuid());
				requestId.clear();
			}
		} catch (Exception ex) {
			// Any failure clears the identifier; if it happened before the thread-locals were
			// removed, they remain set.
			BtmLog.logger.errorWithException(
					"[MethodEventProcessor - rootEventEnded ] Exception ", ex);
			requestId.clear();
		}
	}
	/**
	 * Returns the cached-context check for the given context, or null when it throws
	 * StatsException.
	 */
	private static Boolean resolveStatusFlag(String context) {
		try {
			return TraceUtils.isCachedContext(context);
		} catch (StatsException ex) {
		}

		return null;
	}

	/**
	 * Ends a nested method only; root bookkeeping belongs to rootEventEnded. A null identifier
	 * does nothing.
	 */
	public static void eventEnded(RequestIdentifier requestID,
			boolean exceptionOccured, long time) {
		try {
			if (requestID != null) {
				BtmLog.logger.debug(requestID.getCurrentMinfo().getType()+"    EventEnded    "+requestID.getGuid()+"    "+requestID.getCurrentMinfo().getClassName()+"."+requestID.getCurrentMinfo().getMethodName());
				requestID.endMethod(exceptionOccured, time);
			}
		} catch (Exception ex) {
			BtmLog.logger.errorWithException(
					"[MethodEventProcessor - eventEnded ] Exception ", ex);
		}
	}

	/**
	 * Ends the current method and then stores the returned value under the given type; a null
	 * identifier does nothing.
	 */
	public static void eventEndedWithValue(RequestIdentifier requestID,
			boolean exceptionOccured, long time, Object value, String type) {
		try {
			if (requestID != null) {
				BtmLog.logger.debug(requestID.getCurrentMinfo().getType()+"    EventEnded    "+requestID.getGuid()+"    "+requestID.getCurrentMinfo().getClassName()+"."+requestID.getCurrentMinfo().getMethodName());
				requestID.endMethod(exceptionOccured, time);
				requestID.putObjectValue(value, type);
			}
		} catch (Exception ex) {
			BtmLog.logger.errorWithException(
					"[MethodEventProcessor - eventEnded ] Exception ", ex);
		}
	}

	/**
	 * Returns without work when both maps are null or both are empty; otherwise the maps, not
	 * copies made here, go to a LearningTask run on the shared learning executor, so processing
	 * happens off the request thread.
	 */
	public static void submitLearning(HashMap<String,HashMap<String,Object>> counts, HashMap<String,Object> keys) {
		try {
			if (counts == null && keys == null)
				return;

			int tc = 0;
			int lc = 0;

			if(counts != null)
				tc = counts.size();
			
			if(keys != null)
				lc = keys.size();

			if (tc == 0 && lc == 0)
				return;

			LearningTask c = new LearningTask(counts, keys);

			LearningExecutor.getExecutor().execute(c);
		} catch (StatsException ex) {
		}
	}

	/**
	 * Same as eventEnded but without the debug line.
	 */
	public static void pojoEventEnded(RequestIdentifier requestID,
			boolean exceptionOccured, long time) {
		try {
			if (requestID != null){
				requestID.endMethod(exceptionOccured, time);
			}
		} catch (Exception ex) {
			BtmLog.logger.errorWithException(
					"[MethodEventProcessor - pojoEventEnded ] Exception ", ex);
		}
	}

	/**
	 * For each pattern the root matched, looks up its PatternStats in the registry for this
	 * key-transaction flag and records the request as healthy; any failure clears the MethodInfo's
	 * URL tree.
	 */
	private static void notifyNormalUrls(MethodInfo minfo,
			boolean guidGenerated, boolean keyTransaction,
			String requestKind, long cpu, long blockedTime, long waitedTime) {
		List<String> patternsMatched = null;
		Object id=null;
		try {
			id=minfo.getProperties().get("requestID");		
			BtmLog.logger.info("URL "+id+"  "+minfo.getExecutionTime()+" ms & matched patterns "+minfo.getUrlPatternsMatched());

			patternsMatched = minfo.getUrlPatternsMatched();

			// Each matched pattern is recorded separately; patterns without stats in the registry
			// for this key-transaction flag are skipped.
			for (String pattern : patternsMatched) {
				PatternStats ps = (PatternStats) PatternRegistry
						.getStats(keyTransaction).get(pattern);

				if (ps != null) {
					ps.recordHealthy(minfo, guidGenerated, requestKind,
							cpu, blockedTime, waitedTime);
				}
			}
		} catch (Exception ex) {
			if (minfo != null)
				minfo.clearURLTree();
		}
	}

	/**
	 * Same lookup as notifyNormalUrls, but each pattern's stats go through recordAndClassify, used
	 * for error and slow requests.
	 */
	private static void notifyErrorUrls(MethodInfo minfo,
			boolean guidGenerated, boolean keyTransaction,
			String requestKind, long cpu, long blockedTime, long waitedTime) {
		List<String> patternsMatched = null;
		Object id=null;
		try {
			id=minfo.getProperties().get("requestID");		
			BtmLog.logger.info("URL "+id+"  "+minfo.getExecutionTime()+" ms & matched patterns "+minfo.getUrlPatternsMatched());

			patternsMatched = minfo.getUrlPatternsMatched();

			for (String pattern : patternsMatched) {
				PatternStats ps = (PatternStats) PatternRegistry
						.getStats(keyTransaction).get(pattern);

				if (ps != null) {
					ps.recordAndClassify(minfo, guidGenerated, requestKind,
							cpu, blockedTime, waitedTime);
				}
			}
		} catch (Exception ex) {
			if (minfo != null)
				minfo.clearURLTree();
		}
	}

	/**
	 * Same lookup again, recording through recordAndClassifyAll for stalled requests; public,
	 * unlike the other two notifiers.
	 */
	public static void notifyStalledUrls(MethodInfo minfo,
			boolean guidGenerated, boolean keyTransaction,
			String requestKind, long cpu, long blockedTime, long waitedTime) {
		List<String> patternsMatched = null;
		Object id=null;
		try {
			id=minfo.getProperties().get("requestID");	
			BtmLog.logger.info("Stalled URL "+id+"  "+minfo.getExecutionTime()+" ms & matched patterns "+minfo.getUrlPatternsMatched());

			patternsMatched = minfo.getUrlPatternsMatched();

			for (String pattern : patternsMatched) {
				PatternStats ps = (PatternStats) PatternRegistry
						.getStats(keyTransaction).get(pattern);

				if (ps != null) {
					ps.recordAndClassifyAll(minfo, guidGenerated, requestKind,
							cpu, blockedTime, waitedTime);
				}
			}
		} catch (Exception ex) {
			if (minfo != null)
				minfo.clearURLTree();
		}
	}
	
	/**
	 * Unlike notifyStalledUrls, this takes the key-transaction flag and request kind from the
	 * identifier and always submits learning data, even if recording fails.
	 */
	public static void notifyStalledUrlsAndLearn(MethodInfo minfo, boolean guidGenerated, RequestIdentifier rid, long cpu, long blockedTime, long waitedTime) {
		try {
			Object id=minfo.getProperties().get("requestID");	           			
			BtmLog.logger.info("Stalled URL "+id+"  "+minfo.getExecutionTime()+" ms & matched patterns "+minfo.getUrlPatternsMatched());

			Iterator<String> patCounterIterator = minfo.getUrlPatternsMatched().iterator();
			// Both values are read from the identifier here, whereas notifyStalledUrls takes them
			// as arguments.
			boolean keyTransaction = rid.isKeyTransaction();
			String requestKind = rid.getRequestKind();
			
			while (patCounterIterator.hasNext()) {
				String pattern = patCounterIterator.next();
				PatternStats ps = (PatternStats) PatternRegistry.getStats(keyTransaction).get(pattern);
				
				if (ps != null) {
					ps.recordAndClassifyAll(minfo, guidGenerated, requestKind, cpu, blockedTime, waitedTime);
				}
			}
		} catch (Exception ex) {
			if (minfo != null)
				minfo.clearURLTree();
		}
		
		submitLearning(rid.getLearnedCounts(),rid.getLearnedKeys());
	}
	
	/**
	 * Copies ten parent properties by key, replacing missing ones with "-", and adds THREAD as
	 * name[id], for example "worker-1[42]", and Thread_GUID as the parent GUID. Other parent keys
	 * are not carried over, and each copied value is cast to String.
	 */
	public static HashMap<String, Object> buildThreadProperties(Map props, String threadDetail,String parentGuid) {
		
		HashMap<String, Object> propsMap = new HashMap<String, Object>();

		String requestID = (String)props.get("requestID");
		String requestUri = (String)props.get("RequestURI");
		String context = (String)props.get("CONTEXT");
		String remoteHost = (String)props.get("remoteHost");
		String qryStr = (String)props.get("QUERYSTRING");
		String sessionId = (String)props.get("SESSIONID");
		String referer = (String) props.get("REFERER");
		String device = (String) props.get("DEVICE");
		String os = (String) props.get("OS");
		String browser = (String) props.get("BROWSER");
		String requestGuid = parentGuid;

		if(requestID==null)requestID="-";
		if(requestUri==null)requestUri="-";
		if(context==null)context="-";
		if(remoteHost==null)remoteHost="-";
		if(qryStr==null)qryStr="-";
		if(sessionId==null)sessionId="-";
		if(referer==null) referer="-";
		if(device==null)device="-";
		if(os==null)os="-";
		if(browser==null)browser="-";

		propsMap.put("requestID", requestID);
		propsMap.put("RequestURI",requestUri);
		propsMap.put("CONTEXT", context);
		propsMap.put("remoteHost", remoteHost);
		propsMap.put("QUERYSTRING", qryStr);
		propsMap.put("SESSIONID", sessionId);
		propsMap.put("REFERER", referer);
		propsMap.put("DEVICE", device);
		propsMap.put("OS", os);
		propsMap.put("BROWSER", browser);
		propsMap.put("THREAD",threadDetail );
		propsMap.put("Thread_GUID", requestGuid);
		
		return propsMap;

	}

}
