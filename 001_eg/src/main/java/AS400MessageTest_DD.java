/*
 * Turns drill-down rows that an AS400MessageTest run left in its ddHash into uploaded detail lines
 * for two measures, total messages and messages needing a reply. Each method reads the list under
 * its own key, adds each trimmed non-blank line with addLine, and then calls uploadResults with
 * the caller's parameters. Any exception is logged through the test object and ends that method.
 * The two methods share only the uploadStatus field.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class AS400MessageTest_DD extends EgTest_DD{	
	/**
	 * Holds the result of the latest uploadResults call from either method; false until an upload
	 * succeeds.
	 */
	boolean uploadStatus = false;

	public AS400MessageTest_DD(String entity){
		super(entity);
	}
    /**
     * Reads the TOTAL_MESSAGE list; a null or empty table, a missing key or an empty list returns
     * before any upload, so nothing is sent for zero rows. targetHost is accepted but not passed
     * on.
     */
    public void No_of_total_message_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest object){
		Hashtable htTable;
		try{
			// The cast assumes object is an AS400MessageTest; any other type throws here and is
			// logged by the catch below.
			htTable=((AS400MessageTest)object).ddHash;
			if(AS400MessageTest.debug){
				System.out.println("AS400MessageTest_DD TOTAL_MESSAGE htTable == "+htTable);
			}
			if(htTable!=null && htTable.size()!=0 && htTable.containsKey("TOTAL_MESSAGE")){
				ArrayList dd_list=(ArrayList)htTable.get("TOTAL_MESSAGE");
				if(dd_list==null||dd_list.size()==0) return;
				int size=dd_list.size();
				for(int i=0;i<size;i++){
					String ddLine=((String)dd_list.get(i));
					// Null and whitespace-only rows are skipped, so a list of [" a ", "  "] adds
					// just "a".
					if((ddLine==null)||(ddLine.trim().length()==0)){
						continue;
					}
					ddLine=ddLine.trim();
					if(AS400MessageTest.debug){
						System.out.println("DDLine from AS400MessageTest_DD = "+ddLine);
					}				
					addLine(ddLine);
				}
			}else{
				return;
			}
		}catch(Exception e){
			String messageString=EgInstallInfo.getStackTraceAsString(e);
			object.logToErrorFile("ERROR",object.entity,messageString);
			return;
		}
		// The upload runs only after every row is added, in its own try so its failure is logged
		// apart from reading errors.
		try{
			uploadStatus=uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if(!uploadStatus){
				return;
			}
		}catch(Exception e){
			String messageString=EgInstallInfo.getStackTraceAsString(e);
			object.logToErrorFile("ERROR",object.entity,messageString);
			return;
		}
	}  //end of No_of_total_message_dd
    /**
     * Same steps as the total-message method, but for rows stored under NEED_REPLY_MESSAGE.
     */
    public void No_of_reply_need_message_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest object){
		Hashtable htTable;
		try{
			htTable=((AS400MessageTest)object).ddHash;
			if(AS400MessageTest.debug){
				System.out.println("AS400MessageTest_DD NEED_REPLY_MESSAGE htTable == "+htTable);
			}
			if(htTable!=null && htTable.size()!=0 && htTable.containsKey("NEED_REPLY_MESSAGE")){
				ArrayList dd_list=(ArrayList)htTable.get("NEED_REPLY_MESSAGE");
				if(dd_list==null||dd_list.size()==0) return;
				int size=dd_list.size();
				for(int i=0;i<size;i++){
					String ddLine=((String)dd_list.get(i));
					if((ddLine==null)||(ddLine.trim().length()==0)){
						continue;
					}
					ddLine=ddLine.trim();
					if(AS400MessageTest.debug){
						System.out.println("DDLine from Varied_on_pend AS400MessageTest_DD = "+ddLine);
					}
					addLine(ddLine);
				}
			}else{
				return;
			}
		}catch(Exception e){
			String messageString=EgInstallInfo.getStackTraceAsString(e);
			object.logToErrorFile("ERROR",object.entity,messageString);
			return;
		}
		try{
			uploadStatus=uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if(!uploadStatus){
				return;
			}
		}catch(Exception e){
			String messageString=EgInstallInfo.getStackTraceAsString(e);
			object.logToErrorFile("ERROR",object.entity,messageString);
			return;
		}
	}  //end of No_of_reply_need_message_dd
}  //end of class
