/*
 * Runs a WebLogic monitoring test. On upload runs it reads the server version and fetches a JSP's
 * output over HTTP or HTTPS, then passes each EJB name in that output to addNewMeasure. On measure
 * runs it computes measures and merges per-descriptor value lists into one row per info before
 * uploading. executeTest is the entry point: it hands off to executeGenericTest when auto
 * discovery is on, and otherwise picks getEJBNamesFromTransTest or computeMeasures based on
 * timeToUpload and disableInfo. getMeasuresFromJSP gets its connection from getHTTPConnection and
 * waits on a ConnectionThread through checkForTimeout, while discovery waits on a
 * WebLogicHelperThread in a similar loop. The connection fields are filled by
 * getEJBNamesFromTransTest and read by discovery and getHTTPConnection, and executeTest replaces
 * measures and descMeasures with empty collections before each of its returns.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.net.ssl.SSLSocketFactory;

public class WLBaseTest_F extends FGenericTest 
{
   /**
    * Zero means the version has not been read yet; getEJBNamesFromTransTest calls discovery only
    * while it is zero, and any value below 6 ends the upload run.
    */
   protected int weblogicVersion = 0;
    /**
     * Used twice in each JSP URI: as the path segment before the JSP name and as the value of the
     * name parameter.
     */
    protected final static String EGURKHA_NAME = "egurkha";   // two required params
    protected final static String EGURKHA_MONITOR = "monitoring";   // two required params
    /**
     * These defaults hold only until getEJBNamesFromTransTest overwrites them with
     * getValueForParam results, which may be null.
     */
    protected String user = "system";
	protected String password = "password";
	protected String server = "myserver";
	/**
	 * Kept as text and read with Boolean.parseBoolean, so only "true" in any case selects HTTPS;
	 * null or any other text means plain HTTP.
	 */
	protected String ssl ="false";
    protected String url="";
    /**
     * Set to false only by the showServerName parameter; it makes getEJBNamesFromTransTest strip
     * the "server_" prefix from EJB names.
     */
    protected boolean showServer=true;

    /**
     * Holds the address returned by IPV6Helper for targetHost, used when discovery builds the URL.
     */
    private String tempHost = "";
   
    public WLBaseTest_F(String[] args)
    {
        super(args);

        // make default time out to 2 minutes for this
        if (this.timeout == 0) this.timeout = 2L * EgConfigInfo.msecPerMin;

        // Only the text "true", in any case, turns auto mode on; a missing parameter leaves isAuto
        // as the superclass set it.
        String autoDiscovery=getValueForParam("autoDiscovery");
        if(autoDiscovery!=null)
        {
            if (autoDiscovery.equalsIgnoreCase("true"))
                this.isAuto=true;
        }
    }

    /**
     * Runs one test cycle and returns true unless no measures were produced on a test that is not
     * a dynamic info test. Info uploads, measure merging and plain measure lists each have their
     * own branch below.
     */
    public boolean executeTest()
    {
        initTest();
		
		// The auto path does not use the info-grouping logic below; it only clears the collections
		// after executeGenericTest has uploaded.
		if(isAuto)
		{
			boolean testret=executeGenericTest();
			this.measures      = null;
			this.measures = new ArrayList();
			this.descMeasures = null;
			this.descMeasures = new Hashtable();
			return testret;	
		}
                // Clears the previous cycle's results so computeMeasures and the EJB listing start
                // from empty collections.
                this.errorMsg = null;
        this.measures      = null;
        this.measures = new ArrayList();
		this.descMeasures  = null;
        this.descMeasures = new Hashtable();

        // Upload run. It always returns true; b_isInfoAvail is set and infos uploaded only when
        // descMeasures got entries during the EJB listing.
        if (timeToUpload() == true || disableInfo) {
            getEJBNamesFromTransTest(this.params);
            if(this.descMeasures != null && this.descMeasures.size() != 0)  {
                this.b_isInfoAvail = true;
                uploadLatestInfos();
                this.measures      = null;
                this.measures = new ArrayList();
                this.descMeasures = new Hashtable();
                return true;    
            }
            this.measures      = null;
            this.measures = new ArrayList();
            this.descMeasures = new Hashtable();
            return true;
        } else {
                // since it is measure time take care of info
           getInfoGroups(this.entity, this.reportingName + ":" + this.portNo);
           if(!this.b_isInfoAvail) 
			  {
				  computeMeasures(this.params);
			  }
           else {
               // Infos exist but none are grouped, so nothing is reported and the cycle still
               // counts as success.
               if(this.ht_infos.isEmpty()) {
                       this.measures      = null;
						this.measures = new ArrayList();
					   this.descMeasures  = null;
					   this.descMeasures = new Hashtable();
                       return true;    // return success
			   }
           	    computeMeasures(this.params);
			 }
        }

        // Merge branch: each info's row is built from the value lists of the descriptors grouped
        // under that info.
        if ( descMeasures != null && descMeasures.size() != 0) {

				String infoID = null;
               ArrayList measuresTemp = null;
               ArrayList[] measuresList = null;
			  ArrayList infoList = null;
					  
      // read the keys once
            Vector descMeasKeys = new Vector();
            Vector measList = new Vector();
            Enumeration enum1 = descMeasures.keys();
            while (enum1.hasMoreElements())
            {
                String key = (String ) enum1.nextElement();
                descMeasKeys.addElement(key);
                measList.addElement((ArrayList ) descMeasures.get(key) );
            }
            String[] descMeasKeysArr = new String[descMeasKeys.size()];
            ArrayList[] measListArr = new ArrayList[measList.size()];
            descMeasKeys.copyInto(descMeasKeysArr);
            measList.copyInto(measListArr);

        	Enumeration enumeration = ht_infos.keys();

			while (enumeration.hasMoreElements()) // For every info to be uploaded
			{ 

				   // Each info ID maps to a list of descriptor names, and each name is matched
				   // case-insensitively against the measure keys.
				   infoID = (String) enumeration.nextElement();
                   infoList= (ArrayList) ht_infos.get(infoID);
                   // Slot j holds the values of the info's j-th descriptor and stays null when no
                   // key matches that name.
                   measuresList = new ArrayList[infoList.size()];

                   boolean foundFlag = false;
                   // Takes the size of the last matched non-null list, which sets how many merged
                   // values the row gets; every matched list must have at least that many entries
                   // because get(j) is called on each.
                   int tempMSize = 0;
                   int foundCount=0;

		  // We search for all the Array list of measure values for that InfoId
                   String str;
                   for (int j = 0; j < infoList.size(); j++)
                   {
                       str  = (String) infoList.get(j);
						 int jndiCount=0;
						 for (jndiCount=0; jndiCount<descMeasKeysArr.length; jndiCount++)
				        {
							if ( str.equalsIgnoreCase(descMeasKeysArr[jndiCount]))
				        	{
				        		++foundCount;
								measuresList[j] = measListArr[jndiCount];
                                                            if (measuresList[j] != null)
                                                            tempMSize = measuresList[j].size();
								foundFlag = true;
								break;
							}
						}
                    }// end j loop
				
						measuresTemp = new ArrayList();

                   // No descriptor of this info matched, so it gets measureCount values of -5.0.
                   if (!foundFlag)
                   {
                        ArrayList unGrouped = new ArrayList();
                        for (int j=0; j < measureCount; j++ )
                            unGrouped.add( new Double(-5.0) );
                        addMeasures(infoID, unGrouped);
                    
                   }
                   else
                    {


						
                     // Each slot starts at -5.0 and keeps that value when no descriptor supplies a
                     // non-negative value at that index.
                     double[] vals = new double[tempMSize];
															  //Initialise the vals array
                            for (int j = 0; j < vals.length; j++)
                                vals[j] = -5.0;

                            for (int j = 0; j < vals.length; j++)
                             {
                                int count=0;
                                for ( int i =0; i < measuresList.length; i++ )
                                {
                                    if (measuresList[i]!=null)
                                    {
										double tempVal =((Double) measuresList[i].get(j)).doubleValue();
										// Negative values are skipped, so they add neither to the
										// sum nor to count.
										if (tempVal < 0.0) continue;
                                       
                                       // The first non-negative value replaces the -5.0 start
                                       // instead of being added to it. Example: values 3.0, -1.0
                                       // and 5.0 at index j give vals[j] = 8.0 and count = 2.
                                       if (vals[j] < 0.0)
                                            vals[j] = tempVal;
                                        else
									vals[j] = vals[j] + tempVal;

                                        ++count;
                                    }
                                }

                               // needToTakeAverage picks sum or mean per index; with the numbers
                               // above the mean is 8.0 / 2 = 4.0, and a slot still at -5.0 is
                               // added unchanged.
                               if (!needToTakeAverage(j)) 
                                    measuresTemp.add(new Double(vals[j]));
                               else
                               {
                                if(vals[j]>=0.0)
                                {
                                    double doubleTemp= -1.0;
                                    if(count!=0)
                                    {
                                        doubleTemp = vals[j] / count;
                                    }
                                        measuresTemp.add(new Double(doubleTemp));
                                }  else measuresTemp.add(new Double(vals[j]));  
                               }


                            }
                        // Only the merged row is uploaded for the info, not the raw per-descriptor
                        // lists.
                        addMeasures(infoID, measuresTemp);
                    }

				}

                       // at the end if all else goes well
                        updateAllMeasures( true );
						
				// The upload above used the true flag of updateAllMeasures, the same call used for
				// dynamic info tests.
				this.measures      = null;
				this.measures = new ArrayList();
			   this.descMeasures = null;
			   this.descMeasures = new Hashtable();
			   
			   return true;

        }		// if descscriptive info not null
        else {
                // No descriptor measures, so the flat measures list is uploaded; dynamic info
                // tests use updateAllMeasures(true), others the no-argument form.
                if(this.measures != null && this.measures.size() != 0) {
                    addMeasures(this.measures);
                     if (this.isDynamicInfoTest)
                       updateAllMeasures( true );
                    else updateAllMeasures();
					this.measures      = null;
 				this.measures = new ArrayList();
                this.descMeasures = new Hashtable();
                    return true;
                }

       		// Nothing was computed, so each known info gets a row of measureCount values of -5.0.
       		if (ht_infos != null) {
                final double minusFive = -5.0;
                Enumeration enumeration = ht_infos.keys();
                while (enumeration.hasMoreElements())
                {
                     String key = (String) enumeration.nextElement();

					ArrayList unGrouped = new ArrayList();
                    for (int j=0; j < measureCount; j++ )
                        unGrouped.add( new Double(minusFive) );
                    addMeasures(key, unGrouped);
                }  		// while
            } 		//if ht_infos != null
                    // A dynamic info test sends a keep-alive and still reports success; any other
                    // test returns false for the empty run.
                    if (isDynamicInfoTest) {
                        sendKeepAlive();
                        updateAllMeasures(true);
						this.measures      = null;
				this.measures = new ArrayList();
                this.descMeasures = new Hashtable();

                return true;
                    }
                else {
                    updateAllMeasures();
					this.measures      = null;
				this.measures = new ArrayList();
                this.descMeasures = new Hashtable();
                    return false;
                }
     } 		// else if descMeasures null


  }  // execute

	/**
	 * Reads the connection parameters, makes sure the WebLogic version is known and is 6 or above,
	 * and then fetches the WLEJBTransactionTest JSP output. Each EJB name in that output is passed
	 * to addNewMeasure with a row of -1.0 values.
	 */
	private void getEJBNamesFromTransTest(Hashtable h_params)
	{

   // get the required params
   user    = getValueForParam("user");
	password    = getValueForParam("password");
	server = getValueForParam("server");
	ssl = getValueForParam("ssl");
	url = getValueForParam("url");
	String encryptPass = getValueForParam("encryptPass");

	String showServerName=getValueForParam("showServerName");
	if(showServerName!=null)
	{
	    if(showServerName.equalsIgnoreCase("false"))
	    {
	        this.showServer=false;
	    }
	 }


	// When encryptPass is "true", the password goes through EgCrypt.encrypt before discovery and
	// the JSP request use it.
	if(encryptPass != null) 
	{
	    if (encryptPass.equalsIgnoreCase("true"))
			password = EgCrypt.encrypt(password,true);
	}
 // do a discovery of the version

      if (this.weblogicVersion == 0)
          discovery();

      // if the version is < 6.x, cant proceed
      if (this.weblogicVersion < 6) {
          // The version can only be below 6 when discovery's helper reported it, because a timeout
          // sets it to 6.
          logToErrorFile ("Error", "WLEJBTransTest", "WebLogic version number is " + this.weblogicVersion + ". Can't monitor WebLogic Server version prior to 6");
          return;
      }


 // get the measures from the JSP
        ArrayList measures = getMeasuresFromJSP("WLEJBTransactionTest");

        // Called with null when the JSP returned nothing, null or an empty list.
        if (measures == null || measures.size() == 0) {
        // if for some reason the ejb names can't be obtained
            addNewMeasure(null);
            return;
        }

 // add new measures
        // get the components other than EJBs that are to be monitored
        getComponentsToBeMonitored();

        // add the measures to the test
        ArrayList unGrouped = new ArrayList();
        // All EJBs share one placeholder row of measureCount values, each -1.0.
        for (int j=0; j < this.measureCount; j++ )
           unGrouped.add( new Double(-1.0) );


		int size = measures.size();
           // With server "myserver" the prefix is "myserver_", so "myserver_OrderEJB" becomes
           // "OrderEJB" when showServer is false.
           String showServerPrefix = this.server + "_";
           int prefixLength = showServerPrefix.length();

        for (int i=0; i < size; i++ ){
            String line = (String) measures.get(i);
            if(line == null) continue;
            // Expects lines like "WLEJBTransactionTest:OrderEJB,12,3": text after the first ':'
            // and before the next ',' gives "OrderEJB"; lines missing either mark are skipped.
            int index = line.indexOf(":");
            if (index == -1) continue;
            line = line.substring(index + 1);
            index = line.indexOf(",");
            if (index == -1) continue;
// get ejb name
            String ejbName = line.substring(0, index);
              if(!this.showServer){
                  if(ejbName.startsWith(showServerPrefix)) {                    
                        ejbName = ejbName.substring(prefixLength);                                 
                  }
              }
            addNewMeasure(ejbName, unGrouped);
        }
    }


  /* ----------------------------------------------- discovery() -----------------------------------
     Procedure to discover the WebLogic version;
     i/p:   None
     o/p:   None
  */
  protected void discovery()
  {
      // Fills url if it is empty and then waits for WebLogicHelperThread to report the version.
      // When the wait runs out, the version is set to 6 so monitoring goes on as for a version-6
      // server.
      if (this.server==null) this.server="localhome";
      // fetch version regardless of server name
        tempHost = IPV6Helper.getValidIPAddress(targetHost);

    	if (url == null || url.equals(""))
      {
         if (Boolean.parseBoolean(ssl) == true)   {
            url  = "https://"+tempHost + ":" + this.portNo ;
         } else {
            url  = "http://"+tempHost + ":" + this.portNo ;
            }
      }

      WebLogicHelperThread helper = new WebLogicHelperThread(targetHost, Integer.parseInt(portNo), Boolean.parseBoolean(ssl));
      long timePassed = 0;
      // Waits grow by doubling, 5, 10, 20, 40 ms and so on, and the last wait is cut to the time
      // left before timeout.
      long sleepTime = 5;

      while (true) {
          if (helper.done) {
              this.weblogicVersion = helper.version;
              break;
          }
          suspendForPeriod(sleepTime);
          timePassed +=sleepTime;
          // On timeout the helper is stopped and dropped, and version 6 is assumed.
          if (timePassed >= this.timeout) {
              helper.stop();
              helper = null;
                      this.weblogicVersion = 6;
              break;
          }
          sleepTime *=2;
          if(this.timeout - timePassed < sleepTime) sleepTime = this.timeout - timePassed;
          // Reached when the time left is used up exactly, with the same outcome as a timeout.
          if (sleepTime <= 0) {
              helper.stop();
              helper = null;
              this.weblogicVersion = 6;
              break;
          }
      }

  }   //    discovery()

  /* ----------------------------------------------- suspendForPeriod -----------------------------------
     Procedure to sleep for a period of time
     i/p:   time to sleep!
          o/p:   None    */
  private void suspendForPeriod(long timeToSleep) {
      // Sleeps until a fixed end time and works out the time left after each wake, so a sleep cut
      // short resumes; zero or a negative argument returns at once.
      long endSuspend = System.currentTimeMillis() + timeToSleep;
      while (timeToSleep > 0) {
          try {
              Thread.sleep(timeToSleep);
          } catch (Exception e) {
            System.out.println(e);
          }
          timeToSleep = endSuspend - System.currentTimeMillis();
      }
   } // suspendForPeriod

	// helper methods
	protected Vector getComponentsToBeMonitored()
	{
		// Flattens every group list returned by getGroups into one Vector of names; null groups
		// give an empty Vector.
		Vector allNames 			= new Vector();
		Enumeration groups 			= null;
		Hashtable groupsHt= getGroups();
		if(groupsHt!=null)
		{
			groups = groupsHt.elements();
	
			while (groups.hasMoreElements()) 
			{
				ArrayList groupVec = (ArrayList) groups.nextElement();
	
				int size = groupVec.size();
				for (int i=0; i<size; i++) 
				{
					allNames.add( (String) groupVec.get(i) );
				}
			}
		}
		return allNames;
	}


  /**
   * Returns an empty list when no connection could be built, and null on timeout, a non-200
   * status, no data or any exception. Otherwise it returns the response lines that start with the
   * JSP name.
   */
  protected ArrayList getMeasuresFromJSP(String JSPfile)
  {
       ArrayList measures = new ArrayList();
       ConnectionThread jspThread = null;
       HttpURLConnection httpUrlConn=getHTTPConnection(JSPfile);
       if(httpUrlConn==null) return measures;
       try {
            httpUrlConn.connect();
            // The thread reads the response code and lines; checkForTimeout waits on it, bounded
            // by this.timeout.
            jspThread = new ConnectionThread(httpUrlConn, false);

        boolean success          = false;
        int code                    = 0;
        ArrayList data     = null;
        success                       = checkForTimeout(jspThread);

        if (success) {
            code = jspThread.code;
            data = jspThread.data;
        }

        // The connection is closed before the result is checked, so it is released on success and
        // on failure alike.
        jspThread = null;
        httpUrlConn.disconnect();
        httpUrlConn = null;

       if (!success || code != 200)  {
           // management Server error
            return null;
        }

       if (data == null || data.size() == 0)
           return null;

        // For a name containing "UsingJMX", lines starting with the part before it also match, so
        // "WLJDBCTestUsingJMX" accepts lines starting "WLJDBCTest".
        for (int i = 0; i < data.size(); i++)
        {
           String str = (String ) data.get(i);
           if (str.startsWith(JSPfile))
           {
               measures.add(str);
           }
			else if(JSPfile.indexOf("UsingJMX")>-1)
			{
				System.out.println("inside substring");
				String JSPfile1=JSPfile.substring(0,JSPfile.indexOf("UsingJMX"));
				System.out.println(this.entity +" after substring JSP file to hit :"+JSPfile1);
				if (str.startsWith(JSPfile1))
	            {
					System.out.println(this.entity +" Measures to add the test file :" +str );
	                measures.add(str);
	            }
			}		
        }

        return measures;
       } catch  (Exception e) {
           // Any exception closes the connection and yields null, as a failed status does.
           if(httpUrlConn!=null) httpUrlConn.disconnect();
           return null;
       }
  }

	/**
	 * Builds the JSP URI under /egurkha/ with name, name1, user, the UTF-8 URL-encoded password,
	 * host, port and server as query parameters, and then opens an unconnected connection on it.
	 * The caller calls connect.
	 */
	private HttpURLConnection  getHTTPConnection(String jspFile)
	{
		String meaureUri=null;
		if (this.url == null || this.url.equals(""))
			this.url = (Boolean.parseBoolean(ssl) ? "https://" : "http://") + IPV6Helper.getValidIPAddress(targetHost) + ":" + this.portNo;
				if(jspFile.equalsIgnoreCase("WLJDBCTest"))
			      	{
				System.out.println("Calling WLJDBCTest.jsp...... ");
				int idx=-1;
				int dx2=-1;
				String sURL=this.url;
				if(sURL.endsWith("/") || sURL.endsWith("\\"))
				{				  
				   if(sURL.endsWith("/"))
				   {				   	
				   	idx=sURL.length();
	  			 	sURL=sURL.substring(0,idx-1);
				   	System.out.println(sURL);	
				   }
				   if(sURL.endsWith("\\"))
				   {
				   	dx2=sURL.length();
				   	sURL=sURL.substring(0,dx2-1);
				   }	   
				}
				int indx1= sURL.lastIndexOf(":");
				String sPort=sURL.substring(indx1+1);
                int indx2 = sURL.indexOf("//");
				String sHost=sURL.substring(indx2+2,indx1);
				System.out.println("WLJDBCTest  :Port :"+this.portNo+" changed into "+sPort +" for WLJDBCTest");
				System.out.println("WLJDBCTest  :IP  :"+this.targetHost+" changed into "+sHost+ " for WLJDBCTest");
				
                try
				{
					meaureUri = this.url + "/" + EGURKHA_NAME + "/" + jspFile + ".jsp" + "?name=" + EGURKHA_NAME 
					+ "&name1=" + EGURKHA_MONITOR
					+ "&user=" + user
					+ "&password=" + EgURLEncoder.encode(this.password,"UTF-8")
					+ "&host=" + sHost 
					+ "&port=" + sPort 
					+ "&server=" + server;
                } catch(UnsupportedEncodingException uee)
				{
				uee.printStackTrace();
				}	
				}
		      	else if(jspFile.equalsIgnoreCase("WLJDBCTestUsingJMX"))
			      	{
				System.out.println("Calling WLJDBCTestUsingJMX.jsp...... ");
				int idx=-1;
				int dx2=-1;
				String sURL=this.url;
				if(sURL.endsWith("/") || sURL.endsWith("\\"))
				{				  
				   if(sURL.endsWith("/"))
				   {				   	
				   	idx=sURL.length();
	  			 	sURL=sURL.substring(0,idx-1);
				   	System.out.println(sURL);	
				   }
				   if(sURL.endsWith("\\"))
				   {
				   	dx2=sURL.length();
				   	sURL=sURL.substring(0,dx2-1);
				   }	   
				}
				int indx1= sURL.lastIndexOf(":");
				String sPort=sURL.substring(indx1+1);
                int indx2 = sURL.indexOf("//");
				String sHost=sURL.substring(indx2+2,indx1);
				System.out.println("WLJDBCTestUsingJMX  :Port :"+this.portNo+" changed into "+sPort +" for WLJDBCTestUsingJMX");
				System.out.println("WLJDBCTestUsingJMX  :IP  :"+this.targetHost+" changed into "+sHost+ " for WLJDBCTestUsingJMX");
				String newJSPFile="WLJDBCTestUsingJMX";
				try
				{
					meaureUri = this.url + "/" + EGURKHA_NAME + "/" + newJSPFile + ".jsp" + "?name=" + EGURKHA_NAME 
					+ "&name1=" + EGURKHA_MONITOR
					+ "&user=" + user
					+ "&password=" + EgURLEncoder.encode(this.password,"UTF-8")
					+ "&host=" + sHost 
					+ "&port=" + sPort 
					+ "&server=" + server;
				}
				catch(UnsupportedEncodingException uee)
				{
					uee.printStackTrace();
				}	
				}
		      	else
		      	{	
			try
				{	
					meaureUri = this.url + "/" + EGURKHA_NAME + "/" + jspFile + ".jsp" + "?name=" + EGURKHA_NAME 
					+ "&name1=" + EGURKHA_MONITOR
					+ "&user=" + user
					+ "&password=" + EgURLEncoder.encode(this.password,"UTF-8")
					+ "&host=" + this.targetHost 
					+ "&port=" + this.portNo 
					+ "&server=" + server;
				}
				catch(UnsupportedEncodingException uee)
				{
					uee.printStackTrace();
				}
			}          
      		// the password is masked before the uri is printed
      		System.out.println("measureUri  :" + (meaureUri == null ? null : meaureUri.replaceAll("&password=[^&]*", "&password=****")));
	try {
            // For SSL the JSSE provider and protocol handler package are registered, and an
            // SSLContext is set up with no key managers and MyX509TrustManager. The default
            // hostname verifier becomes MyHostnameVerifier.
            if (Boolean.parseBoolean(ssl) == true)   {

						Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());
						System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
						SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();

						KeyManager[] m = null;
						MyX509TrustManager tm = new MyX509TrustManager();
						TrustManager[] t= { 
					                    tm
					                  };
		                SSLContext ctx = SSLContext.getInstance("SSL");

		                ctx.init( m, t, new SecureRandom());
        				HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());

	              URL netUrl  = new URL(meaureUri);	              
					HttpURLConnection netCon = (HttpURLConnection)netUrl.openConnection();
					// The context's socket factory is set on either HttpsURLConnection type the
					// handler may return; any other connection type is left as it is.
					if (netCon instanceof HttpsURLConnection) ((HttpsURLConnection)netCon).setSSLSocketFactory(ctx.getSocketFactory());
					else if (netCon instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) netCon).setSSLSocketFactory(ctx.getSocketFactory());
					return netCon;
               }
               else {
                    URL netUrl  = new URL(meaureUri);
						return (HttpURLConnection)netUrl.openConnection();
               }

             }catch  (Exception e) {
                     // Any failure, including a null URI from a failed encoding, is logged here
                     // and gives null.
                     logToErrorFile("Error", "WLBaseTest_F.getHTTPConnection: ", e.toString());
							e.printStackTrace();
                     return null;
		      }
	}

	/**
	 * Computes measures and uploads them without info grouping. Descriptor measures go per key,
	 * then the flat list, and otherwise a keep-alive or an empty update is sent; only a
	 * non-dynamic test with nothing computed returns false.
	 */
	private boolean executeGenericTest()
	{	
		this.errorMsg = null;
			this.measures      = null;
		this.measures = new ArrayList();
        this.descMeasures  = null;
                this.descMeasures = new Hashtable();

		 computeMeasures(this.params);

		 // test using the Desc Measures
        if (this.descMeasures != null && descMeasures.size() != 0 )
        {
           Enumeration enum1 = this.descMeasures.keys();
           ArrayList measVec = null;
           String uid = null;

           while (enum1.hasMoreElements())
           {
               uid = (String ) enum1.nextElement() ;
               measVec = (ArrayList ) this.descMeasures.get(uid);
			   // Config tests pass a true third argument to addMeasures for each descriptor.
			   if(this.isConfigTest)
			   {
					addMeasures(uid, measVec, true);
			   }
			   else
			   {
					addMeasures(uid, measVec);
			   }
           }

           updateAllMeasures(true);
           return true;
       }

       // normal execution
       if (this.measures != null && this.measures.size() != 0) {
           addMeasures(this.measures);
            if(this.isDynamicInfoTest)
                  updateAllMeasures(true);
			 else if(this.autoInfoTest)
                  updateAllMeasures(true);
                else
                updateAllMeasures();
           return true;
       }

       // dynamic info/keep alive call - to pickup info from last successful run
       if (this.isDynamicInfoTest) {
           this.sendKeepAlive();
           updateAllMeasures(true);
           return true;
       } else {
           if(this.autoInfoTest)
               updateAllMeasures(true);
            else
                updateAllMeasures();
           return false;
       }
	
	}	// executeGenericTest()


  /**
   * Polls thrd.done at a fixed interval of 250 ms, or EgAgentCommon.minimumSleep if that is
   * larger, until the thread finishes or this.timeout ms have passed. On timeout the thread is
   * interrupted and stopped and false is returned.
   */
  private boolean checkForTimeout (ConnectionThread thrd)
  {
    long timePassed = 0;
    long sleepTime = 250;

    while (true) {
      if (sleepTime < EgAgentCommon.minimumSleep)
        sleepTime = EgAgentCommon.minimumSleep;
      suspendForPeriod(sleepTime);

      // done is checked only after sleeping, so even a finished thread costs one interval; a
      // timeout of 120000 ms at 250 ms allows up to 480 polls.
      if (thrd.done) return true;

      timePassed +=sleepTime;

      if (timePassed >= this.timeout) {
        thrd.interrupt();
        Thread.currentThread().yield();
        thrd.stop();
        return false;
      }

      sleepTime *=1;

      // The last sleep is cut to the time left, so the total wait does not go past the timeout.
      if(this.timeout - timePassed < sleepTime)
      sleepTime = this.timeout - timePassed;

      // A non-positive time left counts as a timeout, with the same interrupt and stop as above.
      if (sleepTime <= 0) {
        thrd.interrupt();
        Thread.currentThread().yield();
        thrd.stop();
        return false;
      }
    }
  }
}
