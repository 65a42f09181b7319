/*
 * Reports space measures for each Oracle tablespace whose name starts with UNDO, over a cluster
 * connection. The constructor normalizes the connection settings. computeMeasures runs one query,
 * uses getDoubleValue to turn each row's allocated, free and expired sizes into four numbers, and
 * passes them to addNewMeasure keyed by tablespace name. The close helpers release the JDBC
 * objects both at the end of the try and again in finally.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraRacUnUsaTest extends GenericTest {
    
	//Contains value of all oracle connection properties
        private String oraSid = "";
        private String userName = "";
        private String userPasswd = "";
        private boolean service = true;
	    private String serviceName = "";		
        ArrayList measureList = null;
        Hashtable measureHash = null;

    //Takes parameter array string as an argument 
    //and does the neccessary initialization
    public OraRacUnUsaTest(String[] args) {
        super(args);
        // Four measures per tablespace, in this order: allocated size, active size, free plus
        // expired size, and active size as a percentage of allocated size.
        setMeasureCount(4); 
        isNewDynamicInfoTest = true;
        oraSid = getValueForParam("orasid");
	    userName = getValueForParam("username");
      	if(userName == null)
           userName = getValueForParam("user");
      	userPasswd = getValueForParam("password");
      	serviceName = getValueForParam("servicename");
		if(oraSid == null)
			oraSid = getValueForParam("sid");
		
       // Missing, empty, or NULL/none values in any case become blank; a blank service name clears
       // the service flag for the connection call.
       if(userName == null || userName.equalsIgnoreCase("NULL") || 
          userName.equalsIgnoreCase("none") || 
          userName.length() == 0)
          userName = "";

       if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || 
          oraSid.equalsIgnoreCase("none") || 
          oraSid.length() == 0)
          oraSid = "";

       if(userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || 
          userPasswd.equalsIgnoreCase("none") || 
          userPasswd.length() == 0)
          userPasswd = "";

       if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || 
          serviceName.equalsIgnoreCase("none") || 
          serviceName.length() == 0)
          service = false; 
		 
		 
		 
		needAgentlessDD=true;
		
    }//end

    //Collects undo tablespace usage measures
    public void computeMeasures(Hashtable params) {

			// Only tablespaces named like UNDO% are included. Their join with expired
			// extents is an outer join, so a tablespace with no expired extents has a null
			// EXP_GB, read as zero. Column 3 is EXP_GB, the expired size, despite the variable
			// name used for it below.
			String queryStr = "SELECT /*+ FIRST_ROWS */ AA.TABLESPACE_NAME, ALLOCATED_GB TOT_GB,EXP_GB,FREE_GB FROM "+
							 "(SELECT /*+ USE_NL(B) */ A.TABLESPACE_NAME,SUM(A.BYTES)/(1024*1024*1024) AS ALLOCATED_GB,"+ 
							 "NVL(SUM(SZ_GB), 0) AS FREE_GB,ROUND(NVL(( 1. - SUM(SZ_GB)/(SUM(A.BYTES)/(1024.*1024.*1024.)) ) * 100, 100), 0) AS USAGE "+
							 "FROM   DBA_DATA_FILES A,(SELECT  FILE_ID , SUM(BYTES)/(1024.*1024.*1024.) AS SZ_GB FROM   DBA_FREE_SPACE s,dba_tablespaces t where "+
							 "t.contents='UNDO' and s.tablespace_name=t.tablespace_name GROUP BY FILE_ID  ) B "+
							 "WHERE A.FILE_ID = B.FILE_ID (+) and  tablespace_name like 'UNDO%' GROUP BY A.TABLESPACE_NAME) AA,"+
							 "(select * from (SELECT tablespace_name,ROUND((sum(bytes))/1024/1024/1024, 0) EXP_GB  from  dba_undo_extents "+
							 "where   status = 'EXPIRED' group by tablespace_name)) BB "+
							 "WHERE AA.TABLESPACE_NAME = BB.TABLESPACE_NAME (+) ORDER BY 1";

            Connection dbCon = null;

            Statement stmt = null;
            ResultSet rs = null;

            System.out.println("OraRacUnUsaTest.............."+ queryStr);
        
        try {
                
            //Get a connection to the cluster database
			dbCon = ConnectionManager.getOraClstrConn(entity, targetHost, portNo,
							                          oraSid, service, serviceName, userName, 
														  userPasswd,debug);
							   
       // A failed connection is logged with its target details and ends the run with no measures;
       // finally still runs.
       if ( dbCon == null)
       {   
            logToErrorFile("Error  :", entity, "Connection is null for targetHost:" + targetHost+ " reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
			System.out.println("OraRacUnUsaTest  Connection is null for : " + targetHost);
                return;
       }
                //Create Statement
			try 
			{
                // A statement failure closes the connection here before returning; finally then
                // closes it again, which JDBC treats as a no-op.
                stmt = dbCon.createStatement();
            }		 
           catch ( Exception e)
           {
                logToErrorFile("Error :", entity + " Failed to Create Statement targetHost:" + targetHost+ " reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName, e.toString());
                e.printStackTrace();
				closeConn(dbCon);
				return;
           }
                //Query database
			
			rs = stmt.executeQuery(queryStr);
			//Populate measure-array
			int msCount=0;
			String tbsName="";
			String usedSpace = "";
			String percentageUsedSpace ="";
			// These start at -5 and are not reset per row. When used space does not exceed free
			// space, actBlks is set to 0.
			double actBlks = -5;
			double fSpace = -5;
			double totUsedSpace = -5;
			double totFreeSpace = -5;
            double usedPercentage = -5;
            while (rs.next()) {
                 	    // A fresh list for each row, so each tablespace gets its own four values.
                 	    measureList =new ArrayList();
                 	    tbsName = rs.getString(1);
                 	    usedSpace = rs.getString(2);
                	    percentageUsedSpace = rs.getString(3);
                	    String freeSpace = rs.getString(4);
             		if ((tbsName != null ) && (tbsName.length()>0)) 
                    {
                    	tbsName = tbsName.trim();
                    }                
            	   // Example: allocated 10, free 3 and expired 2 give fSpace 5, actBlks 5 and 50
            	   // percent; allocated 4 with the same free and expired gives fSpace 5, actBlks 0
            	   // and 0 percent.
            	   totUsedSpace = getDoubleValue(usedSpace);
            	   double expSpace = getDoubleValue(percentageUsedSpace);
            	   //Free space plus expired undo space
            	   fSpace= getDoubleValue(freeSpace) + expSpace;
                   if ( totUsedSpace > fSpace )
                   {
                   	actBlks = totUsedSpace - fSpace;
                   }              
                   else
                   {
                   	actBlks = 0;
                   }
                    
                   // With zero allocated size the percentage is not recomputed, so it keeps the
                   // previous row's value, or -5 on the first row.
                   if (totUsedSpace > 0) 
                   {
                     usedPercentage = actBlks/totUsedSpace * 100;
                   }
                   
				 measureList.add(new Double(totUsedSpace));
                measureList.add(new Double(actBlks));
                measureList.add(new Double(fSpace));
                measureList.add(new Double(usedPercentage));
                System.out.println ("[OraRacUnUsaTest]:====>Info:==" + tbsName);
                System.out.println ("[OraRacUnUsaTest]:====>maxQryLen:==" + totUsedSpace);
                System.out.println ("[OraRacUnUsaTest]:====>actBlks:==" + actBlks);
                System.out.println ("[OraRacUnUsaTest]:====>unExpBlks:==" + fSpace);
                System.out.println ("[OraRacUnUsaTest]:====>expBlks:==" + usedPercentage);
                System.out.println("[OraRacUnUsaTest]:====>measureList:==" + measureList);
				// Keyed by the trimmed tablespace name, with values in the order set in the
				// constructor.
				addNewMeasure(tbsName, measureList);

            }//end of while
            // Closed in the try as well as in finally; the second close is a no-op for closed JDBC
            // objects.
            closeRset(rs);
            closeStmt(stmt);
            closeConn(dbCon);
          
        } //end of try
        catch (Exception e) {
	        // Any query or read failure is printed, and the loop stops at the failing row.
	        e.printStackTrace();

        }
        finally 
		{
            try 
			{
            		closeRset(rs);
			closeStmt(stmt);
                	closeConn(dbCon);
            } catch (Exception ex) 
			{
			 System.out.println("Could not connect to the database(2): "
				+ ex.getMessage());
            }
        }

        return;

    }// end of computeMeasures

		/**
		 * Null, empty, none in any case, or text that does not parse all yield 0; otherwise the
		 * text is parsed, e.g. 2.5 gives 2.5.
		 */
		private double getDoubleValue(String p_Value)
	{
		double rtnVal;
		try
		{
			if ( (p_Value == null) ||
				  (p_Value.length() == 0) ||
					(p_Value.equalsIgnoreCase("none")))
			{
				rtnVal = 0;
			}
			else
			{
				rtnVal = Double.parseDouble(p_Value); 
			}
		}
		catch(Exception e)
		{
			rtnVal = 0;
		}
		return (rtnVal);

	}//end of getDoubleValue

		/**
		 * Closes a possibly null result set and ignores close errors, so the cleanup calls in
		 * finally cannot throw from here.
		 */
		void closeRset(ResultSet p_Rs)
	{
			
	  	 try 			 
	   	{
	   		if( p_Rs != null)
	   		{
	  			p_Rs.close();
	   		}
        p_Rs = null;
      } 
   	catch (Exception ex)
      {
         p_Rs = null;
      }
			
	 }

		/**
		 * Same pattern as closeRset, for a statement.
		 */
		void closeStmt(Statement p_St)
	{
	  	 try 
	   	{
			if(p_St != null)
	   	{
	   	   p_St.close();
        }  	 
        p_St = null;
		}
       catch (Exception ex)
      {
         p_St = null;
      }
	}

		/**
		 * Same pattern, for the connection.
		 */
		void closeConn(Connection p_Conn)
	{
	  	 try 
	   	{
			if(p_Conn != null)
	   	{
	   	   p_Conn.close();
        }  	 
        p_Conn = null;
		}
       catch (Exception ex)
      {
         p_Conn = null;
      }
	}

    //Runs the test once from the command line
    public static void main (String[] args) {
        // Runs one collection; computeMeasures does not read the empty parameter table.
        new OraRacUnUsaTest(args).computeMeasures(new Hashtable());
    }
}
