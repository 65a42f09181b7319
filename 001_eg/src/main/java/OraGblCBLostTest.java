/*
 * Polls an Oracle cluster for the per-instance Global Cache Blocks Lost metric and reports how
 * much it changed since the previous poll. The constructor reads and normalizes the connection
 * parameters. Each computeMeasures call opens a cluster connection, collects one reading per
 * instance into a table and closes the JDBC objects. It then emits one measure per instance. On
 * the first poll, or after a poll that returned no rows, that measure is the baseline marker -5;
 * otherwise it is the difference from the reading kept in prevMeasure_ht, which is then replaced
 * by this poll's table.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class   OraGblCBLostTest  extends GenericTest {
	
        public  String  username="";
        public  String  password="";
        public String  oraSid="";
     
	/**
	 * Readings from the last poll that finished without an exception, keyed by instance label,
	 * each a one-element list holding a Double. When it is empty, the next poll reports baselines
	 * instead of deltas.
	 */
	Hashtable prevMeasure_ht=new Hashtable();

	//Defaults
        private  boolean service = true; 
	private  String  serviceName="";
        
        
    public OraGblCBLostTest( String[] args) {
    	    super(args);
    	    /**
              * 	metric_name    			value
              *    Global Cache Blocks Lost 	49
              */
             setMeasureCount(1);

	    // TEST INPUT PARAMS
        
              username=getValueForParam("username");  //schemaname or username
              // When "username" is absent, the "user" parameter is tried before the normalization
              // below.
              if(username==null) username=getValueForParam("user");
	      password=getValueForParam("password");
              oraSid=getValueForParam("orasid");
	      serviceName=getValueForParam("servicename");
             isDynamicInfoTest = true;

             // "NULL", "none" (any case), null and empty all collapse to an empty string, so later
             // code never sees null credentials or SID.
             if( ( username   ==null) || (username.equalsIgnoreCase("NULL"))  || (username.equalsIgnoreCase("none")) ||(username.length()==0))    username         =  "";

	    if( ( password   ==null) || (password.equalsIgnoreCase("NULL"))   || (password.equalsIgnoreCase("none")) ||(password.length()==0))   password        =  "";

            if( ( oraSid     ==null) || (oraSid.equalsIgnoreCase("NULL")) || (oraSid.equalsIgnoreCase("none")) ||(oraSid.length()==0))      oraSid        = "";
	    // A missing service name leaves serviceName as it is but turns off service, so the
	    // connection is made with the SID instead.
	    if( ( serviceName ==null) || (serviceName.equalsIgnoreCase("NULL")) || (serviceName.equalsIgnoreCase("none")) ||(serviceName.length()==0))      service =  false;
            
             // Get the string value associated with "param" 
        
             String tmp_debug = getValueForParam("debug");
                    // With no debug parameter, debug is off; only "true" or "yes" turn it on, and
                    // any other value leaves whatever debug already held.
                    if((tmp_debug==null)){
                       debug=false;
                    }
                    if((tmp_debug!=null) && (tmp_debug.equalsIgnoreCase("true") || tmp_debug.equalsIgnoreCase("yes")) ){ 
                       debug=true;
                    }
     }
	/////////////////////////////
	//
	public void computeMeasures(Hashtable params) {
		
		Connection conn=null;
		Statement ps=null;
		ResultSet rs=null;


		// The instance label is the text DB0 joined to the numeric inst_id, so inst_id 1 becomes
		// "DB01", and that label is the key for both the current and the previous readings.
		String queryStmt="select 'DB0'||inst_id as Instance,metric_name, value from gv$sysmetric "+
				 " where metric_name = 'Global Cache Blocks Lost'";

		
		if (debug) System.out.println("OraGblCBLostTest===>         queryStmt    \t"+queryStmt);	


		try {
			conn =  ConnectionManager.getOraClstrConn(entity,targetHost, portNo, oraSid, service ,serviceName, username,password,debug);
			
			// With no connection, nothing is reported and prevMeasure_ht is kept, so the next
			// successful poll still compares against the older readings.
			if(conn == null){
				System.out.println("Connection is null ");
				return;
				}

			ps= conn.createStatement();
			rs=ps.executeQuery(queryStmt);

			Hashtable cntPerInfo_ht=new Hashtable();
			String insstNm="";
			String lbl_val="";
			String metric_val="";

			while(rs.next()) {
				ArrayList obtainVal=new ArrayList();
				insstNm=rs.getString("Instance");
				lbl_val=rs.getString("METRIC_NAME");
				metric_val=rs.getString("VALUE");
				// A null or non-numeric VALUE throws here; the generic handler below logs it, and
				// nothing is reported for the whole poll.
				obtainVal.add(new Double(metric_val));
				if( ("Global Cache Blocks Lost".equals(lbl_val)) && (insstNm!=null) ){
					// If a label comes back twice, put overwrites it and the last row wins.
					cntPerInfo_ht.put(insstNm,obtainVal);
				}

			}

			// The objects are closed as soon as the rows are read, and the finally block closes
			// them again; the close helpers skip null and swallow any exception, so a second close
			// does no harm.
			closeRset(rs);
			closeStmt(ps);
			closeConn(conn);

			if (debug) System.out.println("OraGblCBLostTest===>    cntPerInfo_ht    \t"+cntPerInfo_ht);

			Enumeration en=cntPerInfo_ht.keys();
			double curInfoMeasure=0.0d;
			double pervInfoMeasure=0.0d;

			while(en.hasMoreElements()){
					String key=(String)en.nextElement();
					ArrayList fetch=(ArrayList)cntPerInfo_ht.get(key);
					curInfoMeasure=0.0d;
					if(fetch!=null){
						curInfoMeasure=((Double)fetch.get(0)).doubleValue();

					}
					//if previous hashtable is null or size is 0 , set measure to be first time measurements
					if((prevMeasure_ht==null) || (prevMeasure_ht.size()<=0) ){
						// The value -5 marks a baseline poll for each instance, so no delta is
						// reported until a previous reading exists.
						ArrayList measureList=new ArrayList();
			   			measureList.add(new Double(-5));
			   			addNewMeasure(key,measureList);
			   			continue;
			   		}
					pervInfoMeasure=0.0d;
					ArrayList measureList=new ArrayList();

			   		ArrayList prevFetch=(ArrayList)prevMeasure_ht.get(key);
			   		if(prevFetch!=null){
				   			pervInfoMeasure=((Double)prevFetch.get(0)).doubleValue();
				   		}

			   		double fetchRatio= 0.0d;
					// A delta is computed when the current reading is positive and the previous one
					// is not negative (0 for an instance new since the last poll); a zero current
					// reading reports 0. A drop, e.g. 40 after 49, reports -9.
					if((curInfoMeasure>0.0d) && (pervInfoMeasure>=0.0d) )
				   			fetchRatio=curInfoMeasure-pervInfoMeasure;

			   		measureList.add(new Double(fetchRatio));
			   		if (debug) System.out.println("OraGblCBLostTest===>    measureList    \t"+measureList);
			   		addNewMeasure(key,measureList);

			}

			// The baseline is replaced only after every instance has been reported. An empty
			// result stores an empty table, which turns the next poll into a baseline poll again.
			prevMeasure_ht=(Hashtable)cntPerInfo_ht.clone();

		} catch(SQLException e)  {	
				System.out.println("Could not connect to the database: "+ e.getMessage());
				
		}

		catch(Exception e){
				// Any other failure, such as a bad numeric value, is logged to the error file, and
				// the previous baseline stays in place.
				logToErrorFile("[OraGblCBLostTest] compute Measure()" ,"Exception while uploading ", e.toString() );
		}
		finally
		{
			try{
				closeRset(rs);
				closeStmt(ps);
				closeConn(conn);

			}catch(Exception e){
				e.printStackTrace();
			}

		}



	}


	 ////////////////////////
	 // Resultset Close
	 ////////////////////////
	 void	closeRset(ResultSet rs)
	 {
		try{
		if(rs!=null)
		     rs.close();
		     rs=null;
		}catch(Exception e){rs=null;}
	 }

	 ////////////////////////
	 // Statement Close
	 ////////////////////////
	 void closeStmt (Statement ps)
	 {
		try{
		if(ps!=null)
		     ps.close();
		     ps=null;
		}catch(Exception e){ps=null;}
	   }
	
	 void closeConn (Connection conn)
	 {
		try{
		if(conn!=null)
		     conn.close();
		     conn=null;
		}catch(Exception e){conn=null;}
	 }


  /**
   * Runs a single poll from the command line. Because the first poll only sets baselines, it can
   * report only -5 values.
   */
  public static void main(String[] args){
            Hashtable tmpht = new Hashtable();
            OraGblCBLostTest t=new OraGblCBLostTest(args);
            t.computeMeasures(tmpht);
        }



}
