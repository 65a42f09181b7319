/*
 * Turns cumulative CPU time counters from the m_host_resource_utilization view into five
 * per-interval percentages for the monitored host: total, system, user, wait-IO and idle. The
 * constructor reads connection and remote-access settings once. Each computeMeasures call resolves
 * the host name to filter on (locally, or over ssh/rexec when agentless) until that succeeds,
 * queries the counters together with the database timestamp, and on its first run also finds the
 * processor count. Samples are kept per host in prevhash between calls, so percentages come from
 * the difference between two consecutive calls, and -5 is emitted while no earlier sample exists.
 * main drives the test in a 30-second loop.
 */
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

public class HanaHostCpuTest extends GenericTest 
{
    /**
     * Number of values passed to addNewMeasure per host on each call; every list built in
     * computeMeasures holds exactly five entries, in the order total, system, user, wait-IO, idle.
     */
    private static final int  HOST_CPU_MEASURE_COUNT       = 5;    
    private String    userName                  = "";
    private String    password                  = "";
        
    /**
     * Last sample per host, keyed by the host column and holding the six-entry list built in
     * computeMeasures; it is replaced by a shallow clone of the current sample after each
     * successful query, and while it is empty the -5 branch is taken.
     */
    public Hashtable  prevhash                  = new Hashtable();
    /**
     * Used by timeInMillis both to parse and, through its length of 23 characters, to cut the
     * timestamp string, so it must stay aligned with the to_char mask in the query.
     */
    private static final String dateFormat      ="yyyy/MM/dd HH:mm:ss.SSS";

    private String    remoteType                = "";
    /**
     * Cleared after the first pass through the processor-count block, so cpuCount is determined
     * once per instance.
     */
    private boolean   isFirstTime               = true;
    /**
     * Divisor for every percentage; stays 1 when perfmon is set, for agentless Windows targets,
     * and when the remote count cannot be read.
     */
    private int       cpuCount                  = 1;
    private String    hostNameToFilter          ="";
    /**
     * True until a host name has been resolved; failure paths leave it true so the next
     * computeMeasures call tries again.
     */
    private boolean   checkHostName             = true;
    
    
   /**
    * Boolean flags count as set only for "true" or "yes" (trimmed, any case); any other text
    * leaves the inherited value as it was.
    */
   public  HanaHostCpuTest(String[] params)
    {
     super(params);         
     setMeasureCount(HOST_CPU_MEASURE_COUNT);                 
     needAgentlessDD = true;       
     userName          = getValueForParam("user");
     password          = getValueForParam("password");
     String bDebug   =getValueForParam("debug");
     String  isSSH_s =getValueForParam("isSSH");    
     String  isRexec_s =getValueForParam("isRexec");
     String alos_s=getValueForParam("alos");
     String sshport_s=getValueForParam("sshPort");
     String meAgentless_s=getValueForParam("meAgentless");
     String isPerfmon_s=getValueForParam("isPerfmon");
     
     // The literal strings NULL and none, in any case, mean no credential and become empty
     // strings.
     if(userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none"))
            userName="";             
     if(password == null || password.equalsIgnoreCase("NULL")||password.equalsIgnoreCase("none"))
            password="";     
     if((isSSH_s!=null) && ( (isSSH_s.trim().equalsIgnoreCase("true")) || 
                          (isSSH_s.trim().equalsIgnoreCase("yes")   ) ) )
           isSSH=true;
      if((isRexec_s!=null) && ( (isRexec_s.trim().equalsIgnoreCase("true")) || 
                          (isRexec_s.trim().equalsIgnoreCase("yes")   ) ) )
           isRexec=true;           
     
    if(alos_s!= null) 
    	alos=alos_s.trim();	    

    // A missing or non-numeric sshPort falls back to 7077; for example "abc" makes parseInt throw,
    // which selects 7077.
    if(sshport_s!= null) 
     {
        try{ sshPort=Integer.parseInt(sshport_s); 
        } catch(Exception exp) { sshPort=7077; }
     } else sshPort=7077;
     
     if((meAgentless_s!=null) && ( (meAgentless_s.trim().equalsIgnoreCase("true")) || 
    		 (meAgentless_s.trim().equalsIgnoreCase("yes"))))
           meAgentless=true;
    
     if((isPerfmon_s!=null) && ( (isPerfmon_s.trim().equalsIgnoreCase("true")) || 
   		 (isPerfmon_s.trim().equalsIgnoreCase("yes"))))
          isPerfmon=true;
     
    if((bDebug!=null) && ( (bDebug.trim().equalsIgnoreCase("true")) || 
    		 (bDebug.trim().equalsIgnoreCase("yes"))))
          debug=true;
             
    }
   
    /**
     * Runs one sampling cycle; the params table is not read. Failures are logged and end the call
     * without emitting measures, and once the connection has been requested the finally block
     * closes result set, statement and connection on every path.
     */
    public void computeMeasures(Hashtable  params)
    {    
    
     String        queryString                            ="";
     double        host_cpu_time_system                   =0;
     double        host_cpu_time_user                     =0;
     double        host_cpu_time_wio                      =0;
     double        host_cpu_time_idle                     =0;   
     String        now_system_time                        ="";
     PreparedStatement stmt                               = null;
     ResultSet     rs                                     = null;
     Connection    con                                    = null; 
     double         now_in_mills                          =0;
  
     //Find the Hostname from agent
     if(checkHostName)
     {          	 
    	 // In agent mode the filter is the local machine's name; in agentless mode it comes from
    	 // running hostname on the target over ssh or rexec.
    	 if(!meAgentless)
		 {
	    	 try
			 {
	             hostNameToFilter = InetAddress.getLocalHost().getHostName();
	             if((hostNameToFilter == null) || (hostNameToFilter.length() <= 0 ))
	             {
	                     return;
	             }
	             hostNameToFilter=hostNameToFilter.toLowerCase().trim();  
	             System.out.println(""+entity+" hostNameToFilter::"+hostNameToFilter);            
	              
			 }catch (Exception e)
			  { 		     
				 logToErrorFile("Error :",entity,"Failed to find the Hostname for targetHost:"+targetHost) ;    	
				 e.printStackTrace();  		 
			     // Leaving checkHostName true makes the next call repeat the lookup instead of
			     // querying with an empty filter.
			     checkHostName=true;
				 return;
			  }      
		 } 
    	 else
    	 {	         
	         if(isSSH || isRexec )
	         {
	
			    // Only logs the misconfiguration; the lookup below still runs with these values.
			    if(alos.equalsIgnoreCase("none") || aluser.equalsIgnoreCase("NONE") )
			    {
			       errorMsg = entity +" is configured in Agentless and os/aluser can't  be NONE for "+targetHost;
			       logToErrorFile("ERROR :",entity,errorMsg);
			       System.out.println("["+entity+"]  Error    "+ errorMsg);
			    }
			    if(isSSH )  
	                 remoteType = "ssh";
	            else if(isRexec )  
	                 remoteType = "rexec" ;
			    
			    // The field itself is stored uppercased, so later calls see the uppercased value.
			    alos=alos.toUpperCase() ;
			    // Windows targets skip the remote lookup, so hostNameToFilter stays empty and the
			    // check below returns on every call with that setting.
			    if(!alos.startsWith("WIN"))
	            {
	            	 hostNameToFilter =getHostName(remoteType,targetHost,sshPort,aluser,alpassword);	   
	            }    
			    if(hostNameToFilter ==null || hostNameToFilter.length()==0)
	    		 {
	    	        logToErrorFile("Error :",entity,"Failed to find the Hostname for targetHost:"+targetHost ) ; 
	    	        checkHostName=true;
	    		    return;	    		    
	    		 }
	    	  }    	 
    	  System.out.println(""+entity+" hostNameToFilter::"+hostNameToFilter);        	   	    			    
     	}
		
     	 // Reached after a name was found, or in agentless mode with neither ssh nor rexec, where
     	 // the filter stays empty; later calls reuse the cached name.
     	 checkHostName=false;
     	 
     	 // Lowercasing matters because the query compares against lower(host), which makes the
     	 // match case-insensitive.
     	 if((hostNameToFilter != null) && (hostNameToFilter.length() > 0 ))
         {
            hostNameToFilter=hostNameToFilter.toLowerCase().trim();    
         }
     }          
    
    // Query to get host cpu details
    StringBuffer sql =new StringBuffer();
  
    sql.append("select host, total_cpu_system_time, total_cpu_user_time,  total_cpu_wio_time," ) ;
    // The timestamp is produced by the database in the 23-character form that timeInMillis
    // expects, so counters and elapsed time come from the same source.
    sql.append(" total_cpu_idle_time  ,to_char(current_timestamp,'YYYY/MM/DD HH24:MI:SS.FF3')    now_system_time from m_host_resource_utilization where lower(host)=?") ;
    queryString=sql.toString();
    
    String outData_host="";
    double diff_host_cputime_system=0;   
    double diff_host_cputime_user=0;    
    double diff_host_cputime_wio=0; 
    double diff_host_cputime_idle=0; 
    double diff_host_cputime_idletime=0; 
    double diff_host_system_now_time=0; 
    double total_cpu_percent=0; 
    double system_cpu_percent=0;
    double user_cpu_percent=0;
    double wio_cpu_percent=0;
    double idle_cpu_percent=0;
    String key="";
    Hashtable  nolist = null;   
    Hashtable  currentHash = new Hashtable();   
    ArrayList     data                                  =null;   
	try 
	 { 
		
       // A null connection is logged and ends the call before any measure is emitted.
       con=ConnectionManager.getConnection(entity,targetHost,portNo,userName,password,debug); 
       if(con==null){ 
    	   logToErrorFile("ERROR :",entity,"Connection is null for targetHost :"+targetHost
    	   		+" reportingName :"+reportingName+" Port :"+portNo);
    	   return;
    	   } 
       
       try
       {   
	      // A failure here closes what was opened and returns; the finally block then runs its
	      // close helpers again, which ignore already-closed objects' errors.
	      stmt=con.prepareStatement(queryString);	     	        
	     }catch(Exception e )
			  {  
				  logToErrorFile("ERROR:",entity+" Failed to Create Statement targetHost :"+targetHost
				    			+" reportingName :"+reportingName+" Port :"+portNo,e.toString());
				  closeSt(stmt);  
				  closeConn(con);
				  e.printStackTrace(); 
				  return;
			  }
	 
	  stmt.setString(1,hostNameToFilter);
	  rs=stmt.executeQuery(); //ExecuteQuery
      // Each row becomes one entry in currentHash keyed by the host value; a second row with the
      // same host would replace the first.
      while(rs.next())
      {
          
    	  
    	   outData_host = rs.getString(1) ;         	   
    	   host_cpu_time_system  = getDoubleValue(rs.getString(2));
         	host_cpu_time_user  = getDoubleValue(rs.getString(3)) ;
         	host_cpu_time_wio  = getDoubleValue(rs.getString(4)) ;
         	host_cpu_time_idle  = getDoubleValue(rs.getString(5)) ;    
         	now_system_time = checkStringValue(rs.getString(6)) ;    
         	
        	
         	// Elapsed time between samples comes from the database's current_timestamp rather than
         	// the local clock.
         	now_in_mills=timeInMillis(now_system_time) ;          	
          
            data= new ArrayList();   
            // List layout relied on by the delta code: index 0 total busy time
            // (system+user+wait-IO, idle excluded), 1 system, 2 user, 3 wait-IO, 4 idle, 5 sample
            // time in milliseconds.
            data.add(new Double(host_cpu_time_system+host_cpu_time_user+host_cpu_time_wio));//Total CPU
            data.add(new Double(host_cpu_time_system));
            data.add(new Double(host_cpu_time_user));
            data.add(new Double(host_cpu_time_wio));
            data.add(new Double(host_cpu_time_idle));
               
            data.add(new Double(now_in_mills));
              
            currentHash.put(outData_host, data); 
               
      } //end of While                
         
         // Runs after the query, so a query exception skips it and the count is attempted on the
         // next call; a query with zero rows still runs it.
         if(isFirstTime == true )
         {
        	    System.out.println("No of CPUs calculating ");  
        	    // Find the cpus count from Agent    	    
        	    if(!isPerfmon)
        	    {
		        	    if(!meAgentless)
				        {
				        	System.out.println("Agent based Before cpuCount"+cpuCount);    
		                    cpuCount =  com.eg.EgInstallInfo.getNumProcessors();
		                    System.out.println("Agent based found cpuCount"+cpuCount);  
		                }
			            else
			            {
	                         if(isSSH || isRexec )
	                         {
	                         
			                    // As in the host name lookup, this check only logs and does not
			                    // stop the count.
			                    if(alos.equalsIgnoreCase("none") || aluser.equalsIgnoreCase("NONE") )
			                    {
			                        errorMsg = entity +" is configured in Agentless and os/aluser can't  be NONE for "+targetHost;
			                        logToErrorFile("ERROR :",entity,errorMsg);
			                         System.out.println("["+entity+"]  Error    "+ errorMsg);
			                     }
			                  if(isSSH )  
	                           remoteType = "ssh";
	                         else if(isRexec )  
	                           remoteType = "rexec" ;
			                 
			                  alos=alos.toUpperCase() ;	                  
	                          if(!alos.startsWith("WIN"))
	                          {	                           
                               cpuCount = getNoOfCPUs(remoteType,targetHost,sshPort,aluser,alpassword);	                      
	                          }
	                          System.out.println(" No Of CPUs  "+cpuCount);  
	                        }
			          }        	    
		         }	    
        	
        	    // Cleared even when the remote count fell back to 1, so a failed count is not
        	    // retried.
        	    isFirstTime=false;    
         }   
         
         if(currentHash!=null)
         {         
        	 
               Enumeration enu = currentHash.keys();      
               while(enu.hasMoreElements())
               {           
                                     
                        key=(String)enu.nextElement();
                        // With a previous sample present the two are differenced; while prevhash
                        // is empty, -5 is emitted for all five values. A host present now but
                        // missing from a non-empty prevhash emits nothing this cycle.
                        if((prevhash !=null) && (prevhash.size()>0))
                        {
                            // nolist is only another reference to currentHash.
                            nolist = currentHash;
                            if(nolist !=null)
                            {   
                                 ArrayList  previousList= (ArrayList)prevhash.get(key);
                                 ArrayList  newList= (ArrayList)nolist.get(key);
                                 if((previousList!=null) && (newList !=null))
                                 {
                                    double newTotal_Host_CPU_time=((Double)newList.get(0)).doubleValue();
                                    double newHost_cpu_time_system=((Double)newList.get(1)).doubleValue();
                                    double newHost_cpu_time_user=((Double)newList.get(2)).doubleValue();                               
                                    double newHost_cpu_time_wio=((Double)newList.get(3)).doubleValue(); 
                                    double newHost_cpu_time_idle=((Double)newList.get(4)).doubleValue(); 
                                    double new_host_system_now_time=((Double)newList.get(5)).doubleValue(); 
                                    
                                    double OldTotal_Host_CPU_time=((Double)previousList.get(0)).doubleValue(); 
                                    double OldHost_cpu_time_system=((Double)previousList.get(1)).doubleValue(); 
                                    double OldHost_cpu_time_user=((Double)previousList.get(2)).doubleValue(); 
                                    double OldHost_cpu_time_wio=((Double)previousList.get(3)).doubleValue(); 
                                    double OldHost_cpu_time_idle=((Double)previousList.get(4)).doubleValue(); 
                                    double Old_host_system_now_time=((Double)previousList.get(5)).doubleValue(); 
                                     
                                    
                                       
                                    // Each diff subtracts the same list index of the old sample
                                    // from the new one: diff_host_cputime_system takes index 0
                                    // (total), diff_host_cputime_user index 1 (system),
                                    // diff_host_cputime_wio index 2 (user), diff_host_cputime_idle
                                    // index 3 (wait-IO), diff_host_cputime_idletime index 4
                                    // (idle), diff_host_system_now_time index 5 (elapsed ms).
                                    diff_host_cputime_system =newTotal_Host_CPU_time-OldTotal_Host_CPU_time;
                                    diff_host_cputime_user =newHost_cpu_time_system-OldHost_cpu_time_system;                                   
                                    diff_host_cputime_wio =newHost_cpu_time_user-OldHost_cpu_time_user;
                                    diff_host_cputime_idle =newHost_cpu_time_wio-OldHost_cpu_time_wio;                                 
                                    diff_host_cputime_idletime =newHost_cpu_time_idle-OldHost_cpu_time_idle;                                 
                                    diff_host_system_now_time =new_host_system_now_time-Old_host_system_now_time;    
                                                                          
                                    // Percent is counter delta divided by elapsed delta times 100,
                                    // rounded to two decimals, then divided by cpuCount after
                                    // rounding. With both deltas in the same unit, 12000 busy over
                                    // 30000 elapsed gives 40.0, and with 4 CPUs 10.0.
                                    total_cpu_percent=roundDouble(((diff_host_cputime_system/diff_host_system_now_time)*100.0))/cpuCount;  
                                                                      
                                    system_cpu_percent=roundDouble(((diff_host_cputime_user/diff_host_system_now_time)*100.0))/cpuCount;    
                                    
                                    
                                    user_cpu_percent=roundDouble(((diff_host_cputime_wio/diff_host_system_now_time)*100.0))/cpuCount; 
                                      
                                    wio_cpu_percent=roundDouble(((diff_host_cputime_idle /diff_host_system_now_time)*100.0))/cpuCount;  
                                    
                                    idle_cpu_percent=roundDouble(((diff_host_cputime_idletime /diff_host_system_now_time)*100.0))/cpuCount;   
                                    System.out.println("["+entity+"]"+"Diff Total CPU  Time======>"+diff_host_cputime_system);                                 
                                    System.out.println("["+entity+"]"+"Diff Total CPU System Time======>"+diff_host_cputime_user);                                  
                                    System.out.println("["+entity+"]"+"Diff CPU User Time======>"+diff_host_cputime_wio);
                                    System.out.println("["+entity+"]"+"Diff Total CPU Wait IO Time======>"+diff_host_cputime_idle);
                                    System.out.println("["+entity+"]"+"Diff Total CPU Idle Time======>"+diff_host_cputime_idletime);
                                    System.out.println("["+entity+"]"+"Diff Total System Time ======>"+diff_host_system_now_time); 
                                     
                                                                                                           
                                    System.out.println("["+entity+"]"+"Total CPU   Percent======>"+total_cpu_percent);
                                    System.out.println("["+entity+"]"+"Total CPU System   Percent======>"+system_cpu_percent);
                                    System.out.println("["+entity+"]"+"CPU User  Percent======>"+user_cpu_percent);
                                    System.out.println("["+entity+"]"+"Total CPU Wait IO   Percent======>"+wio_cpu_percent);
                                    System.out.println("["+entity+"]"+"Total CPU Idle  Percent======>"+idle_cpu_percent);    
                                    // Capping happens after the prints above, so printed values
                                    // can exceed 100 while the reported ones cannot.
                                    total_cpu_percent =checkExceedsCentum(total_cpu_percent);
                                    system_cpu_percent =checkExceedsCentum(system_cpu_percent);
                                    user_cpu_percent =checkExceedsCentum(user_cpu_percent);
                                    wio_cpu_percent =checkExceedsCentum(wio_cpu_percent);
                                    idle_cpu_percent =checkExceedsCentum(idle_cpu_percent);                              
                                     
                                    // Five values in the order total, system, user, wait-IO, idle,
                                    // matching the -5 list below and the measure count.
                                    ArrayList diff = new ArrayList();
                                    
                                    diff.add(new Double(total_cpu_percent));
                                    diff.add(new Double(system_cpu_percent));
                                    diff.add(new Double(user_cpu_percent));
                                    diff.add(new Double(wio_cpu_percent));
                                    diff.add(new Double(idle_cpu_percent));
                                                                         
                                    System.out.println("["+entity+"]"+" key1====>"+key+" value1===>"+diff);
                                    addNewMeasure(diff); 
                                 }
                            }
                        }else{
                        	 // -5 marks values that cannot be computed yet because there is no
                        	 // earlier sample to difference against.
                        	 ArrayList diff = new ArrayList();
                        	 diff.add(new Double(-5));                             
                             diff.add(new Double(-5));
                             diff.add(new Double(-5));
                             diff.add(new Double(-5));
                             diff.add(new Double(-5));                             
                              
                        	System.out.println("["+entity+"]"+"NotAvaliablevalue key==>"+key+" value===>"+diff);	 
                        	addNewMeasure(diff); 
                        }
                        
               }
               
                
                 // Replaced on the -5 path too, so the next call differences against this sample;
                 // a call that returned no rows empties prevhash, and the following call emits -5
                 // again.
                 prevhash = (Hashtable)currentHash.clone();                
                System.out.println("["+entity+"]"+"previoushash======>"+prevhash); 
         } 
	 
	} catch (SQLException se)
	{
	  logToErrorFile("ERROR :",entity+" SQL Error in computeMeasures targetHost :"+targetHost
  			+" reportingName :"+reportingName+" Port :"+portNo,se.toString());
     System.out.println("ERROR : Exception occured in "+entity+"targetHost :"+targetHost
				+" reportingName :"+reportingName+" Port :"+portNo+" Exception:"+se.toString());		    			  
     se.printStackTrace();
    } catch (Exception e){    
      logToErrorFile("ERROR :",entity+" computeMeasures targetHost :"+targetHost
				+" reportingName :"+reportingName+" Port :"+portNo,e.toString());    
     System.out.println("ERROR : Exception occured in "+entity+"targetHost :"+targetHost
				+" reportingName :"+reportingName+" Port :"+portNo+" Exception:"+e.toString());
     
     e.printStackTrace();
        
	 } finally
	 {
	    	// Close order is result set, statement, connection; each helper swallows its own
	    	// exception.
	    	try
	     	{
	    	    closeRs(rs);   closeSt(stmt);
	     		closeConn(con);
	     	} catch(Exception e) {
	     	    e.printStackTrace();
	     	}
	 }
        
  }
    
 /**
  * Returns "-" for null, empty or "none" (any case) and the value unchanged otherwise; a "-"
  * passed on to timeInMillis is shorter than 23 characters and makes its substring throw.
  */
 private String checkStringValue(String data)
 {
    String tempstr = "";
    if(data == null || data.length() == 0 || (data.equalsIgnoreCase("none")))
        tempstr = "-".toString();
    else tempstr=data;
       return tempstr;
 }
    
 /**
  * Null, empty, "none" or unparsable text all read as 0.0, so a missing counter counts as zero
  * instead of failing the row; whitespace is trimmed before parsing.
  */
 private double getDoubleValue(String data)
 {   
     double    retval      = 0.0;                   
     if(data == null || data.length() == 0 || (data.equalsIgnoreCase("none")))
            retval = 0.0;
     else
     {
         try { 
        	 retval = Double.parseDouble(data.trim()); 
        	  
         } catch(Exception exp) { 
             retval = 0.0; 
            }
     }
      return retval;         
    }
    
 /**
  * Parses the first 23 characters as yyyy/MM/dd HH:mm:ss.SSS in the default time zone and returns
  * epoch milliseconds; computeMeasures uses only the difference between two results.
  */
 private double timeInMillis(String dateand_time)
 {
     Date          curTime                               = null;
     long          curTimeInMills                        =0;
      
     // Input shorter than 23 characters throws here, before parsing.
     String        curTimestr                        =dateand_time.substring(0,dateFormat.length());
         
   try {
             curTime                                 = (new SimpleDateFormat(dateFormat)).parse(curTimestr); //parseDate 
   }catch (ParseException e) {
           
             e.printStackTrace();
             logToErrorFile("ERROR  :",entity,e.toString());
        } 
    // After a logged parse failure curTime is still null, so this call throws and the exception
    // reaches the general catch in computeMeasures.
    curTimeInMills=curTime.getTime();  
   
    if(debug ){
        System.out.println("Current Time  "+curTimestr);
      
        System.out.println("Current  Time in Millis   "+curTimeInMills);
    }
     return curTimeInMills;
 }
 
 /**
  * Keeps at most two fraction digits using US symbols, so the separator is a dot that parseDouble
  * can read back; for example 33.3333 becomes "33.33" and 40 becomes "40".
  */
 private double roundDouble(double ourNumber)
 {
    DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US)); 
    return Double.parseDouble(df.format(ourNumber));
 }
    
 /**
  * Close helpers ignore null and any close failure; setting the parameter to null affects only the
  * local copy.
  */
 private void closeRs(ResultSet rs)
 {	
    try { if (rs != null) rs.close(); rs = null; } catch (Exception e){}
 }
    
 private void closeSt(Statement st)
 {
	try { if (st != null) st.close(); st = null; } catch (Exception e){}
 }
 
 private void closeConn(Connection conn)
 {
	try { if (conn != null) conn.close(); conn = null; } catch (Exception e){}
 }   
    
 /**
  * Builds the test from command-line parameters and samples every 30 seconds; the loop ends only
  * when an exception escapes computeMeasures or the sleep.
  */
 public static void main(String[] args)
 {        
   HanaHostCpuTest m1= new HanaHostCpuTest(args);
   try{
          while(true)
          {  
                // A fresh empty table each time; computeMeasures does not read it.
                m1.computeMeasures(new Hashtable());
                Thread.sleep(30000);
          }   
     }  
     catch(Exception e)
     {  
        System.out.println(e.toString());
      }
 }
 
 /**
  * Get the num of CPU's of the remote host
  * it should pass the protocolType [ssh or rexec], host, port, user, pwd
  * @return number of CPU's, 1 if it can't be found
  */
   public int getNoOfCPUs(String data_0,String data_1, int data_2,String data_3,String data_4)           
   {   
      
    
  // The local isSSH and isRexec shadow the fields of the same names, so only the protocol argument
  // decides the transport; an unknown protocol runs nothing and yields 1.
  String protocol=data_0;
  String host=data_1;
  int port=data_2;
  String user=data_3;
  String pwd=data_4;
 
  boolean isSSH=false;
  boolean  isRexec=false;
  int retval=1;

  // Counts lines containing "processor" in /proc/cpuinfo, so a correct result needs a target that
  // has that file; one line of output is expected.
  String command="cat /proc/cpuinfo | grep processor | wc -l";
  
  ArrayList outdata  = null ;
  ArrayList ssh_data = null ;      

           
  if(protocol.equalsIgnoreCase("ssh"))
             isSSH=true;
  else if(protocol.equalsIgnoreCase("rexec"))
             isRexec=true;
              
           
    try{
       if(isSSH)
      {
           // With the Java SSH client the result is a two-element list whose first element holds
           // the output lines; any other shape leaves outdata null.
           if(EgMainAgent.bUseJavaSshForRemoteAgent)
         {
            EgJavaSSH sshPortal=new EgJavaSSH(host,port,user,pwd,alencrypt,alkeyfile,EgMainAgent.TIME_OUT_JavaSsh);
            ssh_data = sshPortal.executeCommand(command);
          if(ssh_data  != null && ssh_data.size() == 2)
            outdata = (ArrayList)ssh_data.get(0);
         }
           else  
                      outdata = EgSSHUtil.getExecResults(host,port,user,pwd,command);  
           }else if(isRexec)
              outdata = EgRexecUtil.getExecResults(host,port,user,pwd,command);
    
        // Empty or missing output is logged and handled like a failed command.
        int count =0;
        if(outdata != null)
           count = outdata.size();
        if (count<= 0)
        {
        	System.out.println("Problem while executing the command "+command+" for "+host);
            logToErrorFile("ERROR  :",entity,"Problem while executing the command "+command+" for "+host);
            outdata= null;
         }
       }catch(Exception ex){
            ex.printStackTrace();
             System.out.println("Problem while executing the command "+command+" for "+host);
             logToErrorFile("ERROR  :",entity,"Problem while executing the command "+command+" for "+host);
            outdata= null;
    }    
     
    ArrayList  list=outdata;
    System.out.println( entity+" getNoOfCPUs() outdata:"+outdata);
     
      if ( list == null)
      {
    		return retval;
      }
      int count=list.size() ;
      if(debug)
          System.out.println("Num of CPU's ArrayList Size  = "+ count+"  Datas are  "+list);
    
      // Only a single output line is parsed; parseInt does not trim, so a padded line such as "
      // 4" fails and 1 is returned, and a parsed count below 1 is raised to 1.
      if(count  == 1 )
      {
          String line= (String)list.get(0) ;
           try
           {
                    retval= Integer.parseInt(line);
                    if(retval <1)  retval=1;
            }catch(Exception ex) {  return retval; }   	
    }   
    return retval;
  }  
   
   /**
  * Get the Host Name of the remote host
  * it should pass the protocolType [ssh or rexec], host, port, user, pwd
  * @return String Host Name, null if the command gave no output
  */
  private String getHostName(String data_0,String data_1, int data_2,String data_3,String data_4)           
  {   
	
  // Same transport selection as getNoOfCPUs; an unknown protocol runs nothing and returns null.
  String protocol=data_0;
  String host=data_1;
  int port=data_2;
  String user=data_3;
  String pwd=data_4;
  
  boolean isSSH=false;
  boolean  isRexec=false;
  String retval="";
  String command="hostname";
   
  ArrayList outdata  = null ;
  ArrayList ssh_data = null ;          
          
  if(protocol.equalsIgnoreCase("ssh"))
            isSSH=true;
  else if(protocol.equalsIgnoreCase("rexec"))
            isRexec=true;
             
          
    try{
      if(isSSH)
      {
           if(EgMainAgent.bUseJavaSshForRemoteAgent)
        {
           EgJavaSSH sshPortal=new EgJavaSSH(host,port,user,pwd,alencrypt,alkeyfile,EgMainAgent.TIME_OUT_JavaSsh);
           ssh_data = sshPortal.executeCommand(command);
           if(ssh_data  != null && ssh_data.size() == 2)
           outdata = (ArrayList)ssh_data.get(0);
        }
          else
                     outdata = EgSSHUtil.getExecResults(host,port,user,pwd,command);
          }else if(isRexec)
             outdata = EgRexecUtil.getExecResults(host,port,user,pwd,command);
    
        int count =0;
       if(outdata != null)
          count = outdata.size();
       if (count<= 0)
       {
       	System.out.println("Problem while executing the command "+command+" for "+host);
           logToErrorFile("ERROR  :",entity,"Problem while executing the command "+command+" for "+host);
           outdata= null;
        }
        
      }catch(Exception ex){
           ex.printStackTrace();
            System.out.println("Problem while executing the command "+command+" for "+host);
            logToErrorFile("ERROR  :",entity,"Problem while executing the command "+command+" for "+host);
           outdata= null;
   }     
    
   ArrayList  list=outdata;
   System.out.println( entity+" getHostName() outdata:"+outdata+" for "+host);
    
   // null reports failure; computeMeasures treats null and empty alike, logs, and retries on the
   // next call.
   if ( list == null) return null;
     
   int count=list.size() ;
  
   // Exactly one output line is returned untrimmed (computeMeasures trims and lowercases it); any
   // other line count yields an empty string.
   if(count  == 1 )
   {
       String line= (String)list.get(0) ;
       retval= line;
   }
   
   return retval;
  }  
      
 /**
  * Caps values above 100 at 100, so 104.5 becomes 100; zero and negative values are returned
  * unchanged.
  */
 private double checkExceedsCentum(double data)
 { 
	if( data > 0.0 )
	{
		if(data > 100)
		{
		  data=100;
		}
	}	
	return data;
 }
 
}
