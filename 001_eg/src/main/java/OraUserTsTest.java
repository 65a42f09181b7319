/*
 * Counts database accounts other than SYS, SYSTEM, OUTLN and MGMT_VIEW whose default or temporary
 * tablespace is SYSTEM, and reports that count as one measure. The constructor parses command-line
 * flags into the connection fields and builds the query. executeTest then connects through
 * ConnectionManager, runs the query and stores the result under a site and SID index before
 * pushing the result sets. OraUserTsTest_DD reads oraSid, userName and userPasswd from an instance
 * of this class, so the constructor must have set them.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class OraUserTsTest extends EgTest{

  public String oraSid;
  public String userName;
  public String userPasswd;

  private String queryStmt;
  private int numOraUsrIndex=0;
  private String index;
  private double defValue=-1;

  public static void main(String  args[]){
		OraUserTsTest test = new OraUserTsTest(args);
		test.executeTest();
  }


  public OraUserTsTest(String args[]){
	  super(args);
	  numOutputFields = 1;
    // args[0] must be -host and args[1] its value; anything else prints usage and ends the JVM
    // with status -1.
    if(args.length <2 || !args[0].equalsIgnoreCase("-host")){
      System.err.println("Usage: OraUserTsTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
      System.exit(-1);
    }
    targetHost = new String(args[1]);
    // 1521 is kept unless a -port flag follows.
    portNo = new String("1521");
    /*Accept the parameters */
    int i;
    if(args.length >2){
      // Flags after the host are read as flag and value pairs, and unknown tokens are skipped. A
      // flag with no value prints usage and returns from the constructor, so later fields and
      // queryStmt stay unset.
      for(i=2;i<args.length;i++){
        if(args[i].equalsIgnoreCase("-port")){
            i++;
            if(i>=args.length){
			        System.err.println("Usage: OraUserTsTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
			        return;
			      }
            portNo = new String(args[i]);
        }else if(args[i].equalsIgnoreCase("-sid") || args[i].equalsIgnoreCase("-info")){
            i++;
            if(i>=args.length){
              System.err.println("Usage: OraUserTsTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
              return;
            }
            oraSid = new String(args[i]);
            sid = oraSid;
        }else if(args[i].equalsIgnoreCase("-user")){
            i++;
            if(i>=args.length){
              System.err.println("Usage: OraUserTsTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
              return;
            }
            userName = new String(args[i]);
        }else if(args[i].equalsIgnoreCase("-password")){
            i++;
            if(i>=args.length){
              System.err.println("Usage: OraUserTsTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
              return;
            }
            userPasswd = new String(args[i]);
        }
      }//for
    }//if(args)

    if(isPassive)
      defValue = -5;
    queryStmt = new String("SELECT COUNT(*) FROM DBA_USERS WHERE " +
                "USERNAME NOT IN ('SYS','SYSTEM','OUTLN','MGMT_VIEW') AND " +
                "(DEFAULT_TABLESPACE='SYSTEM' OR TEMPORARY_TABLESPACE='SYSTEM')");

  }//OraUserTsTest()

	public boolean executeTest(){
   Connection con=null;
   Statement stmt=null;
   initTest();
   ResultSet rs=null;
   try{
     con = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,userName,userPasswd,debug);
     // With no connection, a passive test still pushes its result sets and reports success, while
     // an active one just fails.
     if(con == null){
   	   if(isPassive){
         updateAllResultSets();
     	   return true;
   	   }
   	   else
       	 return false;
     }

     stmt = con.createStatement();
     rs = stmt.executeQuery(queryStmt);
     double value;
     // COUNT(*) yields one row, so the value is stored once, at measure position 0, under an index
     // made of site, separator and SID.
     while(rs.next()){
 		 	value = rs.getDouble(1);
 		  index = new String(siteName+siteAndInfoSeparator+oraSid+EgConfigInfo.infoFieldSeparator);
 			addValueToResultSet(index,numOraUsrIndex,value);
 		}//while
 		rs.close();
 		stmt.close();
 		con.close();
     updateAllResultSets(true);
     return true;
   }
   catch(Exception e){
     e.printStackTrace();
     try{
       con.close(); con=null;
     }catch(Exception ne){}
     updateAllResultSets();
     errorMsg = new String("Exception while executing OrauserTsTest for target: "+targetHost);
     return false;
   }
   finally{
     try{
       if(con != null)
         con.close();
	   }catch(Exception e){}
   }
 }

}//OraUserTsTest Class
