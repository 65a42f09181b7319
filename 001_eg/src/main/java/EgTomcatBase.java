/*
 * Collects Tomcat and JVM monitoring data for a test agent in one of two ways, chosen once in the
 * constructor from the measurement_mode parameter. In page mode, the constructor builds a URL to a
 * monitoring JSP picked by the entity name, and getDataFromUrlConnection fetches it with optional
 * Basic authentication while checkForTimeout polls a ConnectionThread. In JMX mode, getResults,
 * getJvmTestDetails, getJvmMemoryPoolDetails, getJvmGarbageDetails and getTomcatVersion each open
 * the inherited MBean server connection with connect() and release it in a finally block with
 * disconnect(). Values that cannot be read are reported as -5 rather than omitted, and every
 * collector returns an empty container instead of throwing on ordinary exceptions.
 */
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.lang.management.ClassLoadingMXBean;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.net.ssl.SSLSocketFactory;

import compat.misc.BASE64Encoder;

public abstract class EgTomcatBase extends EgJMXBase {
	private HttpURLConnection connection;

	/**
	 * True when measurement_mode is "no" or "false"; the constructor then skips all URL,
	 * credential and SSL setup, so urlString stays null and only the JMX collectors are usable.
	 */
	protected boolean viaJmx = false;

	private String ssl;

	/**
	 * Decides both the URL scheme and whether enableSsl runs; it is set only by an ssl value of
	 * "true" or "yes", ignoring case.
	 */
	private boolean isSsl;

	private String encryptPass;

	private String tomcatUser;

	private String tomcatPassword;

	private String url;

	private URL targetUrl;

	private ConnectionThread connectionThread;

	protected int version;

	/**
	 * Full page address built once by the constructor and reopened by every
	 * getDataFromUrlConnection call.
	 */
	private String urlString;

	public EgTomcatBase(String[] parsedArgs) {
		super(parsedArgs);

		// A missing measurement_mode leaves viaJmx false, so page mode is the default.
		String measurementMode = getValueForParam("measurement_mode");
		
		if( (null != measurementMode) && ( measurementMode.equalsIgnoreCase("no") || measurementMode.equalsIgnoreCase("false"))) {
			viaJmx = true;
		}
		
		if( ! viaJmx ) {
			ssl = getValueForParam("ssl");
			tomcatUser = getValueForParam("username");
			tomcatPassword = getValueForParam("password");
			url = getValueForParam("url");
			encryptPass = getValueForParam("encryptPass");
	
			// "none", ignoring case, means no credentials; an empty user later suppresses the
			// Authorization header.
			if (tomcatUser == null || tomcatUser.equalsIgnoreCase("none"))
				tomcatUser = "";
	
			if (tomcatPassword == null
					|| tomcatPassword.equalsIgnoreCase("none"))
				tomcatPassword = "";
	
			if (ssl != null
					&& (ssl.equalsIgnoreCase("true") || ssl.equalsIgnoreCase("yes"))) {
				isSsl = true;
			}
	
			// Once encrypted here, the password is passed through EgCrypt.decrypt on each request,
			// so the stored field is never the form placed in the header unless encryptPass was
			// false and decrypt leaves it unchanged.
			if (encryptPass != null && encryptPass.equalsIgnoreCase("true")) {
				tomcatPassword = EgCrypt.encrypt(tomcatPassword, true);
			}
	
			// Only the user name is URL-encoded; the password goes into the header without this
			// encoding.
			tomcatUser = URLEncoder.encode(tomcatUser);
			if (url != null && url.length() > 0 && !url.equalsIgnoreCase("none")
					&& url.indexOf("://") > -1) {
				urlString = url;
	
			} else {
				if (isSsl) {
					urlString = "https://" + targetHost;
	
				} else {
					urlString = "http://" + targetHost;
				}
	
				// The literal string "null" for the port is treated like a missing port, so no
				// ":port" suffix is added.
				if (portNo != null && !portNo.equalsIgnoreCase("null")) {
					urlString = urlString + ":" + portNo;
				}
			}
	
			// enableSsl changes process-wide HTTPS defaults, so it affects every later HTTPS
			// connection in the JVM, not just this instance.
			if (isSsl) {
				enableSsl();
			}
	
			// An entity not listed below leaves pageName empty, so the URL ends with a bare "/".
			String pageName = "";
	
			if (entity.equalsIgnoreCase("TomcatCacheTest"))
				pageName = "egtomcat/CacheCatalina.jsp";
			else if (entity.equalsIgnoreCase("TomcatThreadTest"))
				pageName = "egtomcat/ThreadpoolCatalina.jsp";
			else if (entity.equalsIgnoreCase("TomcatAppTest"))
				pageName = "egtomcat/CatalinaManager.jsp";
			else if (entity.equalsIgnoreCase("TomcatConnectorTest"))
				pageName = "egtomcat/CatalinaGlobalReqProcessor.jsp";
			else if (entity.equalsIgnoreCase("TomcatJspTest"))
				pageName = "egtomcat/CatalinaJspMonitor.jsp";
			else if (entity.equalsIgnoreCase("TomcatServletTest"))
				pageName = "egtomcat/J2eeType.jsp";
			else if (entity.equalsIgnoreCase("JVMDetailsTest"))
				pageName = "egtomcat/JVMDetails.jsp";
			else if (entity.equalsIgnoreCase("JVMGarbageTest"))
				pageName = "egtomcat/GarbageCollector.jsp";
			else if (entity.equalsIgnoreCase("JVMMemoryTest"))
				pageName = "egtomcat/MemoryPool.jsp";
	
			urlString += "/" + pageName;
		}
	}

	/**
	 * Fetches the monitoring page and returns the list gathered by ConnectionThread; the list is
	 * empty on timeout or on any exception, and it still holds whatever the thread gathered when
	 * the HTTP status is not 200, which is only logged.
	 */
	protected ArrayList getDataFromUrlConnection() {
		ArrayList cacheInfoList = new ArrayList();

		try {
			targetUrl = new URL(urlString);
			connection = (HttpURLConnection) targetUrl.openConnection();

			// Sends "user:password" Base64-encoded as Basic authentication; the header must be set
			// before connect() or it would not be sent.
			if (tomcatUser.length() > 0) {
				String upPairString = tomcatUser
						+ ":"
						+ EgCrypt
								.decrypt(tomcatPassword);
				BASE64Encoder encoder = new BASE64Encoder();
				String encodedBytes = encoder.encode(upPairString.getBytes());
				connection.setRequestProperty("Authorization", "Basic "
						+ encodedBytes);
			}
			connection.connect();

			// Reading the response is left to ConnectionThread, which lets checkForTimeout give up
			// after a fixed wait instead of blocking on a stalled server.
			connectionThread = new ConnectionThread(connection, false);

			int retCode = 0;
			// code and data are read only after the thread reports done; on timeout they are
			// ignored and the empty list is returned.
			if (checkForTimeout(connectionThread)) {
				retCode = connectionThread.code;

				if (retCode != 200) {
					System.err.println("Error in Tomcat server ..." + retCode);
				}
				cacheInfoList = connectionThread.data;
			}
		} catch (Exception e) {
			System.err.println("Exception in EgTomcatBase of getDataFromUrlConnection ..." + e.getMessage());
			e.printStackTrace();
		} finally {
			// Both the thread reference and the connection are released on every path, so each
			// call starts from a fresh connection.
			connectionThread = null;
			if (connection != null) {
				connection.disconnect();
			}
		}

		return cacheInfoList;
	}

	/**
	 * Runs an ObjectName pattern query and returns a map from a per-entity key to a Hashtable of
	 * that MBean's readable attributes; an empty map is returned when connect() fails or an
	 * exception occurs.
	 */
	protected Hashtable getResults(String queryStr) {
		Hashtable returnItems = new Hashtable();
		MBeanAttributeInfo[] beanAttribute;
		try {

			if (connect()) {
				ObjectName queryObj = new ObjectName(queryStr);
				Set beanSet = beanServerConnection.queryMBeans(queryObj, null);

				Iterator beanIter = beanSet.iterator();

				while (beanIter.hasNext()) {
					ObjectInstance objInstance = (ObjectInstance) beanIter
							.next();
					ObjectName onme = objInstance.getObjectName();
					String keyItem = onme.toString();

					// For connector and thread tests the key is whatever follows the last "=" in
					// the name, e.g. name="http-nio-8080" yields the quoted value "http-nio-8080".
					if (entity.equalsIgnoreCase("TomcatConnectorTest")
							|| entity.equalsIgnoreCase("TomcatThreadTest")) {
						keyItem = keyItem.substring(keyItem.lastIndexOf("=") + 1);
					} 
									
					else if(entity.equalsIgnoreCase("TomcatAppTest")) {
						// For the other listed entities, the key is taken from a named key
						// property when the name contains it, and otherwise stays the full
						// ObjectName string.
						if(keyItem.contains("path=")) {
							keyItem = onme.getKeyProperty("path"); 
						}	
						else if(keyItem.contains("context=")) {
							keyItem = onme.getKeyProperty("context");
						}
					}
					
					else if(entity.equalsIgnoreCase("TomcatJspTest")) {
						
						if(keyItem.contains("WebModule=")) {
							keyItem = onme.getKeyProperty("WebModule"); 
						}
					}
					else if(entity.equalsIgnoreCase("TomcatServletTest")) {
						
						if(keyItem.contains("name=")) {
							keyItem = onme.getKeyProperty("name"); 
						}
					}
					else if(entity.equalsIgnoreCase("TomcatCacheTest")) {
						// For a name such as
						// "Catalina:type=WebResourceRoot,host=localhost,context=/manager,name=Cache",
						// the key runs from the first "/" up to the last ",", giving "/manager".
						if(keyItem.contains("type=WebResourceRoot")) {
							keyItem = keyItem.substring(keyItem.indexOf("/"), keyItem.lastIndexOf(","));
						}
						else {
							keyItem = keyItem.substring(keyItem.lastIndexOf("=") + 1);
						}
					}

					Hashtable attrHash = new Hashtable();

					beanAttribute = beanServerConnection.getMBeanInfo(
							objInstance.getObjectName()).getAttributes();

					String attrNameTemp, attrKeyName = "";
					Object attrNameValue, attrKey = "";
					// Attributes are read one at a time so that a single unreadable attribute is
					// skipped instead of discarding the whole bean.
					for (int i = 0; i < beanAttribute.length; i++) {
						try {
							attrNameTemp = beanAttribute[i].getName();
							attrNameValue = (beanServerConnection
									.getAttribute(objInstance.getObjectName(),
											attrNameTemp));
							// A null attribute value makes equals() throw, which the catch below
							// turns into a skip, as it does for values equal to the string "null";
							// Hashtable could not store a null value anyway.
							if (attrNameTemp.equals("null")
									|| attrNameValue.equals("null"))
								continue;

						} catch (Exception attrException) {
							continue;
						}
						attrHash.put(attrNameTemp, attrNameValue);
					}
					// Beans that reduce to the same key overwrite each other, so only the last one
					// iterated survives.
					returnItems.put(keyItem,attrHash);
				}
			}
		} catch (Exception e) {
			System.out.println("Exception in TomacatBase server connection ..."+ e.getMessage());
			e.printStackTrace();

		} finally {
			// disconnect the socket
			disconnect();
		}

		return returnItems;
	}

	/**
	 * Reads class-loading, thread and uptime figures through platform MXBean proxies and returns
	 * them as Doubles under fixed keys; any figure that could not be read stays -5, and the map is
	 * empty if connect() fails.
	 */
	protected Hashtable getJvmTestDetails() {
		Hashtable	mbeanInfo = new Hashtable();
		ThreadMXBean threadMxBean;
		ClassLoadingMXBean classLoadingMxBean;
		RuntimeMXBean runTimeMxBean;
		int deadLockThreadCount;

		// -5 marks a value that could not be obtained.
		double loadedClassCount = -5, totalLoadedClassCount = -5, unLoadedClassCount = -5, daemonThreadCount = -5, threadCount = -5, up_time = -5, deadLockThreads = -5;

		try {
			if (connect()) {
				classLoadingMxBean = null;
				try{
				// The interface Class object is loaded once and cached in a static field, so later
				// calls reuse it; a failed load throws NoClassDefFoundError, which the catch for
				// Exception does not stop.
				classLoadingMxBean = (ClassLoadingMXBean) ManagementFactory.newPlatformMXBeanProxy(beanServerConnection, java.lang.management.ManagementFactory.CLASS_LOADING_MXBEAN_NAME, 
						classLoadingMXBeanClass == null ? classLoadingMXBeanClass = loadClass("java.lang.management.ClassLoadingMXBean") : classLoadingMXBeanClass);
				}catch(Exception e){
					System.out.println("Exception in EgTomcatBase of getJvmTestDetails"+e.getMessage());
					e.printStackTrace();
				}
				
				threadMxBean = null;
				try{
				threadMxBean = (ThreadMXBean) ManagementFactory.newPlatformMXBeanProxy(beanServerConnection, java.lang.management.ManagementFactory.THREAD_MXBEAN_NAME, 
						threadMXBeanClass == null ? threadMXBeanClass = loadClass("java.lang.management.ThreadMXBean"): threadMXBeanClass);
				}catch(Exception e){
					System.out.println("Exception in EgTomcatBase of getJvmTestDetails"+e.getMessage());
					e.printStackTrace();
				}
			
				runTimeMxBean = null;
				try{
				runTimeMxBean = (RuntimeMXBean) ManagementFactory.newPlatformMXBeanProxy(beanServerConnection, java.lang.management.ManagementFactory.RUNTIME_MXBEAN_NAME, 
						runtimeMXBeanClass == null ? runtimeMXBeanClass = loadClass("java.lang.management.RuntimeMXBean"): runtimeMXBeanClass);
				
				}catch(Exception e){
					System.out.println("Exception in EgTomcatBase of getJvmTestDetails"+e.getMessage());
					e.printStackTrace();
				}
				
				// If a proxy could not be created it is null, so each getter here throws, the
				// catch logs it, and the matching value keeps -5.
				try {
					loadedClassCount = (long) classLoadingMxBean
							.getLoadedClassCount();
				} catch (Exception e) {
					System.out.println("Exception in EgTomcatBase of getJvmTestDetails"+ e.getMessage());
				}

				try {
					totalLoadedClassCount = classLoadingMxBean
							.getTotalLoadedClassCount();
				} catch (Exception e) {
					System.out.println("Exception in EgTomcatBase of getJvmTestDetails"+ e.getMessage());
				}

				try {
					unLoadedClassCount = classLoadingMxBean
							.getUnloadedClassCount();
				} catch (Exception e) {
					System.out.println("Exception in EgTomcatBase of getJvmTestDetails"+ e.getMessage());
				}

				try {
					daemonThreadCount = (long) threadMxBean
							.getDaemonThreadCount();
				} catch (Exception e) {
					System.out.println("Exception in EgTomcatBase of getJvmTestDetails"+ e.getMessage());
				}

				try {
					threadCount = (long) threadMxBean.getThreadCount();
				} catch (Exception e) {
					System.out.println("Exception in EgTomcatBase of getJvmTestDetails"+ e.getMessage());
				}

				try {
					// findMonitorDeadlockedThreads returns null when no threads are deadlocked;
					// reading length then throws, and the catch records 0.
					deadLockThreadCount = threadMxBean
							.findMonitorDeadlockedThreads().length;

				} catch (Exception e) {
					System.out.println("Exception in EgTomcatBase of getJvmTestDetails"+ e.getMessage());
					deadLockThreadCount = 0;

				}

				deadLockThreads = (double) deadLockThreadCount;
				try {
					up_time = (double) runTimeMxBean.getUptime();
				} catch (Exception e) {
					System.out.println("Exception in EgTomcatBase of getJvmTestDetails"+ e.getMessage());
				}

				mbeanInfo.put("LoadedClassCount", new Double(loadedClassCount));
				mbeanInfo.put("TotalLoadedClassCount", new Double(totalLoadedClassCount));
				mbeanInfo.put("UnloadedClassCount", new Double(unLoadedClassCount));
				mbeanInfo.put("DaemonThreadCount", new Double(daemonThreadCount));
				mbeanInfo.put("ThreadCount", new Double(threadCount));
				mbeanInfo.put("DedlockThreads", new Double(deadLockThreads));
				mbeanInfo.put("Uptime", new Double(up_time));
			}
			
		} catch (Exception e) {
			System.out.println("Exception in EgTomcatBase of getJvmTestDetails"+ e.getMessage());
			e.printStackTrace();
		} finally {
			disconnect();
		}
		return mbeanInfo;
	}


	/**
	 * Returns a map from memory pool name, plus "Heap Memory" and "Nonheap Memory", to a
	 * four-element list of used, free, init and pending-finalization counts, with -5 where a
	 * figure could not be read.
	 */
	protected Hashtable getJvmMemoryPoolDetails() {
		Hashtable memoryPoolMap = new Hashtable();
		ArrayList valueList = new ArrayList();

		MemoryPoolMXBean memPoolMXBean;
		MemoryMXBean memMxBean;
		MemoryUsage memoryPool, usage;
		String objectName;

		long maxSpace = -5, usedSpace = -5, freeSpace = -5, fixedSpace = -5, spaceInGbMaxSize = -5, initiSpace = -5;
		long heapMax = -5, heapInit = -5, heapCommitted = -5, heapUsed = -5, heapFree = -5;
		long nonHeapMax = -5, nonHeapInit = -5, nonHeapCommitted = -5, nonHeapUsed = -5, nonHeapFree = -5;
		int objectPendingFinalization = -5;

		try {
			if (connect()) {
				Set beanMemoryPoolSet = beanServerConnection.queryNames(
						new ObjectName("java.lang:type=MemoryPool,*"), null);

				String beanPropMemName;
				Iterator membeanPoolIter = beanMemoryPoolSet.iterator();

				// One proxy is made per MemoryPool MBean found; the list is replaced on each pass,
				// so every map entry gets its own list.
				while (membeanPoolIter.hasNext()) {
					memPoolMXBean = (MemoryPoolMXBean) ManagementFactory
							.newPlatformMXBeanProxy(beanServerConnection,
									beanPropMemName = ((ObjectName) membeanPoolIter
															.next()).toString(),
									memoryPoolMXBeanClass == null ? memoryPoolMXBeanClass = loadClass("java.lang.management.MemoryPoolMXBean"): memoryPoolMXBeanClass);
					valueList = new ArrayList();

					if (memPoolMXBean != null) {

						objectName = "";
						objectName = memPoolMXBean.getName();
						memoryPool = memPoolMXBean.getUsage();
						try {
							maxSpace = -5;
							maxSpace = memoryPool.getMax();

						} catch (Exception e) {
							maxSpace = -5;
						}

						try {
							usedSpace = -5;
							usedSpace = memoryPool.getUsed();

						} catch (Exception e) {
							usedSpace = -5;
						}

						try {
							fixedSpace = -5;
							fixedSpace = memoryPool.getCommitted();

						} catch (Exception e) {
							fixedSpace = -5;
						}

						try {
							initiSpace = -5;
							initiSpace = memoryPool.getInit();

						} catch (Exception e) {
							initiSpace = -5;
						}

						// Free is committed minus used, e.g. 512 committed and 200 used gives 312;
						// it is not measured against the pool's maximum.
						freeSpace = fixedSpace - usedSpace;

						valueList.add(new Long(usedSpace));
						valueList.add(new Long(freeSpace));
						valueList.add(new Long(initiSpace));
						// For pool entries this is still the -5 set at declaration, because the
						// pending-finalization count is only read after the loop.
						valueList.add(new Long(objectPendingFinalization));

						memoryPoolMap.put(objectName, valueList);
					}
				}

				// The heap and non-heap entries come from the single Memory MXBean, and the
				// pending-finalization count read here is put into both lists.
				memMxBean = (MemoryMXBean) ManagementFactory
						.newPlatformMXBeanProxy(beanServerConnection,
								java.lang.management.ManagementFactory.MEMORY_MXBEAN_NAME, 
								memoryMXBeanClass == null ? memoryMXBeanClass = loadClass("java.lang.management.MemoryMXBean"): memoryMXBeanClass);

				MemoryUsage heapUsage = memMxBean.getHeapMemoryUsage();
				MemoryUsage nonHeapUsage = memMxBean.getNonHeapMemoryUsage();

				try {
					objectPendingFinalization = -5;
					objectPendingFinalization = memMxBean
							.getObjectPendingFinalizationCount();

				} catch (Exception e) {
					objectPendingFinalization = -5;

				}

				try {
					heapInit = -5;
					heapInit = heapUsage.getInit();
				} catch (Exception e) {
					heapInit = -5;

				}

				try {
					heapUsed = -5;
					heapUsed = heapUsage.getUsed();
				} catch (Exception e) {
					heapUsed = -5;

				}

				try {
					heapCommitted = -5;
					heapCommitted = heapUsage.getCommitted();
				} catch (Exception e) {
					heapCommitted = -5;

				}

				// Same derivation as for pools: committed minus used.
				heapFree = heapCommitted - heapUsed;
				valueList = new ArrayList();
				valueList.add(new Long(heapUsed));
				valueList.add(new Long(heapFree));
				valueList.add(new Long(heapInit));
				valueList.add(new Long(objectPendingFinalization));
				memoryPoolMap.put("Heap Memory", valueList);

				try {
					nonHeapInit = -5;
					nonHeapInit = nonHeapUsage.getInit();
				} catch (Exception e) {
					nonHeapInit = -5;

				}

				try {
					nonHeapUsed = -5;
					nonHeapUsed = nonHeapUsage.getUsed();
				} catch (Exception e) {
					nonHeapUsed = -5;
				}

				try {
					nonHeapCommitted = -5;
					nonHeapCommitted = nonHeapUsage.getCommitted();
				} catch (Exception e) {
					nonHeapCommitted = -5;

				}

				nonHeapFree = nonHeapCommitted - nonHeapUsed;
				valueList = new ArrayList();
				valueList.add(new Long(nonHeapUsed));
				valueList.add(new Long(nonHeapFree));
				valueList.add(new Long(nonHeapInit));
				valueList.add(new Long(objectPendingFinalization));

				memoryPoolMap.put("Nonheap Memory", valueList);
			}
		} catch (Exception e) {
			System.out.println("Exception in EgTomcatBase of getJvmMemoryPoolDetails..." + e.getMessage());
			e.printStackTrace();
		} finally {
			disconnect();
		}
		return memoryPoolMap;
	}

	/**
	 * Returns a map from each garbage collector's name to a two-element list of collection count
	 * and total collection time, with -5 for a value that could not be read.
	 */
	protected Hashtable getJvmGarbageDetails() {
		GarbageCollectorMXBean garbageCollectionMXBean;
		String objectName;
		long collectionCount = -5, collectionTime = -5;
		Hashtable garbageGCMap = new Hashtable();

		ArrayList valueList;

		try {
			if (connect()) {
				Set beanCollectorSet = beanServerConnection.queryNames(
						new ObjectName("java.lang:type=GarbageCollector,*"),
						null);
				String beanPropCloMemName;
				Iterator beanCollecIter = beanCollectorSet.iterator();

				while (beanCollecIter.hasNext()) {
					garbageCollectionMXBean = (GarbageCollectorMXBean) ManagementFactory
							.newPlatformMXBeanProxy(beanServerConnection,
									beanPropCloMemName = ((ObjectName) beanCollecIter
											.next()).toString(),
									garbageCollectorMXBeanClass == null ? garbageCollectorMXBeanClass = loadClass("java.lang.management.GarbageCollectorMXBean")	: garbageCollectorMXBeanClass);

					objectName = "";
					valueList = new ArrayList();

					if (garbageCollectionMXBean != null) {

						objectName = garbageCollectionMXBean.getName();

						try {
							collectionCount = -5;
							collectionCount = garbageCollectionMXBean
									.getCollectionCount();

						} catch (Exception e) {
							collectionCount = -5;
						}

						try {
							collectionTime = -5;
							collectionTime = garbageCollectionMXBean
									.getCollectionTime();

						} catch (Exception e) {
							collectionTime = -5;
						}

						// Count comes first and time second; callers index the list by this order.
						valueList.add(new Long(collectionCount));

						valueList.add(new Long(collectionTime));
						garbageGCMap.put(objectName, valueList);
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Exception in EgTomcatBase of getJvmGarbageDetails..." + e.getMessage());
			e.printStackTrace();
		} finally {
			disconnect();
		}
		return garbageGCMap;
	}

	/**
	 * Returns -5 for unparsable text and also for null, since Double.parseDouble throws
	 * NullPointerException on null and the catch covers it.
	 */
	protected double parsingOfDouble(String value) {
		double doubleValue = -5;
		try{
		doubleValue = Double.parseDouble(value);
		}catch(Exception e){
			System.out.println("Exception occur in parseDouble");
			e.printStackTrace();
			doubleValue = -5;
		}
		return doubleValue;
	}

	/**
	 * Installs the com.sun.net.ssl provider and handler package, then makes an SSL context built
	 * with MyX509TrustManager and MyHostnameVerifier the default for HttpsURLConnection; failures
	 * are only logged, so the constructor continues either way.
	 */
	private void enableSsl() {
		// Adding the provider on every construction is harmless, since Security.addProvider leaves
		// an already-installed provider in place.
		Security.addProvider(new Provider());
		System.setProperty("java.protocol.handler.pkgs",
				"com.sun.net.ssl.internal.www.protocol");

		SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory
				.getDefault();

		SSLContext sslContext = null;

		try {
			// TrustManager for the server certificates
			MyX509TrustManager x509Manager = new MyX509TrustManager();
			KeyManager[] keyManagers = null;
			TrustManager[] trustManagers = { x509Manager };

			// Create ssl context so we can use default SSL Factory
			sslContext = SSLContext.getInstance("SSL");
			sslContext.init(keyManagers, trustManagers, new SecureRandom());

			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
					.getSocketFactory());

			// Create host verifier so we can execute
			MyHostnameVerifier nameVerifier = new MyHostnameVerifier();
			HttpsURLConnection.setDefaultHostnameVerifier(nameVerifier);

		} catch (Exception excp) {
			System.out
					.println("Exception in EgTomcatBase of enableSsl ... "
							+ excp.getMessage());
			excp.printStackTrace();
		}
	}

	/**
	 * Returns a string representation of of the Java <code>double</code>
	 * number given by <code>d</code>. Rounds <code>d</code> to the number
	 * of decimal places indicated with <code>places</code>.
	 * <P>
	 * 
	 * @param d
	 *            The <code>double</code> number to be rounded.
	 * @param places
	 *            The number of decimal places to which to round the number.
	 * @return A <code>String</code> representation of the Java
	 *         <code>double</code> number given by <code>d</code> rounded to
	 *         the number of decimal places indicated with <code>places</code>.
	 */
	public String round(double d, int places) {

		// With no decimal places it rounds half away from zero and truncates to int, e.g. 2.6
		// gives "3" and -2.6 gives "-3".
		if (places <= 0)
			return "" + (int) (d + (d > 0 ? 0.5 : -0.5));

		String s = "";

		if (d < 0) {
			d = -d;
			s += "-";
		}

		// Adding half a unit of the last place makes the later truncation round, e.g. round(2.345,
		// 2) gives t = 2.35.
		double t = d + 0.5 * Math.pow(10, -places);

		long l;

		// The whole part is written first and removed from t, so 2.35 writes "2" and leaves about
		// 0.35.
		if (t >= 1) {
			l = (long) t;
			s += l;
			t -= l;
		} else
			s += 0;

		if (t > 0) {
			// the leading "1" keeps the zeros after the decimal point
			l = (long) ((t + 1) * Math.pow(10, places));
			s += "." + ("" + l).substring(1);
		}

		return s;

	}

	/**
	 * Polls the worker thread until it reports done (true) or the wait reaches the timeout
	 * (false), stopping the thread in the latter case.
	 */
	private boolean checkForTimeout(ConnectionThread connectionThread) {

		long suspendTime = 0;
		long sleepTime = 250;
		// Assigns the inherited timeout field, so any earlier value there is replaced with two
		// times EgConfigInfo.msecPerMin.
		timeout = 2 * EgConfigInfo.msecPerMin;

		while (true) {
			if (sleepTime < EgAgentCommon.minimumSleep) {
				sleepTime = EgAgentCommon.minimumSleep;
			}

			// The done check comes after the sleep, so even a fast response costs at least one
			// sleep interval.
			suspendForPeriod(sleepTime);
			if (connectionThread.done) {
				return true;
			}
			suspendTime += sleepTime;
			if (suspendTime >= timeout) {
				connectionThread.interrupt();
				connectionThread.currentThread();
				connectionThread.currentThread().yield();
				connectionThread.stop();
				return false;
			}

			// The last sleep shrinks to the time left, e.g. timeout 1000 and sleep 300: after 900
			// ms the next sleep is 100, and at 1000 the loop returns false.
			if (timeout - suspendTime < sleepTime) {
				sleepTime = timeout - suspendTime;
			}

			if (sleepTime <= 0) {
				connectionThread.interrupt();
				connectionThread.currentThread();
				connectionThread.currentThread().yield();
				connectionThread.stop();
				return false;
			}
		}
	}
	/**
	 * Sleeps until a fixed end time, recomputing the remaining time after each wake, so an
	 * interrupted or early sleep resumes rather than cutting the wait short.
	 */
	private void suspendForPeriod(long sleepTime) {
		long endSleepTime = System.currentTimeMillis() + sleepTime;
		while (sleepTime > 0) {
			try {
				Thread.sleep(sleepTime);
			} catch (Exception e) {
				System.out.println(e);
			}
			sleepTime = endSleepTime - System.currentTimeMillis();
		}
	}
	/**
	 * Reads attribute s of the MBean named tomcatObj and returns the number between the first "/"
	 * and the first ".", e.g. "Apache Tomcat/7.0.42" gives 7; -1 is returned when connect() fails
	 * or the value is empty.
	 */
	public int getTomcatVersion(String tomcatObj,String s){
		int version=-1;
		String infoObject = "";
		
		try {
			if(connect()){
				ObjectName queryObj = new ObjectName(tomcatObj);
				if (beanServerConnection != null) {
						infoObject = (String) beanServerConnection
								.getAttribute(queryObj,s);
				}
				if (infoObject != null && infoObject.length() > 0) {
					version=Integer.parseInt(infoObject.substring(infoObject.indexOf("/")+1, infoObject.indexOf(".")));
				}
			
			}
			
			
		} catch (Exception e) {
			// any failure to read the version is treated as Tomcat 6
			version=6;
			return version;	
		} finally {
			// disconnect() runs on the exception path too, even though the catch returns early.
			disconnect();
		}
		return version;		
	}
	  
    /**
     * Converts a missing class into NoClassDefFoundError, an Error that the callers' catch blocks
     * for Exception do not catch.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
   /**
    * Lazily filled caches for the MXBean interface classes, shared by all instances and filled on
    * first use by the ternaries in the JVM collectors.
    */
   static Class classLoadingMXBeanClass;
   static Class threadMXBeanClass;
   static Class runtimeMXBeanClass;
   static Class memoryPoolMXBeanClass;
   static Class memoryMXBeanClass;
   static Class garbageCollectorMXBeanClass;
	

}
