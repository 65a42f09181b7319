/*
 * Builds detail rows for the event-count measure of a NASEventTest and uploads them. For the call
 * name that matches info, each stored event list is read from the last entry to the first,
 * formatted as agent, received date, severity and the remaining items, and added with addLine.
 * uploadResults() then runs once, whether or not any rows were added.
 */
import java.util.ArrayList;
import java.util.Date;

public class NASEventTest_DD extends EgTest_DD{
	boolean uploadStatus=false;
	
	public NASEventTest_DD(String testName){
   	super(testName);
   }
   public void Event_count_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
		
		NASEventTest eventTest=(NASEventTest)test;
		
		String errorMsg="";
		
		ArrayList Output_al=null;
		
		ArrayList node_al=null;
		
		
		try{
				if(eventTest.al_StoreOutput !=null){
					for(int i=0;i<eventTest.al_StoreOutput.length;i++){
						// info is matched without its first character; a null or empty info
						// throws and skips the upload.
						if(eventTest.callName[i].equalsIgnoreCase(info.substring(1))){
							if((eventTest.al_StoreOutput[i] != null) && (eventTest.al_StoreOutput[i].size()>0)){
								for(int j=eventTest.al_StoreOutput[i].size()-1;j>=0;j--){
									String instance="";
										// Each entry is a list holding the agent name at index 0,
										// a Date at 1, the severity at 2, and text items from
										// index 3 on.
										ArrayList msgNum_al=(ArrayList)eventTest.al_StoreOutput[i].get(j);
									if((msgNum_al !=null) && (msgNum_al.size()>0)){
										String agentName=(String)msgNum_al.get(0);
										
										Date receivedDate=(Date)msgNum_al.get(1);
										String severity=(String)msgNum_al.get(2);
										// Items equal to "<severity>=any" are skipped; e.g. with
										// severity "major", an item "major=any" is dropped and the
										// rest are concatenated without separators.
										String sever=severity+"=any";
										for(int k=3;k<msgNum_al.size();k++){
											String item=(String)msgNum_al.get(k);
											// the last item carries two trailing characters that are dropped
											if((k+1) == msgNum_al.size()){
												item=item.substring(0,item.length()-2);
											}
										
											if(!item.equalsIgnoreCase(sever)){
												instance=instance+item;
											}
										}
										// "-" stands in for an empty instance, so the last column
										// is never blank.
										if((instance == null) || (instance.length() == 0))
											instance="-";
										
										
										addLine(""+agentName+fieldSep+receivedDate+fieldSep+severity+fieldSep+instance);
									}
								}
							}
						}
					}
				}
					// The upload runs even when nothing matched, and its result is kept in
					// uploadStatus.
					uploadStatus=uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
				
    }catch(Exception e){
    	// Any failure is printed and logged, and uploadStatus keeps its previous value.
    	e.printStackTrace();
		System.out.println(e.getMessage());
		logToErrorFile("Error","Exception while uploading");
		
			
    }
	}
}
