/*
 * Supplies the detail lines for one database to the upload. It takes the database name from info,
 * copies that database's lines from the test's all-index table with addLine, and then uploads
 * them.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class MsSqlMissingIdxTest_DD extends EgTest_DD {		
	
	boolean uploadStatus = false;
		
	public MsSqlMissingIdxTest_DD(String testName) {
		super( testName );		
	}	
   	    
    /**
     * info must start with +, and the rest is the database name; without the +, the name stays
     * empty and usually nothing is found. An empty or absent list returns before uploading, while
     * an exception during copying still goes on to the upload.
     */
    public void Missing_index_count_dd(  String methodName,
    									  String measureName,
    									  String targetHost,
    									  String reportingName,
    									  String portNo,									
										  String siteName, 
										  String info, 
    									  String msmtHost,
										  String msmtTime,
										  String state,			
										  EgTest ds ){  		
    	
    	try {
    		
    		Hashtable msSqlMissingIdxHashtableDD = null;
    					
    		MsSqlMissingIdxTest tObj = (MsSqlMissingIdxTest)ds;
    		msSqlMissingIdxHashtableDD = tObj.msSqlMissingIdxHashtableDD;
    		String regularDBName = "";
    		
    		if(info.startsWith("+")){
    			regularDBName = info.substring(1,info.length());
    		}
    		
    		ArrayList arr = (ArrayList)msSqlMissingIdxHashtableDD.get(regularDBName);
    		
    		if(arr == null || arr.size() <1){
    			return;
    		}
    		else{
    			for(int i = 0;i<arr.size();i++){
    				addLine((String)arr.get(i));
    			}
    		}    		
    		
    	}catch(Exception e){	        	                               	
	           System.out.println("Exception in MsSqlMissingIdxTest_DD.Table_count_dd():"+e.toString());
	           e.printStackTrace();
    	}		
		
		try{
			
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);			
			
			if(uploadStatus) return;
			
		}catch(Exception e){
			logToErrorFile("Error","Exception while uploading MsSqlMissingIdxTest_DD");
		}
		
    }   
}
