import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Supplies detail-diagnosis rows for one database from the tables built by MsSqlMissingIdxTest.
 */
public class MsSqlMissingIdxTest_DD extends EgTest_DD {		
	
	boolean uploadStatus = false;
		
	public MsSqlMissingIdxTest_DD(String quoteStr) {
		super( quoteStr );		
	}	
   	    
    public void Missing_index_count_dd(  String entity,
    									  String targetHost,
    									  String portNo,
    									  String dbName,
    									  String instance,									
										  String reportingName, 
										  String uploadingName, 
    									  String tableName,
										  String tableName_uploading,
										  String dstr,			
										  EgTest ds ){  		
    	
    	try {
    		
    		Hashtable msSqlMissingIdxHashtableDD = null;
    					
    		MsSqlMissingIdxTest tObj = (MsSqlMissingIdxTest)ds;
    		msSqlMissingIdxHashtableDD = tObj.msSqlMissingIdxHashtableDD;
    		String regularDBName = "";
    		
    		// Names without a leading "+" leave the lookup key empty, which normally finds no
    		// rows.
    		if(uploadingName.startsWith("+")){
    			regularDBName = uploadingName.substring(1,uploadingName.length());
    		}
    		
    		// Reads only the all-changes table; the seeks and impact tables are not used here.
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
			
			// Upload is attempted even when no lines were added or the lookup threw.
			uploadStatus = uploadResults(entity,targetHost,dbName,instance,reportingName,uploadingName,tableName,tableName_uploading,dstr);			
			
			if(uploadStatus) return;
			
		}catch(Exception e){
			logToErrorFile("Error","Exception while uploading MsSqlMissingIdxTest_DD");
		}
		
    }   
}
