/*
 * Collects disk usage per volume file from the m_volume_files and m_volumes monitoring views for
 * one host, and reports three measures per host:port:file type:service name key. The constructor
 * reads credentials and remote-access flags from test parameters. computeMeasures first resolves
 * the host name to filter on, either locally or by running hostname over SSH or rexec through
 * getHostName, and keeps it for later runs through checkHostName. It then queries, groups the rows
 * by key and aggregates them. Row values pass through getStringValue and getDoubleValue, and
 * closeRs, closeSt and closeConn release the JDBC objects in the finally block.
 */
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;


public class HanaVFileSizeTest extends GenericTest
{
	/**
	 * Must match the three values added to each measure list in computeMeasures: used MB, used
	 * percent and used MB per time since the last test.
	 */
	private static final int VOL_FILE_SIZE_MEASURE_COUNT = 3;
	private String userName = "";
	private String password = "";

	/**
	 * Lower-cased host name bound to the query's lower(a.host)=? filter; it is set while
	 * checkHostName is true and reused on later runs.
	 */
	private String hostNameToFilter = "";
	/**
	 * Stays true until computeMeasures gets through the host lookup block without an early return,
	 * so a failed lookup is tried again on the next call.
	 */
	private boolean checkHostName=true;


	//Constructor
    public HanaVFileSizeTest(String args[])
    {
        super(args);

        //Specify the number of measures to be uploaded
        setMeasureCount(VOL_FILE_SIZE_MEASURE_COUNT);
        needAgentlessDD=true;

		userName = getValueForParam( "user" );
		password = getValueForParam( "password" );


        String temp = getValueForParam("debug");
        String temp1 = getValueForParam("isSSH");
        String temp2 = getValueForParam("isRexec");
        String temp3 = getValueForParam("alos");
        String temp4 = getValueForParam("sshPort");
        String temp5 = getValueForParam("meAgentless");
        String temp6 = getValueForParam("isPerfmon");


        // Treats null and the placeholders NULL and none, in any case, as no credential, so
        // ConnectionManager receives an empty string.
        if(userName == null || userName.equalsIgnoreCase("NULL")|| userName.equalsIgnoreCase("none")) {
         	userName = "";
        }
        if(password == null || password.equalsIgnoreCase("NULL")|| password.equalsIgnoreCase("none")) {
         	password = "";
        }

        // Each boolean flag is switched on only by true or yes after trimming, ignoring case; any
        // other value leaves the inherited value untouched.
        if( (temp != null) && (temp.trim().equalsIgnoreCase("true") ||
            temp.trim().equalsIgnoreCase("yes")) )
        {
            debug = true;
        }


        if( (temp1 != null) && (temp1.trim().equalsIgnoreCase("true")||
            temp1.trim().equalsIgnoreCase("yes")))
        {
            isSSH = true;
        }

        if( (temp2 != null) && (temp2.trim().equalsIgnoreCase("true") ||
            temp2.trim().equalsIgnoreCase("yes")))
        {
            isRexec = true;
        }

        if( temp3 != null)
        {
            alos = temp3.trim();
        }

        // The SSH port falls back to 7077 both when the parameter is absent and when
        // Integer.parseInt rejects it, e.g. "22x".
        if( temp4 != null)
        {
            try
            {
                sshPort  = Integer.parseInt(temp4) ;
            }catch(Exception e)
            {
                sshPort = 7077;
            }
        }
        else
        {
            sshPort = 7077;
        }


        if( (temp5 != null) && (temp5.trim().equalsIgnoreCase("true") ||
            temp5.trim().equalsIgnoreCase("yes")))
        {
            meAgentless = true;
        }


        if( (temp6 != null) && (temp6.trim().equalsIgnoreCase("true") ||
            temp6.trim().equalsIgnoreCase("yes")))
        {
            isPerfmon  = true;
        }

    }


    /**
     * Derived from EgTest class, this method is used to compute the
     * measures per host:port:file type:service name key.
     * Arguments:
     * env - Hashtable object
     */
    public void computeMeasures(Hashtable env)
    {
		// Stays empty unless SSH or rexec is configured; it selects the transport inside
		// getHostName.
		String protocol = "";
		if(checkHostName) {
			if(!meAgentless) {
				// A local agent uses this machine's own name, lower-cased and trimmed so it
				// compares equal to lower(a.host) in the query.
				try {
					//get the host name for the system into which the instance is running
					hostNameToFilter = InetAddress.getLocalHost().getHostName();
					// A null or empty name ends this run without querying and leaves checkHostName
					// true so the lookup is retried.
					if(hostNameToFilter == null) {
						return;
					}
					if(hostNameToFilter.length() <= 0) {
						return;
					}
					hostNameToFilter = hostNameToFilter.toLowerCase().trim();
					System.out.println(entity+"hostNameToFilter::"+hostNameToFilter);
				}catch (Exception e) {
					// Any lookup failure also ends the run before the query; checkHostName stays
					// true so the next call tries again.
					logToErrorFile("Error :",entity,"Failed to find the Hostname for targetHost:"+targetHost);
					e.printStackTrace();
					checkHostName=true;
					return;
				}
			}else {//meAgentless

				// The remote lookup applies only to SSH or rexec; for any other agentless setup
				// hostNameToFilter is left as it is and the flag is cleared below.
				if(isSSH || isRexec) {
					// A none OS or NONE user is only logged and printed here; the code still goes
					// on to the lookup.
					if(alos.equalsIgnoreCase("none") || aluser.equalsIgnoreCase("NONE")) {
						errorMsg = entity+" is configured in Agentless and os/aluser can't  be NONE for "+targetHost;
						logToErrorFile("ERROR :", entity, errorMsg);
						System.out.println("["+entity+"]  Error    "+errorMsg);
					}

					if(isSSH) {
						protocol = "ssh";
					}else if(isRexec) {
						protocol = "rexec";
					}

					// Upper-casing lets the WIN prefix check match the configured OS value in any
					// case.
					alos = alos.toUpperCase();

					if(!alos.startsWith("WIN")) {

						// Runs hostname on the target; getHostName returns null on failure and an
						// empty string when the output is not exactly one line.
						hostNameToFilter = getHostName(protocol,targetHost,sshPort,aluser,alpassword);
					}
					if(hostNameToFilter == null || hostNameToFilter.length() == 0) {
	               		logToErrorFile("Error :",entity,"Failed to find the Hostname for targetHost:"+targetHost);
	               		checkHostName=true;
	               		return;
	              	}
				}
				System.out.println(entity+"hostNameToFilter::"+hostNameToFilter);
			}//end of meAgentless
			// Reached only when no early return fired, so later calls skip the lookup and reuse
			// hostNameToFilter.
			checkHostName = false;
			if(hostNameToFilter != null && hostNameToFilter.length() > 0) {
				// Normalizes a remotely found name the same way as the local one, so both match
				// the lower-cased host column.
				hostNameToFilter = hostNameToFilter.toLowerCase().trim();
			}
		}

        Connection connection = null;
        ResultSet rs = null;
        PreparedStatement statement   = null;

        StringBuffer queryBuffer = new StringBuffer();


		// The query divides used_size and total_size by 1024 twice for the MB columns and lets the
		// database compute the used percentage; each row is one volume file on the filtered host.
		queryBuffer.append("select ");
        queryBuffer.append(" a.host, a.port, a.file_type, b.service_name, a.volume_id, a.file_name, ");
        queryBuffer.append(" a.used_size/1024/1024 used_size_MB, a.total_size/1024/1024 total_size_MB , ");
        queryBuffer.append(" (a.used_size/a.total_size)*100 used_Percent ");
        queryBuffer.append(" from ");
        queryBuffer.append(" m_volume_files a, ");
        queryBuffer.append(" m_volumes b ");
        queryBuffer.append(" where ");
        queryBuffer.append(" a.volume_id=b.volume_id and ");
        queryBuffer.append(" lower(a.host)=? ");

        String query = queryBuffer.toString();

        System.out.println(entity+"==>Query:"+query+" targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo);

        //Variable declaration
        String host="";
        String port="";
        String file_type="";
        String service_name="";
        String volume_id="";
        String file_name="";
        String Key="";

        double usedSizeMB = 0.0d;
        double totalSizeMB = 0.0d;
        double usedPercentage = 0.0d;


        //Initializing the 2D hashtable
        Hashtable hashTable = new Hashtable();

        //Initializing measure values
        double  usedSize_MBMeasure1            = 0.0d;
        double  totalSize_MBMeasure2            = 0.0d;
        double  usedSize_Persent_Measure3    = 0.0d;


        String metric2 = "";
        String metric3 = "";
        String metric4 = "";

        try{

		    //Getting the connection
            connection = ConnectionManager.getConnection(entity, targetHost, portNo,
                                                         userName, password, debug);

            // ConnectionManager can hand back null instead of throwing; the run then ends after
            // logging, and the finally block still runs on this return.
            if(connection == null)
            {
               logToErrorFile("ERROR :",entity,"Connection is null for targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo);
               return;

            }
            try{
              statement = connection.prepareStatement(query);
            }catch(Exception e)
            {
                logToErrorFile("ERROR:",entity+" Failed to Create Statement targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo,e.toString());
                 closeSt(statement);
                 closeConn(connection);
                e.printStackTrace();
                return;
            }
            statement.setString(1, hostNameToFilter);
            rs = statement.executeQuery();

            while(rs.next())
            {

                // Null, empty or none columns become "-" for text and 0.0 for numbers, so a key
                // can always be built and the sums never meet null.
                host             = getStringValue(rs.getString(1));
				port             = getStringValue(rs.getString(2));
				file_type        = getStringValue(rs.getString(3));
				service_name     = getStringValue(rs.getString(4));
				volume_id        = getStringValue(rs.getString(5));
				file_name        = getStringValue(rs.getString(6));
				usedSizeMB        = getDoubleValue(rs.getString(7));
				totalSizeMB        = getDoubleValue(rs.getString(8));
				usedPercentage        = getDoubleValue(rs.getString(9));

                //Creating the key from the host,port, file type, service name
			    Key = host + ":" + port + ":" + file_type  + ":" + service_name ;

			    System.out.println("Info  "+Key);
                System.out.println("usedSizeMB  "+usedSizeMB);
                System.out.println("totalSizeMB   "+totalSizeMB);
                System.out.println("usedPercentage  "+usedPercentage);


                //put data into hash table
                if(hashTable.containsKey(Key))
                {
                    ArrayList tempList = (ArrayList)hashTable.get(Key);

                    ArrayList listData = new ArrayList();

                    listData.add(new Double(usedSizeMB));
                    listData.add(new Double(usedPercentage));

                    tempList.add(listData);
					hashTable.put(Key,tempList);
                }
                else
                {

                    ArrayList templist = new ArrayList();

                    ArrayList listData = new ArrayList();

                    listData.add(new Double(usedSizeMB));
                    listData.add(new Double(usedPercentage));

                    templist.add(listData);
                    hashTable.put(Key,templist);

                }

            }

            System.out.println("Hash values are  "+hashTable);

			//Aggregating the collected values per key
         	if(hashTable != null)
                    {
                        // Hashtable enumeration order is unspecified, so measures are added in no
                        // particular key order.
                        Enumeration keys = hashTable.keys();
                        String Info1 = "";
                        ArrayList valuesVec = new ArrayList();
						double deltaMeasure3 =-5.0;
						double  metric3SumValue=0.0d;
						double  metric4SumValue=0.0d;

                        while(keys.hasMoreElements()) {
							Key = (String)keys.nextElement();
							valuesVec = (ArrayList)hashTable.get(Key);

							// Starts at -5 so that, when timeSinceLastTest is not positive, -5 is
							// what gets reported for the rate measure.
							usedSize_MBMeasure1         = -5.0d;
							totalSize_MBMeasure2         = 0.0d;
							usedSize_Persent_Measure3    = 0.0d;
							metric3SumValue=0.0d;
							metric4SumValue=0.0d;


							// listSize is at least 1 because a key is only created together with
							// its first row, so the average below never divides by zero.
							int listSize = valuesVec.size();

							for(int i=0;i<listSize;i++)
							{
							    ArrayList list = (ArrayList)valuesVec.get(i);

							    metric3SumValue = metric3SumValue +  ((Double)list.get(0)).doubleValue() ;
							    metric4SumValue = metric4SumValue +  ((Double)list.get(1)).doubleValue() ;

							}

							//Used size per time since the last test
						   if(timeSinceLastTest > 0 )
					       {
                                  // E.g. a summed 400 MB over a timeSinceLastTest of 60 gives
                                  // about 6.67; this rate is not passed through roundDouble.
                                  usedSize_MBMeasure1 = metric3SumValue / timeSinceLastTest;
					       }else{
							   if( usedSize_MBMeasure1 < 0){ usedSize_MBMeasure1 = -5;}
							 }


							//Calculating the average used percentage
							usedSize_Persent_Measure3 = metric4SumValue /listSize;


                            // The average percentage is taken per row, not weighted by file size,
                            // e.g. rows at 40 and 60 percent give 50.
                            ArrayList measureVec = new ArrayList();
                            // Used size in MB
                            metric3SumValue               = roundDouble(metric3SumValue);
                            usedSize_Persent_Measure3     = roundDouble(usedSize_Persent_Measure3);

							// First measure is the total used MB over all rows of the key, e.g.
							// 100 + 300 = 400.
							measureVec.add(new Double(metric3SumValue));

							// Used percentage, not reported for log volumes
                            if(Key.indexOf("LOG")>-1)
							{
                              // indexOf is case-sensitive and searches the whole key, so LOG
                              // anywhere in host, port, file type or service name reports -5
                              // instead of the percentage.
                              measureVec.add(new Double(-5));
							}else
							{
							   measureVec.add(new Double(usedSize_Persent_Measure3));
							}
							// Used size per time since the last test
							measureVec.add(new Double(usedSize_MBMeasure1));

                            System.out.println("Info  "+Key+"  Measure "+measureVec);

                            // Values must stay in the order used MB, used percent, rate to line up
                            // with the three measures set in the constructor.
                            addNewMeasure(Key,measureVec);

					  }//End of inner While

                    }// end of outer if

       } catch (SQLException sqle) {

		    // SQL failures are logged and printed rather than thrown; keys already added before
		    // the failure keep their measures, and the finally block still closes everything.
		    logToErrorFile("ERROR :",entity + " SQL Error in computeMeasures targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo,sqle.toString());
             System.out.println("ERROR : Exception occured in " + entity + "targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" Exception:"+sqle.toString());
             sqle.printStackTrace();

       }catch(Exception e)
       {
		    logToErrorFile("ERROR :",entity + " computeMeasures targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo, e.toString());
            System.out.println("ERROR : Exception occured in " + entity + "targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" Exception:"+e.toString());
            e.printStackTrace();
       }finally{
           try{
              // Closes in result set, statement, connection order; each helper swallows its own
              // exception, so one failure does not keep the others open.
              closeRs(rs);
              closeSt(statement);
              closeConn(connection);
           }catch(Exception ex)
           {
             ex.printStackTrace();
           }
       }
    }



    /**
     * Returns "-" for null, empty or none in any case, and otherwise the value unchanged and
     * untrimmed.
     */
    private String getStringValue(String value)
    {
        String returnValue = "";

        if(value == null || value.length() == 0 || value.equalsIgnoreCase("none"))
        {
            value = "-";

        }

        returnValue = value;

        return returnValue;
    }


    /**
     * Returns 0.0 for null, empty, none or unparseable text; e.g. " 12.5 " parses to 12.5 after
     * trimming, while "abc" gives 0.0.
     */
    private double getDoubleValue(String value)
    {
        double returnValue = 0.0;

        if(value == null || value.length() == 0 || value.equalsIgnoreCase("none"))
        {
            returnValue = 0;

        }else
        {
            try{
                returnValue = Double.parseDouble((value.trim()));

            }catch(Exception e)
            {
                returnValue=0.0;
            }
        }

        return returnValue;
    }

	/**
	 * Rounds a double value to two decimal places
	 */
	private double roundDouble( double value) {

   	   // The ".##" pattern keeps at most two decimals, e.g. 12.345 becomes 12.35 with the default
   	   // half-even rounding; the root-locale symbols always give a dot decimal separator that
   	   // parseDouble reads.
   	   return Double.parseDouble(new DecimalFormat(".##", new DecimalFormatSymbols(Locale.ROOT)).format(value));
    }

    private void closeRs(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
                rs = null;
            }
        } catch (Exception ignore) {}
    }

    private void closeSt(Statement st) {
        try {
            if (st != null) {
                st.close();
                st = null;
            }
        } catch (Exception ignore) {}
    }

        /**
     * To close the the Database connection
     */
    private void closeConn(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
                conn = null;
            }
        } catch (Exception ignore) {}
    }

    // This method retrieves the Host Name for the Given Host IP address
	// for systems in AGENTLESS mode
	private String  getHostName(String protocol,String hostname,int port ,String user,String mCat)
	{
	   String command = "";
	   ArrayList outdata = null;
	   String hostName = "";

	   // The fifth argument receives alpassword from computeMeasures and is passed on as the
	   // credential to the SSH or rexec helper.
	   int isSsh=0,isRexec=0;
	   // The protocol match ignores case; anything other than ssh or rexec runs no command, which
	   // leads to a null return.
	   if(protocol.equalsIgnoreCase("ssh")) isSsh=1;
	   else if(protocol.equalsIgnoreCase("rexec")) isRexec=1;

	   command ="hostname";

	   ArrayList arData = null;
	   try {
		   // Execute the command on the remote System
                 if(isSsh==1)
                 {
                   // The Java SSH client returns a two-element list whose first element holds the
                   // output lines; any other shape leaves arData null.
                   if (EgMainAgent.bUseJavaSshForRemoteAgent) //Java based SSH API for the remote call
                     {
                      ArrayList ret=new EgJavaSSH(hostname, port, user, mCat, alencrypt, alkeyfile,EgMainAgent.TIME_OUT_JavaSsh).executeCommand(command);
                      if(ret != null && ret.size() == 2) {
              	             arData = (ArrayList)ret.get(0);
              	      }
                     }
                   else
                     {
                      arData = EgSSHUtil.getExecResults(hostname,port,user,mCat,command);
                     }
                 }else if(isRexec==1)
                 {
                     arData = EgRexecUtil.getExecResults(hostname,port,user,mCat,command);

                 }

                 int stSize=0;
                 if(arData != null){
                      stSize=arData.size();
                      }
				  // No output is treated like an exception: it is logged, and the method then
				  // returns null.
				  if(stSize <=0) {
                    System.out.println("Problem while executing the command "+command +" for "+hostname);
                    logToErrorFile("ERROR  :",entity,"Problem while executing the command "+command +" for "+hostname);
		    arData = null;
                  }
               } catch (Exception e) {
			    e.printStackTrace();
                System.out.println("Problem while executing the command "+command +" for "+hostname);
                logToErrorFile("ERROR  :",entity,"Problem while executing the command "+command +" for "+hostname);
		        arData = null;
               }
            outdata = arData;

   	    System.out.println(entity+" getHostName() outdata:"+outdata+" for "+hostname);
		// Process the resulting String (only one line)
		if(outdata == null){
		   return null;
		}else if(outdata.size() == 1) {
		    // Exactly one output line is taken as the name; more than one line returns the empty
		    // string, which the caller treats as a failed lookup.
		    hostName = (String)outdata.get(0);
		}
        return hostName;
	}


    /**
     * Test Main
     */
    public static void main(String args[])
    {
        HanaVFileSizeTest ssdlts=new HanaVFileSizeTest(args);

        try
        {
            // Runs until an exception, such as an interrupt during the sleep, ends the loop; each
            // pass gets a fresh env table.
            while(true)
            {
                ssdlts.computeMeasures(new Hashtable());

                // Waits 30000 ms, i.e. 30 seconds, between runs.
                Thread.sleep(30000);
            }
        }catch(Exception e)
        {
            System.out.println(e.toString());
        }

    }

}
