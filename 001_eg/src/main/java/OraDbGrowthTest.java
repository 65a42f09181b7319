/*
 * Collects Oracle datafile space figures for one database on each computeMeasures call and adds
 * them as a single five-value measure. The constructor normalises the connection parameters. Each
 * call first loads the Data Guard and version flags, retrying until the version detail is found.
 * It then skips a mounted standby and a container database, and picks a service or plain
 * connection. Finally it sums the rows of one query over dba_data_files left-joined to per-file
 * free space. The init flags and the log counter persist between calls on the same instance.
 */
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public  class OraDbGrowthTest extends GenericTest 
{
  public String user;
  public String passwd;
  public String oraSid;
  public String viewName;
  /**
   * Five values per measure, in the order computeMeasures adds them: total GB, used GB, free GB,
   * used percent, free percent.
   */
  private static final int i_measureCount = 5;

  /**
   * Bytes per gigabyte, 1024*1024*1024 = 1073741824; every byte sum is divided by it.
   */
  private static double gbConvertor= 1024*1024*1024;
  /**
   * When true, a file's capacity is its autoextend maximum; when false, it is its allocated bytes.
   * The constructor always overwrites the initial value.
   */
  private boolean useMaxSize = true; 

  private boolean isOracle12c = false ;
  private boolean isCDB = false;
  private int   msgLogCounter =0  ;
  private boolean isMultitenantDb=false; 
  private boolean isDataguardEnabled = false  ;
  /**
   * Stays true until version detail is found, so a failed lookup is retried on the next call
   * instead of being remembered.
   */
  private boolean isInitCheckNeeded =true;

  public OraDbGrowthTest(String[] args)
  {
    super(args);
    setMeasureCount(this.i_measureCount);
    user            = getValueForParam( "user" );
    passwd          = getValueForParam( "password" );
    oraSid          = getValueForParam( "info" );
    String str      = getValueForParam( "use_max_size" );
    isNewDynamicInfoTest = true;
    viewName        = getValueForParam( "alternate_view" );

    // A missing parameter, or "NULL" or "none" in any case, becomes the empty string; password and
    // SID are handled the same way.
    if(user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none")){
      user  = "";
    }//end of if user

    if(passwd == null || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none")){
      passwd = "";
    }//end of if passwd
	
	if (oraSid==null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")){
      oraSid = "";
	}
	setSid(oraSid);
    // Only "true" or "yes", trimmed and in any case, enable it; a missing or other value disables
    // it.
    if( str != null && 
        ( str.trim().equalsIgnoreCase("true") || 
          str.trim().equalsIgnoreCase("yes")) )
    {
      this.useMaxSize = true;
    }
    else
    {
      this.useMaxSize  = false;
    }
  }

  public void computeMeasures( Hashtable h )
  {



    if (isInitCheckNeeded){ 

      isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, user, passwd, debug,this.reportingName) ;

      ArrayList versionDetail  = new ArrayList();
      versionDetail   = ConnectionManager.getOracleVersionDetail(this.reportingName +":" +oraSid );
      // Needs at least three entries: index 0 is the Integer major version, index 1 is "true" for
      // a CDB and index 2 is "true" for multitenant. Index 2 is read only when the version is 12
      // or above.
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
        // The call carries on with the flags at their defaults, so the query runs as for a
        // non-multitenant database.
        logToErrorFile("Error  :",entity,"Failed to find the Oracle version detail for "+"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo +" SID :"+oraSid);
      }
    }

    // if running in dataguard mode returns if on standby is in mount state  
    if (isDataguardEnabled){ 
      Hashtable dataguard_info =new Hashtable();
      dataguard_info = ConnectionManager.getDataGuardStatus(entity,targetHost, portNo, oraSid, user,  passwd, debug,this.reportingName); 
      if (dataguard_info == null || dataguard_info.size() ==0 )
        return;
      ArrayList dataGuardConf_list=(ArrayList) dataguard_info.get(this.reportingName +":" +oraSid ); 
      if (dataGuardConf_list == null ||dataGuardConf_list.size()<=0 ) 
        return;
      String siteType=(String)dataGuardConf_list.get(2);
      String databaseMode=(String)dataGuardConf_list.get(3);
      // Only a non-primary site in MOUNTED mode is skipped; a primary, or a standby in another
      // mode, is measured.
      if (!siteType.equalsIgnoreCase("PRIMARY") && (databaseMode.equalsIgnoreCase("MOUNTED") ))
        return;
    }//end of isDataguardEnabled section  


    ArrayList  measure = new ArrayList();

    Connection conn	   = null;
    Statement stmt     = null;
    ResultSet rset     = null;
    double totalSize     = 0.0;
    double maxSize       = 0.0;
    double allocatedSize = 0.0;
    double usedSize      = 0.0;
    double freeSize      = 0.0;

    double dValue        = 0.0;

    String  securityExceptionMsg ="";

    double nowTime	     =  0.0 ;

    try{

      String queryStatement = "";
      if(viewName == null || viewName.equals("") || viewName.equalsIgnoreCase("NULL") ||  viewName.equalsIgnoreCase("none"))
      {
        // decode makes a file with maxbytes 0 report its allocated bytes as its total. The left
        // join keeps files with no free extents; their NULL free_size is read by getDouble as 0.
        queryStatement =  "select a.FILE_ID,decode(a.maxbytes,0,a.bytes,a.maxbytes) total_size,"+
                          "a.bytes allocated_size,b.free_space free_size from dba_data_files a "+
                          "left join (select file_id,sum(bytes) as free_space from DBA_FREE_SPACE "+
                          "group by file_id) b on a.file_id = b.file_id";
      }//end of queryStatement
      else
      {
        // Alternate view names are accepted only as dotted identifiers before being spliced into
        // the SQL. The thrown exception reaches the outer catch and is logged, and no connection
        // is opened.
        if (!isQualifiedSqlName(viewName))
        {
          throw new SQLException("Invalid alternate_view name: " + viewName);
        }
        queryStatement =  "select a.FILE_ID,decode(a.maxbytes,0,a.bytes,a.maxbytes) total_size,"+
                        "a.bytes allocated_size,b.free_space free_size from dba_data_files a "+
                        "left join (select file_id,sum(bytes) as free_space from " +
                        viewName.trim() +" group by file_id) b on a.file_id = b.file_id";
      }//end of else


    if (isMultitenantDb){
      if (isCDB) { 
        // Logs on calls 1, 5, 9 and so on: the counter runs 1 to 4, and at 4 it is reset to 0 and
        // then raised to 1.
        if ( msgLogCounter > 3 ||  msgLogCounter==0 ){
          logToErrorFile ("INFO", "OraDbGrowthTest doesnot run for CDB : ", "targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo +" SID :"+oraSid);
          msgLogCounter=0;
        }
        msgLogCounter++;
        return;
	  } else { 
      // A multitenant non-CDB uses the service connection; a non-multitenant database uses
      // getConnection.
      conn   = ConnectionManager.getOraServiceConn ( entity, targetHost,portNo,oraSid,user,passwd, debug );
	  }
    } else { 
      conn   =  ConnectionManager.getConnection ( entity, targetHost,portNo,oraSid,user,passwd, debug );
    }

    // A null connection is only logged; no measure is added and the finally block has nothing to
    // close.
    if( conn == null )
    {
      System.out.println( entity + " connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo +" SID :"+oraSid) ;
      logToErrorFile("Error  :",entity,"Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo +" SID :"+oraSid);
    }else if(conn != null)
    {

      try{
        stmt    =  conn.createStatement();
      }catch(Exception e){
		logToErrorFile("Error :","OraDbGrowthTest Failed to Create Statement reportingName :"+reportingName+" Port :"+portNo +" SID :"+oraSid,e.toString());
        e.printStackTrace();
        try{
          if (conn != null) conn.close();
        }catch(Exception e1){
        }
        return;
      }//end of catch

      rset    =  stmt.executeQuery( queryStatement );

      while( rset.next()) {

        double fileID          =  rset.getDouble( 1 ); 
        double totalSize_file  =  rset.getDouble( 2 ); 
        double allocatedSize_file =  rset.getDouble( 3 );
        double freeSize_file      =  rset.getDouble( 4 );
        double maxSize_file=0.0; 
		
        // A zero total falls back to the allocated bytes.
        if ( totalSize_file ==0 ) 
          maxSize_file=allocatedSize_file; 
        else
          maxSize_file=totalSize_file; 
        
          // Despite its name, usedSize collects free space here. Example: max 10 GB, allocated 4
          // GB, free 1 GB adds 10 to the total and 6 + 1 = 7 to usedSize. With useMaxSize off, it
          // adds 4 and 1.
          if( useMaxSize ) {
            // unallocated growth room counts as free space
            totalSize     += maxSize_file;
            usedSize += (maxSize_file  - allocatedSize_file) + freeSize_file;
          } else {
            totalSize     += allocatedSize_file;
            usedSize += freeSize_file;		  
          }//end of else
        }//end of while( rset.next())

        // totalSize is still in bytes here; usedSizeKB and allocatedSizeGB both end up as total
        // GB, and usedSize becomes free GB.
        allocatedSize = totalSize / gbConvertor; 
        double usedSizeKB =totalSize / gbConvertor;
        usedSize = usedSize / gbConvertor;
        double allocatedSizeGB =allocatedSize;
        measure.add(new Double(usedSizeKB));
        // Total minus free gives the used GB; from the example, 10 - 7 = 3, then free 7 is added.
        measure.add( new Double(allocatedSizeGB-usedSize));
        measure.add(new Double(usedSize));
     
        // Used share of capacity, rounded half-even to two decimals: 3/10 gives 30.0. With no
        // rows, 0/0 is NaN, new BigDecimal throws NumberFormatException, and no measure is added.
        double pUsed=(( (allocatedSizeGB-usedSize)/(allocatedSizeGB))*100);
        BigDecimal bd = new BigDecimal(pUsed);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_EVEN);
        pUsed = bd.doubleValue();
        measure.add(new Double(pUsed));
       
        // Free share of capacity: 7/10 gives 70.0.
        pUsed=((usedSize/(allocatedSizeGB))*100);
        bd = new BigDecimal(pUsed);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_EVEN);
        pUsed = bd.doubleValue();
        measure.add(new Double(pUsed));

        addNewMeasure(measure);

        // These are closed again in finally; closing an already closed JDBC object has no effect.
        rset.close();
        stmt.close();



      }//end of else if(conn != null)
    }catch(Exception e){
	  // Catches SQL errors, an invalid view name and the NaN rounding failure alike; no measure
	  // has been added on any of these paths.
	  logToErrorFile("Error :","OraDbGrowthTest Failed to computeMeasures() targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo +" SID :"+oraSid,e.toString());
      System.out.println("Exception Occured in OraDbGrowthTest.computeMeasures():"+e.toString());
      if(rset != null){
        try{
          rset.close();
        }catch(Exception e1){
        }
      }//end of if rset

      if(stmt != null){
        try{
          stmt.close();
        }catch(Exception e1){
        }
      }//end of if stmt
    }finally{
      try{
        if(rset != null){
          try{
            rset.close();
          }catch(Exception e){
          }
        }//end of if rset

        if(stmt != null){
          try{
            stmt.close();
          }catch(Exception e){
          }
        }//end of if stmt

        // The connection is closed only here, which covers every path after it was opened.
        if (conn != null) conn.close();
      }catch(Exception e){
        System.out.println("Exception Occured in OraDbGrowthTest.computeMeasures() in finllay block:"+e.toString());
      }//end of finally try catch
    }//end of finally

  }//end of computeMeasures

  /**
   * True only for one or more dot-separated parts. Each part is either a letter followed by
   * letters, digits, _, $ or #, or non-empty double-quoted text with no quote inside.
   * SYS.DBA_FREE_SPACE passes, x;y fails and null gives false. Surrounding spaces are allowed
   * because the name is trimmed, as it is when used.
   */
  private static boolean isQualifiedSqlName(String name)
  {
    String part = "(?:[A-Za-z][A-Za-z0-9_$#]*|\"[^\"]+\")";
    return name != null && name.trim().matches(part + "(?:\\." + part + ")*");
  }

}//end of class
