/*
 * Produces the detail lines for one database's measure. It strips the leading '+' from info to get
 * the database name, reads the rows that MsSqlDBStatusTest stored under that name, adds each one
 * as a line, and then uploads the results.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class MsSqlDBStatusTest_DD  extends EgTest_DD{
 boolean uploadStatus = false;
  public MsSqlDBStatusTest_DD(String testName){
   super(testName);
  }

     public void Status_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
	  try{
		 Hashtable sqlDbStatusTableDD = ((MsSqlDBStatusTest)test).sqlDbStatusTableDD;
     	 String dbname="";
     	 // the database name arrives prefixed with '+'
     	 if(info.startsWith("+"))
     	 dbname= info.substring(1,info.length());
     	 ArrayList ddInfo = (ArrayList)sqlDbStatusTableDD.get(dbname);
         // With no rows this returns before the upload step, so nothing is uploaded for that
         // database.
         if(ddInfo==null || ddInfo.size()<1)
        	 return;
         for(int i=0;i< ddInfo.size();i++){
    		 	 	addLine((String)ddInfo.get(i));
     	 	 	}
	  }catch(Exception e){
		  System.out.println("Exception in MsSqlDBStatusTest_DD.Status_dd():"+e.toString());
		  e.printStackTrace();
	  }
	  // This still runs when the lookup block threw, because that exception is caught and printed;
	  // an upload exception is logged.
	  try{
		  uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,msmtHost, msmtTime, state);
		  if(!uploadStatus)
			  return;
	  }
	  catch(Exception e){
		  this.logToErrorFile("Error","Exception while uploading");
	  }

     	}

 }
