/*
 * Both methods follow the same path: cast the passed test to OraIndexFragTest, reduce info to its
 * lookup key, and fetch that key's row list from the test's high or very high hashtable. Each
 * non-null row is added as a line, and the results are uploaded with the original info. A missing
 * table or key returns without uploading, and any exception, including a failed cast, is logged
 * rather than thrown.
 */
import java.util.ArrayList;
import java.util.Hashtable;

  /**
   * Uploads the detailed diagnosis rows that OraIndexFragTest stored for the descriptor named in
   * info.
   */
  public class OraIndexFragTest_DD extends EgTest_DD { 
		
		boolean uploadStatus = false;
		private OraIndexFragTest frag = null;
			
		public OraIndexFragTest_DD(String testName)
		{
			super(testName);
		}
		
		public void 	High_fragmentation_dd (String methodName,String measureName,
  			String targetHost, String reportingName, String portNo, String siteName,String info,
  			String msmtHost, String msmtTime, String state, 
			EgTest egTest) 
 		{
    		try {
    			// Rows exist only once the test's computeMeasures run has reached the point where
    			// the tables are rebuilt.
    			frag = (OraIndexFragTest)egTest;
				String key  = new String(info);	

				// info may carry a prefix followed by "+". Only the part after "+" matches the
				// descriptor key, so "x+HR1" looks up HR1.
				int addPos=key.indexOf("+");
				if(addPos>-1){	
					key=info.substring(addPos+1);
				}

				Hashtable dataDictHash = frag.highFragDDHash;
				if(dataDictHash == null)
				{
					return;
				} 
				
				ArrayList dataDict = (ArrayList)dataDictHash.get(key);
			
				if(dataDict == null)
					return;
	
				for(int i=0;i<dataDict.size();i++){
					
					String addLine = (String)dataDict.get(i);

					System.out.println("[OraIndexFragTest_DD].High_frag_dd() addLine value ==> "+addLine);
					
					if(addLine!=null)
						this.addLine(addLine);
					
				}// for ends
	
    			// The upload receives the full info string, not the stripped key, and its boolean
    			// result does not change what the method does.
    			uploadStatus = this.uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);	
    			if(uploadStatus)
    				return;
    			else
    				return;
	      			
    		}catch (Exception e) {
    			logToErrorFile("[OraIndexFragTest_DD].High_frag_dd()","Exception while uploading "+e.toString());
    		}   
	  		
		}

  		public void 	Very_high_fragmentation_dd (String methodName,String measureName,
  			String targetHost, String reportingName, String portNo, String siteName,String info,
  			String msmtHost, String msmtTime, String state, 
			EgTest egTest)
  		{ 
    		try {
    			frag = (OraIndexFragTest)egTest;
				String key  = new String(info);
	
				// Uses the same key rule as the high method: the text after the first "+" is the
				// descriptor.
				int addPos=key.indexOf("+");
				if(addPos>-1){	
					key=info.substring(addPos+1);
				}

				// Holds the rows above the very high limit, stored under the same descriptor keys.
				Hashtable dataDictHash = frag.veryHighFragDDHash;
				if(dataDictHash == null)
				{
					return;
				} 				
	
				ArrayList dataDict = (ArrayList)dataDictHash.get(key);
			
				if(dataDict == null)
					return;
	
				for(int i=0;i<dataDict.size();i++){
					
					String addLine = (String)dataDict.get(i);

					System.out.println("[OraIndexFragTest_DD].Very_high_frag_dd() addLine value ==> "+addLine);
					
					if(addLine!=null)
						this.addLine(addLine);
				
				}// for ends
	
    			uploadStatus = this.uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);	
    			if(uploadStatus)
    				return;
    			else
    				return;
	      			
    		}catch (Exception e) {
    			logToErrorFile("[OraIndexFragTest_DD].Very_high_frag_dd()","Exception while uploading "+e.toString());
	    	}   
	  		
		}

	
  }  // Class ends
