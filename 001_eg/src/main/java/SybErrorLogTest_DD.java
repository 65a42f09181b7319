import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Writes drill-down lines for each severity band from the lists gathered by SybErrorLogTest. Each
 * line holds eight fields joined by fieldSep, and each method then uploads its results.
 */
public class SybErrorLogTest_DD extends EgTest_DD{
	
	boolean uploadStatus = false;
	private SybErrorLogTest obj = null;
	public SybErrorLogTest_DD(String testName){
		super(testName);
	}
	public void ErrorCountSeverity10_16_dd(String hostname,
			String elapseTime,
			String hostId,
			String MGroupID,
			String instanceName,
			String subInstanceName,
			String metricIds,
			String instanceValue,
			String subinstanceValues,
			String termName,EgTest egTest){
		try{
			// The test passed in must be a SybErrorLogTest. Otherwise the cast throws, no lines
			// are added, and uploadResults still runs.
			obj = (SybErrorLogTest)egTest;
			ArrayList ddList = obj.ddSeverity10To16List;
			
			int severityArrSize = 0;
			if(ddList != null){
				severityArrSize = ddList.size();
			}//end of if
			
			if((ddList != null) && (severityArrSize > 0)){
				String[] st = null;
				int tokCount = 0;
				String tmpStr = "";
				String spid = "";
				String kpid = "";
				String engNumber = "";
				String errorNo = "";
				String severity = "";
				String state = "";
				String timeStamp = "";
				String errMsg = "";
				for(int i=0;i< severityArrSize;i++){
						tmpStr =  (String)ddList.get(i);
						// Split on the whole "~!~" sequence into at most eight fields; empty
						// fields keep their place and the message keeps any '~' or '!'.
						st = tmpStr.split("~!~", 8);
						tokCount = 0;
						if(st != null){
							tokCount = st.length;
						}//end of if
						// Entries without exactly eight tokens are skipped, because fewer would
						// make the reads below throw and end the loop.
						if(tokCount != 8) continue;
						
						spid = st[0];
						kpid = st[1];
					
						engNumber = st[2];
						errorNo = st[3];
						severity = st[4];
						state = st[5];
							
						timeStamp = st[6];
						// "-" replaces the time when it cannot be parsed.
						timeStamp = getTimeFormat(timeStamp);
						errMsg = st[7].trim();
						addLine(spid+fieldSep+kpid+fieldSep+engNumber+fieldSep+errorNo+fieldSep+severity+fieldSep+state+fieldSep+timeStamp+fieldSep+errMsg);
				}//end of for loop
				
				
			}//end of if
			
			
		}catch(Exception e){
			logToErrorFile("Error","SybErroLogTest_ex_DD "+e.toString());
			e.printStackTrace();
		}//end of catch

		// Runs even when building the lines failed, so an upload is always attempted.
		try{
			uploadStatus = uploadResults(hostname,elapseTime,MGroupID,instanceName,subInstanceName,metricIds,instanceValue,subinstanceValues,termName);
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}//end of catch
	}//end of ErrorCountSeverity10_16_dd method
	
	public void ErrorCountSeverity17_18_dd(String hostname,
			String elapseTime,
			String hostId,
			String MGroupID,
			String instanceName,
			String subInstanceName,
			String metricIds,
			String instanceValue,
			String subinstanceValues,
			String termName,EgTest egTest){
		try{
			obj = (SybErrorLogTest)egTest;
			ArrayList ddList = obj.ddSeverity17To18List;
			
			int severityArrSize = 0;
			if(ddList != null){
				severityArrSize = ddList.size();
			}//end of if
			
			if((ddList != null) && (severityArrSize > 0)){
				String[] st = null;
				int tokCount = 0;
				String tmpStr = "";
				String spid = "";
				String kpid = "";
				String engNumber = "";
				String errorNo = "";
				String severity = "";
				String state = "";
				String timeStamp = "";
				String errMsg = "";
				
				for(int i=0;i< severityArrSize;i++){
						tmpStr =  (String)ddList.get(i);
						st = tmpStr.split("~!~", 8);
						tokCount = 0;
						if(st != null){
							tokCount = st.length;
						}//end of if
						// Entries with fewer than eight tokens are skipped, because they would
						// make the reads below throw and end the loop.
						if(tokCount < 8) continue;
						
						spid = st[0];
						kpid = st[1];
					
						engNumber = st[2];
						errorNo = st[3];
						severity = st[4];
						state = st[5];
							
						timeStamp = st[6];
						timeStamp = getTimeFormat(timeStamp);
						
						errMsg = st[7].trim();
						addLine(spid+fieldSep+kpid+fieldSep+engNumber+fieldSep+errorNo+fieldSep+severity+fieldSep+state+fieldSep+timeStamp+fieldSep+errMsg); 
					
				}//end of for loop
			}//end of if
			
			
		}catch(Exception e){
			logToErrorFile("Error","SybErroLogTest_ex_DD "+e.toString());
			e.printStackTrace();
		}//end of catch

		try{
			uploadStatus = uploadResults(hostname,elapseTime,MGroupID,instanceName,subInstanceName,metricIds,instanceValue,subinstanceValues,termName);
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}//end of catch
	}//end of ErrorCountSeverity17_18_dd method
	
	public void ErrorCountSeverity19_26_dd(String hostname,
			String elapseTime,
			String hostId,
			String MGroupID,
			String instanceName,
			String subInstanceName,
			String metricIds,
			String instanceValue,
			String subinstanceValues,
			String termName,EgTest egTest){
		try{
			
			obj = (SybErrorLogTest)egTest;
			ArrayList ddList = obj.ddSeverity19To26List;
			
				int severityArrSize = 0;
				if(ddList != null){
					severityArrSize = ddList.size();
				}//end of if
				
				if((ddList != null) && (severityArrSize > 0)){
					String[] st = null;
					int tokCount = 0;
					String tmpStr = "";
					String engNumber = "";
					String errorNo = "";
					String severity = "";
					String state = "";
					String timeStamp = "";
					String errMsg = "";
					String spid = "";
					String kpid = "";
					
					
					for(int i=0;i< severityArrSize;i++){
							tmpStr =  (String)ddList.get(i);
							st = tmpStr.split("~!~", 8);
							tokCount = 0;
							if(st != null){
								tokCount = st.length;
							}//end of if
							// Entries with fewer than eight tokens are skipped, because they would
							// make the reads below throw and end the loop.
							if(tokCount < 8) continue;
							
						spid = st[0];
						kpid = st[1];
					
						engNumber = st[2];
						errorNo = st[3];
						severity = st[4];
						state = st[5];
							
						timeStamp = st[6];
						timeStamp = getTimeFormat(timeStamp);
							
						errMsg = st[7].trim();
													
						addLine(spid+fieldSep+kpid+fieldSep+engNumber+fieldSep+errorNo+fieldSep+severity+fieldSep+state+fieldSep+timeStamp+fieldSep+errMsg); 
						
					}//end of for loop
				
					
				}//end of if
			
			
		}catch(Exception e){
			logToErrorFile("Error","SybErroLogTest_ex_DD "+e.toString());
			e.printStackTrace();
		}//end of catch

		try{
			uploadStatus = uploadResults(hostname,elapseTime,MGroupID,instanceName,subInstanceName,metricIds,instanceValue,subinstanceValues,termName);
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}//end of catch
	}//end of ErrorCountSeverity19_26_dd method
	
	//Formats the date in a readable manner
	/* returned value format is
	*  Jan 01, 2008 03:07:48*/
	private String getTimeFormat(String Timeinput) {
        String TimeformattedString = "";
       	try{
       		
        	Date currentDate = new Date();
	        
	        // The input is parsed without fractional seconds. A trailing ".nnn" is ignored by
	        // parse, so "2008-01-01 03:07:48.5" becomes " Jan 01, 2008 03:07:48" with a leading
	        // space.
	        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        	Date date = sdFormat.parse(Timeinput);
			SimpleDateFormat sdFormat1 = new SimpleDateFormat(" MMM dd, yyyy HH:mm:ss");
	        TimeformattedString = sdFormat1.format(date);             
              return TimeformattedString;  
      }catch(Exception e){
        	logToErrorFile("Error","SybErroLogTest_ex_DD getTimeFormat() "+e.toString());
        	return "-";
        }//end of catch
    }//end of getTimeFormat	
}//end of class SybErrorLogTest_DD
