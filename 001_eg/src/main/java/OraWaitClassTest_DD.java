/*
 * Writes the session detail lines that OraWaitClassTest collected for one wait class, then uploads
 * them.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraWaitClassTest_DD extends EgTest_DD{

  boolean uploadStatus = false;

  public OraWaitClassTest_DD(String s){
    super(s);
	System.out.println("OraWaitClassTest_DD started");
  }

  public void Number_of_active_session_dd(String methodName,String measureName,String targetHost,
                              	String reportingName,String portNo,String siteName,
                                String info,String msmtHost,String msmtTime,String state,
                                EgTest test){
	try{
		Hashtable result = ((OraWaitClassTest)test).ddHashtable;
		System.out.println("OraWaitClassTest_DD info:"+info);
		// The wait class key is the text after the first '+' in info, or all of info if there is
		// none; for example "db+User I/O" gives "User I/O".
		String cmpName = new String(info);
		int index = cmpName.indexOf("+");
		if(index>-1){
			cmpName = info.substring(index+1);
		}
		ArrayList rs = (ArrayList)result.get(cmpName);
		// A class with no detail lines returns before the upload, while an exception here is only
		// printed and the upload still runs.
		if(rs==null || rs.size()<1) return;
    	for(int i=0;i<rs.size();i++){
		  	addLine((String)rs.get(i));
		}//for
	}catch(Exception e){		
		System.out.println("Exception in OraWaitClassTest_DD.Table_count_dd():"+e.toString());
		e.printStackTrace();
	}
		
  	try{
		uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
   		if(uploadStatus){
		}
	}catch(Exception e){
		logToErrorFile("Error","Exception while uploading OraWaitClassTest_DD");
   	}


  }

}
