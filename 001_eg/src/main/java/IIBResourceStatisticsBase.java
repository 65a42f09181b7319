/*
 * Collects resource statistics that arrive as XML text messages on a JMS topic and turns them into
 * per-category tables for a monitoring test. The constructor reads the JNDI, connection-factory
 * and topic settings. setData runs at most about once per measure period for each
 * reportingName_portNo key: it verifies the connection, opens a durable subscription, lets
 * onMessage gather XML for ten seconds, closes the subscription and parses what it gathered in
 * getFinalAllHashtable. The results go into the static ht_ht_monValues map, which all instances
 * share, and getData hands out one category table from it at a time.
 */
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.jms.JMSException;
import javax.jms.Message;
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
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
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
 * This class implements the methods to parse the XML resource statistics data
 * coming from the Message Broker 
 */

public class IIBResourceStatisticsBase extends GenericTest implements MessageListener {

	/**
	 * JMS objects of the current collection window. connect and unSubcribe overwrite them, and
	 * disconnect closes them.
	 */
	private TopicConnection connection = null;
	private TopicSession session;
	private TopicSubscriber subscriber;

	/**
	 * JNDI provider class used when the namespace location is file based, looked up from a
	 * file-system directory at WMQ_URL.
	 */
	private static final String FILE_BASED_CF_CLASS_NAME =
		"com.sun.jndi.fscontext.RefFSContextFactory";
	private static final String LDAP_BASED_CF_CLASS_NAME =
		"com.sun.jndi.ldap.LdapCtxFactory";

	/**
	 * Holds the jndi_Provider_URL parameter and becomes PROVIDER_URL for both the file-based and
	 * the LDAP context.
	 */
	private String WMQ_URL = null;
	private String TCF_NAME = null; 
	/**
	 * Cleared after the first getXMLFormatRawData call, so the durable subscription is removed
	 * once per instance.
	 */
	private boolean isFirstTime = true;;

	/**
	 * Serves both as the JNDI name of the topic and as the name of the durable subscription.
	 */
	private String DESTINATION_NAME = null;
	/**
	 * Becomes reportingName_portNo in the constructor and is set on every connection getConnection
	 * creates.
	 */
	private String CLIENT_ID = "";

	/**
	 * Caches the context built by getInitialContext(); the flag below stays true until a build
	 * succeeds.
	 */
	private Context INITIAL_CONTEXT = null;
	private boolean isFirstTimeInitialContext = true;

	/**
	 * One SAX content handler, reused for every message parsed in getFinalAllHashtable.
	 */
	IIBResourceStatisticsParserHandler handler=new IIBResourceStatisticsParserHandler();

	/**
	 * Buffer for the collection in progress. setData replaces it with a new map before filling it,
	 * because the previous map was stored by reference in ht_ht_monValues.
	 */
	Hashtable measureData = new Hashtable();
	/**
	 * Static map from targetHost to a lock String, shared by all instances so that calls for the
	 * same host run one at a time.
	 */
	private static Hashtable syncHash = new Hashtable();
	/**
	 * new String gives objects distinct from any interned literal. syncString guards the creation
	 * of lock objects, and syncString2 guards ht_ht_monValues and ht_lastTime.
	 */
	private static final String syncString = new String("IIB"); 
    private static final String syncString2 = new String("IIB1");
    /**
     * Maps each reportingName_portNo key to the time in milliseconds of its last collection
     * attempt or publish.
     */
    private static Hashtable ht_lastTime = new Hashtable();
    /**
     * Maps each reportingName_portNo key to a table of category name to metrics table. setData
     * writes it and getData reads it under syncString2.
     */
    protected static Hashtable ht_ht_monValues = new Hashtable();
    /**
     * The hh field with the a marker gives a 12-hour clock with AM/PM. One static formatter serves
     * every printOut call.
     */
    private static String myDatePattern = "dd/MM/yy hh:mm:ss a" ; 
    private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);
	/**
	 * Raw XML texts received during the current window. connect replaces the list, and onMessage
	 * appends to it.
	 */
	private  ArrayList xmlStringArrayList=new ArrayList();
	
	
	private boolean ldapBasedJNDI =false;
	private String user_DN = null;
	private String password = null;
	private String errorMessage = "";
	private String infoMessage="";
	private boolean isSSL = false;

	/**
	 * Reads and checks parameters. Missing values are printed and logged, but construction still
	 * goes on with them null.
	 */
	public  IIBResourceStatisticsBase(String[] args){
		super(args);
		String jndiNamespaceLocation = getValueForParam("jndi_Namespace_Location");		
		// A blank value or FILE (any case) selects file-based JNDI, and any other value selects
		// LDAP.
		if(jndiNamespaceLocation == null || jndiNamespaceLocation.trim().length() == 0  || jndiNamespaceLocation.equalsIgnoreCase("FILE")){		
			// This is a File based JNDI 							
			ldapBasedJNDI = false; 
		}else{
			// This is a ldap based JNDI 
			ldapBasedJNDI = true; 												
		}

		
		user_DN = getValueForParam("user_DN");
		password = getValueForParam("password");
		String strSSL = getValueForParam("ssl");
		// User DN, password and SSL are checked only for LDAP. NONE in any case counts as missing.
		if(ldapBasedJNDI){			
			if(user_DN == null || (user_DN.trim().length() == 0) || (user_DN.equalsIgnoreCase("NONE"))){		
				errorMessage = " Please provide a valid User DN";
				printOut(errorMessage);
				putErrorMessageToLogfile(errorMessage); 				 
			}

			if(password == null || (password.trim().length()==0)|| (password.equalsIgnoreCase("NONE"))){
				errorMessage = " Please provide a valid password";
				printOut(errorMessage);
				putErrorMessageToLogfile(errorMessage);						 
			}

			// Any non-blank value other than false (any case) turns SSL on, so "yes" and "true"
			// both enable it.
			if(strSSL != null && strSSL.trim().length() != 0 && (!strSSL.equalsIgnoreCase("FALSE"))){
				isSSL = true;
			}else{
				isSSL = false;
			}
		}else{
			// File-based JNDI needs no credentials, so placeholders are stored.
			user_DN = "NONE";
			password = "NONE";
		}
		
		WMQ_URL = getValueForParam("jndi_Provider_URL");
		if(WMQ_URL == null || WMQ_URL.trim().length() == 0){			
			errorMessage = "Please provide the JNDI provider URL ";
			printOut(errorMessage);
			putErrorMessageToLogfile(errorMessage);
		}

		TCF_NAME = getValueForParam("topicConnectionFactory");
		if(TCF_NAME == null || TCF_NAME.trim().length() == 0){
			errorMessage = "Please provide the Topic Connection Factory name ";
			printOut(errorMessage);
			putErrorMessageToLogfile(errorMessage);
		}
		
		DESTINATION_NAME=getValueForParam("JMS_Resource_Stats");
		if(DESTINATION_NAME==null || DESTINATION_NAME.trim().length()==0){
			errorMessage="Please provide the JMS_Resource_Stats(resource statiscics destination)  name ";
			printOut(errorMessage);
			putErrorMessageToLogfile(errorMessage);
		}
		
		// This parameter is only checked for presence and is not kept.
		String dummyDestinationName=getValueForParam("JMS_Flow_Stats");
		if(dummyDestinationName==null || dummyDestinationName.trim().length()==0){
			errorMessage="Please provide the JMS_Flow_Stats(Statistics accounting destination) name ";
			printOut(errorMessage);
			putErrorMessageToLogfile(errorMessage);
		}
		
		infoMessage = new StringBuffer("Reporting Name :").append(reportingName).toString();

		printOut(infoMessage);
		infoMessage = new StringBuffer("Destination Name :").append(DESTINATION_NAME).toString();
		printOut(infoMessage);

		// With reportingName srv1 and portNo 7080 this gives srv1_7080. JMS identifies a durable
		// subscription by client ID plus subscription name.
		CLIENT_ID = new StringBuffer(String.valueOf(reportingName)).append("_").append(portNo).toString();
			infoMessage = new StringBuffer("CLIENT_ID  :").append(CLIENT_ID).toString();
		printOut(infoMessage);	
		
		fixedTestPeriod=true;
		
	}

	/* 
	 *  setData() gets the data from the server periodically and sets it in a class
	 *  level HashTable. getData() picks a particular key and returns Hashtable.
	 *  Note that measureData is used as a buffer for modification and is reset 
	 *  every time fetching data from the server. ht_ht_monValues is updated using
	 *  measureData at the end.
	 *  Note the mechanism used to update ht_ht_monValues to ensure that no 
	 *  corruption happens if getData is called in the middle of this operation.
	 */
	protected void setData()
	{	
		long startTime = 0l;
		long totalStartTime = System.currentTimeMillis();
		boolean dataStatus = false;
		String mySync = "";
		// Finds this host's lock object. A miss falls through to the synchronized block, which
		// looks again before creating the lock, so two threads cannot create two different locks.
		mySync = (String)syncHash.get(targetHost);
		if(mySync == null || mySync.trim().length() == 0)
		{
			synchronized(syncString)
			{
				mySync = (String)syncHash.get(targetHost);
				if(mySync == null)
				{
					// A fresh String per host keeps each host's lock distinct from any other
					// String instance.
					syncHash.put(targetHost,new String(targetHost));
					mySync = (String)syncHash.get(targetHost);
				}    			
			}
		}

		// Everything below runs under the per-host lock, so instances for the same targetHost
		// never collect at the same time.
		synchronized(mySync)
		{
			long now = System.currentTimeMillis ();
			Long l = null;
			try
			{
				// Same key format as CLIENT_ID. Any lookup failure leaves l null.
				l=(Long)ht_lastTime.get(new StringBuffer(String.valueOf(reportingName)).append("_").append(portNo).toString());
			}
			catch(Exception e) {}
			long lastTime = 0l;
			// A key with no recorded time keeps lastTime at 0, so diff is the current time and the
			// first call always collects.
			if (l != null)lastTime = l.longValue();
			long diff = now - lastTime;
			// Collects when at least 90% of measurePeriod has passed. With measurePeriod 60000, a
			// call 55000 ms after the last one passes the 54000 threshold, while one after 50000
			// keeps the cached data.
			if(diff >= 0.9*measurePeriod)
			{
				dataStatus = false;
				lastTime = now;
				synchronized (syncString2)
				{
					try
					{
						if(ht_ht_monValues != null)
						{	
							// The old data for this key is removed before collecting, so getData
							// returns null for it until the new data is published.
							measureData = (Hashtable) (ht_ht_monValues.get(new StringBuffer(String.valueOf(reportingName)).append("_").append(portNo).toString()));
							if(measureData != null)		 
								ht_ht_monValues.remove(new StringBuffer(String.valueOf(reportingName)).append("_").append(portNo).toString());
						}
						else
						{
							ht_ht_monValues = new Hashtable();
						}
						// Stamping now, before collection, means a call within the next 0.9
						// periods skips collection even if this attempt fails.
						ht_lastTime.put(new StringBuffer(String.valueOf(reportingName)).append("_").append(portNo).toString(),new Long(lastTime));
					}
					catch(Exception grr)
					{
						// If the bookkeeping throws, the call ends without collecting.
						return; 
					}
				}
			}
			else dataStatus = true;

			printOut("IIB data status :"+dataStatus);
			if(!dataStatus)
			{
				long t1 = System.currentTimeMillis();
				try
				{					
					printOut("Verifying connection ");
					boolean status = verifyConnection();
					// When the factory or topic cannot be looked up, the time is stamped again and
					// the method returns. The key then stays without data for at least another 0.9
					// period.
					if(!status)
					{
						synchronized (syncString2)
						{
							try
							{
								ht_lastTime.put(new StringBuffer(String.valueOf(reportingName)).append("_").append(portNo).toString(),new Long(System.currentTimeMillis ()));
							}
							catch(Exception grr)
							{
								printOut("Exception while setting data values (after connection failure) : "+grr.toString());
							}
						}
						printOut("server:"+reportingName+"_"+portNo);
						return;
					}
					measureData = new Hashtable();
					
					startTime = System.currentTimeMillis();
					printOut("Tracing - - verifyConnection  took " + ( startTime - t1 ) + " millisecs");
					
					
					Hashtable jvmMemoryMetrics=new Hashtable();
					Hashtable jvmGCMetrics=new Hashtable();
					Hashtable odbcMetrics=new Hashtable();
					Hashtable parserMetrics=new Hashtable();
					Hashtable dotNetMetrics=new Hashtable();
					Hashtable securityMetrics=new Hashtable();
					Hashtable globalCacheMetrics=new Hashtable();
					Hashtable jmsMetrics=new Hashtable();
					Hashtable cicsMetrics=new Hashtable();
					Hashtable ftpMetrics=new Hashtable();
					Hashtable jdbcMetrics=new Hashtable();
					Hashtable decisionMetrics=new Hashtable();
					Hashtable tcpClientMetrics=new Hashtable();
					Hashtable tcpServerMetrics=new Hashtable();
					Hashtable soapMetrics=new Hashtable();
					
					
					// Blocks for at least ten seconds while messages arrive, or twelve on the
					// first call, which also unsubscribes.
					getXMLFormatRawData();
					
					Hashtable allDataHT = getFinalAllHashtable();
					
					jvmMemoryMetrics=(Hashtable)allDataHT.get("JVM_Memory");
					jvmGCMetrics=(Hashtable)allDataHT.get("JVM_GC");
					odbcMetrics=(Hashtable)allDataHT.get("ODBC");
					parserMetrics=(Hashtable)allDataHT.get("Parsers");
					dotNetMetrics=(Hashtable)allDataHT.get("DotNet_GC");

					securityMetrics=(Hashtable)allDataHT.get("Security");
					globalCacheMetrics=(Hashtable)allDataHT.get("GlobalCache");
					jmsMetrics=(Hashtable)allDataHT.get("JMS");
					cicsMetrics=(Hashtable)allDataHT.get("CICS");
					ftpMetrics=(Hashtable)allDataHT.get("FTP");
					jdbcMetrics=(Hashtable)allDataHT.get("JDBCConnectionPools");
					decisionMetrics=(Hashtable)allDataHT.get("DecisionServices");
					tcpClientMetrics=(Hashtable)allDataHT.get("TCPIPClientNodes");
					tcpServerMetrics=(Hashtable)allDataHT.get("TCPIPServerNodes");
					soapMetrics=(Hashtable)allDataHT.get("SOAPInput");
						
					printOut("Data Collected for  "+targetHost+" service for message flow  metrics "+(System.currentTimeMillis()-startTime)+"ms.");
							
					
					// The category tables are stored by reference under the same names getData
					// callers use as testKey.
					measureData.put("JVM_Memory", jvmMemoryMetrics);
					measureData.put("JVM_GC", jvmGCMetrics);
					measureData.put("ODBC", odbcMetrics);
					measureData.put("Parsers", parserMetrics);
					measureData.put("DotNet_GC", dotNetMetrics);
					measureData.put("Security", securityMetrics);
					measureData.put("GlobalCache", globalCacheMetrics);
					measureData.put("JMS", jmsMetrics);
					measureData.put("CICS", cicsMetrics);
					measureData.put("FTP", ftpMetrics);
					measureData.put("JDBCConnectionPools", jdbcMetrics);
					measureData.put("DecisionServices", decisionMetrics);
					measureData.put("TCPIPClientNodes", tcpClientMetrics);
					measureData.put("TCPIPServerNodes", tcpServerMetrics);
					measureData.put("SOAPInput", soapMetrics);
					// Publishes the new map and restamps the key with the completion time, so the
					// next interval counts from the end of this collection.
					synchronized (syncString2)
					{
						try
						{
							if(ht_ht_monValues == null) ht_ht_monValues = new Hashtable();
							ht_ht_monValues.put(new StringBuffer(String.valueOf(reportingName)).append("_").append(portNo).toString(),measureData);
							ht_lastTime.put(new StringBuffer(String.valueOf(reportingName)).append("_").append(portNo).toString(),new Long(System.currentTimeMillis()));
						}
						catch(Exception grr)
						{
							printOut("Exception while setting data values  : "+grr.toString());
						}
					}
				}
				catch(Exception err)
				{
					// Any other failure leaves the key without data until a later call collects
					// successfully.
					err.printStackTrace();
				}
			}
			printOut("setData took "+(System.currentTimeMillis()-totalStartTime)+"ms.");
		}
	}

	/* setData() gets the data from the server periodically and sets it in a class
	 * level HashTable. getData() picks a particular key and returns Hashtable.
	 * Note that measureData is used as a buffer for modification and is reset 
	 * every time fetching data from the server. ht_ht_monValues is updated using
	 * measureData at the end.
	 */
	protected Hashtable getData(String testKey)
	{    
		Hashtable ht_monValues = null; 
		synchronized(syncString2)
		{
			try
			{
				if(ht_ht_monValues == null) return null; 
				// Reads the table of this instance's reportingName_portNo key; testKey then picks
				// one category inside it.
				ht_monValues = (Hashtable)ht_ht_monValues.get(new StringBuffer(String.valueOf(reportingName)).append("_").append(portNo).toString());
				if(ht_monValues != null && ht_monValues.size() != 0)
				{
					
					Hashtable h_Measures = new Hashtable ();
					h_Measures = (Hashtable) ht_monValues.get(testKey);
					// An unknown category returns null with no log entry.
					if(h_Measures == null) return null; 
					return h_Measures;
				}
				// Reached when the key has no table or an empty one, for example while a
				// collection is in progress or after a failed connection check.
				putWarningMessageToLogfile(new StringBuffer("No data for ").append(entity).toString());		   
			}
			catch(Exception grr)
			{
				putErrorMessageToLogfile("Exception in getData : "+grr.toString());
				grr.printStackTrace();
			}
		}
		return null;
	}

	public void printOut( String msg )
	{
		// Writes to standard output with the entity, reportingName and the current time, formatted
		// by the shared static formatter.
		System.out.println( " >> [ "  + entity + " ] : [ " +  reportingName + " ] : [ "+mySDF.format(new Date())+" ] : >> " + msg ); 
	}

	/**
	 * The three log helpers pass a level prefix and a "reportingName : entity" source to
	 * logToErrorFile.
	 */
	public void putErrorMessageToLogfile(String msg)
	{
		logToErrorFile("ERROR :",reportingName+" : "+entity,msg);
	}
	
	public void putInfoMessageToLogfile(String msg)
	{
		logToErrorFile("INFO :",reportingName+" : "+entity,msg);
	}
	
	public void putWarningMessageToLogfile(String msg)
	{
		logToErrorFile("WARNING :",reportingName+" : "+entity,msg);
	}
	
	/**
	 * Runs one collection window: it connects, leaves ten seconds for onMessage to fill
	 * xmlStringArrayList, and then disconnects.
	 */
	private void getXMLFormatRawData(){
		
		// On the first call the durable subscription is deleted, so any messages it kept from
		// before this run are dropped. Two seconds then pass before the first connect.
		if(isFirstTime) {
			unSubcribe();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
			
			isFirstTime=false;
		}
		connect();
		try {
			// Only messages delivered during this sleep are gathered. Because the subscription is
			// durable, the JMS provider keeps messages published between windows and delivers them
			// at the next connect.
			Thread.sleep(10000); //collect the xml in the  callback of subscriber, so wait for sometime to collect xml data  
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		disconnect();
	}

	/**
	 * Standalone loop that collects and prints the parsed tables about every seventy seconds: a
	 * ten-second window plus a sixty-second sleep.
	 */
	public static void main(String[] args) {
		
		
		IIBResourceStatisticsBase subsc=new IIBResourceStatisticsBase(args);
		
		
		while(true){
			subsc.getXMLFormatRawData();
			System.out.println("All Hashtable values  :"+subsc.getFinalAllHashtable());
			
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
			
	}
	
	
	/**
	 * Parses every XML text from the last window and returns a table of 15 categories, each mapped
	 * to the table the handler produced.
	 */
	public Hashtable getFinalAllHashtable(){
		Hashtable allHT=new Hashtable();
		
		XMLReader reader = null;
		try{
			// The three features disable external general entities, external parameter entities
			// and loading of external DTDs for this reader.
			reader = XMLReaderFactory.createXMLReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}catch (SAXException e1){
				e1.printStackTrace();
		}
		
		reader.setContentHandler(handler);
		
		printOut("Size of xmlStringArrayList is :"+xmlStringArrayList.size());
		
		// These start empty, so when no message arrived every category comes back as an empty
		// table.
		Hashtable jvmMemoryHT=new Hashtable();
		Hashtable jvmGCHT=new Hashtable();
		Hashtable odbcHT=new Hashtable();
		Hashtable parsersHT=new Hashtable();
		Hashtable dotNetHT=new Hashtable();

		Hashtable securityHT=new Hashtable();
		Hashtable globalCacheHT=new Hashtable();
		Hashtable jmsHT=new Hashtable();
		Hashtable cicsHT=new Hashtable();
		Hashtable ftpHT=new Hashtable();
		Hashtable jdbcHT=new Hashtable();
		Hashtable decisionHT=new Hashtable();
		Hashtable tcpClientHT=new Hashtable();
		Hashtable tcpServerHT=new Hashtable();
		Hashtable soapHT=new Hashtable();
		
		// Each parse reassigns the category variables instead of merging them, so the returned
		// tables come from the last message parsed without an exception.
		for(int i=0;i<xmlStringArrayList.size();i++){
			String xmlString=(String)xmlStringArrayList.get(i);
			try{
				reader.parse(new InputSource(new StringReader(xmlString)));
				Hashtable data=handler.getAllDataHashtable();
				
				jvmMemoryHT=(Hashtable)data.get("JVM_Memory") ;
				jvmGCHT=(Hashtable)data.get("JVM_GC");
				odbcHT=(Hashtable)data.get("ODBC");
				parsersHT=(Hashtable)data.get("Parsers");
				dotNetHT=(Hashtable)data.get("DotNet_GC");

				securityHT=(Hashtable)data.get("Security");
				globalCacheHT=(Hashtable)data.get("GlobalCache");
				
				jmsHT=(Hashtable)data.get("JMS");
				cicsHT=(Hashtable)data.get("CICS");
				ftpHT=(Hashtable)data.get("FTP");
				jdbcHT=(Hashtable)data.get("JDBCConnectionPools");
				decisionHT=(Hashtable)data.get("DecisionServices");
				tcpClientHT=(Hashtable)data.get("TCPIPClientNodes");
				tcpServerHT=(Hashtable)data.get("TCPIPServerNodes");
				
				soapHT=(Hashtable)data.get("SOAPInput");
				
			}catch(Exception e){
				putErrorMessageToLogfile("Exception while parse the XML file");
			}
		}
		
		allHT.put("JVM_Memory",jvmMemoryHT);
		allHT.put("JVM_GC",jvmGCHT);
		allHT.put("ODBC",odbcHT);
		allHT.put("Parsers",parsersHT);
		allHT.put("DotNet_GC",dotNetHT);
		allHT.put("Security",securityHT);
		allHT.put("GlobalCache",globalCacheHT);
		allHT.put("JMS",jmsHT);
		allHT.put("CICS",cicsHT);
		allHT.put("FTP",ftpHT);
		allHT.put("JDBCConnectionPools",jdbcHT);
		allHT.put("DecisionServices",decisionHT);
		allHT.put("TCPIPClientNodes",tcpClientHT);
		allHT.put("TCPIPServerNodes",tcpServerHT);
		allHT.put("SOAPInput",soapHT);
		
		return allHT;
	}
	
	
	/**
	 * Opens a connection with a non-transacted, auto-acknowledge session and registers this object
	 * as listener on the durable subscription.
	 */
	private void connect() {
		boolean errFlag=false;
		printOut("JMS Connection proceding to connect");
		connection = getConnection();
		if (connection != null) {
			printOut("topic connection factory created ");
			boolean transacted = false;
			try {
				session = connection.createTopicSession(transacted, Session.AUTO_ACKNOWLEDGE);
				// Delivery stays stopped until the list is reset and the listener is set, so no
				// message arrives before there is a place to store it.
				connection.stop();
				subscriber = session
				.createDurableSubscriber(getTopic(), DESTINATION_NAME);
				
				// A new list per window means getFinalAllHashtable sees only messages from this
				// connection.
				xmlStringArrayList=new ArrayList();
				subscriber.setMessageListener(this);
				// Starting the connection begins delivery to onMessage on the provider's thread.
				connection.start();

				if (debug)
					printOut("Message listener  and Topicconnection started ");
			} 
			catch (JMSException e) {
				errFlag=true;
				e.printStackTrace();
			} catch(Exception e){
				errFlag=true;
				e.printStackTrace();
			}
			if (!errFlag)
				printOut("Subscriber started.");
		} else {
			printOut("Could not get topic connection factory ..");
		}
	}


	/**
	 * Called by the JMS provider for each delivered message while the connection is started.
	 */
	public void onMessage(Message message){
		String text=null;
		String xmlString="";
		try {
	    	// A message that is not a TextMessage throws ClassCastException here. The last catch
	    	// handles it, and nothing is added to the list.
	    	TextMessage tMessage = (TextMessage) message; 
			text=tMessage.getText();
			xmlString=text;
			// The text is stored before the DOM parse below, so XML the DOM parser rejects still
			// reaches the SAX parse later.
			xmlStringArrayList.add(xmlString);
			
			// This DOM parse only serves the console echo of the message, with external entities
			// and external DTD loading switched off.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);

		    DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc=builder.parse(new InputSource(new StringReader(xmlString)));
			printOut("OUTPUT  :  "+ getStringFromDocument(doc));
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
	 * Serializes the DOM back to text with an identity transform and returns null on any failure.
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
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * All close calls share one try, so the first one that throws skips the rest.
	 */
	private void disconnect() {
		try {
			
			subscriber.close();
			session.close();
			connection.stop();
			connection.close();
			printOut("Subscriber and connection are stopped and closed");

		} catch (JMSException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
				e.printStackTrace();
		}
	}
	
	
	/**
	 * Removes the durable subscription named DESTINATION_NAME for this client ID, then closes
	 * everything it opened.
	 */
	private void unSubcribe(){
		boolean isErrFlag=false;
		printOut("unSubcribing process starts very first time ");
		connection=getConnection();
		if(connection==null){
			printOut("While unsubscribe the TopicConnection is null");
			isErrFlag=true;
		}
		
		boolean transacted = false;
		try {
			session = connection.createTopicSession(transacted, Session.AUTO_ACKNOWLEDGE);

			// Creating the subscriber first makes sure the subscription exists before unsubscribe
			// is called.
			subscriber = session
				.createDurableSubscriber(getTopic(), DESTINATION_NAME);
			
			// The subscriber must be closed first, because JMS does not remove a durable
			// subscription while a subscriber on it is active.
			subscriber.close();
			session.unsubscribe(DESTINATION_NAME);  	

			session.close();
			connection.stop();
			connection.close();

			
		} catch (JMSException e) {
			isErrFlag=true;
			e.printStackTrace();
		} catch(Exception e){
			isErrFlag=true;
			e.printStackTrace();
		}
		if(!isErrFlag){
			printOut("unSubcribing process sucessfully completed ");
		}
		
	}

	/**
	 * Returns true only when both a connection and the topic can be obtained; the test connection
	 * is then closed.
	 */
	private boolean verifyConnection(){
		printOut("Connetion verification started ..");
		boolean flag=false;

		// This connection carries CLIENT_ID like the real one.
		TopicConnection testConn = getConnection();
		if ((testConn != null) && (getTopic()!=null) ) {
			flag=true;
			printOut("connection can be establish ");
		}
		else {
			flag=false;
			printOut("connection cannot be establish ,please check the topic connection factory and topics details");
		}
		// Closing it frees the client ID before connect opens a connection with the same ID.
		if (testConn != null) {
			try {
				testConn.close();
			} catch (JMSException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * Looks up the factory and creates a connection carrying CLIENT_ID. It returns null if either
	 * step fails, since both exceptions are caught here.
	 */
	public TopicConnection getConnection() {

		Context context = getInitialContext();
		TopicConnectionFactory tcf = null;
		try {
			if(ldapBasedJNDI){
				printOut("Topic Connection Factory name :"+TCF_NAME);
				// LDAP entries are looked up by common name, so TCF_NAME TCF1 becomes cn=TCF1.
				tcf = (TopicConnectionFactory) context.lookup("cn=" + TCF_NAME);
			}else{
				printOut("Topic Connection Factory name :"+TCF_NAME);
				 tcf = (TopicConnectionFactory) context.lookup(TCF_NAME);
			}
		} catch (NamingException e) {
			putErrorMessageToLogfile("Please check the TopicConnectionFactory name "+e.toString());
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();	
		}
		
		TopicConnection topicConn = null;
		try {
			// If the lookup failed, tcf is null. The exception raised here is caught below, and
			// null is returned.
			topicConn = tcf.createTopicConnection();
			topicConn.setClientID(CLIENT_ID);
			
		} catch (JMSException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();	
		}
		return topicConn;
	}
	
	/**
	 * Looks the topic up again on each call through the cached context and returns null on any
	 * failure.
	 */
	public Topic getTopic() {
		Topic topic = null;
		Context context = getInitialContext();
		try {
			if(ldapBasedJNDI){
				printOut("Destination topic name :"+DESTINATION_NAME);
				topic = (Topic) context.lookup("cn=" + DESTINATION_NAME);
			}else{
				printOut("Destination topic name :"+DESTINATION_NAME);
				topic = (Topic) context.lookup(DESTINATION_NAME);
			}
		} catch (NamingException e) {
			putErrorMessageToLogfile("Please check the Destination name "+e.toString());
			e.printStackTrace();

		} catch(Exception e){
			e.printStackTrace();	
		}
		return topic;
	}
	
	protected Context getInitialContext(){
		// The context is built once per instance and reused. A null result after a NamingException
		// is not kept, so the next call tries again.
		if(isFirstTimeInitialContext){
			INITIAL_CONTEXT = getInitialContext(true);
			if(INITIAL_CONTEXT != null){
				isFirstTimeInitialContext=false;
			}
		}
		return INITIAL_CONTEXT;
	}

	/**
	 * Builds a new LDAP or file-system context from the constructor settings and returns null when
	 * that fails.
	 */
	protected Context getInitialContext(boolean override)
	{
		Context context = null;
		Properties props = new Properties();
		Hashtable env=new Hashtable();
		

		if(ldapBasedJNDI){
			if(isSSL){
				// Sets the trust store for the whole JVM to the runtime's own cacerts file, which
				// affects every SSL connection in the process.
				String javaHome = System.getProperty("java.home");
				String keystore = new StringBuffer(String.valueOf(javaHome)).append("/lib/security/cacerts").toString();
				System.setProperty ("javax.net.ssl.trustStore", keystore );
				env.put(Context.SECURITY_PROTOCOL, "ssl");
			}

			env.put(Context.INITIAL_CONTEXT_FACTORY, LDAP_BASED_CF_CLASS_NAME);
			env.put(Context.PROVIDER_URL, WMQ_URL);		
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, user_DN);
			env.put(Context.SECURITY_CREDENTIALS, password);
			env.put("javax.security.sasl.qop","auth-int");
			// LDAP referrals are followed automatically.
			env.put("java.naming.referral", "follow");	
		}else{
			// The file-based context needs only the factory class and the provider URL.
			props.put(Context.INITIAL_CONTEXT_FACTORY,FILE_BASED_CF_CLASS_NAME);
			props.put(Context.PROVIDER_URL,WMQ_URL);
		}

		try{
			if(ldapBasedJNDI){
				context = new InitialContext(env);
				printOut("Sucessfully created LDAP based intial context");
			}else{
				context = new InitialContext(props);
				printOut("Sucessfully created file based intial context");
			}				
		}catch(NamingException e){
			String errMsg = "Failed to create intial context";
			printOut(errMsg);
			putErrorMessageToLogfile(errMsg);
			e.printStackTrace();
		}
		return context;
	}
	
	/**
	 * Binds to an LDAP directory with the given account and searches the subtree for a user whose
	 * sAMAccountName equals SearchUser. It returns the first match's name, or null.
	 */
	public String findUserDN(String ldapIP, String ConnectUserDN, String ConnectPwd, String Domain, String port, boolean ssl, String SearchUser) {
		String userDN = null;
		Hashtable env = new Hashtable();
		String validIP = ldapIP;
		String adminName = ConnectUserDN;
		// The supplied password goes through EgCrypt.decrypt before being used as the bind
		// credential.
		String adminPassword = com.eg.EgCrypt.decrypt(ConnectPwd);

		String ldapURL = new StringBuffer("ldap://").append(validIP).append(":").append(port).toString();
		
		if(ssl){
			String javaHome = System.getProperty("java.home");
			String keystore = new StringBuffer(String.valueOf(javaHome)).append("/lib/security/cacerts").toString();
			// Like getInitialContext(boolean), this sets the trust store for the whole JVM.
			System.setProperty ("javax.net.ssl.trustStore", keystore );
			env.put(Context.SECURITY_PROTOCOL, "ssl");
		}
		
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, adminName);
		env.put(Context.SECURITY_CREDENTIALS, adminPassword);
		env.put("javax.security.sasl.qop","auth-int");
		env.put("java.naming.referral", "follow");	
		env.put(Context.PROVIDER_URL, ldapURL);       	
		
		DirContext ctx = null ;

		try {

			ctx = new InitialDirContext(env);

 			SearchControls searchCtls = new SearchControls();
 			String[] returnedAtts={"distinguishedName"};
 			searchCtls.setReturningAttributes(returnedAtts);
 			searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
 			// SearchUser is escaped so that its characters cannot change the structure of the
 			// filter.
 			String searchFilter = "(&(objectClass=User)(objectCategory=person)(sAMAccountName=" + escapeLdapFilterValue(SearchUser) + "))";

 			String searchBase = getSearchBase(Domain);

 			NamingEnumeration answer = ctx.search(searchBase, searchFilter, searchCtls);

 			// Only the first result is used. SearchResult.getName gives a name relative to the
 			// search base.
 			if (answer.hasMoreElements()){
 				SearchResult sr = (SearchResult)answer.next();
 				userDN = sr.getName();
 			}

 			ctx.close();
 			env = null;


 		} catch (NamingException e) {
 			// Any naming failure, including a failed bind, makes the method return null.
 			e.printStackTrace();
 			env = null;
 			userDN = null;
 		}

 		return userDN;
 	}

	// escapes the characters that have a special meaning in an LDAP search filter
	private static String escapeLdapFilterValue(String value){
		// Null passes through, and string concatenation then puts the text null into the filter.
		if(value == null) return null;
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<value.length();i++){
			char c = value.charAt(i);
			// Each special character becomes a backslash and two hex digits, so a*(b) becomes
			// a\2a\28b\29.
			switch(c){
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

 	/**
 	 * Turns a dotted domain into a base DN, so corp.example.com gives DC=corp,DC=example,DC=com.
 	 * An empty domain makes nextToken throw NoSuchElementException, which findUserDN does not
 	 * catch.
 	 */
 	private String getSearchBase(String domain){
 		String d = "DC=";
 		StringTokenizer t = new StringTokenizer(domain, ".");
 		String token = t.nextToken();
 		d = d + token;
 		while (t.hasMoreTokens()) {
 			d = d + ",DC=" + t.nextToken();
 		}
 		return d;
 	}

}
