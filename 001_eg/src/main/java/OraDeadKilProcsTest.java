/*
 * Reports each row of v$dead_cleanup as a separate measure named from the row's type and
 * addresses. Each measure carries the cleanup state as a numeric code, the dead time in seconds
 * and the blocked count. The constructor normalises credentials and the SID. computeMeasures loads
 * version and Data Guard flags until the version detail is found, then runs only on version 12 or
 * above. It also skips a mounted standby and a multitenant non-CDB. The closeRset, closeStmt and
 * closeConn helpers release JDBC objects while swallowing errors.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public   class OraDeadKilProcsTest extends GenericTest
{
  private String username ="";
  private String password  ="";
  private String oraSid  ="";


  private boolean isOracle12c = false;
  private boolean isCDB       = false;
  private boolean isDataguardEnabled = false;
  private int   msgLogCounter =0;
  private boolean isMultitenantDb=false;
  private boolean isInitCheckNeeded =true;


public OraDeadKilProcsTest( String [] args )
{
    super( args );
    setMeasureCount( measureCount );


    // "user" is read only when "username" is absent; a value of "NULL" or "none" becomes empty
    // instead.
    username = getValueForParam("username");
	if (username ==null)
		username = getValueForParam("user");
    password = getValueForParam("password");
    oraSid         = getValueForParam("info" );
    isNewDynamicInfoTest = true;


    if(this.username == null || this.username.equalsIgnoreCase("NULL") || this.username.equalsIgnoreCase("none")){
      this.username  = "";
    }//end of if username

    if(this.password == null || this.password.equalsIgnoreCase("NULL") || this.password.equalsIgnoreCase("none")){
      this.password = "";
    }//end of if password
	
	if (oraSid==null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")){
      oraSid = "";
	}//end of if oraSid
	
	setSid(oraSid);
}  // end of constructor
public void computeMeasures( Hashtable h )
{
    // Unlike the later checks, a failed version lookup ends the call, so nothing is measured until
    // version detail is found.
    if (isInitCheckNeeded){
      isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,username,password,debug,this.reportingName) ;

      ArrayList versionDetail  = new ArrayList();
      versionDetail   = ConnectionManager.getOracleVersionDetail(this.reportingName +":" +oraSid );
      if (versionDetail !=null && versionDetail.size()>2) {
        int version = ((Integer) versionDetail.get(0)).intValue();
        if (((String) versionDetail.get(1)).equalsIgnoreCase("true"))
          isCDB = true;
        if (version >=12) {
          isOracle12c= true;
          if (((String) versionDetail.get(2)).equalsIgnoreCase("true"))
            isMultitenantDb=true;
        }
        isInitCheckNeeded = false;
      }else {
        logToErrorFile("Error  :",entity,"Failed to find the Oracle version detail for "+"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo +" SID :"+oraSid);
        return;
      }
    }




    if (isDataguardEnabled){
      Hashtable dataguard_info =new Hashtable();
      dataguard_info = ConnectionManager.getDataGuardStatus(entity,targetHost, portNo, oraSid, this.username,  this.password, debug,this.reportingName);
      if (dataguard_info == null || dataguard_info.size() ==0 )
        return;
      ArrayList dataGuardConf_list=(ArrayList) dataguard_info.get(this.reportingName +":" +oraSid );
      if (dataGuardConf_list == null ||dataGuardConf_list.size()<=0 )
        return;
      String siteType=(String)dataGuardConf_list.get(2);
      String databaseMode=(String)dataGuardConf_list.get(3);
      if (!siteType.equalsIgnoreCase("PRIMARY") && (databaseMode.equalsIgnoreCase("MOUNTED") ))
        return;
    }//end of isDataguardEnabled section




	ArrayList   measure          =   null;
    Connection  conn	         =	 null;
    Statement   stmt             =   null;
    ResultSet	rset             =  	null;
	String		oraSql 			 =	"select type, paddr, saddr, state Process_state, dead_time dead_time_secs, num_blocked from v$dead_cleanup";

	System.out.println("OraDeadKilProcsTest===>       queryStmt \t"+oraSql);

    try
    {
        // Both skip branches share one counter, so these notices are logged on calls 1, 5, 9 and
        // so on, from either branch.
        if (!isOracle12c) {
          if ( msgLogCounter > 3 ||  msgLogCounter==0 ){
            logToErrorFile("INFO :"," OraDeadKilProcsTest support from Oracle12C onwards ", "targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo +" SID :"+oraSid);
            msgLogCounter=0;
          }
          msgLogCounter++;
          return;
        }

		// Only a non-multitenant database or a CDB continues.
		if (isMultitenantDb && !isCDB ) {
          if ( msgLogCounter > 3 ||  msgLogCounter==0 ){
            logToErrorFile ("INFO", "OraDeadKilProcsTest doesnot run for PDB : ", "targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo +" SID :"+oraSid);
            msgLogCounter=0;
          }
          msgLogCounter++;
          return;
		}


		conn= ConnectionManager.getConnection( entity, targetHost,portNo,oraSid,this.username,this.password,debug );

	    // Returning here still runs finally, whose helpers ignore the null objects.
	    if (conn == null ){
			logToErrorFile("Error  :",entity,"Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo +" SID :"+oraSid);
	   
		
			return;
		}//end of conn
		
		try{
			stmt = conn.createStatement();
		}catch(Exception e){
			logToErrorFile("Error :","OraDeadKilProcsTest Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo +" SID :"+oraSid,e.toString());
			e.printStackTrace();
			// finally calls closeConn again after this return.
			this.closeConn(conn);
			return;
		}//end of catch
		
		
		rset = stmt.executeQuery(oraSql);
		
		String  type  			=	"";
		String  paddr 			=	"";
		String  saddr 			=	"";
		String  state 			=	"";
		
		double 	dead_time_secs	=	0.0;
		double 	num_blocked		=	0.0;
		
	    String oraMetricName 		= null;


		if( rset == null) {
		    System.out.println("OraDeadKilProcsTest===>      rset==null     ");
        }

        while( rset.next())
        {
			
			measure = new ArrayList();
			
			type  			=	rset.getString( 1 );
		    paddr 			=	rset.getString( 2 );
		    saddr 			=	rset.getString( 3 );
		    state 			=	rset.getString( 4 );
			// state is trimmed before any null check. A null state throws NullPointerException,
			// which the generic catch logs; the remaining rows are skipped, and measures already
			// added stay.
			state			=	state.trim();
		    dead_time_secs	=	rset.getDouble( 5 );
		    num_blocked		=	rset.getDouble( 6 );

					
			
			// Rows with a blank type are skipped. Blank addresses become "NULL", so the name
			// always has three parts: type T, paddr P and blank saddr give "T_P_NULL".
			if(type  ==	null	||  type.trim().length() 	==	0)
				continue;
			
			if( paddr  ==null	||  paddr.trim().length()  	==0)
				paddr =  "NULL";

			if(saddr  ==null		||  saddr.trim( ).length() 	==0)
				saddr =  "NULL";				
			
			oraMetricName		=	type+"_"+paddr+"_"+saddr;
			
			// The comparison is case-insensitive after the trim: codes 1 to 5 follow the listed
			// states in order, and any other text maps to -5.0.
			if( state.equalsIgnoreCase("UNSAFE TO ATTEMPT") )
				measure.add(new Double(1.0));
			else if( state.equalsIgnoreCase("CLEANUP PENDING") )
				measure.add(new Double(2.0));			
			else if( state.equalsIgnoreCase("RESOURCES FREED") )
				measure.add(new Double(3.0));			
			else if( state.equalsIgnoreCase("RESOURCES FREED - PENDING ACK") )
				measure.add(new Double(4.0));
			else if( state.equalsIgnoreCase("PARTIAL CLEANUP") )
				measure.add(new Double(5.0));
			else
				measure.add(new Double(-5.0));
			

			// The measure order is state code, dead time in seconds, then blocked count.
			measure.add(new Double(dead_time_secs));
			measure.add(new Double(num_blocked));
		
			addNewMeasure(oraMetricName, measure);
			
			
		}//end of while( rset.next())
		
		// The helpers run again in finally; closing an already closed JDBC object has no effect.
		closeRset(rset);
		closeStmt(stmt);
		this.closeConn(conn);
		
    }catch(SQLException e)
	{
		// Every SQLException, including a failed query, is logged with this connection message.
		logToErrorFile("Error  :",entity+" "+"ComputeMeasures() Could not connect to the database targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo +" SID :"+oraSid,e.toString());
	
			
		System.out.println( "OraDeadKilProcsTest==>  Could not connect to the database: "+e.getMessage());
		
	}catch(Exception e)
	{
		e.printStackTrace();
		logToErrorFile("Error  :",entity+" "+"ComputeMeasures() exception while uploading targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo +" SID :"+oraSid,e.toString());
	
	}finally
	{
		try
		{
			closeRset(rset);
			closeStmt(stmt);
			this.closeConn(conn);
		}catch(Exception e){
		    e.printStackTrace( );
		}
	}//end of finally	
	
	
} // end of computeMeasures

/**
 * Close errors are swallowed; setting the parameter to null changes only the local copy.
 */
void closeRset( ResultSet rset){
  try{
    if (rset!=null)   rset.close();
  }catch (Exception exRset){
    rset = null;
  }
}//end of closeRset ;

void closeStmt( Statement stmt){
  try{
    if (stmt!=null)   stmt.close();
  }catch (Exception exStmt){
    stmt = null;
  }
}//end of closeStmt ;

void closeConn( Connection conn){
    try{
      if (conn!=null)   conn.close();
    }catch (Exception e){
      conn = null;
    }
}//end of closeConn ;



public static void main( String [] args )
{
	// Runs one measurement from the command-line arguments; computeMeasures does not read the
	// Hashtable.
	OraDeadKilProcsTest ins = new OraDeadKilProcsTest( args );
    ins.computeMeasures( new Hashtable() );
}  // end of main

} // end of class
