/*
 * Collects statistics that arrive as XML text messages on a JMS topic, sums them into four tables,
 * and caches the result per reporting name and port so later getData calls can read it. setData
 * decides under per-host and shared locks whether about 90% of measurePeriod has passed since the
 * last collection. If so, it checks the JNDI lookups, then getXMLFormatRawData opens a durable
 * subscription for ten seconds while onMessage appends each message text to xmlStringArrayList.
 * getFinalAllHashtable then parses every text with the SAX handler and merges the MSG, THREAD,
 * NODE and INTERVAL tables through addingDatas. The merged tables go into the static
 * ht_ht_monValues, which is shared with getData through the syncString2 lock.
 */
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The instance is its own MessageListener: connect registers it with the subscriber, so onMessage
 * runs on the JMS delivery thread while getXMLFormatRawData sleeps on the calling thread.
 */
public class IIBStatisticsAccountingBase extends GenericTest implements MessageListener {

	/* ***************************** */
	/* Various connection Handlers */
	/* ***************************** */
	private TopicConnection connection;

	private TopicSession session;

	private TopicSubscriber subscriber;

	/**
	 * Initial context factory used when jndi_Namespace_Location is empty or "FILE"; with it, the
	 * provider URL names the directory that holds the JNDI bindings.
	 */
	private static final String FILE_BASED_CF_CLASS_NAME = "com.sun.jndi.fscontext.RefFSContextFactory";

	/**
	 * Initial context factory used for every other jndi_Namespace_Location value; lookups then
	 * prefix names with "cn=".
	 */
	private static final String LDAP_BASED_CF_CLASS_NAME = "com.sun.jndi.ldap.LdapCtxFactory";

	/* ******************************* */
	/* Connection factory properties */
	/* ******************************* */
	private String WMQ_URL = null;

	/**
	 * JNDI name of the topic connection factory, looked up in getConnection; in LDAP mode it is
	 * looked up as "cn=" plus this value.
	 */
	private String TCF_NAME = null;

	/**
	 * Stays true until the first collection has removed any durable subscription left by an
	 * earlier run; it is cleared even if that removal failed.
	 */
	private boolean isFirstTime = true;

	/* ******************************************************** */
	/* Destination topic name ( Flow Stats TOPIC) */
	/* ******************************************************** */
	private String DESTINATION_NAME = null;

	/**
	 * The constructor sets this to reportingName_portNo, and getConnection applies it to every
	 * connection; a durable subscription is identified by client ID plus subscription name, so
	 * this value is what lets later connects resume the same subscription.
	 */
	private String CLIENT_ID="";//can be any unique value

	/* ******************* */
	/* SYNC OBJECTS */
	/* ******************* */
	private static Hashtable syncHash = new Hashtable();

	/**
	 * Built with new String so it is a distinct object rather than the interned literal, and
	 * locking it cannot collide with other code locking "IIB"; it only guards creation of per-host
	 * lock objects in syncHash.
	 */
	private static final String syncString = new String("IIB");

	/**
	 * Guards every read and write of ht_lastTime and ht_ht_monValues, which are static and
	 * therefore shared by all instances in the JVM.
	 */
	private static final String syncString2 = new String("IIB1");

	/**
	 * Maps reportingName_portNo to a Long in milliseconds: the start of the last collection, the
	 * time of a failed connection check, or the end of a successful collection.
	 */
	private static Hashtable ht_lastTime = new Hashtable();

	/**
	 * Maps reportingName_portNo to a table with keys MESSAGE_FLOW, THREAD_STATS, NODE_STATS and
	 * INTERVAL_VALUE, each holding the merged key-to-ArrayList-of-Double table from
	 * getFinalAllHashtable.
	 */
	protected static Hashtable ht_ht_monValues = new Hashtable();
	
	private static String myDatePattern = "dd/MM/yy hh:mm:ss a";

	/**
	 * Static, so one formatter instance serves printOut for every instance; "hh" with "a" gives a
	 * 12-hour clock with an AM/PM marker.
	 */
	private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);

	/* ******************************** */
	/* XML VALUES Hashtable attributes */
	/* ******************************** */
	private ArrayList xmlStringArrayList = new ArrayList();

	/* ********************** */
	/* IIB-specific stuff */
	/* ********************** */

	private boolean ldapBasedJNDI;

	/**
	 * Bind principal for LDAP lookups; in file mode the constructor overwrites it with "NONE", and
	 * getInitialContext then never uses it.
	 */
	private String user_DN = null;

	private String password = null;

	/**
	 * Holds the most recent validation message; validation problems are only printed and logged,
	 * so construction always completes.
	 */
	private String errorMessage = "";

	private String infoMessage = "";

	/**
	 * Read only in LDAP mode; any "ssl" value other than empty or "FALSE" (case ignored) turns it
	 * on.
	 */
	private boolean isSSL = false;

	/**
	 * One SAX handler is reused for every parse; getFinalAllHashtable reads its
	 * getAllDataHashtable result right after each parse.
	 */
	IIBStatisticsAccountingParserHandler handler = new IIBStatisticsAccountingParserHandler();

	/**
	 * Replaced with a new table on each collection, and that table becomes the cached entry for
	 * this instance's key in ht_ht_monValues.
	 */
	Hashtable measureData = new Hashtable();

	/* ******************* */
	/* Initialization stuff */
	/* ******************* */
	public IIBStatisticsAccountingBase(String[] args) {
		super(args);
		// All settings are read through the inherited getValueForParam after the superclass has
		// consumed args.
		String jndiNamespaceLocation =
			getValueForParam("jndi_Namespace_Location");
		// A missing, blank or "FILE" value (any case) selects file-based JNDI; any other value,
		// for example "LDAP", selects LDAP-based JNDI.
		if (jndiNamespaceLocation == null
			|| jndiNamespaceLocation.trim().length() == 0
			|| jndiNamespaceLocation.equalsIgnoreCase("FILE"))
			ldapBasedJNDI = false;
		else
			ldapBasedJNDI = true;

		user_DN = getValueForParam("user_DN");
		password = getValueForParam("password");
		String strSSL = getValueForParam("ssl");
		// Credentials are checked only in LDAP mode; a missing or "NONE" value is reported but
		// kept, so the failure surfaces later when getInitialContext binds.
		if (ldapBasedJNDI) {
			/* Check for DN and password */
			if (user_DN == null
				|| user_DN.trim().length() == 0
				|| user_DN.equalsIgnoreCase("NONE")) {
				errorMessage = " Please provide a valid User DN";
				printOut(errorMessage);
				putErrorMessageToLogfile(errorMessage);
			}
			if (password == null
				|| password.trim().length() == 0
				|| password.equalsIgnoreCase("NONE")) {
				errorMessage = " Please provide a valid password";
				printOut(errorMessage);
				putErrorMessageToLogfile(errorMessage);
			}

			/* Check for SSL */
			if (strSSL == null
				|| strSSL.trim().length() == 0
				|| strSSL.equalsIgnoreCase("FALSE"))
				isSSL = false;
			else
				isSSL = true;
		} else {
			/* File based JNDI needs no DN and password */
			user_DN = "NONE";
			password = "NONE";
		}

		/* Getting provider URL */
		WMQ_URL = getValueForParam("jndi_Provider_URL");
		// A missing provider URL is reported but not fatal; getInitialContext will then fail and
		// return null.
		if (WMQ_URL == null || WMQ_URL.trim().length() == 0) {
			errorMessage = "Please provide the JNDI provider URL ";
			printOut(errorMessage);
			putErrorMessageToLogfile(errorMessage);
		}

		/* Topic connection factory name */
		TCF_NAME = getValueForParam("topicConnectionFactory");
		if (TCF_NAME == null || TCF_NAME.trim().length() == 0) {
			errorMessage = "Please provide the Topic Connection Factory name ";
			printOut(errorMessage);
			putErrorMessageToLogfile(errorMessage);
		}

		/* Flow stats destination */
		DESTINATION_NAME = getValueForParam("JMS_Flow_Stats");
		if (DESTINATION_NAME == null || DESTINATION_NAME.trim().length() == 0) {
			errorMessage = "Please provide the JMS_Flow_Stats(Statistics accounting destination) name ";
			printOut(errorMessage);
			putErrorMessageToLogfile(errorMessage);
		}

		String dummyDestinationName = getValueForParam("JMS_Resource_Stats");
		if (dummyDestinationName == null
			|| dummyDestinationName.trim().length() == 0) {
			errorMessage = "Please provide the JMS_Resource_Stats(resource statiscics destination)  name ";
			printOut(errorMessage);
			putErrorMessageToLogfile(errorMessage);
		}
		infoMessage = new StringBuffer("Reporting Name :").append(reportingName).toString();
		printOut(infoMessage);

		infoMessage = new StringBuffer("Destination Name :").append(DESTINATION_NAME).toString();
		printOut(infoMessage);

		// For example, reportingName "broker1" and portNo 4414 give "broker1_4414"; the same
		// string is built as the key for ht_lastTime and ht_ht_monValues.
		CLIENT_ID= new StringBuffer(String.valueOf(reportingName)).append("_").append(portNo).toString();
		infoMessage = new StringBuffer("CLIENT_ID  :").append(CLIENT_ID).toString();
		printOut(infoMessage);
		fixedTestPeriod = true;
	}// constructor ends

	/*
	 * Reads data and parses to hashtable. Keeps it on memory to be made
	 * available to getData().
	 */
	protected void setData() {
        // Collects fresh data at most once per window of 90% of measurePeriod for this instance's
        // key; between windows it only reports that cached data is available.
        long startTime=0L;
        long totalStartTime = System.currentTimeMillis();
        boolean dataStatus = false;

        String mySync = "";
        // This first read is done without a lock; only when no lock object exists yet does the
        // code take syncString and check again, so two threads cannot insert different lock
        // objects for the same host.
        mySync = (String) syncHash.get(targetHost); // safe not synced 100%
        // because mostly the
        // potential same key won't be given
        if (mySync == null || mySync.trim().length() == 0) {
            synchronized (syncString) { //make sure two threads don't put the same syncstring 
                mySync = (String) syncHash.get(targetHost);
                
                if(mySync==null) {
                    // A fresh String copy becomes the lock for this host, so it is private to
                    // syncHash and not shared with any other holder of the targetHost string.
                    syncHash.put(targetHost, new String(targetHost));
                    mySync = (String) syncHash.get(targetHost);
                }
            }
        }//synced block for mySync ends.

        // Serializes collection per targetHost: threads for the same host wait here, while
        // different hosts collect in parallel.
        synchronized (mySync) {
            long now = System.currentTimeMillis();
            Long l = null;
            try {
                // If the key is absent or the lookup throws, lastTime stays 0, so the first call
                // for a key always collects.
                l = (Long) ht_lastTime.get(new StringBuffer(String.valueOf(reportingName)).append("_").append(portNo).toString());
            } catch (Exception e) {
            }
            long lastTime = 0;
            if (l != null)
                lastTime = l.longValue();

            // Example: with measurePeriod 300000 the threshold is 270000, so a diff of 280000
            // triggers collection while a diff of 200000 reuses the cached data.
            long diff = now - lastTime;
            // if at least 90% of the measure period has passed, collect
            // the data again and redo the ht_monValues.
            if (diff >= 0.9 * measurePeriod) {
                dataStatus = false; // data status is false means we need to
                // collect data
                lastTime = now;
                
                //reassigning the time and deleting the ht_ht_monValues contents
                synchronized (syncString2) {
                    try {
                        if (ht_ht_monValues != null) {
                            // The old entry is removed before collecting, so getData returns null
                            // for this key until the new collection stores its result, and stays
                            // null if it fails.
                            measureData = (Hashtable) ht_ht_monValues.get(new StringBuffer(String.valueOf(reportingName))
									.append("_").append(portNo).toString());
							if (measureData != null)
								ht_ht_monValues.remove(new StringBuffer(String.valueOf(reportingName))
										.append("_").append(portNo).toString());
						} else
							ht_ht_monValues = new Hashtable();
						// Stamping the start time here means a collection that fails part way does
						// not cause an immediate retry on the next call.
						ht_lastTime.put(new StringBuffer(String.valueOf(reportingName)).append("_").append(portNo).toString(),
								new Long(lastTime));
					} catch (Exception grr) {
						// An exception while updating the shared tables abandons this call without
						// collecting.
						return;
						// some error
					}
				}
			} else {
				dataStatus = true; // data is available
			}

			printOut(new StringBuffer("IIB data status :").append(dataStatus).toString());
			/* IF DATA IS NOT AVAILABLE GET IT */
			if (!dataStatus) {
				long t1 = System.currentTimeMillis();
				try {
					printOut("Verifying connection ");
					// verifyConnection opens and closes a separate test connection; on failure the
					// time is stamped again so the next attempt waits another full window.
					if (verifyConnection() == false) {
						/* CONNECTION FAILURE --> set last time to current time */
						synchronized (syncString2) {
							try {
								ht_lastTime.put(new StringBuffer(String.valueOf(reportingName)).append("_")
										.append(portNo).toString(), new Long(System.currentTimeMillis()));
							} catch (Exception grr) {
								printOut(
									new StringBuffer("Exception while setting data values "
											+ "(after connection failure) : ")
											.append(grr.toString()).toString());
							}
						}
						printOut(new StringBuffer("server:").append(reportingName)
								.append("_").append(portNo).toString());
						return;
					}
					// A new table is built so the previously cached one, now removed, is not
					// modified.
					measureData = new Hashtable();
					startTime = System.currentTimeMillis();
					printOut(new StringBuffer("Tracing - - verifyConnection  took ").append(startTime - t1).append(" millisecs").toString());
					
                    Hashtable messageFlowMetrics = new Hashtable();
                    Hashtable threadStatisticsMetrics = new Hashtable();
                    Hashtable nodeStatisticsMetrics = new Hashtable();
                    Hashtable statisticsInterval = new Hashtable();
                    
                    // Blocks for about ten seconds (twelve on the first call) while messages
                    // collect in xmlStringArrayList.
                    getXMLFormatRawData();
                    Hashtable allDataHT = getFinalAllHashtable();
                    messageFlowMetrics = (Hashtable) allDataHT.get("MSG");
                    threadStatisticsMetrics = (Hashtable) allDataHT.get("THREAD");
                    nodeStatisticsMetrics = (Hashtable) allDataHT.get("NODE");
                    statisticsInterval = (Hashtable) allDataHT.get("INTERVAL");
                   
                    printOut(new StringBuffer("Data Collected for  ").append(targetHost)
							.append("  for message flow  metrics ").append(
									System.currentTimeMillis() - startTime)
							.append("ms.").toString());
					
					// These four keys are the values callers pass as testKey to getData.
					measureData.put("MESSAGE_FLOW", messageFlowMetrics);
					measureData.put("THREAD_STATS", threadStatisticsMetrics);
					measureData.put("NODE_STATS", nodeStatisticsMetrics);
					measureData.put("INTERVAL_VALUE", statisticsInterval);
					
					/* setting the value in ht_ht_monValues Hashtable */
                    synchronized (syncString2) {
                        try {
                            if (ht_ht_monValues == null)
                                ht_ht_monValues = new Hashtable();
                            ht_ht_monValues.put(new StringBuffer(String.valueOf(reportingName)).append("_")
                            												.append(portNo).toString(), measureData);
                            // The stamp is refreshed on completion, so the next window is measured
                            // from the end of collection rather than its start.
                            ht_lastTime.put(new StringBuffer(String.valueOf(reportingName)).append("_").append(portNo).toString(),
											new Long(System.currentTimeMillis()));
                        } catch (Exception grr) {
                            printOut(new StringBuffer("Exception while setting data values  : ").append(grr.toString()).toString());
                        }
                    }
                } catch (Exception err) {
                    // Any exception leaves no cached entry for this key, while ht_lastTime keeps
                    // the start stamp, so the next collection waits a full window.
                    err.printStackTrace();
                }
            }
            printOut(new StringBuffer("setData took ").append(System.currentTimeMillis() - totalStartTime).append("ms.").toString());
        }//synced block ends
    }//setData ends
	

	/**
	 * Returns one of the four sub-tables for this instance's key, or null when nothing is cached,
	 * the sub-table is missing, or an exception occurs; reading under syncString2 means it sees
	 * either no entry or a fully stored one.
	 */
	protected Hashtable getData(String testKey) {
		/* Check whether values are available for the server instance */
		Hashtable ht_monValues = null;
		synchronized (syncString2) {
			try {
				if (ht_ht_monValues == null) {
					return null;
				}
				ht_monValues = (Hashtable) ht_ht_monValues.get(new StringBuffer(String.valueOf(reportingName))
									.append("_").append(portNo).toString());
				// An empty or missing entry is logged as a warning naming the entity.
				if (ht_monValues == null	|| ht_monValues.size() == 0) {
					putWarningMessageToLogfile(new StringBuffer("No data for ").append(entity).toString());
					return null;
				}
				Hashtable h_Measures = new Hashtable();
				h_Measures = (Hashtable) ht_monValues.get(testKey);
				if (h_Measures == null)
					return null;
				else
					return h_Measures;
			} catch (Exception grr) {
				putErrorMessageToLogfile(new StringBuffer("Exception in getData : ").append(grr.toString()).toString());
				grr.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * System.out.println stuff formatted with Entity and Reporting name.<br>
	 * <br>
	 */
	public void printOut(String msg) {
		// Each line carries the entity, the reporting name and the current time in myDatePattern
		// before the message.
		System.out.println(new StringBuffer(" >> [ ").append(entity).append(" ] : [ ").append(reportingName)
						   .append(" ] : [ ").append(mySDF.format(new Date())).append(" ] : >> ").append(msg).toString());
	}

	/**
	 * Log to error file preceeded with ERROR: [Reporting Name] : [entity].<br>
	 * <br>
	 * 
	 * 
	 * @param msg
	 *            -> Message to display and put in logfile.
	 */
	public void putErrorMessageToLogfile(String msg) {
		logToErrorFile("ERROR :", new StringBuffer(String.valueOf(reportingName))
				.append(" : ").append(entity).toString(), msg);
	}

	/**
	 * Log to error file preceeded with INFO: [Reporting Name] : [entity].<br>
	 * <br>
	 * 
	 * @param msg
	 *            -> Message to display and put in logfile.
	 */
	public void putInfoMessageToLogfile(String msg) {
		logToErrorFile("INFO :", new StringBuffer(String.valueOf(reportingName)).append(" : ")
				.append(entity).toString(), msg);
	}

	/**
	 * Log to error file preceeded with WARNING: [Reporting Name] : [entity].<br>
	 * <br>
	 * 
	 * @param msg
	 *            -> Message to display and put in logfile.
	 */
	public void putWarningMessageToLogfile(String msg) {
		logToErrorFile("WARNING :", new StringBuffer(String.valueOf(reportingName))
				.append(" : ").append(entity).toString(), msg);
	}

    /**
     * The first call deletes any durable subscription from an earlier run, which discards messages
     * held for it. Each later call reconnects to the subscription, waits and disconnects; because
     * disconnect only closes the subscriber, the provider keeps messages published between calls
     * and delivers them at the next connect.
     */
    private void getXMLFormatRawData() {
        if (isFirstTime) {

            /* ****************************************************************** */
            /* Unsubscribtion is made once, to release the previously hold */
            /* connection. */
            /* ****************************************************************** */
            unSubcribe();
            try {
                /* Short pause after unsubscribing */
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Cleared even when unSubcribe failed, so the cleanup is never attempted again for
			// this instance.
			isFirstTime = false;
		}// Unsubscribption ends

		/* Connecting the listener */
		connect();

		/* Collect messages for 10 seconds */
		try {
			// During this sleep onMessage runs on the provider's thread and fills the list that
			// connect has just replaced.
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// After disconnect the list holds only the texts delivered during this connection.
		disconnect();

	}

	/* ************************** */
	/* Main for testing */
	/* ************************** */
	public static void main(String[] args) {

		// Standalone loop: every 60 seconds it collects and prints the merged tables, without
		// setData's caching, until the process is stopped.
		IIBStatisticsAccountingBase subsc = new IIBStatisticsAccountingBase(args);

		while (true) {
			subsc.getXMLFormatRawData();
			System.out.println(new StringBuffer("All Hashtable values  :").append(subsc.getFinalAllHashtable()).toString());
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/*
	 * This method simply return the Hashtable named as allHT.
	 * 
	 * On this object user at the same time can get messge flow hashtable,
	 * thread hashtable , node hashtable or interval hashtable.
	 * 
	 * All this hashtable further contain ArrayList object id values .
	 */

	public Hashtable getFinalAllHashtable() {
		// Parses every collected text in arrival order and folds each message's four tables into
		// running totals; the index i passed to addingDatas makes the first message seed the
		// totals.
		Hashtable allHT = new Hashtable();

		/*
		 * For parsing of XML format . Here we are using SAX pareser so need to
		 * declare XMLReader
		 */

		XMLReader reader = null;

		try {
			reader = XMLReaderFactory.createXMLReader();
			// With DOCTYPE declarations disallowed, any message containing one throws SAXException
			// in parse and is skipped by the catch below.
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (SAXException e1) {
			e1.printStackTrace();
		}

		reader.setContentHandler(handler);

		printOut(new StringBuffer("Size of xmlStringArrayList is :").append(
				xmlStringArrayList.size()).toString());

		Hashtable msgHT1 = new Hashtable();

		Hashtable threadHT1 = new Hashtable();

		Hashtable nodeHT1 = new Hashtable();

		Hashtable intervalHT1 = new Hashtable();

		// Statements in the try run in order, so if parsing or a merge throws, the rest of that
		// message is skipped while tables already merged keep its contribution.
		for (int i = 0; i < xmlStringArrayList.size(); i++) {
			String xmlString = (String) xmlStringArrayList.get(i);
			try {
				reader.parse(new InputSource(new StringReader(xmlString)));

				Hashtable data = handler.getAllDataHashtable();

				/***********************************************************************************************
				 * /* Now the addition thing starts of the various hashtable .
				 * All various flow here on. first time only assign the massage
				 * hashtable as ht1= ht2======> and onwards go on adding the
				 * member wise data and based on result resizing the value of
				 * HT1(hashtable)
				 *********************************************************************************************/
				Hashtable msgHT2 = (Hashtable) data.get("MSG");

				msgHT1 = addingDatas(i, msgHT1, msgHT2);

				/***********************************************************************************************
				 * Next for thread hashtable.
				 *********************************************************************************************/
				Hashtable threadHT2 = (Hashtable) data.get("THREAD");

				threadHT1 = addingDatas(i, threadHT1, threadHT2);

				/***********************************************************************************************
				 * Next for node object hashtable
				 *********************************************************************************************/
				Hashtable nodeHT2 = (Hashtable) data.get("NODE");

				nodeHT1 = addingDatas(i, nodeHT1, nodeHT2);

				/***********************************************************************************************
				 * Next for interval object hashtable
				 *********************************************************************************************/
				Hashtable intervalHT2 = (Hashtable) data.get("INTERVAL");

				intervalHT1 = addingDatas(i, intervalHT1, intervalHT2);

			} catch (Exception e) {

			}

		}
		// The four result tables are stored under the same keys the handler uses, so setData can
		// read them back by name.
		allHT.put("MSG", msgHT1);

		allHT.put("THREAD", threadHT1);

		allHT.put("NODE", nodeHT1);

		allHT.put("INTERVAL", intervalHT1);
		if (debug) {
			printOut(new StringBuffer("Messsage flow Hashtable :").append(msgHT1).toString());

			printOut(new StringBuffer("Thread Hashtable :").append(threadHT1).toString());

			printOut(new StringBuffer("Node Hashtable :").append(nodeHT1).toString());

			printOut(new StringBuffer("Interval Hashtable :").append(intervalHT1).toString());
		}

		return allHT;

	}

	/*
	 * Method for adding of the values when for the key same ArrayList Here we
	 * assume that no of key value will result into no of element in ArrayList
	 * element same
	 */

	private Hashtable addingDatas(int i, Hashtable HT1, Hashtable HT2) {
		// Merges HT2 into HT1 and returns the result. When i is 0, HT1 is replaced by a copy of
		// HT2's mappings whose lists are shared with HT2. Otherwise, for each key in HT2: if HT1
		// has the key and both lists have the same size, the lists are summed element by element
		// into a new list; if the sizes differ, HT1's list is kept; if the key is new, HT2's list
		// is taken. Keys only in HT1 stay. Example: HT1 {f=[2.0, 5.0]} and HT2 {f=[1.0, 3.0],
		// g=[4.0]} give {f=[3.0, 8.0], g=[4.0]}.
		boolean insideDebug = false;
		ArrayList ar3 = null;
		if (insideDebug) {
			printOut(new StringBuffer("HT2    :").append(HT2).append(" Time :").append(new Date()).toString());
		}
		// Whatever HT1 held is discarded at index 0, so each call to getFinalAllHashtable starts
		// its totals fresh.
		if (i == 0) {
			/* No value added assigning it as direct */
			HT1 = new Hashtable(HT2);
			if (insideDebug) {
				printOut("i is 0 so HT1= HT2 assigned ");
			}
		}
		else {
			if (insideDebug) {
				printOut(new StringBuffer("i value is  ").append(i).toString());
			}

			Enumeration en1 = HT2.keys();
			while (en1.hasMoreElements()) {
				String key = (String) en1.nextElement();
				if (insideDebug) {
					printOut(new StringBuffer("HT2 key  :").append(key).toString());
				}
				if (HT1.containsKey(key)) {
					ArrayList ar1 = (ArrayList) HT1.get(key);
					ArrayList ar2 = (ArrayList) HT2.get(key);
					if (insideDebug) {
						printOut(new StringBuffer("ar1 size is : ").append(ar1.size()).append("  ar1 value is :").append(ar1).toString());
						printOut(new StringBuffer("ar2 size is : ").append(ar2.size()).append("  ar2 value is :").append(ar2).toString());
					}
					// Elements are cast to Double; a non-Double element throws ClassCastException,
					// which propagates to the caller's catch.
					if (ar1.size() == ar2.size()) {
						ar3 = new ArrayList(ar1.size());
						for (int j = 0; j < ar1.size(); j++) {
							double d1 = ((Double) ar1.get(j)).doubleValue();
							double d2 = ((Double) ar2.get(j)).doubleValue();
							ar3.add(new Double(d1 + d2));
						}
						HT1.put(key, ar3);
					} else {
						if (insideDebug) {
							printOut("ArrayList size does not match .....So re-assinging ar3 value");
						}
						// On a size mismatch HT2's values for this key are dropped rather than
						// partly added.
						HT1.put(key, ar1);

					}

				}
				else {
					ArrayList ar4 = (ArrayList) HT2.get(key);
					// A key seen for the first time takes HT2's list object itself, so later
					// summing replaces it with a new list rather than changing it.
					HT1.put(key, ar4);
				}
				if (insideDebug) {
					printOut(new StringBuffer("HT1  value is  :").append(HT1).toString());
				}
			}
		}

		return HT1;

	}
	

	private void connect() {
		boolean errFlag = false;
		printOut("JMS Connection proceding to connect");
		// getConnection returns null if the factory lookup or connection creation failed; in that
		// case no subscriber is created.
		connection = getConnection();
		if (connection == null) {
			printOut("Could not get topic connection factory ..");
			return;
		} else {
			printOut("topic connection factory created ");
		}

		boolean transacted = false;/* connecting in non transcation mode */
		try {
			session = connection.createTopicSession(transacted, TopicSession.AUTO_ACKNOWLEDGE);

			/* Stop delivery until the listener is registered */
			connection.stop();
			// The subscription name is DESTINATION_NAME, and together with CLIENT_ID it identifies
			// the durable subscription that unSubcribe removes and later connects resume.
			subscriber = session.createDurableSubscriber(getTopic(), DESTINATION_NAME);

			// The list is replaced before the listener is registered, so texts from this
			// connection never mix with those of an earlier collection.
			xmlStringArrayList = new ArrayList();

			subscriber.setMessageListener(this);

			// Delivery starts only now, with the listener in place, and includes any messages the
			// durable subscription retained since the last disconnect.
			connection.start();

			if (debug) {
				printOut("Message listener  and Topicconnection started ");
			}
		} catch (JMSException e) {
			errFlag = true;
			e.printStackTrace();
		} catch (Exception e) {
			errFlag = true;
			e.printStackTrace();
		}
		if (errFlag == false) {
			printOut("Subscriber started.");
		}
	}

	/**
	 * Called once per delivered message. A message that is not a TextMessage throws
	 * ClassCastException, which is printed and dropped. The text is added to the list before the
	 * DOM parse, so a text that fails to parse here is still passed to getFinalAllHashtable, where
	 * it fails again and is skipped.
	 */
	public void onMessage(Message message) {
		try {
			TextMessage tMessage = (TextMessage) message;

			/*
			 * We are getting string from the JMS message.
			 */
			String text = tMessage.getText();
			/*
			 * Putting the XML string to the ArrayList.
			 */
			String xmlString = text;
			xmlStringArrayList.add(xmlString);

			// The DOM parse only serves the printed echo below; the data itself is extracted later
			// by the SAX handler.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(new StringReader(text)));

			printOut(new StringBuffer("OUTPUT  :  ").append(getStringFromDocument(doc)).toString());

		} catch (JMSException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Serializes a DOM tree to text with an identity transform (a Transformer created without a
	 * stylesheet); returns null if the transform fails.
	 */
	public static String getStringFromDocument(Document doc) {

		try {
			DOMSource domSource = new DOMSource(doc);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.transform(domSource, result);
			return writer.toString();
		} catch (TransformerException ex) {
			ex.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Closes the subscriber, session and connection in that order; the durable subscription itself
	 * stays registered with the provider. All closes share one try, so an exception skips the
	 * closes after it.
	 */
	private void disconnect() {
		try {
			subscriber.close();
			session.close();

			/* Closing the JMS connection */
			connection.stop();
			connection.close();

			printOut("Subscriber and connection are stopped and closed");
		} catch (JMSException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* **************************************************** */
	/* Removing the durable subscription held before */
	/* **************************************************** */
	private void unSubcribe() {
		// Uses its own connection with the same CLIENT_ID. It creates and closes the durable
		// subscriber first, because JMS rejects unsubscribe while a subscriber on that
		// subscription is active, then deletes the subscription and any messages held for it.
		boolean isErrFlag = false;
		printOut("unSubcribing process starts very first time ");
		connection = getConnection();
		// A null connection is only flagged here; the session call below then throws into the
		// catch, and the success message is not printed.
		if (connection == null) {
			printOut("While unsubscribe the TopicConnection is null");
			isErrFlag = true;
		}

		boolean transacted = false;/* connecting in non transcation mode */
		try {
			session = connection.createTopicSession(transacted, TopicSession.AUTO_ACKNOWLEDGE);

			subscriber = session.createDurableSubscriber(getTopic(), DESTINATION_NAME);

			subscriber.close();

			session.unsubscribe(DESTINATION_NAME);

			session.close();

			/* Closing the JMS connection */
			connection.stop();

			connection.close();

		} catch (JMSException e) {
			isErrFlag = true;
			e.printStackTrace();
		} catch (Exception e) {
			isErrFlag = true;
			e.printStackTrace();
		}
		if (!isErrFlag) {
			printOut("unSubcribing process sucessfully completed ");
		}

	}

	/**
	 * True only when both the connection factory lookup and the topic lookup succeed; each call
	 * goes through getConnection and opens a connection, which is closed again before returning.
	 */
	private boolean verifyConnection() {
		printOut("Connetion verification started ..");

		boolean flag = false;
		TopicConnection testConn = getConnection();
		// getTopic is evaluated only when testConn is non-null, so a failed factory lookup skips
		// the topic lookup.
		if ((testConn == null) || (getTopic()) == null) {
			// Connection cannot be made successfulyy
			flag = false;
			printOut("connection cannot be establish ,please check the topic connection factory and topics details");
		} else {
			flag = true;
			printOut("connection can be establish ");
		}
		if (testConn != null) {
			try {
				testConn.close();
			} catch (JMSException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/* Various get() methods */
	public TopicConnection getConnection() {

		/* Context object */
		Context context = getInitialContext();

		/* Setting the TopicConnectionFactory */
		TopicConnectionFactory tcf = null;
		// In LDAP mode the name is prefixed, so TCF_NAME "myTCF" is looked up as "cn=myTCF". If
		// the context is null or the lookup fails, tcf stays null and no connection is created.
		try {
			if (ldapBasedJNDI) {
				printOut(new StringBuffer("Topic Connection Factory name :").append(TCF_NAME).toString());
				tcf = (TopicConnectionFactory) context.lookup(new StringBuffer("cn=").append(TCF_NAME).toString());
			} else {
				printOut(new StringBuffer("Topic Connection Factory name :").append(TCF_NAME).toString());
				tcf = (TopicConnectionFactory) context.lookup(TCF_NAME);
			}
		} catch (NamingException e) {
			putErrorMessageToLogfile(new StringBuffer("Please check the TopicConnectionFactory name ").append(e.toString()).toString());
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		/* Setting the TopicConnection */
		TopicConnection topicConn = null;
		try {
			// Returns null if the connection cannot be created; if only setClientID fails, the
			// connection is returned without a client ID.
			topicConn = tcf.createTopicConnection();

			/* setting the clients ID */
			topicConn.setClientID(CLIENT_ID);

		} catch (JMSException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return topicConn;
	}

	/**
	 * Looks up DESTINATION_NAME the same way getConnection looks up the factory, with "cn=" in
	 * LDAP mode, and returns null on any failure.
	 */
	public Topic getTopic() {
		Topic topic = null;

		/* Context object */
		Context context = getInitialContext();

		/* Looking up the destination topic */
		try {
			if (ldapBasedJNDI) {
				printOut(new StringBuffer("Destination topic name :").append(DESTINATION_NAME).toString());
				topic = (Topic) context.lookup(new StringBuffer("cn=").append(DESTINATION_NAME).toString());
			} else {
				printOut(new StringBuffer("Destination topic name :").append(DESTINATION_NAME).toString());
				topic = (Topic) context.lookup(DESTINATION_NAME);
			}
		} catch (NamingException e) {
			putErrorMessageToLogfile(new StringBuffer("Please check the Destination name ").append(e.toString()).toString());
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return topic;
	}

	/**
	 * Together with INITIAL_CONTEXT, this caches the JNDI context per instance; it stays true
	 * until a context has been built.
	 */
	private boolean isFirstTimeInitialContext = true;

	private Context INITIAL_CONTEXT = null;

	/**
	 * The context is built once per instance; later calls return the same object. A null result
	 * after a failed attempt is not kept, so the next call tries again.
	 */
	protected Context getInitialContext() {
		if (isFirstTimeInitialContext) {
			INITIAL_CONTEXT = getInitialContext(true);
			if (INITIAL_CONTEXT != null) {
				isFirstTimeInitialContext = false;
			}
		}

		return INITIAL_CONTEXT;
	}

	/**
	 * Builds a new context on every call, LDAP or file based according to ldapBasedJNDI, and
	 * returns null if creation throws.
	 */
	protected Context getInitialContext(boolean override) {
		Context context = null;
		Properties props = new Properties();
		Hashtable env = new Hashtable();

		if (ldapBasedJNDI) {
			if (isSSL) {
				// The trust store is set as a JVM-wide system property pointing at the runtime's
				// cacerts file, so it affects every SSL connection in the process, not just this
				// context.
				String javaHome = System.getProperty("java.home");
				String keystore = new StringBuffer(String.valueOf(javaHome)).append("/lib/security/cacerts").toString();
				System.setProperty("javax.net.ssl.trustStore", keystore);
				env.put("java.naming.security.protocol", "ssl");
			}
			env.put(Context.INITIAL_CONTEXT_FACTORY, LDAP_BASED_CF_CLASS_NAME);
			env.put(Context.PROVIDER_URL, WMQ_URL);
			// Simple authentication binds with user_DN and password as given, including a literal
			// "NONE" if that was supplied.
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, user_DN);
			env.put(Context.SECURITY_CREDENTIALS, password);
			env.put("javax.security.sasl.qop", "auth-int");
			env.put("java.naming.referral", "follow");
		} else {
			// File mode sets only the factory class and provider URL; no credentials are passed.
			props.put(Context.INITIAL_CONTEXT_FACTORY, FILE_BASED_CF_CLASS_NAME);
			props.put(Context.PROVIDER_URL, WMQ_URL);
		}

		try {
			if (ldapBasedJNDI) {
				context = new InitialContext(env);
				printOut("Sucessfully created LDAP based intial context");
			} else {
				context = new InitialContext(props);
				printOut("Sucessfully created file based intial context");
			}
		} catch (NamingException e) {
			String errMsg = "Failed to create intial context";
			printOut(errMsg);
			putErrorMessageToLogfile(errMsg);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null result is not cached by getInitialContext(), so the next lookup tries to build
		// the context again.
		return context;
	}

}// Base End here
