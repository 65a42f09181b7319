import java.io.IOException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import netapp.manage.NaAPIFailedException;
import netapp.manage.NaAuthenticationException;
import netapp.manage.NaElement;
import netapp.manage.NaProtocolException;
import netapp.manage.NaServer;

public class NAUSDBase extends GenericTest{

	private int AuthMech;	// 1 is Login/Password, 2 is hosts.equiv, 3 is Windows RPC
	private String user;
	private String password;
	private int APIPort;
	
	private boolean useSSL = false;
	private String vFilerName = "none";
	private static final int majorVersion = 1;	// hardcoded currently
	private int minorVersion = 0;	// changed in constructor for vfiler tunneling
	private int timeout = 120;
	
	// mySDF to format the current time for trace messages
	private SimpleDateFormat mySDF = new SimpleDateFormat("dd/MM/yy hh:mm:ss a");
	
	// constants for meas values
	protected static final Double NADbl = new Double(-5.0);
	protected static final Double FalseDbl = new Double(0.0);
	protected static final Double TrueDbl = new Double(1.0);
	
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	
	public String maxIterRecs = "10";
	
	/**
     * Constructor for the class 
     * which takes an array of Strings as input. The strings are the cmdline
     * config parameters needed by the super class, GenericTest
     */
	public NAUSDBase(String[] args){
		
		super(args);
		
    	// Double-checked so the separator is read once per process. fieldSep is shared by all
    	// instances, and sync0 is only a lock object.
    	if (fieldSep.length() == 0) {
    		synchronized(sync0) {
    			if (fieldSep.length() == 0) {
    				EgTesterInfo egti = new EgTesterInfo("agent");
    		   		fieldSep = egti.getDDSeparator1();
    			}
    		}
    	}	    

		String authStr = getValueForParam("Authentication_Mechanism");
		
		AuthMech = 1;	// default
		
		if (authStr != null && !authStr.equalsIgnoreCase("LOGIN_PASSWORD")) {
			if (authStr.equalsIgnoreCase("HOSTS.EQUIV FILE")) {
				AuthMech = 2;
				printOut("INFO", "Authentication Mechanism : hosts.equiv file");
			} else if (authStr.equalsIgnoreCase("WINDOWS RPC")) {
				AuthMech = 3;
				printOut("INFO", "Authentication Mechanism : Windows RPC authentication");
			}
		} else {
			printOut("INFO", "Authentication Mechanism : login/password");
		}

		String authStr2 = getValueForParam("Use_SSL");
		if (authStr2 != null && authStr2.equalsIgnoreCase("true")){
			useSSL = true;
			printOut("INFO", "Transport type is HTTPS");
		} else {
			useSSL = false;
			printOut("INFO", "Transport type is HTTP");
		}

		String authStr3 = getValueForParam("API_Port");
		// A value that is not a number falls back to the default port for the chosen transport, so
		// no error is logged.
		if (authStr3 != null && !authStr3.equalsIgnoreCase("default")){
			try {
				APIPort = Integer.parseInt(authStr3);
			} catch (NumberFormatException nfe) {
				if (useSSL) {
					APIPort = 443;
				} else {
					APIPort = 80;
				}
			}
		} else {
			// use the default port
			if (useSSL) {
				APIPort = 443;
			} else {
				APIPort = 80;
			}
		}

		printOut("INFO", "Using API port : "+APIPort);
		
		// check to make sure user and password params are set in config file
		user = getValueForParam("user");
		password = getValueForParam("password");
		
		// This only logs. The object is still built, and getConnection repeats the check and
		// returns null.
		if (AuthMech != 2 && user.equalsIgnoreCase("none") && password.equalsIgnoreCase("none")) {
			logToErrorFile("ERROR", entity, "For login/password authentication or Windows RPC authentication, both username and password cannot be 'none'");
			printOut("ERROR", "For login/password authentication or Windows RPC authentication, both username and password cannot be 'none'");
		}
		
		vFilerName = getValueForParam("vFilerName");
		if (vFilerName != null && !vFilerName.equalsIgnoreCase("none")) {
			// then this is a vFiler tunneling scenario
			printOut("INFO", "Using vFilerName : "+vFilerName);
			// A minor version of 7 also acts as the vFiler-tunneling flag that getConnection
			// tests.
			minorVersion = 7;
		}
		
		String timeoutstr = getValueForParam("timeout(secs)");
		printOut("SUPER_DEBUG", "Timeout string is "+timeoutstr);
		// The value "120" is skipped because it already matches the field default.
		if (timeoutstr != null && !timeoutstr.equals("120")) {
			try {
				timeout = Integer.parseInt(timeoutstr);
				printOut("INFO", "Timeout in seconds is "+timeout);
			} catch (NumberFormatException nfe) {
				printOut("ERROR", "Could not parse specified timeout "+timeoutstr+". Using 120 seconds");
				timeout = 120;
			}
		}
		
        EgTesterInfo egti = new EgTesterInfo("agent");

        String maxIterStr = egti.getValueFor("AGENT_SETTINGS", "MaxIterRecs");
        printOut("DEBUG","maxIterStr is "+maxIterStr);
        // Kept as a String because it is sent as element content in each iter-next call. Parsing
        // only validates it; an empty or missing value keeps "10".
        if (maxIterStr != null && maxIterStr.length() > 0) {
                try {
                        Integer i = Integer.parseInt(maxIterStr);
                        maxIterRecs = maxIterStr;
                        printOut("INFO", "Setting Max Iter Recs to "+maxIterRecs);
                } catch (Exception e){
                        printOut("ERROR","Error parsing MaxIterRecs value "+maxIterStr);
                        logToErrorFile("ERROR", entity, "Error parsing MaxIterRecs value "+maxIterStr);
                        maxIterRecs = "10";	// default
                }
        }

	}
	
	/**
	 * Method that returns a new connection object
	 **/
	protected NaServer getConnection() {

		// This matches the constructor check. With no credentials for login or RPC auth, callers
		// get null instead of a connection.
		if (AuthMech != 2 && user.equalsIgnoreCase("none") && password.equalsIgnoreCase("none")) {
			printOut("ERROR", "Not creating connection due to no user and password being specified");
			return null;
		}
		
		NaServer retObj;
		
		try {
			retObj = new NaServer(targetHost, majorVersion, minorVersion);
			printOut("DEBUG", "Created NaServer for NA USD at "+targetHost+" object with version "+majorVersion+"."+minorVersion);
		} catch (UnknownHostException uhe) {
			logToErrorFile("ERROR", entity, "UnknownHostException upon trying to create server connection to "+targetHost+" : "+uhe.toString());
			printOut("ERROR", "UnknownHostException upon trying to create server connection to "+targetHost+" : "+uhe.toString());
			return null;
		}

		// The style codes 1, 2 and 3 follow AuthMech. The hosts.equiv style (2) sends no admin
		// user.
		retObj.setStyle(AuthMech);
		if (AuthMech != 2) {
			retObj.setAdminUser(user, password);
			printOut("DEBUG", "set server admin user");
		}

		if (useSSL) {
			retObj.setTransportType(2);	// HTTPS
		} else {
			retObj.setTransportType(1);	// HTTP
		}

		if (minorVersion == 7) {
			retObj.setVfilerTunneling(vFilerName);
		}

		retObj.setPort(APIPort);

		retObj.setTimeout(timeout);
		
		if (retObj != null) {
			printOut("INFO", "Connection created ");
		}
		
		return retObj;
		
	}
	
	/**
	 * Method that takes a server object and a NaElement object representing
	 * a ZAPI to execute.  The method uses the passed-in server object to
	 * execute the ZAPI and if successful, returns the (non-null) output NaElement object
	 * returned by the server.
	 **/
	protected NaElement execONTAPI(NaServer s, NaElement in) {
		
		printOut("DEBUG", "Executing "+in.getName()+"." +in.getContent());
		
		NaElement out=null;
		
		boolean errorOccurred = false;
		String errorMsg = "";
				
		try {
			out = s.invokeElem(in);
		} catch (NaAuthenticationException nae) {
			errorOccurred = true;
			errorMsg = "username/password is invalid. Could not execute : "+in.getName()+"."+in.getContent()+" : "+nae.toString();
		} catch (NaAPIFailedException naapifailedexc) {
			errorOccurred = true;
			errorMsg = "Server returned a failure result. Could not execute : "+in.getName()+"."+in.getContent()+" : "+naapifailedexc.toString();
		} catch (NaProtocolException nape) {
			errorOccurred = true;
			errorMsg = "Protocol issue encountered. Could not execute : "+in.getName()+"."+in.getContent()+" : "+nape.toString();
		} catch (IOException ioe) {
			errorOccurred = true;
			errorMsg = "Communication issue encountered. Could not execute : "+in.getName()+"."+in.getContent()+" : "+ioe.toString();
		} catch (Exception e) {
			errorOccurred = true;
			errorMsg = "Exception occurred. Could not execute : "+in.getName()+"."+in.getContent()+" : "+e.toString();
		}
		
		// after the exceptions, ensure the exceptions elements were filled. 
		if (!errorOccurred && out == null) {
			// no exceptions but the return out element was null
			errorOccurred = true;
			errorMsg="No exceptions but output null while executing "+in.getName()+"."+in.getContent();
		}
		
		if (errorOccurred) {
			logToErrorFile("ERROR", entity, errorMsg);
			printOut("ERROR", errorMsg);
    		return null;
		} else{
			return out;
		}
	}
	
	/**
	 * Method that takes a server object and a NaElement object representing
	 * a ZAPI to execute.  The method uses the passed-in server object to
	 * execute the ZAPI and returns the output NaElement object returned by the server,
	 * or the exception thrown if the execution failed.
	 **/
	protected Object execONTAPIlog(NaServer s, NaElement in) {
		
		printOut("DEBUG", "Executing with output/exception  : "+in.getName()+"." +in.getContent());
		
		NaElement out=null;
		
		boolean errorOccurred = false;
		String errorMsg = "";
				
		try {
			out = s.invokeElem(in);
			return out;
		} catch (Exception e) {
			return e;
		}
	}

	/**
	 * Method that takes a server object and closes the connection
	 **/
	protected void closeConnection(NaServer s) {
		if (s != null) {
			s.close();
			printOut("INFO", "Connection closed");
		}
	}
	
	/**
    * Utility method to print out to console, with timestamp, level and host
    * @param level info, debug, warn, error, fatal
    * @param msg the message string that is to be printed
    */
   protected void printOut(String level, String msg) {
             
       System.out.println("[ "+level+" ] [ "+targetHost+" "+mySDF.format(new Date())+"] "+entity+" : "+msg);           

   }

   /**
    * Method that takes a NaElement content element (the parent) and a String child name and returns the
    * child content as a Double. If there is no child or the parsing of Double fails, returns NADbl
    */
   protected Double getChildDbl(NaElement parent, String childName) {

      if (parent == null) {
                    printOut("DEBUG", "getChildDbl parent Element null for child "+childName+". returning NaDbl"); 
                    return NADbl;
      }

      String childStr = parent.getChildContent(childName);
      Double retVal = null;
      if (childStr == null) {
                    printOut("INFO", "Could not find child of name "+childName+" in parent element "+parent.getName()); 
                    retVal = NADbl;
      } else {
                    try {
                                  retVal = Double.valueOf(childStr);
                    } catch (NumberFormatException nfe) {
                                  printOut("ERROR", "Could not parse value '"+childStr+"' for "+parent.getName()+"."+childName); 
                                  retVal = NADbl;
                    }
      }

      return retVal;
   }

   /**
    * Methods similar to getChildDbl, except that this method returns 1/0 for true/false: it returns
    * TrueDbl if the child content is "true" (ignoring case), otherwise FalseDbl.
    */
   protected Double getChildBooleanMeas(NaElement parent, String childName) {
      
       	if (parent == null)  {
    	   printOut("DEBUG", "getChildBooleanMeas parent Element null for child "+childName+". returning false"); 
    	   return FalseDbl;
       	}
       
      	String stringVal = parent.getChildContent(childName);

      	if (stringVal != null && stringVal.equalsIgnoreCase("true")) {
          	return TrueDbl;
      	} else {
          	return FalseDbl;
      	}
 
   }

   /**
    * Method that returns a Double for the percentage of the first param against the second
    * returns (100*arg1/arg2), or NADbl if arg2 is 0
    */
   protected Double calculatePercentage(Object obj1, Object obj2) {
      
      double dbl1 = ((Double)obj1).doubleValue(); 
      double dbl2 = ((Double)obj2).doubleValue(); 

      double retVal;

      if (dbl2 == 0.0) {
                    return NADbl;
      } else {
                    retVal = dbl1 / dbl2 * 100.0;
      }

      return new Double(retVal);
   } 


   /*
    * Method that takes one parameter of type Object with Double holding Micro value
    * and returns a Double holding its Milli value
    */
   public Double convertMicroToMilli(Object Micro) {
      double micro = (Double)Micro;
      if(micro == -5.0)
          return NADbl;
      double milli;
      try{
           milli = micro/1000;
      }
      catch(Exception e){
           milli = -5.0;
      }
      return new Double(milli); 
   }


   /*
    * Method that takes two parameters arg1 and arg2 of type Object with Double holding Values
    * and returns a Double after dividing arg1 with arg2
    */
   protected Double divide(Object obj1, Object obj2) {
      
      double dbl1 = ((Double)obj1).doubleValue(); 
      double dbl2 = ((Double)obj2).doubleValue(); 

      if ((dbl2 > 0) && (dbl1 >= 0)){
             return new Double(dbl1/dbl2);
      } 
      return NADbl;
   } 
   

   /**
    * Keeps both lists in step, sorted from largest value at index 0 to smallest. It scans from the
    * end, inserting after the first larger value, or before the first equal one. With [9,5,2],
    * adding 7 gives [9,7,5,2] and adding 5 gives [9,5(new),5,2].
    */
   protected void addToSortedLists(ArrayList namesList, ArrayList measList, String name, Double value) {

		int i = -1;	// i is the position in the list, from least to most [0, 1, 2, 3, etc.]
		
		int measSize = measList.size();

		double curr = 0.0;

		// An empty list needs no search. This also keeps i from starting at -1 with nothing added.
		if (measSize == 0) {
			namesList.add(name);
			measList.add(value);
			return;
		} else {
			i = measSize - 1;
		}

		boolean done = false;

		double val = value.doubleValue();	

		while (i > -1 && !done) {
			
			curr = ((Double)measList.get(i)).doubleValue();

			if (val < curr) {
				namesList.add(i+1, name);
				measList.add(i+1, value);
				done = true;
			} else if (val == curr) {
				namesList.add(i, name);
				measList.add(i, value);
				done = true;
			} else {
			// keep going
			}
			
			i--;
		}
		
		// The value is larger than every entry, so it goes to the front.
		if (!done) {
			namesList.add(0, name);
			measList.add(0, value);
		}
	
   }

   
// this method returns a size MB value given the number of bytes
   public double convertBytesToMB(double totalBytes) {
      double retVal = -5.0;

      try{
         retVal = totalBytes / (1024 * 1024);
      } catch (Exception e){
         retVal = -5.0;               
      }
      return retVal;
   }


   /* This method is used to get Average avgValue on Multiple Array List when Number of Volumes are
   * >1 for corresponding (ZAPI Name, Type and Objectname) tuple
   */
  // returns the intialTime as its first element, -5 (Invalid NA) up to the initial Index,
  // and then the avgValues
  public  ArrayList getAverageValue(Hashtable listOfOfArrayList, ArrayList keySellNames,int startIndex,int lastIndex, int initTime){

        boolean tODHNul =false;
        ArrayList avgfinalList = new ArrayList();

        // This is read before the null check below, so keySellNames must not be null.
        int arrCount = keySellNames.size();
        ArrayList finalList  = new ArrayList();

        if(keySellNames != null && keySellNames.size() > 0){
            String measName ="";
             double avgValue = 0.0;
             for(int i = startIndex ; i<= lastIndex ; i++) {
                double intVal =0.0;
                double valueAdd = 0.0;
                 int avgCount =0;
                 ArrayList innerList = new ArrayList();

                 for(int keyCount = 0; keyCount < arrCount; keyCount++){
                    innerList = (ArrayList)listOfOfArrayList.get((String)keySellNames.get(keyCount));
                    if(innerList != null && innerList.size() > 0){
                        double value = ((Double)innerList.get(i)).doubleValue();
                        // Entries holding the -5.0 marker are left out of both the sum and the
                        // count. If every entry is -5.0, the average comes back as -5.0.
                        if(value != -5.0){
                                valueAdd = valueAdd + value ;
                                intVal = intVal +1;
                                avgCount=i;
                        }
                    }
                }
                avgValue = getAverage(valueAdd,intVal);
                finalList.add(new Double(avgValue));
             }
        }
        // Add first 0 to n index blank with -5  and then from n+1 index add AvgValue
        // First float is intial Time
        // Second n float is initial Index with -5
        // Add Rest of final Index from avgValue;

         if(finalList != null && finalList.size() > 0){
           // InitialTime
           avgfinalList.add(new Double(initTime));
           // calculate Invalid NA from first Index to lastIndex
           for(int i=1;i<startIndex;i++)
              avgfinalList.add(NADbl);
           //calculate from n+1 Index to end Index of AvgValue
            avgfinalList.addAll(finalList);
        }
        return avgfinalList;
    }

  /**
   * Returns -5.0 when the count is not positive, so that case matches the NA marker.
   */
  public double getAverage(double intVal , double avgCount) {
        double diffValue = -5.0;
        try{
           if(avgCount > 0){
           diffValue = intVal/avgCount;
           }
        }
        catch (Exception e){
           diffValue = -5.0;
        }
        return diffValue;
  }

  /**
   * Any parse failure, including a null string, gives the -5.0 marker.
   */
  protected double stringtoDouble(String s){

	double s1 = -5.0;
	try{
	s1 = Double.parseDouble(s);
	}
	catch(Exception e){
	s1 = -5.0;
	}
	return s1;

  }


/* This method is used to get Perf Instance Values */
	protected Hashtable getPerfInstance(NaServer server, String [] inpCounters, String [] inpInstances, String objname, String keyName) {
		
		// create the perf-object-get-instances-iter-start call
		NaElement iterStart = new NaElement("perf-object-get-instances-iter-start");
		iterStart.addNewChild("objectname", objname);
		
		NaElement counters = new NaElement("counters");
		for (String c : inpCounters) {
			counters.addNewChild("counter", c);
		}
		iterStart.addChildElem(counters);

		if (inpInstances != null) {
			NaElement instances = new NaElement("instances");
			for (String i : inpInstances) {
				instances.addNewChild("instance", i);
			}
			iterStart.addChildElem(instances);
		}
		
		return getPerfInstance(server,inpCounters, iterStart,keyName);

	}
	
	/**
	 * Pages through the instances with iter-start, iter-next and iter-end. The result maps an
	 * instance to its list from getPerfList: [timestamp, counters...]. When keyName is set, an
	 * instance is keyed by that counter's value instead of its name.
	 */
	protected Hashtable getPerfInstance(NaServer server, String [] inpCounters, NaElement iterStart, String keyName) {
		
		// counter values of the current instance; this is what gets returned on an early failed call
		Hashtable counterHash = new Hashtable();
		Hashtable instHash = new Hashtable();

		String tagStr = "";
		
        NaElement pgOut = null;
        
		// A failed call before any page is read returns counterHash, which is still empty at that
		// point.
		pgOut = execONTAPI(server, iterStart);
		if (pgOut == null) {
			// error message already printed
			return counterHash;
		}
		// get the tag
		tagStr = pgOut.getChildContent("tag");
		String timeStr = pgOut.getChildContent("timestamp");

		String keyValue = "";

			NaElement nextCall = new NaElement("perf-object-get-instances-iter-next");
			nextCall.addNewChild("maximum", maxIterRecs);
			nextCall.addNewChild("tag", tagStr);
			pgOut = execONTAPI(server, nextCall);
			if (pgOut == null) {
				// error message already printed
				return counterHash;
			}
				
			int numRecords = pgOut.getChildIntValue("records", 0);

			while (numRecords > 0) {

			// counterHash is cleared for each instance, so a counter missing from one instance
			// gives NA.
			List instList = pgOut.getChildByName("instances").getChildren(); 
			for (Iterator iter = instList.iterator(); iter.hasNext();) {
				NaElement perfInst = (NaElement) iter.next();
				counterHash.clear();
				String instName = perfInst.getChildContent("name");
                List counterList = perfInst.getChildByName("counters").getChildren(); 
                for (Iterator iter2 = counterList.iterator(); iter2.hasNext();){
                	NaElement counter = (NaElement)iter2.next();                    
                	String cName = counter.getChildContent("name");     
			String value = counter.getChildContent("value");
						// The key counter is left out of counterHash and only used as the map key.
						// Every other value must parse as a Double.
						if(keyName != null && cName.equalsIgnoreCase(keyName))
							keyValue = value;
					else{ 
					counterHash.put(cName, new Double(value));
						}
				}
					
					ArrayList perfList = getPerfList(counterHash, inpCounters,timeStr,keyName ); 
			
					if(keyName != null && keyName.length() > 0){
						// Two instances with the same key value end up as one entry, and the later
						// one replaces the earlier.
						instHash.put(keyValue,perfList);
					}
					else{
					instHash.put(instName, perfList);
					}
			}

			// call perf-object-get-instances iter-next
				nextCall = new NaElement("perf-object-get-instances-iter-next");
				nextCall.addNewChild("maximum", maxIterRecs);
				nextCall.addNewChild("tag", tagStr);
				pgOut = execONTAPI(server, nextCall);
				if (pgOut == null) {
					// error message already printed
					return instHash;
				}
				
				// Paging stops when a page reports zero records. iter-end is only sent when paging
				// finishes without error.
				numRecords = pgOut.getChildIntValue("records", 0);

		}
		// outside while loop
		printOut("DEBUG", "finalhash=========>"+instHash);
		
		// call perf-object-get-instances iter-end
		NaElement endCall = new NaElement("perf-object-get-instances-iter-end");
		endCall.addNewChild("tag", tagStr);
		execONTAPI(server, endCall);

		return instHash;
	
	}
	
	/**
	 * This is the same paging flow as the NaElement overload, but the request always covers all
	 * instances of objname.
	 */
	protected Hashtable getPerfInstance(NaServer server, String [] inpCounters, String objname, String keyName) {
		
		// counter values of the current instance; this is what gets returned on an early failed call
		Hashtable counterHash = new Hashtable();
		Hashtable instHash = new Hashtable();

		String tagStr = "";
		
	    NaElement pgInput = null;
		NaElement pgOut = null;
		
		// create the perf-object-get-instances-iter-start call
		pgInput = new NaElement("perf-object-get-instances-iter-start");
		pgInput.addNewChild("objectname", objname);
		
		NaElement counters = new NaElement("counters");
		for (String c : inpCounters) {
			counters.addNewChild("counter", c);
		}
		pgInput.addChildElem(counters);
		
		pgOut = execONTAPI(server, pgInput);
		if (pgOut == null) {
			// error message already printed
			return counterHash;
		}
		// get the tag
		tagStr = pgOut.getChildContent("tag");
		String timeStr = pgOut.getChildContent("timestamp");

		String keyValue = "";

			NaElement nextCall = new NaElement("perf-object-get-instances-iter-next");
			nextCall.addNewChild("maximum", maxIterRecs);
			nextCall.addNewChild("tag", tagStr);
			pgOut = execONTAPI(server, nextCall);
			if (pgOut == null) {
				// error message already printed
				return counterHash;
			}
				
			int numRecords = pgOut.getChildIntValue("records", 0);

			while (numRecords > 0) {

			List instList = pgOut.getChildByName("instances").getChildren(); 
			for (Iterator iter = instList.iterator(); iter.hasNext();) {
				NaElement perfInst = (NaElement) iter.next();
				counterHash.clear();
				String instName = perfInst.getChildContent("name");
                List counterList = perfInst.getChildByName("counters").getChildren(); 
                for (Iterator iter2 = counterList.iterator(); iter2.hasNext();){
                	NaElement counter = (NaElement)iter2.next();                    
                	String cName = counter.getChildContent("name");     
			String value = counter.getChildContent("value");
						if(keyName != null && cName.equalsIgnoreCase(keyName))
							keyValue = value;
					else{ 
					counterHash.put(cName, new Double(value));
						}
				}
					
					ArrayList perfList = getPerfList(counterHash, inpCounters,timeStr,keyName ); 
			
					if(keyName != null && keyName.length() > 0){
						instHash.put(keyValue,perfList);
					}
					else{
					instHash.put(instName, perfList);
					}
			}

			// call perf-object-get-instances iter-next
				nextCall = new NaElement("perf-object-get-instances-iter-next");
				nextCall.addNewChild("maximum", maxIterRecs);
				nextCall.addNewChild("tag", tagStr);
				pgOut = execONTAPI(server, nextCall);
				if (pgOut == null) {
					// error message already printed
					return instHash;
				}
				
				numRecords = pgOut.getChildIntValue("records", 0);

		}
		// outside while loop
		printOut("DEBUG", "finalhash=========>"+instHash);
		
		// call perf-object-get-instances iter-end
		NaElement endCall = new NaElement("perf-object-get-instances-iter-end");
		endCall.addNewChild("tag", tagStr);
		execONTAPI(server, endCall);

		return instHash;
	
	}
	
	/**
	 * Lists the instance names of objname in pages of 50. The array is sized from the record count
	 * of the start call, or 300 if that count does not parse. Slots that are not filled stay null.
	 */
	protected String[] getPerfInstanceList(NaServer server, String objname) {
		
		Hashtable listHash= new Hashtable();
		
		String tagStr = "";
		
	    NaElement pgInput = null;
		NaElement pgOut = null;
		int maxRecs = 50;
		long maxRecords;

		// create the perf-object-instance-list-info-iter-start call
		pgInput = new NaElement("perf-object-instance-list-info-iter-start");
		pgInput.addNewChild("objectname", objname);
		
		pgOut = execONTAPI(server, pgInput);
		if (pgOut == null) {
			// error message already printed
			return null;
		} else {
			// get the tag
			tagStr = pgOut.getChildContent("tag");
			String maxRecStr;	// start call returns a max rec
			maxRecStr = pgOut.getChildContent("records");
			try {
				maxRecords = Long.parseLong(maxRecStr);
			} catch (Exception e) {
				maxRecords = 300;
			}
			printOut("DEBUG_INFO", "records value for start(maxRec) :"+maxRecStr);
		}

		long numRecords = 0;
		String inst;
		String iterTag = "";	// use the same tag above, for now
		String [] instArr = null;

			// call the iter-next to the perf-object-instance-list-info
			pgInput = new NaElement("perf-object-instance-list-info-iter-next");
			pgInput.addNewChild("maximum", maxRecs+"");
			pgInput.addNewChild("tag", tagStr);
			pgOut = execONTAPI(server, pgInput);
			if (pgOut == null) {
				// error message already printed
				return null;
			}
			
			// A page with zero records skips the loop, which leaves an array of nulls.
			numRecords = pgOut.getChildIntValue("records", 0);

			printOut("DEBUG_INFO", "numRecords  and instArr String array initialized with this initial capacity :"+numRecords);
			instArr = new String [(int) maxRecords];
			int i = 0;
			while (numRecords > 0) {
				List instList = pgOut.getChildByName("instances").getChildren(); 
				for (Iterator iter = instList.iterator(); iter.hasNext();) {
					NaElement perfInst = (NaElement) iter.next();
					inst = perfInst.getChildContent("name");
					instArr[i]=inst;
					i++;
				}
				// call perf-object-instance-list-info iter-next
				pgInput = new NaElement("perf-object-instance-list-info-iter-next");
				pgInput.addNewChild("maximum", maxRecs+"");
				pgInput.addNewChild("tag", tagStr);
				pgOut = execONTAPI(server, pgInput);
				if (pgOut == null) {
					// error message already printed
					return instArr;
				}
				
				numRecords = pgOut.getChildIntValue("records", 0);
				printOut("DEBUG_INFO", "numRecords inside while loop  :"+numRecords);
				
			}
		// outside while loop

		// call perf-object-instance-list-info iter-end
		NaElement endCall = new NaElement("perf-object-instance-list-info-iter-end");
		endCall.addNewChild("tag", tagStr);
		execONTAPI(server, endCall);
		
		List check = null;
		check = Arrays.asList(instArr);
		
		printOut("DEBUG", "Instance array for object name "+objname+" : "+check.toString());
		
		return instArr;
	
	}


 /**
  * The list starts with the timestamp, then one value per entry of counterName in order, skipping
  * keyName. A counter that is absent gives NADbl. For counters {a,b} with only a present, it gives
  * [ts, a, NA].
  */
 private ArrayList getPerfList(Hashtable counterHsh, String [] counterName, String timeStr, String keyName){



			 Hashtable hashValue = new Hashtable();
                         int len= counterName.length;
                         int i=0;
                         Double value = null;
                         String CNkey;
                         ArrayList instPerfList=new ArrayList();
                                
			 // timeStr must parse as a number, or new Double throws.
			 instPerfList.add(new Double(timeStr));	// always add the timestamp as the first element
                         for(i =0;i< len;i++){
                         CNkey=counterName[i];
			if(keyName != null && keyName.equalsIgnoreCase(CNkey))
				continue;
                         value=(Double)counterHsh.get(CNkey); 
                         if(value == null){
                         value = NADbl;
                         }
                         else{
			 // the counter value is already a Double object and is already in the counterHash Hashtable object
                         }
			 
                         instPerfList.add(value);
                         }

                                return instPerfList;
                         
 }

 //Diff List
 // currMeasList and prevMeasList are two ArrayLists containing the current and previous (Doubles)
 // measurements for a given measurement type
 // they contain a lot of NADbl values
 // the NADbls are placed on the diffMeasList returned
 // so are negative differences
 protected ArrayList getDiffList(ArrayList currMeasList, ArrayList prevMeasList) {

      if (currMeasList.size() != prevMeasList.size()) {
                    printOut("ERROR", "Cannot diff lists of unequal sizes. prev size = "+prevMeasList.size()+" and "+" curr List size "+currMeasList.size());
                    return null;
      }

      printOut("INFO", "getDiffList: prevMeasList is "+prevMeasList.toString());
      printOut("INFO", "getDiffList: currMeasList is "+currMeasList.toString());

      ArrayList diffMeasList = new ArrayList();

      for (int k=0;k<prevMeasList.size();k++) {

                    Double prev = (Double)prevMeasList.get(k);
                    Double curr = (Double)currMeasList.get(k);

                    // if either value is Null, then the resultant diff is Null
                    if (prev.equals(NADbl) || curr.equals(NADbl)) {
                                  diffMeasList.add(NADbl);
                    } else {
                                  double d = curr.doubleValue() - prev.doubleValue();
                                  if (d < 0.0) {
                                               diffMeasList.add(NADbl);
                                  } else {
                                               diffMeasList.add(new Double(d));
                                  }
                    }

      }

      printOut("INFO", "getDiffList: diffMeasList is "+diffMeasList.toString());

      return diffMeasList;
 }

 // this method returns the displayDimList in the real Hashtable format
 public Hashtable getDDList(ArrayList nameList, ArrayList measList, String objStr) {

      Hashtable retHash = new Hashtable();

      ArrayList displayDimList = new ArrayList();

      for (int i=0;i<nameList.size();i++) {
                    String dd2 = null;
                    String dd1 = (String)nameList.get(i);
                    String dd3 = Double.toString(((Double)measList.get(i)).doubleValue());
                    dd2 = (dd1+fieldSep+dd3);
                    displayDimList.add(dd2);
      }

      retHash.put(objStr, displayDimList);

      return retHash;
 }

 /* returns an ArrayList holding numToAdd NADbl values */
 protected static ArrayList getDummyList(int numToAdd) {

      ArrayList dummyList = new ArrayList();

      for (int j=0;j<numToAdd;j++) {
                    dummyList.add(NADbl);
      }

      return dummyList;
 }
	
	
/**
 * Replace delimeter in String with other string
 **/
public String replaceAll(String mainString,String delimString,String replaceString){
	
	String finalString="";
	StringTokenizer tk = new StringTokenizer(mainString,delimString);
	
	try{
		finalString = tk.nextToken();
	} catch(NoSuchElementException ne){
		return mainString;
	}
	
    while(tk.hasMoreTokens()){
    	String temp = finalString+replaceString+tk.nextToken();
    	finalString = temp;
    }
	
    return finalString;
	
}

/**
 * main method to provide the mechanism to test locally.
 */
public static void main(String[] args){

	String[] counters = {"user_writes"};
	
	NAUSDBase base = new NAUSDBase(args);
	
	NaServer server = base.getConnection();
	
	if (server == null){
		return;
	}
	
	base.getPerfInstanceList(server, "disk");
	
	base.closeConnection(server);
	
}

}
